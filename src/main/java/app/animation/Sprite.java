/*
 * Base class for animated game objects: it holds position, animation playback state, hit and
 * attack boxes, stat slots and a small movement pattern that is passed to the frame renderer. load
 * fills these from a binary stream, and nextFrame or previousFrame step through frameSequences
 * entries, whose low 10 bits pick the image and whose bits 10 to 15 give the frame's tick count.
 * Each tick, updatePosition either applies velocity, clamping, target snapping and the on-screen
 * test, or, when a template is linked, replays the template's state through a two-slot history.
 * draw renders the frame, advances the movement pattern, optionally repaints map items lying in
 * front, and draws bars from stats. frames must be set before any animation or draw call, since
 * those read it directly, and subclasses supply copying, per-tick logic and the hide, stop and
 * animation-end callbacks.
 */
package app.animation;

import app.game.loop.Scene;
import app.game.loop.TileObject;
import app.sms.Tools;
import game.render.TranslatedGraphics;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Animated game sprite with position, animation, and collision logic.
 *
 * Sprites can move on their own or follow a template sprite through a
 * short history buffer. Handles rendering through the animation data,
 * tile overlays, hit-box checks and movement patterns.
 */
public abstract class Sprite {

    // --- Bit flags for flags ---
    public static final int FLAG_VISIBLE = 8;
    public static final int FLAG_BIT_16 = 16;
    public static final int FLAG_BIT_32 = 32;
    public static final int FLAG_STOP_AT_END = 64;
    public static final int FLAG_SCREEN_RELATIVE = 128;
    /**
     * nextFrame and previousFrame call onAnimationEnd only when this bit is set in flags.
     */
    public static final int FLAG_END_CALLBACK = 256;
    public static final int FLAG_BIT_512 = 512;
    /**
     * Kept in flags; updatePosition clears it, along with velocity, once both axes have reached
     * the target.
     */
    public static final int FLAG_TARGET_SNAP = 1024;
    public static final int FLAG_BIT_2048 = 2048;
    public static final int FLAG_BIT_4096 = 4096;
    public static final int FLAG_BIT_8192 = 8192;
    public static final int FLAG_BIT_16384 = 16384;
    /**
     * Makes draw show bars that read stats[2], stats[3], stats[6] and stats[7], so stats must then
     * hold at least eight entries.
     */
    public static final int FLAG_HEALTH_BAR = 0x8000;

    // --- Movement modes ---
    public static final int MOVE_NONE = 0;
    public static final int MOVE_SWING = 1;
    public static final int MOVE_SWEEP = 2;

    // --- Sync states for template following ---
    public static final int FOLLOW_RELINK = 0;
    public static final int FOLLOW_TRAIL = 1;
    public static final int FOLLOW_PINNED = 2;
    public static final int STATE_3 = 3;
    public static final int STATE_4 = 4;
    public static final int STATE_5 = 5;
    public static final int STATE_6 = 6;

    // --- Animation playback flags ---
    public static final int FLAG_TWO = 2;
    /**
     * The mirror, animating, visible, stop-at-end and screen-relative masks are tracked in boolean
     * fields; hasFlag and setFlag route these masks to the booleans, so their bits in flags only
     * reflect what load stored.
     */
    public static final int FLAG_MIRROR_X = 1;
    public static final int FLAG_MIRROR_Y = 2;
    public static final int FLAG_ANIMATING = 4;

    // --- Static rendering state ---
    private static boolean drawTileOverlay = true;
    /**
     * Shared by every sprite and read by syncWithTemplate; values other than the three FOLLOW
     * states leave a follower unchanged.
     */
    public static int updateMode = 0;

    // --- Position ---
    public int posX;
    public int posY;
    public int pivot;
    public short spriteIndex;

    // --- Identity ---
    public short typeId;

    // --- Animation data ---
    public SpriteAnimation frames;

    // --- Animation state ---
    public int animation;
    public int prevAnimation;
    public int frameIndex;
    /**
     * Low 10 bits of the current frameSequences entry; this is the image handed to
     * drawFrameEffect.
     */
    public int imageIndex;
    /**
     * Ticks spent on the current frame, compared with bits 10 to 15 of its entry and reset to 0 on
     * each frame change.
     */
    public int frameTicks;
    public boolean animEnded;
    public boolean looping = true;

    // --- Draw layer ---
    public int drawLayer;

    // --- Team / state ---
    public int team;

    // --- Flags ---
    public int flags;
    public boolean visible = true;
    public boolean mirrorX;
    public boolean mirrorY;
    public boolean onScreen = true;
    public boolean screenRelative = false;
    public boolean animating;
    public boolean stopAtEnd;

