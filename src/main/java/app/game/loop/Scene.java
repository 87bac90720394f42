/*
 * Loads one level from a packed resource stream and then runs it as a frame loop that updates,
 * scrolls and draws a tile map and its sprites until running is cleared. The constructor finds the
 * level's entry in a "/s" chunk file, loadFromStream reads its sprites, cutscene tracks, script
 * code and triggers, and initView loads the map and the animations those sprites need. A small
 * interpreter walks currentCode from codePos, and pushCode and popCode save that cursor so that
 * triggers and cutscenes can nest and then return. runScript, runUntilDone and waitSprite run
 * their own frame loops inside the main one. Subclasses supply the game rules through the abstract
 * hooks, including sprite and animation creation.
 */
package app.game.loop;

import app.animation.Sprite;
import app.animation.SpriteAnimation;
import game.render.GameCanvas;
import game.render.TranslatedGraphics;
import app.sms.Tools;
import java.io.DataInputStream;
import java.io.IOException;

public abstract class Scene {

    public static final byte ACTION_STEP  = 40;
    public static final byte ACTION_DELAY = 10;

    public static final int CACHE_SIZE = 4096;
    public static final int BLOCK_SHIFT = 4;

    public static final int MODE_NORMAL = 0;
    public static final int MODE_FLIP   = 1;
    public static final int MODE_ROTATE = 2;

    public static final int STATE_IDLE = 0;
    public static final int STATE_WALK = 1;
    public static final int STATE_RUN  = 2;
    public static final int STATE_JUMP = 3;
    public static final int STATE_FALL = 4;
    public static final int STATE_DIE  = 5;

    public static final int ALIGN_TOP    = 0;
    public static final int ALIGN_MIDDLE = 1;
    public static final int ALIGN_BOTTOM = 2;
    public static final int ALIGN_LEFT   = 3;
    public static final int ALIGN_RIGHT  = 4;
    public static final int ALIGN_CENTER = 5;

    public static final int FACE_UP    = 0;
    public static final int FACE_RIGHT = 1;
    public static final int FACE_DOWN  = 2;
    public static final int FACE_LEFT  = 3;

    /**
     * When true, the buffered path of drawScene covers the whole canvas with colour -1 after the
     * map items are drawn and before the sprites.
     */
    public static boolean DEBUG_CLIP = false;
    public static final int FLAG_NONE = 0;
    /**
     * This is bit 15, the sign bit of a short. A flags short with this bit set is negative, but it
     * keeps the bit when widened to int, so the mask test in applyKeyframe still finds it.
     */
    public static final int FLAG_HIDDEN_BIT = 32768;

    public static final int FLAG_ONE = 1;
    public static final int LAYER_COUNT = 5;

    public static final int PHASE_ZERO  = 0;
    public static final int PHASE_ONE   = 1;
    public static final int PHASE_TWO   = 2;
    public static final int PHASE_THREE = 3;

    public static final int BYTE_MASK = 255;

    public static final int KIND_MAX = 3;
    /**
     * Tested on track[0] of a cutscene track. restoreSprites clears it in the track array itself
     * before a script runs.
     */
    public static final int FLAG_INACTIVE_BIT = 32768;

    public static final int FLAG_STOP_BIT = 16384;
    public static final int FLAG_MIRROR_X_BIT = 8192;

    public Background map;
    /** Bits that select which animations are loaded from {@code /a}. */
    public long[] moduleBits;
    /**
     * In buffered mode, each position j is drawn as sprite layer j. In unbuffered mode,
     * layerOrder[j] names the map item after which layer j is drawn.
     */
    public byte[] layerOrder;
    public String[] strings;
    public SpriteAnimation[] tiles;
    /**
     * A negative mapId means the scene has no background, and initView skips the map. spriteCount
     * counts the used slots of sprites, which is allocated with ten spare slots.
     */
    public int mapId, spriteCount;
    public Sprite[] sprites;
    public int animCount;
    public Sprite[] animList;
    public int sortedCount;
    public Sprite[] sortedSprites;
    /**
     * Cutscene tracks indexed by [group][track][short]. The matching script code for each group is
     * in scriptCodes at the same index.
     */
    public short[][][] scripts;
    public short[][] activeScript;
    public short[][] scriptCodes;
    /**
     * Bounds that setViewPort clamps the camera to. initView narrows maxX and maxY to the map size
     * minus the view size.
     */
    public int minX, maxX, minY, maxY;
    public int mapWidth, mapHeight;
    public int targetX, targetY;
    public int viewX, viewY;
    public Sprite focus;
    public Sprite lastFocus;
    /**
     * Row t lists the values that run triggerScripts[t]. A value can appear in several rows.
     */
    public byte[][] triggerKeys;
    public short[][] triggerScripts;
    /**
     * currentCode and codePos form the interpreter cursor. Every read* method advances codePos.
     */
    public short[] currentCode;
    public int codePos;
    public Sprite cache;
    /**
     * -1 means the map fills the canvas on that axis. Otherwise the value is the pixel margin used
     * to centre a smaller map.
     */
    private int offsetX,  offsetY;
    public static boolean loopBusy = false;
    /** Cleared by GameLoop.setLevelState when a level change is requested. */
    public static boolean initialized = false;

