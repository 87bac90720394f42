/*
 * Launches the game inside the test's own JVM through MicroEmulator's headless runner and drives
 * it as a player would. Keys go to the emulated display. Progress is judged by the game loop's
 * frame counter, by pixels read from the device screen, or by polled conditions. waitFor is the
 * one polling primitive, and start, press, frames and toMainMenu all build on it. Every call
 * reaches the running MIDlet through XMIDlet's static instance, so start must run first.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

import app.game.loop.GameLoop;
import game.render.GameCanvas;

/** Starts the game in-process on MicroEmulator's headless launcher and works it as a player would. */
public class GameRun {

    /** Starts XMIDlet on the 360x360 device, RMS in memory, and waits for its canvas and game thread. */
    public static void start() {
        // The system class loader keeps the game's classes in the test's own loader, which lets
        // tests read and set the game's statics directly.
        Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory", "-d", "device/device.xml",
                "--propertiesjad", "device/xmidlet.jad", "unnamed.XMIDlet" });
        waitFor("the game canvas", new Callable<Boolean>() {
            public Boolean call() {
                // Ready only when the MIDlet, its thread and the game canvas as the current
                // displayable all exist.
                return XMIDlet.getInstance() != null && XMIDlet.getThread() != null
                        && display().getCurrent() == GameCanvas.getInstance();
            }
        });
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(XMIDlet.getInstance()).getDisplayAccess();
    }

    /**
     * Presses and releases a key, as a player's short press: each stays until the game loop has read it
     * in a whole frame, however slow the frames are.
     */
    public static void press(int keyCode) {
        // The frame number is read before the key goes down, and waiting two frames past it
        // guarantees one whole frame began with the key held. For example, if frame 10 is read,
        // the wait lasts until frame 12.
        int frame = GameLoop.getFrame();
        display().keyPressed(keyCode);
        sleep(250);
        frames(frame, 2);
        frame = GameLoop.getFrame();
        display().keyReleased(keyCode);
        sleep(150);
        frames(frame, 2);
    }

    /** Holds a key down until the condition holds. */
    public static void holdUntil(int keyCode, String what, Callable<Boolean> condition) {
        display().keyPressed(keyCode);
        try {
            waitFor(what, condition);
        } finally {
            display().keyReleased(keyCode);
        }
    }

    /** Waits until the game loop has finished n more frames. */
    public static void frames(int n) {
        frames(GameLoop.getFrame(), n);
    }

    static void frames(final int since, final int n) {
        waitFor(n + " frames", new Callable<Boolean>() {
            public Boolean call() {
                // Counted from since, not from the frame at poll time, so frames that passed
                // before this call still count.
                return GameLoop.getFrame() >= since + n;
            }
        });
    }

    /**
     * From the start: the right soft key answers the music prompt "no" and passes "press any key" (it does
     * nothing on the menu), until the main menu carousel is drawn with its middle row (New game) selected.
     */
    public static void toMainMenu() {
        waitFor("the main menu", new Callable<Boolean>() {
            public Boolean call() {
                // Presses again on every poll, passing one prompt per poll until the menu is
                // drawn.
                press(-7);
                return menuShown();
            }
        });
        frames(6); // the carousel slides in over four frames; the fire key waits for that
    }

    /** The carousel's selected middle row (cover_1 at 40,150) and an unselected row (cover_0 at -20,90) are drawn. */
    public static boolean menuShown() {
        int selected = pixel(65, 155), other = pixel(5, 95), backdrop = pixel(355, 5);
        // Needs three distinct colours: both rows drawn over the backdrop, and the selected row
        // different from the other.
        return selected != backdrop && other != backdrop && selected != other;
    }

    /** The colour the device's screen shows at x, y (0xRRGGBB). */
    public static int pixel(int x, int y) {
        int[] rgb = new int[1];
        DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is masked off so results compare directly with 0xRRGGBB constants.
        return rgb[0] & 0xffffff;
    }

    /** Waits up to 20 s for the condition, failing the test with its name. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                // Checked only after a false poll, so a condition that is true at once never times
                // out.
                assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
                sleep(50);
            }
        } catch (Exception e) {
            // The timeout's AssertionError is an Error, not an Exception, so it passes this catch
            // unwrapped. Only exceptions thrown by the condition are wrapped with the name.
            throw new AssertionError(what, e);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of dropping it, so later sleeps and waits still
            // see it.
            Thread.currentThread().interrupt();
        }
    }
}
