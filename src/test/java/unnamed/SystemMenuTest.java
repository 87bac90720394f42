/*
 * Opens the in-level system menu entry by entry and checks each result against the save store, the
 * hero's gold or the sound flag. The tests share one game and run in name order, so e_, which
 * leaves the level for the main menu, runs after all the others.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.game.loop.GameLoop;
import app.sms.Tools;

/** The system menu on the left soft key in a level: buy entries, save, load, music, back to the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SystemMenuTest {

    @BeforeClass
    public static void newGame() {
        LevelRun.newGame();
    }

    static void close() {
        GameRun.press(-7);
        LevelRun.waitOut("runMainMenu");
    }

    static int records() throws Exception {
        // Opened with create allowed, so a missing store counts as zero records.
        RecordStore store = RecordStore.openRecordStore(GameMenuScreen.RECORD_NAME, true);
        try {
            return store.getNumRecords();
        } finally {
            store.closeRecordStore();
        }
    }

    @Test
    public void a_buyEntryAsksToConfirmAndEndsUnpaidWithNoGrant() throws Exception {
        int gold = HeroActor.gold;
        int pack = GameConstants.packCoins1;
        LevelRun.pickSystemMenuEntry(0);
        LevelRun.waitIn("showTextDialog");
        GameRun.press(-6);
        LevelRun.waitOut("showTextDialog");
        assertFalse("no success message", LevelRun.inGameThread("showPagedMessage").call());
        assertEquals(gold, HeroActor.gold);
        assertEquals(pack, GameConstants.packCoins1);
        // Fewer than two records in the store means the unpaid buy wrote no record 2.
        assertTrue("nothing saved in record 2", records() < 2);
        close();
    }

    @Test
    public void b_saveWritesTheGameToRecordOne() throws Exception {
        LevelRun.pickSystemMenuEntry(5);
        LevelRun.waitIn("confirmDialog");
        GameRun.press(-5);
        LevelRun.waitIn("showPagedMessage");
        GameRun.press(-5);
        LevelRun.waitOut("runMainMenu");
        RecordStore store = RecordStore.openRecordStore(GameMenuScreen.RECORD_NAME, false);
        byte[] state = store.getRecord(1);
        store.closeRecordStore();
        // frameIndexTable ints, three shorts, then the level byte
        assertEquals(GameLoop.level, state[GameLoop.frameIndexTable.length * 4 + 6]);
    }

    @Test
    public void c_loadPutsTheSavedGameBack() throws Exception {
        GameMenuScreen.saveRecord(1);
        final int gold = HeroActor.gold;
        // Raised by 777 after saving, so only a load of record 1 can bring it back to the saved
        // value.
        HeroActor.gold = gold + 777;
        LevelRun.pickSystemMenuEntry(6);
        LevelRun.waitIn("confirmDialog");
        GameRun.press(-5);
        GameRun.waitFor("the saved gold", new Callable<Boolean>() {
            public Boolean call() {
                return HeroActor.gold == gold;
            }
        });
        LevelRun.waitIn("showPagedMessage");
        GameRun.press(-5);
        // The load restarts level 60, and the test ends once it is running again.
        LevelRun.awaitLevel(60);
    }

    @Test
    public void d_musicSettingTurnsTheMusicOff() throws Exception {
        Tools.soundOn = true;
        LevelRun.pickSystemMenuEntry(7);
        LevelRun.waitIn("selectFromMenu");
        GameRun.press(-2);
        GameRun.press(-5);
        GameRun.waitFor("the music off", new Callable<Boolean>() {
            public Boolean call() {
                return !Tools.soundOn;
            }
        });
        close();
    }

    @Test
    public void e_exitGoesBackToTheMainMenu() throws Exception {
        LevelRun.pickSystemMenuEntry(8);
        LevelRun.waitIn("onRunning");
    }
}
