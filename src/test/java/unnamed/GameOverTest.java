package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

import app.game.loop.GameLoop;

/** Losing all HP: the revive offer, which ends unpaid and back at the main menu. */
public class GameOverTest {

    @Test
    public void theHeroFallsTheReviveIsOfferedAndDeclinedItEndsTheGame() {
        LevelRun.newGame();
        final Enemy enemy = (Enemy) LevelRun.sprite(2);
        GameRun.waitFor("the revive offer", new Callable<Boolean>() {
            public Boolean call() {
                if (!LevelRun.gameThreadIn("checkGameOver")) {
                    // low on HP by the enemy's side: each blow takes a potion until none are left
                    HeroActor.hp = Math.min(HeroActor.hp, 1);
                    LevelRun.putHero(enemy.posX + 20, enemy.posY);
                    return false;
                }
                return LevelRun.gameThreadIn("unlockFeature");
            }
        });
        assertTrue(HeroActor.hp <= 0);
        GameRun.press(-7);
        GameRun.waitFor("the main menu", new Callable<Boolean>() {
            public Boolean call() {
                return GameLoop.activeScene == null && LevelRun.gameThreadIn("onRunning");
            }
        });
        assertEquals("no revive unpaid", 0, Math.max(HeroActor.hp, 0));
    }
}
