/*
 * Runs a hostile sprite whose behaviour is chosen by its flag bits and typeId. updateLogic maps
 * typeId to a type index, loads stats and frame tables from binary resources, and allocates child
 * part sprites; updateVisuals then sends each tick to one routine. Sprites with flag 65536 run a
 * timed action state machine (updateBoss) that spawns particles, jumps onto the player, summons
 * minions laid out by patternGrid, or fires a spread of Sentry shots. Other flag-2048 sprites
 * patrol, chase and melee or shoot at the player. Static caches (savedStats, frameCache,
 * bossFrameCache, teleportPositions) are filled from resource streams and shared by every
 * instance, so the loaders must run before applyFrame or restoreStats read them. takeDamage works
 * out damage from HeroActor statics, and on death either drops an item or clears the other enemies
 * and effects.
 */
package unnamed;

import app.animation.Sprite;
import game.render.GameCanvas;
import game.render.TranslatedGraphics;
import app.game.loop.GameLoop;
import app.game.loop.Scene;
import app.sms.Tools;
import java.io.DataInputStream;
import java.io.IOException;

public class Enemy extends Actor {
    
	/**
	 * Index derived from typeId in updateLogic. It picks the routine in updateVisuals, the rows of
	 * frameCache and bossFrameCache, and the record read by loadPositions. A typeId missing from
	 * the lists leaves it at 0.
	 */
	public int type;
	/**
	 * hp, defense and attackPower, in that order. Once the array exists, later loadStats calls
	 * copy from it instead of reading the file, whatever level they are given.
	 */
	static int[] savedStats;
	/**
	 * Five (x, y) points. loadPositions overwrites them in place, and updateBoss and updateVisuals
	 * pick one with randomBetween(0, 4).
	 */
	public static short[][] teleportPositions = new short[][]{{80, 144}, {128, 112}, {160, 128}, {240, 112}, {228, 160}};

	/**
	 * updateBoss reads rows type/3, type/3+1 and type/3+2 and picks a value between the first and
	 * last byte of the row; the middle bytes are not read. Example: type 0 uses row 0 {3, 4}, so
	 * attackKind comes from randomBetween(3, 4).
	 */
	public static byte[][] attackParamGrid = new byte[][]
	{
		new byte[] {3, 4}, new byte[] {1, 2, 0}, new byte[] {2, 3, 0}, new byte[] {0, 1}, new byte[] {1, 2, 0}, new byte[] {1},
		new byte[] {0, 1, 2}, new byte[] {1, 2, 0}, new byte[] {2}, new byte[] {1, 2, 3}, new byte[] {1, 2, 0}, new byte[] {2, 3, 6, 0},
		new byte[] {0, 2, 4}, new byte[] {1, 2, 0}, new byte[] {1}, new byte[] {1, 3, 4}, new byte[] {1, 2, 0}, new byte[] {1},
		new byte[] {0, 2, 3, 4}, new byte[] {1, 2, 0}, new byte[] {2, 3, 5, 6}
	};
	/**
	 * Seven grids of cells. In updateBoss each non-zero cell places one minion and zero cells are
	 * skipped; values 1 to 4 all take the same path. Example: pattern 0 is a 3 by 3 block of nine
	 * minions.
	 */
	public static byte[][][] patternGrid = new byte[][][] 
	{
    	{ {1, 1, 1}, {1, 1, 1}, {1, 1, 1} },

    	{ {1, 1, 1, 1}, {1, 1, 1, 1}, {1, 1, 1, 1} },

    	{ {0, 1, 1, 0}, {1, 2, 2, 1}, {1, 2, 2, 1}, {1, 2, 2, 1}, {0, 1, 1, 0} },

    	{ {3, 1, 1, 3}, {1, 2, 2, 1}, {1, 2, 2, 1}, {1, 2, 2, 1}, {3, 1, 1, 3} },
    	
    	{ {3, 3, 3}, {3, 2, 3}, {3, 3, 3} },
    	
    	{ {0, 3, 3, 0}, {3, 1, 1, 3}, {3, 2, 2, 3}, {3, 1, 1, 3}, {0, 3, 3, 0} },
    	
    	{ {4, 4, 4, 4}, {4, 2, 2, 4}, {4, 2, 2, 4}, {4, 2, 2, 4}, {4, 4, 4, 4} }
	};
    /**
     * Created by loadFrames with 27 rows, three for each type from 0 to 8. applyFrame reads row
     * type*3 + animation%3.
     */
    static short[][] frameCache = (short[][]) null;
    /**
     * One row per flag-65536 type, filled by loadBossFrames and read by applyFrame at row type.
     */
    static short[][] bossFrameCache = new short[7][];
	public int attackKind;
    boolean active;
    boolean paused;
    boolean orbiting;
	/**
	 * -1 means stopped. tickCountdown only advances it once it is 0 or more.
	 */
	int countdown = -1;
    /**
     * Set for types below 5. checkPatrol alerts only charged enemies.
     */
    boolean charged;
    /**
     * Ticks spent active before checkIdle calls resetState(true). It returns to 200 each time it
     * runs out.
     */
    int respawnTimer = 200;
    /**
     * Counts down during each updateBoss action. At 0 the action ends and the sprite may move to a
     * teleport point.
     */
    public int burstTimer = 80;
    int defense;
    public int leapVariant;
    public int summonPattern;
    /**
     * Ticks spent active before checkIdle hides the sprite. It returns to 30 each time it runs
     * out.
     */
    private int idleTimer = 30;
	int hp;
	int maxHp;
	int originX;
	int originY;
    /**
     * Tick counter for wander, which turns on every 10th tick.
     */
    private int frameTick;
	/**
	 * -1 means a new action is needed, -2 means the action is done and burstTimer is running out,
	 * and 0 to 4 are actions in progress.
	 */
	public int actionState = -1;
    public int lastAction;
    /**
     * When false, updateMelee and updateLaunch attack every tick without checking range.
     * checkPatrol and the summon action clear it.
     */
    boolean canHit = true;
    public Enemy(GameScene scene)
    {
        super(scene);
    }

