/*
 * Runs level 60 in a new game with the game thread live. One test keeps placing the hero beside an
 * idle, living melee enemy and attacks until it dies. The other watches a type-24 enemy patrol
 * while the hero is far off, then places the hero 50 px away and waits for the chase.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

/** Level 60's melee enemies: they come at the hero, and fall to his blows with exp. */
public class EnemyTest {

    @BeforeClass
    public static void newGame() {
        LevelRun.newGame();
    }

    @Test
    public void anEnemyHitUntilItDiesGivesExp() {
        Enemy enemy = null;
        // Keeps the first of types 2, 24 and 27 that is alive and not active.
        for (int type : new int[] { 2, 24, 27 }) {
            Enemy e = (Enemy) LevelRun.sprite(type);
            enemy = enemy == null && e.hp > 0 && !e.active ? e : enemy;
        }
        int exp = HeroActor.exp, level = HeroActor.level;
        final Enemy foe = enemy;
        GameRun.waitFor("the enemy to fall", new Callable<Boolean>() {
            public Boolean call() {
                // Each poll places the hero 10 px left of the foe and presses -5, so the wait
                // itself is the attack loop.
                LevelRun.putHero(foe.posX - 10, foe.posY);
                GameRun.press(-5);
                return foe.hp <= 0;
            }
        });
        assertTrue("exp is gained", HeroActor.exp > exp || HeroActor.level > level);
    }

    @Test
    public void anEnemyPatrolsUntilTheHeroComesNearThenChasesHim() {
        final Enemy enemy = (Enemy) LevelRun.sprite(24);
        LevelRun.putHero(40, 340);
        final int y = enemy.posY;
        GameRun.waitFor("the enemy to patrol", new Callable<Boolean>() {
            public Boolean call() {
                return enemy.posY != y;
            }
        });
        // stats[1] reads 1 while the enemy patrols and 0 once it chases.
        assertEquals("still patrolling", 1, enemy.stats[1]);
        final int x = enemy.posX + 50;
        LevelRun.putHero(x, enemy.posY);
        GameRun.waitFor("the enemy to give chase", new Callable<Boolean>() {
            public Boolean call() {
                // Chasing means stats[1] is 0 and the enemy is within 30 px of the hero.
                return enemy.stats[1] == 0 && Math.abs(enemy.posX - GameScene.hero.posX) < 30;
            }
        });
    }
}