    public String name;


    public abstract int resolveValue(int key);

    public abstract void onScriptEvent(int id);

    public abstract void updateLogic();

    public abstract void updateSprites();

    public abstract void initScene();

    public abstract void onPause();

    public abstract void onEnter();

    public abstract void onScriptStart();

    public abstract void onScriptEnd();

    public abstract void drawOverlay(TranslatedGraphics g);


    public Scene(int sceneIndex, int viewW, int viewH, int fileGroup, int mapsPerFile, int animationCount) {

        // These stay at Integer.MAX_VALUE until initView loads a map, so a scene without a map
        // never limits its camera by map size.
        this.mapWidth = Integer.MAX_VALUE;
        this.mapHeight = Integer.MAX_VALUE;
        this.offsetX = -1;
        this.offsetY = -1;
        this.running = true;
        this.scrollSpeed = 8;
        this.minX = 0;
        this.maxX = Integer.MAX_VALUE;
        this.minY = 0;
        this.maxY = Integer.MAX_VALUE;
        this.firstFrame = true;
        this.followFlag = false;
        this.scriptStep = -1;
        this.scriptDone = true;
        this.scriptStopped = true;
        // Nesting is limited to eight saved cursors. A ninth pushCode indexes past these arrays.
        this.codeStack = new short[8][];
        this.posStack = new int[8];
        this.stackDepth = 0;
        this.triggerTypeId = -1;
        this.triggerSpriteIndex = -1;
        this.triggerAnimation = -1;
        this.otherTypeId = -1;
        this.otherSpriteIndex = -1;
        this.otherAnimation = -1;
        this.lastTrigger4 = -1;
        this.lastTrigger5 = -1;
        this.lastTrigger6 = -1;
        this.expiredLane = -1;
        GameCanvas.setShakeFrames(0);
        GameLoop.tipIndex = Tools.randomBetween(0, GameLoop.tipTexts.length - 1);

        try {
            this.level = sceneIndex;

            GameLoop.dispatchEvent(15);
            // Scenes are grouped fileGroup to a file. For example, sceneIndex 7 with fileGroup 5
            // opens "/s1", and the scene is at position 2 within that file.
            int chunkFile = sceneIndex / fileGroup;
            DataInputStream input = Tools.openStream("/s" + chunkFile);

            int entryCount = input.readUnsignedShort();

            // Size of the entries preceding this scene within the chunk file
            int target = 0;
            // Every size is read so that the stream ends past the size table. Only the size at
            // index sceneIndex % fileGroup - 1 is kept. For the first scene in a file that index
            // is -1, so nothing is skipped.
            for (int i = 0; i < entryCount; i++) {
                int entrySize = input.readInt();
                if (i == sceneIndex % fileGroup - 1) target = entrySize;
            }
            input.skipBytes(target);

            GameLoop.dispatchEvent(20);
            // viewWidth and viewHeight are assigned before initView runs, because initView uses
            // them to compute maxX and maxY. The stream is closed first because initView opens its
            // own streams.
            this.loadFromStream(input);
            this.viewWidth = viewW;
            this.viewHeight = viewH;
            input.close();

            this.initView(mapsPerFile, animationCount);
        } catch (Throwable e) {

            Tools.showError("XScene.loadScene() throw exception. level = " + sceneIndex, e);
        }


        // Center maps that are smaller than the canvas
        if (this.map != null) {

            // Because >> binds more loosely than -, the margin is half the spare width. For
            // example, a 240-pixel canvas and 12 columns of 16-pixel tiles give (240 - 192) >> 1 =
            // 24.
            if (GameCanvas.getCanvasWidth() > this.map.tileWidth * this.map.mapColumns) {
                this.offsetX = GameCanvas.getCanvasWidth() - this.map.tileWidth * this.map.mapColumns >> 1;
                this.map.width = this.map.tileWidth * this.map.mapColumns;
            }
            if (GameCanvas.getCanvasHeight() > this.map.tileHeight * this.map.mapRows) {
                this.offsetY = GameCanvas.getCanvasHeight() - this.map.tileHeight * this.map.mapRows >> 1;
                this.map.height = this.map.tileHeight * this.map.mapRows;
            }
        }
    }

    /**
     * Runs after the main loop ends: the subclass hook first, then an event, then release.
     */
    private void finish() {

        initScene();


        GameLoop.dispatchEvent(0);


        release();
    }


    public static void setBusy(boolean busy) {
        loopBusy = busy;
    }


    /**
     * The camera is moved before the draw lists are built, so sprites are drawn against this
     * frame's viewX and viewY. The overlay is drawn last, on top.
     */
    public void renderFrame(TranslatedGraphics g) {
        scrollToFocus();

        buildDrawLists();

        drawScene(g);

        drawOverlay(g);
    }