    /**
     * Frames and animation data are shared with the template, and per-instance state comes from
     * rerunning updateLogic on the copied flags.
     */
    @Override
    public Object copy(Sprite template)
    {
        Sprite copy = new Enemy(world);
        copy.scene = template.scene;
        copy.typeId = template.typeId;
        copy.frames = template.frames;
        copy.animation = template.animation;
        copy.prevAnimation = template.prevAnimation;
        copy.frameIndex = template.frameIndex;
        copy.imageIndex = template.imageIndex;
        copy.frameTicks = template.frameTicks;
        copy.looping = template.looping;
        copy.animEnded = template.animEnded;
        copy.drawLayer = template.drawLayer;
        copy.team = template.team;
        copy.flags = template.flags;
        copy.mirrorX = template.mirrorX;
        copy.mirrorY = template.mirrorY;
        copy.visible = template.visible;
        copy.animating = template.animating;
        copy.onScreen = template.onScreen;
        copy.stopAtEnd = template.stopAtEnd;
        copy.screenRelative = template.screenRelative;
        copy.posX = template.posX;
        copy.posY = template.posY;
        copy.velocityX = template.velocityX;
        copy.velocityY = template.velocityY;
        copy.pivot = template.pivot;
        // hitBox, attackBox and stats are copied rather than shared, because checkPatrol writes
        // stats[1] of other enemies when it alerts a group.
        copy.hitBox = new short[template.hitBox.length];
        System.arraycopy(template.hitBox, 0, copy.hitBox, 0, template.hitBox.length);
        copy.attackBox = new short[template.attackBox.length];
        System.arraycopy(template.attackBox, 0, copy.attackBox, 0, template.attackBox.length);
        copy.stats = new short[template.stats.length];
        System.arraycopy(template.stats, 0, copy.stats, 0, template.stats.length);
        // Rebuilds type, stats and parts, which copying fields alone does not set. When flag 4096
        // is set, this also takes a new spawn slot.
        copy.updateLogic();
        return copy;
    }

    @Override
    public void updateLogic()
    {
        int savedState = 0;
        // The base setup runs first, so flags and typeId are in place before the checks below.
        super.updateLogic();
        if ((flags & 2048) != 0)
        {
            setSpeed(2);
            setOrigin(posX, posY);
            loadStats("/ed.bin", GameLoop.level);
            // maxHp is captured before the flag-65536 scaling below. Only the non-65536 path
            // passes it to setBonus.
            maxHp = hp;
            if ((flags & 65536) != 0)
            {
                if (typeId == 64)
                    type = 0;
                else
                if (typeId == 63)
                    type = 1;
                else
                if (typeId == 30)
                    type = 2;
                else
                if (typeId == 38)
                    type = 3;
                else
                if (typeId == 69)
                    type = 4;
                else
                if (typeId == 70)
                    type = 5;
                else
                if (typeId == 71)
                    type = 6;
                // Scales hp by ten and then rounds it down to a multiple of 10000. Example: 2345
                // becomes 23450, then 20000; any value below 1000 ends at 0.
                hp = hp * 10;
                hp = hp / 10000 * 10000;
                world.setTargetHp(hp);
                loadBossFrames("/bc.bin");
                allocateParts(2);
                parts[0].loadFrameSet(6, 0);
                parts[1].loadFrameSet(17, 0);
                // loadPositions reads the record for type, so type must already be set; the sprite
                // then starts at point 2.
                loadPositions("/bd.bin");
                setPositionFrom(teleportPositions[2]);
            } else
            if ((flags & 2048) != 0)
            {
            	// Rectangle from (-7, -16) to (7, 0) around the position, in the left, top, right,
            	// bottom order that collidesWith reads.
            	hitBox[0] = -7;
            	hitBox[1] = -16;
            	hitBox[2] = 7;
            	hitBox[3] = 0;
                if (typeId == 2)
                    type = 0;
                else
                if (typeId == 24)
                    type = 1;
                else
                if (typeId == 27)
                    type = 2;
                else
                if (typeId == 28)
                {
                	 hitBox[0] = -7;
                     hitBox[1] = -16;
                     hitBox[2] = 7;
                     hitBox[3] = 0;
                     // Gives typeId 28 an attack box 219 wide and 178 tall.
                     attackBox[0] = -104;
                     attackBox[1] = -89;
                     attackBox[2] = 115;
                     attackBox[3] = 89;
                    type = 3;
                } else
                if (typeId == 29)
                    type = 4;
                else
                if (typeId == 32)
                    type = 5;
                else
                if (typeId == 35)
                    type = 6;
                else
                if (typeId == 65)
                    type = 7;
                else
                if (typeId == 66)
                    type = 8;
                // Only types 0 to 3 run updateMelee, the path that calls applyFrame on frameCache.
                if (type < 4)
                    loadFrames("/ec.bin");
                // Types below 5 get parts 0 to 3, which drawParts and checkPatrol use; higher
                // types get only part 0, and drawParts draws nothing more for them.
                if (type < 5)
                {
                    allocateParts(4);
                    parts[0].loadFrameSet(6, 0);
                    parts[1].loadFrameSet(17, 0);
                    parts[3].loadFrameSet(19, 0);
                    parts[2].loadFrameSet(18, 0);
                    setCharged(true);
                } else
                {
                    allocateParts(1);
                    parts[0].loadFrameSet(6, 0);
                }
            }
        }
        if ((flags & 4096) != 0)
        {
            // bit per spawn slot in the level's saved flags
            if ((GameMenuScreen.levelFlags[GameLoop.level] & 1 << Actor.spawnCounter) != 0)
                savedState = 1;
            // Animation 0, or 1 when this slot's save bit is set. A set bit also marks the sprite
            // active, and typeId 65 shows animation 2 in that case.
            animation = savedState;
            if (animation == 1)
            {
                setActive(true);
                if (typeId == 65)
                    animation = 2;
            }
            // spawnSlot records this enemy's slot. tickCountdown uses it to set the matching save
            // bit.
            spawnSlot = Actor.spawnCounter;
            // Slots are handed out in the order updateLogic runs on flag-4096 sprites, so changing
            // that order moves which save bit each one uses.
            Actor.spawnCounter++;
        }
    }

    private void tickCountdown()
    {
        if (countdown > -1)
        {
            countdown++;
            // Once countdown has been started elsewhere, this acts after more than 50 ticks in the
            // struck, inactive state. It opens, drops loot and records the save bit so
            // updateLogic restores it as opened.
            if (countdown > 50 && struck && !active)
            {
                setAnimation(2, false);
                setActive(true);
                dropLoot();
                GameMenuScreen.levelFlags[GameLoop.level] |= 1 << spawnSlot;
            }
        }
        // An inactive sprite drops back to animation 0 on every tick the player is not attacking.
        if (!active && !Actor.sPlayer.attacking)
            setAnimation(0, false);
    }

