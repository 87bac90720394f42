/*
 * Runs the game thread and its frame timing. While running is set, run either calls the subclass's
 * onRunning (status 0) or builds and runs a Scene (STATE_ACTIVE). Per-frame timing lives in shared
 * static state: nextFrame or markFrameStart records the start time and returns the renderer, and
 * finishFrame then calls onUpdate, flushes the canvas and busy-waits out the rest of frameTimeMs,
 * so each frame needs one of each. The class also holds a static image cache, the level and
 * position a restarted scene resumes from, and record-store saving of subclass state.
 */
package app.game.loop;

import game.render.GameCanvas;
import game.render.Image;
import game.render.TranslatedGraphics;
import app.sms.Tools;

import javax.microedition.rms.RecordStore;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public abstract class GameLoop implements Runnable
{
    /**
     * Filled by loadFrameTable from the resource at RES_FRAME_TABLE_PATH; the resource's count
     * must not exceed MAX_FRAMES or the fill loop runs past the array.
     */
    public static int[] frameIndexTable = new int[GameLoop.MAX_FRAMES];
    /**
     * Stay -1 until setLevelState stores a position; restoreLevel replays whatever values are held
     * here.
     */
    protected static int savedPosX = -1, savedPosY = -1, savedAnimation = -1;
    public static boolean savedMirrorX = false;
    public static Scene activeScene;
    public static int frameTimeMs = 80;     //一帧的毫秒数
    /**
     * Derived by integer division and kept in step by setFrameTime; the default 80 ms gives 12.
     */
    public static int fps = 1000 / frameTimeMs;
    public static volatile boolean running = true;  //游戏线程执行
    public static final int STATE_ACTIVE = 1;
    private static int gameStatus = 0; //游戏状态
    private static Image panelBackground;
    private static int frameCount;
    public static int level = 0;
    // Index into tipTexts of the loading tip; each new Scene picks one at random.
    public static int tipIndex;
    // Set while a scripted key step of GameCanvas.advanceSequence is injecting its key.
    public static boolean sequenceKeyInjected = false;
    public static int stage;
    private static long frameStartTime = 0;
    /**
     * Set by the constructor and used by dispatchEvent and updateFrame, so an instance must be
     * constructed before the first frame is finished or an action is dispatched.
     */
    protected static GameLoop current;
    
    public GameLoop(int frameTime)
    {
        setFrameTime(frameTime);
        loadFrameTable();
        current = this;
    }
    
    public static boolean isBlank(String s)
    {
        return s == null || "".equals(s.trim());
    }
    
    public static boolean isNotBlank(String s)
    {
        return s != null && !"".equals(s.trim());
    }
    
    public static final String RES_FRAME_TABLE_PATH = "/e";
    
    public static final String RES_PATH_A = "/a";
    public static final String RES_PATH_B = "/b";
    public static final String RES_PATH_S = "/s";
    public static final String RES_PATH_M = "/m";
    
    public static Hashtable imageCache = new Hashtable(); //图片Hashtable
    
    /**
     * The path is the cache key: the first call creates the image and later calls return the same
     * instance until removeCachedImage or clearImageCache drops it.
     */
    public static Image loadImage(String path)
    {
        Image img = (imageCache.containsKey(path)) ?
            (Image) imageCache.get(path) :
            Image.createImage(path);
        imageCache.put(path, img);
        return img;
    }
    
    /**
     * Only the cache's reference is dropped before the collector is asked to run, so the image is
     * reclaimed only if nothing else still holds it.
     */
    public static void removeCachedImage(String path)
    {
        if (path != null) {
            imageCache.remove(path);
            System.gc();
        }
    }
    
    /**
     * The key joins sheetIndex, spriteSize and every colour in decimal with no separator. For
     * example, sheetIndex 2, spriteSize 16, fromColors {5} and toColors {7} give "21657". A
     * sheetIndex of 0 or more cuts a sprite from the sheet, and a negative one recolours the whole
     * image instead.
     */
    public static Image loadImageSet(String path, int sheetIndex, int spriteSize, int[] fromColors, int[] toColors)
    {
        String key = "" + sheetIndex + spriteSize;
        int i = 0;
        for (i = 0; i < fromColors.length; i++) {
            key = key + fromColors[i];
        }
        for (i = 0; i < toColors.length; i++) {
            key = key + toColors[i];
        }
        Image img = imageCache.containsKey(key) ? (Image) imageCache.get(key) : null;
        if (img == null) {
            img = sheetIndex >= 0 ?
                Image.createSprite(path, sheetIndex, spriteSize, 10, spriteSize) :
                Image.createRecolored(path, fromColors, toColors);
            imageCache.put(key, img);
        }
        return img;
    }
    
    /**
     * Rebuilds exactly the key loadImageSet uses, so the arguments must match the ones the image
     * was loaded with; the first argument takes no part in the key.
     */
    public static void removeImageSet(String unused, int sheetIndex, int spriteSize, int[] fromColors, int[] toColors)
    {
        String key = "";
        key = key + sheetIndex + spriteSize;
        int i = 0;
        for (i = 0; i < fromColors.length; i++) {
            key = key + fromColors[i];
        }
        for (i = 0; i < toColors.length; i++) {
            key = key + toColors[i];
        }
        removeCachedImage(key);
    }
    
    /**
     * While a scripted sequence is active, each frame started here advances sequenceState by one.
     * waitForInput avoids this call for that reason.
     */
    public static TranslatedGraphics nextFrame()
    {
        if (GameCanvas.sequenceActive) {
            GameCanvas.sequenceState++;
        }
        markFrameStart();
        return getGraphics();
    }
    
    public static void markFrameStart()
    {
        frameStartTime = System.currentTimeMillis();
    }
    
    public static TranslatedGraphics getGraphics()
    {
        GameCanvas.updateFrameStart();
        return GameCanvas.getRenderer();
    }

    /**
     * Flags the active scene to stop and stores the target level and position; the run loop's next
     * STATE_ACTIVE pass creates the new scene through createScene with this level.
     */
    public static void setLevelState(int level, int posX, int posY, int animation, boolean mirrorX)
    {
        if (activeScene != null) {
            activeScene.scriptStopped = true;
            activeScene.running = false;
        }
        GameLoop.level = level;
        savedPosX = posX;
        savedPosY = posY;
        savedAnimation = animation;
        savedMirrorX = mirrorX;
        Scene.initialized = false;
        GameCanvas.setShakeFrames(0);
    }

    public static void restoreLevel()
    {
        setLevelState(level, savedPosX, savedPosY, savedAnimation, savedMirrorX);
    }
    
    /**
     * Spins with Thread.yield rather than sleeping; zero or negative ms returns at once.
     */
    public static void busyWait(long ms)    //等待时间
    {
        long end = System.currentTimeMillis() + ms;
        while (end > System.currentTimeMillis()) {
            Thread.yield();
        }
    }
    
    public static void waitForInput(String text, int tick, int param, boolean textured)
    {
        //文本为空时只运行一帧
        if (isBlank(text)) {
            // The loop body runs exactly once, because i reaches 1 on the first pass, so a blank
            // text costs one full frame.
            boolean cont = true;
            int i = 0;
            while (cont) {
                nextFrame();
                if (++i == 1) {
                    cont = false;
                }
                finishFrame();
            }
        }
        else {
            // The prompt of a scripted key step is drawn over the last frame until a key or a tap.
            // Keys are read raw and the frame is begun without nextFrame, so the sequence is not
            // re-entered and its step counter does not run on while waiting.
            GameCanvas.resetInputState();
            boolean waiting = true;
            while (waiting) {
                markFrameStart();
                // The box is 40 pixels narrower than the canvas and 28 pixels high. The loop ends
                // on any key down or a valid pointer.
                drawTextPanel(getGraphics(), text, GameCanvas.getCanvasWidth(), GameCanvas.getCanvasHeight(), GameCanvas.getCanvasWidth() - 40, 28, textured, true);
                waiting = !GameCanvas.hasKeysDown() && !GameCanvas.isPointerValid();
                finishFrame();
            }
        }
    }
    
    /**
     * Each pass ticks the canvas frame and then waits one frame time. The loop stops at the first
     * key or once maxMs has passed, whichever comes first.
     */
    public static void runLoadingLoop(long maxMs)
    {
        GameCanvas.resetInputState();
        long end = System.currentTimeMillis() + maxMs; 
        while (!GameCanvas.isAnyKeyDown() && System.currentTimeMillis() < end) { 
            GameCanvas.updateFrameStart();
            Thread.yield();
            GameCanvas.updateFrameEnd();
            busyWait(frameTimeMs);
        }
    }
    
    /**
     * Same as runLoadingLoop without the time limit: it blocks until a key is down.
     */
    public static void runUntilReady()
    {
        GameCanvas.resetInputState();
        while (!GameCanvas.isAnyKeyDown()) { 
            GameCanvas.updateFrameStart();
            Thread.yield();
            GameCanvas.updateFrameEnd();
            busyWait(frameTimeMs);
        }
    }
    
    public static void sleepFrame()
    {
        Tools.sleep(frameTimeMs);
    }
    
    public static void dispatchEvent(int action)
    {
        if (running) {
            current.onAction(action);
        }
    }
    
    /**
     * Closes a frame begun by nextFrame; finishFrameSkip does the same but leaves out the
     * subclass's onUpdate.
     */
    public static void finishFrame()
    {
        updateFrame(false);
        waitRemainingFrame();
    }
    
    public static void finishFrameSkip()
    {
        updateFrame(true);
        waitRemainingFrame();
    }
    
    /**
     * The frame is counted after the flush. When pause-on-hide is on, this call blocks, polling
     * every 100 ms, for as long as the paused overlay is shown.
     */
    public static void updateFrame(boolean skip)
    {
        if (!skip) {
            current.onUpdate();
        }
        GameCanvas.updateFrameEnd();
        GameCanvas.flush();
        frameCount++;
        if (GameCanvas.isPauseOnHide()) {
            while (GameCanvas.isPausedOverlay()) {
                Tools.sleep(100);
            }
        }
    }
    
    public static void waitRemainingFrame()
    {
        // This holds the time already spent since markFrameStart. For example, with 80 ms frames
        // and 30 ms spent, busyWait runs for the other 50.
        long remaining = System.currentTimeMillis() - frameStartTime;
        if (remaining < frameTimeMs) {
            busyWait(frameTimeMs - remaining);
        }
    }
    
    /**
     * ms must not be 0, or the fps division throws. A value of 50 gives 20 fps, and any value
     * above 1000 gives 0.
     */
    public static void setFrameTime(int ms)
    {
        frameTimeMs = ms;
        fps = 1000 / frameTimeMs;
    }
    
    /**
     * Like waitRemainingFrame, but pads the frame to the caller's minimum instead of frameTimeMs.
     */
    public static void limitFrameTime(long minMs)
    {
        long elapsed = System.currentTimeMillis() - frameStartTime;
        if (elapsed < minMs) {
            busyWait(minMs - elapsed);
        }
    }
    
    /**
     * The key is the path followed by the last four bytes of data packed by Tools.packBytes4, so
     * data must hold at least four bytes.
     */
    public static Image loadImageFromBytes(String path, int type, byte[] data)  
    {
        int last = data.length ;
        String key = path + Tools.packBytes4(data[last - 4], data[last - 3], data[last - 2], data[last - 1]);
        Image img = imageCache.containsKey(key) ?
            (Image) imageCache.get(key) :
            Image.createFromBytes(path, type, data);
        imageCache.put(key, img);
        return img;
    }
    
    public static Image loadImageIndexed(String baseName, int sheetIndex)
    {
        String key = baseName + sheetIndex;
        Image img = imageCache.containsKey(key) ?
            (Image) imageCache.get(key) :
            Image.createIndexed(baseName, sheetIndex);
        imageCache.put(key, img);
        return img;
    }
    
    /**
     * Must rebuild the same key as loadImageFromBytes, so the same path and data must be passed.
     */
    public static void removeImageFromBytes(String path, int type, byte[] data)  
    {
        int last = data.length;
        String key = path + Tools.packBytes4(data[last - 4], data[last - 3], data[last - 2], data[last - 1]);
        removeCachedImage(key);
    }
    
    public static void removeImageIndexed(String path, int sheetIndex)
    {
        String key = path + sheetIndex;
        removeCachedImage(key);
    }
    
    public static void clearImageCache()
    {
        imageCache.clear();
        System.gc();
    }
    
    public static int getFrame()
    {
        return frameCount;
    }

    /**
     * Spreads values evenly between a and b with integer division. For example, count 5, a 0, b
     * 100 and includeEnds true give three inner values, 100*1/4=25, 50 and 75, and then
     * {0,25,50,75,100}. With includeEnds false, count 3 gives {25,50,75}. With includeEnds true,
     * count must be at least 2.
     */
    public static int[] computeIntervals(int count, int a, int b, boolean includeEnds)
    {
        int[] intervals = new int[includeEnds ? count - 2 : count];
        for (int i = 0; i < intervals.length; i++) {
            intervals[i] = a + (b - a) * (i + 1) / (intervals.length + 1);
        }
        if (includeEnds) {
            int[] full = new int[count];
            full[0] = a;
            full[full.length - 1] = b;
            System.arraycopy(intervals, 0, full, 1, intervals.length);
            intervals = full;
        }
        return intervals;
    }

    /**
     * Loading tips, chosen by tipIndex.
     */
    public static final String[] tipTexts = {
        "随身商店出售装备",
        "金锭炼化必然成功",
        "建议关闭音乐游戏",
        "关闭音乐提高效率",
        "随身商店出售药品",
        "镶嵌武器更加强大",
        "炼化武器攻击更高"
    };

    /**
     * The background image is created once, on first use. The fill is inset by one pixel so the
     * outline drawn at x, y, w, h stays visible. The translucent image is used only when textured
     * and full screen are both on; otherwise the fill is plain colour 0.
     */
    public static void drawPanel(TranslatedGraphics g, int x, int y, int w, int h, boolean fill, boolean textured)
    {
        if (panelBackground == null) {
            panelBackground = Image.createTranslucent(32, 32, 0xd2d27b, 60);
        }
        if (fill) {
            if (textured) {
                if (GameCanvas.isFullScreenEnabled()) {
                    g.drawImageRect(panelBackground, x + 1, y + 1, w - 2, h - 2);
                }
                else {
                    g.fillRectColored(x + 1, y + 1, w - 2, h - 2, 0);
                }
            }
            else {
                g.fillRectColored(x + 1, y + 1, w - 2, h - 2, 0);
            }
        }
        g.drawRectOutlineColored(1, x, y, w, h, 0xff);
    }

    public static void drawTextPanel(TranslatedGraphics g, String text, int width, int height, int boxWidth, int boxHeight, boolean textured, boolean boxed)
    {
        // The box is centred and raised by 10 pixels. For example, width 240 and boxWidth 200
        // give px 20.
        int px = (width - boxWidth) >> 1;
        int py = ((height - boxHeight) >> 1) - 10;
        drawPanel(g, px, py, boxWidth, boxHeight, true, textured);
        // Blank or null text leaves just the empty panel.
        if (text != null && !"".equals(text.trim())) {
            g.drawStringInset(text, px, py, boxWidth, boxHeight, 0xFBD8A6, 4);
        }
    }
    
    public static boolean isBlank2 = false;
    /**
     * The run loop notices the cleared flag after its current pass, then calls onStop.
     */
    public static void destroy()
    {
        if (activeScene != null) { 
            activeScene.scriptStopped = true;
            activeScene.running = false;
        }
        running = false;
    }
    
    public abstract String getStoreName();
    
    /**
     * The state from saveState is written as record 1. On an empty store addRecord creates it, and
     * the first record ID in a record store is 1. Later saves overwrite it. Exceptions are
     * printed, not thrown, and the store is closed in finally.
     */
    public void saveToStore()
    {
        RecordStore r = null;
        try {
            r = RecordStore.openRecordStore(this.getStoreName(), true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            this.saveState(dos);
            dos.flush();
            byte[] m = baos.toByteArray();
            if (r.getNumRecords() < 1) {
                r.addRecord(m, 0, m.length);
            } 
            else {
                r.setRecord(1, m, 0, m.length);
            }
            dos.close();
            baos.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (r != null) r.closeRecordStore();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }    
    
    /**
     * Blocks for the whole of the scene's run. activeScene is non-null only during that time,
     * which is when setLevelState and destroy can flag it.
     */
    public void startScene()
    {
        GameCanvas.setShakeFrames(0);
        activeScene = this.createScene(level, GameCanvas.getCanvasWidth(), GameCanvas.getCanvasHeight());
        activeScene.run();
        activeScene = null;
    }
    
    protected abstract void loadState(DataInputStream dis);

    protected abstract void onStart();    
    protected abstract void onStop();    
    protected abstract void onUpdate();  
    protected abstract void onRunning(); 
    protected abstract void saveState(DataOutputStream dos);
    protected abstract Scene createScene(int level, int canvasWidth, int canvasHeight);

    protected abstract void onAction(int event);   
    
    /* 游戏线程run() */
    @Override
    public void run()
    {
        // The subclass's onStart runs only after the renderer is ready.
        GameCanvas.waitForRenderer();
        this.onStart();
        while (running) {
            switch (gameStatus) {
                case 0:
                    this.onRunning();
                    break;
                case STATE_ACTIVE:
                    this.startScene(); //运行场景
                    break;
            }
        }
        this.onStop();
    }
    
    /**
     * Takes effect on the run loop's next pass, once the current onRunning or scene has returned.
     */
    public static void setStatus(int status)
    {
        gameStatus = status;
    }
    
    public static final int MAX_FRAMES = 150;
    
    public static final int MODE_DEFAULT = 0;
    
    protected static void loadFrameTable()
    {
        DataInputStream dis = null;
        try {
            // The resource is a short count followed by that many shorts. On an IOException the
            // table keeps whatever was read so far.
            int len = (dis = Tools.openStream(RES_FRAME_TABLE_PATH)).readShort();
            for (int i = 0; i < len; ++i) {
                frameIndexTable[i] = dis.readShort();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (dis != null) dis.close();
            }
            catch (IOException e) {
            }
        }
    }
}
