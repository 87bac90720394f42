/*
 * Drives the player hero: reading input, attack and skill animations, hit detection, taking
 * damage, levelling, gold, and the save data that carries them between sessions. Most stats are
 * static, so every instance shares them and they outlive any single scene. updateLogic runs once
 * to build the body parts and apply pending new-game or loaded values. Each frame, updateVisuals
 * either hands the frame to handleSpecialState (companion turn or steered spin) or runs
 * processAttacks, stopAtEnemies, tile collision, handleInput and applyFrameMotion in that order.
 * Stats are derived by resetStats, then skill upgrades, then equipment bonuses from unitSlots.
 */
package unnamed;

import app.animation.Sprite;
import app.game.loop.GameLoop;
import app.game.loop.Scene;
import app.sms.Tools;
import game.render.GameCanvas;
import game.render.TranslatedGraphics;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;

public class HeroActor extends Actor {

	static final int DEFAULT_TIMER = 40;

	static final int STAT_TABLE_ROWS = 25;

	static final int DEFAULT_BLOCK_RATE = 77;

	static final int DEFAULT_CRI_RATIO = 15;

	static final int FULL_PERCENT = 100;

	static final int SKILL_ID_24 = 24;

	static final int SKILL_ID_26 = 26;

	static final int SKILL_ID_27 = 27;

	static final int DIR_NONE = 0;

	static final int DIR_UP2 = 1;

	static final int DIR_DOWN2 = 2;

	static final int DIR_LEFT = 3;

	static final int DIR_RIGHT = 4;

	static final int DIR_COUNT = 5;

	/**
	 * Movement step per frame. Derived from baseVelocity by skill 15; handleInput and
	 * handleMoveState use it as the speed along one axis.
	 */
	static int velocity;

	static final int MAX_ENERGY = 1000;

	static final int FULL_SCALE = 100;

	static final int SKILL_SLOT_COUNT = 6;

	static final int BASE_SLOT_COUNT = 5;

	static final int MODE_TWO = 2;

	static final int MODE_SEVEN = 7;

	static final int MODE_EIGHT = 8;

	static final int MODE_NINE = 9;

	/**
	 * Current defense. Rebuilt by refreshStats; takeHit subtracts it from the attacker's
	 * attackPower.
	 */
	static int defense;

	static int hp;

	static int maxHp;

	/**
	 * savedHp, savedEnergy and savedExp hold values read by loadState. updateLogic applies them
	 * only after setLevel, because setLevel overwrites hp, energy and exp.
	 */
	static int savedHp;

	static int savedEnergy;

	static int baseMaxHp;

	static int baseStrength;

	static int baseDefense;

	static int baseCrit;

	static int baseDex;

	static int baseVelocity;

	static int gold;

	static int equipPower;

	static int exp;

	static int savedExp;

	static boolean shielded;

	static boolean paused;

	/**
	 * One row per attack animation, indexed by animation - 6. Loaded once by loadSequenceTable and
	 * read by processAttacks.
	 */
	static short[][] sequenceTable;

	/**
	 * 100 rows indexed by level - 1. Each row starts with base maxHp, strength, defense, crit, dex
	 * and velocity.
	 */
	static short[][] levelStats;

	/**
	 * While set, consumeEnergy grants every cost without spending, useSkill skips its companion
	 * and projectile side effects, and draw leaves out the fireball effect.
	 */
	static boolean blocked;

	/**
	 * Frames of post-restore shielding. setAnimation counts it down and holds shielded true until
	 * it reaches zero.
	 */
	static int recoverTimer;

	/**
	 * Set before a scene starts so that updateLogic calls newGame once and then clears it.
	 */
	static boolean needsRestore;

	/**
	 * Set by loadState. Consumed by updateLogic, which rebuilds stats for the loaded level and
	 * then restores the saved hp, energy and exp.
	 */
	static boolean loaded;

	/**
	 * Exp needed to leave each level, indexed by level - 1; gainExp compares exp against it.
	 */
	static int[] expTable;

	/**
	 * 25 rows, with the column count read from the file header. Loaded at most once per run.
	 */
	static int[][] statTable;

	static int strength;

	static int critical;

	Terrain magicCircleFx;

	Terrain boomFx;

	/**
	 * Frame set id of the weapon part. selectWeapon sets it from the weapon part's typeId and
	 * updateLogic reloads it on the next setup.
	 */
	static int weaponId = 10;

	/**
	 * Percent scale on incoming damage, applied in takeHit only when skill 6 is learned.
	 */
	static int damageRatio = 100;

	static int criAtkRatio = DEFAULT_CRI_RATIO;

	static int pendingStat = 0;

	static int skillPoints = 0;

	/**
	 * Equipped units. Slot 0's id picks the weapon art and its slots array lists the inlaid skills
	 * for fireSkill; every slot adds attack, defense and cooldown in accumulateStats.
	 */
	static UnitData[] unitSlots = null;

	static int dex = 10;

	static int blockRate = 80;

	static int energy = MAX_ENERGY;

	static int level = 1;

	/**
	 * Per-key useSkill case (0..5, or -1 for none) for the 7, 9, star and hash keys. It is derived
	 * from boundSkillIds by bindSkill and saved alongside it.
	 */
	static byte[] skillBindings = {-1, -1, -1, -1};

	/**
	 * wasHeld and pendingSkill queue the next combo or finisher animation. handleInput and
	 * handleCastState play the queued one when the current animation ends.
	 */
	private boolean wasHeld;

	private int pendingSkill;

	/**
	 * Consecutive frames the fire key has been down. It is reset on release and after each chained
	 * attack.
	 */
	private int holdFrames;

	/**
	 * Companion sprite recreated in updateLogic. Its frames are loaded only during a companion
	 * turn, so null frames mean it is idle.
	 */
	Sentry pet;

	static byte[] boundSkillIds = {-1, -1, -1, -1};

	boolean fireballActive;

	boolean companionMode;

	/**
	 * Finished loops of animation 28 still left before it becomes 36.
	 */
	int loopsLeft;

	/**
	 * Frames the boom particle effect still has to run once animation 36 triggers it.
	 */
	int effectTimer;

	/**
	 * Percent power of the last skill used. Every setAnimation resets it to FULL_SCALE, so
	 * useSkill assigns it after switching animation.
	 */
	int lastSkillPower;

	public HeroActor() {
		holdFrames = 0;
		loopsLeft = 10;
		effectTimer = 10;
		lastSkillPower = FULL_SCALE;
	}

	public HeroActor(GameScene scene) {
		super(scene);
		holdFrames = 0;
		loopsLeft = 10;
		effectTimer = 10;
		lastSkillPower = FULL_SCALE;

		// Particle effects live only on scene-bound heroes; the no-argument constructor leaves
		// them null.
		magicCircleFx = new Terrain();
		boomFx = new Terrain();

		magicCircleFx.loadFromResource("/magicCircle.par");
		boomFx.loadFromResource("/boom1.par");
	}

