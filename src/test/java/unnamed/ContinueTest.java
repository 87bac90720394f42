/*
 * Saves a new game with a marked gold amount, then leaves to the main menu and picks Continue. It
 * waits until a game scene is active with that gold again, which only loading the save can bring
 * back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;

import app.game.loop.GameLoop;

/** Continue, the main menu's second entry, with a game saved in a level. */
public class ContinueTest {

    @Test
    public void continueLoadsTheSavedGame() {
        LevelRun.newGame();
        final int savedGold = HeroActor.gold + 1234;
        HeroActor.gold = savedGold;
        GameMenuScreen.saveRecord(1); // as the system menu's save entry does
        // Zeroed after saving, so the wait below can only pass once the save is loaded.
        HeroActor.gold = 0;
        // the system menu's last entry (one up from the first) goes back to the main menu
        GameRun.press(-6);
        GameRun.waitFor("the system menu", LevelRun.inGameThread("runMainMenu"));
        GameRun.press(-1);
        GameRun.press(-5);
        GameRun.waitFor("the main menu's cover", LevelRun.inGameThread("onRunning"));
        GameRun.toMainMenu();
        // -1 turns the carousel to Continue, the second entry.
        GameRun.press(-1);
        GameRun.frames(8); // the carousel's move takes six frames
        GameRun.press(-5);
        GameRun.waitFor("the saved game", new Callable<Boolean>() {
            public Boolean call() {
                return GameLoop.activeScene instanceof GameScene && HeroActor.gold == savedGold;
            }
        });
        assertEquals(60, GameLoop.activeScene.level);
    }
}