    public void drawScene(TranslatedGraphics g) {
        if (this.map == null)
            return;

        int[] savedTranslation = null;
        // The canvas is first cleared with the map colour to fill the margins. The translation is
        // saved so that it can be restored at the end, which keeps drawOverlay from being shifted
        // by the centring offset.
        if (this.offsetX != -1 || this.offsetY != -1) {

            g.fillRectColored(0, 0, GameCanvas.getCanvasWidth(), GameCanvas.getCanvasHeight(), this.map.bgColor);


            savedTranslation = g.getTranslation();


            if (this.offsetX != -1) g.advanceTranslateX(this.offsetX);

            if (this.offsetY != -1) g.advanceTranslateY(this.offsetY);
        }

        // Buffered maps draw all their items first and all sprite layers above them. Unbuffered
        // maps interleave the two by item index.
        if (this.map.buffered) {

            g.fillRectColored(0, 0, this.mapWidth, this.mapHeight, this.map.bgColor);

            this.map.drawRegion(g, 0, this.map.itemCount - 1);

            if (DEBUG_CLIP) g.fillRectColored(0, 0, GameCanvas.getCanvasWidth(), GameCanvas.getCanvasHeight(), -1);

            // With no layer order, layer 0 is still drawn once, so sprites on layer 0 remain
            // visible.
            if (this.layerOrder.length == 0) drawLayer(g, 0);
            // Layers are drawn by their position in layerOrder, not by the stored byte values.
            for (int i = 0; i < this.layerOrder.length; i++)
                drawLayer(g, i);
            this.map.drawMoving(g);
        } else {

            g.fillRectColored(0, 0, this.mapWidth, this.mapHeight, this.map.bgColor);
            // For example, layerOrder {2, 0} draws sprite layer 1 right after map item 0 and
            // sprite layer 0 right after map item 2. A layer whose item index is not below
            // itemCount is never drawn here.
            for (int i = 0; i < this.map.itemCount; i++) {
                this.map.drawObject(g, i);
                int j;
                for (j = 0; j < this.layerOrder.length; j++) {
                    if (this.layerOrder[j] == i) drawLayer(g, j);
                }
            }
            // With no layer order, layer 0 is drawn once after every map item, so those sprites
            // end up above the whole map.
            if (this.layerOrder.length == 0) drawLayer(g, 0);
        }


        if (savedTranslation != null) {
            g.setTranslationFrom(savedTranslation);
        }
    }


    public void initView(int mapsPerFile, int animationCount) throws IOException {
        if (this.mapId >= 0) {
            this.map = Background.load(this.mapId, this.viewWidth, this.viewHeight, mapsPerFile);
            this.mapWidth = this.map.tileWidth * this.map.mapColumns;
            this.mapHeight = this.map.tileHeight * this.map.mapRows;
            // For example, a 640-pixel-wide map in a 240-pixel view gives maxX 400. A map narrower
            // than the view gives maxX 0, so the camera stays still on that axis.
            this.maxX = Math.max(0, this.mapWidth - this.viewWidth);
            this.maxY = Math.max(0, this.mapHeight - this.viewHeight);

            GameLoop.dispatchEvent(85);

            // The map counts as buffered unless at least one of its items is TYPE_REPEAT. This
            // choice selects the drawing path in drawScene.
            this.map.buffered = true;
            for (int i = 0; i < this.map.itemCount; i++) {
                if (this.map.items[i].type == TileObject.TYPE_REPEAT) {
                    this.map.buffered = false;
                    break;
                }
            }
        }

        GameLoop.dispatchEvent(90);
        // Only the animations whose bit is set in moduleBits are loaded. Each sprite's typeId must
        // have its bit set, or its frames are null when setAnimation runs.
        this.tiles = loadTiles(this.moduleBits, animationCount);
        GameLoop.dispatchEvent(95);
        for (int i = 0; i < this.spriteCount; i++) {
            this.sprites[i].frames = this.tiles[this.sprites[i].typeId];
            this.sprites[i].updateLogic();
            this.sprites[i].setAnimation(this.sprites[i].animation, true);
        }
    }


    /**
     * Kind 1 asks the subclass for the value, kind 2 looks it up in GameLoop.frameIndexTable, and
     * any other kind returns val as a literal.
     */
    public int resolveOperand(int kind, int val) {
        switch (kind) {
            case 1:
                val = resolveValue(val);
                break;
            case 2:
                val = GameLoop.frameIndexTable[val];
                break;
        }

        return val;
    }


    /**
     * A null sprite is ignored. The old position is kept in savedX and savedY before the sprite
     * moves.
     */
    public void placeSprite(Sprite s, int animIdx, int x, int y) {
        if (s != null) {
            s.animating = true;
            s.visible = true;
            s.onScreen = true;
            s.setAnimation(animIdx, true);
            s.savedX = s.posX;
            s.savedY = s.posY;
            s.posX = x;
            s.posY = y;
        }
    }