    public void setActive(boolean flag)
    {
        active = flag;
    }

    @Override
    public void setAnimation(int newAnim, boolean force)
    {
        super.setAnimation(newAnim, force);
        // For these typeIds, animations 4 and 5 mark an attack in progress through setAttacking,
        // and animation 6 stops and pauses the enemy.
        if (typeId == 2 || typeId == 24 || typeId == 27 || typeId == 28 || typeId == 29 || typeId == 32 || typeId == 35)
        {
            if (newAnim > 3 && newAnim < 6)
                setAttacking(true);
            else
                setAttacking(false);
            if (newAnim == 6)
            {
                setActive(true);
                setVelocity(0, 0);
                setPaused(true);
            }
        }
    }

    public void setPaused(boolean flag)
    {
        paused = flag;
    }

    /**
     * Checks in order: companionMode freezes every enemy, then orbiting, then flag 65536, then
     * flag 2048 by type. Type 8 gets only the base update.
     */
    @Override
    public void updateVisuals()
    {
        super.updateVisuals();
        if (Actor.sPlayer.companionMode)
        {
            // Steps the frame back and stops all motion while companion mode lasts.
            previousFrame();
            setSpeed(0);
            setVelocity(0, 0);
        } else
        if (orbiting)
        {
            setBaseOffset(Actor.sPlayer.posX, Actor.sPlayer.posY - 10);
            advanceMotion();
            playDirectionalAnim(0, 1, 2);
            // A flag-65536 sprite has a 1 in 30 roll each tick to leave orbit, jump to a random
            // teleport point and start action 4.
            if ((flags & 65536) != 0 && GameConstants.randomBetween(1, 30) == 1)
            {
                setPositionFrom(teleportPositions[GameConstants.randomBetween(0, 4)]);
                setActionState(4);
                orbiting = false;
            }
        } else
        if ((flags & 65536) != 0)
            updateBoss();
        else
        if ((flags & 2048) != 0)
            if (type < 4)
            	updateMelee();
            else
            if (type == 4)
            	updateRanged();
            else
            if (type == 5)
            	updateCharge();
            else
            if (type == 6)
            	updateLaunch();
            else
            if (type == 7)
                tickCountdown();
    }

    /**
     * Each check returns true to end the tick. While attacking is set, applyFrame tests the
     * attack frames against the player until the animation ends.
     */
    final void updateMelee()
    {
        if (checkIdle())
            return;
        if (checkPatrol())
            return;
        if (checkBlocked())
            return;
        if (checkStruck())
            return;
        if (attacking)
        {
            applyFrame(frameCache);
            if (animEnded)
                setAttacking(false);
        } else
        if (canHit && collidesWithAttack(Actor.sPlayer, false))
            tryAttack();
        else
        if (!canHit)
            tryAttack();
        else
            wander();
    }

    /**
     * Velocity is zeroed each tick, so this enemy never moves; it only turns and shoots.
     */
    final void updateCharge()
    {
        setVelocity(0, 0);
        if (active)
        {
            setAnimation(6, false);
            looping = false;
        } else
        if (!checkStruck())
            if (attacking)
            {
                if (animEnded)
                    setAttacking(false);
            } else
            {
                playDirectionalAnim(3, 4, 5);
                if (canHit && collidesWithAttack(Actor.sPlayer, false))
                    if (animation != 3 && animation != 4)
                    {
                        if (mirrorX)
                            fireShot(55, -20, -30);
                        else
                        if (!mirrorX)
                            fireShot(55, 20, -30);
                    } else
                    {
                        fireShot(55, 0, 0);
                    }
            }
    }

    /**
     * Like updateCharge, but launchAt places its effect on the player instead of firing it from
     * this sprite.
     */
    final void updateLaunch()
    {
        setVelocity(0, 0);
        if (active)
        {
            setAnimation(6, false);
            looping = false;
        } else
        if (!checkStruck())
            if (attacking)
            {
                if (animEnded)
                    setAttacking(false);
            } else
            if (canHit && collidesWithAttack(Actor.sPlayer, false))
                launchAt(54);
            else
            if (!canHit)
                launchAt(54);
            else
            if (animation != 6)
                setAnimation(0, false);
    }

    public void launchAt(int effectId)
    {
        // Only non-attack animations (below 3) place the effect: a Sentry on the player with delay
        // 1 and speed 0. If the pool has none left, the method returns before the attack starts.
        if (animation < 3)
        {
            Sentry spr = (Sentry)world.findEffect(effectId);
            if (spr == null)
                return;
            spr.setTriggered(false);
            world.placeSprite((Sprite)spr, 0, Actor.sPlayer.posX, Actor.sPlayer.posY);
            spr.setDelayTicks(1);
            spr.setAngleAndSpeed(angle, 0);
            spr.setAction(Sentry.ACTION_STRAIGHT);
            spr.drawLayer = drawLayer;
            spr.setMode(1);
            spr.setAttackPower(attackPower);
        }
        // (animation + 3) % 6 maps 0 to 2 onto the attack animations 3 to 5 and back again.
        // Example: 1 becomes 4.
        setAnimation((animation + 3) % 6, false);
        setAttacking(true);
        restorePosition();
        setVelocity(0, 0);
    }

    /**
     * Moves at speed 2. dir 0 gives y velocity -2, 1 gives +2 on y, 2 gives +2 on x, and 3 reuses
     * animation 2 mirrored with -2 on x.
     */
    public void turnTo(int dir)
    {
        pivot = 2;
        if (dir == 3)
        {
            setMirrorX(true);
            setAnimation(2, false);
            setVelocity(-pivot, 0);
        } else
        {
            setMirrorX(false);
            setAnimation(dir, false);
            switch (animation)
            {
            default:
                break;

            case 0:
                setVelocity(0, -pivot);
                break;

            case 1:
                setVelocity(0, pivot);
                break;

            case 2:
                setVelocity(pivot, 0);
                break;
            }
        }
    }

    public void setActionState(int newState)
    {
        // The waiting states -2 and -1 leave the last action as it was.
        if (actionState >= 0)
            lastAction = actionState;
        actionState = newState;
    }

    public void setOrigin(int x, int y)
    {
        originX = x;
        originY = y;
    }

