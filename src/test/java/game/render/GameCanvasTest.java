/*
 * Drives GameCanvas's static input state directly through keyPressed, keyReleased, pointerPressed
 * and the frame updates, then reads it back through isKeyDown, isActionDown and the soft-key and
 * pointer queries. The drawing test renders onto white mutable Images and compares pixels. Setup
 * runs the whole game once and exits it before any test. After each test the flags and input are
 * reset, so the tests share the canvas singleton but not its key state.
 */
package game.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameRun;
import unnamed.XMIDlet;

/**
 * GameCanvas's input rules: key code to action bit, soft keys in portrait and landscape, pointer zones; and its
 * renderer's (TranslatedGraphics') anchors, translation and clip, drawn on an image.
 */
public class GameCanvasTest {

    /**
     * The singleton, taken after the game thread ended, so the tests call its handlers themselves.
     */
    static GameCanvas canvas;

    /** The game is started and left through its menu's Exit, so no game thread reads the input below. */
    @BeforeClass
    public static void startAndExit() {
        GameRun.start();
        GameRun.toMainMenu();
        // -2 turns the carousel to Exit before -5 selects it.
        GameRun.press(-2);
        GameRun.frames(8); // the carousel's move takes six frames
        GameRun.display().keyPressed(-5);
        GameRun.waitFor("the game thread to end", new Callable<Boolean>() {
            public Boolean call() {
                return !XMIDlet.getThread().isAlive();
            }
        });
        canvas = GameCanvas.getInstance();
    }

    @After
    public void portraitAndNoInput() {
        // Restores all input flags to false and clears keys and pointer, so a test that swaps the
        // soft keys or leaves a key down cannot affect the next one.
        GameCanvas.setInputFlags(false, false, false);
        GameCanvas.resetInputState();
    }

    /** The action bits held down after the key (or the tap) went down. */
    static int bitsDownAfter(Runnable input) {
        // Cleared first, so only the bits set by this input are read.
        GameCanvas.resetInputState();
        input.run();
        int bits = 0;
        // Checks the 14 bits from 1 to 8192, the range the key table uses; the highest, 8192,
        // comes from -7.
        for (int bit = 1; bit <= 8192; bit <<= 1) {
            bits |= GameCanvas.isKeyDown(bit) ? bit : 0;
        }
        return bits;
    }

    static int bitsOfKey(final int keyCode) {
        return bitsDownAfter(new Runnable() {
            public void run() {
                canvas.keyPressed(keyCode);
            }
        });
    }

    static int bitsOfTap(final int x, final int y) {
        return bitsDownAfter(new Runnable() {
            public void run() {
                canvas.pointerPressed(x, y);
            }
        });
    }

    @Test
    public void keyCodesMapToActionBits() {
        // Each row is a key code and the bits it must set. Digits, letters and negative codes
        // share bits, so -1, 1, '2', 't' and 'T' all give 1, while '1' and '3' give 0.
        int[][] keys = { { -1, 1 }, { 1, 1 }, { '2', 1 }, { 't', 1 }, { 'T', 1 }, { -2, 16 }, { '8', 16 }, { 'b', 16 },
                { -3, 64 }, { '4', 64 }, { 'F', 64 }, { -4, 4 }, { '6', 4 }, { 'h', 4 }, { -5, 256 }, { '5', 256 },
                { 'g', 256 }, { -6, 4096 }, { -7, 8192 }, { '7', 128 }, { 'r', 128 }, { '9', 2 }, { 'Y', 2 },
                { '*', 32 }, { 'v', 32 }, { '#', 8 }, { 'N', 8 }, { '0', 1024 }, { 'm', 1024 }, { '1', 0 }, { '3', 0 } };
        for (int[] key : keys) {
            assertEquals("key " + key[0], key[1], bitsOfKey(key[0]));
        }
    }

    @Test
    public void aKeyReleasedInTheFrameItWentDownStillCountsForThatFrame() {
        GameCanvas.resetInputState();
        // Both down and up arrive before the frame starts, as a quick press between two frames
        // would.
        canvas.keyPressed(-5);
        canvas.keyReleased(-5);
        GameCanvas.updateFrameStart();
        assertTrue(GameCanvas.isActionDown(256));
        // Once that frame ends and the next begins, the released key is gone from both the action
        // state and the held state.
        GameCanvas.updateFrameEnd();
        GameCanvas.updateFrameStart();
        assertFalse(GameCanvas.isActionDown(256));
        assertFalse(GameCanvas.isKeyDown(256));
    }

    /** Which of accept (menu), left soft, right soft the key reads as in the next frame. */
    static String softKeyRoles(int keyCode) {
        GameCanvas.resetInputState();
        // Roles are read after updateFrameStart, and the frame is closed before returning, so
        // successive calls don't overlap.
        canvas.keyPressed(keyCode);
        GameCanvas.updateFrameStart();
        String roles = (GameCanvas.isMenuPressed() ? "accept " : "") + (GameCanvas.isLeftSoftPressed() ? "left " : "")
                + (GameCanvas.isRightSoftPressed() ? "right" : "");
        GameCanvas.updateFrameEnd();
        // trim drops the trailing space, so a lone accept reads "accept".
        return roles.trim();
    }

