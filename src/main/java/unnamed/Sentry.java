/*
 * Runs a timed effect actor whose behaviour is chosen by three fields: typeId picks the contact
 * phase in updateLogic, action picks the motion and mode picks the target. Each updateVisuals call
 * first runs updateSpawner, then, while the actor is unpaused and animating, moves it and checks
 * hits against either enemies (mode 0) or the player (mode 1). pauseFrames is the shared gate: it
 * hides the sprite in drawAndAdvance and draw, blocks motion and hits, and is counted down by
 * nextFrame. delayTicks counts completed animations in nextFrame until the actor stops animating.
 */
package unnamed;

import app.animation.Sprite;
import game.render.TranslatedGraphics;

public class Sentry extends Actor {
    public int pauseFrames;
    public int savedPauseFrames;
    public int phase;
    public int action;
    public int delayTicks;
    public int mode;

    boolean spawnPending;
    boolean triggered;

    static final int PHASE_STOP_ON_HIT = 0;
    static final int PHASE_HIT_PER_CONTACT = 1;
    static final int MODE_SHOOT = 3;
    static final int ACTION_ORBIT = 1;
    static final int ACTION_STRAIGHT = 2;

    public Sentry(GameScene world) {
        super(world);
    }
    public void setTriggered(boolean state) {
        this.triggered = state;
    }

    static short[][] cellLayouts = new short[10][];
    @Override
    public Object copy(Sprite template) {
        // The copy takes this actor's world, not the template's; the three box and stat arrays are
        // cloned, so editing a copy's hitBox leaves the template alone, while frames and pivot are
        // shared by reference.
        Sentry copy = new Sentry(this.world);
        copy.scene   = template.scene;
        copy.typeId   = template.typeId;
        copy.frames   = template.frames;
        copy.animation   = template.animation;
        copy.prevAnimation   = template.prevAnimation;
        copy.frameIndex   = template.frameIndex;
        copy.imageIndex   = template.imageIndex;
        copy.frameTicks   = template.frameTicks;
        copy.looping    = template.looping;
        copy.animEnded   = template.animEnded;
        copy.drawLayer  = template.drawLayer;
        copy.team   = template.team;
        copy.flags   = template.flags;
        copy.mirrorX    = template.mirrorX;
        copy.mirrorY   = template.mirrorY;
        copy.visible   = template.visible;
        copy.animating    = template.animating;
        copy.onScreen  = template.onScreen;
        copy.stopAtEnd   = template.stopAtEnd;
        copy.screenRelative  = template.screenRelative;
        copy.posX   = template.posX;
        copy.posY   = template.posY;
        copy.velocityX   = template.velocityX;
        copy.velocityY   = template.velocityY;
        copy.pivot   = template.pivot;
        copy.hitBox  = new short[template.hitBox.length];
        System.arraycopy(template.hitBox, 0, copy.hitBox, 0, template.hitBox.length);
        copy.attackBox  = new short[template.attackBox.length];
        System.arraycopy(template.attackBox, 0, copy.attackBox, 0, template.attackBox.length);
        copy.stats   = new short[template.stats.length];
        System.arraycopy(template.stats, 0, copy.stats, 0, template.stats.length);
        // Runs after typeId is copied so the phase is derived from the template's type.
        copy.updateLogic();
        return copy;
    }

    @Override
    public void updateLogic() {
        super.updateLogic();
        // Types outside both lists keep their current phase; on a fresh instance that is the int
        // default 0, which equals PHASE_STOP_ON_HIT.
        if (this.typeId == 5 || this.typeId == 22 || this.typeId == 55) {
            this.phase = PHASE_STOP_ON_HIT;
        } else if (this.typeId == 16 || this.typeId == 54 || this.typeId == 11 || this.typeId == 98 || this.typeId == 3) {
            this.phase = PHASE_HIT_PER_CONTACT;
        }
    }
    @Override
    public void setBaseOffset(int x, int y) {
        this.baseX = x;
        this.baseY = y;
    }

