/*
 * Starts the game once for the class and exercises the main menu carousel. Help, About, Settings
 * and Continue each come back to the menu, hiding the canvas pauses the game, and screen taps act
 * as keys. selected tracks which entry sits in the middle row across tests, because the carousel
 * keeps its place between them; choose rotates it with Up presses and then fires. Checks read the
 * device screen's pixels, the current displayable, the game thread's stack, and the game's static
 * sound and key state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

import app.game.loop.GameLoop;
import app.sms.Tools;
import game.render.GameCanvas;

/** The running game at its main menu carousel: each entry that comes back to the menu, pause and touch. */
public class MainMenuTest {

    /** The carousel entry in the middle row: 0 New game, 1 Continue, 2 Help, 3 About, 4 Settings, 5 Exit. */
    static int selected;

    @BeforeClass
    public static void startToTheMainMenu() {
        GameRun.start();
        GameRun.toMainMenu();
        // toMainMenu leaves the carousel on New game.
        selected = 0;
    }

    /** Up moves the carousel one entry on; each move takes six frames, during which keys are not taken. */
    static void choose(int entry) {
        while (selected != entry) {
            GameRun.press(-1);
            // Waits eight frames against the six a move takes, so the next press is not dropped
            // mid-move.
            GameRun.frames(8);
            // Mirrors the carousel's wrap. For example, from Settings two presses go (4 + 1) % 6 =
            // 5 and then 0.
            selected = (selected + 1) % 6;
        }
        GameRun.press(-5);
    }

    @Test
    public void startsToTheMainMenu() {
        // the music prompt was answered "no" with the right soft key; the menu starts on New game
        assertFalse(Tools.soundOn);
        assertTrue(GameRun.menuShown());
        // No scene exists yet, because the menu runs before any level.
        assertNull(GameLoop.activeScene);
    }

    @Test
    public void helpShowsTheHelpTextAndTheRightSoftKeyGoesBack() {
        choose(2);
        // the help page is black with its title "游戏帮助" in cyan in the top 25 rows
        GameRun.waitFor("the help page", new Callable<Boolean>() {
            public Boolean call() {
                int titlePixels = 0;
                for (int x = 0; x < 360; x++) {
                    for (int y = 0; y < 25; y++) {
                        // A single exact cyan pixel in the band is enough to count the title as
                        // drawn.
                        titlePixels += GameRun.pixel(x, y) == 0x00ffff ? 1 : 0;
                    }
                }
                // A black pixel near the bottom-right is also required, alongside the cyan title.
                return titlePixels > 0 && GameRun.pixel(355, 300) == 0;
            }
        });
        GameRun.press(-7);
        GameRun.waitFor("the menu again", new Callable<Boolean>() {
            public Boolean call() {
                return GameRun.menuShown();
            }
        });
    }

    @Test
    public void aboutShowsNameVersionAndVendorAndItsKeyGoesBack() {
        choose(3);
        GameRun.waitFor("the About screen", new Callable<Boolean>() {
            public Boolean call() {
                // About replaces the canvas with an LCDUI Alert.
                return GameRun.display().getCurrent() instanceof Alert;
            }
        });
        Alert about = (Alert) GameRun.display().getCurrent();
        assertEquals("XMIDlet", about.getTitle());
        assertEquals("XMIDlet 1.0.0\nunnamed", about.getString());
        // the soft key that carries the alert's OK (dismiss) command, as the player presses it
        J2SEInputMethod keys = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        // Finds the button by name among the device's buttons and works it through the input
        // method. That way the emulator's own soft-key handling delivers the alert's command,
        // rather than the canvas receiving a key.
        for (Object b : DeviceFactory.getDevice().getButtons()) {
            if (((J2SEButton) b).getName().equals("SOFT2")) {
                keys.buttonPressed((J2SEButton) b, ' ');
                keys.buttonReleased((J2SEButton) b, ' ');
            }
        }
        GameRun.waitFor("the menu again", new Callable<Boolean>() {
            public Boolean call() {
                // Back to the menu means the canvas is current again and the carousel is drawn on
                // it.
                return GameRun.display().getCurrent() == GameCanvas.getInstance() && GameRun.menuShown();
            }
        });
    }

    @Test
    public void settingsTurnTheMusicOnAndOff() {
        choose(4);
        // Waits until the settings choice reads keys before pressing.
        LevelRun.waitIn("selectFromMenu");
        GameRun.press(-5); // "音乐开启", the first choice
        GameRun.waitFor("the music on", new Callable<Boolean>() {
            public Boolean call() {
                // Music counts as on only when the flag is set and a player exists. The next line
                // checks that the player has actually started.
                return Tools.soundOn && Tools.player != null;
            }
        });
        assertEquals(Player.STARTED, Tools.player.getState());
        choose(4);
        LevelRun.waitIn("selectFromMenu");
        // Down moves to the second choice.
        GameRun.press(-2);
        GameRun.press(-5); // "音乐关闭"
        GameRun.waitFor("the music off", new Callable<Boolean>() {
            public Boolean call() {
                // Turning the music off clears both the flag and the player.
                return !Tools.soundOn && Tools.player == null;
            }
        });
        GameRun.waitFor("the menu again", new Callable<Boolean>() {
            public Boolean call() {
                return GameRun.menuShown();
            }
        });
    }