    /**
     * Applies one track of a cutscene: track[0] is the sprite index, followed by
     * keyframes of five shorts (frame, x, y, flags/animation, event).
     */
    public void applyKeyframe(short[] track, int frame, boolean firstInGroup) {
        if ((track[0] & FLAG_INACTIVE_BIT) != 0) {
            return;
        }

        Sprite sprite = this.sprites[track[0]];


        int nextIndex = -1;
        int curIndex = -1;


        // After this loop, curIndex points at the last keyframe whose frame is at most frame, and
        // nextIndex points at the first later keyframe, or stays -1 when there is none.
        for (int i = 1; i < track.length; i += 5) {
            if (frame < track[i + 0]) {
                nextIndex = i;
                break;
            }
            curIndex = i;
        }


        // The high bits of the flags short control stop, hide, mirror X and mirror Y. The low byte
        // is the animation index read below.
        short flags = track[curIndex + 3];
        if ((flags & FLAG_STOP_BIT) != 0) {
            sprite.animating = false;
        } else {
            sprite.animating = true;
        }
        if ((flags & FLAG_HIDDEN_BIT) != 0) {
            sprite.visible = false;
        } else {
            sprite.visible = true;
            sprite.onScreen = true;
        }
        if ((flags & FLAG_MIRROR_X_BIT) != 0) {
            sprite.setMirrorX(true);
        } else {
            sprite.setMirrorX(false);
        }
        if ((flags & 0x1000) != 0) {
            sprite.mirrorY = true;
        } else {
            sprite.mirrorY = false;
        }


        int posX = sprite.posX;
        int posY = sprite.posY;
        // The sprite covers the remaining distance divided by the frames left. For example, x 100
        // heading to 160 at frame 10 while on frame 7 moves by 60 / 3 = 20, to 120. On the last
        // frame the divisor is 1, so the sprite lands exactly on the target.
        if (nextIndex > 0) {
            posX += (track[nextIndex + 1] - posX) / (track[nextIndex + 0] - frame);
            posY += (track[nextIndex + 2] - posY) / (track[nextIndex + 0] - frame);
        }

        int animIdx = track[curIndex + 3] & BYTE_MASK;
        int stepDiff = frame - track[curIndex + 0];

        // The animation is reset and then stepped once for each frame since the keyframe began.
        // This recomputes the right frame on every call, at a cost that grows with the keyframe's
        // length.
        sprite.setAnimation(animIdx, true);

        for (int step = 0; step < stepDiff; step++) {
            sprite.nextFrame();
        }

        sprite.posX = posX;
        sprite.posY = posY;


        // An event keyframe uses two shorts of currentCode when its frame is reached, and the
        // second is passed to onScriptEvent. The script code must therefore hold one pair for each
        // event keyframe, in the order they fire.
        if (track[curIndex + 4] > -1 && frame == track[curIndex + 0]) {

            short codeVal = this.currentCode[this.codePos++];

            onScriptEvent(this.currentCode[this.codePos++]);
        }


        // Only the first track decides when a cutscene ends. Its last keyframe sets scriptDone,
        // and that stops the loop in runScript.
        if (firstInGroup) {
            if (nextIndex < 0) {
                this.scriptDone = true;
                return;
            }

            if (track[nextIndex + 0] - track[curIndex + 0] <= 1) {

                this.map.dirty = true;
                return;
            }
        }
    }


    public void applyFrames(short[][] tracks, int frame) {
        if (this.map != null) {
            // The map advances once per cutscene frame, before any track is applied.
            this.map.tick();
        }


        for (int i = 0; i < tracks.length; i++) {
            applyKeyframe(tracks[i], frame, i == 0);
        }
    }

    protected SpriteAnimation[] loadTiles(long[] moduleBits, int count) throws IOException {
        SpriteAnimation[] tiles = new SpriteAnimation[count];

        DataInputStream input = Tools.openStream("/a");


        // Skips the two-byte count that loadTileAt reads. The loop trusts the count argument
        // instead.
        input.skip(2L);


        for (int i = 0; i < count; i++) {
            // For example, i = 70 tests bit 6 of moduleBits[1].
            long moduleWord = moduleBits[i / 64];
            int bitIdx = i % 64;


            short entrySize = input.readShort();


            // readData must use up exactly entrySize bytes, because the next readShort expects the
            // size of the following entry.
            if ((moduleWord & 1L << bitIdx) != 0L) {
                tiles[i] = createTile(i, 0);
                tiles[i].id = i;
                tiles[i].readData(input);
            } else {
                input.skip(entrySize);
            }
        }
        input.close();

        return tiles;
    }


    public Sprite spawnSprite(Sprite template, int animIdx, int x, int y) {
        // A sprite of the same type that is not animating is reused before a new one is cloned
        // from the template.
        Sprite newSprite = findSprite(template.typeId, true);
        if (newSprite == null) {
            newSprite = (Sprite) template.clone();
            // The array grows by ten slots only when it is full, and existing sprites keep their
            // indices. The draw lists grow with it and keep their entries.
            if (this.sprites.length == this.spriteCount) {
                // Each of the three arrays grows by ten slots. animList and sortedSprites copy
                // only their live counts, since buildDrawLists rebuilds them every frame.
                Sprite[] newArr = new Sprite[this.spriteCount + 10];
                System.arraycopy(this.sprites, 0, newArr, 0, this.sprites.length);

                this.sprites = null;
                this.sprites = newArr;
                newArr = new Sprite[this.spriteCount + 10];
                System.arraycopy(this.animList, 0, newArr, 0, this.animCount);
                this.animList = newArr;
                newArr = new Sprite[this.spriteCount + 10];
                System.arraycopy(this.sortedSprites, 0, newArr, 0, this.sortedCount);
                this.sortedSprites = newArr;
            }
            newSprite.spriteIndex = (short) this.spriteCount;

            this.sprites[this.spriteCount] = newSprite;
            this.spriteCount++;
        }
        placeSprite(newSprite, animIdx, x, y);
        return newSprite;
    }