    @Test
    public void softKeysSwapRolesInLandscape() {
        // With all flags false, -6 reads as accept and left, -7 reads as right, and
        // isSoftKeyOrderNormal is false.
        assertEquals("accept left", softKeyRoles(-6));
        assertEquals("right", softKeyRoles(-7));
        assertEquals("accept", softKeyRoles(-5));
        assertFalse(GameCanvas.isSoftKeyOrderNormal());
        // The first flag set to true swaps what -6 and -7 read as; -5 stays accept only.
        GameCanvas.setInputFlags(true, false, false);
        assertEquals("right", softKeyRoles(-6));
        assertEquals("accept left", softKeyRoles(-7));
        assertEquals("accept", softKeyRoles(-5));
        assertTrue(GameCanvas.isSoftKeyOrderNormal());
    }

    @Test
    public void tapsInTheCornersAndTheBottomStripAreKeysAndOthersArePointerPositions() {
        // Taps in the bottom corners give the soft-key bits, 4096 at the left and 8192 at the
        // right, as -6 and -7 do in keyCodesMapToActionBits.
        assertEquals(4096, bitsOfTap(10, 350));
        assertEquals(4096, bitsOfTap(39, 336));
        assertEquals(8192, bitsOfTap(350, 350));
        // the strip is 120-240 wide and 333-360 high: 7, 9, * in 30 px cells, # in the rest and on cell edges
        assertEquals(128, bitsOfTap(121, 340));
        assertEquals(8, bitsOfTap(150, 340));
        assertEquals(2, bitsOfTap(151, 340));
        assertEquals(32, bitsOfTap(181, 340));
        assertEquals(8, bitsOfTap(211, 340));
        assertEquals(8, bitsOfTap(239, 359));
        // outside the zones: no key, the tap's position for one frame
        assertEquals(0, bitsOfTap(10, 335));
        assertEquals(10, GameCanvas.getPointerX());
        assertEquals(335, GameCanvas.getPointerY());
        assertEquals(0, bitsOfTap(180, 100));
        // The tap at (180, 100) counts inside the 10 x 10 rect from (170, 90), so the rect's far
        // edge is included.
        assertTrue(GameCanvas.isPointerInRect(170, 90, 10, 10));
        // One full frame later the pointer is no longer valid.
        GameCanvas.updateFrameStart();
        GameCanvas.updateFrameEnd();
        assertFalse(GameCanvas.isPointerValid());
        // off the canvas: nothing at all
        assertEquals(0, bitsOfTap(361, 10));
        assertFalse(GameCanvas.isPointerValid());
    }

    static int[] pixels(Image image) {
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return rgb;
    }

    static int pixel(Image image, int x, int y) {
        // Alpha is masked off, so a white pixel compares as 0xffffff.
        return pixels(image)[y * image.getWidth() + x] & 0xffffff;
    }

    @Test
    public void drawingAnchorsSubstringsByTheirWidthAndKeepsToTranslationAndClip() {
        // a right-anchored substring ends where the same text drawn alone ends
        Image alone = Image.create(120, 30);
        Image part = Image.create(120, 30);
        alone.getGraphics().drawString("ab", 100, 0, TranslatedGraphics.ANCHOR_TOP_RIGHT);
        // The first two characters of "abcdef", right-anchored at x 100, must cover the same
        // pixels as "ab".
        part.getGraphics().drawSubstring("abcdef", 0, 2, 100, 0, TranslatedGraphics.ANCHOR_TOP_RIGHT);
        assertArrayEquals(pixels(alone), pixels(part));

        Image image = Image.create(40, 40);
        TranslatedGraphics g = image.getGraphics();
        g.translate(10, 10);
        g.fillRectColored(0, 0, 2, 2, 0xff0000);
        // The fill covers (10,10) to (11,11) after translation; copyArea's target (5,5) is
        // translated too, so the copy starts at (15,15).
        g.copyArea(0, 0, 2, 2, 5, 5, TranslatedGraphics.ANCHOR_TOP_LEFT);
        assertEquals(0xff0000, pixel(image, 15, 15));
        // a clip narrowed to a rectangle outside it hides everything
        g.setClipRect(0, 0, 10, 10);
        g.setClipIntersect(20, 20, 5, 5);
        g.fillRectColored(-10, -10, 40, 40, 0x0000ff);
        // (18,18) lies inside the first clip, 10 to 19 after translation, so its staying white
        // shows that the intersection with 30 to 34 decides.
        assertEquals(0xffffff, pixel(image, 18, 18));
    }
}
