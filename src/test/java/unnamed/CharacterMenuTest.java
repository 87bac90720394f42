/*
 * Walks the character menu's pages through the live game thread, with one new game shared by every
 * test. Methods run in name order, a_ to f_, so state carries over from one test to the next. Each
 * test sets the hero fields it needs, opens a page by index, and presses keys, waiting for the
 * game thread to reach each named menu method. It then waits for the effect. After every test the
 * menu must close and the hero must be free to move again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The character menu on the right soft key: status, equipment and bag, skills, divine weapons, gold shop. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CharacterMenuTest {

    @BeforeClass
    public static void newGame() {
        // Runs once for the class, so the bag, gold and skills one test leaves are what the next
        // test finds.
        LevelRun.newGame();
    }

    @After
    public void closeMenu() {
        LevelRun.closeCharacterMenu();
        assertFalse("the menu closes", LevelRun.gameThreadIn("openSystemMenu"));
        assertFalse("the hero moves again", HeroActor.blocked);
    }

    @Test
    public void a_statusPageOpensOnTheRightSoftKeyAndHoldsTheHero() {
        LevelRun.openCharacterMenu(0, "runStatusTab");
        assertTrue(HeroActor.blocked);
    }

    @Test
    public void b_equipPutsTheBagWeaponInTheWeaponSlot() {
        EquipmentScreen.addWeapon(3);
        // The weapon worn before the change, which must turn up in the bag afterwards.
        UnitData worn = HeroActor.unitSlots[0];
        LevelRun.openCharacterMenu(1, "runEquipTab");
        // Bag row 3 opens the weapon list; -5 then selects in the list and again in the weapon
        // menu.
        LevelRun.pickBagRow(3);
        LevelRun.waitIn("runWeaponList");
        GameRun.press(-5);
        LevelRun.waitIn("runWeaponMenu");
        GameRun.press(-5);
        GameRun.waitFor("the weapon worn", new Callable<Boolean>() {
            public Boolean call() {
                return HeroActor.unitSlots[0].id == 3;
            }
        });
        assertSame("the old weapon goes to the bag", worn, EquipmentScreen.weaponGrid[0][0]);
    }

    @Test
    public void c_usingAPotionFromTheBagHealsAndTakesOne() {
        // The first consumable slot; its count is read before the menu opens, so a single use can
        // be measured.
        final UnitData potion = EquipmentScreen.consumableGrid[0][0];
        final int count = potion.count;
        // HP of 1 leaves room for the whole heal: with maxHp 200 and power 30 the expected HP is
        // min(200, 1 + 60) = 61.
        HeroActor.hp = 1;
        LevelRun.openCharacterMenu(1, "runEquipTab");
        LevelRun.pickBagRow(5);
        LevelRun.waitIn("runConsumableList");
        GameRun.press(-5);
        LevelRun.waitIn("runConsumableMenu");
        GameRun.press(-5);
        GameRun.waitFor("one potion used", new Callable<Boolean>() {
            public Boolean call() {
                return potion.count == count - 1;
            }
        });
        assertEquals(Math.min(HeroActor.maxHp, 1 + HeroActor.maxHp * potion.power / 100), HeroActor.hp);
    }

    @Test
    public void d_skillsPageAddsAPointAndBindsTheSkillToAShortcut() {
        // a new game starts every skill at its cap; the scripts' skill reset (event 61) clears them
        EquipmentScreen.resetSkillLevels();
        // One point, so spending it must leave 0.
        HeroActor.skillPoints = 1;
        final int level = EquipmentScreen.skillLevels[0];
        LevelRun.openCharacterMenu(2, "runSkillTab");
        GameRun.press(-5);
        LevelRun.waitIn("runSkillGrid");
        GameRun.press(-5);
        LevelRun.waitIn("runActiveSkillMenu");
        GameRun.press(-5);
        GameRun.waitFor("the point spent", new Callable<Boolean>() {
            public Boolean call() {
                return EquipmentScreen.skillLevels[0] == level + 1;
            }
        });
        assertEquals(0, HeroActor.skillPoints);
        // Cleared so the wait below can only pass once the binding is made.
        HeroActor.boundSkillIds[0] = -1;
        GameRun.press(-5);
        LevelRun.waitIn("runActiveSkillMenu");
        // -2 moves from the skill menu's first entry to the next before -5 opens the shortcut
        // binding.
        GameRun.press(-2);
        GameRun.press(-5);
        LevelRun.waitIn("bindSkillShortcut");
        GameRun.press(-5);
        GameRun.waitFor("skill 0 on the first shortcut", new Callable<Boolean>() {
            public Boolean call() {
                return HeroActor.boundSkillIds[0] == 0;
            }
        });
    }

    @Test
    public void e_divineWeaponAsksToConfirmAndEndsUnpaid() throws Exception {
        // Sets item 0's state to 1; the test asserts it is still 1 after leaving.
        EquipmentScreen.itemStates[0] = 1;
        int weapons = countWeapons();
        LevelRun.openCharacterMenu(3, "runArtifactTab");
        GameRun.press(-5);
        LevelRun.waitIn("runArtifactShop");
        GameRun.press(-5);
        LevelRun.waitIn("selectFromMenu");
        GameRun.press(-5);
        LevelRun.waitIn("showTextDialog");
        // -6 leaves the confirmation without accepting, so neither the state nor the count of
        // weapon 2 changes.
        GameRun.press(-6);
        LevelRun.waitOut("showTextDialog");
        assertEquals(1, EquipmentScreen.itemStates[0]);
        assertEquals(weapons, countWeapons());
    }

    @Test
    public void f_goldShopSellsAWeaponForItsPrice() {
        // 1000 gold covers the price, which is read from statTable[2][6]; a price of 300 would
        // leave 700.
        HeroActor.gold = 1000;
        final int weapons = countWeapons();
        LevelRun.openCharacterMenu(4, "runShopTab");
        GameRun.press(-5);
        LevelRun.waitIn("runCategoryMenu");
        GameRun.press(-5);
        LevelRun.waitIn("runWeaponShop");
        GameRun.press(-5);
        LevelRun.waitIn("runBuyLoop");
        GameRun.press(-5);
        GameRun.waitFor("the weapon bought", new Callable<Boolean>() {
            public Boolean call() {
                return countWeapons() == weapons + 1;
            }
        });
        assertEquals(1000 - HeroActor.statTable[2][6], HeroActor.gold);
    }

    /**
     * Counts bag entries of weapon id 2, the weapon the shop and divine-weapon tests check; empty
     * cells are null and skipped.
     */
    static int countWeapons() {
        int n = 0;
        for (UnitData[] row : EquipmentScreen.weaponGrid) {
            for (UnitData u : row) {
                n += u != null && u.id == 2 ? 1 : 0;
            }
        }
        return n;
    }
}
