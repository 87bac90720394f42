/*
 * Runs refine and inlay through the character menu's key-driven dialogs, then checks the weapon
 * level and the stone grid. The worn weapon object is taken once and shared by all tests. Before
 * each test the stone grid is emptied and the weapon's level reset to 0, and after each the menu
 * is closed, so every test starts from no stones at level 0. A stone cell becomes null once its
 * last stone is used, which is how the failed refine and the inlay detect that a stone was spent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Refine and inlay on the character menu's equipment page: success and failure, and the stones they use. */
public class RefineInlayTest {

    static UnitData weapon;

    @BeforeClass
    public static void newGame() {
        LevelRun.newGame();
        // Kept as the object itself, so later tests read the level the menu changed without
        // looking it up again.
        weapon = HeroActor.unitSlots[0];
    }

    @Before
    public void noStones() {
        EquipmentScreen.clearGrid(EquipmentScreen.stoneGrid);
        weapon.level = 0;
    }

    @After
    public void closeMenu() {
        LevelRun.closeCharacterMenu();
    }

    /** Equipment page, worn weapon, refine, first stone kind; then presses fire once in the refine dialog. */
    static void refineWornWeapon() {
        LevelRun.openCharacterMenu(1, "runEquipTab");
        LevelRun.pickBagRow(0);
        LevelRun.waitIn("runWeaponSlotMenu");
        GameRun.press(-5);
        LevelRun.waitIn("chooseRefineStone");
        GameRun.press(-6);
        LevelRun.waitIn("runRefineLoop");
        GameRun.press(-5);
    }

    @Test
    public void refineWithAStoneRaisesTheLevelAndUsesOneStone() {
        EquipmentScreen.addForgeItem(0, 2);
        // Held by reference, and here the cell stays filled: two stones go in and one remains, so
        // count drops from 2 to 1.
        final UnitData stone = EquipmentScreen.stoneGrid[0][0];
        refineWornWeapon();
        GameRun.waitFor("the level raised", new Callable<Boolean>() {
            public Boolean call() {
                return weapon.level == 1;
            }
        });
        assertEquals(1, stone.count);
    }

    @Test
    public void failedRefineLeavesTheLevelAndStillUsesTheStone() {
        EquipmentScreen.addForgeItem(0, 1);
        // a stone's power is its chance in percent: none here
        EquipmentScreen.stoneGrid[0][0].power = 0;
        refineWornWeapon();
        GameRun.waitFor("the stone used", new Callable<Boolean>() {
            public Boolean call() {
                return EquipmentScreen.stoneGrid[0][0] == null;
            }
        });
        assertEquals(0, weapon.level);
    }

    @Test
    public void aWeaponAtLevelTenIsNotRefined() {
        EquipmentScreen.addForgeItem(0, 1);
        // At ten the refine is refused with a message before any stone is taken, so the single
        // stone is still there afterwards.
        weapon.level = 10;
        refineWornWeapon();
        LevelRun.waitIn("showPagedMessage");
        assertEquals(10, weapon.level);
        assertEquals(1, EquipmentScreen.stoneGrid[0][0].count);
    }

    @Test
    public void refineWithNoStoneSellsOneForItsPrice() {
        HeroActor.gold = 1000;
        refineWornWeapon();
        LevelRun.waitIn("buyRefineStone");
        GameRun.press(-5);
        GameRun.waitFor("the stone bought", new Callable<Boolean>() {
            public Boolean call() {
                return EquipmentScreen.stoneGrid[0][0] != null;
            }
        });
        assertEquals(0, EquipmentScreen.stoneGrid[0][0].id);
        // The purchase takes the price in itemTable[0][0] off the 1000 gold and stops there,
        // without refining.
        assertEquals(1000 - EquipmentScreen.itemTable[0][0], HeroActor.gold);
        assertEquals("bought, not yet used", 0, weapon.level);
    }

    @Test
    public void inlayFillsASocketOfABagWeaponAndUsesTheStone() {
        // Cleared first so the added weapon lands in the grid's first cell, where bagWeapon is
        // read from.
        EquipmentScreen.clearGrid(EquipmentScreen.weaponGrid);
        EquipmentScreen.addWeapon(3);
        final UnitData bagWeapon = EquipmentScreen.weaponGrid[0][0];
        EquipmentScreen.addForgeItem(8, 1);
        LevelRun.openCharacterMenu(1, "runEquipTab");
        LevelRun.pickBagRow(3);
        LevelRun.waitIn("runWeaponList");
        GameRun.press(-5);
        LevelRun.waitIn("runWeaponMenu");
        GameRun.press(-2);
        GameRun.press(-2);
        GameRun.press(-5);
        LevelRun.waitIn("chooseGemSlot");
        GameRun.press(-5);
        LevelRun.waitIn("chooseInlayStone");
        GameRun.press(-6);
        LevelRun.waitIn("confirmInlay");
        GameRun.press(-5);
        // the success message shows before the stone is taken
        GameRun.waitFor("the stone used", new Callable<Boolean>() {
            public Boolean call() {
                return EquipmentScreen.stoneGrid[0][0] == null;
            }
        });
        assertEquals("the socket holds stone kind 0", 0, bagWeapon.slots[0]);
    }
}
