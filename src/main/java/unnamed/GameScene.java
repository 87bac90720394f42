/*
 * Runs the in-game scene: it builds a pool of cloned template sprites, interprets script commands,
 * and draws the HUD and screen effects over the scene each frame. The constructor calls
 * initLayout. initLayout sizes the sprite arrays with growEffectPool and appends clones with
 * placeSprite. The static images from loadImages must be loaded before any drawing, because the
 * draw methods use them without null checks. The Scene hooks map to onTrigger ids: 0 pause, 1
 * enter, 2 init, 3 logic tick, 8 any key, 12 lane expiry. Several script commands run their own
 * nextFrame/finishFrame loops and return only when their animation ends. State shared across
 * methods includes the static hero, the floating-number table, lane timers, effectFlags and the
 * letterbox height.
 */
package unnamed;

import app.animation.Sprite;
import app.animation.SpriteAnimation;
import game.render.GameCanvas;
import game.render.Image;
import game.render.TranslatedGraphics;
import app.game.loop.GameLoop;
import app.game.loop.Scene;
import app.sms.Tools;
import java.io.IOException;

/**
 * Extends Scene, which supplies sprites, spriteCount, the view position, focus and the script
 * reader used here (readCode, readOperand, codePos, strings).
 */
public class GameScene extends Scene {
   static final int MAX_LANES = 10;
   static final int SLOT_COUNT = 3;
   static final int MAX_EFFECTS = 20;
   public static final int MODE_IDLE = 0;
   public static final int MODE_ACTIVE = 1;
   public static final int MODE_PAUSED = 2;
   public static final int MODE_OVER = 3;
   /**
    * Hit points held by one layer of the boss bar in drawHpBar; setTargetHp divides by it as well
    * to turn lost hp into pixels.
    */
   static final int HP_SCALE = 10001;
   static final int STEP_SIZE = 10;
   static Image bloodBarFrame;
   static Image allyFrame;
   static Image bottomPanel;
   static Image healthBar;
   static Image crossIcon;
   static Image bossHpBar;
   static Image skillFrame;
   static Image skillIcon;
   static Image uiDigits;
   static Image comboDigits;
   static Image comboDigitsAlt;
   static Image darkOverlay;
   static Image darkPanel;
   static Image pebbleIcon;
   static Image levelUpIcon;
   static Image smallHealthBar;
   static Image dodgeIcon;
   /**
    * Static, so it outlives any one scene; createSprite sets it when a type-15 sprite is built.
    * drawLevelUp, drawComboDigits and several script commands dereference it directly, so a hero
    * must exist before they run.
    */
   static HeroActor hero;
   static String version = "版本号：0.1.8";
   /**
    * Shared message countdown: showMessage sets it to 10 and drawMessage takes one off per draw,
    * drawing the message while it is zero or more.
    */
   static int popupTimer = 0;
   /**
    * Number drawn beside the pebble icon by drawTopHud.
    */
   public static int displayValue = 5;
   /**
    * Breathing offset for drawPulseBorder. Starting at 0 with step 1 it runs 1, 2, 3, then the
    * step flips, giving 2, 1, 0, -1, then it flips again, so it swings between -1 and 3.
    */
   private static byte pulseOffset = 0;
   private static byte pulseStep = 1;
   private static byte pulseMin = 0;
   private static byte pulseMax = 2;
   /**
    * Boss bar layer colours: drawHpBar fills with entry layer % 5 and paints the background with
    * the entry before it.
    */
   static final int[] hpBarColors = new int[]{14615296, 15894272, 9029632, 27854, 9275869};
   int tickCounter;
   public int minionType;
   boolean hasBoss;
   boolean bonusMode;
   public int comboCount;
   public int comboShown;
   /**
    * Floating-number pool allocated by initLayout; a row whose remaining-life column is 0 is free
    * for addEffect.
    */
   int[][] effectTable;
   /**
    * Start of addEffect's downward search. It moves down one row for each effect added and wraps
    * back to the table length when it reaches 0.
    */
   int effectIndex;
   /**
    * Glyph width and height pairs for digitImages[0] and digitImages[1], filled by initLayout.
    */
   byte[] digitSizes;
   Image[] digitImages;
   /**
    * Boss hp shown by drawHpBar; setTargetHp keeps the previous value in prevHp and the lost
    * amount, in pixels, in hpTrail.
    */
   public int targetHp;
   public int prevHp;
   public int hpTrail;
   /**
    * Bonus bar fill is bonusProgress / bonusMax of the bar image width; drawBonusBar draws nothing
    * while bonusMax is 0.
    */
   public int bonusProgress;
   public int bonusMax;
   int spareCounter;
   /**
    * Screen Y of the level-up banner; showLevelUp sets it and drawLevelUp moves it up.
    */
   public int bannerY;
   boolean showCombo;
   int comboAnimTick;
   String message;
   public String address;
   /**
    * Combo display countdown. drawComboDigits treats -100 as "measure and start" and lowers the
    * value by the digit count each frame. Any other value at or below 0 clears both combo
    * counters, so the starting -10 keeps the combo hidden.
    */
   int comboX = -10;
   /**
    * Lane arrays are indexed 0 to 4. A lane's bar is drawn while its timer is positive and it is
    * active, and tickLanes fires trigger 12 when a timer reaches 0.
    */
   protected final int maxLanes = 5;
   protected boolean[] laneActive = new boolean[maxLanes];
   protected int[] laneMax = new int[maxLanes];
   protected int[] laneTimer = new int[maxLanes];
   /**
    * overlayShown gates drawEffects. effectFlags bit 0 paints the view black and bit 3 draws the
    * pulse border.
    */
   private boolean overlayShown = false;
   private int effectFlags = 0;
   public int fadeSpeed = 10;
   /**
    * Letterbox bar height drawn by drawBlackBars; onScriptStart grows it to viewHeight / 6 and
    * onScriptEnd shrinks it to 0.
    */
   private int shutterHeight = 0;
   /**
    * Frames left for the address box; drawAddressAndLanes counts it down and resets it to 5 when
    * it hides the box.
    */
   public int messageTimer = 5;
   public boolean showAddress = false;
   /**
    * Half the view size, so updateCamera centres the focus sprite. Instance initialisers run after
    * the Scene constructor returns, so the view size is already set here.
    */
   int cameraOffsetX = this.viewWidth >> 1;
   int cameraOffsetY = this.viewHeight >> 1;
   int unusedOffset = 16;
   public int levelUpTimer = 0;

   /**
    * Passes the current static hero to EquipmentScreen, resets the shared spawn counter and input
    * state, then dispatches event 100. initLayout runs first, so the sprite pool exists before any
    * of that.
    */
   public GameScene(int sceneIndex, int viewW, int viewH) {
      super(sceneIndex, viewW, viewH, 10, 10, 100);
      this.initLayout();
      EquipmentScreen.game = hero;
      Actor.spawnCounter = 0;
      GameCanvas.resetInputState();
      GameLoop.dispatchEvent(100);
   }

   /**
    * Fills a horizontal band of the given height, centred vertically, with full-width stripes 1 to
    * 5 px tall in random red shades. The last stripe is cut so the band ends exactly at its bottom
    * edge. With viewHeight 208 and height 40 the band spans y 84 to 124, and a 5 px stripe drawn
    * at y 122 is cut to 2 px.
    */
   private void drawStripes(int height, TranslatedGraphics gfx) {
      int y = (this.viewHeight - height) / 2;
      int remaining = height;

      while(remaining > 0) {
         int color = Tools.randomBetween(100, 255);
         gfx.setColor(color, 0, 0);
         int stripe = Tools.randomBetween(1, 5);
         if (y + stripe > (this.viewHeight - height) / 2 + height) {
            stripe = (this.viewHeight - height) / 2 + height - y;
         }

         gfx.fillRect(0, y, this.viewWidth, stripe);
         y += stripe;
         remaining -= stripe;
      }

   }

   /**
    * Blacks out the view except a square about 72 px wide around the focus sprite. Each call moves
    * pulseOffset one step, so the square's edges breathe in and out.
    */
   private void drawPulseBorder(TranslatedGraphics gfx) {
      // The step flips only after the offset has already left the range, which is why the offset
      // goes one past pulseMin and pulseMax.
      pulseOffset = (byte)(pulseOffset + pulseStep);
      if (pulseOffset < pulseMin || pulseOffset > pulseMax) {
         pulseStep = (byte)(-pulseStep);
      }

      if (this.focus != null) {
         int screenX = this.focus.posX - this.viewX;
         int screenY = this.focus.posY - this.viewY;
         int innerX = screenX - 36;
         int innerY = screenY - 36;
         gfx.setColor(0);
         gfx.fillRect(0, 0, this.viewWidth, innerY - pulseOffset);
         gfx.fillRect(0, screenY + 36 + pulseOffset, this.viewWidth, this.viewHeight);
         gfx.fillRect(0, 0, innerX - pulseOffset, this.viewHeight);
         gfx.fillRect(screenX + 36 + pulseOffset, 0, this.viewWidth, this.viewHeight);
      }
   }

