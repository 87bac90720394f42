/*
 * Puts the hero of offline level 60 at a chosen spot, moves him by one step's velocity and calls
 * resolveTileCollision directly, with no game loop running. Each test then checks where the rule
 * left him. Expected positions follow from the cell edges and the hit box's edges: -7 and 7
 * across, -12 and 3 vertically.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The map collision rule (Actor.resolveTileCollision over the map's type-3 item): a cell of 0 is
 * solid and the moving hit box is snapped against it; other cells let it pass. Level 60's map is
 * 40 x 24 cells of 16 px, solid on its border and in column 20, rows 5 to 9.
 */
public class CollisionRuleTest {

    static HeroActor hero;

    @BeforeClass
    public static void level() {
        LevelRun.offlineLevel(60);
        hero = GameScene.hero;
    }

    /** One step of the hero from (x, y) by (vx, vy), then the collision rule. */
    private static void step(int x, int y, int vx, int vy) {
        // The start of the step is set first; the rule checks from there, as
        // aStepLongerThanACellIsCheckedFromWhereItStarted relies on.
        hero.savedX = x;
        hero.savedY = y;
        hero.setPosition(x + vx, y + vy);
        hero.setVelocity(vx, vy);
        hero.resolveTileCollision();
    }

    @Test
    public void walkingRightIntoASolidCellStopsOnePixelShortOfIt() {
        step(306, 120, 6, 0);
        // hit box right edge 7: 320 - 7 - 1
        assertEquals(312, hero.posX);
        assertEquals(120, hero.posY);
    }

    @Test
    public void walkingLeftIntoTheBorderStopsAtItsEdge() {
        step(26, 120, -6, 0);
        // hit box left edge -7: 16 + 7
        assertEquals(23, hero.posX);
    }

    @Test
    public void walkingDownAndUpIntoSolidCellsStopsAtThem() {
        step(100, 362, 0, 6);
        // row 23 starts at 368; hit box bottom 3
        assertEquals(368 - 3 - 1, hero.posY);
        step(100, 30, 0, -6);
        // row 0 ends at 16; hit box top -12
        assertEquals(16 + 12, hero.posY);
    }

    @Test
    public void aDiagonalStepIntoAWallSlidesAlongIt() {
        // column 20 is x 320 to 335: snapped beside it, the hero keeps his step down
        step(311, 120, 6, 6);
        assertEquals(312, hero.posX);
        assertEquals(126, hero.posY);
        // From the right, the box's left edge at -7 stops at 336, the first pixel past column 20,
        // so the hero ends at 343.
        step(345, 120, -6, 6);
        assertEquals(336 + 7, hero.posX);
        assertEquals(126, hero.posY);
    }

    @Test
    public void openCellsLetTheHeroPass() {
        // The cells around (200, 200) are open, so the step is kept in full both ways.
        step(200, 200, 6, 0);
        assertEquals(206, hero.posX);
        step(200, 200, 0, -6);
        assertEquals(194, hero.posY);
    }

    @Test
    public void aStepLongerThanACellIsCheckedFromWhereItStarted() {
        // from left of the wall to past it in one step: the box spans the wall, which stops it
        step(300, 120, 50, 0);
        assertEquals(312, hero.posX);
    }
}