    @Test
    public void continueWithoutASaveShowsNoSaveAndComesBackToTheMenu() throws Exception {
        choose(1);
        // "无存档" is shown by the message panel that loadGame opens when the store is empty
        GameRun.waitFor("the no-save message", new Callable<Boolean>() {
            public Boolean call() {
                // Both methods must be on the game thread's stack at once, which means loadGame is
                // showing the paged message.
                return LevelRun.gameThreadIn("unnamed.GameMenuScreen", "loadGame")
                        && LevelRun.gameThreadIn("unnamed.EquipmentScreen", "showPagedMessage");
            }
        });
        // Passing true creates the store if it is missing, so on the in-memory RMS the count reads
        // 0 instead of the open throwing.
        RecordStore store = RecordStore.openRecordStore(GameMenuScreen.RECORD_NAME, true);
        assertEquals(0, store.getNumRecords());
        store.closeRecordStore();
        // the menu starts over from its cover, on New game, and no level was started
        GameRun.toMainMenu();
        selected = 0;
        assertNull(GameLoop.activeScene);
    }

    @Test
    public void hiddenPausesDroppingKeysAndTheRightSoftKeyResumes() {
        final Displayable canvas = GameRun.display().getCurrent();
        // Showing another displayable hides the canvas.
        GameRun.display().setCurrent(new Form("call"));
        GameRun.waitFor("the pause", new Callable<Boolean>() {
            public Boolean call() {
                return GameCanvas.isPausedOverlay();
            }
        });
        // The canvas is shown again, but the pause overlay stays up until a key ends it.
        GameRun.display().setCurrent(canvas);
        // the game thread waits in its frame's end, polling the pause
        GameRun.waitFor("the game thread to wait", new Callable<Boolean>() {
            public Boolean call() {
                return LevelRun.gameThreadIn("app.game.loop.GameLoop", "updateFrame") && LevelRun.gameThreadIn("app.sms.Tools", "sleep");
            }
        });
        // The frame count at the pause. It must not move until the pause ends.
        final int frame = GameLoop.getFrame();
        // keys straight to the device: no frame goes by to read them
        GameRun.display().keyPressed(-5);
        GameRun.sleep(200);
        assertFalse(GameCanvas.isKeyDown(256)); // dropped while paused
        GameRun.display().keyReleased(-5);
        GameRun.display().keyPressed(-6);
        GameRun.display().keyReleased(-6);
        GameRun.sleep(200);
        assertTrue(GameCanvas.isPausedOverlay()); // in portrait only the right soft key leaves the pause
        // No frame ran during the key input, so the loop itself is frozen, not just ignoring keys.
        assertEquals(frame, GameLoop.getFrame());
        GameRun.display().keyPressed(-7);
        GameRun.display().keyReleased(-7);
        GameRun.waitFor("the game to go on", new Callable<Boolean>() {
            public Boolean call() {
                // Resumed means the overlay is gone, frames advance again, and the menu is drawn.
                return !GameCanvas.isPausedOverlay() && GameLoop.getFrame() > frame && GameRun.menuShown();
            }
        });
    }

    @Test
    public void tapsOnTheRightSoftKeyCornerAndTheKeypadStripAreKeys() {
        // the right soft key corner and the 7, 9, *, # cells of the bottom strip; none moves the menu
        int[][] taps = { { 350, 350, 8192 }, { 135, 350, 128 }, { 165, 350, 2 }, { 195, 350, 32 }, { 225, 350, 8 } };
        for (final int[] tap : taps) {
            GameRun.display().pointerPressed(tap[0], tap[1]);
            // Waits for the key to go down before releasing, so a slow pointer event cannot be
            // missed.
            GameRun.waitFor("key " + tap[2] + " down", new Callable<Boolean>() {
                public Boolean call() {
                    return GameCanvas.isKeyDown(tap[2]);
                }
            });
            GameRun.sleep(150);
            GameRun.display().pointerReleased(tap[0], tap[1]);
            GameRun.waitFor("key " + tap[2] + " up", new Callable<Boolean>() {
                public Boolean call() {
                    return !GameCanvas.isKeyDown(tap[2]);
                }
            });
        }
        // None of the taps moved or fired the carousel, so the menu is still drawn.
        assertTrue(GameRun.menuShown());
    }
}