    /**
     * Runs the same chain of checks as updateMelee, but never calls applyFrame; while attacking it
     * only waits for the animation to end.
     */
    final void updateRanged()
    {
        if (checkIdle())
            return;
        if (checkPatrol())
            return;
        if (checkBlocked())
            return;
        if (checkStruck())
            return;
        if (attacking)
        {
            if (animEnded)
                setAttacking(false);
        } else
        if (canHit && collidesWithAttack(Actor.sPlayer, false))
        {
            if (animation != 3 && animation != 4)
            {
                if (mirrorX)
                    fireShot(55, -20, -30);
                else
                    fireShot(55, 20, -30);
            } else
            {
                fireShot(55, 0, 0);
            }
        } else
        {
            wander();
        }
    }

    /**
     * Every 10th call picks a random direction from 0 to 3.
     */
    public void wander()
    {
    	frameTick++;
        if (frameTick % 10 == 0)
            turnTo(GameConstants.randomBetween(0, 3));
    }

    /**
     * While struck the enemy stays still and the caller skips its tick. The flag clears once the
     * player's animation drops below 6.
     */
    public boolean checkStruck()
    {
        boolean flag = false;
        if (struck)
        {
            setVelocity(0, 0);
            if (Actor.sPlayer.animation < 6)
                setStruck(false);
            flag = true;
        }
        return flag;
    }

    /**
     * Tiles are ignored in bonusMode. On a tile hit the sprite steps back to its previous
     * position, stops, and the tick ends.
     */
    public boolean checkBlocked()
    {
        boolean flag = false;
        if (!world.bonusMode && resolveTileCollision())
        {
            restorePosition();
            setVelocity(0, 0);
            flag = true;
        }
        return flag;
    }

    /**
     * While stats[1] is 1 the enemy walks along its current axis and turns back once it is more
     * than stats[2] from its origin. The tick ends there unless the player is inside the attack
     * box. In that case every charged enemy with the same stats[0], this one included, leaves
     * patrol with speed 19 and canHit cleared, and the method returns false.
     */
    public boolean checkPatrol()
    {
        boolean flag = true;
        int chance;
        if (!world.bonusMode && stats[1] == 1)
        {
            int dir;
        	// Example: animation 0, stats[2] of 40, originY 200 and posY 159 gives 41 > 40, so the
        	// origin moves here and the enemy turns to direction 1.
        	if (animation == 0)
                if (originY - posY > stats[2])
                {
                    setOrigin(posX, posY);
                    dir = 1;
                } else
                {
                    dir = -1;
                }
            else
            if (animation == 1)
                if (posY - originY > stats[2])
                {
                    setOrigin(posX, posY);
                    dir = 0;
                } else
                {
                    dir = -1;
                }
            else
            if (!mirrorX)
            {
                if (posX - originX > stats[2])
                {
                    setOrigin(posX, posY);
                    dir = 3;
                } else
                {
                    dir = -1;
                }
            } else
            if (mirrorX && originX - posX > stats[2])
            {
                setOrigin(posX, posY);
                dir = 2;
            } else
            {
                dir = -1;
            }
            // -1 keeps the current heading, mirrored sprites through turnTo(3) and the rest
            // through their current animation.
            if (dir != -1)
                turnTo(dir);
            else
            if (mirrorX)
                turnTo(3);
            else
                turnTo(animation);
            if (!collidesWithAttack(Actor.sPlayer, true))
                return flag;
            // alert the charged enemies of the same group
            for (int i = world.sprites.length; --i > -1;)
            if ((world.sprites[i].flags & 2048) != 0)
            {
                Enemy spr = (Enemy)world.sprites[i];
                if (spr.charged && spr.stats[0] == stats[0])
                {
                    spr.setPartAnim(3, 1, 0, spr.posX, spr.posY - spr.getCurrentHeight());
                    spr.stats[1] = 0;
                    spr.setSpeed(19);
                    spr.canHit = false;
                }
            }

            // The chance is 1000 after an alert and 1 otherwise, against randomBetween(0, 1000),
            // for showing a random sequence of part 2 above the head.
            chance = 1000;
        } else
        {
            chance = 1;
        }
        if (onScreen && GameConstants.randomBetween(0, 1000) < chance)
            setPartAnim(2, 1, GameConstants.randomBetween(0, parts[2].frames.frameSequences.length - 1), posX, posY - getCurrentHeight());
        return false;
    }

    /**
     * Returns true on every tick the sprite is active, so the update routines do nothing else
     * while it is active.
     */
    public boolean checkIdle()
    {
        boolean flag = true;
        if (active)
        {
            idleTimer--;
            if (idleTimer == 0)
            {
                idleTimer = 30;
                // After 30 active ticks, bonusMode stops the animation. Otherwise the sprite may
                // drop a consumable unless the player's animation is 36 or 28, then switches to
                // animation 6 and hides.
                if (world.bonusMode)
                {
                    setAnimating(false);
                } else
                {
                    if (Actor.sPlayer.animation != 36 && Actor.sPlayer.animation != 28)
                        maybeDropConsumable();
                    setAnimation(6, false);
                    hide();
                }
                setStruck(false);
            }
            if (!world.bonusMode)
            {
                respawnTimer--;
                if (respawnTimer == 0)
                {
                    respawnTimer = 200;
                    resetState(true);
                }
            }
        } else
        {
            flag = false;
        }
        return flag;
    }

    public void setCharged(boolean flag)
    {
        charged = flag;
    }

    /**
     * Runs only outside companion mode, and only when counterA is nonzero or bonusMode is on.
     */
    public void resetState(boolean flag)
    {
        if (!Actor.sPlayer.companionMode && (GameConstants.counterA != 0 || world.bonusMode))
        {
            if (flag && !world.bonusMode)
            {
                setPosition(originX, originY);
                // animation % 3 turns attack animations 3 to 5 back into 0 to 2, and 6 into 0.
                setAnimation(animation % 3, false);
            }
            setActive(false);
            setPaused(false);
            // Needs savedStats, so loadStats must have run first.
            restoreStats();
            parts[0].setAnimating(false);
            setPartAnim(1, 1, 0, posX, posY);
        }
    }

    @Override
    public void setSpeed(int newSpeed)
    {
        super.setSpeed(newSpeed);
    }

    public void tryAttack()
    {
        // Turns to face the player, then either starts the attack animation when the player's hit
        // box is touched or keeps chasing.
        aimAt(Actor.sPlayer);
        playDirectionalAnim(0, 1, 2);
        if (collidesWithHitBox(Actor.sPlayer, false))
        {
            setAnimation((animation + 3) % 6, false);
            setAttacking(true);
            restorePosition();
            setVelocity(0, 0);
        } else
        {
            // Chase speed grows with the level. Example: level 25 gives 25/10 + 4 = 6.
            setSpeed(world.level / 10 + 4);
            updateVelocityFromAngle();
        }
    }

