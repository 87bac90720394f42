/*
 * Plays the scripted route from level 60 to the boss level 50 in the running game. It covers the
 * lever and exit, the boss's five-shot volley with no free shot, and the boss's fall and the offer
 * that follows. Each test reaches its level through goTo, so a test that finds its level already
 * running keeps that scene and its state. Keys go in through GameRun, and the tests wait on game
 * state or on the method the game thread is in.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

import app.animation.Sprite;
import app.game.loop.GameLoop;

/** The levels' scripts: the exit to the boss level, its skill reset, and its activation offer. */
public class ScriptedLevelTest {

    @BeforeClass
    public static void newGame() {
        LevelRun.newGame();
    }

    /** Goes to a level as the script's level change (event 26) does. */
    private static GameScene goTo(int level) {
        if (GameLoop.level != level) {
            // Skipped when the level is already running, so awaitLevel hands back the scene
            // already in place.
            GameLoop.setLevelState(level, -1, -1, -1, false);
        }
        return LevelRun.awaitLevel(level);
    }

    @Test
    public void theLeverOpensTheExitAndItsScriptChangesLevel() {
        goTo(60);
        final Sprite lever = LevelRun.sprite(88), gate = LevelRun.sprite(89);
        // walking into the closed exit does nothing
        assertEquals(0, gate.animation);
        LevelRun.putHero(gate.posX, gate.posY);
        GameRun.frames(4);
        assertEquals(60, GameLoop.level);
        // fire on the lever switches it and the sprite it names (the exit)
        GameRun.waitFor("the lever to switch", new Callable<Boolean>() {
            public Boolean call() {
                // Re-placed and pressed on every check, so the press repeats until the lever has
                // switched.
                LevelRun.putHero(lever.posX, lever.posY);
                GameRun.press(-5);
                return lever.animation == 1;
            }
        });
        assertEquals(1, gate.animation);
        LevelRun.putHero(gate.posX, gate.posY);
        LevelRun.awaitLevel(50);
        assertEquals("the boss is there", 30, LevelRun.sprite(30).typeId);
        // its entry takes back the full skills of a new game (event 61): points are earned from here
        assertEquals(0, EquipmentScreen.skillLevels[0]);
        assertEquals(0, HeroActor.skillPoints);
    }

    @Test
    public void theBossFiveShotWithEveryShotInFlightGoesOnWithoutThem() {
        goTo(50);
        final Enemy boss = (Enemy) LevelRun.sprite(30);
        final GameThreadTask<Integer> volley = GameThreadTask.start(new Callable<Integer>() {
            public Integer call() {
                // every shot of the pool (effect 5) in flight
                Sprite[] sprites = GameLoop.activeScene.sprites;
                boolean[] taken = new boolean[sprites.length];
                for (int i = 0; i < sprites.length; i++) {
                    // Only idle shots are marked, and taken remembers which, so shots already in
                    // flight are left as they were when the pool is handed back.
                    if (sprites[i] != null && sprites[i].typeId == 5 && !sprites[i].animating) {
                        taken[i] = sprites[i].animating = true;
                    }
                }
                boss.burstTimer = 80;
                boss.actionState = 3;
                // Called with burstTimer 80, actionState 3 and no idle shot; the test expects
                // state -2 back and no exception in volley.failure.
                boss.updateBoss();
                for (int i = 0; i < sprites.length; i++) {
                    if (taken[i]) {
                        sprites[i].animating = false;
                    }
                }
                return boss.actionState;
            }
        });
        GameRun.waitFor("the volley", new Callable<Boolean>() {
            public Boolean call() {
                return volley.done;
            }
        });
        assertNull(volley.failure);
        assertEquals(-2, (int) volley.result);
    }

    @Test
    public void theBossFallsToTheRageStrikeAndTheUnpaidActivationStopsTheScript() {
        final GameScene scene = goTo(50);
        final Enemy boss = (Enemy) LevelRun.sprite(30);
        final HeroActor hero = GameScene.hero;
        // the rage-stone strike, bound to 9 as the skills page does
        hero.bindSkill(1, 1);
        final int stones = GameScene.displayValue;
        // 57 is the MIDP key code for 9 (Canvas.KEY_NUM9). It is held down until a stone is spent,
        // then released.
        GameRun.display().keyPressed(57);
        GameRun.waitFor("a rage stone to be spent", new Callable<Boolean>() {
            public Boolean call() {
                return GameScene.displayValue == stones - 1;
            }
        });
        GameRun.display().keyReleased(57);
        GameRun.waitFor("the boss to fall", new Callable<Boolean>() {
            public Boolean call() {
                return boss.hp <= 0;
            }
        });
        // the level's script asks for the full version (event 63)
        GameRun.waitFor("the activation offer", LevelRun.inGameThread("unlockFeature"));
        GameRun.press(-6);
        GameRun.waitFor("the offer to close", new Callable<Boolean>() {
            public Boolean call() {
                return !LevelRun.gameThreadIn("applyCommand");
            }
        });
        // Twelve more frames give the script time to reach its dialog or level change, which the
        // asserts below rule out.
        GameRun.frames(12);
        assertEquals("unpaid", 0, GameConstants.counterA);
        assertEquals(0, GameLoop.frameIndexTable[4]);
        // the script does not go on to its dialog and level change
        assertFalse(LevelRun.gameThreadIn("showTwoPanelDialog"));
        assertEquals(50, GameLoop.level);
        assertSame(scene, GameLoop.activeScene);
    }
}