   /**
    * Draws four 30 px skill slots along the bottom edge, centred: 60 px is half of 4 × 30. Slots
    * whose boundSkillIds entry is -1 get only the frame, and the icon is drawn 2 px inside it.
    */
   private void drawSkillBar(TranslatedGraphics g) {
      if (hero != null) {
         int startX = (GameCanvas.getCanvasWidth() >> 1) - 60;
         int startY = GameCanvas.getCanvasHeight() - skillFrame.getHeight();

         for(int i = 0; i < 4; ++i) {
            g.drawImage(skillFrame, i * 30 + startX, startY, 0);
            if (hero.boundSkillIds[i] > -1) {
               g.drawImageAt(skillIcon, 17, hero.boundSkillIds[i], false, false, i * 30 + startX + 2, startY + 2, 0);
            }
         }

         EquipmentScreen.drawSkillKeyLabels(g, startX, startY, 30, uiDigits);
      }

   }

   /**
    * Draws the current message in a 30 px panel just above the skill bar. Once popupTimer goes
    * negative the message is no longer drawn, except that one specific message is replaced by
    * another through showMessage, which restarts the timer.
    */
   private void drawMessage(TranslatedGraphics g) {
      int bottomY = GameCanvas.getCanvasHeight() - skillFrame.getHeight() - 30;
      if (this.message != null) {
         --popupTimer;
         if (popupTimer < 0) {
            if (this.message.equals("无怒气石")) {
               this.showMessage("请在系统中购买");
            }
         } else {
            int panelW = GameCanvas.getCanvasWidth();
            EquipmentScreen.drawFrame(g, 0, bottomY, panelW, 30, true);
            g.drawStringAnchored(this.message, 0, bottomY, panelW, 30, 0);
         }
      }

   }

   /**
    * Draws script variable 1 at the top-right corner, after a fixed label.
    */
   private void drawPlotValue(TranslatedGraphics g) {
      g.drawStringColored("剧情值：" + GameLoop.frameIndexTable[1], GameCanvas.getCanvasWidth(), 0, TranslatedGraphics.ANCHOR_TOP_RIGHT, 16711680);
   }

   private void drawLevelUp(TranslatedGraphics g) {
      // The banner rises 3 px per frame, and showLevelUp sets 20 frames, so it climbs 60 px. On
      // level 3 it is hidden, but the timer still runs out.
      if (this.levelUpTimer > 0) {
         if (GameLoop.level != 3) {
            g.drawImage(levelUpIcon, hero.posX - this.viewX, this.bannerY -= 3, TranslatedGraphics.ANCHOR_BOTTOM_HCENTER);
         }

         --this.levelUpTimer;
      }

   }

   /**
    * Loads every static HUD image. These are shared by all GameScene instances and used without
    * null checks, so this must run before the first frame is drawn.
    */
   public static void loadImages() {
      bloodBarFrame = GameLoop.loadImage("/xuetiaokuang.png");
      allyFrame = GameLoop.loadImage("/tongxiang.png");
      bottomPanel = GameLoop.loadImage("/bottom_ui.png");
      healthBar = GameLoop.loadImage("/xuetiao.png");
      comboDigits = GameLoop.loadImage("/lianzhanshuzi.png");
      comboDigitsAlt = GameLoop.loadImage("/lianzhanshuzi1.png");
      darkOverlay = GameLoop.loadImage("/heibanmohu.png");
      darkPanel = GameLoop.loadImage("/uiheiban.png");
      smallHealthBar = GameLoop.loadImage("/xiaobinxuetiao.png");
      crossIcon = GameLoop.loadImage("/cross.png");
      bossHpBar = GameLoop.loadImage("/bossHp.png");
      skillFrame = GameLoop.loadImage("/jinengbiankuang.png");
      skillIcon = GameLoop.loadImage("/jinengtubiao.png");
      uiDigits = GameLoop.loadImage("/UIshuzi.png");
      pebbleIcon = GameLoop.loadImage("/xiaoshitou.png");
      levelUpIcon = GameLoop.loadImage("/shengji.png");
      dodgeIcon = GameLoop.loadImage("/shanbi.png");
   }

   /**
    * Shows the music prompt, then either resumes the sound Tools last played, with its loop
    * setting, or stops all sound, depending on Tools.soundOn.
    */
   public static void resetAndShow() {
      GameMenuScreen.showMusicPrompt();
      if (Tools.soundOn) {
         Tools.playSound(Tools.preSoundIndex, Tools.soundLoop);
      } else {
         Tools.stopSound();
      }

   }

   /**
    * Maps a random 0 to 3 to enemy type 2, 24, 27 or 28; createSprite builds all four as Enemy.
    * Any other draw leaves 0.
    */
   private int pickMinionType() {
      int skillId = 0;
      switch(GameConstants.randomBetween(0, 3)) {
      case 0:
         skillId = 2;
         break;
      case 1:
         skillId = 24;
         break;
      case 2:
         skillId = 27;
         break;
      case 3:
         skillId = 28;
      }

      return skillId;
   }

   /**
    * Sets both the maximum and the timer to duration, so the bar starts full. An index of maxLanes
    * or more is ignored. Script command 46 passes -1, which hides the bar and keeps tickLanes from
    * firing, because its check needs a positive previous value.
    */
   public void setLaneState(int idx, int duration, int active) {
      if (idx < maxLanes) {
         this.laneMax[idx] = duration;
         this.laneTimer[idx] = duration;
         this.laneActive[idx] = active != 0;
      }

   }

   // Script variable lookup; unknown keys are returned unchanged
   @Override
   public int resolveValue(int key) {
      // Keys 10 to 23 test one input bit each: 1 << key - 10 parses as 1 << (key - 10), so key 12
      // tests mask 4. Keys 24 and 25 give the canvas size, 26 to 29 give 0, and 30 gives the lane
      // index tickLanes last saw expire.
      switch(key) {
      case 0:
         return GameLoop.getFrame();
      case 1:
         return this.triggerTypeId;
      case 2:
         return this.triggerSpriteIndex;
      case 3:
         return this.triggerAnimation;
      case 4:
         return this.otherTypeId;
      case 5:
         return this.otherSpriteIndex;
      case 6:
         return this.otherAnimation;
      case 7:
         return this.lastTrigger4;
      case 8:
         return this.lastTrigger5;
      case 9:
         return this.lastTrigger6;
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
         if (GameCanvas.isActionDown(1 << key - 10)) {
            return 1;
         } else {
            return 0;
         }
      case 24:
         return GameCanvas.getCanvasWidth();
      case 25:
         return GameCanvas.getCanvasHeight();
      case 26:
         return 0;
      case 27:
         return 0;
      case 28:
         return 0;
      case 29:
         return 0;
      case 30:
         return this.expiredLane;
      default:
         return key;
      }
   }

