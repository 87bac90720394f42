/*
 * Implements a pickup that grants a reward when the player touches it. copy clones a template and
 * then runs updateLogic, which attaches one overlay part. Each visual update hides the chest
 * without reward if it hits a tile; otherwise, on player contact, it adds an item, consumable or
 * gold by typeId, shows a message and hides itself. draw renders the overlay part just below the
 * chest for every type but 68, and updateRewardText fills the scene message for the same types.
 */
package unnamed;

import app.animation.Sprite;
import game.render.TranslatedGraphics;

public class TreasureChest extends Actor {
    public TreasureChest(GameScene world) {
        super(world);
    }

    @Override
    public Object copy(Sprite template) {
        // Like the other actor copies, the new chest uses this chest's world.
        TreasureChest copy = new TreasureChest(this.world);

        copy.scene        = template.scene;
        copy.typeId       = template.typeId;
        copy.frames       = template.frames;
        copy.animation    = template.animation;
        copy.prevAnimation = template.prevAnimation;
        copy.frameIndex   = template.frameIndex;
        copy.imageIndex   = template.imageIndex;
        copy.frameTicks   = template.frameTicks;
        copy.looping      = template.looping;
        copy.animEnded    = template.animEnded;
        copy.drawLayer    = template.drawLayer;
        copy.team         = template.team;
        copy.flags        = template.flags;
        copy.mirrorX      = template.mirrorX;
        copy.mirrorY      = template.mirrorY;
        copy.visible      = template.visible;
        copy.animating    = template.animating;
        copy.onScreen     = template.onScreen;
        copy.stopAtEnd    = template.stopAtEnd;
        copy.screenRelative = template.screenRelative;
        copy.posX         = template.posX;
        copy.posY         = template.posY;
        copy.velocityX    = template.velocityX;
        copy.velocityY    = template.velocityY;
        copy.pivot        = template.pivot;

        // Cloning these arrays lets each chest change its boxes and stats without touching the
        // template.
        copy.hitBox       = new short[template.hitBox.length];
        System.arraycopy(template.hitBox, 0, copy.hitBox, 0, template.hitBox.length);
        copy.attackBox    = new short[template.attackBox.length];
        System.arraycopy(template.attackBox, 0, copy.attackBox, 0, template.attackBox.length);
        copy.stats        = new short[template.stats.length];
        System.arraycopy(template.stats, 0, copy.stats, 0, template.stats.length);

        // Runs last so the setup works on the fully copied state. It allocates one part and
        // reconfigures parts[0].
        copy.updateLogic();
        return copy;
    }

    @Override
    public void updateLogic() {
        super.updateLogic();
        // Creates the single part that draw later reads as parts[0].
        this.allocateParts(1);

        // Set up the overlay part
        this.parts[0].loadFrameSet(62, 0);
        this.parts[0].setDelayTicks(10000);
        this.parts[0].setAnimating(true);
    }

    @Override
    public void setAnimation(int anim, boolean force) {
        super.setAnimation(anim, force);
    }

    public void updateRewardText() {
        // Clearing first leaves the message null for type 68 and for unlisted types.
        this.world.message = null;

        if (this.typeId == 59) {
            // The row is chosen by animation; column 0 holds the displayed text.
            this.world.message = EquipmentScreen.inlayStoneTexts[this.animation][0];
        } else if (this.typeId == 57) {
            this.world.message = EquipmentScreen.itemTexts[this.animation][0];
        } else if (this.typeId == 58) {
            // For type 58, animation 3 gets a fixed literal instead of a table entry. Other
            // animations are offset by 5, so animation 2 reads itemTexts[7].
            if (this.animation == 3) {
                this.world.message = "\u6253\u6298\u5361";
            } else {
                this.world.message = EquipmentScreen.itemTexts[this.animation + 5][0];
            }
        }
        else if (this.typeId == 68) {

        }
        // The popup timer is reset to 10 even when no text was set.
        GameScene.popupTimer = 10;
    }

    @Override
    public void updateVisuals() {
        super.updateVisuals();

        // A tile collision takes priority and removes the chest without granting anything.
        if (this.resolveTileCollision()) {
            this.hide();
            this.setAnimating(false);
        } else if (this.collidesWithHitBox((Sprite) Actor.sPlayer, true)) {
            StringBuffer buf = EquipmentScreen.resetTextBuffer();
            String itemName;
            if (this.typeId == 59) {
                // The forge item id is offset by 8 from the name row, so animation 2 adds forge
                // item 10 but shows inlayStoneTexts[2].
                EquipmentScreen.addForgeItem(this.animation + 8, 1);
                itemName = EquipmentScreen.inlayStoneTexts[this.animation][0];
                buf.append("\u83b7\u5f97").append(itemName);
                this.world.showMessage(buf.toString());
            } else if (this.typeId == 57) {
                EquipmentScreen.addForgeItem(this.animation, 1);
                itemName = EquipmentScreen.itemTexts[this.animation][0];
                buf.append("\u83b7\u5f97").append(itemName);
                this.world.showMessage(buf.toString());
            } else if (this.typeId == 58) {
                // The consumable is always granted, but animation 3 shows no message.
                EquipmentScreen.addConsumable(this.animation + 5, 1);
                if (this.animation != 3) {
                    itemName = EquipmentScreen.itemTexts[this.animation + 5][0];
                    buf.append("\u83b7\u5f97").append(itemName);
                    this.world.showMessage(buf.toString());
                }
            } else if (this.typeId == 68) {
                // Type 68 grants a random amount of gold between 1 and 300 and shows that amount.
                int gold = GameConstants.randomBetween(1, 300);
                Actor.sPlayer.addGold(gold);
                buf.append("\u83b7\u5f97\u91d1\u94b1").append(gold);
                this.world.showMessage(buf.toString());
            }

            // Any player contact removes the chest, even for a type that grants nothing.
            this.hide();
            this.setAnimating(false);
        }
    }

    @Override
    public void draw(TranslatedGraphics g, int cameraX, int cameraY) {
        super.draw(g, cameraX, cameraY);

        // Type 68 draws no overlay. Other types draw parts[0] at posY + 13 with the chest's
        // drawLayer and advance it one frame per draw call.
        if (this.typeId != 68) {
            // The part is re-placed and given the chest's layer on every draw, so it follows the
            // chest.
            this.parts[0].drawLayer = this.drawLayer;
            this.parts[0].setAnimation(0, false);
            this.parts[0].setPosition(this.posX, this.posY + 13);
            this.parts[0].draw(g, cameraX, cameraY);
            // The overlay advances only while the chest is being drawn.
            this.parts[0].nextFrame();
        }
    }
}
