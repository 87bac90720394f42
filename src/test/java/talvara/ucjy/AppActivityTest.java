/*
 * Builds the Android activity under a Robolectric runner that leaves the emulator and game
 * packages outside its sandbox. It then checks three things in turn: the game thread is running,
 * the game canvas is the current displayable, and the emulated screen shows at least two colours
 * within about ten seconds.
 */
package talvara.ucjy;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.microemu.device.DeviceFactory;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import game.render.GameCanvas;
import unnamed.XMIDlet;

/** AppActivity created and resumed under Robolectric starts the game thread and draws its first screen. */
@RunWith(AppActivityTest.Runner.class)
public class AppActivityTest {

    /**
     * javax.* is never taken into Robolectric's sandbox, so MicroEmulator (which javax.microedition calls)
     * and the game classes this test reads stay with it on the class path's own loader.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // Adds the MicroEmulator, nanoxml, com.barteo and game packages to those Robolectric
            // does not load itself; each prefix ends in a dot, so only those packages match.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("org.microemu.").doNotAcquirePackage("nanoxml.")
                    .doNotAcquirePackage("com.barteo.").doNotAcquirePackage("unnamed.")
                    .doNotAcquirePackage("game.").build();
        }
    }

    @Test
    public void startsTheGameAndDrawsItsFirstScreen() throws Exception {
        // setup takes the activity through create, start and resume.
        Robolectric.buildActivity(AppActivity.class).setup();

        assertTrue(XMIDlet.getThread().isAlive());
        assertSame(GameCanvas.getInstance(), Display.getDisplay(XMIDlet.getInstance()).getCurrent());
        // the device's screen shows more than one colour once the game has drawn on it
        Set<Integer> colours = new HashSet<Integer>();
        // Up to 100 polls 100 ms apart, about ten seconds in all, stopping as soon as two colours
        // are seen.
        for (int i = 0; i < 100 && colours.size() < 2; i++) {
            Thread.sleep(100);
            Image screen = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
            int[] rgb = new int[360 * 360];
            // With no display image yet there is nothing drawn, so the pass is skipped and polling
            // goes on.
            if (screen != null) {
                screen.getRGB(rgb, 0, 360, 0, 0, 360, 360);
                for (int c : rgb) {
                    colours.add(c);
                }
            }
        }
        assertTrue("screen drawn", colours.size() >= 2);
    }
}