    // --- Collision ---
    public short[] hitBox = new short[0];
    public short[] attackBox = new short[0];

    // --- Stats ---
    public short[] stats = new short[0];

    // --- Movement ---
    public int moveMode;
    /**
     * Swing uses [0] as counter, [1] as maximum and [3] as direction; sweep uses [0] as value, [2]
     * as limit, [3] as signed step and [4] as return point; draw passes [0] to [2] to the
     * renderer.
     */
    public short[] moveState = new short[5];
    /**
     * What stepMove does at a limit: 0 stops the pattern, 1 reverses it, 2 restarts it, and 3
     * (sweep only) zeroes the step.
     */
    public int moveEnd;
    /**
     * Position before the latest velocity step, used by restorePosition to undo that step.
     */
    public int savedX;
    public int savedY;

    // --- Target (for linear movement) ---
    public int targetX;
    public int targetY;
    /**
     * Added to the position once per updatePosition call; a follower copies these from its
     * template.
     */
    public int velocityX;
    public int velocityY;

    // --- Template / history ---
    public Sprite template = null;
    /**
     * Two slots of [x, y, drawLayer, team, animation, looping] that let a follower replay the
     * template's state with a lag.
     */
    public int[][] history = null;
    private int historyWrite = 0;
    private int historyRead = 0;
    /**
     * Number of filled history slots; replay in stepHistory starts only once this reaches 2.
     */
    protected int historyCount = 0;

    // --- Scene reference ---
    public Scene scene;

    protected Sprite() {
    }

    protected Sprite(Scene scene) {
        this.scene = scene;
    }

    private void drawOverlayTiles(TranslatedGraphics g) {
        if (scene == null || scene.map == null) return;
        if (!scene.map.buffered || scene.layerOrder.length == 0) return;

        // Only layers above the one picked by layerOrder[drawLayer] are redrawn. Type 2 layers are
        // drawn tile by tile, and type 0 layers as single images.
        int startLayer = scene.layerOrder[drawLayer] + 1;
        // Item types other than grid and sprite are skipped; drawLayer must be a valid index into
        // layerOrder.
        for (int i = startLayer; i < scene.map.itemCount; i++) {
            if (scene.map.items[i].type == TileObject.TYPE_GRID) {
                drawTile(i, g);
            } else if (scene.map.items[i].type == TileObject.TYPE_SPRITE) {
                drawMaskedTile(i, g);
            }
        }
    }

    // --- Template sync ---

    private void syncWithTemplate() {
        // Called from updatePosition only, so template is non-null here.
        switch (updateMode) {
            case FOLLOW_RELINK:
                // Relinking a hidden follower resets its history, so it resumes trailing from the
                // template's current position instead of from stale slots.
                if (!visible) {
                    visible = true;
                    linkTemplate(template);
                    setAnimation(template.animation % 8, true);
                }
                // The reappearing follower does not jump straight to the template; the first
                // stepHistory only records and does not replay.
                stepHistory();
                break;
            case FOLLOW_TRAIL:
                visible = true;
                stepHistory();
                break;
            case FOLLOW_PINNED:
                posX = template.posX;
                posY = template.posY;
                // The follower is hidden and pinned to the template. drawLayer and team are copied
                // only on the visible-to-hidden transition.
                if (visible) {
                    drawLayer = template.drawLayer;
                    team = template.team;
                    visible = false;
                }
                break;
        }
    }

    private void stepHistory() {
        // Trace after linkTemplate: the first call writes the template into slot 1 and raises
        // historyCount to 2; the next call replays slot 0, so the follower lags the template by
        // about two calls.
        if (historyCount < 2) {
            historyWrite = (historyWrite + 1) % 2;
            history[historyWrite][0] = template.posX;
            history[historyWrite][1] = template.posY;
            history[historyWrite][2] = template.drawLayer;
            history[historyWrite][3] = template.team;
            history[historyWrite][4] = template.animation % 8;
            history[historyWrite][5] = template.looping ? 1 : 0;
            historyCount++;
        } else {
            // Replays the older slot into this sprite.
            posX = history[historyRead][0];
            posY = history[historyRead][1];
            drawLayer = history[historyRead][2];
            team = history[historyRead][3];
            animation = history[historyRead][4];
            looping = history[historyRead][5] == 1;
            // animation already equals the replayed value here, so this call only clears animEnded
            // and leaves frame state alone.
            setAnimation(animation, false);
            velocityX = template.velocityX;
            velocityY = template.velocityY;
            // If the template is still, historyRead does not move and no slot is rewritten, so the
            // follower keeps replaying the same slot and holds its lagged position until the
            // template moves again.
            if (template.velocityX == 0 && template.velocityY == 0) {
                velocityX = 0;
                velocityY = 0;
            } else {
                // The slot just replayed is reused for the newest template state, and historyRead
                // then points at the other, older slot; slots alternate 0, 1, 0 while the template
                // keeps moving.
                historyWrite = historyRead;
                history[historyWrite][0] = template.posX;
                history[historyWrite][1] = template.posY;
                history[historyWrite][2] = template.drawLayer;
                history[historyWrite][3] = template.team;
                history[historyWrite][4] = template.animation % 8;
                history[historyWrite][5] = template.looping ? 1 : 0;
                historyRead = (historyRead + 1) % 2;
            }
        }
    }