   // Executes one script command; its operands are read from the script stream
   @Override
   public void onScriptEvent(int id) {
      // Widened to -1 where it is stored: it marks "not found" and empty skill slots.
      short invalid = -1;
      int val;
      switch(id) {
      case 0:
         val = this.readOperand();
         if (val != 0) {
            GameLoop.busyWait(val);
         }
         break;
      // Commands 1, 2 and 3 read a destination kind and index and write the variable only for kind
      // 2. Otherwise they skip 2, 4 or 6 codes, one pair for each operand left unread, so the read
      // position stays aligned for the next command.
      case 1:
         val = this.readCode();
         int dst = this.readCode();
         if (val == 2) {
            GameLoop.frameIndexTable[dst] = this.readOperand();
         } else {
            this.skipCode(2);
         }
         break;
      case 2:
         val = this.readCode();
         dst = this.readCode();
         if (val == 2) {
            GameLoop.frameIndexTable[dst] = Tools.randomBetween(this.readOperand(), this.readOperand());
         } else {
            this.skipCode(4);
         }
         break;
      case 3:
         val = this.readCode();
         dst = this.readCode();
         if (val == 2) {
            GameLoop.frameIndexTable[dst] = this.calc(this.readOperand(), this.readOperand(), this.readOperand());
         } else {
            this.skipCode(6);
         }
         break;
      // If/else. The condition comes first, then the then-block, then the else-block. A block is a
      // code, a count, and that many pairs of an ignored code and a command id, each run by
      // calling this method again. The branch not taken is skipped with skipCodeBlock.
      case 4:
         this.readCode();
         if (this.evalCondition()) {
            this.readCode();
            val = this.readCode();

            for(dst = 0; dst < val; ++dst) {
               this.readCode();
               this.onScriptEvent(this.readCode());
            }

            this.skipCodeBlock();
         } else {
            this.skipCodeBlock();
            this.readCode();
            val = this.readCode();

            for(dst = 0; dst < val; ++dst) {
               this.readCode();
               this.onScriptEvent(this.readCode());
            }
         }
         break;
      // While loop. codePos is saved just before the condition and restored after each pass of the
      // body, so the condition is read again each time. When it fails, skipCodeBlock steps over
      // the body.
      case 5:
         this.readCode();
         dst = this.codePos;

         while(this.evalCondition()) {
            this.readCode();
            val = this.readCode();

            for(int i = 0; i < val; ++i) {
               this.readCode();
               this.onScriptEvent(this.readCode());
            }

            this.codePos = dst;
         }

         this.skipCodeBlock();
         break;
      case 6:
         this.setFocus(this.sprites[this.readOperand()]);
         break;
      // Like command 6, but also stores the sprite in cache.
      case 7:
         this.cache = this.sprites[this.readOperand()];
         this.setFocus(this.cache);
         break;
      case 8:
         val = this.readOperand();
         this.placeSprite(this.sprites[val], this.readOperand(), this.readOperand(), this.readOperand());
         break;
      case 9:
         val = this.readOperand();
         this.sprites[val].animating = true;
         this.sprites[val].visible = true;
         this.sprites[val].setAnimation(this.readOperand(), false);
         break;
      case 10:
         this.readCode();
         val = this.readCode();
         GameLoop.frameIndexTable[val] = this.sprites[this.readOperand()].animation;
         break;
      case 11:
         // The old position goes into savedX and savedY before the sprite is moved to the two new
         // coordinates.
         val = this.readOperand();
         this.sprites[val].savedX = this.sprites[val].posX;
         this.sprites[val].savedY = this.sprites[val].posY;
         this.sprites[val].posX = this.readOperand();
         this.sprites[val].posY = this.readOperand();
         break;
      // Reads two destination pairs, then a sprite index, and stores the sprite's x and y into the
      // two variables.
      case 12:
         this.readCode();
         val = this.readCode();
         this.readCode();
         dst = this.readCode();
         int idx = this.readOperand();
         GameLoop.frameIndexTable[val] = this.sprites[idx].posX;
         GameLoop.frameIndexTable[dst] = this.sprites[idx].posY;
         break;
      case 13:
         // The second operand is a bit number, not a mask: operand 3 sets or clears mask 8.
         val = this.readOperand();
         this.sprites[val].setFlag(1 << this.readOperand(), this.readOperand() != 0);
         break;
      case 14:
         this.readCode();
         val = this.readCode();
         GameLoop.frameIndexTable[val] = this.sprites[this.readOperand()].hasFlag(1 << this.readOperand()) ? 1 : 0;
         break;
      case 15:
         this.sprites[this.readOperand()].setExtra(this.readOperand(), this.readOperand());
         break;
      case 16:
         this.readCode();
         val = this.readCode();
         GameLoop.frameIndexTable[val] = this.sprites[this.readOperand()].getExtra(this.readOperand());
         break;
      // Move-to. Flag 1024 is set and |pivot| becomes the speed on each axis, with the sign
      // pointing toward the target. For posX 10, targetX 50 and pivot -3, velocityX becomes +3. An
      // axis already at its target gets a negative velocity. Command 18 does the same, then blocks
      // in runUntilDone.
      case 17:
         val = this.readOperand();
         this.sprites[val].setFlag(1024, true);
         this.sprites[val].targetX = this.readOperand();
         this.sprites[val].targetY = this.readOperand();
         this.sprites[val].pivot = this.readOperand();
         if (this.sprites[val].posX < this.sprites[val].targetX) {
            this.sprites[val].velocityX = Math.abs(this.sprites[val].pivot);
         } else {
            this.sprites[val].velocityX = -Math.abs(this.sprites[val].pivot);
         }

         if (this.sprites[val].posY < this.sprites[val].targetY) {
            this.sprites[val].velocityY = Math.abs(this.sprites[val].pivot);
         } else {
            this.sprites[val].velocityY = -Math.abs(this.sprites[val].pivot);
         }
         break;
      case 18:
         val = this.readOperand();
         this.sprites[val].setFlag(1024, true);
         this.sprites[val].targetX = this.readOperand();
         this.sprites[val].targetY = this.readOperand();
         this.sprites[val].pivot = this.readOperand();
         if (this.sprites[val].posX < this.sprites[val].targetX) {
            this.sprites[val].velocityX = Math.abs(this.sprites[val].pivot);
         } else {
            this.sprites[val].velocityX = -Math.abs(this.sprites[val].pivot);
         }

         if (this.sprites[val].posY < this.sprites[val].targetY) {
            this.sprites[val].velocityY = Math.abs(this.sprites[val].pivot);
         } else {
            this.sprites[val].velocityY = -Math.abs(this.sprites[val].pivot);
         }

         this.runUntilDone(this.sprites[val]);
         break;
      // Like command 9 but with true as the second setAnimation argument, then waits for the
      // sprite through waitSprite.
      case 19:
         val = this.readOperand();
         this.sprites[val].animating = true;
         this.sprites[val].visible = true;
         this.sprites[val].setAnimation(this.readOperand(), true);
         this.waitSprite(this.sprites[val]);
         break;
      case 20:
         this.spawnSprite(this.sprites[this.readOperand()], this.readOperand(), this.readOperand(), this.readOperand());
         break;
      case 21:
         this.spawnSprite(this.sprites[this.readOperand()], this.readOperand(), this.readOperand(), this.readOperand());
         break;
      case 22:
         this.sprites[this.readOperand()].setAnimating(false);
         break;
      // Stores the spriteIndex of a sprite with the same typeId as the operand sprite, or -1 if
      // none is found. Command 24 does the same lookup by a type id read directly from the stream.
      case 23:
         this.readCode();
         val = this.readCode();
         Sprite target = this.findSprite(this.sprites[this.readOperand()].typeId, true);
         GameLoop.frameIndexTable[val] = target == null ? -1 : target.spriteIndex;
         break;
      case 24:
         this.readCode();
         val = this.readCode();
         target = this.findSprite(this.readOperand(), true);
         GameLoop.frameIndexTable[val] = target != null ? target.spriteIndex : invalid;
         break;
      case 25:
         this.runScript(this.readOperand() == 1, this.readOperand());
         break;
      // Sprite.updateMode is set before the level state changes.
      case 26:
         Sprite.updateMode = Sprite.FOLLOW_RELINK;
         GameLoop.setLevelState(this.readOperand(), this.readOperand(), this.readOperand(), this.readOperand(), this.readOperand() != 0);
         break;
      case 27:
         this.readOperand();
         EquipmentScreen.showTwoPanelDialog(this, this.strings[this.readOperand()], this.strings[this.readOperand()], -1, -1);
         break;
      case 28:
         this.readOperand();
         EquipmentScreen.showPagedMessage(this, this.strings[this.readOperand()], 3, 15, true);
         break;
      // An operand of 0 passes true to showCenteredText; any other value passes false.
      case 29:
         val = this.readOperand() == 0 ? 1 : 0;
         EquipmentScreen.showCenteredText(this, this.strings[this.readOperand()], 20, val != 0);
         break;
      case 30:
         this.playSlideIn(this.readOperand());
         break;
      case 31:
         this.playSpriteThenFlash(this.readOperand(), this.readOperand());
         break;
      // Command 32 passes true, which opens the wipe from black. Command 33 passes false, which
      // wipes to black and leaves bit 0 set, so the screen stays black.
      case 32:
      case 33:
         this.animateShutter(id == 32, this.readOperand());
         break;
      case 34:
         GameCanvas.setShakeFrames(this.readOperand());
         break;
      // Command 35 sets the effect bit and command 36 clears it.
      case 35:
      case 36:
         this.setEffectFlag(this.readOperand(), id == 35);
         break;
      case 37:
         this.readOperand();
         this.scriptStopped = true;
         break;
      // Shows a title dialog and a menu whose options are split on '|', then stores the chosen
      // index in the destination variable. The skip of 6 matches its three unread operands.
      case 38:
         val = this.readCode();
         int choiceDst = this.readCode();
         if (val == 2) {
            this.readOperand();
            String title = this.strings[this.readOperand()];
            String[] options = Tools.splitText(this.strings[this.readOperand()], '|', 100);
            EquipmentScreen.showTwoPanelDialog(this, null, title, -1, -1);
            GameLoop.frameIndexTable[choiceDst] = EquipmentScreen.selectFromMenu("选择", options, false);
         } else {
            this.skipCode(6);
         }
         break;
      case 39:
         val = this.readCode();
         int answerDst = this.readCode();
         if (val == 2) {
            GameLoop.frameIndexTable[answerDst] = EquipmentScreen.showTextDialog(this.strings[this.readOperand()], true) ? 1 : 0;
         } else {
            this.skipCode(2);
         }
         break;
      case 40:
         resetAndShow();
         break;
      // The sound loops when the second operand is 0.
      case 41:
         Tools.playSound(this.readOperand(), this.readOperand() == 0);
         break;
      case 42: {
         String title = this.strings[this.readOperand()];
         break;
      }
      case 43:
         this.readCode();
         val = this.readCode();
         this.readOperand();
         GameLoop.frameIndexTable[val] = EquipmentScreen.applyCommand(this.readOperand()) ? 1 : 0;
         break;
      case 44:
         XMIDlet.openUrl(this.strings[this.readOperand()], false);
         break;
      case 45:
         this.setLaneState(this.readOperand(), this.readOperand(), this.readOperand());
         break;
      case 46:
         this.setLaneState(this.readOperand(), -1, 0);
         break;
      case 49:
      case 50:
         EquipmentScreen.showTextPanel(id == 50 ? "关于" : "帮助", this.strings[this.readOperand()]);
         break;
      case 51:
         GameLoop.destroy();
         break;
      case 54:
         val = this.readOperand();
         hero.useSkill(val);
         break;
      // Values 0, 2 and 6 show screens 3, 4 and 5 and map to item slots 0, 1 and 2. Any other
      // value is used as the slot directly and shows nothing. The slot's state goes from 0 to 1,
      // and any other state is left as it is.
      case 55: {
         TranslatedGraphics g = GameCanvas.getRenderer();
         val = this.readOperand();
         dst = 0;
         if (val == 0) {
            EquipmentScreen.drawAndWaitForInput(g, 3);
         } else if (val == 2) {
            EquipmentScreen.drawAndWaitForInput(g, 4);
            dst = 1;
         } else if (val == 6) {
            EquipmentScreen.drawAndWaitForInput(g, 5);
            dst = 2;
         } else {
            dst = val;
         }

         if (EquipmentScreen.itemStates[dst] == 0) {
            EquipmentScreen.itemStates[dst] = 1;
         }
         break;
      }
      // Starts a key-sequence prompt. The state is reset, the target state is stored, and the
      // '|'-separated keypad digits are turned into action bits. A token not in the list stays 0
      // from the new array. handleInput is then called once.
      case 56:
         GameCanvas.sequenceTargetState = invalid;
         GameCanvas.sequenceState = 0;
         GameCanvas.sequencePos = 0;
         GameCanvas.sequenceActive = true;
         GameCanvas.sequenceKeys = null;
         GameCanvas.sequenceTexts = null;
         GameCanvas.sequenceTargetState = this.readOperand();
         String[] keys = Tools.splitText(this.strings[this.readOperand()], '|', 100);
         GameCanvas.sequenceKeys = new int[keys.length];

         // map keypad digits to action bits
         dst = keys.length;
         while(--dst > -1) {
            String key = keys[dst];
            if (key.equals("8")) {
               GameCanvas.sequenceKeys[dst] = GameCanvas.keyBitUp;
            } else if (key.equals("2")) {
               GameCanvas.sequenceKeys[dst] = GameCanvas.keyBitDown;
            } else if (key.equals("4")) {
               GameCanvas.sequenceKeys[dst] = GameCanvas.keyBitLeft;
            } else if (key.equals("6")) {
               GameCanvas.sequenceKeys[dst] = GameCanvas.keyBitRight;
            } else if (key.equals("5")) {
               GameCanvas.sequenceKeys[dst] = GameCanvas.keyBitFire;
            } else if (key.equals("9")) {
               GameCanvas.sequenceKeys[dst] = GameCanvas.keyBitSoftRight;
            }
         }

         GameCanvas.sequenceTexts = Tools.splitText(this.strings[this.readOperand()], '|', 100);
         this.handleInput();
         break;
      // Adds an item: category 0 weapon, 1 armour, 2 consumable, 3 forge item. The third operand
      // is the amount for the last two categories.
      case 57:
         val = this.readOperand();
         dst = this.readOperand();
         int z = this.readOperand();
         switch(val) {
         case 0:
            EquipmentScreen.addWeapon(dst);
            break;
         case 1:
            EquipmentScreen.addArmor(dst);
            break;
         case 2:
            EquipmentScreen.addConsumable(dst, z);
            break;
         case 3:
            EquipmentScreen.addForgeItem(dst, z);
         }
         break;
      case 58:
         val = this.readOperand();
         hero.addGold(val);
         break;
      case 59:
         val = this.readOperand();
         hero.setLevel(val);
         break;
      case 60:
         val = this.readOperand();
         hero.addSkillPoints(val);
         break;
      case 61:
         // The skill levels are reset, then setLevel is called with the hero's own level so
         // level-based stats are applied again.
         hero.setSkillPoints(0);

         // Every binding and icon entry becomes -1, the empty value drawSkillBar skips. boundSkillIds
         // must be at least as long as skillBindings.
         for(val = hero.skillBindings.length; --val > -1; hero.boundSkillIds[val] = (byte)invalid) {
            hero.skillBindings[val] = (byte)invalid;
         }

         EquipmentScreen.resetSkillLevels();
         hero.skillPoints = 0;
         hero.setLevel(hero.level);
         break;
      // Confines drawing to the 176 x 208 dialog area while the category menu runs, then restores
      // the old translation and clip so later drawing is not shifted.
      case 62: {
         TranslatedGraphics g = GameCanvas.getRenderer();
         int[] origClip = g.setClipRect(EquipmentScreen.dialogX, EquipmentScreen.dialogY, 176, 208);
         int[] origTransform = g.setTranslation(EquipmentScreen.dialogX, EquipmentScreen.dialogY);
         EquipmentScreen.menuTab = 4;
         EquipmentScreen.runCategoryMenu();
         g.setTranslationFrom(origTransform);
         g.setClipFrom(origClip);
         break;
      }
      // If counterA is below 1, command 6 is applied first; the value of counterA after that is
      // stored in the variable.
      case 63:
         this.readCode();
         val = this.readCode();
         if (GameConstants.counterA < 1) {
            EquipmentScreen.applyCommand(6);
         }

         GameLoop.frameIndexTable[val] = GameConstants.counterA;
         break;
      // Binds a skill to a slot. Subtype 1, 3, 7 or 9 picks slot 0, 1, 2 or 3, and anything else
      // picks slot 0. Skills 0 to 2 use the same icon cell, and 3, 4 and 5 use cells 4, 11 and 16.
      // For skill 4 and subtype 7, slot 2 gets binding 4 and icon 11. An unmapped skill gets icon
      // cell 0.
      case 65:
         dst = 0;
         val = this.readOperand();
         int subtype = this.readOperand();
         if (subtype == 1) {
            z = 0;
         } else if (subtype == 3) {
            z = 1;
         } else if (subtype == 7) {
            z = 2;
         } else if (subtype == 9) {
            z = 3;
         } else {
            z = 0;
         }

         switch(val) {
         case 0:
         case 1:
         case 2:
            dst = val;
            break;
         case 3:
            dst = 4;
            break;
         case 4:
            dst = 11;
            break;
         case 5:
            dst = 16;
         }

         hero.skillBindings[z] = (byte)val;
         hero.boundSkillIds[z] = (byte)dst;
      }

   }

