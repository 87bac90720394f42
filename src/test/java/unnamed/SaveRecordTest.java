/*
 * Round-trips the two save records through GameMenuScreen.saveRecord and loadGame. The methods run
 * in name order and share one store. a_ writes only the settings record and loads the one-byte
 * game record that leaves. b_ saves, clears and reloads a set of game fields, then saves again to
 * compare bytes. c_ checks that the item grids survive, including a cell emptied by use.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.game.loop.GameLoop;

/** The save records of "p54_record": 1 the game, 2 the settings, as GameMenuScreen writes and reads them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the store is empty for the first only
public class SaveRecordTest {

    @BeforeClass
    public static void inALevel() {
        LevelRun.newGame();
    }

    static byte[] record(int id) throws Exception {
        // Opened with create allowed, so the store exists; getRecord still throws
        // InvalidRecordIDException for an id never written, and finally closes the store either
        // way.
        RecordStore store = RecordStore.openRecordStore(GameMenuScreen.RECORD_NAME, true);
        try {
            return store.getRecord(id);
        } finally {
            store.closeRecordStore();
        }
    }

    @Test
    public void b_theGameReadBackIsWrittenAgainByteForByte() throws Exception {
        GameMenuScreen.levelFlags[7] = 3;
        HeroActor.gold = 4321;
        HeroActor.level = 9;
        EquipmentScreen.skillLevels[0] = 2;
        GameLoop.frameIndexTable[1] = 77;
        GameMenuScreen.saveRecord(1);
        byte[] saved = record(1);
        GameMenuScreen.levelFlags[7] = 0;
        HeroActor.gold = 0;
        HeroActor.level = 1;
        EquipmentScreen.skillLevels[0] = 0;
        GameLoop.frameIndexTable[1] = 0;

        assertTrue(GameMenuScreen.loadGame());
        assertEquals(3, GameMenuScreen.levelFlags[7]);
        assertEquals(4321, HeroActor.gold);
        assertEquals(9, HeroActor.level);
        assertEquals(2, EquipmentScreen.skillLevels[0]);
        assertEquals(77, GameLoop.frameIndexTable[1]);
        // every field the writer puts is read back into the field it came from
        LevelRun.awaitLevel(60);
        GameMenuScreen.saveRecord(1);
        // Any field the reader skipped, or put back in another place, would change this second
        // write and fail the byte comparison.
        assertArrayEquals(saved, record(1));
    }

    @Test
    public void c_theBagsAreReadBackWhole() throws Exception {
        for (int i = 0; i < 24; i++) {
            EquipmentScreen.addConsumable(6, 99); // each a full stack of its own
        }
        // Twenty-four full stacks make the grid grow to five rows; the same five rows must come
        // back after loading.
        assertEquals(5, EquipmentScreen.consumableGrid.length);
        EquipmentScreen.clearGrid(EquipmentScreen.stoneGrid);
        EquipmentScreen.addForgeItem(0, 1);
        EquipmentScreen.addForgeItem(8, 3);
        EquipmentScreen.stoneGrid[0][0] = null; // its last stone used, as a refine does
        GameMenuScreen.saveRecord(1);

        assertTrue(GameMenuScreen.loadGame());
        assertEquals(5, EquipmentScreen.consumableGrid.length);
        assertEquals(99, EquipmentScreen.consumableGrid[4][0].count);
        // The emptied first cell is not kept: after loading, the three stones of kind 8 sit in the
        // first cell.
        assertEquals(8, EquipmentScreen.stoneGrid[0][0].id);
        assertEquals(3, EquipmentScreen.stoneGrid[0][0].count);
    }

    @Test
    public void a_settingsSavedFirstLeaveAOneBytePlaceholderThatStartsANewGame() throws Exception {
        GameConstants.counterA = 5;
        GameConstants.packCoins1 = 777;
        GameConstants.upgradeLevels = 3;
        GameMenuScreen.saveRecord(2);
        assertEquals(1, record(1).length);
        // Saving only the settings leaves record 1 a single byte, beside the 17 bytes of record 2.
        assertEquals(17, record(2).length);
        GameConstants.counterA = 0;
        GameConstants.packCoins1 = 0;
        GameConstants.upgradeLevels = 0;
        GameLoop.level = 12;

        assertTrue(GameMenuScreen.loadGame());
        // The one-byte record starts a new game, which sets level 60 over the 12 put in just
        // before.
        assertEquals(60, GameLoop.level);
        assertEquals(5, GameConstants.counterA);
        assertEquals(777, GameConstants.packCoins1);
        assertEquals(3, GameConstants.upgradeLevels);
        assertTrue(HeroActor.needsRestore); // the hero is built anew with the next scene
        HeroActor.needsRestore = false; // that scene is b_'s reload, which must restore the saved hero
    }
}