    public void restoreSprites(short[][] saves) {
        for (int i = 0; i < saves.length; i++) {
            // Clearing the bit in the track itself means applyKeyframe no longer skips that track.
            // Positions are taken from the first keyframe's x and y, at offsets 2 and 3.
            saves[i][0] &= ~FLAG_INACTIVE_BIT;
            Sprite sprite = this.sprites[saves[i][0]];
            if (i == 0) {
                // The first track's sprite becomes the focus. setFocus keeps the previous focus in
                // lastFocus, and runScript restores it from there.
                setFocus(sprite);
            }
            sprite.posX = saves[i][2];
            sprite.posY = saves[i][3];
        }
    }


    /**
     * Builds the map buffer and loads the image of each animation that was loaded. startup calls
     * this before onPause.
     */
    public void pauseAll() {
        if (this.map != null)
            this.map.initBuffer();

        for (int i = 0; i < this.tiles.length; i++) {
            if (this.tiles[i] != null)
                this.tiles[i].loadImage();
        }
    }


    /**
     * The reverse of pauseAll: it releases the map buffer and the images of all loaded animations.
     */
    public void resumeAll() {
        if (this.map != null)
            this.map.releaseBuffer();

        for (int i = 0; i < this.tiles.length; i++) {
            if (this.tiles[i] != null)
                this.tiles[i].releaseImage();
        }
    }


    public void onTrigger(int triggerVal) {
        if (this.triggerKeys == null)
            return;

        // Every row that contains the value runs, and a row that lists the value twice runs twice.
        // Each run saves and restores the cursor around it.
        for (int t = 0; t < this.triggerKeys.length; t++) {
            for (int k = 0; k < this.triggerKeys[t].length; k++) {
                if (triggerVal == this.triggerKeys[t][k]) {

                    pushCode();


                    this.currentCode = this.triggerScripts[t];
                    this.codePos = 0;
                    // The stop flag is cleared so that runCodeBlock can work through all its pairs
                    // unless a handler sets the flag again.
                    this.scriptStopped = false;

                    runCodeBlock();


                    popCode();
                }
            }
        }
    }

    public int level;
    public int viewWidth, viewHeight;
    /**
     * Read by the loop in run. Clearing it ends the loop at its next check, after the frame in
     * progress has been finished.
     */
    public volatile boolean running;
    /**
     * The number of pixels the camera moves per frame toward its target when following.
     */
    public int scrollSpeed;
    public boolean firstFrame;
    /**
     * When false, scrollToFocus snaps the camera to its target every frame instead of easing
     * toward it.
     */
    public boolean followFlag;
    public int scriptStep;
    public boolean scriptDone, scriptStopped;

    public short[][] codeStack;
    public int[] posStack;
    public byte stackDepth;

    public int triggerTypeId, triggerSpriteIndex, triggerAnimation;

    public int otherTypeId, otherSpriteIndex, otherAnimation, lastTrigger4, lastTrigger5, lastTrigger6, expiredLane;


    public void skipCode(int steps) {
        this.codePos += steps;
    }


    public void startScene() {

        onEnter();


        setBusy(true);
    }


    public void setFocus(Sprite target) {
        this.lastFocus = this.focus;
        this.focus = target;
    }


    /**
     * The scan runs from the highest index, so the most recently added match wins. With onlyIdle
     * set, sprites that are animating are passed over.
     */
    public Sprite findSprite(int typeId, boolean onlyIdle) {
        Sprite best = null;

        for (int i = this.spriteCount - 1; i >= 0; i--) {
            if (this.sprites[i] != null) {


                if (this.sprites[i].typeId == typeId && (!onlyIdle || !this.sprites[i].animating)) {

                    best = this.sprites[i];
                    break;
                }
            }
        }
        return best;
    }


    /**
     * The sprite's flag has to be cleared by code that runs during the frame, for example in
     * updatePosition, or this loop never ends.
     */
    public void runUntilDone(Sprite target) {
        // This loop runs until the target clears FLAG_TARGET_SNAP. Only the target moves, while
        // the map and animations keep advancing.
        while (target.hasFlag(Sprite.FLAG_TARGET_SNAP)) {
            TranslatedGraphics g = GameLoop.nextFrame();
            target.updatePosition();
            advanceAll();
            renderFrame(g);
            GameLoop.finishFrame();
        }
    }