    // --- Static controls ---

    public static void setTileOverlay(boolean enabled) {
        drawTileOverlay = enabled;
    }

    // --- Stats ---

    /**
     * Sets an extra stat slot value.
     */
    public void setExtra(int index, int value) {
        // Indexes at or past the end are ignored; the value is cut to a short, so 70000 is stored
        // as 4464.
        if (index < stats.length) {
            stats[index] = (short) value;
        }
    }

    // --- Animation ---

    /**
     * Starts a specific animation at a specific frame.
     */
    public void playAnimation(int anim, int frame) {
        // The forced reset starts the animation from scratch, then setFrame wraps the frame, for
        // example frame 6 of a 4-frame sequence becomes 2.
        setAnimation(anim, true);
        setFrame(frame);
    }

    // --- Abstract methods for subclasses ---

    /**
     * Creates a copy of the given sprite.
     */
    public abstract Object copy(Sprite source);

    /**
     * Per-tick sprite logic, implemented by subclasses.
     */
    public abstract void updateLogic();

    /**
     * Sets up a movement animation pattern.
     */
    public void setMove(int mode, int v0, int v1, int v2, int v3, int v4, int end) {
        // Values are cut to shorts; their meaning depends on the mode and is read by stepMove.
        moveMode = mode;
        moveState[0] = (short) v0;
        moveState[1] = (short) v1;
        moveState[2] = (short) v2;
        moveState[3] = (short) v3;
        moveState[4] = (short) v4;
        moveEnd = end;
    }

    /**
     * Changes the sprite's current animation and resets frame state.
     */
    public void setAnimation(int anim, boolean force) {
        // animEnded is cleared even when the animation is unchanged and not forced, in which case
        // nothing else is reset.
        animEnded = false;
        if (force || animation != anim) {
            prevAnimation = animation;
            animation = anim;
            frameIndex = 0;
            // Requires frames to be loaded and anim to index an existing sequence.
            imageIndex = frames.frameSequences[animation][0] & 0x3FF;
            frameTicks = 0;
        }
    }

    /**
     * Loads sprite properties from binary data.
     */
    public void load(DataInputStream stream, int length, short type, int anim,
                     int layerValue, int flagBits) throws IOException {
        typeId = type;
        animation = anim;
        drawLayer = layerValue;
        flags = flagBits;
        // flags keeps every bit, while these six bits are also copied into the boolean fields that
        // hasFlag and setFlag use.
        mirrorX = (flagBits & FLAG_MIRROR_X) != 0;
        mirrorY = (flagBits & FLAG_MIRROR_Y) != 0;
        animating = (flagBits & FLAG_ANIMATING) != 0;
        visible = (flagBits & FLAG_VISIBLE) != 0;
        stopAtEnd = (flagBits & FLAG_STOP_AT_END) != 0;
        screenRelative = (flagBits & FLAG_SCREEN_RELATIVE) != 0;

        // After one skipped byte the stream holds x, y, then the hit box and the attack box, each
        // as four shorts: x, y, width, height.
        stream.skipBytes(1);
        posX = stream.readShort();
        posY = stream.readShort();

        hitBox = new short[4];
        hitBox[0] = stream.readShort();
        hitBox[1] = stream.readShort();
        hitBox[2] = stream.readShort();
        // Width becomes a right edge: x -8 with width 16 gives right 8; the height on the next
        // lines becomes a bottom edge the same way.
        hitBox[2] = (short) (hitBox[0] + hitBox[2]);
        hitBox[3] = stream.readShort();
        hitBox[3] = (short) (hitBox[1] + hitBox[3]);

        attackBox = new short[4];
        attackBox[0] = stream.readShort();
        attackBox[1] = stream.readShort();
        attackBox[2] = stream.readShort();
        attackBox[2] = (short) (attackBox[0] + attackBox[2]);
        attackBox[3] = stream.readShort();
        attackBox[3] = (short) (attackBox[1] + attackBox[3]);

        // Each two bytes of length beyond 28 add one stat slot, for example length 36 gives 4
        // stats; when this is 0 the previous stats array is kept.
        int statCount = (length - 28) / 2;
        if (statCount != 0) {
            stats = new short[statCount];
            for (int i = 0; i < statCount; i++) {
                stats[i] = stream.readShort();
            }
        }
    }

