/*
 * Turns a MIDP Canvas into the game's single screen and input hub. Event-thread callbacks
 * (keyPressed, keyReleased, keyRepeated, pointerPressed) map raw key codes and touch zones to
 * one-bit action flags in static masks. The game loop must bracket each frame with
 * updateFrameStart and updateFrameEnd, so that sampleKeys snapshots new presses and releaseKeys
 * applies deferred releases. Queries such as isActionDown read those snapshots, except while
 * sequenceActive, when they read a scripted mask fed by advanceSequence. paint copies the
 * off-screen root image to the display, with a shake offset, a pause overlay or a rotate prompt,
 * and nearly all state is static, shared through one lazily created instance.
 */
package game.render;

import app.game.loop.GameLoop;
import app.sms.Tools;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends Canvas {

    /**
     * Horizontal pixel offset used for the latest buffer blit; paint recomputes it on every call.
     */
    private static int shakeOffset = 0;
    /**
     * Remaining paints to shake; paint decrements it, and hideNotify sets it to 0 to stop a shake
     * in progress.
     */
    private static int shakeFrames = 0;

    public static void setShakeFrames(int frames) {
        shakeFrames = frames;
    }

    // ====== 常量（使用 static final int）======
    public static final int keyBitUp = 1;
    /**
     * Each action bit is a distinct power of two, so masks can combine them and bitIndex maps
     * keyBitUp..keyBitSoftRight to slots 0..13.
     */
    public static final int keyBitNum9 = 2;
    public static final int keyBitRight = 4;
    public static final int keyBitHash = 8;
    public static final int keyBitDown = 16;
    public static final int keyBitStar = 32;
    public static final int keyBitLeft = 64;
    public static final int keyBitNum7 = 128;
    public static final int keyBitFire = 256;
    public static final int keyBitHashAlt = 512;
    public static final int keyBitNum0 = 1024;
    public static final int keyBitStarAlt = 2048;
    public static final int keyBitSoftLeft = 4096;
    public static final int keyBitSoftRight = 8192;
    /**
     * Fourteen action bits (keyBitUp..keyBitSoftRight) index the per-bit press arrays through bitIndex.
     */
    private static final int slotCount = 14;
    private static final int holdFrames = 5;
    /**
     * Marks that no touch in the main area is pending; isPointerValid tests both coordinates
     * against it.
     */
    private static final int NO_POINTER = -1;

    // ====== 状态字段 ======
    public static String[] sequenceTexts = null;

    /**
     * Configurable codes that mapKeyToBit compares after folding negative codes to positive;
     * setKeyCodes replaces them. The soft key defaults 6 and 7 are what the -6 and -7 sent by
     * releaseKeys fold to.
     */
    private static int keyCodeUp = 1;
    private static int keyCodeDown = 2;
    private static int keyCodeLeft = 3;
    private static int keyCodeRight = 4;
    private static int keyCodeFire = 5;
    private static int keyCodeSoftLeft = 6;
    private static int keyCodeSoftRight = 7;
    private static int keyCode7 = 55;
    private static int keyCode9 = 57;
    private static int keyCode4 = 52;
    private static int keyCode6 = 54;
    private static int keyCode5 = 53;
    private static int keyCode8 = 56;

    private static int keyCodeStar = 42;

    private static int keyCodeHash = 35;
    /**
     * Hash and HashAlt, like Star and StarAlt, share default codes; mapKeyToBit tests Hash and
     * Star first, so keyBitHashAlt and keyBitStarAlt are only produced once setKeyCodes gives the Alt
     * entries distinct codes.
     */
    private static int keyCodeHashAlt = 35;
    private static int keyCodeStarAlt = 42;

    private static int keyCode0 = 48;
    private static int keyCode2 = 50;

    /**
     * Size in pixels of the two bottom-corner touch zones that pointerPressed and pointerReleased
     * turn into soft-key events; setSideZones changes both.
     */
    private static int bottomZoneHeight = 25;
    private static int sideZoneWidth = 40;

    /**
     * Gate in pollAction: true lets the next poll call advanceSequence, false means an injected
     * mask is still waiting to be read.
     */
    public static boolean autoPolling = true;
    /**
     * When set, getSoftLeftKeyCode and getSoftRightKeyCode hand out the negated codes.
     */
    private static boolean mirrored = false;

    /**
     * Advanced only by sampleKeys; it is the clock for the press-interval arrays.
     */
    private static int frameCount = 0;

    /**
     * Bits held now; written by the key handlers on the event thread under the class lock and
     * cleared by releaseKeys.
     */
    private static int keysDown = 0;
    private static int keysPressed = 0;
    /**
     * Bits that have sent a repeat event; keyReleased removes a key's bit, resetInputState clears
     * them all.
     */
    private static int keysRepeated = 0;
    /**
     * keysDown as of the latest sample; keyReleased uses it to tell whether a key was ever seen
     * down.
     */
    private static int keysPrevious = 0;
    /**
     * Releases of keys that no sample has seen yet; releaseKeys strips them from keysDown after
     * the sample, so a tap that starts and ends within one frame still registers once.
     */
    private static int keysReleasedPending = 0;

    /**
     * Per-slot data for consumePress, indexed by bitIndex and filled by keyPressed only for the
     * four directions while recordPresses is true.
     */
    private static int[] lastPressFrame = new int[slotCount];
    private static boolean[] pressFlag = new boolean[slotCount];
    private static int[] pressInterval = new int[slotCount];

    private static boolean recordPresses = false;
    /**
     * Set by setInputFlags; in landscape the soft keys swap roles in the soft-key queries and in
     * keyReleased's overlay handling.
     */
    private static boolean rotated = false;
    /**
     * Makes paint re-request full-screen mode, makes releaseKeys send soft-key releases itself,
     * and moves releaseKeys to the start of the frame.
     */
    private static boolean needsFullScreen = false;
    /**
     * Set by hideNotify while pauseOnHide is on and the loop runs; while set, paint draws only the
     * pause screen and keyPressed drops keys until keyReleased clears it.
     */
    private static boolean pausedOverlay = false;
    /**
     * One-shot flag set by showNotify and cleared by the next paint that handles it.
     */
    private static boolean needRedraw = false;

    /**
     * Width from the latest sizeChanged call that was not 360 by 360; it centres the rotate
     * prompt.
     */
    private int reportedWidth = 0;

    /**
     * Raw code of the latest key press, stored before mapping and even while the overlay drops the
     * press.
     */
    public int lastKeyCode = 0;

    /**
     * Turns on the pause overlay behaviour in hideNotify, showNotify, keyPressed, keyReleased and
     * paint.
     */
    private static boolean pauseOnHide;
    private static int gameWidth;
    private static int gameHeight;
    private static int canvasWidth;
    private static int canvasHeight;
    private static boolean fullScreenEnabled;
    /**
     * Off-screen buffer the game draws into; paint copies it to the screen. While it is null,
     * paint wraps the screen Graphics as the renderer instead.
     */
    private static Image root;
    private static TranslatedGraphics renderer;
    private static GameCanvas instance;
    private static MIDlet midlet;

    public static boolean needRotate = false;
    /**
     * Latest touch in the main area, or NO_POINTER; endFrame clears it, so a touch stays visible
     * for one frame.
     */
    private static int pointerX = -1;
    private static int pointerY = -1;
    /**
     * True between beginFrame and endFrame.
     */
    private static boolean inputFrozen = false;

    // ====== 构造函数 ======
    protected GameCanvas() {
        // The newest constructed instance replaces the shared one that getInstance and flush use.
        instance = this;
    }

    // ====== 静态 setter 方法 ======

    /**
     * 设置侧边和底部触摸区域大小
     */
    public static void setSideZones(int sideW, int bottomH) {
        sideZoneWidth = sideW;
        bottomZoneHeight = bottomH;
    }

    /**
     * 进入全屏并设置 Canvas 画布大小（可指定尺寸，否则取当前 Canvas 尺寸）
     */
    public static void setCanvasSize(boolean useCustomSize, int width, int height) {
        // setFullScreen sleeps 200 ms before and after the mode change, so a size read from the
        // canvas below reflects full-screen mode.
        setFullScreen(true);
        if (useCustomSize) {
            canvasWidth = width;
            canvasHeight = height;
        } else {
            canvasWidth = getInstance().getWidth();
            canvasHeight = getInstance().getHeight();
        }

        // 🔥 关键：触发 Canvas resize 回调
        getInstance().sizeChanged(canvasWidth, canvasHeight);
        canvasWidth = 360;
        canvasHeight = 360;
    }

    /**
     * 设置横屏/镜像/全屏等输入标志
     */
    public static void setInputFlags(boolean landscape, boolean mirrorX, boolean needFullScreen) {
        needsFullScreen = needFullScreen;
        rotated = landscape;
        mirrored = mirrorX;
    }

    // ================= 连招系统 =================

    public static int sequenceActionMask = 0;

    /**
     * Per-step action masks that pollAction hands to advanceSequence; sequenceTexts must hold a
     * prompt for each step.
     */
    public static int[] sequenceKeys = null;

    /**
     * Value sequenceState must reach before the script moves on to the next step.
     */
    public static int sequenceTargetState = -1;

    /**
     * 0 means the current step's key is being injected; -1 marks a finished script.
     */
    public static int sequenceState = 0;

    public static int sequencePos = 0;

    /**
     * Scripted input: while sequenceState is 0, show the prompt for the current step, then
     * inject keys[pos] as the action mask. When the state reaches targetState, move to the next
     * step; after the last step set state -1, rewind pos and end sequenceActive. Prompt text
     * always comes from sequenceTexts, which needs at least keys.length entries.
     */
    public static void advanceSequence(int[] keys, int targetState, String[] texts) {

        if (sequenceState == 0) {

            // Translation is reset to 0,0 so the prompt is drawn in screen coordinates, then
            // restored so game drawing is unaffected; a state-0 call repeats this on every poll
            // until sequenceState changes.
            int[] saved = renderer.setTranslation(0, 0);

            GameLoop.waitForInput(
                    sequenceTexts[sequencePos],
                    5, 5, false
            );

            renderer.setTranslationFrom(saved);

            sequenceActionMask = keys[sequencePos];

            GameLoop.sequenceKeyInjected = true;

        } else {

            // Any non-zero state stops injection first, so the game sees no scripted key while a
            // step is in progress or done.
            sequenceActionMask = 0;

            GameLoop.sequenceKeyInjected = false;

            if (sequenceState == targetState) {

                sequenceState = 0;

                // Example with three keys: finishing pos 0 or 1 shows and injects the next step at
                // once; finishing pos 2 ends the script.
                if (sequencePos < (keys.length - 1)) {

                    sequencePos++;

                    int[] saved = renderer.setTranslation(0, 0);

                    GameLoop.waitForInput(
                            sequenceTexts[sequencePos],
                            5, 5, false
                    );

                    renderer.setTranslationFrom(saved);

                    sequenceActionMask = keys[sequencePos];

                    GameLoop.sequenceKeyInjected = true;

                } else if (sequencePos == (keys.length - 1)) {

                    sequenceState = -1;
                    sequencePos = 0;
                    sequenceActive = false;

                }
            }
        }
    }

    public static boolean sequenceActive = false;

    // ================= 输入 =================

    public static boolean pollAction(int keyBit) {
        // Example: an injected keyBitFire turns autoPolling off; polls for other bits then return
        // false without advancing, and the first poll for keyBitFire returns true and turns
        // autoPolling back on, so the following poll lets advanceSequence run again.
        boolean result = false;

        if (autoPolling) {
            GameCanvas.advanceSequence(sequenceKeys, sequenceTargetState, null);
            if (sequenceActionMask != 0) {
                autoPolling = false;
            }
        }

        if ((sequenceActionMask & keyBit) != 0) {
            result = true;
        }

        if (result) {
            autoPolling = true;
        }

        // A zero mask, because the script is waiting or finished, keeps advancing on every call.
        if (sequenceActionMask == 0) {
            autoPolling = true;
        }

        return result;
    }

    public static boolean isActionDown(int keyBit) {
        // keysPressed holds only keys that went down since the previous sample, so outside a
        // script this reports a new press, not a held key.
        return sequenceActive ? pollAction(keyBit) : (keysPressed & keyBit) != 0;
    }

    public static boolean isActionDownOrRepeated(int keyBit) {
        // keysRepeated stays set from the first repeat event until release, so a held key keeps
        // answering true here.
        return isActionDown(keyBit) || (keysRepeated & keyBit) != 0;
    }

    // ====== 私有静态辅助方法 ======

    private static int bitIndex(int bitmask) {
        // Returns the position of the highest set bit: 64 shifts six times to give 6, while both 0
        // and 1 give 0.
        int idx = 0;
        while (bitmask >> 1 != 0) {
            bitmask >>= 1;
            idx++;
        }
        return idx;
    }

    public static boolean consumePress(int keyBit) {
        // Reading clears the flag, so each recorded press answers once; the answer is true only
        // when that press followed the previous press of the same key by 1 to 4 sampled frames,
        // e.g. presses at frameCount 20 and 23 give interval 3.
        boolean result = false;
        int idx = bitIndex(keyBit);
        if (pressFlag[idx]) {
            pressFlag[idx] = false;
            if (pressInterval[idx] > 0 && pressInterval[idx] < 5) {
                result = true;
            }
        }
        return result;
    }

    // ====== 实例方法 =====
    private int mapKeyToBit(int keyCode) {
        // Negative codes are folded to positive, so -1 and 1 both map to keyBitUp. The tests run
        // in order and the first match wins; an unmatched code yields 0, which ORs into the masks
        // as a no-op.
        if (keyCode < 0) {
            keyCode = -keyCode;
        }
        // 将按键码（方向键、数字键及字母键）映射为动作位
        return (keyCode == keyCodeUp || keyCode == keyCode2 || keyCode == 116 || keyCode == 84) ? keyBitUp
                : (keyCode == keyCodeDown || keyCode == keyCode8 || keyCode == 98 || keyCode == 66)
                        ? keyBitDown
                        : (keyCode == keyCodeLeft || keyCode == keyCode4 || keyCode == 102 || keyCode == 70) ? keyBitLeft
                                : (keyCode == keyCodeRight || keyCode == keyCode6 || keyCode == 104 || keyCode == 72)
                                        ? keyBitRight
                                        : (keyCode == keyCodeFire || keyCode == keyCode5 || keyCode == 103
                                                || keyCode == 71) ? keyBitFire
                                                        : (keyCode == keyCodeSoftLeft) ? keyBitSoftLeft
                                                                : (keyCode == keyCodeSoftRight) ? keyBitSoftRight
                                                                        : (keyCode == keyCode7 || keyCode == 114
                                                                                || keyCode == 82) ? keyBitNum7
                                                                                        : (keyCode == keyCode9
                                                                                                || keyCode == 121
                                                                                                || keyCode == 89)
                                                                                                        ? keyBitNum9
                                                                                                        : (keyCode == keyCodeStar
                                                                                                                || keyCode == 118
                                                                                                                || keyCode == 86)
                                                                                                                        ? keyBitStar
                                                                                                                        : (keyCode == keyCodeHash
                                                                                                                                || keyCode == 110
                                                                                                                                || keyCode == 78)
                                                                                                                                        ? keyBitHash
                                                                                                                                        : (keyCode == keyCode0
                                                                                                                                                || keyCode == 109
                                                                                                                                                || keyCode == 77)
                                                                                                                                                        ? keyBitNum0
                                                                                                                                                        : (keyCode == keyCodeHashAlt)
                                                                                                                                                                ? keyBitHashAlt
                                                                                                                                                                : (keyCode == keyCodeStarAlt)
                                                                                                                                                                        ? keyBitStarAlt
                                                                                                                                                                        : 0;
    }

    public static int getCanvasHeight() {
        return canvasHeight;
    }

    public static int getCanvasWidth() {
        return canvasWidth;
    }

    private static void releaseKeys() {
        // Makes sure the current presses were sampled before releases apply, so a pending release
        // cannot erase a key before keysPressed sees it.
        if (!stateUpdated) {
            sampleKeys();
        }

        if (needsFullScreen) {
            // 全屏模式下手动释放左右软键
            getInstance().keyReleased(-6); // left softkey
            getInstance().keyReleased(-7); // right softkey
        }

        // The key handlers change these two on the event thread; the lock keeps their changes.
        synchronized (GameCanvas.class) {
            keysDown &= ~keysReleasedPending;
            keysReleasedPending = 0;
        }
        // Re-arms sampleKeys for the next frame.
        stateUpdated = false;
    }

    public static boolean isPausedOverlay() {
        return pausedOverlay;
    }

    public static boolean hasKeysDown() {
        return keysDown != 0;
    }

    public static boolean isAnyKeyDown() {
        // 所有 14 个动作位
        return isActionDown(16383);
    }

    /**
     * isActionDown catches a new press and isKeyDown a held key, so the direction queries stay
     * true for the whole hold.
     */
    public static boolean isLeftOrRightDown() {
        // Either horizontal direction counts.
        return isActionDown(keyBitLeft | keyBitRight) || isKeyDown(keyBitLeft | keyBitRight);
    }

    public static boolean isLeftDown() {
        return isActionDown(keyBitLeft) || isKeyDown(keyBitLeft);
    }

    public static boolean isRightDown() {
        return isActionDown(keyBitRight) || isKeyDown(keyBitRight);
    }

    public static boolean isLeftSoftPressed() {
        // In landscape the soft keys swap roles, so the left-soft query reads keyBitSoftRight.
        return isActionDown(isLandscape() ? keyBitSoftRight : keyBitSoftLeft);
    }

    public static boolean isRightSoftPressed() {
        return rotated ? isActionDown(keyBitSoftLeft) : isActionDown(keyBitSoftRight);
    }

    public static boolean isMenuPressed() {
        // Either the soft key in the left role or fire counts as a menu press.
        return isActionDown((rotated ? keyBitSoftRight : keyBitSoftLeft) | keyBitFire);
    }

    public static boolean isLandscape() {
        return rotated;
    }

    // Soft key labels come as accept, cancel: accept is the left soft key in portrait and the
    // right one in landscape, where the order drawn is the normal one.
    public static boolean isSoftKeyOrderNormal() {
        return isLandscape();
    }

    public static int getGameWidth() {
        return gameWidth;
    }

    public static int getGameHeight() {
        return gameHeight;
    }

    public static boolean isFullScreenEnabled() {
        return fullScreenEnabled;
    }

    public static Image getRoot() {
        return root;
    }

    public static boolean isPauseOnHide() {
        return pauseOnHide;
    }

    public static GameCanvas getInstance() {
        // Lazily creates an instance when none has been constructed yet.
        if (instance == null) {
            instance = new GameCanvas();
        }
        return instance;
    }

    public static TranslatedGraphics getRenderer() {
        return renderer;
    }

    public static void waitForRenderer() {
        flush();
        // paint creates the renderer from the screen Graphics while root is null, so after flush
        // this loop waits for such a paint; it polls every 100 ms with no timeout.
        while (renderer == null) {
            Tools.sleep(100L);
        }
    }

    public static void notifyHide() {
        getInstance().hideNotify();
    }

    public static void notifyShow() {
        getInstance().showNotify();
    }

    private static void beginFrame() {
        // An unclosed frame is closed first, which also clears the pointer.
        if (inputFrozen) {
            endFrame();
        }
        inputFrozen = true;
    }

    private static void endFrame() {
        // An endFrame without a beginFrame opens one first, so the pair stays balanced.
        if (!inputFrozen) {
            beginFrame();
        }
        clearPointer();
        inputFrozen = false;
    }

    public static void clearPointer() {
        pointerX = NO_POINTER;
        pointerY = NO_POINTER;
    }

    public static int getPointerX() {
        return pointerX;
    }

    public static int getPointerY() {
        return pointerY;
    }

    public static boolean isPointerValid() {
        return pointerX != NO_POINTER && pointerY != NO_POINTER;
    }

    /**
     * Clears all sampled key state and the pointer, but not the press-interval arrays or the
     * scripted-sequence fields.
     */
    public static void resetInputState() {
        stateUpdated = false;
        frameCount = 0;
        keysDown = 0;
        keysPressed = 0;
        keysRepeated = 0;
        keysPrevious = 0;
        keysReleasedPending = 0;
        inputFrozen = false;
        pointerX = NO_POINTER;
        pointerY = NO_POINTER;
    }

    public static int getSoftLeftKeyCode() {

        // mapKeyToBit folds the negated code back, so both forms map to the same action bit.
        return mirrored ? -keyCodeSoftLeft
                : keyCodeSoftLeft;
    }

    public static int getSoftRightKeyCode() {

        return mirrored ? -keyCodeSoftRight
                : keyCodeSoftRight;
    }

    public static void updateFrameStart() {
        // Without needsFullScreen, sampling runs here and releases run in updateFrameEnd, so a
        // release arriving mid-frame waits until the frame's queries are done; with it, both run
        // here.
        if (!needsFullScreen) {
            sampleKeys();
        } else {
            sampleKeys();
            releaseKeys();
        }
        beginFrame();
    }

    public static void updateFrameEnd() {
        if (!needsFullScreen) {
            releaseKeys();
        }
        endFrame();
    }

    /**
     * keysPressed holds only keys that went down since the previous sample; frameCount advances
     * once per sample and is the clock for pressInterval.
     */
    private static void sampleKeys() {
        // A sample that was never followed by releaseKeys is closed first, keeping one sample per
        // release step.
        if (stateUpdated) {
            releaseKeys();
        }
        // Example: keysPrevious 0b0001 and keysDown 0b0101 give keysPressed 0b0100.
        keysPressed = ~keysPrevious & keysDown;
        keysPrevious = keysDown;
        frameCount++;
        stateUpdated = true;
    }

    public static boolean isPointerInRect(int x, int y, int w, int h) {
        // Edges are inclusive, so a rectangle of width w accepts w + 1 columns.
        return isPointerValid() && pointerX >= x && pointerX <= x + w
                && pointerY >= y && pointerY <= y + h;
    }

    public static void flush() {
        if (instance != null) {
            // repaint followed by serviceRepaints makes the pending paint finish before flush
            // returns.
            instance.repaint();
            instance.serviceRepaints();
        }
    }

    public static boolean isKeyDown(int keyBit) {
        return (keysDown & keyBit) != 0;
    }

    public static void initGameScreen(boolean forceNew) {
        if (forceNew) {
            // The new buffer takes the current canvas size, which must be set beforehand.
            root = Image.create(getCanvasWidth(), getCanvasHeight());
        }
        // Without forceNew, an existing buffer only gets a fresh renderer; with no buffer the
        // renderer is left as it is.
        if (root != null) {
            renderer = root.getGraphics();
        }
    }

    public static void setPauseOnHide(boolean value) {
        pauseOnHide = value;
    }

    public static void setFullScreenEnabled(boolean value) {
        fullScreenEnabled = value;
    }

    public static void setFullScreen(boolean value) {
        setFullScreenDelayed(value, 200);
    }

    public static void setFullScreenDelayed(boolean value, int delay) {
        // Sleeps delay ms on both sides of the mode switch; setFullScreen passes 200, so 400 ms in
        // all.
        Tools.sleep(delay);
        getInstance().setFullScreenMode(value);
        Tools.sleep(delay);
    }

    public static void setGameSize(boolean useCustomSize, int width, int height) {
        if (useCustomSize) {
            gameWidth = width;
            gameHeight = height;
        } else {
            gameWidth = getInstance().getWidth();
            gameHeight = getInstance().getHeight();
        }
    }

    /**
     * primaryKeys needs at least 7 entries (up, down, left, right, fire, left soft, right soft)
     * and secondaryKeys at least 12 in the order assigned below; a null array leaves its group
     * unchanged.
     */
    public static void setKeyCodes(int[] primaryKeys, int[] secondaryKeys) {
        if (primaryKeys != null) {
            keyCodeUp = primaryKeys[0];
            keyCodeDown = primaryKeys[1];
            keyCodeLeft = primaryKeys[2];
            keyCodeRight = primaryKeys[3];
            keyCodeFire = primaryKeys[4];
            keyCodeSoftLeft = primaryKeys[5];
            keyCodeSoftRight = primaryKeys[6];
        }
        if (secondaryKeys != null) {
            keyCode0 = secondaryKeys[0];
            keyCode7 = secondaryKeys[1];
            keyCode2 = secondaryKeys[2];
            keyCode9 = secondaryKeys[3];
            keyCode4 = secondaryKeys[4];
            keyCode5 = secondaryKeys[5];
            keyCode6 = secondaryKeys[6];
            keyCodeStar = secondaryKeys[7];
            keyCode8 = secondaryKeys[8];
            keyCodeHash = secondaryKeys[9];
            keyCodeHashAlt = secondaryKeys[10];
            keyCodeStarAlt = secondaryKeys[11];
        }
    }

    public static void setMidlet(MIDlet m) {
        midlet = m;
    }

    // ====== 事件处理（protected）======

    @Override
    protected void hideNotify() {
        // When pauseOnHide is on but the loop is not running, this returns before sound is
        // stopped.
        if (pauseOnHide) {
            if (!GameLoop.running) {
                return;
            }
            setShakeFrames(0);
            pausedOverlay = true;
            resetInputState();
            repaint();
        }
        Tools.stopSound();
    }

    @Override
    protected void keyPressed(int keyCode) {
        lastKeyCode = keyCode;
        int bit = mapKeyToBit(keyCode);
        // While the pause overlay is up, presses are dropped; keyReleased handles leaving it.
        if (!pauseOnHide || !pausedOverlay) {
            // The lock pairs with releaseKeys, which clears bits of the same mask on the game
            // thread.
            synchronized (GameCanvas.class) {
                keysDown |= bit;
            }
            if (recordPresses && (bit == keyBitLeft || bit == keyBitUp || bit == keyBitDown || bit == keyBitRight)) {
                int idx = bitIndex(bit);
                // Both the stored frame and the difference subtract 5, so the offset cancels and
                // the interval is the frame gap between successive presses.
                pressInterval[idx] = frameCount - 5 - lastPressFrame[idx];
                lastPressFrame[idx] = frameCount - 5;
                pressFlag[idx] = true;
            }
        }
    }

    @Override
    protected void keyRepeated(int keyCode) {
        // Repeat events only add bits here; keyReleased removes them.
        keysRepeated |= mapKeyToBit(keyCode);
    }

    @Override
    protected void paint(Graphics g) {
        if (needsFullScreen) {
            // Requested again on every paint while needsFullScreen is set.
            setFullScreenMode(true);
        }
        // With no off-screen buffer, the renderer wraps this screen Graphics.
        if (root == null && renderer == null) {
            renderer = new TranslatedGraphics(g);
        }

        // Set by sizeChanged when the screen is not 360 by 360; no game image is drawn until a
        // later size change clears it.
        if (needRotate) {

            // 清屏

            g.setColor(0x000000);

            g.fillRect(
                    0,
                    0,
                    580,
                    360);

            g.setColor(0xffffff);

            g.drawString(
                    "请将屏幕竖置",
                    reportedWidth / 2,
                    180,
                    TranslatedGraphics.ANCHOR_TOP_HCENTER);

            return;
        }

        // 放游戏画面

        if (shakeFrames > 0) {

            // The decrement comes first, so the parity of the remaining count picks the side: a
            // count of 4 gives +3, -3, +3, -3 over four paints.
            shakeFrames--;

            // 左右交替抖动

            shakeOffset = (shakeFrames & 1) == 0
                    ? -3
                    : 3;

            if(root!=null) {

                // 绘制缓冲图像
                g.drawImage(
                    root.getNativeImage(),
                    shakeOffset,
                    0,
                    TranslatedGraphics.ANCHOR_TOP_LEFT
                );

            }

        } else {

            shakeOffset = 0;

            if (root != null) {

                // 绘制缓冲图像
                g.drawImage(
                        root.getNativeImage(),
                        0,
                        0,
                        TranslatedGraphics.ANCHOR_TOP_LEFT
                );

            }
        }

        // Without pauseOnHide, neither the overlay nor the redraw flag below is handled.
        if (!pauseOnHide) {
            return;
        }

        // ===============================
        // 暂停界面
        // ===============================

        if (pausedOverlay) {

            // Renderer translation and clip are reset to the full canvas around the overlay and
            // restored after, so the game's drawing state is unchanged.
            int[] savedTranslation =
                    renderer.setTranslation(0, 0);

            int[] savedClip =
                    renderer.setClipRect(
                            0,
                            0,
                            getCanvasWidth(),
                            getCanvasHeight()
                    );

            // 清屏
            g.fillRect(
                    0,
                    0,
                    getCanvasWidth(),
                    getCanvasHeight()
            );

            // 提示文字（65 = HCENTER | BASELINE）
            g.setColor(0xffffff);

            g.drawString(
                    "是否返回游戏？",
                    getCanvasWidth() >> 1,
                    getCanvasHeight() >> 1,
                    65
            );

            // 底部提示
            g.drawString(
                    "返回游戏",
                    getCanvasWidth(),
                    getCanvasHeight(),
                    TranslatedGraphics.ANCHOR_BOTTOM_RIGHT
            );

            renderer.setClipFrom(savedClip);

            renderer.setTranslationFrom(savedTranslation);

            // 暂停界面直接返回
            return;
        }

        // ===============================
        // 是否需要重绘
        // ===============================

        if (needRedraw) {

            // 标志复位
            needRedraw = false;

            // 重绘游戏画面，无缓冲图像时清屏
            if(root!=null) {

                // 绘制缓冲图像
                renderer.drawImage(
                        root,
                        0,
                        0,
                        0
                );

            }else{
                // 清屏
                g.setColor(0x000000);
                g.fillRect(
                        0,
                        0,
                        getCanvasWidth(),
                        getCanvasHeight()
                );
            }

        }
    }

    @Override
    protected void pointerPressed(int x, int y) {

        // The keypad strip is 120 px wide, centred, and 27 px tall at the bottom; on a 360 by 360
        // canvas it spans x 120 to 240 and y 333 to 360, in 30 px cells for 7, 9, star and hash.
        int keypadLeft = (getCanvasWidth() >> 1) - 60;
        int keypadTop = getCanvasHeight() - 27;

        // 越界检测
        if (x < 0 || x > getCanvasWidth() ||
                y < 0 || y > getCanvasHeight()) {
            return;
        }

        // 左下角软键
        if (x < sideZoneWidth &&
                y > getCanvasHeight() - bottomZoneHeight) {

            // Corner zones are tested before the keypad, so where they overlap the soft key wins.
            // Touches become keyPressed calls with the configured codes, so they pass through
            // mapKeyToBit like real keys.
            keyPressed(keyCodeSoftLeft);

        }

        // 右下角软键
        else if (x > getCanvasWidth() - sideZoneWidth &&
                y > getCanvasHeight() - bottomZoneHeight) {

            keyPressed(keyCodeSoftRight);

        }

        // 底部数字区域
        else if (x > keypadLeft &&
                x < keypadLeft + 120 &&
                y > keypadTop &&
                y < getCanvasHeight()) {

            if (x > keypadLeft &&
                    x < keypadLeft + 30) {

                keyPressed(keyCode7);

            } else if (x > keypadLeft + 30 &&
                    x < keypadLeft + 60) {

                keyPressed(keyCode9);

            } else if (x > keypadLeft + 60 &&
                    x < keypadLeft + 60 + 30) {

                keyPressed(keyCodeStar);

            } else {

                keyPressed(keyCodeHash);

            }
        }

        // 主显示区域
        else {

            // Only touches outside every zone set the pointer position.
            pointerX = x;
            pointerY = y;
        }
    }

    @Override
    protected void pointerReleased(int x, int y) {

        // Same zone layout as pointerPressed, so a release reaches the key its press hit only if
        // the touch did not cross a zone edge; main-area releases do nothing, since endFrame
        // clears the pointer.
        int keypadLeft = (getCanvasWidth() >> 1) - 60;
        int keypadTop = getCanvasHeight() - 27;

        // 越界
        if (x < 0 || x > getCanvasWidth() ||
                y < 0 || y > getCanvasHeight()) {

            return;
        }

        // 左下角软键
        if (x < sideZoneWidth &&
                y > getCanvasHeight() - bottomZoneHeight) {

            keyReleased(keyCodeSoftLeft);

        }

        // 右下角软键
        else if (x > getCanvasWidth() - sideZoneWidth &&
                y > getCanvasHeight() - bottomZoneHeight) {

            keyReleased(keyCodeSoftRight);

        }

        // 底部数字区域
        else if (x > keypadLeft &&
                x < keypadLeft + 120 &&
                y > keypadTop &&
                y < getCanvasHeight()) {

            if (x > keypadLeft &&
                    x < keypadLeft + 30) {

                keyReleased(keyCode7);

            } else if (x > keypadLeft + 30 &&
                    x < keypadLeft + 60) {

                keyReleased(keyCode9);

            } else if (x > keypadLeft + 60 &&
                    x < keypadLeft + 60 + 30) {

                keyReleased(keyCodeStar);

            } else {

                keyReleased(keyCodeHash);
            }
        }
    }

    @Override
    protected void keyReleased(int keyCode) {
        int bit = mapKeyToBit(keyCode);
        // In portrait, only the right soft key leaves the overlay and resumes sound. In landscape,
        // any key leaves it: the left soft key calls midlet.notifyDestroyed() and the right soft
        // key resumes sound.
        if (pauseOnHide && pausedOverlay) {
            if (!isLandscape()) {
                if (bit != keyBitSoftRight)
                    return;
                Tools.playSound(Tools.preSoundIndex, Tools.soundLoop);
            } else {
                if (bit == keyBitSoftLeft) {
                    midlet.notifyDestroyed();
                } else if (bit == keyBitSoftRight) {
                    Tools.playSound(Tools.preSoundIndex, Tools.soundLoop);
                }
            }
            pausedOverlay = false;
        } else {
            synchronized (GameCanvas.class) {
                // A key already seen by a sample is cleared now; one pressed and released between
                // samples is deferred to releaseKeys so sampleKeys still reports it once.
                if ((keysPrevious & bit) != 0) {
                    keysDown &= ~bit;
                } else {
                    keysReleasedPending |= bit;
                }
            }
            // Release also ends repeat reporting for the key.
            keysRepeated &= ~bit;
        }
    }

    @Override
    protected void showNotify() {
        // Without pauseOnHide, showing the canvas resumes sound; with it, sound resumes only
        // through the overlay's soft key in keyReleased.
        if (!pauseOnHide) {
            Tools.playSound(Tools.preSoundIndex, Tools.soundLoop);
        } else {
            needRedraw = true;
            resetInputState();
            repaint();
        }
    }

    @Override
    protected void sizeChanged(int width, int height) {

        needRotate = false;

        // Any size other than exactly 360 by 360 switches paint to the rotate prompt.
        if(width != 360 || height != 360) {
            reportedWidth = width;
            needRotate = true;
        }
    }

    /**
     * True from sampleKeys until releaseKeys, so each runs once per frame even when called out of
     * order.
     */
    private static boolean stateUpdated = false;

}