    @Override
    public void draw(TranslatedGraphics g, int offsetX, int offsetY)
    {
        super.draw(g, offsetX, offsetY);
        drawParts(g, offsetX, offsetY);
    }

	/**
	 * Only active enemies of type below 5 can drop. A roll of 5 or less in 1 to 100 moves effect
	 * 0x39 onto this enemy with a random animation from 0 to 4.
	 */
	public void maybeDropGem()
	{
		if (active && type < 5)
		{
			if (GameConstants.randomBetween(1, 100) <= 5)
			{
				TreasureChest spr = (TreasureChest)world.findEffect(0x39);
				if (spr != null)
				{
					spr.setAnimation(GameConstants.randomBetween(0, 4), false);
					spr.setPosition(posX, posY);
					spr.drawLayer = drawLayer;
				}
			}
		}
	}

	public void maybeDropConsumable()
	{
		if (!active || type >= 5)
		{
			return;
		}
		if (GameConstants.randomBetween(1, 100) <= 5)
		{
			// Rolls 2 and 3 both give animation 0, so animation 0 comes up two times in three and
			// animation 1 one time in three.
			int roll = GameConstants.randomBetween(1, 3);
			TreasureChest spr = null;
			if (roll == 3)
			{
				spr = (TreasureChest)world.findEffect(0x3A);
				if (spr == null)
				{
					return;
				}
				spr.setAnimation(0, false);
			}
			else
			if (roll == 2)
			{
				spr = (TreasureChest)world.findEffect(0x3A);
				if (spr == null)
				{
					return;
				}
				spr.setAnimation(0, false);
			}
			else
			{
				spr = (TreasureChest)world.findEffect(0x3A);
				if (spr == null)
				{
					return;
				}
				spr.setAnimation(1, false);
			}
			world.placeSprite((Sprite)spr, 0, posX, posY);
			spr.drawLayer = drawLayer;
		}
	}

	public void maybeDropItem(boolean willDrop)
	{
		// willDrop forces the drop, and otherwise the chance is 4 in 100. Either way it only
		// happens while active; the item sits 1 pixel below the enemy.
		if (willDrop || GameConstants.randomBetween(1, 100) <= 4)
		{
			if (active)
			{
				TreasureChest spr = (TreasureChest)world.findEffect(0x44);
				if (spr != null)
				{
					spr.setAnimation(0, false);
					world.placeSprite((Sprite)spr, 0, posX, posY + 1);
					spr.drawLayer = drawLayer;
				}
			}
		}
	}

	public void dropLoot()
	{
		if (active)
		{
			TreasureChest spr = null;
			// Rolls 1 to 3 give effect 0x39 with that animation, 4 gives effect 0x3A with
			// animation 0, and 5 gives 0x3A with animation 1. tickCountdown sets active before
			// calling this, so the active check passes there.
			int treasureType = GameConstants.randomBetween(1, 5);
			if (treasureType < 4)
			{
				spr = (TreasureChest)world.findEffect(0x39);
				if (spr == null)
				{
					return;
				}
				spr.setAnimation(treasureType, false);
			}
			else
			if (treasureType == 4)
			{
				spr = (TreasureChest)world.findEffect(0x3A);
				if (spr == null)
				{
					return;
				}
				spr.setAnimation(0, false);
			}
			else
			if (treasureType == 5)
			{
				spr = (TreasureChest)world.findEffect(0x3A);
				if (spr == null)
				{
					return;
				}
				spr.setAnimation(1, false);
			}
			world.placeSprite((Sprite)spr, 0, posX, posY + 1);
			spr.drawLayer = drawLayer;
		}
	}

	@Override
	public void nextFrame()
	{
		super.nextFrame();
	}

	/**
	 * Turns to face the player. If the current animation is not yet an attack one, it places a
	 * Sentry at the given offset with delay 20 and speed 10 along the aim angle, then switches to
	 * the matching attack animation.
	 */
	public void fireShot(int effectId, int xOffset, int yOffset)
	{
		aimAt(Actor.sPlayer);
		playDirectionalAnim(0, 1, 2);
		if (animation < 3)
		{
			Sentry spr = (Sentry)world.findEffect(effectId);
			if (spr == null)
			{
				return;
			}
			world.placeSprite((Sprite)spr, 0, posX + xOffset, posY + yOffset);
			spr.setDelayTicks(20);
			spr.setAngleAndSpeed(angle, 10);
			spr.setAction(Sentry.ACTION_STRAIGHT);
			spr.setMode(1);
			spr.playDirectionalAnim(0, 1, 2);
			spr.drawLayer = drawLayer;
			spr.setAttackPower(attackPower);
		}
		setAnimation((animation + 3) % 6, false);
		setAttacking(true);
		restorePosition();
		setVelocity(0, 0);
	}

