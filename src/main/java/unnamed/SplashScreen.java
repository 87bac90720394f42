/*
 * Plays the start-up splash: a centred game logo, then a sound on/off prompt, then a timed logo
 * animation driven row by row from a table. runAnimation blocks in its own frame loop and is the
 * entry point; it calls init to load images and prepare the music player, reads the soft keys, and
 * calls drawFrame for each table row. The static index links runAnimation and drawFrame, and
 * updateSound starts or drops the music once the animation is two rows in. When the table runs
 * out, clear drops every image and the player before returning.
 */
package unnamed;

import game.render.GameCanvas;
import game.render.Image;
import game.render.TranslatedGraphics;
import app.game.loop.GameLoop;
import app.sms.Tools;
import javax.microedition.enhance.MIDPHelper;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SplashScreen {

    /**
     * Created by initSound, then started or closed and nulled by updateSound; clear also nulls it,
     * and being static it is shared by every instance.
     */
    public static Player musicPlayer;
    /**
     * Set by the player's soft-key choice and copied into Tools.soundOn so the rest of the game
     * sees the same setting.
     */
    public static boolean soundEnabled = false;
    /**
     * Read when each instance builds animationSteps, so a change here only affects instances
     * created afterwards.
     */
    public static int stepDuration = 40;
    /**
     * Static row pointer into animationSteps; runAnimation advances it from its current value and
     * drawFrame reads it.
     */
    public static int index = 0;
    int screenWidth;
    int screenHeight;
    Image logoImage;
    Image soundAskImage;
    Image[] logoImages;
    long lastTick = 0;
    Image logo51Image = null;
    Image logo52Image = null;
    Image backgroundImage = null;
    /**
     * Horizontal centres of the three slots within a 176-pixel-wide layout, before the centring
     * offset is added.
     */
    int[] xPositions = {35, 88, 140};
    /**
     * Vertical offsets added to 100 for ordinary images; for example, leftOffsets[6] = 2 puts an
     * image's centre at y 102 plus the centring offset.
     */
    int[] leftOffsets = {16, 14, 5, 1, -3, -2, 2};
    int[] rightOffsets = {16, 12, 2, -8, -12};
    /**
     * For image code 5 these values act as markers rather than offsets: 18 selects logo51, 15
     * selects logoImages[5], -2 selects logo52, and 0 draws nothing, which makes the slot blink as
     * rows cycle.
     */
    int[] logoTypes = {18, 15, -2, 0};
    int baseY = 72;
    // Each step: {image, y} for three slots, then the delay in ms
    int[][] animationSteps = {
        {2, leftOffsets[6], 0, leftOffsets[6], 1, leftOffsets[6], 500},
        {2, leftOffsets[2], 0, leftOffsets[2], 1, leftOffsets[2], stepDuration},
        {2, leftOffsets[1], 0, leftOffsets[1], 1, leftOffsets[1], stepDuration},
        {2, leftOffsets[0], 0, leftOffsets[0], 1, leftOffsets[0], stepDuration, 2},
        {-1, logoTypes[0], -1, logoTypes[0], -1, logoTypes[0], stepDuration},
        {-1, logoTypes[0], 5, logoTypes[0], -1, logoTypes[0], stepDuration},
        {-1, logoTypes[0], 5, logoTypes[1], -1, logoTypes[0], stepDuration},
        {-1, logoTypes[0], 5, logoTypes[2], -1, logoTypes[0], stepDuration},
        {-1, logoTypes[0], 5, logoTypes[3], -1, logoTypes[0], stepDuration},
        {-1, logoTypes[0], 5, logoTypes[0], -1, logoTypes[0], stepDuration},
        {-1, logoTypes[0], 5, logoTypes[1], 5, logoTypes[0], stepDuration, 1},
        {-1, logoTypes[0], 5, logoTypes[2], 5, logoTypes[1], stepDuration},
        {5, logoTypes[0], 5, logoTypes[3], 5, logoTypes[2], stepDuration},
        {5, logoTypes[1], 5, logoTypes[0], 5, logoTypes[3], stepDuration},
        {5, logoTypes[2], 5, logoTypes[1], 5, logoTypes[0], stepDuration},
        {5, logoTypes[3], 5, logoTypes[2], 5, logoTypes[1], stepDuration},
        {5, logoTypes[0], 5, logoTypes[3], 5, logoTypes[2], stepDuration},
        {5, logoTypes[1], 5, logoTypes[0], 5, logoTypes[3], stepDuration},
        {5, logoTypes[2], 2, leftOffsets[0], 5, logoTypes[0], stepDuration},
        {5, logoTypes[3], 2, leftOffsets[1], 5, logoTypes[1], stepDuration},
        {5, logoTypes[0], 2, leftOffsets[2], 5, logoTypes[2], stepDuration},
        {5, logoTypes[1], 2, leftOffsets[3], 5, logoTypes[3], stepDuration},
        {5, logoTypes[2], 2, leftOffsets[4], 5, logoTypes[0], stepDuration},
        {5, logoTypes[3], 2, leftOffsets[5], 5, logoTypes[1], stepDuration},
        {3, leftOffsets[0], 2, leftOffsets[6], 5, logoTypes[2], stepDuration},
        {3, leftOffsets[1], 2, leftOffsets[6], 5, logoTypes[3], stepDuration},
        {3, leftOffsets[2], 2, leftOffsets[6], 5, logoTypes[0], stepDuration},
        {3, leftOffsets[3], 2, leftOffsets[6], 5, logoTypes[1], stepDuration},
        {3, leftOffsets[4], 2, leftOffsets[6], 5, logoTypes[2], stepDuration},
        {3, leftOffsets[5], 2, leftOffsets[6], 5, logoTypes[3], stepDuration},
        {4, leftOffsets[0], 2, leftOffsets[6], 3, leftOffsets[6], stepDuration},
        {4, leftOffsets[1], 2, leftOffsets[6], 3, leftOffsets[6], stepDuration},
        {4, leftOffsets[2], 2, leftOffsets[6], 3, leftOffsets[6], stepDuration},
        {4, leftOffsets[6], 2, leftOffsets[6], 3, leftOffsets[6], 1000}
    };

    public void drawFrame(TranslatedGraphics g) {
        // The clip is reset to the full area so the white fill and the background cover the whole
        // screen on every frame.
        g.setClipRect(0, 0, g.getClipWidth(), g.getClipHeight());
        g.setColor(0x00ffffff);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        g.drawImage(backgroundImage, 0, 0, 0);
        int offsetX, offsetY;
        // Centres the 176x208 layout only on wider screens; for example, 240x320 gives offsetX 32
        // and offsetY 56, while a screen 176 wide gets no offset even if it is taller.
        if (screenWidth > 176) {
            offsetX = (screenWidth - 176) / 2;
            offsetY = (screenHeight - 208) / 2;
        } else {
            offsetY = offsetX = 0;
        }
        for (int slot = 0; slot < 3; slot++) {
            // An image code of -1 leaves that slot empty for this row.
            if (animationSteps[index][slot * 2] != -1) {
                int x = xPositions[slot] + offsetX;
                // Codes 3 and 4 always use the first and third slot's column, whichever slot holds
                // them.
                if (animationSteps[index][slot * 2] == 3) {
                    x = xPositions[0] + offsetX;
                } else if (animationSteps[index][slot * 2] == 4) {
                    x = xPositions[2] + offsetX;
                }
                if (animationSteps[index][slot * 2] == 5) {
                    // Moves the top-anchored logo51/logo52 images one pixel left in slots 1 and 2.
                    int[] xShift = {0, -1, -1};
                    if (animationSteps[index][slot * 2 + 1] == logoTypes[0]) {
                        g.drawImage(logo51Image, x + xShift[slot], offsetY + 73, TranslatedGraphics.ANCHOR_TOP_HCENTER);
                    } else if (animationSteps[index][slot * 2 + 1] == logoTypes[1]) {
                        g.drawImage(logoImages[animationSteps[index][slot * 2]], x, offsetY + 100, TranslatedGraphics.ANCHOR_VCENTER_HCENTER);
                    } else if (animationSteps[index][slot * 2 + 1] == logoTypes[2]) {
                        g.drawImage(logo52Image, x + xShift[slot], offsetY + 72, TranslatedGraphics.ANCHOR_TOP_HCENTER);
                    }
                } else {
                    // For example, slot 1 holding {2, 2} with offsets 32 and 56 draws logo2
                    // centred at (120, 158).
                    g.drawImage(logoImages[animationSteps[index][slot * 2]], x,
                            animationSteps[index][slot * 2 + 1] + 100 + offsetY, TranslatedGraphics.ANCHOR_VCENTER_HCENTER);
                }
            }
        }
    }

    /**
     * Drops every image and the shared player so they can be reclaimed once the splash is over.
     */
    public void clear() {
        logoImage = null;
        soundAskImage = null;
        backgroundImage = null;
        logoImages = null;
        logo51Image = null;
        logo52Image = null;
        musicPlayer = null;
    }

    public void init() {
        screenWidth = GameCanvas.getCanvasWidth();
        screenHeight = GameCanvas.getCanvasHeight();
        // Any load failure skips the loads after it and leaves those fields null; only a message
        // is printed.
        try {
            logoImage = Image.loadImage("/gameLogo.png");
            soundAskImage = Image.loadImage("/soundAsk.png");
            backgroundImage = Image.loadImage("/bg.png");
            logoImages = new Image[6];
            for (int logoIndex = 0; logoIndex < 6; logoIndex++) {
                // Files logo0 to logo5 fill positions 0–5, which are the image codes the table
                // uses.
                logoImages[logoIndex] = Image.loadImage("/logo" + logoIndex + ".png");
            }
            logo51Image = Image.loadImage("/logo51.png");
            logo52Image = Image.loadImage("/logo52.png");
        } catch (Exception e) {
            System.out.println("there is a error when init");
        }
        // Runs outside the try, so the music player is prepared even when an image fails to load.
        initSound();
    }

    public void runAnimation() {
        init();
        TranslatedGraphics g = GameCanvas.getRenderer();
        // The black fill happens only once, so states 0 and 1 draw the logo over it without
        // clearing.
        g.setColor(0x00000000);
        g.fillRect(0, 0, GameCanvas.getCanvasWidth(), GameCanvas.getCanvasHeight());
        int frameCount = 0;
        int state = 0;
        while (true) {
            GameLoop.nextFrame();
            // Keys are checked before drawing, so a choice moves to state 2 and the first
            // animation step runs in the same iteration.
            if (state == 1) {
                if (GameCanvas.isActionDown(GameCanvas.keyBitSoftLeft)) {
                    soundEnabled = true;
                    Tools.soundOn = true;
                    state = 2;
                } else if (GameCanvas.isActionDown(GameCanvas.keyBitSoftRight)) {
                    soundEnabled = false;
                    Tools.soundOn = false;
                    state = 2;
                }
            }
            frameCount++;
            if (state == 0) {
                g.drawImage(logoImage, screenWidth / 2, screenHeight / 2, TranslatedGraphics.ANCHOR_VCENTER_HCENTER);
                // After 30 frames of the bare logo, the sound prompt is added.
                if (frameCount == 30) {
                    state++;
                }
            } else if (state == 1) {
                g.drawImage(logoImage, screenWidth / 2, screenHeight / 2, TranslatedGraphics.ANCHOR_VCENTER_HCENTER);
                g.drawImage(soundAskImage, screenWidth / 2, screenHeight, TranslatedGraphics.ANCHOR_BOTTOM_HCENTER);
            } else if (state == 2) {
                // The current row's delay is slept before index advances and the next row is
                // drawn, so row 0 is never shown and its 500 ms is the pause before row 1 appears.
                Tools.sleep(animationSteps[index][6]);
                // Runs after row 1's delay, so the music starts or is dropped just as row 2
                // appears.
                if (index == 1) {
                    updateSound();
                }
                index++;
                // Once the last row's delay has been slept, the splash frees its resources and
                // returns.
                if (index >= animationSteps.length) {
                    clear();
                    return;
                }
                drawFrame(g);
            }
            GameLoop.finishFrame();
        }
    }

    /**
     * Builds the player from /sound1.mp3 and realizes it early so updateSound can start it without
     * a load delay; on failure musicPlayer may stay null.
     */
    public void initSound() {
        try {
            musicPlayer = Manager.createPlayer(MIDPHelper.d("".getClass(), "/sound1.mp3"), "audio/mpeg");
            musicPlayer.realize();
            VolumeControl control = (VolumeControl) musicPlayer.getControl("VolumeControl");
            if (control != null) {
                // VolumeControl levels run from 0 to 100, so 60 is a moderate volume.
                control.setLevel(60);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With sound on, starts the prepared player if there is one; with sound off, closes it and
     * drops the reference.
     */
    public void updateSound() {
        try {
            if (soundEnabled) {
                System.out.println("play=========" + musicPlayer);
                if (musicPlayer != null) {
                    System.out.println("playing");
                    musicPlayer.start();
                }
            } else {
                System.out.println("playnot=========" + musicPlayer);
                // Any exception, including one from a null player, is silently ignored by the
                // empty catch.
                musicPlayer.close();
                musicPlayer = null;
            }
        } catch (Exception e) {
        }
    }
}
