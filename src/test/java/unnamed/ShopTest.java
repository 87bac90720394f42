/*
 * Buys from the gold shop through its menus and checks gold and item counts afterwards. buyDialog
 * walks from the character menu's shop page to the buy loop of a category's first item. The @After
 * hook clears the paid flag and closes the menu whatever the test did.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The gold shop's prices and quantities: gold taken, counts added, not enough gold refused. */
public class ShopTest {

    @BeforeClass
    public static void newGame() {
        LevelRun.newGame();
    }

    @After
    public void closeMenu() throws Exception {
        KeyVerifier.setPaid(false);
        LevelRun.closeCharacterMenu();
    }

    /** Gold shop, category (0 weapons .. 3 forge items), first item, its buy dialog. */
    static void buyDialog(int category, String board) {
        LevelRun.openCharacterMenu(4, "runShopTab");
        GameRun.press(-5);
        LevelRun.waitIn("runCategoryMenu");
        for (int i = 0; i < category; i++) {
            // Each -4 moves one category further, so category 2 takes two presses.
            GameRun.press(-4);
        }
        GameRun.press(-5);
        LevelRun.waitIn(board);
        GameRun.press(-5);
        LevelRun.waitIn("runBuyLoop");
    }

    static int count(int id) {
        int n = 0;
        for (UnitData[] row : EquipmentScreen.consumableGrid) {
            for (UnitData u : row) {
                // Stacks of the same id are summed and empty cells skipped, so the count holds
                // however the potions are split across stacks.
                n += u != null && u.id == id ? u.count : 0;
            }
        }
        return n;
    }

    @Test
    public void consumablesAreSoldByTheChosenAmountAtTheirUnitPrice() {
        HeroActor.gold = 5000;
        final int potions = count(5);
        buyDialog(2, "runConsumableShop");
        for (int i = 0; i < 3; i++) {
            GameRun.press(-4);
        }
        GameRun.press(-5);
        GameRun.waitFor("three potions added", new Callable<Boolean>() {
            public Boolean call() {
                return count(5) == potions + 3;
            }
        });
        // Three potions at unit price itemTable[5][0] come off the 5000 gold.
        assertEquals(5000 - 3 * EquipmentScreen.itemTable[5][0], HeroActor.gold);
    }

    @Test
    public void notEnoughGoldIsRefusedAndTheGoldPackIsOffered() throws Exception {
        HeroActor.gold = HeroActor.statTable[2][6] - 1;
        int weapons = CharacterMenuTest.countWeapons();
        buyDialog(0, "runWeaponShop");
        GameRun.press(-5);
        LevelRun.waitIn("showPagedMessage");
        GameRun.press(-5);
        LevelRun.waitIn("showTextDialog");
        // The gold-pack offer that follows the refusal is declined with -7 and waited out, so
        // nothing can change gold before the checks.
        GameRun.press(-7);
        LevelRun.waitOut("showTextDialog");
        assertEquals(HeroActor.statTable[2][6] - 1, HeroActor.gold);
        assertEquals(weapons, CharacterMenuTest.countWeapons());
    }
}