   /**
    * Appends count clones of template at the end of sprites, each with spriteIndex equal to its array
    * index. The array must already have room (see growEffectPool). Clones start with animation
    * off. The return value is always null.
    */
   public Sprite spawnClones(Sprite template, int animIdx, int x, int y, int count) {
      // A count of 0 or less appends nothing; there is no bound check against sprites.length.
      while(--count > -1) {
         Sprite clone = (Sprite)template.clone();
         clone.spriteIndex = (short)this.spriteCount;
         this.sprites[this.spriteCount] = clone;
         ++this.spriteCount;
         this.placeSprite(clone, animIdx, x, y);
         clone.animating = false;
      }

      return null;
   }

   /**
    * Looks downward from effectIndex - 1 for a free row and fills it with a 10-frame life. The
    * rise speed is 15 for kind 2 and random 10 to 15 otherwise. If no row below effectIndex is
    * free, the effect is dropped and effectIndex stays the same. Example: with effectIndex 40 and
    * row 39 free, row 39 is used and effectIndex becomes 39.
    */
   public void addEffect(int value, short x, short y, int kind) {
      int idx = this.effectIndex;

      while(--idx > -1) {
         if (this.effectTable[idx][3] == 0) {
            this.effectTable[idx][0] = value;
            this.effectTable[idx][3] = 10;
            this.effectTable[idx][1] = x;
            this.effectTable[idx][2] = y;
            if (kind == 2) {
               this.effectTable[idx][4] = 15;
            } else {
               this.effectTable[idx][4] = GameConstants.randomBetween(10, 15);
            }

            this.effectTable[idx][5] = (short)kind;
            --this.effectIndex;
            if (this.effectIndex == 0) {
               this.effectIndex = this.effectTable.length;
            }
            break;
         }
      }

   }

