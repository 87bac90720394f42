/*
 * Starts the game, reaches the main menu, steps one entry down to Exit and fires it. It then
 * checks that the game thread ends and that the MIDlet is gone both in the game's static instance
 * and in the emulator host's context.
 */
package unnamed;

import static org.junit.Assert.assertNull;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit, the main menu's sixth entry (one step down from New game). */
public class ExitTest {

    @Test
    public void exitEndsTheGameThreadAndTheMidlet() {
        GameRun.start();
        GameRun.toMainMenu();
        // Kept before the exit because getInstance returns null afterwards, as the first assertion
        // checks, and the host check still needs the object.
        final XMIDlet midlet = XMIDlet.getInstance();
        GameRun.press(-2);
        GameRun.frames(8); // the carousel's move takes six frames
        GameRun.display().keyPressed(-5); // its release would find no display left
        GameRun.waitFor("the game thread to end", new Callable<Boolean>() {
            public Boolean call() {
                return !XMIDlet.getThread().isAlive();
            }
        });
        assertNull(XMIDlet.getInstance());
        assertNull(MIDletBridge.getMIDletContext(midlet)); // notifyDestroyed reached the host
    }
}
