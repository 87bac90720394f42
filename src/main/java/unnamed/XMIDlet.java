/*
 * Entry point that sets up the game canvas and engine when constructed, starts the menu screen on
 * its own thread when the app starts, and opens URLs through the platform. To open a URL, the
 * target is stored in a field and run performs the request, either on a new thread while the
 * caller polls the shared result, or inline with full screen turned off around it when
 * suspendOnRun is set. The static helpers go through the instance the constructor stores, so they
 * need the MIDlet to exist.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import app.sms.Tools;
import game.render.GameCanvas;
import game.render.TranslatedGraphics;
import app.game.loop.GameLoop;

public class XMIDlet extends MIDlet implements Runnable {

    private static XMIDlet instance;
    private static Thread thread;
    private GameMenuScreen task;

    private boolean async = false;
    private boolean suspendOnRun = false;
    /**
     * Request status shared by run and fetch: -1 means pending, 1 means success and 0 means
     * failure.
     */
    private int result = -1;
    private String url = "";

    public XMIDlet() {
        instance = this;
        init();
    }

    private void setFlags(boolean asyncFlag,
                          boolean suspend) {
        async = asyncFlag;
        suspendOnRun = suspend;
    }

    public static boolean openUrl(String url,
                                  boolean fallback) {
        // With fallback set, the game loop is destroyed before the request; otherwise it is
        // destroyed only after a successful request.
        if (fallback) GameLoop.destroy();
        System.out.println("[URL] = " + url);
        boolean ok = instance.fetch(url, fallback);
        if (ok) GameLoop.destroy();
        return ok;
    }

    private boolean fetch(String url,
                          boolean fallback) {
        this.url = url;
        result = -1;
        // The calling thread polls every 500 ms until run stores 0 or 1.
        if (async) {
            new Thread(this).start();
            // wait until the request thread has set a result
            while (result == -1)
                Tools.sleep(500L);
        } else {
            if (suspendOnRun)
                GameCanvas.setFullScreen(false);
            instance.run();
            if (suspendOnRun)
                GameCanvas.setFullScreen(true);
        }
        // A failed request returns the fallback flag, so a failure with fallback true still
        // returns true.
        return result == 1 ? true : fallback;
    }

    public static String getProperty(String key) {
        String value = instance.getAppProperty(key);
        // A missing property becomes an empty string, so callers never receive null.
        return value == null ? "" : value;
    }

    public static boolean isPropertyEqual(String key,
                                          String expected) {
        String property = getProperty(key);
        // A blank property never matches. Only expected is trimmed, so a property of " a" does not
        // equal "a".
        return property != null && !"".equals(property.trim())
                && property.equals(expected.trim());
    }

    public static XMIDlet getInstance() {
        return instance;
    }

    public static Display getDisplay() {
        return Display.getDisplay(instance);
    }

    public static Thread getThread() {
        return thread;
    }

    public static void shutdown() {
        instance.destroyApp(true);
        instance = null;
    }

    private void init() {
        initFlags();
        initRenderer();
        initEngine();
    }

    private void initFlags() {
        setFlags(false, false);
    }

    private void initRenderer() {
        GameCanvas.setCanvasSize(false, -1, -1);
        GameCanvas.initGameScreen(true);
        GameCanvas.setInputFlags(false, false, false);
        GameCanvas.setKeyCodes(getPrimaryKeyCodes(), getSecondaryKeyCodes());
        GameCanvas.setFullScreenEnabled(true);
        GameCanvas.setMidlet(this);
        GameCanvas.setPauseOnHide(true);
        GameCanvas.setGameSize(true, 176, 208);
    }

    private int[] getPrimaryKeyCodes() {
        return null;
    }

    private int[] getSecondaryKeyCodes() {
        return null;
    }

    private void initEngine() {
        TranslatedGraphics.textOffsetEnabled = false;
    }

    @Override
    protected void destroyApp(boolean unconditional) {
        getDisplay().setCurrent(null);
        task = null;
        notifyDestroyed();
    }

    @Override
    protected void startApp() throws MIDletStateChangeException {
        // The null check builds the menu and its thread only once, until destroyApp clears task.
        if (task == null) {
            try {
                task = new GameMenuScreen();
            } catch (IOException e) {
                // Wrapping the IOException makes startup fail when the menu cannot be built.
                throw new MIDletStateChangeException(e.toString());
            }
            getDisplay().setCurrent(GameCanvas.getInstance());
            thread = new Thread(task);
            thread.start();
        }
    }

    @Override
    protected void pauseApp() {
    }

    @Override
    public void run() {
        // The reset also marks a direct call to run as pending.
        result = -1;
        boolean ok;
        try {
            ok = instance.platformRequest(url);
        } catch (Throwable e) {
            e.printStackTrace();
            ok = false;
        }
        if (ok) result = 1;
        else result = 0;
    }

}