    @Override
    public void drawAndAdvance(TranslatedGraphics g, int cameraX, int cameraY) {
        if (this.animating) {
            // A paused sentry is not drawn, but nextFrame still runs so the pause counts down.
            if (this.pauseFrames == 0) {
                this.draw(g, cameraX, cameraY);
            }
            this.nextFrame();
        }
    }
    public void setAttackPower(int power) {
        this.attackPower = power;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setPauseFrames(int frames) {
        // Keeps the old pause so nextFrame can restore it once. Example: from pauseFrames 0,
        // setPauseFrames(3) stores 0, three frames are skipped, then the restore sets both fields
        // to 0 and frames advance every call.
        this.savedPauseFrames = this.pauseFrames;
        this.pauseFrames = frames;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setDelayTicks(int ticks) {
        this.delayTicks = ticks;
    }

    @Override
    public void updateVisuals() {
        // Runs every update, even while paused or stopped, so spawns and reloads are not delayed
        // by the pause.
        this.updateSpawner();
        if (this.pauseFrames <= 0 && this.animating) {
            switch (this.action) {
                case ACTION_ORBIT:
                    this.advanceMotion();
                    break;
                case ACTION_STRAIGHT:
                    this.updateVelocityFromAngle();
                    break;
            }

            // Modes other than 0 and 1, such as the 2 given to spawned effects, do no hit checks
            // here.
            switch (this.mode) {
                case 0:
                    // Re-anchors the base on the player's current position every update.
                    this.setBaseOffset(Actor.sPlayer.posX, Actor.sPlayer.posY);

                    this.attackNearby();
                    break;
                case 1:
                    this.checkTrigger();

                    // striking is set by checkTrigger in this same update. The player's struck
                    // flag is rewritten on every mode-1 update.
                    if (this.striking && !HeroActor.shielded) {
                        Actor.sPlayer.setStruck(true);
                        Actor.sPlayer.takeHit(this);
                    } else {
                        Actor.sPlayer.setStruck(false);
                    }
                    break;
            }
        }
    }

    public void setRect(int originX, int originY, int radius, int radiusStep, int angleStep) {
        this.setBaseOffset(originX, originY);
        this.setSize(radius, radiusStep, angleStep);
    }

    @Override
    public void draw(TranslatedGraphics g, int cameraX, int cameraY) {
        if (this.pauseFrames <= 0 && this.frames != null) {
            super.draw(g, cameraX, cameraY);
        }
    }

    public void setSize(int radius, int radiusStep, int angleStep) {
        this.orbitX = radius;
        // One radius fills both orbit axes, so the orbit set here is always circular.
        this.orbitY = radius;
        this.orbitRadiusStep = radiusStep;
        this.orbitAngleStep = angleStep;
    }

    public void updateSpawner() {
        if (!this.animEnded) {
            return;
        }

        // Type 16 spawns a pooled effect of type 20 at its own position each update after its
        // animation has ended; a delay of 1 makes that effect stop after one full animation.
        if (this.typeId == 16) {
            Sentry spawned = (Sentry)this.world.findEffect(20);
            if (spawned == null) {
                // An empty pool returns early, which also skips the pending reload below for this
                // update.
                return;
            }

            spawned.setDelayTicks(1);
            spawned.drawLayer = this.drawLayer;

            this.world.placeSprite((Sprite)spawned, this.animation, this.posX, this.posY);

            spawned.setMode(2);
        }

        if (this.spawnPending && this.delayTicks == 0) {
            this.spawnPending = false;

            this.unload();

            // Walks the sprite array backward and restarts every idle sprite of the same type with
            // frame set 23.
            for (int i = this.world.sprites.length; --i > -1; ) {
                Actor other = (Actor) this.world.sprites[i];

                if (other.typeId == this.typeId && !other.animating) {
                    other.loadFrameSet(23, 0);
                }
            }
        }
    }

    public void attackNearby() {
        this.setStriking(false);

        // Only entries flagged 0x800 are treated as Enemy; each one is checked against this
        // sentry's hit box.
        for (int i = this.world.sortedCount; --i > -1; ) {
            if ((this.world.animList[i].flags & 0x800) != 0) {
                Enemy enemy = (Enemy)this.world.animList[i];

                if (!enemy.active && this.collidesWithHitBox((Sprite) enemy, true)) {
                    if (enemy.typeId != 65 && enemy.typeId != 66) {
                        // Each connecting hit adds one to the combo count, and the damage is
                        // credited to the player.
                        this.world.comboCount++;
                        this.world.comboX = -100;
                        enemy.setStruck(true);

                        // Knockback applies only when takeDamage returns false, flag 0x10000 is
                        // clear and the enemy type is below 5; the negated speed pushes the enemy
                        // back.
                        if (!enemy.takeDamage(false, Actor.sPlayer) && (enemy.flags & 0x10000) == 0 && enemy.type < 5) {
                            enemy.playDirectionalAnim(0, 1, 2);
                            enemy.setSpeed(-this.speed);
                            enemy.updateVelocityFromAngle();
                        }
                    }
                } else {
                    // Reached when the enemy is active or not overlapping; a type 65 or 66 enemy
                    // that overlaps is left as it was.
                    enemy.setStruck(false);
                }
            }
        }
    }

    public void checkTrigger() {
        this.setStriking(false);

        if (this.phase == PHASE_STOP_ON_HIT) {
            // On contact this phase strikes once and freezes the sentry by stopping its animation.
            if (this.collidesWithHitBox(Actor.sPlayer, true)) {
                this.setStriking(true);
                this.setAnimating(false);
            }
        } else if (this.phase != PHASE_HIT_PER_CONTACT || (this.typeId == 54 && this.imageIndex < 8)) {
            return;
        } else {
            if (this.collidesWithHitBox(Actor.sPlayer, true)) {
                // triggered holds while the player stays in contact, so a contact lasting three
                // updates strikes only on the first; separating clears it for the next hit.
                if (!this.triggered) {
                    this.setStriking(true);
                    this.setTriggered(true);
                }
                return;
            }

            this.setTriggered(false);
        }
    }
    @Override
    public void nextFrame() {
        if (this.pauseFrames > 0) {
            this.pauseFrames--;
        } else {
            this.setPauseFrames(this.savedPauseFrames);

            super.nextFrame();

            // delayTicks drops once per frame that finishes the animation and stops animating
            // exactly at zero; a start value of zero or less passes zero and does not stop here.
            if (this.animEnded && --this.delayTicks == 0) {
                this.setAnimating(false);
            }
        }
    }

    @Override
    public void release() {
        super.release();
        // Child parts are released along with the sentry, last first.
        if (this.parts != null) {
            int i = this.parts.length;
            while (--i > -1)
                this.parts[i].release();
        }
    }
}