   /**
    * Loads the given frame set into the template, then appends count clones placed at -40, -40
    * with animation 0. The template itself is not added to the pool.
    */
   public void placeSprite(Actor source, int frame, int action, int count) {
      source.loadFrameSet(frame, action);
      this.spawnClones(source, 0, -40, -40, count);
   }

   /**
    * Only style 0 draws anything. A black region left of edge x, plus bars 9 px and 4 px wide
    * trailing it, moves 13 px per frame between -13 and viewWidth + 13. With viewWidth 176 the
    * wipe starts at 189 and takes 16 frames. When opening, bit 0 is cleared first so the scene
    * shows behind the wipe. When closing, bit 0 is set at the end so the screen stays black.
    */
   public void animateShutter(boolean mode, int style) {
      if (style == 0) {
         int width = this.viewWidth + 13;
         int x;
         if (mode) {
            this.effectFlags &= ~1;
            x = width;
         } else {
            x = 0;
         }

         for(; x >= -13 && x <= width; GameLoop.finishFrame()) {
            TranslatedGraphics g = GameLoop.nextFrame();
            this.renderFrame(g);
            g.setColor(0);
            g.fillRect(0, 0, x, GameCanvas.getCanvasHeight());
            g.fillRect(x + 3, 0, 9, GameCanvas.getCanvasHeight());
            g.fillRect(x + 3 + 9 + 7, 0, 4, GameCanvas.getCanvasHeight());
            if (mode) {
               x -= 13;
            } else {
               x += 13;
            }

            this.drawBlackBars(g);
         }

         if (!mode) {
            this.overlayShown = true;
            this.effectFlags |= 1;
         }
      }

   }

   public void setBonus(int current, int max) {
      this.bonusProgress = current;
      this.bonusMax = max;
   }

   /**
    * Restarts the sprite's current animation and plays it centred on a black screen, one frame per
    * loop, until animEnded. Then it flashes with colour colorIdx.
    */
   public void playSpriteThenFlash(int idx, int colorIdx) {
      int centerX = this.viewWidth / 2;
      int centerY = this.viewHeight / 2;
      this.sprites[idx].setAnimation(this.sprites[idx].animation, true);

      while(!this.sprites[idx].animEnded) {
         TranslatedGraphics g = GameLoop.nextFrame();
         g.setColor(0);
         g.fillRect(0, 0, this.viewWidth, this.viewHeight);
         this.sprites[idx].frames.drawFrame(g, centerX, centerY, this.sprites[idx].mirrorX, this.sprites[idx].mirrorY, this.sprites[idx].imageIndex);
         this.sprites[idx].nextFrame();
         GameLoop.finishFrame();
      }

      this.flashScreen(7, colorIdx);
   }

   /**
    * Even frames are black and odd frames use getColor, so a count of 7 gives 4 black frames and 3
    * coloured ones.
    */
   public void flashScreen(int count, int colorIdx) {
      for(int i = 0; i < count; ++i) {
         TranslatedGraphics g = GameLoop.nextFrame();
         g.setColor((i & 1) == 0 ? 0 : this.getColor(colorIdx));
         g.fillRect(0, 0, this.viewWidth, this.viewHeight);
         this.drawBlackBars(g);
         GameLoop.finishFrame();
      }

   }

   /**
    * Fires trigger 3 once per logic tick.
    */
   @Override
   public void updateLogic() {
      this.onTrigger(3);
   }

   /**
    * Lanes are ticked before input, so an expiry trigger runs before any key trigger in the same
    * tick.
    */
   @Override
   public void updateSprites() {
      this.tickLanes();
      this.handleInput();
   }

   @Override
   public void initScene() {
      this.onTrigger(2);
   }

   /**
    * Plays looping sound 0 before the pause trigger runs.
    */
   @Override
   public void onPause() {
      Tools.playSound(0, true);
      this.onTrigger(0);
   }

   @Override
   public void onEnter() {
      this.onTrigger(1);
   }

   /**
    * Grows the letterbox bars 2 px per frame up to viewHeight / 6, rendering each frame, before
    * the script runs. With viewHeight 208 the limit is 34 px, reached in 17 frames.
    */
   @Override
   public void onScriptStart() {
      for(this.shutterHeight = 0; this.shutterHeight < this.viewHeight / 6; GameLoop.finishFrame()) {
         TranslatedGraphics g = GameLoop.nextFrame();
         this.shutterHeight += 2;
         if (this.shutterHeight > this.viewHeight / 6) {
            this.shutterHeight = this.viewHeight / 6;
         }

         this.renderFrame(g);
      }

   }

   /**
    * Shrinks the letterbox bars by 2 px per frame back to 0, the reverse of onScriptStart.
    */
   @Override
   public void onScriptEnd() {
      while(this.shutterHeight > 0) {
         TranslatedGraphics g = GameLoop.nextFrame();
         this.shutterHeight -= 2;
         if (this.shutterHeight < 0) {
            this.shutterHeight = 0;
         }

         this.renderFrame(g);
         GameLoop.finishFrame();
      }

   }

   /**
    * Starts the music after the parent's own start-up.
    */
   @Override
   public void startScene() {
      super.startScene();
      this.playStageMusic();
   }

   /**
    * Draws only while overlayShown is true; bit 0 paints the whole view black and bit 3 adds the
    * pulse border.
    */
   public void drawEffects(TranslatedGraphics g) {
      if (this.overlayShown) {
         if ((this.effectFlags & 1) != 0) {
            g.setColor(0);
            g.fillRect(0, 0, this.viewWidth, this.viewHeight);
         }

         if ((this.effectFlags & 2) != 0) {
         }

         if ((this.effectFlags & 4) != 0) {
         }

         if ((this.effectFlags & 8) != 0) {
            this.drawPulseBorder(g);
         }
      }

   }

   @Override
   protected Sprite createSprite(int typeId, int index, int extraData) {
      Sprite sp;
      // Type 15 is the hero and is also kept in the static field hero. Types 2, 24, 27, 28, 29, 32, 35,
      // 65 and 66 are Enemy. 30, 38, 63, 64, 69, 70 and 71 are Enemy and also set bonusMode. 57,
      // 58 and 59 are TreasureChest, and the rest are Actor.
      if (typeId == 15) {
         this.cache = new HeroActor(this);
         hero = (HeroActor)this.cache;
         sp = this.cache;
      } else if (typeId != 2 && typeId != 24 && typeId != 27 && typeId != 28 && typeId != 29 && typeId != 32 && typeId != 35 && typeId != 65 && typeId != 66) {
         if (typeId != 64 && typeId != 63 && typeId != 30 && typeId != 38 && typeId != 69 && typeId != 70 && typeId != 71) {
            if (typeId != 57 && typeId != 59 && typeId != 58) {
               sp = new Actor(this);
               sp.typeId = (short)typeId;
            } else {
               sp = new TreasureChest(this);
               sp.typeId = (short)typeId;
            }
         } else {
            this.bonusMode = true;
            sp = new Enemy(this);
            sp.typeId = (short)typeId;
         }
      } else {
         sp = new Enemy(this);
         sp.typeId = (short)typeId;
      }

      return sp;
   }

   /**
    * The HUD is drawn only while the inherited loopBusy is true; effects, letterbox and lane bars
    * are drawn every time. Calls are in paint order, so the letterbox covers the effects and the
    * address box covers both.
    */
   @Override
   public void drawOverlay(TranslatedGraphics g) {
      if (loopBusy) {
         this.updateEffects(g);
         this.drawComboDigits(g);
         this.drawHpBar(g);
         this.drawTopHud(g);
         this.drawBonusBar(g);
         this.drawSkillBar(g);
         this.drawLevelUp(g);
         this.drawMessage(g);
      }

      this.drawEffects(g);
      this.drawBlackBars(g);
      this.drawAddressAndLanes(g);
   }

