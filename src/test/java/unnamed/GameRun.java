package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import game.render.GameCanvas;

/** Starts the game in-process on MicroEmulator's headless launcher and works it as a player would. */
public class GameRun {

    /** Starts XMIDlet on the 360x360 device, RMS in memory, and waits for its canvas. */
    public static void start() {
        Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory", "-d", "device/device.xml",
                "--propertiesjad", "device/xmidlet.jad", "unnamed.XMIDlet" });
        waitFor("the game canvas", new Callable<Boolean>() {
            public Boolean call() {
                return XMIDlet.getInstance() != null && display().getCurrent() == GameCanvas.getInstance();
            }
        });
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(XMIDlet.getInstance()).getDisplayAccess();
    }

    /** Presses and releases a key, holding it for a few frames of the game loop. */
    public static void press(int keyCode) {
        hold(keyCode, 250);
    }

    public static void hold(int keyCode, long millis) {
        display().keyPressed(keyCode);
        sleep(millis);
        display().keyReleased(keyCode);
        sleep(150);
    }

    public static void tap(int x, int y) {
        display().pointerPressed(x, y);
        sleep(250);
        display().pointerReleased(x, y);
        sleep(150);
    }

    /** Waits up to 20 s for the condition, failing the test with its name. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
                sleep(50);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
