/*
 * Builds level 60's scene once for the class, with the game thread held at the music prompt, and
 * then drives engine objects on it directly. The tests draw a repeat tile item into an off-screen
 * image, link a follower sprite to a template and step it, and step a sprite's frame backwards.
 * All three share the one scene and change its sprites in place, so each acts on a different
 * sprite slot.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import app.animation.Sprite;
import app.game.loop.TileObject;
import game.render.Image;

/** Engine pieces the two placeholder levels don't reach: repeat items, followers, frames stepped back. */
public class EngineTest {

    static GameScene scene;

    @BeforeClass
    public static void level() {
        // offlineLevel leaves the game thread waiting at the music prompt, so only these tests
        // move the scene's sprites.
        scene = LevelRun.offlineLevel(60);
    }

    @Test
    public void aRepeatItemRepeatingBothWaysFillsTheView() {
        TileObject item = new TileObject(scene.map);
        item.type = TileObject.TYPE_REPEAT;
        item.attrs = new short[] { 3, 100 };
        item.image = Image.createFilled(16, 16, 0xFF0000, 100);
        Image view = Image.create(scene.map.width, scene.map.height);
        item.draw(view.getGraphics(), 0, 0);
        int[] corner = new int[1];
        // Reads the view's bottom-right pixel. It is red only if the repeats in both directions
        // reached the far corner, because a single 16x16 copy at the origin leaves that corner
        // bare on a larger view.
        view.getRGB(corner, 0, 1, scene.map.width - 1, scene.map.height - 1, 1, 1);
        assertEquals(0xFF0000, corner[0] & 0xFFFFFF);
    }

    @Test
    public void aFollowerReplayingItsFirstStepKeepsTheTemplatesLooping() {
        Sprite template = scene.sprites[1], follower = scene.sprites[4];
        template.looping = true;
        template.velocityX = 2;
        follower.visible = true;
        follower.linkTemplate(template);
        // the first step records, the second replays the step linkTemplate seeded
        follower.updatePosition();
        follower.updatePosition();
        assertTrue(follower.looping);
    }

    @Test
    public void aSpriteSteppedBackFromItsFirstFrameWrapsToItsLast() {
        Sprite s = scene.sprites[5];
        s.setAnimation(1, true);
        s.previousFrame();
        assertEquals(s.frames.frameSequences[1].length - 1, s.frameIndex);
    }
}