    /**
     * Tests whether a flag bit is set on this sprite.
     */
    public boolean hasFlag(int mask) {
        // For the six masks that have boolean fields the boolean answers; any other mask is true
        // when at least one of its bits is set in flags, so mask 0x600 with only 0x200 set is true
        // and mask 0 is false.
        boolean result = true;
        if (mask == FLAG_MIRROR_X) {
            result = mirrorX;
        } else if (mask == FLAG_MIRROR_Y) {
            result = mirrorY;
        } else if (mask == FLAG_ANIMATING) {
            result = animating;
        } else if (mask == FLAG_VISIBLE) {
            result = visible;
        } else if (mask == FLAG_STOP_AT_END) {
            result = stopAtEnd;
        } else if (mask == FLAG_SCREEN_RELATIVE) {
            result = screenRelative;
        } else if ((flags & mask) == 0) {
            result = false;
        }
        return result;
    }

    /**
     * Gets an extra stat value at the given slot index.
     */
    public short getExtra(int index) {
        // Out-of-range slots return -1, which cannot be told apart from a stored -1.
        return index >= stats.length ? (short) -1 : stats[index];
    }

    /**
     * Returns the leftmost pixel of an animation's bounding box.
     */
    public int getBoundLeft(int anim) {
        return frames.minX[anim];
    }

    /**
     * Returns the rightmost pixel of an animation's bounding box.
     */
    public int getBoundRight(int anim) {
        return frames.maxX[anim];
    }

    /**
     * Returns the topmost pixel of an animation's bounding box.
     */
    public int getBoundTop(int anim) {
        return frames.minY[anim];
    }

    /**
     * Returns the bottommost pixel of an animation's bounding box.
     */
    public int getBoundBottom(int anim) {
        return frames.maxY[anim];
    }

    /**
     * Returns the pixel width of an animation's bounding box.
     */
    public int getBoundWidth(int anim) {
        // For example minX -10 and maxX 14 give 24; mirroring is ignored here, unlike getHitWidth.
        return getBoundRight(anim) - getBoundLeft(anim);
    }

    /**
     * Returns the pixel height of an animation's bounding box.
     */
    public int getBoundHeight(int anim) {
        return getBoundBottom(anim) - getBoundTop(anim);
    }

    /**
     * Rewinds the sprite to its previous animation frame.
     */
    public void previousFrame() {
        // Ticks are counted even when frames is null, and stopAtEnd is not checked on this
        // backward path.
        frameTicks++;
        // The duration is the entry's bits 10 to 15: entry 0x0C05 lasts 3 ticks and shows image 5;
        // a duration of 0 steps back on every call.
        if (frames == null || frameTicks < (frames.frameSequences[animation][frameIndex] & 0xFFFF) >> 10) {
            return;
        }
        frameIndex--;
        if (frameIndex < 0) {
            animEnded = true;
            if ((flags & FLAG_END_CALLBACK) != 0) {
                onAnimationEnd();
            }
            // Before the first frame a looping animation wraps to its last frame, while a
            // non-looping one stays on frame 0.
            if (looping) {
                frameIndex = frames.frameSequences[animation].length - 1;
            } else {
                frameIndex++;
            }
        }
        imageIndex = frames.frameSequences[animation][frameIndex] & 0x3FF;
        frameTicks = 0;
    }

    /**
     * Per-tick visual update, implemented by subclasses.
     */
    public abstract void updateVisuals();

    /**
     * Links this sprite to a template whose position it follows.
     */
    public void linkTemplate(Sprite source) {
        template = source;
        // Slot 0 is seeded and historyCount set to 1, so the next stepHistory fills slot 1 before
        // any replay starts.
        history = new int[2][6];
        history[0][0] = source.posX;
        history[0][1] = source.posY;
        history[0][2] = source.drawLayer;
        history[0][3] = source.team;
        // Slot 0 keeps the full animation number, whereas stepHistory stores it modulo 8.
        history[0][4] = source.animation;
        history[0][5] = source.looping ? 1 : 0;
        looping = source.looping;
        historyWrite = 0;
        historyCount = 1;
        posX = source.posX;
        posY = source.posY;
        // The follower moves onto the template at once, but its velocity is only copied once
        // replay begins.
        historyRead = 0;
    }

