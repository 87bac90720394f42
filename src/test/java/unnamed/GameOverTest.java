/*
 * Plays a new game into level 60 and lets the hero fall beside the level's enemy, first with
 * revive stones in the bag and then with none, declining the revive. The tests run in name order
 * because a_ leaves the hero alive with an emptied bag, and b_ ends the game. fallUntil drives
 * both of them: on each poll it caps HP at 1 and moves the hero next to the enemy until the
 * caller's condition holds.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.game.loop.GameLoop;

/** Losing all HP: a revive stone from the bag, else the revive offer, which ends unpaid and back at the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the game ends in b_
public class GameOverTest {

    @BeforeClass
    public static void newGame() {
        LevelRun.newGame();
    }

    /** Falls by the enemy's side, low on HP: each blow takes a potion until none are left. */
    static void fallUntil(String what, final Callable<Boolean> condition) {
        // Looked up once. Each poll then puts the hero 20 to the right of wherever the enemy
        // stands at that moment.
        final Enemy enemy = (Enemy) LevelRun.sprite(2);
        GameRun.waitFor(what, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                if (!condition.call()) {
                    // Only ever lowers HP. A hero already at 0 or below stays there.
                    HeroActor.hp = Math.min(HeroActor.hp, 1);
                    LevelRun.putHero(enemy.posX + 20, enemy.posY);
                    return false;
                }
                return true;
            }
        });
    }

    @Test
    public void a_aFallWithTwoStacksOfReviveStonesUsesOneStone() {
        EquipmentScreen.addConsumable(7, 99);
        EquipmentScreen.addConsumable(7, 1); // a full stack, so a second one
        fallUntil("a revive stone used", new Callable<Boolean>() {
            public Boolean call() {
                // Done once the count drops below the 100 just added and the game thread has left
                // checkGameOver, so the revive has run to its end.
                return ShopTest.count(7) < 100 && !LevelRun.gameThreadIn("checkGameOver");
            }
        });
        int left = ShopTest.count(7);
        EquipmentScreen.resetItemGrids(); // b_ falls with an empty bag
        // 100 stones were added across two stacks and 99 remain, so one fall used exactly one
        // stone.
        assertEquals(99, left);
        assertTrue(HeroActor.hp > 0);
    }

    @Test
    public void b_theHeroFallsTheReviveIsOfferedAndDeclinedItEndsTheGame() {
        fallUntil("the revive offer", new Callable<Boolean>() {
            public Boolean call() {
                return LevelRun.gameThreadIn("checkGameOver");
            }
        });
        // Waits until the game thread reaches unlockFeature, so that the right soft key press
        // below comes only once the thread is there.
        LevelRun.waitIn("unlockFeature");
        assertTrue(HeroActor.hp <= 0);
        GameRun.press(-7);
        GameRun.waitFor("the main menu", new Callable<Boolean>() {
            public Boolean call() {
                // A null active scene, with the thread back in onRunning, marks the main menu
                // rather than the level.
                return GameLoop.activeScene == null && LevelRun.gameThreadIn("onRunning");
            }
        });
        // Clamped at 0, so any HP of 0 or below passes, while a positive HP from a revive fails.
        assertEquals("no revive unpaid", 0, Math.max(HeroActor.hp, 0));
    }
}