    public void runScript(boolean notify, int scriptId) {

        setBusy(false);
        // The loop stays not busy for the whole cutscene and is set busy again at the end.
        Sprite.updateMode = Sprite.FOLLOW_RELINK;


        this.activeScript = this.scripts[scriptId];
        this.scriptStep = 0;
        this.scriptDone = false;


        restoreSprites(this.activeScript);

        pushCode();


        this.currentCode = this.scriptCodes[scriptId];
        // The cursor starts at 1, so the first short of the script code is not read as an event.
        this.codePos = 1;

        if (notify) {
            onScriptStart();
        }

        // The track frame counter starts at 0 and rises by one each drawn frame until track 0
        // reaches its last keyframe.
        while (!this.scriptDone) {
            TranslatedGraphics g = GameLoop.nextFrame();

            applyFrames(this.activeScript, this.scriptStep++);
            renderFrame(g);
            GameLoop.finishFrame();
        }

        if (notify) {
            onScriptEnd();
        }

        popCode();


        // This returns focus to the sprite that was focused before restoreSprites changed it.
        setFocus(this.lastFocus);


        GameCanvas.resetInputState();


        setBusy(true);
    }


    /**
     * Only frames advance here, and no sprite positions change. The loop ends only when the
     * target's animation reports that it has ended.
     */
    public void waitSprite(Sprite target) {
        while (!target.animEnded) {
            TranslatedGraphics g = GameLoop.nextFrame();
            advanceAll();
            renderFrame(g);
            GameLoop.finishFrame();
        }
    }


    public void pauseMap() {
        if (this.map != null)
            this.map.initBuffer();
    }


    public void resumeMap() {
        if (this.map != null) this.map.releaseBuffer();
    }


    public void scrollToFocus() {
        if (this.focus != null) {
            // For example, a focus at x 300 in a 240-wide view targets x 180. With viewX at 100
            // and speed 8, the camera moves to 108 this frame.
            this.targetX = this.focus.posX - (this.viewWidth >> 1);
            this.targetY = this.focus.posY - (this.viewHeight >> 1);
        }

        if (this.viewX < this.targetX) {
            this.viewX += this.scrollSpeed;
            if (this.viewX > this.targetX) {
                this.viewX = this.targetX;
            }
        }
        if (this.viewX > this.targetX) {
            this.viewX -= this.scrollSpeed;
            if (this.viewX < this.targetX) {
                this.viewX = this.targetX;
            }
        }
        if (this.viewY < this.targetY) {
            this.viewY += this.scrollSpeed;
            if (this.viewY > this.targetY) {
                this.viewY = this.targetY;
            }
        }
        if (this.viewY > this.targetY) {
            this.viewY -= this.scrollSpeed;
            if (this.viewY < this.targetY) {
                this.viewY = this.targetY;
            }
        }

        // On the first frame, or when not following, the camera jumps straight to the target.
        // setViewPort then clamps it, so a target beyond the map edge stops at minX or maxX.
        if (this.firstFrame || !this.followFlag) {
            this.viewX = this.targetX;
            this.viewY = this.targetY;
            this.firstFrame = false;
        }

        setViewPort(this.viewX, this.viewY);
    }


    public void updateFrame() {
        // While the canvas needs rotating, the whole update is skipped and nothing advances.
        if (GameCanvas.needRotate)
            return;
        if (this.map != null) this.map.tick();
        updateSprites();

        updateLogic();

        // Only animating sprites move. Each one has its position, frame and visuals updated in
        // that order, going from the last sprite to the first.
        for (int i = this.spriteCount - 1; i >= 0; i--) {
            Sprite s = this.sprites[i];
            if (s.animating) {

                s.updatePosition();

                s.nextFrame();

                s.updateVisuals();
            }
        }
    }


    public void advanceAll() {

        if (this.map != null) this.map.tick();
        int i = this.spriteCount;
        while (--i > -1) {
            Sprite s = this.sprites[i];
            if (s.animating) {
                s.nextFrame();
            }
        }
    }


    public void buildDrawLists() {

        this.animCount = 0;

        // animList holds every sprite that is on screen and animating. The sorted list below also
        // drops sprites that are not visible.
        for (int i = 0; i < this.spriteCount; i++) {
            Sprite s = this.sprites[i];
            if (s != null && s.onScreen && s.animating) {
                this.animList[this.animCount++] = s;
            }
        }

        // Insertion sort by y so lower sprites are drawn on top
        this.sortedCount = 0;
        for (int i = 0; i < this.animCount; i++) {
            Sprite s = this.animList[i];

            if (s.onScreen && s.visible) {
                int insertAt;

                // The scan stops at the first entry whose y is not lower. For example, with ys
                // {10, 20}, a new sprite at y 20 is inserted at 1, giving {10, new, old 20}.
                // Equal-y sprites added later are drawn first.
                for (insertAt = 0; insertAt < this.sortedCount && this.sortedSprites[insertAt].posY < s.posY; insertAt++) ;

                for (int k = this.sortedCount; k > insertAt; k--) {
                    this.sortedSprites[k] = this.sortedSprites[k - 1];
                }

                this.sortedSprites[insertAt] = s;
                this.sortedCount++;
            }
        }
    }


    public void pushCode() {
        this.codeStack[this.stackDepth] = this.currentCode;
        this.posStack[this.stackDepth] = this.codePos;
        this.stackDepth++;
    }