    /**
     * Renders the sprite to the screen at the current position.
     */
    public void draw(TranslatedGraphics g, int camX, int camY) {
        int px = posX;
        int py = posY;
        // Screen-relative sprites keep screen coordinates in posX and posY; others are shifted by
        // the camera.
        if (!screenRelative) {
            px = posX - camX;
            py = posY - camY;
        }
        frames.drawFrameEffect(g, px, py, mirrorX, mirrorY, imageIndex, moveMode,
                animation, moveState[0], moveState[1], moveState[2]);
        // The movement pattern advances once per draw, after this frame has been drawn with the
        // old values.
        stepMove();
        if (drawTileOverlay) {
            drawOverlayTiles(g);
        }
        // Each bar is 40 by 5 pixels, centred over the hit box and drawn 10 pixels above its top;
        // both bars use the same rectangle, so the second draws over the first.
        if ((flags & FLAG_HEALTH_BAR) != 0) {
            int barW = 40;
            int barH = 5;
            // Fill width is value * 100 / maximum * 39 / 100 in integer steps: stats[2] 30 with
            // stats[6] 60 gives 50 * 39 / 100 = 19 pixels.
            if (stats[2] > 0) {
                g.setColor(0xFFFFFF);
                g.drawRect((hitBox[0] + px) + ((hitBox[2] - hitBox[0]) - barW) / 2, hitBox[1] + py - barH * 2, barW, barH);
                g.setColor(0xCC00);
                g.fillRect((hitBox[0] + px) + ((hitBox[2] - hitBox[0]) - barW) / 2 + 1, (hitBox[1] + py - barH * 2) + 1, stats[2] * 100 / stats[6] * (barW - 1) / 100, barH - 1);
            }
            // The second bar shows only while stats[3] is below stats[7] and uses the same width
            // formula.
            if (stats[3] < stats[7]) {
                g.setColor(0xFFFFFF);
                g.drawRect((hitBox[0] + px) + ((hitBox[2] - hitBox[0]) - barW) / 2, hitBox[1] + py - barH * 2, barW, barH);
                g.setColor(0xCC00);
                g.fillRect((hitBox[0] + px) + ((hitBox[2] - hitBox[0]) - barW) / 2 + 1, (hitBox[1] + py - barH * 2) + 1, stats[3] * 100 / stats[7] * (barW - 1) / 100, barH - 1);
            }
        }
    }

    /**
     * Tests whether this sprite's hit-box overlaps another sprite's hit-box.
     */
    public boolean collidesWithHitBox(Sprite other, boolean noFilter) {
        boolean result = false;
        if (other != null) {
            boolean overlap = Tools.rectsOverlap(
                    this.posX + this.hitBox[0], this.posY + this.hitBox[1],
                    this.posX + this.hitBox[2], this.posY + this.hitBox[3],
                    other.posX + other.hitBox[0], other.posY + other.hitBox[1],
                    other.posX + other.hitBox[2], other.posY + other.hitBox[3]);
            // With noFilter false, overlap counts only when both sprites share a team value.
            result = noFilter ? overlap : this.team == other.team && overlap;
        }
        return result;
    }

    protected abstract void onHide();

    protected abstract void onStop();

    protected abstract void onAnimationEnd();

    /**
     * Sets a specific flag bit on this sprite.
     */
    public void setFlag(int mask, boolean value) {
        // Clearing the animating or visible mask goes through the setters, which fire onStop or
        // onHide; other masks set or clear all of their bits in flags.
        if (mask == FLAG_MIRROR_X) {
            mirrorX = value;
        } else if (mask == FLAG_MIRROR_Y) {
            mirrorY = value;
        } else if (mask == FLAG_ANIMATING) {
            setAnimating(value);
        } else if (mask == FLAG_VISIBLE) {
            setVisible(value);
        } else if (mask == FLAG_STOP_AT_END) {
            stopAtEnd = value;
        } else if (mask == FLAG_SCREEN_RELATIVE) {
            screenRelative = value;
        } else if (value) {
            flags |= mask;
        } else {
            flags &= ~mask;
        }
    }

    /**
     * Sets whether the sprite mirrors horizontally.
     */
    public void setMirrorX(boolean value) {
        mirrorX = value;
    }

