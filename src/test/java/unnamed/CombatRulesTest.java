/*
 * Calls the damage and exp methods directly on level 60's hero and its first typeId-2 enemy, with
 * no game loop running. Before each test the hero goes back to level 1 with reset skill power and
 * no exp. Each random damage roll is sampled 40 times against a band of plus or minus 10%.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Damage both ways (Enemy.takeDamage, HeroActor.takeHit), exp from a fallen foe, and the level-up
 * it brings (HeroActor.gainExp, setLevel) with the thresholds of /jyd.bin and the stats of /rd.bin.
 */
public class CombatRulesTest {

    static GameScene scene;
    static HeroActor hero;
    static Enemy enemy;

    @BeforeClass
    public static void level() {
        scene = LevelRun.offlineLevel(60);
        hero = GameScene.hero;
        // Level 60 must hold a sprite of typeId 2; the first one is the enemy for every test.
        for (int i = 0; enemy == null; i++) {
            enemy = scene.sprites[i].typeId == 2 ? (Enemy) scene.sprites[i] : null;
        }
    }

    @Before
    public void freshHero() {
        HeroActor.level = 1;
        hero.setLevel(1);
        hero.resetSkillPower();
        HeroActor.exp = 0;
    }

    /** HP an enemy on the hero's right loses to one blow. */
    private static int blow() {
        // A million HP so no blow kills it, and placed 10 px to the hero's right.
        enemy.hp = 1000000;
        enemy.posX = hero.posX + 10;
        enemy.takeDamage(false, hero);
        return 1000000 - enemy.hp;
    }

    @Test
    public void aBlowDealsStrengthLessDefenceWithinTenPercent() {
        HeroActor.critical = 0;
        enemy.defense = 100;
        // Example: strength 150 gives a base of 50, so each loss must fall between 45 and 55.
        int base = HeroActor.strength - 100;
        for (int i = 0; i < 40; i++) {
            int loss = blow();
            assertTrue(loss + " for " + base, loss >= base * 9 / 10 && loss <= base * 11 / 10);
        }
        // a defence above the strength still loses 1
        enemy.defense = HeroActor.strength + 50;
        assertEquals(1, blow());
    }

    @Test
    public void aCriticalBlowIsScaledByTheCritRatio() {
        HeroActor.critical = 100;
        enemy.defense = 0;
        // critical 100 makes every blow here critical; strength 120 with a ratio of 15 would give
        // a base of 180.
        int base = HeroActor.strength * HeroActor.criAtkRatio / 10;
        for (int i = 0; i < 40; i++) {
            int loss = blow();
            assertTrue(loss + " for " + base, loss >= base * 9 / 10 && loss <= base * 11 / 10);
        }
    }

    @Test
    public void theHeroLosesTheEnemysAttackLessHisDefenceAndAtLeastOne() {
        HeroActor.dex = 0;
        enemy.attackPower = HeroActor.defense + 100;
        // the guard skill (6), at its cap in a new game, scales what gets through by damageRatio
        int ratio = hero.hasSkill(6) ? HeroActor.damageRatio : 100;
        for (int i = 0; i < 40; i++) {
            HeroActor.hp = HeroActor.maxHp;
            hero.takeHit(enemy);
            int loss = HeroActor.maxHp - HeroActor.hp;
            // A ratio of 50 allows a loss of 45 to 55 out of the 100 points by which the attack
            // exceeds the defence.
            assertTrue(loss + " for 100", loss >= 90 * ratio / 100 && loss <= 110 * ratio / 100);
        }
        // A defence far above the attack still costs 1 HP.
        HeroActor.defense = 1000;
        HeroActor.hp = HeroActor.maxHp;
        hero.takeHit(enemy);
        assertEquals(1, HeroActor.maxHp - HeroActor.hp);
    }

    @Test
    public void expReachingTheJydThresholdRaisesTheLevelWithRdStats() throws IOException {
        // ints skips the file's leading short, so this is the first int: the exp a level-1 hero
        // needs to reach level 2.
        int threshold = ints("/jyd.bin", 1)[0];
        // without the exp skill (14), which a new game starts at its cap
        EquipmentScreen.skillLevels[14] = 0;
        // a foe of level 30 to a level-1 hero: ((30 - 1) * 2 / 10 + 1) * 10 * (1 - (1 - 30) / 10)
        int gain = 6 * 10 * 3;
        int expected = 0, points = HeroActor.skillPoints;
        // Adds 180 while the total stays below the threshold; with a threshold of 500 that is two
        // gains, 360, and the third gain reaches level 2.
        while (expected + gain < threshold) {
            hero.gainExp(30);
            expected += gain;
            assertEquals(expected, HeroActor.exp);
            assertEquals(1, HeroActor.level);
        }
        hero.gainExp(30);
        assertEquals(2, HeroActor.level);
        assertEquals("the rest is dropped", 0, HeroActor.exp);
        assertEquals(points + 1, HeroActor.skillPoints);
        // /rd.bin: a column count, then a row of stats per level; level 2 is the second row
        DataInputStream rd = new DataInputStream(getClass().getResourceAsStream("/rd.bin"));
        rd.skipBytes(2 * rd.readShort());
        // Reaching level 2 also refills HP to the new base.
        assertEquals(rd.readShort(), HeroActor.baseMaxHp);
        assertEquals(HeroActor.baseMaxHp, HeroActor.hp);
        assertEquals(rd.readShort(), HeroActor.baseStrength);
        assertEquals(rd.readShort(), HeroActor.baseDefense);
    }

    @Test
    public void aFoeTenLevelsBelowTheHeroGivesNoExp() {
        // A level-5 foe is 15 levels below a level-20 hero.
        hero.setLevel(20);
        hero.gainExp(5);
        assertEquals(0, HeroActor.exp);
        assertEquals(20, HeroActor.level);
    }

    private static int[] ints(String name, int count) throws IOException {
        DataInputStream in = new DataInputStream(CombatRulesTest.class.getResourceAsStream(name));
        in.readShort();
        int[] v = new int[count];
        for (int i = 0; i < count; i++) {
            v[i] = in.readInt();
        }
        return v;
    }
}