    public void popCode() {
        this.stackDepth--;
        this.currentCode = this.codeStack[this.stackDepth];
        this.codePos = this.posStack[this.stackDepth];
    }


    /**
     * The block is laid out as a condition, a count, and count pairs of opcode and event. When the
     * condition fails, the cursor stays just after the condition and the pairs are not skipped.
     */
    public void runCodeBlock() {
        if (evalCondition()) {
            short count = this.currentCode[this.codePos++];
            for (int i = 0; i < count && !this.scriptStopped; i++) {
                short opcode = this.currentCode[this.codePos++];

                onScriptEvent(this.currentCode[this.codePos++]);
            }
        }
    }


    /**
     * Evaluates a condition: type 0 compares two operands, type 1 requires all
     * sub-conditions, any other type requires at least one.
     */
    public boolean evalCondition() {
        boolean result = true;

        int type = readCode();

        // A comparison uses six shorts: kind and value, operator, kind and value. An unknown
        // operator gives false.
        if (type == 0) {

            int left = readOperand();
            int op = readCode();
            int right = readOperand();

            switch (op) {
                case 0:
                    result = (left == right);
                    break;
                case 1:
                    result = (left != right);
                    break;
                case 2:
                    result = (left < right);
                    break;
                case 3:
                    result = (left > right);
                    break;
                case 4:
                    result = (left <= right);
                    break;
                case 5:
                    result = (left >= right);
                    break;
                default:
                    result = false;
                    break;
            }
        } else if (type == 1) {

            int count = readCode();
            // Every sub-condition is evaluated, even after the result is known, so the cursor
            // always moves past the whole group.
            for (int i = 0; i < count; i++) {
                if (!evalCondition()) {
                    result = false;
                }
            }
        } else {

            int count = readCode();
            boolean anyTrue = false;
            for (int i = 0; i < count; i++) {
                if (evalCondition()) {
                    anyTrue = true;
                }
            }
            result = anyTrue;
        }


        return result;
    }


    public int readCode() {
        return this.currentCode[this.codePos++];
    }


    public int readOperand() {
        // Java evaluates arguments from left to right, so the kind is read before the value.
        return resolveOperand(readCode(), readCode());
    }


    public void skipCodeBlock() {
        readCode();

        int count = readCode();
        for (int i = 0; i < count; i++) {

            // Each length is halved before it is skipped, so it is treated as a byte count
            // covering that many shorts.
            int bodyLen = readCode() >> 1;
            skipCode(bodyLen);
        }
    }


    public void startup() {
        pauseAll();

        onPause();
    }

    protected abstract Sprite createSprite(int typeId, int index, int extraData);


    public void loadFromStream(DataInputStream dis) throws IOException {
        this.name = dis.readUTF();

        this.mapId = dis.readShort();

        // readByte is signed, so any count byte above 127 reads as negative, and creating the
        // array then throws NegativeArraySizeException.
        int bitset = dis.readByte();
        this.moduleBits = new long[bitset];
        for (int i = 0; i < bitset; i++) {
            this.moduleBits[i] = dis.readLong();
        }


        GameLoop.dispatchEvent(25);


        bitset = dis.readByte();
        this.layerOrder = new byte[bitset];
        for (int i = 0; i < bitset; i++) {
            this.layerOrder[i] = dis.readByte();
        }


        GameLoop.dispatchEvent(30);


        int stringCount = dis.readShort();
        this.strings = new String[stringCount];
        for (int i = 0; i < stringCount; i++) {
            this.strings[i] = dis.readUTF();
        }


        GameLoop.dispatchEvent(35);


        int spriteCount = dis.readShort();
        this.spriteCount = spriteCount;
        // The sprite arrays get ten spare slots so that spawnSprite can add sprites without
        // growing them at first.
        this.sprites = new Sprite[spriteCount + 10];
        this.animList = new Sprite[spriteCount + 10];
        this.sortedSprites = new Sprite[spriteCount + 10];

        // Animations that are always loaded regardless of the scene's bits
        byte[] forcedTypes = {13, 7, 6, 9, 23, 14, 23, 55, 54, 11, 84, 85, 86, 87, 57, 58, 59, 68};
        // The highest type listed is 87, so moduleBits needs at least two words. Setting the same
        // bit twice has no further effect.
        int spriteTypeModuleIndex = forcedTypes.length;
        while (--spriteTypeModuleIndex > -1) {
            int type = forcedTypes[spriteTypeModuleIndex];
            this.moduleBits[type / 64] = this.moduleBits[type / 64] | 1L << type % 64;
        }

        for (int i = 0; i < spriteCount; i++) {
            // Each sprite record starts with a size, type, animation, layer and an int of extra
            // data. load then reads the rest of the record.
            short dataLen = dis.readShort();
            short typeId = (short) dis.readUnsignedByte();

            int animation = dis.readUnsignedByte();

            byte layer = dis.readByte();

            int extraData = dis.readInt();

            this.sprites[i] = createSprite(typeId, i, extraData);
            this.sprites[i].load(dis, dataLen, typeId, animation, layer, extraData);
            this.sprites[i].spriteIndex = (short) i;
        }


        GameLoop.dispatchEvent(40);


        int scriptGroups = dis.readShort();
        this.scripts = new short[scriptGroups][][];

        for (int i = 0; i < scriptGroups; i++) {
            int trackCount = dis.readByte();
            this.scripts[i] = new short[trackCount][];

            for (int j = 0; j < trackCount; j++) {
                // Lengths are stored in bytes. For example, 22 bytes gives 11 shorts, which is a
                // sprite index plus two five-short keyframes.
                int frameCount = dis.readShort() >> 1;
                this.scripts[i][j] = new short[frameCount];
                for (int k = 0; k < frameCount; k++) {
                    this.scripts[i][j][k] = dis.readShort();
                }
            }
        }

        this.scriptCodes = new short[scriptGroups][];
        for (int i = 0; i < scriptGroups; i++) {
            int entryCount = dis.readShort() >> 1;
            this.scriptCodes[i] = new short[entryCount];
            for (int j = 0; j < entryCount; j++) {
                this.scriptCodes[i][j] = dis.readShort();
            }
        }


        GameLoop.dispatchEvent(45);


        int triggerCount = dis.readShort();
        this.triggerKeys = new byte[triggerCount][];
        this.triggerScripts = new short[triggerCount][];

        for (int i = 0; i < triggerCount; i++) {
            int keyCount = dis.readByte();
            this.triggerKeys[i] = new byte[keyCount];
            for (int j = 0; j < keyCount; j++) {
                this.triggerKeys[i][j] = dis.readByte();
            }

            // Trigger scripts are also stored with byte lengths, so the count is halved to get the
            // number of shorts.
            int actionCount = dis.readShort() >> 1;
            this.triggerScripts[i] = new short[actionCount];
            for (int j = 0; j < actionCount; j++) {
                this.triggerScripts[i][j] = dis.readShort();
            }
        }


        GameLoop.dispatchEvent(55);
    }


