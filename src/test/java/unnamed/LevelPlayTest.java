/*
 * Starts one new game into level 60 for the whole class and plays it on the emulated keypad. It
 * walks into a wall, attacks with a combo, casts three bound skills, strikes a pot, opens a chest
 * and walks over a treasure chest. Before each action the hero is teleported with
 * LevelRun.putHero. Outcomes are read from the hero's animation number and position and from the
 * static gold, energy and bag counts. All tests share one scene, so each works on its own object.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

import app.animation.Sprite;

/** Level 60 played as a player would: walking, fighting, skills, chests and pots (the lever: ScriptedLevelTest). */
public class LevelPlayTest {

    static HeroActor hero;

    @BeforeClass
    public static void newGame() {
        LevelRun.newGame();
        hero = GameScene.hero;
    }

    @Test
    public void arrowsAndDigitsWalkTheHeroUntilASolidCellStopsIt() {
        LevelRun.putHero(48, 192);
        GameRun.holdUntil(-4, "Right to walk right", new Callable<Boolean>() {
            public Boolean call() {
                return hero.posX > 48;
            }
        });
        // Copied to a final local for the anonymous condition below.
        final int y = hero.posY;
        GameRun.holdUntil(56, "8 to walk down", new Callable<Boolean>() {
            public Boolean call() {
                return hero.posY > y;
            }
        });
        // the map's left column is solid: the hit box (left edge -7) is snapped one cell in
        GameRun.holdUntil(52, "4 to walk left to the wall", new Callable<Boolean>() {
            public Boolean call() {
                return hero.posX <= 16 + 7;
            }
        });
        // Keeps walking left for four more frames after reaching the wall. The exact equality
        // shows the hit box stays snapped instead of drifting into the solid cell.
        GameRun.display().keyPressed(52);
        GameRun.frames(4);
        GameRun.display().keyReleased(52);
        assertEquals(16 + 7, hero.posX);
    }

    @Test
    public void fireAttacksHoldingItCombosAndBoundKeysCastSkills() {
        LevelRun.putHero(40, 340);
        // 5 starts an attack; holding it goes on to the next step of the combo
        display().keyPressed(53);
        GameRun.waitFor("an attack", new Callable<Boolean>() {
            public Boolean call() {
                // These bounds separate the first attack step (6 to 8) from the later combo steps
                // (9 to 17). The second wait passes only if holding the key moved the hero on.
                return hero.animation >= 6 && hero.animation < 9;
            }
        });
        GameRun.waitFor("a combo step", new Callable<Boolean>() {
            public Boolean call() {
                return hero.animation >= 9 && hero.animation < 18;
            }
        });
        display().keyReleased(53);
        // skills bound to 7, * and # (the skills page binds them through bindSkill; 9 is in ScriptedLevelTest)
        hero.bindSkill(0, 0);
        hero.bindSkill(2, 2);
        hero.bindSkill(4, 3);
        // castAndWait only presses once the hero stands, which means an animation below 6, so the
        // combo must finish first.
        GameRun.waitFor("the combo to end", new Callable<Boolean>() {
            public Boolean call() {
                return hero.animation < 6;
            }
        });
        int energy = HeroActor.energy;
        castAndWait(55, 30);
        // An exact difference from the energy read just before the cast, so the first skill is
        // expected to cost 150.
        assertEquals("a skill costs its energy", energy - 150, HeroActor.energy);
        castAndWait(42, 18);
        castAndWait(35, 21);
    }

    /**
     * Waits for the hero to stand, presses the key, and holds it until the animation enters the
     * three-number family starting at family, then releases. For example, family 30 accepts 30, 31
     * or 32.
     */
    private static void castAndWait(int key, final int family) {
        GameRun.waitFor("the hero to stand", new Callable<Boolean>() {
            public Boolean call() {
                return hero.animation < 6;
            }
        });
        display().keyPressed(key);
        GameRun.waitFor("key " + key + " to cast animation " + family + ".." + (family + 2), new Callable<Boolean>() {
            public Boolean call() {
                return hero.animation >= family && hero.animation <= family + 2;
            }
        });
        display().keyReleased(key);
    }

    @Test
    public void theGoldPotGivesGoldWhenStruck() {
        final Sprite pot = LevelRun.sprite(65);
        // Gold is read once. Each poll puts the hero 12 below the pot and fires again, until gold
        // rises.
        final int gold = HeroActor.gold;
        GameRun.waitFor("gold from the pot", new Callable<Boolean>() {
            public Boolean call() {
                LevelRun.putHero(pot.posX, pot.posY + 12);
                GameRun.press(-5);
                return HeroActor.gold > gold;
            }
        });
    }

    @Test
    public void theItemChestOpensIsRememberedAndDropsGoldTakenByWalkingOnIt() {
        final Enemy chest = (Enemy) LevelRun.sprite(66);
        final int gold = HeroActor.gold;
        GameRun.waitFor("the chest to open", new Callable<Boolean>() {
            public Boolean call() {
                LevelRun.putHero(chest.posX, chest.posY + 12);
                GameRun.press(-5);
                return chest.active;
            }
        });
        // Tests the chest's spawn-slot bit in level 60's flag word. For slot 3 the mask is 1 << 3
        // = 8.
        assertTrue("saved as opened", (GameMenuScreen.levelFlags[60] & 1 << chest.spawnSlot) != 0);
        // Moved onto the chest, so the gold is taken by contact alone, with no key pressed.
        LevelRun.putHero(chest.posX, chest.posY + 1);
        GameRun.waitFor("the dropped gold to be taken", new Callable<Boolean>() {
            public Boolean call() {
                return HeroActor.gold > gold;
            }
        });
    }

    @Test
    public void walkingOverTheTreasureChestGrantsItsItem() {
        final Sprite chest = LevelRun.sprite(57);
        // The chest's animation number is used as the item id, and its count is taken over the
        // stone grid.
        int before = forgeCount(chest.animation);
        LevelRun.putHero(chest.posX, chest.posY);
        GameRun.waitFor("the chest to be taken away", new Callable<Boolean>() {
            public Boolean call() {
                // The taken chest's x is set to -10000, and the test waits for that.
                return chest.posX == -10000;
            }
        });
        assertEquals(before + 1, forgeCount(chest.animation));
    }

    private static int forgeCount(int id) {
        int n = 0;
        for (UnitData[] row : EquipmentScreen.stoneGrid) {
            for (UnitData cell : row) {
                // Adds the counts of every cell with the id, so an item split over several stacks
                // is still counted in full.
                n += cell != null && cell.id == id ? cell.count : 0;
            }
        }
        return n;
    }

    private static org.microemu.DisplayAccess display() {
        return GameRun.display();
    }
}