	/**
	 * Write order is the save format and must match loadState field for field. Skill levels go
	 * from the last index down to 0, and skillPoints is stored as one signed byte, so values
	 * outside -128..127 do not survive a round trip.
	 */
	public static void saveState(DataOutputStream dataOutputStream) {
		try {
			dataOutputStream.writeInt(hp);
			dataOutputStream.writeInt(energy);
			dataOutputStream.writeInt(gold);
			dataOutputStream.writeInt(level);
			dataOutputStream.writeInt(exp);
			int i;
			for (i = 0; i < skillBindings.length; i++) {
				dataOutputStream.writeByte(skillBindings[i]);
			}
			for (i = 0; i < boundSkillIds.length; i++) {
				dataOutputStream.writeByte(boundSkillIds[i]);
			}
			for (i = EquipmentScreen.skillLevels.length; --i > -1;) {
				dataOutputStream.writeByte(EquipmentScreen.skillLevels[i]);
			}
			dataOutputStream.writeByte(skillPoints);
			dataOutputStream.writeInt(GameScene.displayValue);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the saved* fields instead of hp, energy and exp directly and raises loaded. The live
	 * values are applied later in updateLogic. Because level is read straight into the field, the
	 * later setLevel(level) sees no levels gained and adds no skill points.
	 */
	public static void loadState(DataInputStream dataInputStream) {
		int i;
		loaded = true;
		try {
			savedHp = dataInputStream.readInt();
			savedEnergy = dataInputStream.readInt();
			gold = dataInputStream.readInt();
			level = dataInputStream.readInt();
			savedExp = dataInputStream.readInt();
			for (i = 0; i < skillBindings.length; i++)
				skillBindings[i] = dataInputStream.readByte();
			for (i = 0; i < boundSkillIds.length; i++) {
				boundSkillIds[i] = dataInputStream.readByte();
			}
			for (i = EquipmentScreen.skillLevels.length; --i > -1;) {
				EquipmentScreen.skillLevels[i] = dataInputStream.readByte();
			}
			skillPoints = dataInputStream.readByte();
			GameScene.displayValue = dataInputStream.readInt();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A short header gives the column count and 25 rows of ints follow. The stream is closed in
	 * finally even when a read fails.
	 */
	public static void loadStatTable(String fileName) {
		if (statTable != null)
			return;
		int[] dims = new int[2];
		dims[0] = STAT_TABLE_ROWS;
		DataInputStream dataInputStream = Tools.openStream(fileName);
		try {
			dims[1] = dataInputStream.readShort();
			HeroActor.statTable = (int[][]) Array.newInstance(int.class,
					dims);
			for (int i = 0; i < HeroActor.statTable.length; i++) {
				for (int j = 0; j < HeroActor.statTable[i].length; j++)
					HeroActor.statTable[i][j] = dataInputStream.readInt();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try { dataInputStream.close(); } catch (IOException e) { }
		}
	}

	/**
	 * Same layout as loadStatTable but with 100 rows of shorts. setLevel indexes this table, so it
	 * must be loaded before the first setLevel.
	 */
	public static void loadLevelStats(String fileName) {
		if (levelStats != null)
			return;
		int[] dims = new int[2];
		dims[0] = 100;
		DataInputStream dataInputStream = Tools.openStream(fileName);
		try {
			dims[1] = dataInputStream.readShort();
			levelStats = (short[][]) Array.newInstance(short.class, dims);
			for (int i = 0; i < levelStats.length; i++) {
				for (int j = 0; j < dims[1]; j++)
					HeroActor.levelStats[i][j] = dataInputStream.readShort();
			}
			dataInputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void setGold(int amount) {
		gold = amount;
	}

	/**
	 * Adds one equipped unit's attack, defense and cooldown onto the running strength, defense and
	 * critical.
	 */
	public static void accumulateStats(int slot) {
		strength += unitSlots[slot].attack();
		defense += unitSlots[slot].defense();
		critical += unitSlots[slot].cooldown();
	}

	/**
	 * Each case recomputes a stat from its base, not from the current value. An unlearned skill
	 * yields FULL_SCALE, which leaves the base unchanged. For example, a skill 3 value of 120 with
	 * baseStrength 50 gives strength 60. Learned or not, this overwrites strength and critical, so
	 * equipment bonuses must be added afterwards.
	 */
	public static void applyStatUpgrade(int skillId) {
		int skillValue = sPlayer.getSkillValue(skillId);
		switch (skillId) {
		default:
			break;
		case 3:
			strength = skillValue * baseStrength / FULL_SCALE;
			break;

		case 5:
			criAtkRatio = skillValue * DEFAULT_CRI_RATIO / FULL_SCALE;
			break;

		case 6:
			damageRatio = skillValue * FULL_SCALE / FULL_SCALE;
			break;

		case 8:
			blockRate = skillValue * DEFAULT_BLOCK_RATE / FULL_SCALE;
			break;

		case 10:
			dex = skillValue * baseDex / FULL_SCALE;
			break;

		case 12:
			critical = skillValue * baseCrit / FULL_SCALE;
			break;

		case 15:
			velocity = skillValue * baseVelocity / FULL_SCALE;
			break;
		}
	}

	public static void printStats() {
		System.out.println((new StringBuilder()).append("hp  ").append(hp)
				.toString());
		System.out.println((new StringBuilder()).append("str  ")
				.append(strength).toString());
		System.out.println((new StringBuilder()).append("def  ")
				.append(defense).toString());
		System.out.println((new StringBuilder()).append("cri  ")
				.append(critical).toString());
		System.out.println((new StringBuilder()).append("dex ").append(dex)
				.toString());
		System.out.println((new StringBuilder()).append("velocity    ")
				.append(velocity).toString());
		System.out
				.println((new StringBuilder()).append("criAtkRatio ")
						.append(criAtkRatio).toString());
	}

	/**
	 * Order matters: resetStats restores bases and applies skill upgrades, then equipment adds on
	 * top. Reversing the order would let applyStatUpgrade wipe the equipment bonuses.
	 */
	public static void refreshStats() {
		resetStats();
		for (int i = 0; i < unitSlots.length; i++) {
			accumulateStats(i);
		}

	}

	/**
	 * maxHp is taken from baseMaxHp only; no skill or equipment changes it here.
	 */
	public static void resetStats() {
		maxHp = baseMaxHp;
		strength = baseStrength;
		defense = baseDefense;
		critical = baseCrit;
		dex = baseDex;
		blockRate = DEFAULT_BLOCK_RATE;
		velocity = baseVelocity;
		criAtkRatio = DEFAULT_CRI_RATIO;
		damageRatio = FULL_SCALE;
		applyAllUpgrades();
	}

	public static void applyAllUpgrades() {
		// Counts i down from 16 to 0, giving each skill id a chance to adjust its stat.
		int i = 17;
		do {
			if (--i <= -1)
				break;
			applyStatUpgrade(i);
		} while (true);
	}

	/**
	 * Fires only below 30% of maxHp; for example, maxHp 200 gives a threshold of 60. It scans the
	 * consumable grid row by row and keeps using each item other than id 7 until hp reaches the
	 * threshold or that cell empties, showing a message for each use.
	 */
	private void autoHeal() {
		int threshold;
		int j;
		int k;
		threshold = maxHp * 3 / 10;
		if (hp < threshold) {
			for (j = 0; j < EquipmentScreen.consumableGrid.length; j++) {
				for (k = 0; k < EquipmentScreen.consumableGrid[j].length; k++) {
					UnitData item;
					item = EquipmentScreen.consumableGrid[j][k];
					if (item != null && item.id != 7) {
						while (hp < threshold
								&& EquipmentScreen.consumableGrid[j][k] != null) {
							EquipmentScreen.useConsumable(j, k);
							world.showMessage("自动补血");
						}
					}
				}

			}

		}
	}

	/**
	 * Full heal plus DEFAULT_TIMER animation changes of forced shielding.
	 */
	public static void restoreHp() {
		hp = maxHp;
		recoverTimer = DEFAULT_TIMER;
	}

	/**
	 * Counts the filled slots and picks one of the first filled. This assumes filled entries sit at the
	 * front of slots. Column 3 of inlayStoneTable is the percent chance that the pick fires.
	 */
	private void fireSkill() {

		byte[] slotIds = unitSlots[0].slots;
		int skillCount;
		int pick;
		int filled;
		int chance;
		skillCount = slotIds.length;
		filled = 0;
		do {
			if (--skillCount <= -1)
				break;
			if (slotIds[skillCount] != -1)
				filled++;
		} while (true);
		if (filled == 0)
			return;
		// Chance check: the pick fires only when a roll from 0 to FULL_SCALE does not exceed its
		// chance; chance 30 lets rolls 0..30 through.
		pick = GameConstants.randomBetween(0, filled - 1);
		chance = EquipmentScreen.inlayStoneTable[pick][3];
		if (GameConstants.randomBetween(0, FULL_SCALE) > chance)
			return;
		// Facing comes from animation % 3. 0 moves up and aims at 90, 1 moves down and aims at
		// 270, and 2 aims at 0, or 180 when mirrored, matching slideRelative.
		int dir = animation % 3;
		int effectAngle;
		if (dir == 0)
			effectAngle = 90;
		else
		if (dir == 1)
			effectAngle = 270;
		else
		if (dir == 2)
			effectAngle = ((!mirrorX) ? 0 : 180);
		else
			effectAngle = 0;
		switch (slotIds[pick]) {
		case 0: // '\0'
			castFireWave(84, effectAngle);
			break;

		case 1: // '\001'
			castArc(85, effectAngle);
			break;

		case 2: // '\002'
			castArc(86, effectAngle);
			break;

		case 3: // '\003'
			spawnParts(8, 40, 0, 10, 10, 0, 87, 0, 1);
			break;
		}
	}
	/**
	 * One-time setup: ten parts, a fresh companion, a fixed hit box, and a frame set for each body
	 * part. Part 1 takes the current weaponId.
	 */
	@Override
	public void updateLogic() {
		super.updateLogic();
		allocateParts(10);
		pet = new Sentry(world);
		pet.drawLayer = drawLayer;
		hitBox[0] = -7;
		hitBox[1] = -12;
		hitBox[2] = 7;
		hitBox[3] = 3;
		parts[1].loadFrameSet(weaponId, 0);
		parts[2].loadFrameSet(13, 0);
		parts[4].loadFrameSet(7, 0);
		parts[0].loadFrameSet(6, 0);
		parts[5].loadFrameSet(9, 0);
		parts[6].loadFrameSet(23, 0);
		parts[8].loadFrameSet(14, 0);
		parts[3].loadFrameSet(8, 0);
		parts[7].loadFrameSet(25, 0);
		parts[9].loadFrameSet(26, 0);
		// newGame runs before the loaded branch, so a pending load can override a fresh start
		// within the same call.
		if (needsRestore) {
			newGame();
			needsRestore = false;
		}
		if (loaded) {
			setLevel(level);
			selectWeapon();
			hp = savedHp;
			energy = savedEnergy;
			exp = savedExp;
			loaded = false;
		}
		// Both loaders return at once if their static table is already filled, so only the first
		// hero pays the file cost.
		loadSequenceTable("/rc.bin");
		loadExpTable("/jyd.bin");
	}
	@Override
	public void allocateParts(int count) {
		int j;
		super.allocateParts(count);
		j = parts.length;
		do {
			if (--j <= 0)
				break;
			parts[j].mirrorX = GameLoop.savedMirrorX;
		} while (true);
	}
	@Override
	public void setAnimation(int anim, boolean force) {
		int j;
		super.setAnimation(anim, force);
		if (animation < 6) {

			setShielded(false);
			setAttacking(false);
			resetSkillPower();
		} else if (animation > 5 && animation <= 20) {

			if (animation > 18)
				setShielded(true);
			else
				setShielded(false);
			setAttacking(true);
		}
		else if (animation >= 30 && animation <= 32) {

			setAttacking(true);
		} else if (animation >= 21 && animation <= 23) {

			setAttacking(true);
		} else if (animation == 28) {

			looping = true;
			setAttacking(true);
		} else if (animation == 36) {

			setAttacking(true);
		} else if (animation == 35) {

			setShielded(true);
		}
		if (recoverTimer > 0) {

			recoverTimer--;
			setShielded(true);
			if(recoverTimer==0){

				setShielded(false);
			}
			resetSkillPower();
		} else {

			resetSkillPower();
		}
		// Mirrors the new animation and its looping flag onto parts from the last index down to 1
		// that have frames, skipping part 0.
		j = parts.length;
		do {

			if (--j <= 0)
				break;
			if (parts[j].frames != null) {

				parts[j].setAnimation(anim, force);
				parts[j].looping = looping;
			}
		} while (true);
	}

	public void onBound(Actor actor, int i) {

	}

	/**
	 * boundSkillIds keeps the raw skill id. Ids 0..2 (and -1, which clears the slot) bind as they are.
	 * 4, 11 and 16 map to useSkill cases 3, 4 and 5. Any other id leaves the binding as it was.
	 */
	public void bindSkill(int skillId, int slot) {

		boundSkillIds[slot] = (byte) skillId;

		if (skillId < 3)
			skillBindings[slot] = (byte) skillId;


		else if (skillId == 4)
			skillBindings[slot] = 3;


		else if (skillId == 11)
			skillBindings[slot] = 4;


		else if (skillId == 16)
			skillBindings[slot] = 5;

	}

	/**
	 * Spawns up to three pooled projectiles at baseAngle - 30, baseAngle and baseAngle + 30, speed
	 * 20, each carrying the current strength. It stops early when the pool has none free. The art
	 * is chosen by baseAngle: 0 and 180 share side art, mirrored for 180.
	 */
	public void castFireWave(int effectType, int baseAngle) {
		int k;
		for (k = -1; k < 2; k++) {
			Sentry sentry = (Sentry) world.findEffect(effectType);
			if (sentry == null)
				break;
			world.placeSprite((Sprite) sentry, 0, posX, posY);
			sentry.setDelayTicks(10);
			sentry.setAngleAndSpeed(k * 30 + baseAngle, 20);
			sentry.setAction(Sentry.ACTION_STRAIGHT);
			sentry.drawLayer = drawLayer;
			sentry.setMode(0);
			sentry.setAttackPower(strength);
			switch (baseAngle) {
			case 0:
				sentry.setAnimation(2, false);
				sentry.setMirrorX(false);
				break;
			case 90:
				sentry.setAnimation(0, false);
				break;
			case 180:

				sentry.setAnimation(2, false);
				sentry.setMirrorX(true);
				break;
			case 270:

				sentry.setAnimation(1, false);
				break;
			default: {
				break;
			}
			}
		}
	}

	/**
	 * Same three-way spread as castFireWave at half the speed, with no per-angle animation choice.
	 */
	public void castArc(int effectType, int baseAngle) {
		int k;
		for (k = -1; k < 2; k++) {
			Sentry sentry = (Sentry) world.findEffect(effectType);
			if (sentry == null)
				break;
			world.placeSprite((Sprite) sentry, 0, posX, posY);
			sentry.setDelayTicks(10);
			sentry.setAngleAndSpeed(k * 30 + baseAngle, 10);
			sentry.setAction(Sentry.ACTION_STRAIGHT);
			sentry.drawLayer = drawLayer;
			sentry.setMode(0);
			sentry.setAttackPower(strength);
		}
	}
	@Override
	public void previousFrame() {
		int i;
		super.previousFrame();
		i = parts.length;
		do {
			if (--i <= 0)
				break;
			parts[i].previousFrame();
		} while (true);
		if (pet.frames != null)
			pet.previousFrame();
	}

	public void setCompanionMode(boolean flag) {
		companionMode = flag;
	}

	public void setShielded(boolean flag) {
		shielded = flag;
	}

	/**
	 * Motion stops once frameIndex passes lastFrame. Direction follows animation % 3 and mirrorX.
	 */
	public void slideRelative(int stepSize, int lastFrame) {
		if (frameIndex > lastFrame)
			stepSize = 0;
		if (animation % 3 == 0)
			setVelocity(0, -stepSize);


		else if (animation % 3 == 1)
			setVelocity(0, stepSize);
		else
		if (animation % 3 == 2 && mirrorX)
			setVelocity(-stepSize, 0);
		else
			setVelocity(stepSize, 0);
	}
	@Override
	public void updateVisuals() {
		// A true result means a companion turn or the steered spin has taken this frame, so normal
		// input and motion are skipped.
		if (handleSpecialState())
			return;
		else {
			processAttacks();
			stopAtEnemies();
			resolveTileCollision();
			handleInput();
			// applyFrameMotion runs after handleInput, so attack lunges replace the zero velocity
			// that handleInput sets when no key is down.
			applyFrameMotion();
			return;
		}
	}
	@Override
	public void draw(TranslatedGraphics graphics, int camX, int camY) {
		// During a companion turn only the companion is drawn, unless blocked.
		if (companionMode && !blocked) {
			if (pet.frames != null)
				pet.draw(graphics, camX, camY);
		} else {

			int k;
			k = parts.length;
			do {

				// Moves parts from the last index down to 1 to the body's position and animation
				// before drawing.
				if (--k <= 0)
					break;
				parts[k].setFrameAt(posX, posY, animation, false);
			} while (true);


			// Layer order: parts 4 and 3 behind, the weapon only when its image is loaded, then
			// the body, then parts 5, 2, 6, 8, 7 and 9 in front.
			parts[4].draw(graphics, camX, camY);


			parts[3].draw(graphics, camX, camY);
			if (parts[1].frames.image != null)

				parts[1].draw(graphics, camX, camY);

			super.draw(graphics, camX, camY);

			parts[5].draw(graphics, camX, camY);

			parts[2].draw(graphics, camX, camY);

			parts[6].draw(graphics, camX, camY);

			parts[8].draw(graphics, camX, camY);

			parts[7].draw(graphics, camX, camY);

			parts[9].draw(graphics, camX, camY);
			if (blocked) {

				renderSprites(graphics, camX, camY);
				return;
			}
			if (animation == 36 && !fireballActive)

				fireballActive = true;
			// effectTimer starts at 10 and is decremented before the test, so the boom particles
			// draw for 9 frames and then everything resets for the next animation 36.
			if (fireballActive) {

				effectTimer--;
				if (effectTimer > 0) {

					boomFx.setOrigin((posX - camX) + 10, (posY - camY) - 14);
					boomFx.updateParticles();
					Terrain.smoothTerrain();
					boomFx.drawParticles(graphics);
				} else {

					effectTimer = 10;
					fireballActive = false;
				}
			}

			renderSprites(graphics, camX, camY);
			return;
		}
	}

	public void linkTemplate(Actor actor) {

	}

	/**
	 * Part 0 is advanced and drawn here rather than in the loops above; it carries the hit and
	 * impact effects set through setPartAnim.
	 */
	public void renderSprites(TranslatedGraphics graphics, int camX, int camY) {

		parts[0].drawAndAdvance(graphics, camX, camY);

	}

	/**
	 * Returns true only when this hit brings hp to 0 or below. Shielded or paused heroes take
	 * nothing and get false.
	 */
	public boolean takeHit(Actor actor) {
		boolean flag;
		flag = false;

		if (!shielded && !paused) {

			// Base damage is the attacker's attackPower minus defense, rolled within ±10%. For
			// example, 50 gives 45..55.
			int base = actor.attackPower - defense;
			int damage = GameConstants.randomBetween(base * 9 / 10, base * 11 / 10);

			int effect;
			// Dodge roll: a value from 1..100 below dex gives effect 3, which applies no hp loss,
			// though the rolled number is still passed to addEffect. Otherwise effect 1 or 0
			// depends on which side the attacker stands.
			if (GameConstants.randomBetween(1, FULL_SCALE) < dex)
				effect = 3;
			else
			if (posX > actor.posX)
				effect = 1;

			else
				effect = 0;
			if (effect != 3) {

				if (hasSkill(6))

					damage = damage * damageRatio / FULL_SCALE;

				// The clamp means every landed hit costs at least 1 hp, even when defense exceeds
				// attackPower.
				damage = Tools.clampInt(damage, 1, 9999);

				hp -= damage;

				setPartAnim(0, 1, 1, posX, posY);
			}

			world.addEffect(damage, (short) (posX - world.viewX),
					(short) ((posY - world.viewY) - (getCurrentHeight() >> 1)),
					effect);

			// Runs after the hp loss, so consumables can rescue the hero before the game-over
			// check below.
			autoHeal();

			if (hp <= 0) {
				EquipmentScreen.checkGameOver();
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * File format: 32 rows, each a short count followed by that many shorts. processAttacks reads
	 * them as records of 7.
	 */
	public void loadSequenceTable(String fileName) {
		if (sequenceTable != null)
			return;
		sequenceTable = new short[32][];
		DataInputStream dataInputStream;
		short count;
		int i;
		dataInputStream = Tools.openStream(fileName);
		try {

			for (i = 0; i < sequenceTable.length; i++) {

				count = dataInputStream.readShort();
				sequenceTable[i] = new short[count];
				for (int j = 0; j < count; j++)

					sequenceTable[i][j] = dataInputStream.readShort();
			}

			dataInputStream.close();
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Skill 9 scales pickups; for example, 100 gold with value 120 gives 120. addGoldDirect skips
	 * the scaling.
	 */
	public void addGold(int amount) {

		if (hasSkill(9))

			amount = amount * getSkillValue(9) / FULL_SCALE;

		gold += amount;
	}

	public void loadExpTable(String fileName) {

		if (expTable == null) {

			// A short header is read and discarded, then 99 ints follow, one per level.
			expTable = new int[99];
			try {
				DataInputStream dataInputStream = Tools.openStream(fileName);

				dataInputStream.readShort();
				for (int i = 0; i < expTable.length; i++)

					expTable[i] = dataInputStream.readInt();
				dataInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	public void addGoldDirect(int amount) {
		gold += amount;
	}

	/**
	 * Clamps to 1..99 and reloads base stats from levelStats[level - 1]. It then refills hp and
	 * energy and grants one skill point per level actually gained; for example, 3 to 5 adds 2, and
	 * going down adds none. exp is zeroed, so any surplus past the threshold does not carry over.
	 */
	final void setLevel(int i) {
		int levelsGained;
		i = Tools.clampInt(i, 1, 99);
		exp = 0;
		levelsGained = i - level;
		if (levelsGained < 0)
			levelsGained = 0;
		level = i;
		i--;
		baseMaxHp = levelStats[i][0];
		baseStrength = levelStats[i][1];
		baseDefense = levelStats[i][2];
		baseCrit = levelStats[i][3];
		baseDex = levelStats[i][4];
		baseVelocity = levelStats[i][5];
		refreshStats();
		hp = maxHp;
		energy = MAX_ENERGY;
		skillPoints = levelsGained + skillPoints;
	}

	public void setSkillPoints(int points) {
		skillPoints = points;
	}

	public void addSkillPoints(int points) {
		skillPoints += points;
	}

	void gainExp(int foeLevel) {
		int reward;
		int threshold;
		if (level == 99)
			return;
		// Exp reward from foeLevel relative to the hero's level, all in integer math. foeLevel=5 at
		// level 5 gives 10. foeLevel=10 at level 5 gives 20, because (-5)/10 truncates to 0. Ten or
		// more levels below the hero gives 0 or less, and the method returns early.
		reward = ((foeLevel - 1) * 2 / 10 + 1) * 10 * (1 - (level - foeLevel) * 1 / 10);
		if (hasSkill(14)) {

			getSkillValue(14);

			reward = reward * getSkillValue(14) / FULL_SCALE;
		}
		if (reward <= 0)
			return;

		// The reward is multiplied by GameConstants.stateFlag before it is added.
		exp += reward * GameConstants.stateFlag;

		// A single level is gained per call, however large the reward.
		threshold = expTable[level - 1];
		if (exp >= threshold) {

			setLevel(level + 1);

			world.showLevelUp();
			return;
		}
	}

	/**
	 * Returns true when the cost can be paid, or always when blocked. Energy is actually spent
	 * only when GameLoop.level is above 8; lower levels just check the balance.
	 */
	public boolean consumeEnergy(int cost) {
		boolean flag;
		flag = true;
	
		if (blocked)
			return flag;
	
		if (energy >= cost) {
			if (GameLoop.level > 8)
			{	
				energy -= cost;
			}
			return flag;
		} else {
			world.showMessage("战气不足");
			flag = false;
			return flag;
		}
	}

	/**
	 * Animation bases by binding: 0 uses 30..32, 2 uses 18..20, 3 uses 21..23, and 4 uses 24..26
	 * plus a burst of parts. Each adds the current direction from animation % 3. Binding 5 always
	 * uses 27. Costs are 150, 150, 150, 300 and 500 energy, and binding 1 uses a
	 * GameScene.displayValue charge instead.
	 */
	public void useSkill(int binding) {
		int anim;

		if (binding == -1)
			return;
		anim = animation % 3;
		switch (binding) {
		case 0: // '\0'
			if (consumeEnergy(150)) {
				anim += 30;
				setAnimation(anim, false);
				lastSkillPower = getSkillValue(0);
			}
			break;

		case 1: // '\001'
			if (!attacking) {
				if (GameScene.displayValue > 0) {
					// If the switch to 35 took effect, the hero goes straight back to the previous
					// animation and the companion turn begins on the next frame.
					setAnimation(35, false);
					lastSkillPower = getSkillValue(1);
					if (!blocked) {
						if (animation == 35) {

							setAnimation(prevAnimation, false);
							setCompanionMode(true);
						}
						GameScene.displayValue--;
					}
				} else if (GameConstants.counterA > 0)
					world.showMessage("无怒气石");
				else
					world.showMessage("无怒气石");
			}
			break;

		case 2: // '\002'
			if (consumeEnergy(150)) {
				anim += 18;
				setAnimation(anim, false);
				lastSkillPower = getSkillValue(2);
			}
			break;

		case 3: // '\003'
			if (consumeEnergy(150)) {
				anim += 21;
				setAnimation(anim, false);

				lastSkillPower = getSkillValue(4);
			}
			break;

		case 4: // '\004'
			if (consumeEnergy(300)) {
				anim += 24;
				setAnimation(anim, false);
				lastSkillPower = getSkillValue(11);
				if (!blocked) {
					spawnPartsFrom(2, 0, 5, 10, 10, 0, 11, 3, 0, strength * getSkillValue(11) / FULL_SCALE);
				}
			}
			break;

		case 5: // '\005'
			if (consumeEnergy(500)) {
				setAnimation(27, false);
				lastSkillPower = getSkillValue(16);
			}
			break;
		}
	}

	/**
	 * Returns a percentage. An unlearned skill gives FULL_SCALE (no change); a learned one gives
	 * skillTable column 4 plus column 5 times the skill level.
	 */
	public int getSkillValue(int skillId) {
		// Example: column 4 = 100, column 5 = 5 and skill level 3 give 115.
		int value = EquipmentScreen.skillTable[skillId][4]
				+ EquipmentScreen.skillTable[skillId][5] * EquipmentScreen.skillLevels[skillId];
		return !hasSkill(skillId) ? FULL_SCALE : value;
	}

	public boolean hasSkill(int skillId) {
		return EquipmentScreen.skillLevels[skillId] > 0;
	}
	@Override
	public void setMirrorX(boolean flag) {
		int i;
		// Parts 1 and up follow the body's facing; part 0 keeps its own.
		super.setMirrorX(flag);
		i = parts.length;
		do {

			if (--i <= 0)
				break;
			parts[i].setMirrorX(flag);
		} while (true);
	}
	@Override
	public void nextFrame() {
		int i;
		super.nextFrame();
		for (i = parts.length; --i > 0;)
			parts[i].nextFrame();
		if (pet.frames != null)
			pet.nextFrame();
	}
	@Override
	public void release() {
		int i;
		super.release();
		// Unlike the other part loops, this one includes part 0.
		for (i = parts.length; --i > -1;)
			parts[i].release();
		hitBoxOffsets = null;
	}
	@Override
	public void setFrame(int index) {
		int j;
		super.setFrame(index);
		for (j = parts.length; --j > 0;)

			parts[j].frameIndex = index;
	}

	public boolean handleSpecialState() {
		boolean flag;
		flag = true;
		if (tryCompanionTurn())
			return flag;
		// These three run every frame outside a companion turn, before handleMoveState decides
		// whether normal handling is skipped.
		updateAiming();
		handleCastState();
		checkPhase();
		if (!handleMoveState())
			flag = false;
		return flag;
	}

	public void checkPhase() {
		if (animation >= 21 && animation <= 23)
			;
	}

	public boolean handleMoveState() {
		boolean flag;
		flag = false;
		// Animations 27 and 28 let the hero steer in four directions at velocity while the spin
		// attack runs. The magic circle particles are pushed against the direction of travel, and
		// attacks are processed here because updateVisuals skips its own call.
		if (animation == 27 || animation == 28) {
			resolveTileCollision();
			if (GameCanvas.isActionDown(GameCanvas.keyBitUp) || GameCanvas.isKeyDown(GameCanvas.keyBitUp)) {
				setVelocity(0, -velocity);
				magicCircleFx.setSpeedX(-1000, 1000);
			} else
			if (GameCanvas.isActionDown(GameCanvas.keyBitDown) || GameCanvas.isKeyDown(GameCanvas.keyBitDown)) {
				setVelocity(0, velocity);
				magicCircleFx.setSpeedX(-1000, 1000);
			} else
			if (GameCanvas.isActionDown(GameCanvas.keyBitLeft) || GameCanvas.isKeyDown(GameCanvas.keyBitLeft)) {
				setVelocity(-velocity, 0);
				magicCircleFx.setSpeedX(-1000, 5000);
			} else
			if (GameCanvas.isActionDown(GameCanvas.keyBitRight) || GameCanvas.isKeyDown(GameCanvas.keyBitRight)) {
				magicCircleFx.setSpeedX(1000, -5000);
				setVelocity(velocity, 0);
			} else {
				magicCircleFx.setSpeedX(-1000, 1000);
			}
			processAttacks();
			flag = true;
		}
		return flag;
	}

	public void handleCastState() {
		// During 30..32, any key press with skill 4 learned queues animation - 9, the 21..23 move
		// with the same facing. It plays as soon as the cast animation ends.
		if (animation >= 30 && animation <= 32) {
			onBound(parts[9], 26);
			if (animEnded) {
				linkTemplate(parts[9]);
				if (pendingSkill >= 21 && pendingSkill <= 23) {
					setAnimation(pendingSkill, false);
					pendingSkill = -1;
				}
			} else
			if (GameCanvas.isAnyKeyDown() && hasSkill(4))
				pendingSkill = animation - 9;
		}
	}

	public void updateAiming() {

		// Animation 27 is a lead-in that hands over to the looping 28 when it finishes.
		if (animation == 27) {

			if (animEnded)
				setAnimation(28, false);
		} else
		if (animation == 28) {

			if (animEnded)
				loopsLeft--;
			// Animation 28 repeats until loopsLeft has counted down 10 finished loops. Then it
			// switches to 36 and sets every orbiting enemy loose on a random heading.
			if (loopsLeft == 0) {

				setAnimation(36, false);
				loopsLeft = 10;
				int i = world.spriteCount;
				do {
					if (--i <= -1)
						break;
					if ((world.sprites[i].flags & 0x800) != 0) {

						Enemy enemy = (Enemy) world.sprites[i];
						if (enemy.orbiting) {

							enemy.setAngle(GameConstants.randomBetween(0, 359));
							enemy.orbiting = false;
							if (enemy.active)

								enemy.setAnimation(6, false);
							if (enemy.hp <= 0
									&& (enemy.flags & 0x10000) != 0) {
								enemy.setPositionFrom(Enemy.teleportPositions[GameConstants
										.randomBetween(0, 4)]);

								enemy.setActionState(4);
							}
						}
					}
				} while (true);
			}
		}
	}

	public boolean tryCompanionTurn() {
		boolean flag = true;

		if (!companionMode) {
			flag = false;
			return flag;
		}
		// The first frame of a turn loads the companion art with a random sequence and turns off
		// the tile overlay, which the end of the turn restores.
		if (pet.frames == null) {

			pet.loadFrameSet(12, 0);
			pet.setAnimation(
					GameConstants.randomBetween(0, pet.frames.frameSequences.length - 1),
					false);
			Sprite.setTileOverlay(false);
		}

		// Each time the companion's animation ends, it jumps to the next unpaused enemy (flag
		// 0x800 without 0x1000), marks it paused so it is not struck twice, and damages it. That
		// is one enemy per animation cycle.
		if (pet.animEnded) {

			int i = world.animCount;
			do {
				if (--i <= -1)
					break;
				if ((world.animList[i].flags & 0x800) != 0
						&& (world.animList[i].flags & 0x1000) == 0) {

					Enemy enemy = (Enemy) world.animList[i];
					if (!enemy.paused) {

						enemy.paused = true;
						if (GameConstants.randomBetween(0, 1) == 1) {

							Scene.DEBUG_CLIP = true;
							GameCanvas.setShakeFrames(4);
						} else {

							Scene.DEBUG_CLIP = false;
						}
						GameCanvas.setShakeFrames(2);
						pet.setAnimation(GameConstants.randomBetween(0, pet.frames.frameSequences.length - 1), false);

						pet.setPosition(enemy.posX, enemy.posY);

						enemy.takeDamage(true, this);
						return flag;
					}
				}
			} while (true);

			// every enemy has been struck: release them and end the companion turn
			int j = world.animCount;
			do {
				if (--j <= -1)
					break;
				// Only enemies carrying flag 0x10000 are unpaused here.
				if ((world.animList[j].flags & 0x10000) != 0)
					((Enemy) world.animList[j]).setPaused(false);
			} while (true);

			setCompanionMode(false);

			Actor.sPlayer.setMove(1, 0, 17, 0, 1, 0, 0);
			pet.unload();

			pet.frames = null;
			Scene.DEBUG_CLIP = false;
			Sprite.setTileOverlay(true);
			pet.hide();
		}
		// The hero stays still for every frame of the turn.
		setVelocity(0, 0);
		return flag;
	}

	public void applyFrameMotion() {
		// Example: animations 15..17 lunge 28 pixels, but only while frameIndex is 1. The other
		// ranges move every frame until slideRelative's last frame passes: 18..20 move 6 up to
		// frame 2, 30..32 move 16 up to frame 4, and 21..23 move 16 up to frame 2.
		if ((animation >= 15) && (frameIndex == 1) && (animation <= 17)) {

				slideRelative(28, 2);
		}
		else if (animation >= 18 &&  animation <= 20) {
				slideRelative(6, 2);
			}

		else if (animation >= 30 && animation <= 32) {

			slideRelative(16, 4);
			return;
		}
		else if (animation >= 21 && animation <= 23) {

			slideRelative(16, 2);
		}
	}

	/**
	 * Undoes this frame's move when the hit box overlaps an enemy (flag 0x800) whose active flag
	 * is false.
	 */
	final void stopAtEnemies(){

		int i;
			i = world.animCount;
		do {
			if (--i <= -1) {
				break;
			}
			if ((world.animList[i].flags & 0x800) != 0) {
				Enemy enemy;
				enemy = (Enemy) world.animList[i];
				if (!enemy.active
						&& collidesWithHitBox((Sprite) enemy, true)) {
					restorePosition();
				}
			}
			else if ((world.animList[i].flags & 0x2000) != 0) {
			}
		} while (true);
	}
	final void processAttacks() {
		if (!attacking)
			return;
		setStriking(false);
			int l;
		// Searches this animation's row for a record whose first value equals frameIndex. A match
		// sets the hit box and its knockback and pause; no match leaves striking false.
		int row = animation - 6;
		int rec = 0;
		short pauseTime;
		short knockback;
		// entries of 7 shorts: frame, hit box x, y, w, h, knockback, pause
		do {
			if (rec >= sequenceTable[row].length) {

				knockback = 0;
				pauseTime = 0;
				break;
			}
			if (frameIndex != sequenceTable[row][rec])
				rec += 7;
			else {
				setStriking(true);

				// Mirroring flips the box around the hero: x = 10 and width 20 become -30, so the
				// box spans -30..-10.
				if (mirrorX)
					hitBoxOffsets[0] = (short) (-(sequenceTable[row][rec + 1] + sequenceTable[row][rec + 3]));
				else
					hitBoxOffsets[0] = sequenceTable[row][rec + 1];
				hitBoxOffsets[1] = sequenceTable[row][rec + 2];
				hitBoxOffsets[2] = sequenceTable[row][rec + 3];
				hitBoxOffsets[3] = sequenceTable[row][rec + 4];
				knockback = sequenceTable[row][rec + 5];
				pauseTime = sequenceTable[row][rec + 6];
				break;
			}
		} while (true);
		// striking serves here as the "hit frame active" flag set by the search above.
		if (striking) {
			fireSkill();
			for (l = world.animCount; --l > -1;)

				if ((world.animList[l].flags & 0x800) != 0) {

					Enemy enemy = (Enemy) world.animList[l];
					if (!enemy.active && collidesWith(enemy, true)) {

						world.comboCount++;

						world.showCombo = true;

						world.comboX = -100;
						enemy.setStruck(true);
						// Enemies with flag 0x1000 take no damage. Type 65 pays 1..300 gold, type
						// 66 drops an item and sets its save bit, and either case ends the whole
						// call after this one enemy.
						if ((enemy.flags & 0x1000) != 0) {

							if (enemy.typeId == 65) {

								enemy.setAnimation(1, false);
								if (enemy.countdown < 0)

									enemy.countdown++;

								int goldAmount = GameConstants.randomBetween(1, 300);
								StringBuffer text = EquipmentScreen.textBuffer;
								text.delete(0, text.length());

								text.append("获得金钱").append(goldAmount);
								world.showMessage(text.toString());

								sPlayer.addGold(goldAmount);
								return;
							}
							if (enemy.typeId != 66)
								return;
							enemy.setAnimation(1, false);
							enemy.setActive(true);
							enemy.maybeDropItem(true);
							byte levelBits = GameMenuScreen.levelFlags[GameLoop.level];
							// Marks this enemy's spawnSlot bit in the current level's save flags.
							GameMenuScreen.levelFlags[GameLoop.level] = (byte) ((1 << enemy.spawnSlot) | levelBits);
							return;
						}
						if (!enemy.takeDamage(false, this)) {

							enemy.playDirectionalAnim(0, 1, 2);
							// The spin (28) shakes the screen and sends each eligible enemy into
							// orbit, eligible meaning type below 5 or flag 0x10000. Other attacks
							// knock back type-below-5 enemies by the record's value, but enemies
							// with flag 0x10000 only when the animation is 36.
							if (animation == 28) {

								GameCanvas.setShakeFrames(4);
								if (!enemy.orbiting) {

									if ((enemy.flags & 0x10000) == 0
											&& enemy.type < 5) {

										enemy.setOrbit(GameConstants.randomBetween(40, 50), GameConstants.randomBetween(10, 20), 0, GameConstants.randomBetween(20, 40));
										enemy.orbiting = true;

									} else if ((enemy.flags & 0x10000) != 0) {

										enemy.setOrbit(GameConstants.randomBetween(40, 50), GameConstants.randomBetween(10, 20), 0, GameConstants.randomBetween(20, 40));
										enemy.orbiting = true;

									}
								}

							} else {
								if ((enemy.flags & 0x10000) == 0 || animation == 36)
									if (enemy.type < 5) {

										enemy.setSpeed(-knockback);
										enemy.updateVelocityFromAngle();

									}
							}
						}
					} else {

						enemy.setStruck(false);

					}
				}
			// Hit stop: the thread sleeps pauseTime milliseconds, freezing the game loop briefly
			// on impact.
			if (pauseTime > 0) {
				try {

					Thread.sleep(pauseTime);
				} catch (InterruptedException interruptedexception) {
					interruptedexception.printStackTrace();
				}
			}
		}

		// For animations 18 and up other than 28, the third-to-last frame shakes the screen and
		// places the impact effect 40 pixels ahead in the facing direction.
		if (animation != 28 && animation >= 18)
			if (frameIndex == frames.frameSequences[animation].length - 3) {
				GameCanvas.setShakeFrames(4);
				if (animation % 3 == 0)
					setPartAnim(0, 1, 0, posX, posY - 40);


				else if (animation % 3 == 1)
					setPartAnim(0, 1, 0, posX, posY + 40);


				else if (animation % 3 == 2 && mirrorX)
					setPartAnim(0, 1, 0, posX - 40, posY);
				else
					setPartAnim(0, 1, 0, posX + 40, posY);
				return;
			}
	}

	final void handleInput() {
		// Velocity starts at zero each frame, so the hero stops whenever no direction key is held.
		setVelocity(0, 0);
		if (GameCanvas.isKeyDown(GameCanvas.keyBitFire)) {

			holdFrames++;

			// A held fire key chains attacks. From 18 and up, a finished animation drops 18 back
			// to the base range. From idle it starts 6..8, and otherwise each finished animation
			// advances by 3 and restarts the hold count.
			if (holdFrames > 1) {

				wasHeld = false;
				if (animation >= 18 && animEnded) {

					setAnimation(animation - 18, false);
				} else {

					if (animation < 3)

						setAnimation(animation + 6, false);
					else
					if (animEnded) {

							setAnimation(animation + 3, false);
						holdFrames = 0;

					}
				}

			} else if (animation < 3) {
				setAnimation(animation + 6, false);
			} else if (animation > 5 && animation < 18) {
				if (!wasHeld) {
					pendingSkill = animation + 3;
					wasHeld = true;
				}
			} else {
				wasHeld = false;
			}
		} else {
			holdFrames = 0;
		}
		if (GameCanvas.isActionDown(GameCanvas.keyBitUp) || GameCanvas.isKeyDown(GameCanvas.keyBitUp)) {
			// Direction keys take effect only from idle or walk, or on an animation's last frame,
			// so attacks are not cut short.
			if (animation <= 5 || frameIndex >= frames.frameSequences[animation].length - 1) {
				setMirrorX(false);

				setVelocity(0, -velocity);

				setAnimation(3, false);
			}
		}
		else if (GameCanvas.isActionDown(GameCanvas.keyBitDown) || GameCanvas.isKeyDown(GameCanvas.keyBitDown)) {
			if (animation <= 5 || frameIndex >= frames.frameSequences[animation].length - 1) {
				setMirrorX(false);

				setVelocity(0, velocity);
				setAnimation(4, false);
			}
		}
		else if (GameCanvas.isActionDown(GameCanvas.keyBitLeft) || GameCanvas.isKeyDown(GameCanvas.keyBitLeft)) {
			if (animation <= 5 || frameIndex >= frames.frameSequences[animation].length - 1) {
				setMirrorX(true);

				setVelocity(-velocity, 0);
				setAnimation(5, false);
			}
		}
		else if (GameCanvas.isActionDown(GameCanvas.keyBitRight) || GameCanvas.isKeyDown(GameCanvas.keyBitRight)) {
			if (animation <= 5 || frameIndex >= frames.frameSequences[animation].length - 1) {
				setMirrorX(false);

				setVelocity(velocity, 0);

				setAnimation(5, false);
			}
		}
		else if (GameCanvas.isActionDown(GameCanvas.keyBitNum7))
			useSkill(skillBindings[0]);

		else if (GameCanvas.isActionDown(GameCanvas.keyBitNum9))
			useSkill(skillBindings[1]);

		else if (GameCanvas.isActionDown(GameCanvas.keyBitStar))
			useSkill(skillBindings[2]);

		else if (GameCanvas.isActionDown(GameCanvas.keyBitHash))
			useSkill(skillBindings[3]);

		else if (GameCanvas.isActionDown(GameCanvas.keyBitNum0) || GameCanvas.isActionDown(GameCanvas.keyBitHashAlt) || GameCanvas.isActionDown(GameCanvas.keyBitStarAlt)) {


		}
		else {
			// With no key down, walking falls back to idle. A finished attack plays the queued
			// skill if it faces the same way, otherwise the next combo step, and with nothing
			// queued returns to idle.
			if (animation < 6) {
				setAnimation(animation % 3, false);
				setStriking(false);
			}
			else if (animEnded && wasHeld) {
				if (pendingSkill % 3 == animation % 3) {
					setAnimation(pendingSkill, false);
				}
				else if (animation > 5 && animation < 18) {
					setAnimation(animation + 3, false);

				}
				wasHeld = false;

			}
			else if (animEnded && !wasHeld)

				setAnimation(animation % 3, true);
		}

	}

	/**
	 * Rebuilds stats and weapon art after the equipment changes.
	 */
	public void reloadAll() {
		refreshStats();
		selectWeapon();
	}

	public void selectWeapon() {
		// Weapon ids 0..8 each map to one frame set; the weapon part is unloaded first so the old
		// art is dropped.
		int i = unitSlots[0].id;
		parts[1].unload();
		switch (i) {
		case 0: // '\0'
			parts[1].loadFrameSet(10, 0);
			break;

		case 1: // '\001'
			parts[1].loadFrameSet(47, 0);
			break;

		case 2: // '\002'
			parts[1].loadFrameSet(48, 0);
			break;

		case 3: // '\003'
			parts[1].loadFrameSet(49, 0);
			break;

		case 4: // '\004'
			parts[1].loadFrameSet(50, 0);
			break;

		case 5: // '\005'
			parts[1].loadFrameSet(51, 0);
			break;

		case 6: // '\006'
			parts[1].loadFrameSet(52, 0);
			break;

		case 7: // '\007'
			parts[1].loadFrameSet(53, 0);
			break;

		case 8: // '\b'
			parts[1].loadFrameSet(96, 0);
			break;
		}
		weaponId = parts[1].typeId;
	}

	/**
	 * Starts with no gold, three default units (ids 0, 9 and 17), cleared skill bindings and five
	 * displayValue charges. setLevel(1) resets stats and exp, and setSkillPoints(0) then clears
	 * any points it granted.
	 */
	void newGame() {
		setGold(0);
		unitSlots = null;
		unitSlots = new UnitData[3];
		unitSlots[0] = new UnitData(0);
		unitSlots[1] = new UnitData(9);
		unitSlots[2] = new UnitData(17);
		weaponId = 10;
		for (int i = skillBindings.length; --i > -1;) {
			skillBindings[i] = -1;
			boundSkillIds[i] = -1;
		}

		GameScene.displayValue = 5;
		setLevel(1);
		setSkillPoints(0);
	}

	public void resetSkillPower() {
		lastSkillPower = FULL_SCALE;
	}

}