   /**
    * Restarts the shared popupTimer at 10, so a new message replaces the old one and shows for 11
    * draws.
    */
   public void showMessage(String msg) {
      this.message = null;
      this.message = msg;
      popupTimer = 10;
   }

   /**
    * Converts the hp lost to a pixel trail. From 25000 to 23000 on a 176 px canvas, 2000 * 176 /
    * 10001 gives 35 px, which drawHpBar then shrinks by 1 px per frame.
    */
   public void setTargetHp(int newHp) {
      this.prevHp = this.targetHp;
      this.targetHp = newHp;
      this.hpTrail = this.prevHp - this.targetHp;
      this.hpTrail = this.hpTrail * GameCanvas.getCanvasWidth() / HP_SCALE;
   }

   /**
    * Slides a sprite in from off-screen over a striped band. It enters from the right edge if
    * mirrorX is set and from the left edge otherwise. The speed starts at 16 px and rises 8 px per
    * frame up to 32, and the sprite snaps to targetX on the frame it reaches or passes it.
    * Afterwards the sprite shakes briefly, then the method waits 800 ms.
    */
   public void playSlideIn(int idx) {
      boolean mirrored = this.sprites[idx].mirrorX;
      int startX = mirrored ? this.viewWidth - this.sprites[idx].hitBox[0] : 0 - this.sprites[idx].hitBox[2];
      int centerY = this.viewHeight / 2 + (this.sprites[idx].hitBox[3] - this.sprites[idx].hitBox[1]) / 2;
      int targetX = this.viewWidth / 2 + (mirrored ? 1 : -1) * (this.sprites[idx].hitBox[2] - this.sprites[idx].hitBox[0]) / 2;
      boolean arrived = false;
      int dash = 16;

      while(!arrived) {
         TranslatedGraphics g = GameLoop.nextFrame();
         this.drawStripes(40, g);
         startX = (mirrored ? -1 : 1) * dash + startX;
         dash = Math.min(dash + 8, 32);
         if (startX >= targetX && !mirrored || startX <= targetX && mirrored) {
            arrived = true;
            startX = targetX;
         }

         this.sprites[idx].frames.drawFrame(g, startX, centerY, this.sprites[idx].mirrorX, this.sprites[idx].mirrorY, this.sprites[idx].imageIndex);
         this.sprites[idx].nextFrame();
         GameLoop.finishFrame();
      }

      // short shake once the sprite has arrived
      for(int step = 0; step < 3; ++step) {
         this.drawStripes(40, GameLoop.nextFrame());
         // Alternating ±2 px steps, so the three frames end 2 px away from the resting position.
         startX += ((step & 1) == 0 ? 1 : -1) * ((mirrored ? -1 : 1) * 2);
         this.sprites[idx].frames.drawFrame(GameCanvas.getRenderer(), startX, centerY, this.sprites[idx].mirrorX, this.sprites[idx].mirrorY, this.sprites[idx].imageIndex);
         this.sprites[idx].nextFrame();
         GameLoop.finishFrame();
      }

      GameLoop.busyWait(800L);
   }

   /**
    * Resizes sprites, animList and sortedSprites to spriteCount + extra. Only the sprites contents
    * are copied; the other two arrays are replaced with empty ones. The size counts from the
    * current spriteCount, so call it right before appending at most extra clones.
    */
   public void growEffectPool(int extra) {
      Sprite[] temp = new Sprite[this.spriteCount + extra];
      System.arraycopy(this.sprites, 0, temp, 0, this.spriteCount);
      this.sprites = null;
      this.sprites = temp;
      temp = new Sprite[this.spriteCount + extra];
      this.animList = null;
      this.animList = temp;
      temp = new Sprite[this.spriteCount + extra];
      this.sortedSprites = null;
      this.sortedSprites = temp;
   }

   /**
    * Finds a sprite of the given type and turns its animation on; returns null if none exists.
    */
   public Sprite findEffect(int typeId) {
      Sprite eff = super.findSprite(typeId, true);
      if (eff == null) {
         eff = null;
      } else {
         eff.setAnimating(true);
      }

      return eff;
   }

   /**
    * Aims the view so the focus sprite sits at the centre, then moves each axis toward the target
    * by scrollSpeed without overshooting. It jumps straight to the target on the first frame or
    * when followFlag is off.
    */
   public void updateCamera(int trigger) {
      if (this.focus != null) {
         this.targetX = this.focus.posX - this.cameraOffsetX;
         this.targetY = this.focus.posY - this.cameraOffsetY;
      }

      if (this.viewX < this.targetX) {
         this.viewX += this.scrollSpeed;
         if (this.viewX > this.targetX) {
            this.viewX = this.targetX;
         }
      }

      if (this.viewX > this.targetX) {
         this.viewX -= this.scrollSpeed;
         if (this.viewX < this.targetX) {
            this.viewX = this.targetX;
         }
      }

      if (this.viewY < this.targetY) {
         this.viewY += this.scrollSpeed;
         if (this.viewY > this.targetY) {
            this.viewY = this.targetY;
         }
      }

      if (this.viewY > this.targetY) {
         this.viewY -= this.scrollSpeed;
         if (this.viewY < this.targetY) {
            this.viewY = this.targetY;
         }
      }

      if (this.firstFrame || !this.followFlag) {
         this.viewX = this.targetX;
         this.viewY = this.targetY;
         this.firstFrame = false;
      }

      this.setViewPort(this.viewX, this.viewY);
   }

   /**
    * Shows bonusProgress / bonusMax of the bar image by clipping the right-anchored image, then
    * outlines the full bar. With progress 3 of 10 and a 60 px image, 18 px are shown.
    */
   public void drawBonusBar(TranslatedGraphics g) {
      if (this.bonusMax != 0 && this.bonusProgress > 0) {
         int barWidth = GameCanvas.getCanvasWidth();
         int[] origClip = g.setClipRect(barWidth - smallHealthBar.getWidth(), 3, this.bonusProgress * smallHealthBar.getWidth() / this.bonusMax, smallHealthBar.getHeight());
         g.drawImage(smallHealthBar, GameCanvas.getCanvasWidth(), 3, TranslatedGraphics.ANCHOR_TOP_RIGHT);
         g.setClipFrom(origClip);
         g.drawRectColored(barWidth - smallHealthBar.getWidth(), 3, smallHealthBar.getWidth(), smallHealthBar.getHeight(), 0);
      }

   }

   /**
    * Returns 0xFFFFFF for 0, 0xFF0000 for 1 and 0 for anything else.
    */
   public int getColor(int idx) {
      int c = 0;
      if (idx == 0) {
         c = 16777215;
      } else if (idx == 1) {
         c = 16711680;
      }

      return c;
   }

   public void drawHpBar(TranslatedGraphics g) {
      // Drawn only when bonusMode is on and the boss has hp left.
      if (this.bonusMode && this.targetHp > 0) {
         int layer = this.targetHp / HP_SCALE;
         int barWidth = GameCanvas.getCanvasWidth();
         int barY = GameCanvas.getCanvasHeight() - skillFrame.getHeight() - 13;
         int colorIdx = layer % 5;
         // The background takes the colour of the layer below the current one. Layers where layer
         // % 5 is 0 get a background only above 5 × 10001 - 5 = 50000 hp, using the last colour.
         // So a boss under 10001 hp has no background.
         if (colorIdx > 0) {
            g.fillRectColored(0, barY, barWidth, 13, hpBarColors[colorIdx - 1]);
         } else if (this.targetHp > hpBarColors.length * HP_SCALE - hpBarColors.length) {
            g.fillRectColored(0, barY, barWidth, 13, hpBarColors[hpBarColors.length - 1]);
         }

         // The white-grey trail to the right of the fill shrinks by 1 px per frame and is cut at
         // the right edge of the bar.
         --this.hpTrail;
         // One bar layer holds 10001 hp, and the coloured fill is the remainder scaled to the
         // canvas width. For targetHp 25000 on a 176 px canvas the layer is 2, so the fill uses
         // hpBarColors[2] and the background hpBarColors[1]. The fill is 4998 * 176 / 10001 = 87
         // px.
         g.fillRectColored(0, barY, this.targetHp % HP_SCALE * barWidth / HP_SCALE, 13, hpBarColors[colorIdx]);
         int filledLen = this.targetHp % HP_SCALE * barWidth / HP_SCALE;
         if (this.hpTrail <= barWidth - filledLen) {
            g.fillRectColored(filledLen, barY, this.hpTrail, 13, 15658734);
         } else {
            g.fillRectColored(filledLen, barY, barWidth - filledLen, 13, 15658734);
         }

         g.drawRectColored(0, barY, barWidth, 13, -1);
         g.drawRectColored(0, barY + 1, barWidth, 11, 7829367);
         // Layer number shown is targetHp / HP_SCALE + 1; 25000 hp shows 3. drawNumber returns the
         // digit count, and the cross icon is placed just left of the digits.
         layer = this.targetHp / HP_SCALE + 1;
         if (layer != 0) {
            int digitY = barY + 2;
            int digitCount = GameConstants.drawNumber(g, bossHpBar, bossHpBar.getWidth() / 10, bossHpBar.getHeight(), barWidth, digitY, layer, 24);
            int crossX = GameCanvas.getCanvasWidth() - digitCount * bossHpBar.getWidth() / 10;
            g.drawImage(crossIcon, crossX, digitY, TranslatedGraphics.ANCHOR_TOP_RIGHT);
         }
      }

   }