    /**
     * Tracking values describe where the trigger came from, and a subclass can read them in its
     * hooks.
     */
    public void triggerFrom(int typeId, int spriteIndex, int animation, int trigger) {
        this.triggerTypeId = typeId;
        this.triggerSpriteIndex = spriteIndex;
        this.triggerAnimation = animation;

        // The values are stored before the trigger fires, so they are already set while
        // its scripts run.
        onTrigger(trigger);
    }

    public void drawLayer(TranslatedGraphics g, int layer) {
        for (int i = 0; i < this.sortedCount; i++) {
            Sprite s = this.sortedSprites[i];
            if (s != null && s.drawLayer == layer) {
                // The camera position is passed so that the sprite can convert its world position
                // to screen space.
                s.draw(g, this.viewX, this.viewY);
            }
        }
    }


    /**
     * For example, calc(7, 3, 2) gives 3 by integer division. A b of 0 with operator 3 throws
     * ArithmeticException, and any unknown operator adds.
     */
    public int calc(int a, int operator, int b) {
        int result;

        switch (operator) {
            case 0:
                result = a + b;
                break;
            case 1:
                result = a - b;
                break;
            case 2:
                result = a * b;
                break;
            case 3:
                result = a / b;
                break;
            default:
                result = a + b;
                break;
        }

        return result;
    }


    public void release() {

        GameLoop.dispatchEvent(2);

        // The script position stack is dropped, so pushCode and popCode cannot run after release.
        this.posStack = null;


        GameLoop.dispatchEvent(14);
        this.cache = null;
    }


    public void run() {
        // Images and buffers are prepared and onPause runs before onEnter. The frame loop then
        // runs until running is cleared, and finish cleans up after it.
        startup();

        startScene();


        while (this.running) {

            TranslatedGraphics g = GameLoop.nextFrame();


            updateFrame();


            renderFrame(g);


            GameLoop.finishFrame();
        }


        finish();
    }


    public void setViewPort(int x, int y) {

        // For example, with maxX 400, a request for x 450 gives viewX 400, and a request for -20
        // gives minX, which is 0.
        this.viewX = Tools.clampInt(x, this.minX, this.maxX);
        this.viewY = Tools.clampInt(y, this.minY, this.maxY);

        if (this.map != null) this.map.setViewPort(this.viewX, this.viewY);
    }

    protected SpriteAnimation loadTileAt(int id, int effect) throws IOException {
        SpriteAnimation anim = createTile(id, effect);
        anim.id = id;
        anim.effect = effect;


        DataInputStream input = Tools.openStream("/a");


        // This walks the size-prefixed entries until it reaches id and leaves the stream at that
        // entry's data. id must be below the count, or readData starts after the last entry.
        // Unlike loadTiles, no module bit is checked.
        int count = input.readUnsignedShort();
        for (int i = 0; i < count; i++) {
            short entrySize = input.readShort();
            if (i == id) {
                break;
            }
            input.skip(entrySize);
        }


        anim.readData(input);


        input.close();

        return anim;
    }

    protected abstract SpriteAnimation createTile(int id, int effect);
}