    /**
     * Tests whether this sprite's attack-box overlaps another sprite's hit-box.
     */
    public boolean collidesWithAttack(Sprite other, boolean noFilter) {
        boolean result = false;
        if (other != null) {
            // This sprite's attack box is tested against the other sprite's hit box, so the test
            // is not symmetric.
            boolean overlap = Tools.rectsOverlap(
                    this.posX + this.attackBox[0], this.posY + this.attackBox[1],
                    this.posX + this.attackBox[2], this.posY + this.attackBox[3],
                    other.posX + other.hitBox[0], other.posY + other.hitBox[1],
                    other.posX + other.hitBox[2], other.posY + other.hitBox[3]);
            result = noFilter ? overlap : this.team == other.team && overlap;
        }
        return result;
    }

    /**
     * Returns the left edge offset of the current animation based on mirror state.
     */
    public int getLeftOffset() {
        // Mirroring flips the extent around posX: minX -4 and maxX 12 give -12 to 4 when mirrored.
        return mirrorX ? -frames.maxX[animation] : frames.minX[animation];
    }

    /**
     * Returns the right edge offset of the current animation based on mirror state.
     */
    public int getRightOffset() {
        return mirrorX ? -frames.minX[animation] : frames.maxX[animation];
    }

    /**
     * Returns the top offset of the current animation.
     */
    public int getTopOffset() {
        return frames.minY[animation];
    }

    /**
     * Returns the bottom offset of the current animation.
     */
    public int getBottomOffset() {
        return frames.maxY[animation];
    }

    /**
     * Returns the pixel width of the sprite's hit-area for the current animation.
     */
    public int getHitWidth() {
        // When mirrored this is left minus right, the negated width, for example -16 for a
        // 16-pixel-wide animation.
        return mirrorX
                ? getBoundLeft(animation) - getBoundRight(animation)
                : getBoundRight(animation) - getBoundLeft(animation);
    }

    /**
     * Returns a copy made by {@link #copy(Sprite)}.
     */
    @Override
    public Object clone() {
        // Uses copy with this sprite as source instead of Object.clone.
        return copy(this);
    }