   /**
    * Draws top and bottom bars of shutterHeight over the view, nothing while it is 0.
    */
   public void drawBlackBars(TranslatedGraphics gfx) {
      if (this.shutterHeight > 0) {
         gfx.setColor(0);
         gfx.fillRect(0, 0, this.viewWidth, this.shutterHeight);
         gfx.fillRect(0, this.viewHeight - this.shutterHeight, this.viewWidth, this.shutterHeight);
      }

   }

   /**
    * The address box stays up for 6 draws: the timer goes from 5 down to -1, then it is hidden and
    * reset. Each live lane draws a bar 12 px below the previous one, filled to timer * 100 / max
    * percent; timer 30 of 120 gives 25.
    */
   public void drawAddressAndLanes(TranslatedGraphics gfx) {
      if (this.showAddress) {
         EquipmentScreen.drawTitleBox(gfx, this.address, 0, 0, GameCanvas.getCanvasWidth(), 32);
         --this.messageTimer;
         if (this.messageTimer < 0) {
            this.showAddress = false;
            this.messageTimer = 5;
         }
      }

      for(int i = 0; i < maxLanes; ++i) {
         if (this.laneTimer[i] > 0 && this.laneActive[i]) {
            EquipmentScreen.drawProgressBar(gfx, 0, i * 12, GameCanvas.getCanvasWidth(), 8, this.laneTimer[i] * 100 / this.laneMax[i], 0);
         }
      }

   }

   /**
    * Shows the combo counter near the top right. While the hero is mid-attack, the shown count
    * climbs by one per frame toward comboCount in the alternate digits. Once caught up, it draws
    * comboCount in the normal digits.
    */
   public void drawComboDigits(TranslatedGraphics g) {
      if (this.comboX <= 0 && this.comboX != -100) {
         this.comboCount = 0;
         this.comboShown = 0;
      } else {
         ++this.comboAnimTick;
         int baseX = GameCanvas.getCanvasWidth() - this.digitImages[3].getWidth();
         int baseY = GameCanvas.getCanvasHeight() >> 3;
         // Blink: the two panel images alternate every 4 frames, and the blink ends on a frame
         // where tick % 8 is 7.
         if (this.showCombo) {
            if (this.comboAnimTick % 8 < 4) {
               g.drawImage(darkOverlay, baseX, baseY, TranslatedGraphics.ANCHOR_VCENTER_LEFT);
            } else {
               g.drawImage(darkPanel, baseX, baseY, TranslatedGraphics.ANCHOR_VCENTER_LEFT);
               if (this.comboAnimTick % 8 == 7) {
                  this.showCombo = false;
               }
            }
         }

         if (!hero.attacking) {
            g.drawImage(darkOverlay, baseX, baseY, TranslatedGraphics.ANCHOR_VCENTER_LEFT);
         }

         int digits;
         if (this.comboShown < this.comboCount) {
            if (hero.attacking && !hero.animEnded) {
               g.drawImage(this.digitImages[3], GameCanvas.getCanvasWidth(), baseY, TranslatedGraphics.ANCHOR_VCENTER_RIGHT);
               digits = GameConstants.drawNumber(g, comboDigitsAlt, comboDigitsAlt.getWidth() / 10, comboDigitsAlt.getHeight(), baseX, baseY - 4, this.comboShown++, 10);
               // Sets the countdown to the width of the digits plus the combo image, minus 4. With
               // 2 digits of 10 px and a 40 px image that is 56, and at 2 per frame it lasts 28
               // frames.
               if (this.comboX == -100) {
                  this.comboX = digits * comboDigitsAlt.getWidth() / 10 + this.digitImages[3].getWidth() - 4;
               }
            } else {
               // If the attack has ended the count jumps to comboCount, and the return skips the
               // countdown for this frame.
               this.comboShown = this.comboCount;
               return;
            }
         } else {
            g.drawImage(this.digitImages[3], GameCanvas.getCanvasWidth() + 2, baseY - 2, TranslatedGraphics.ANCHOR_VCENTER_RIGHT);
            digits = GameConstants.drawNumber(g, comboDigits, comboDigits.getWidth() / 10, comboDigits.getHeight(), baseX, baseY, this.comboCount, 10);
         }

         this.comboX -= digits;
      }

   }

   /**
    * Moves and draws each live row from the last down, skipping free rows. A row rises by its
    * speed each frame. Kinds 0 and 1 also drift 4 to 8 px left or right, and their speed drops by
    * 2 to 4, so they arc and then fall.
    */
   public void updateEffects(TranslatedGraphics g) {
      int i = this.effectTable.length;

      while(true) {
         do {
            --i;
            if (i <= -1) {
               return;
            }
         } while(this.effectTable[i][3] == 0);

         this.effectTable[i][2] -= this.effectTable[i][4];
         if (this.effectTable[i][5] == 0) {
            this.effectTable[i][1] -= Tools.randomBetween(4, 8);
            this.effectTable[i][4] -= Tools.randomBetween(2, 4);
         } else if (this.effectTable[i][5] == 1) {
            this.effectTable[i][1] += Tools.randomBetween(4, 8);
            this.effectTable[i][4] -= Tools.randomBetween(2, 4);
         }

         // Kinds 2 and 3 use the large digits or the dodge icon while life is 9 or more. From then
         // on they stop rising, and kind 2 switches to the digitImages[2] digits.
         if (this.effectTable[i][5] == 2) {
            if (this.effectTable[i][3] < 9 && this.effectTable[i][3] > 0) {
               this.effectTable[i][4] = 0;
               GameConstants.drawNumber(g, this.digitImages[2], this.digitImages[2].getWidth() / 10, this.digitImages[2].getHeight(), this.effectTable[i][1], this.effectTable[i][2], this.effectTable[i][0], 33);
            } else if (this.effectTable[i][3] >= 9) {
               GameConstants.drawNumber(g, this.digitImages[0], this.digitSizes[0], this.digitSizes[1], this.effectTable[i][1], this.effectTable[i][2], this.effectTable[i][0], 33);
            }
         } else if (this.effectTable[i][5] == 3) {
            if (this.effectTable[i][3] < 9 && this.effectTable[i][3] > 0) {
               this.effectTable[i][4] = 0;
               g.drawImage(dodgeIcon, this.effectTable[i][1], this.effectTable[i][2], 0);
            } else if (this.effectTable[i][3] >= 9) {
               g.drawImage(dodgeIcon, this.effectTable[i][1], this.effectTable[i][2], 0);
            }
         } else if (this.effectTable[i][3] < 4 && this.effectTable[i][3] > 0) {
            GameConstants.drawNumber(g, this.digitImages[1], this.digitSizes[2], this.digitSizes[3], this.effectTable[i][1], this.effectTable[i][2], this.effectTable[i][0], 33);
         } else if (this.effectTable[i][3] >= 4) {
            GameConstants.drawNumber(g, this.digitImages[0], this.digitSizes[0], this.digitSizes[1], this.effectTable[i][1], this.effectTable[i][2], this.effectTable[i][0], 33);
         }

         // Life counts down one per frame, and the row becomes free again at 0.
         --this.effectTable[i][3];
      }
   }