	public void loadStats(String path, int level)
	{
		// stats are read once and kept in savedStats
		if (savedStats != null)
		{
			restoreStats();
			printStats();
		}
		else
		{
			// The array is created before the read, so if the read throws, later calls restore
			// zeros or partial values rather than reading again.
			savedStats = new int[3];
			// The file holds a short header, then one 12-byte record of three ints per level,
			// starting at level 4. Example: level 6 skips 24 bytes, past two records.
			int offset = (level - 4) * 12;
			DataInputStream in = Tools.openStream(path);
			try
			{
				in.readShort();
				in.skipBytes(offset);
				savedStats[0] = hp = in.readInt();
				savedStats[1] = defense = in.readInt();
				savedStats[2] = attackPower = in.readInt();
				printStats();
				in.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	public void restoreStats()
	{
		hp = savedStats[0];
		defense = savedStats[1];
		attackPower = savedStats[2];
	}

	/**
	 * Prints only when DEBUG_ENABLED is set.
	 */
	public void printStats()
	{
		if (GameConstants.DEBUG_ENABLED)
		{
			System.out.println("\u654c\u4eba\u6570\u636e    ");
			System.out.println("hp  " + hp);
			System.out.println("def  " + defense);
			System.out.println("str  " + attackPower);
		}
	}

	public void loadPositions(String path)
	{
		DataInputStream in = Tools.openStream(path);
		try 
		{
			in.readShort();
			// Each type's record is ten shorts, the five (x, y) pairs. Example: type 2 skips 40
			// bytes after the header.
			in.skipBytes(type * 10 * 2);
			for (int i = 0; i < teleportPositions.length; i++) 
			{
				for (int j = 0; j < teleportPositions[i].length; j++) 
				{
					// Writes into the shared static array, so every instance uses the points last
					// loaded; each value is also printed.
					teleportPositions[i][j] = in.readShort();
					System.out.print(" " + teleportPositions[i][j]);
				}
				System.out.println("");
			}
			in.close();
			
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	
	}

	final void updateBoss()
	{
		setVelocity(0, 0);
		if (struck)
		{
			setVelocity(0, 0);
			if (Actor.sPlayer.animation < 6)
			{
				setStruck(false);
			}
		}
		if (animation == 2)
		{
			applyFrame(bossFrameCache);
		}
		// The loop repeats until the roll differs from lastAction. Since it rolls only 0 to 3,
		// action 4 is reached only through the teleport roll or by leaving orbit.
		if (actionState == -1)
		{
			// pick an action different from the previous one
			int i;
			for (i = Tools.randomBetween(0, 3); i == lastAction; i = Tools.randomBetween(0, 3))
			{
			}
			setActionState(i);
			if (i == 0)
			{
				byte[] arr = attackParamGrid[type / 3];
				attackKind = GameConstants.randomBetween(arr[0], arr[arr.length - 1]);
			}
			else
			if (i == 1)
			{
				byte[] arr = attackParamGrid[type / 3 + 1];
				leapVariant = GameConstants.randomBetween(arr[0], arr[arr.length - 1]);
			}
			else
			if (i == 2)
			{
				byte[] arr = attackParamGrid[type / 3 + 2];
				summonPattern = GameConstants.randomBetween(arr[0], arr[arr.length - 1]);
			}
		}
		else
		{
			if (actionState == 0)
			{
				setAnimation(1, false);
				// Actions 0 to 3 fire on a tick when burstTimer is a multiple of 10. A new action
				// starts with burstTimer at 80, so it fires on the next tick, switches to -2, and
				// the other 79 ticks count down.
				if (burstTimer % 10 != 0)
				{
					return;
				}
				if (attackKind == 0)
				{
					spawnParts(GameConstants.randomBetween(1, 6), GameConstants.randomBetween(30, 60), 0, 0, 1, 1, 0x10, 0, 10);
				}
				else
				if (attackKind == 1)
				{
					spawnParts(5, 100, -2, 3, 9, 1, 3, 0, 0);
				}
				else
				if (attackKind == 2)
				{
					Sentry[] sprs = new Sentry[10];
					for (int i = sprs.length; --i > -1;)
					{
						sprs[i] = (Sentry)world.findEffect(3);
						if (sprs[i] == null)
						{
							return;
						}
						sprs[i].setDelayTicks(5);
						sprs[i].drawLayer = drawLayer;
						sprs[i].setAttackPower(attackPower);
					}
					sprs[0].setAnimation(0, false);
					int columnWidth = sprs[0].getHitWidth();
					// Centres the five columns on the player. With a hit width of 8, leftX is posX -
					// 20 and the columns sit at posX - 20, -12, -4, +4 and +12.
					int leftX = Actor.sPlayer.posX - columnWidth * 5 / 2;
					int topY = Actor.sPlayer.posY - 60;
					int bottomY = Actor.sPlayer.posY + 60;
					for (int i = 0; i < sprs.length >> 1; i++)
					{
						world.placeSprite((Sprite)sprs[i], 0, i * columnWidth + leftX, topY);
						sprs[i].setAngleAndSpeed(270, 3);
						sprs[i].setAction(Sentry.ACTION_STRAIGHT);
						sprs[i].setMode(1);
						sprs[i].setAttackPower(attackPower);
					}

					for (int i = sprs.length >> 1; i < sprs.length; i++)
					{
						world.placeSprite((Sprite)sprs[i], 0, (i - 5) * columnWidth + leftX, bottomY);
						sprs[i].setAngleAndSpeed(90, 3);
						sprs[i].setAction(Sentry.ACTION_STRAIGHT);
						sprs[i].setMode(1);
						sprs[i].setAttackPower(attackPower);
					}

				}
				else
				if (attackKind == 3)
				{
					spawnParts(20, 100, -5, 0, 9, 1, 3, 0, 2);
				}
				else
				if (attackKind == 4)
				{
					spawnParts(20, 100, -15, 10, 9, 1, 3, 0, 2);
				}
				setActionState(-2);
			}
			else
			if (actionState == 1)
			{
				if (burstTimer % 10 != 0)
				{
					return;
				}
				// The jump happens only when the player's posY is at least 150; otherwise a new
				// action is picked on the next tick.
				if (Actor.sPlayer.posY < 150)
				{
					setActionState(-1);
					return;
				}
				setAnimation(2, false);
				// Puts the sprite at the player's position raised by the player's height.
				// Animation 2 makes applyFrame test bossFrameCache on later ticks.
				setPosition(Actor.sPlayer.posX, Actor.sPlayer.posY - Actor.sPlayer.getCurrentHeight());
				setActionState(-2);
			}
			else
			if (actionState == 2)
			{
				if (burstTimer % 10 != 0)
				{
					return;
				}
				setAnimation(1, false);
				setActionState(-2);
				// summonPattern comes from rows 2..4 of attackParamGrid, whose end values all
				// stay within the seven patterns of patternGrid.
				byte[][] pattern = patternGrid[summonPattern];
				// Minions are laid out from 30 pixels left of and 30 below this sprite. Columns
				// are spaced by the minion's current height and rows by its hit width.
				int left = posX - 30;
				int top = posY + 30;
				Enemy spr = null;
				for (int row = 0; row < pattern.length; row++)
				{
					for (int col = 0; col < pattern[row].length; col++)
					{
						if (pattern[row][col] == 1)
						{
							spr = (Enemy)world.findSprite(world.minionType, true);
						}
						else
						if (pattern[row][col] == 2)
						{
							spr = (Enemy)world.findSprite(world.minionType, true);
						}
						else
						if (pattern[row][col] == 3)
						{
							spr = (Enemy)world.findSprite(world.minionType, true);
						}
						else
						if (pattern[row][col] == 4)
						{
							spr = (Enemy)world.findSprite(world.minionType, true);
						}
						else
						if (pattern[row][col] == 0)
						{
							continue;
						}
						if (spr == null)
						{
							// When the pool runs out, placing stops and animation 4 is set;
							// minions already placed stay.
							setAnimation(4, false);
							return;
						}
						spr.drawLayer = drawLayer;
						for (int n = spr.parts.length; --n > -1;)
						{
							spr.parts[n].drawLayer = drawLayer;
						}

						world.placeSprite((Sprite)spr, 1, col * spr.getCurrentHeight() + left, row * spr.getHitWidth() + top);
						// resetState(false) restores stats and flags without moving the minion
						// back to its origin.
						spr.resetState(false);
						spr.canHit = false;
					}
				}
			}
			else
			if (actionState == 3)
			{
				if (burstTimer % 10 != 0)
				{
					return;
				}
				setAnimation(1, false);
				int aim = GameConstants.computeAngle(posX, posY, Actor.sPlayer.posX, Actor.sPlayer.posY);
				// Five shots at aim - 60, -30, 0, +30 and +60 degrees. Example: an aim of 90 gives
				// 30, 60, 90, 120 and 150. The loop stops early if the pool is empty.
				for (int j = -2; j < 3; j++)
				{
					Sentry spr = (Sentry)world.findEffect(5);
					if (spr == null)
					{
						break;
					}
					world.placeSprite((Sprite)spr, 0, posX, posY);
					spr.setDelayTicks(10);
					spr.setAngleAndSpeed(j * 30 + aim, 10);
					spr.setAction(Sentry.ACTION_STRAIGHT);
					spr.drawLayer = drawLayer;
					spr.setMode(1);
					spr.setAttackPower(attackPower);
				}

				setActionState(-2);
			}
			else
			if (actionState == 4)
			{
				setAnimation(4, false);
				// Action 4 holds animation 4 until the last tick of burstTimer.
				if (burstTimer == 1)
				{
					setActionState(-2);
				}
			}
			burstTimer--;
			if (burstTimer == 0)
			{
				setMove(1, 0, 10, 0, 1, 0, 0);
				burstTimer = 80;
				setActionState(-1);
				// Part 1 is shown at a random point. The sprite jumps there and starts action 4
				// only when a second roll from 0 to 5 equals that point's index.
				int point = Tools.randomBetween(0, 4);
				setPartAnim(1, 1, 0, teleportPositions[point][0], teleportPositions[point][1]);
				if (GameConstants.randomBetween(0, 5) == point)
				{
					setPositionFrom(teleportPositions[point]);
					setActionState(4);
				}
			}
		}
	}

	/**
	 * Part 0 is drawn for every enemy. Parts 1 to 3 are drawn only for non-65536 types below 5,
	 * the ones updateLogic gives four parts; part 2 appears only in full-screen mode.
	 */
	public void drawParts(TranslatedGraphics g, int offsetX, int offsetY)
	{

		if (struck && Actor.sPlayer.striking && Actor.sPlayer.attacking)
		{
			setPartAnim(0, 1, 1, posX, posY);
		}
		parts[0].drawAndAdvance(g, offsetX, offsetY);
		if ((flags & 65536) == 0 && type < 5)
		{
			if (GameCanvas.isFullScreenEnabled())
			{
				parts[2].setPosition(posX, posY - getCurrentHeight());
				parts[2].drawAndAdvance(g, offsetX, offsetY);
			}
			parts[1].drawAndAdvance(g, offsetX, offsetY);
			parts[3].setPosition(posX, posY - getCurrentHeight());
			parts[3].drawAndAdvance(g, offsetX, offsetY);
		}
	}

	public void noop(String path)
	{
		
	}

	/**
	 * Reads only when this type's slot is empty, and the cache is static, so every instance of a
	 * type shares one table.
	 */
	public void loadBossFrames(String path)
	{
		if (bossFrameCache == null)
		{
			bossFrameCache = new short[7][];
		}
		if (bossFrameCache[type] == null)
		{
			DataInputStream in = Tools.openStream(path);
			try
			{
				// Same length-prefixed layout as loadFrames, but with one array per boss type.
				// bossFrameCache has room for types 0..6.
				for (int i = type; --i > -1;)
				{
					in.skipBytes(in.readShort() * 2);
				}

				bossFrameCache[type] = new short[in.readShort()];
				for (int j = 0; j < bossFrameCache[type].length; j++)
				{
					bossFrameCache[type][j] = in.readShort();
					
				}

			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				try { in.close(); } catch (IOException e) { }
			}
		}
	}

	public void loadFrames(String path)
	{
		if (frameCache == null)
		{
			frameCache = new short[27][];
		}
		// The file holds three length-prefixed arrays per type, so type t skips 3t arrays.
		// Example: type 2 skips six and fills rows 6 to 8.
		if (frameCache[type * 3] == null)
		{
			DataInputStream in = Tools.openStream(path);
			try
			{
				int i = type * 3;
				while (--i > -1)
				{
					in.skipBytes(in.readShort() * 2);
				}

				for (int j = 0; j < 3; j++)
				{
					frameCache[type * 3 + j] = new short[in.readShort()];
					for (int k = 0; k < frameCache[type * 3 + j].length; k++)
					{
						frameCache[type * 3 + j][k] = in.readShort();
						
					}
				}

			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				try { in.close(); } catch (IOException e) { }
			}
		}
	}

	public void applyFrame(short[][] cache)
	{
		int row;
		// Flag 65536 uses row type, and flag 2048 uses row type*3 + animation%3. Example: type 1
		// with animation 4 reads row 4.
		if ((flags & 65536) != 0)
		{
			row = type;
		}
		else 
		{
			if ((flags & 2048) != 0) 
			{
				row = type * 3 + animation % 3;
			}
			else 
			{
				row = 0;
            }
		}
		// striking stays false unless an entry matches the current frame. In that case no hit is
		// checked and the player's struck flag is cleared, even though hitBoxOffsets keep their old values.
		setStriking(false);
		// entries of 5 shorts: frame index followed by the hit rectangle
		for (int i = 0; i < cache[row].length; i += 5)
			if (frameIndex == cache[row][i])
			{
				setStriking(true);
				if (mirrorX)
				{
					// A mirrored left edge becomes -(left + width), so the box flips about the
					// sprite's x. Example: 4 and 10 give -14. The value goes through byte, so only
					// sums within -128 to 127 keep their value.
					hitBoxOffsets[0] = (short)(byte)-(cache[row][i + 1] + cache[row][i + 3]);
				}
				else 
				{
                    hitBoxOffsets[0] = cache[row][i + 1];
                }
				hitBoxOffsets[1] = cache[row][i + 2];
                hitBoxOffsets[2] = cache[row][i + 3];
                hitBoxOffsets[3] = cache[row][i + 4];
				break;
			}

		if (striking && collidesWith(Actor.sPlayer, true))
		{
			Actor.sPlayer.setStruck(true);
			Actor.sPlayer.takeHit(this);
		}
		else
		{
			Actor.sPlayer.setStruck(false);
		}
	}

	/**
	 * Tests this sprite's hitBoxOffsets, as set by applyFrame, against the other sprite's hitBox.
	 * With ignoreTeam false, a hit counts only when both teams are equal; null always gives false.
	 */
	public boolean collidesWith(Sprite other, boolean ignoreTeam)
	{
		boolean result = false;
		if (other != null)
		{
			boolean intersectionTest = Tools.rectsOverlap(posX + hitBoxOffsets[0], posY + hitBoxOffsets[1],
					posX + hitBoxOffsets[2], posY + hitBoxOffsets[3], other.posX + other.hitBox[0],
					other.posY + other.hitBox[1], other.posX + other.hitBox[2], other.posY + other.hitBox[3]);

			if (ignoreTeam)
			{
				result = intersectionTest;
			}
			else
			{
				if (team == other.team)
				{
					result = intersectionTest;
				}
			}
		}
		return result;
	}

	public boolean takeDamage(boolean force, Actor other)
	{
		boolean killed = true;
		// Every hit adds 30 energy to the hero, capped at MAX_ENERGY.
		HeroActor.energy += 30;
		if (HeroActor.energy > HeroActor.MAX_ENERGY)
		{
			HeroActor.energy = HeroActor.MAX_ENERGY;
		}
		aimAt(other);
		playDirectionalAnim(0, 1, 2);

		// Example: strength 50 against defense 20 gives 30, and a critical hit with criAtkRatio 15
		// gives 45. The spread below then gives 40 to 49, and lastSkillPower acts as a percentage.
		int dmg = HeroActor.strength - defense;
		boolean isCritical = false;
		if (Tools.randomBetween(1, 100) <= HeroActor.critical)
		{
			dmg = dmg * HeroActor.criAtkRatio / 10;
			isCritical = true;
		}
		byte hitType = 0;
		// hitType is 2 for a critical hit and 1 when this sprite is to the right of the attacker.
		// Otherwise it is 0 when the block roll succeeds, and 3 when it fails.
		if (!isCritical)
		{
			if (posX > other.posX)
			{
				hitType = 1;
			}
			else 
			{
                if (GameConstants.randomBetween(1, 100) <= HeroActor.blockRate)
                {
                    hitType = 0;
                }
                else
                {
                    hitType = 3;
                }
            }
		}
		else 
		{
            hitType = 2;
		}

		dmg = GameConstants.randomBetween(dmg * 9 / 10, dmg * 11 / 10);
		dmg = dmg * Actor.sPlayer.lastSkillPower / 100;
		// force sets hp to 0 for sprites without flag 65536. Those with flag 65536 still lose the
		// 44444 below, because hitType 2 is not skipped.
		if (force)
		{
			if ((flags & 65536) == 0)
			{
				hp = 0;
			}
			hitType = 2;
			dmg = 44444;
		}
		else 
		{
			if (dmg <= 0)
			{
				dmg = 1;
			}
			else if (dmg >= 99999)
			{
				dmg = 99999;
			}
        }
		// hitType 3 shows the number but takes no hp and grants no absorb.
		if (hitType != 3)
		{
			if (Actor.sPlayer.hasSkill(7))
			{
				int absorbPercent = Actor.sPlayer.getSkillValue(7);
                int absorbAmount = dmg * absorbPercent / 100;
				// Absorb is dmg times the skill percent over 100, but at least 1 when dmg is 1.
				// Example: dmg 5 at 10 percent absorbs 0.
				if (dmg == 1)
				{
					absorbAmount = 1;
				}
                HeroActor.hp += absorbAmount;
				HeroActor.hp = Tools.clampInt(HeroActor.hp, 0, HeroActor.maxHp);
			}
			hp -= dmg;
		}

		// The number is shown in screen coordinates, halfway up the sprite.
		world.addEffect(dmg, (short)(posX - world.viewX), (short)(posY - world.viewY - (getCurrentHeight() >> 1)), hitType);
		if ((flags & 65536) != 0)
		{
			world.setTargetHp(hp);
		}
		if ((flags & 65536) == 0)
		{
			world.setBonus(hp, maxHp);
		}
		

		if (hp <= 0)
		{
			// Experience given is the level minus 3.
			Actor.sPlayer.gainExp(GameLoop.level - 3);
			if ((flags & 65536) != 0)
			{
				if (Actor.sPlayer.companionMode)
				{
					Actor.sPlayer.setMove(1, 0, 17, 0, 1, 0, 0);
					Actor.sPlayer.pet.unload();
					Actor.sPlayer.pet.frames = null;
					Sprite.setTileOverlay(true);
					Actor.sPlayer.pet.hide();
					Scene.DEBUG_CLIP = false;
					Actor.sPlayer.setCompanionMode(false);
				}

				// When a flag-65536 sprite dies, other enemies of type below 5 are hidden and
				// higher types freeze on animation 6. Sentries are hidden, except typeId 17.
				for (int i = world.sprites.length; --i > -1;)
				{
					Sprite spr = world.sprites[i];
					if (spr != null)
					{
						if ((spr.flags & 2048) != 0 && (spr.flags & 65536) == 0)
						{
							Enemy enemy = (Enemy)spr;
							if (enemy.type < 5) 
							{
                                enemy.hide();
                            } 
                            else 
                            {
                                enemy.setAnimation(6, false);
                                enemy.looping = false;
							}
						}
						else if (spr instanceof Sentry && spr.typeId != 17)
						{
							Sentry sentry = (Sentry)spr;
							sentry.hide();
						}	
					}
				}

				int i = world.effectTable.length;
				while (--i > -1)
				{
					// Column 3 of every effect table row is set to 0.
					world.effectTable[i][3] = 0;
				}

				setAnimating(false);
					
			}
			else 
			{
				setAnimation(6, false);
				maybeDropItem(false);
			}
		}
		else 
		{
            killed = false;
		}
		// True only when hp has reached 0 or less.
		return killed;
	}


	@Override
	public void release()
	{
		// Parts are released along with this sprite.
		super.release();

		for (int i = parts.length; --i > -1;)
		{
			parts[i].release();
		}

	}
}