    /**
     * Redraws the tiles of a layer that cover the sprite's current area.
     */
    public void drawTile(int layerIndex, TranslatedGraphics g) {
        // The sprite's current world-space box, taken from the animation bounds with mirroring
        // applied.
        int sx = posX + getLeftOffset();
        int ex = posX + getRightOffset();
        int sy = posY + getTopOffset();
        int ey = posY + getBottomOffset();

        // Integer division truncates toward zero, so coordinates from -1 to -(tileWidth-1) also
        // land in column 0; the clamps below keep indexes on the grid.
        int colStart = sx / scene.map.tileWidth;
        int rowStart = sy / scene.map.tileHeight;
        int colEnd = ex / scene.map.tileWidth;
        int rowEnd = ey / scene.map.tileHeight;

        int col = Tools.clampInt(colStart, 0, scene.map.mapColumns - 1);
        int lastCol = Tools.clampInt(colEnd, 0, scene.map.mapColumns - 1);
        int row = Tools.clampInt(rowStart, 0, scene.map.mapRows - 1);
        int lastRow = Tools.clampInt(rowEnd, 0, scene.map.mapRows - 1);

        for (; col <= lastCol; col++) {
            for (int r = row; r <= lastRow; r++) {
                int cellIndex = scene.map.mapColumns * r + col;
                // Cells past the end of a short attribute array are skipped.
                if (cellIndex <= scene.map.items[layerIndex].attrs.length - 1) {
                    short tile = scene.map.items[layerIndex].attrs[cellIndex];
                    if (tile != -1) {
                        // find the first empty cell below this tile in the column
                        int nextCell = r;
                        // Starting from the occupied cell, this walks down the column until it
                        // finds an empty cell (-1) or leaves the grid; nextCell becomes that row
                        // or mapRows.
                        boolean done = false;
                        while (!done) {
                            if (scene.map.items[layerIndex].attrs[cellIndex] == -1) {
                                done = true;
                            } else {
                                nextCell++;
                                if (nextCell >= scene.map.mapRows) {
                                    done = true;
                                }
                                cellIndex += scene.map.mapColumns;
                            }
                        }
                        // The tile stack counts as in front when its bottom is at or below the
                        // sprite's feet: tileHeight 16 with the stack ending at row 5 gives 80,
                        // which covers a sprite bottom of 72.
                        if (scene.map.tileHeight * nextCell >= posY + getBottomOffset()) {
                            scene.map.items[layerIndex].drawFrame(g, scene.map.tileWidth * col - scene.map.viewX,
                                    scene.map.tileHeight * r - scene.map.viewY, tile);
                            // Image items from this layer upward that intersect the redrawn cell
                            // are drawn again so they stay above the tile.
                            for (int k = layerIndex; k < scene.map.itemCount; k++) {
                                int tx = scene.map.items[k].x;
                                int ty = scene.map.items[k].y;
                                if (scene.map.items[k].image != null && scene.map.items[k].type == TileObject.TYPE_SPRITE) {
                                    int tw = scene.map.items[k].image.getWidth();
                                    int th = scene.map.items[k].image.getHeight();
                                    if (Tools.rectsIntersect(scene.map.tileWidth * col,
                                            scene.map.tileHeight * r,
                                            scene.map.tileWidth * col + scene.map.tileWidth,
                                            scene.map.tileHeight + scene.map.tileHeight * r,
                                            tx, ty, tw + tx, th + ty)) {
                                        scene.map.drawObject(g, k);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the current animation's bounding box height.
     */
    public int getCurrentHeight() {
        return getBoundBottom(animation) - getBoundTop(animation);
    }

    /**
     * Advances the current movement pattern by one step.
     */
    public void stepMove() {
        // Swing trace with [1] 2, start 2 and moveEnd 1: 1, 0, then below 0 turns up at 0, then 1,
        // 2, then past 2 turns down at 2.
        if (moveMode == MOVE_SWING) {
            if (moveState[3] == 0) {
                moveState[0]--;
                if (moveState[0] < 0) {
                    if (moveEnd == 0) {
                        moveMode = MOVE_NONE;
                    } else if (moveEnd == 1) {
                        moveState[3] = 1;
                        moveState[0] = 0;
                    } else if (moveEnd == 2) {
                        moveState[0] = moveState[1];
                    }
                }
            } else {
                moveState[0]++;
                if (moveState[0] > moveState[1]) {
                    if (moveEnd == 0) {
                        moveMode = MOVE_NONE;
                    } else if (moveEnd == 1) {
                        moveState[3] = 0;
                        moveState[0] = moveState[1];
                    } else if (moveEnd == 2) {
                        moveState[0] = 0;
                    }
                }
            }
        } else if (moveMode == MOVE_SWEEP) {
            // A positive step runs toward an upper limit in [2]; a zero or negative step uses the
            // lower-limit branch.
            if (moveState[3] > 0) {
                moveState[0] += moveState[3];
                if (moveState[0] > moveState[2]) {
                    if (moveEnd == 0) {
                        moveMode = MOVE_NONE;
                    } else if (moveEnd == 1) {
                        // Ping-pong: the value is pinned to the limit, and [2] and [4] swap, so
                        // [0] 0, [2] 10, [3] 4 runs 4, 8, then 10 with step -4 and limit 0.
                        moveState[3] = (short) (-moveState[3]);
                        moveState[0] = moveState[2];
                        moveState[2] = moveState[4];
                        moveState[4] = moveState[0];
                    } else if (moveEnd == 2) {
                        moveState[0] = moveState[4];
                    } else if (moveEnd == 3) {
                        moveState[3] = 0;
                    }
                }
            } else {
                moveState[0] += moveState[3];
                if (moveState[0] < moveState[2]) {
                    if (moveEnd == 0) {
                        moveMode = MOVE_NONE;
                    } else if (moveEnd == 1) {
                        moveState[3] = (short) (-moveState[3]);
                        moveState[0] = moveState[2];
                        moveState[2] = moveState[4];
                        moveState[4] = moveState[0];
                    } else if (moveEnd == 2) {
                        moveState[0] = moveState[4];
                    } else if (moveEnd == 3) {
                        // The value stays past the limit while the step is zero.
                        moveState[3] = 0;
                    }
                }
            }
        }
    }

    /**
     * Updates position from velocity or template sync, and checks screen bounds.
     */
    public void updatePosition() {
        // Followers skip velocity, clamping, snapping and the on-screen test.
        if (template != null) {
            syncWithTemplate();
            return;
        }
        // Saved before moving so that restorePosition undoes exactly this step.
        savedX = posX;
        savedY = posY;
        posX += velocityX;
        posY += velocityY;
        // Only the scene's cache sprite is clamped so that its hit box stays on the map: left -8,
        // right 8 and mapWidth 320 keep posX within 8 to 312.
        if (this == scene.cache) {
            posX = Tools.clampInt(posX, 0 - hitBox[0], scene.mapWidth - hitBox[2]);
            posY = Tools.clampInt(posY, 0 - hitBox[1], scene.mapHeight - hitBox[3]);
        }
        if (hasFlag(FLAG_TARGET_SNAP)) {
            // An axis snaps when it is within one step: posX 97, target 100, velocity 5 gives 100;
            // an axis with zero velocity snaps only if it is already on target.
            if (Math.abs(posX - targetX) <= Math.abs(velocityX)) {
                posX = targetX;
            }
            if (Math.abs(posY - targetY) <= Math.abs(velocityY)) {
                posY = targetY;
            }
            // The flag clears only when both axes match, so it stays set while either axis is
            // still short.
            if (posX == targetX && posY == targetY) {
                velocityX = 0;
                velocityY = 0;
                setFlag(FLAG_TARGET_SNAP, false);
            }
        }
        if (screenRelative) {
            // Inclusive edge tests count a hit box touching the view as on screen; screen-relative
            // sprites are tested against 0 to view size.
            onScreen = posX + hitBox[2] >= 0 && posX + hitBox[0] <= scene.viewWidth
                    && posY + hitBox[3] >= 0 && posY + hitBox[1] <= scene.viewHeight;
        } else {
            onScreen = posX + hitBox[2] >= scene.viewX && posX + hitBox[0] <= scene.viewX + scene.viewWidth
                    && posY + hitBox[3] >= scene.viewY && posY + hitBox[1] <= scene.viewY + scene.viewHeight;
        }
    }

    /**
     * Reverts position to the previously saved coordinates.
     */
    public void restorePosition() {
        posX = savedX;
        posY = savedY;
    }

    /**
     * Renders a masked tile overlay above the sprite.
     */
    public void drawMaskedTile(int layerIndex, TranslatedGraphics g) {
        int sx = posX + getLeftOffset();
        int ex = posX + getRightOffset();
        int sy = posY + getTopOffset();
        int ey = posY + getBottomOffset();

        // Requires this item to have an image.
        int tx = scene.map.items[layerIndex].x;
        int ty = scene.map.items[layerIndex].y;
        int tw = scene.map.items[layerIndex].image.getWidth();
        int th = scene.map.items[layerIndex].image.getHeight();

        if (Tools.rectsIntersect(sx, sy, ex, ey, tx, ty, tw + tx, ty + th)) {
            // The item is redrawn only when its bottom is at or below the sprite's bottom, that is
            // when it stands in front.
            if (ty + th >= posY + getBottomOffset()) {
                // The clip returned here must be restored, or later draws keep this clip.
                int[] savedClip = g.setClipRect(sx - scene.map.viewX, sy - scene.map.viewY, ex - sx, ey - sy);
                scene.map.drawObject(g, layerIndex);
                g.setClipFrom(savedClip);
            }
        }
    }

    /**
     * Sets whether the animation should advance.
     */
    public void setAnimating(boolean value) {
        // onStop fires on every call with false, even when animating was already false.
        animating = value;
        if (!animating) {
            onStop();
        }
    }

    /**
     * Advances the animation by one tick.
     */
    public void nextFrame() {
        // Does not test animating itself; callers decide whether to advance.
        frameTicks++;
        // Duration comes from bits 10 to 15 of the current entry, as in previousFrame.
        if (frames != null && frameTicks >= (frames.frameSequences[animation][frameIndex] & 0xFFFF) >> 10) {
            frameIndex++;
            if (frameIndex >= frames.frameSequences[animation].length) {
                animEnded = true;
                if ((flags & FLAG_END_CALLBACK) != 0) {
                    onAnimationEnd();
                }
                // A non-looping animation holds its last frame, and animEnded stays true until the
                // next advance within range or setAnimation.
                if (looping) {
                    frameIndex = 0;
                } else {
                    frameIndex--;
                }
            } else {
                animEnded = false;
            }
            imageIndex = frames.frameSequences[animation][frameIndex] & 0x3FF;
            frameTicks = 0;
            // With stopAtEnd, reaching the end also switches animating off and fires onStop,
            // looping or not.
            if (stopAtEnd && animEnded) {
                setAnimating(false);
            }
        }
    }

    /**
     * Releases all resources held by this sprite.
     */
    public void release() {
        // Later calls that read frames, the boxes or stats, such as draw, collision tests or
        // getExtra, throw NullPointerException after this.
        if (frames != null) {
            frames.release();
            frames = null;
        }
        hitBox = null;
        attackBox = null;
        stats = null;
    }

    /**
     * Jumps the animation to a specific frame index.
     */
    public void setFrame(int index) {
        // index must be non-negative; larger values wrap, so 9 in a 4-frame sequence gives 1.
        frameIndex = index % frames.frameSequences[animation].length;
        imageIndex = frames.frameSequences[animation][frameIndex] & 0x3FF;
        frameTicks = 0;
    }

    /**
     * Shows or hides the sprite.
     */
    public void setVisible(boolean value) {
        // onHide fires on every call with false, even when already hidden.
        visible = value;
        if (!value) {
            onHide();
        }
    }
}