   /**
    * Setting a bit shows the overlay and draws, flushes and waits 50 ms at once, so the change is
    * visible even inside a blocking script. Clearing the last bit hides the overlay. For bit 3 the
    * mask is 8, the pulse border.
    */
   public void setEffectFlag(int bit, boolean on) {
      if (on) {
         this.effectFlags |= 1 << bit;
         this.overlayShown = true;
         this.renderFrame(GameCanvas.getRenderer());
         GameCanvas.flush();
         GameLoop.busyWait(50L);
      } else {
         this.effectFlags &= ~(1 << bit);
         if (this.effectFlags == 0) {
            this.overlayShown = false;
         }
      }

   }

   /**
    * Draws the hero's level, the counter, and the hp and energy bars. Each bar is a cell of
    * healthBar clipped to its share of the image width: hp 30 of 120 on an 80 px image shows 20
    * px. The bars are skipped while maxHp is 0.
    */
   public void drawTopHud(TranslatedGraphics g) {
      if (hero != null) {
         g.drawImage(pebbleIcon, 30, 26, 0);
         g.drawImage(crossIcon, pebbleIcon.getWidth() + 30, 26, 0);
         EquipmentScreen.setNumberText(displayValue);
         g.drawImageText(uiDigits, EquipmentScreen.textBuffer.toString(), EquipmentScreen.textColors, 46, 26, 0);
         g.drawImage(allyFrame, 0, 0, 0);
         g.drawImage(bloodBarFrame, allyFrame.getWidth(), 2, 0);
         GameConstants.drawNumber(g, bossHpBar, bossHpBar.getWidth() / 10, bossHpBar.getHeight(), 13, 26, hero.level, 20);
         if (hero != null && hero.maxHp != 0) {
            int[] origClip = g.setClipRect(40, 3, healthBar.getWidth() * hero.hp / hero.maxHp, 5);
            g.drawImageCell(healthBar, 1, 2, 0, 0, false, false, 40, 3, 0);
            g.setClipFrom(origClip);
            origClip = g.setClipRect(40, 8, healthBar.getWidth() * hero.energy / HeroActor.MAX_ENERGY, 5);
            g.drawImageCell(healthBar, 1, 2, 0, 1, false, false, 40, 8, 0);
            g.setClipFrom(origClip);
         }
      }

   }

   /**
    * Draws the version text bottom-left.
    */
   public void drawVersion(TranslatedGraphics g) {
      g.drawStringColored(version, 0, GameCanvas.getCanvasHeight(), TranslatedGraphics.ANCHOR_BOTTOM_LEFT, 16711680);
   }

   /**
    * Clears the static Enemy.savedStats after the parent releases the scene.
    */
   @Override
   public void release() {
      super.release();
      Enemy.savedStats = null;
   }

   @Override
   protected SpriteAnimation loadTileAt(int type, int idx) throws IOException {
      return super.loadTileAt(type, idx);
   }

   /**
    * Returns a new empty SpriteAnimation for each tile.
    */
   @Override
   protected SpriteAnimation createTile(int type, int idx) {
      return new SpriteAnimation();
   }

   /**
    * Builds the template clone pool. Each growEffectPool call is sized to the clones placed right
    * after it: 15+10+20+10+10 = 65 in bonus mode, 112 of 152 for the sentries, and 80 for the
    * chests.
    */
   public void initLayout() {
      // Shared by all actors, so it is allocated only once.
      if (Actor.hitBoxOffsets == null) {
         Actor.hitBoxOffsets = new short[4];
      }

      Actor effectSprite;
      // bonusMode is set only by createSprite, so this block runs only if such sprites were
      // created before initLayout.
      if (this.bonusMode) {
         this.growEffectPool(65);
         effectSprite = new Enemy(this);
         effectSprite.hitBox = new short[]{-17, -29, 30, 30};
         effectSprite.attackBox = new short[]{-69, -76, 78, 57};
         effectSprite.setFlag(2048, true);
         this.minionType = this.pickMinionType();
         this.placeSprite(effectSprite, this.minionType, 0, 15);
         effectSprite = new Sentry(this);
         effectSprite.hitBox = new short[]{-12, -13, 14, 2};
         effectSprite.attackBox = new short[]{-69, -76, 78, 57};
         // The one Sentry template is reloaded before each batch, and each batch is cloned
         // straight after its loadFrameSet call.
         this.placeSprite(effectSprite, 5, 0, 10);
         this.placeSprite(effectSprite, 3, 0, 20);
         this.placeSprite(effectSprite, 16, 0, 10);
         this.placeSprite(effectSprite, 20, 0, 10);
      }

      this.growEffectPool(152);
      effectSprite = new Sentry(this);
      effectSprite.hitBox = new short[]{-12, -13, 14, 2};
      effectSprite.attackBox = new short[]{-69, -76, 78, 57};
      this.placeSprite(effectSprite, 23, 0, 2);
      this.placeSprite(effectSprite, 55, 0, 20);
      this.placeSprite(effectSprite, 54, 0, 20);
      this.placeSprite(effectSprite, 11, 0, 30);
      this.placeSprite(effectSprite, 84, 0, 10);
      this.placeSprite(effectSprite, 85, 0, 10);
      this.placeSprite(effectSprite, 86, 0, 10);
      this.placeSprite(effectSprite, 87, 0, 10);
      this.growEffectPool(80);
      effectSprite = new TreasureChest(this);
      effectSprite.hitBox = new short[]{-12, -13, 14, 2};
      effectSprite.attackBox = new short[]{-69, -76, 78, 57};
      this.placeSprite(effectSprite, 57, 0, 20);
      this.placeSprite(effectSprite, 59, 0, 20);
      this.placeSprite(effectSprite, 58, 0, 20);
      this.placeSprite(effectSprite, 68, 0, 20);
      // each row: value, x, y, remaining life, rise speed, kind
      this.effectTable = new int[40][6];
      this.effectIndex = this.effectTable.length;
      this.digitImages = new Image[4];
      this.digitImages[0] = GameLoop.loadImage("/num0.png");
      this.digitImages[1] = GameLoop.loadImage("/num1.png");
      this.digitImages[2] = GameLoop.loadImage("/num3.png");
      this.digitImages[3] = GameLoop.loadImage("/combo.png");
      // Two entries per digit image except the last two, so 4 entries: width and height for num0,
      // then for num1. The width is a tenth of the image, one glyph of ten, so an 80 px strip
      // gives 8.
      this.digitSizes = new byte[(this.digitImages.length - 2) * 2];

      for(int i = 0; i < this.digitSizes.length; ++i) {
         if (i % 2 == 0) {
            this.digitSizes[i] = (byte)(this.digitImages[i >> 1].getWidth() / 10);
         } else {
            this.digitSizes[i] = (byte)this.digitImages[i >> 1].getHeight();
         }
      }

   }

   /**
    * Every lane's timer drops each tick, active or not, and can go negative. Only a step from a
    * positive value to 0 records the lane in expiredLane and fires trigger 12. A duration of 3
    * fires on the third tick.
    */
   public void tickLanes() {
      for(int i = 0; i < maxLanes; ++i) {
         int prev = this.laneTimer[i];
         --this.laneTimer[i];
         if (prev > 0 && this.laneTimer[i] == 0) {
            this.expiredLane = i;
            this.onTrigger(12);
         }
      }

   }

   /**
    * Only the first pressed key in the chain acts: left soft key opens the main menu, right soft
    * key opens the system menu at tab 0. Any key down then fires trigger 8.
    */
   public void handleInput() {
      if (GameCanvas.isActionDown(GameCanvas.keyBitSoftLeft)) {
         EquipmentScreen.runMainMenu(this);
      } else if (GameCanvas.isActionDown(GameCanvas.keyBitSoftRight)) {
         EquipmentScreen.menuTab = 0;
         EquipmentScreen.openSystemMenu(this);
      } else if (GameCanvas.isActionDown(GameCanvas.keyBitHashAlt)) {
      } else if (GameCanvas.isActionDown(GameCanvas.keyBitStar)) {
      } else if (GameCanvas.isActionDown(GameCanvas.keyBitHash)) {
      }

      if (GameCanvas.isAnyKeyDown()) {
         this.onTrigger(8);
      }

   }

   /**
    * The banner starts at the hero's screen Y and lasts 20 frames in drawLevelUp.
    */
   public void showLevelUp() {
      if (hero != null) {
         this.bannerY = hero.posY - this.viewY;
         this.levelUpTimer = 20;
      }

   }

   /**
    * Level 3 is checked before bonusMode, so level 3 plays sound 3 even in bonus mode. Otherwise
    * bonus mode plays 2 and anything else plays 1, all looping.
    */
   public void playStageMusic() {
      if (GameLoop.level == 3) {
         Tools.playSound(3, true);
      } else if (this.bonusMode) {
         Tools.playSound(2, true);
      } else {
         Tools.playSound(1, true);
      }

   }
}
