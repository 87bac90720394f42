/*
 * Starts the game, reaches the main menu and fires its preselected entry. It then checks that both
 * the game loop's static level and the new scene's own level are 60.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;

import app.game.loop.GameLoop;

/** New game, the main menu's first (preselected) entry. */
public class NewGameTest {

    @Test
    public void newGameStartsLevel60() {
        GameRun.start();
        GameRun.toMainMenu();
        GameRun.press(-5);
        GameRun.waitFor("the level's scene", new Callable<Boolean>() {
            public Boolean call() {
                // Only the scene's type is awaited here. The two level checks below confirm which
                // level was built.
                return GameLoop.activeScene instanceof GameScene;
            }
        });
        assertEquals(60, GameLoop.level);
        assertEquals(60, GameLoop.activeScene.level);
    }
}
