/*
 * Feeds hand-built code arrays straight into the level-60 GameScene and checks what evalCondition,
 * runCodeBlock, onTrigger and the sprite lists do with them. load turns the ints into the short
 * array the scene reads and rewinds codePos. eval also asserts that codePos ends at the array's
 * end, so a condition that stops reading early fails even when its result is right. Slots 120 to
 * 122 of GameLoop.frameIndexTable are written by the scripts and read back as their effect.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import app.animation.Sprite;
import app.game.loop.GameLoop;

/**
 * Level scripts (Scene.runCodeBlock, evalCondition, onTrigger): a condition is kind 0 (compare
 * two operands), 1 (all of its parts) or other (any part); an operand is 1 a GameScene value, 2 a
 * slot of the /e table, else a literal.
 */
public class SceneScriptTest {

    static GameScene scene;

    @BeforeClass
    public static void level() {
        scene = LevelRun.offlineLevel(60);
    }

    private static boolean eval(int... code) {
        load(code);
        boolean result = scene.evalCondition();
        assertEquals("the whole condition is read", code.length, scene.codePos);
        return result;
    }

    private static void load(int... code) {
        short[] s = new short[code.length];
        for (int i = 0; i < code.length; i++) {
            // Cast to short as the scene's code is stored; every value used here fits, so nothing
            // wraps.
            s[i] = (short) code[i];
        }
        scene.currentCode = s;
        scene.codePos = 0;
    }

    @Test
    public void comparisonsByTheirOperator() {
        // Read as kind 0, literal 3 (operand type 0, value 3), operator 0, literal 3.
        assertTrue(eval(0, 0, 3, 0, 0, 3));   // ==
        assertFalse(eval(0, 0, 3, 1, 0, 3));  // !=
        assertTrue(eval(0, 0, 2, 2, 0, 3));   // <
        assertFalse(eval(0, 0, 3, 3, 0, 3));  // >
        assertTrue(eval(0, 0, 3, 4, 0, 3));   // <=
        assertFalse(eval(0, 0, 2, 5, 0, 3));  // >=
        assertFalse("an unknown operator is false", eval(0, 0, 3, 6, 0, 3));
    }

    @Test
    public void operandsReadASceneValueATableSlotOrALiteral() {
        // GameScene value 24 is the canvas width
        assertTrue(eval(0, 1, 24, 0, 0, 360));
        GameLoop.frameIndexTable[120] = 9;
        assertTrue(eval(0, 2, 120, 0, 0, 9));
        // an unknown GameScene value is its own key
        assertTrue(eval(0, 1, 99, 0, 0, 99));
    }

    @Test
    public void allOfAndAnyOfReadEveryPart() {
        int[] parts = { 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 2 };
        // The parts are 1 == 1, true, and 1 == 2, false: all of them is false, any of them is
        // true, and both parts are read either way.
        assertFalse(eval(concat(new int[] { 1, 2 }, parts)));
        assertTrue(eval(concat(new int[] { 2, 2 }, parts)));
        // With zero parts, all-of is true and any-of is false.
        assertTrue(eval(1, 0));
        assertFalse(eval(2, 0));
    }

    @Test
    public void aBlockRunsItsCommandsOnlyWhenItsConditionHolds() {
        // condition, count 1, then (byte length, event 1: table[121] = 5)
        GameLoop.frameIndexTable[121] = 0;
        // The condition is 1 == 2, false, so the command setting slot 121 to 5 is skipped. The
        // second block differs only in 2 == 2, and runs it.
        load(0, 0, 1, 0, 0, 2, 1, 8, 1, 2, 121, 0, 5);
        scene.scriptStopped = false;
        scene.runCodeBlock();
        assertEquals(0, GameLoop.frameIndexTable[121]);
        load(0, 0, 2, 0, 0, 2, 1, 8, 1, 2, 121, 0, 5);
        scene.runCodeBlock();
        assertEquals(5, GameLoop.frameIndexTable[121]);
    }

    @Test
    public void aTriggerRunsEveryScriptListingItsKeyAndRestoresTheCaller() {
        scene.triggerKeys = new byte[][] { { 8 }, { 3, 8 }, { 4 } };
        scene.triggerScripts = new short[][] { add(122, 1), add(122, 10), add(122, 100) };
        GameLoop.frameIndexTable[122] = 0;
        short[] caller = { 7, 7, 7 };
        scene.currentCode = caller;
        scene.codePos = 2;
        // Key 8 is listed by the first and second scripts, adding 1 and 10 for 11. Key 3 is listed
        // by the second only, giving 21. Key 9 is listed by none, leaving 21.
        scene.onTrigger(8);
        assertEquals(11, GameLoop.frameIndexTable[122]);
        assertSame(caller, scene.currentCode);
        assertEquals(2, scene.codePos);
        scene.onTrigger(3);
        assertEquals(21, GameLoop.frameIndexTable[122]);
        scene.onTrigger(9);
        assertEquals(21, GameLoop.frameIndexTable[122]);
    }

    @Test
    public void spawnedSpritesAllAnimateAndAreListedForDrawing() {
        // event 20 places a clone of sprite 8 (or an idle one of its type); more than the spare slots grow the arrays
        int n = scene.animList.length + 1;
        for (int i = 0; i < n; i++) {
            load(0, 0, 0, 0, 0, 0, 1, 18, 20, 0, 8, 0, 0, 0, 40, 0, 40);
            scene.runCodeBlock();
        }
        Sprite last = scene.sprites[scene.spriteCount - 1];
        assertEquals(0, last.frameIndex);
        scene.advanceAll();
        assertEquals("the last sprite animates too", 1, last.frameIndex);
        scene.buildDrawLists();
        assertTrue(scene.animCount >= n);
    }

    /** A script that adds n to a table slot (event 3: slot = slot + n). */
    private static short[] add(int slot, int n) {
        int[] code = { 0, 0, 0, 0, 0, 0, 1, 14, 3, 2, slot, 2, slot, 0, 0, 0, n };
        short[] s = new short[code.length];
        for (int i = 0; i < code.length; i++) {
            s[i] = (short) code[i];
        }
        return s;
    }

    private static int[] concat(int[] a, int[] b) {
        int[] c = new int[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
}
