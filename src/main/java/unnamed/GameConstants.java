package unnamed;

import game.render.GameCanvas;
import game.render.Image;
import game.render.TranslatedGraphics;
import app.sms.Tools;
import java.util.Random;

public class GameConstants extends Tools {
	
	public static final boolean DEBUG_ENABLED = false;
	public static final boolean TRACE_ENABLED = false;
	
	public static final int DEFAULT_DELAY = 5000;
	
	public static final int SPAN_COUNT = 3;
	public static final int GRID_SIZE = 4;
	public static final int LOAD_DELAY = 5000;
	
	public static final int STATE_IDLE = 1;
	public static final int STATE_RUNNING = 2;
	public static final int STATE_PAUSED = 3;
	public static final int STATE_OVER = 4;
	public static final int STATE_WIN = 5;
	public static final int STATE_LOST = 6;
	public static final int STATE_MENU = 7;
	public static final int STATE_OPTIONS = 8;
	public static final int STATE_HELP = 9;
	
	public static final int FONT_SMALL = 14;
	public static final int FONT_MEDIUM = 10;
	public static final int FONT_LARGE = 11;
	
	public static final int ALIGN_LEFT = 12;
	public static final int ALIGN_RIGHT = 13;
	
	public static final int KEY_FIRE = 54;
	public static final int KEY_UP = 38;
	
	public final static int MAX_HEALTH = 100;
	public final static int ANIM_STEP = 18;
	public final static boolean FLAG_SOUND = false;
	public final static boolean FLAG_MUSIC = false;
	
	public static final int LEVEL_LOW = 1;
	public static final int LEVEL_MID = 2;
	public static final int LEVEL_HIGH = 3;
	
	static int shadeProgress;
	static int shadeStep = 10;
	public static String channelId = "888";
	
	public static int packCoins1 = 10000;
	public static int packGems2 = 3;
	public static int upgradeLevels = 4;
	
	public static int stateFlag = 1;
	public static int counterA = 0;
	public static int reservedSetting1 = 0;
	public static int spare1 = 0;
	public static int reservedSetting2 = 0;
	public static int spare2 = 0;
	public static int spare3 = 0;
	public static int spare4 = 0;
	public static int reservedSetting3 = 0;
	public static int continueCount = 1;
	
	// Q10 sine, cosine and tangent lookup tables (one entry per degree)
	public static final short SIN_TABLE[] = {
		0,	18,	36,	54,	71,	89,	107,125,143,160,178,195,
		213,230,248,265,282,299,316,333,350,367,384,400,
		416,433,449,465,481,496,512,527,543,558,573,587,
		602,616,630,644,658,672,685,698,711,724,737,749,
		761,773,784,796,807,818,828,839,849,859,868,878,
		887,896,904,912,920,928,935,943,949,956,962,968,
		974,979,984,989,994,998, 	1002,1005,1008,1011,1014,1016,
		1018,1020,1022,	 1023,	 1023,	 1024,
	};
	
	public static final short COS_TABLE[] = {
		1024,1024,1023,1023,1022,1020,1018,1016,1014,1011,1008,1005,
		1002,998, 994, 989, 984, 979, 974, 968, 962, 956, 949, 943, 
		935, 928, 920, 912, 904, 896, 887, 878, 868, 859, 849, 839, 
		828, 818, 807, 796, 784, 773, 761, 749, 737, 724, 711, 698, 
		685, 672, 658, 644, 630, 616, 602, 587, 573, 558, 543, 527, 
		512, 496, 481, 465, 449, 433, 416, 400, 384, 367, 350, 333, 
		316, 299, 282, 265, 248, 230, 	 213, 195, 178, 160, 143, 125,
		107, 89,  71,  54,  36,  18, 
	};
	
	/**
	 * Entry i is tan(i degrees) scaled by 1024, so entry 45 is 1024.
	 */
	public static final int ATAN_TABLE[] = { 
		0,	18,	36,	54,	72, 90, 108, 126, 144, 162, 181, 199,
		218, 236, 255, 274, 294, 313, 333, 353, 373, 393, 414, 435, 
		456, 477, 499, 522, 544, 568, 591, 615, 640, 665, 691, 717, 
		744, 772, 800, 829, 859, 890, 922, 955, 989, 1024, 1060, 1098,
		1137, 1178, 1220, 1265, 1311, 1359, 1409, 1462, 1518, 1577, 
		1639, 1704, 1774, 1847, 1926, 2010, 2100, 2196, 2300, 2412, 
		2534, 2668, 2813, 2974, 3152, 3349, 3571, 3822, 4107, 4435, 
		4818, 5268, 5807, 6465, 7286, 8340, 9743, 11704,14644,19539,
		29324, 58665,
	};
	
	private static Random random = new Random(System.currentTimeMillis());
	
	public static int randomBetween(int a, int b) {
        int low = a;
        int high = b;
        // The argument order does not matter, and both ends are inclusive; (3, 1) yields 1, 2 or
        // 3.
        if (b < a) {
            low = b;
            high = a;
        }
        return Math.abs(random.nextInt()) % ((high - low) + 1) + low;
    }
	
	// converts integer to array of digits
	static byte[] digitBuffer = new byte[5];
	/**
	 * Digits are written most significant first; 407 gives {4,0,7} and returns 3, and 0 gives {0}.
	 * dst must have room for every digit, so digitBuffer fits values up to 99999.
	 */
	public static int writeDigits(int word, byte[] dst) {
        int numDigits = 1;
        int rest = word;
        do {
            rest /= 10;
            if (rest > 0) {
                numDigits++;
            } else {
                break;
            }
        } while (true);
        dst[numDigits - 1] = (byte) (word % 10);
        for (int i = 0; i < numDigits - 1; i++) {
            word /= 10;
            dst[numDigits - 2 - i] = (byte) (word % 10);
        }
        return numDigits;
    }
	
	/**
	 * Draws a number with the specified digit map.
	 * @return number of digits drawn
	 */
	public static int drawNumber(TranslatedGraphics g, Image fontNumbers, int digitWidth, int digitHeight, int posX, int posY, int word, int align) {
        int n = writeDigits(word, digitBuffer);
        int width = n * digitWidth;
        // 24 puts the right edge at posX, 10 also centres vertically on posY, and 33 centres
        // horizontally. Any other value draws from posX.
        if (align == 24) {
            posX -= width;
        } else if (align == 10) {
        	posX -= width;
        	posY -= digitHeight >> 1;
        } else if (align == 33) {
            posX -= width >> 1;
        }
        for (int i = n - 1; i > -1; i--) {
            // Each tile index is the digit value in a 10-column strip. Glyphs are placed
            // digitWidth - 2 apart, so neighbours overlap by 2 pixels, while width above counts
            // the full digitWidth.
            drawTile(g, fontNumbers, digitBuffer[i], 10, digitWidth, digitHeight, posX + (digitWidth - 2) * i, posY);
        }
        return n;
    }
	
	public static Image fadeImage(Image image, int alpha) {
        if (alpha < 0 || alpha >= 100) {
            return image;
        }
        // The percentage is mapped to 0..255; for example, 50 becomes 127.
        alpha = alpha * 255 / 100;
        int a_pix[] = new int[image.getWidth() * image.getHeight()];
        image.getRGB(a_pix, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        int al = alpha << 24;
        for (int i = 0; i < a_pix.length; i++) {
            // Fully transparent pixels keep alpha 0. Every other pixel, including semi-transparent
            // ones, gets the same new alpha.
            if (a_pix[i] >> 24 == 0) {
                continue;
            }
            a_pix[i] &= 0xffffff;
            a_pix[i] |= al;
        }

        return Image.fromRgb(a_pix, image.getWidth(), image.getHeight(), true);
    }
	
	/**
     * Draws a shaded rectangular region from an image.
     *
     * @param imgsource Source Image.
     * @param g Graphics to use.
     * @param x Region X
     * @param y Region Y
     * @param w Region Width
     * @param h Region Height
     * @param a Smearing factor, in 1/128 steps
     * @param hue Fade towards grey, in 1/128 steps
     * @param aft Flags: 1 = smear colours, 2 = smear and fade towards grey
     */
    static void drawShaded(Image imgsource, TranslatedGraphics g, int x, int y, int w, int h, int a, int hue, int aft) {
        g.setClipRect(0, 0, GameCanvas.getCanvasWidth(), GameCanvas.getCanvasHeight());
        g.setClipIntersect(0, 0, GameCanvas.getCanvasWidth(), GameCanvas.getCanvasHeight());
        // shadeProgress grows by shadeStep on each call and is held at 100.
        if ((shadeProgress += shadeStep) > 100) {
            shadeProgress = 100;
        }
        // Pixels are processed in horizontal bands of whole rows that fit in this 50000-entry
        // buffer, so w must be between 1 and 50000.
        int pix[] = new int[50000];
        int alphaMod = a % 128;

        // For example, w = 240 gives maxrwid = 208; while more than 208 rows remain, each band is
        // 207 rows tall.
        int maxrwid = pix.length / w;
        boolean finished = false;
        int startRow = 0;
        do {
            int rwid = h - startRow;
            if (rwid > maxrwid) {
                rwid = maxrwid - 1;
            } else {
                finished = true;
            }
            int bltsize = w * rwid;

            imgsource.getRGB(pix, 0, w, x, y + startRow, w, rwid);
            int red = 0;
            int blue = 0;
            int rma = 0;
            // shared by both passes
            int gma = 0;
            int i;
            if ((aft & 1) == 1) {
                // This pass walks backwards and carries rma and gma from pixel to pixel. Each
                // output is cur + (prev - cur) * a / 128, so a = 0 leaves pixels unchanged and
                // larger a smears more of the previous pixel into the current one.
                for (i = bltsize - 1; i >= 0; i--) {
                    int c = pix[i];
                    // Red and blue share one int under the 0x00ff00ff mask, so both channels blend
                    // in one multiply. The mask after the blend drops any spill between them, and
                    // the alpha byte leaves this pass as zero.
                    int rma_nb = 0x00ff00ff & c;
                    int gma_nb = c & 0x0000ff00;
                    rma = ((((rma - rma_nb) * a) >> 7) + rma_nb) & 0x00ff00ff;
                    gma = ((((gma - gma_nb) * a) >> 7) + gma_nb) & 0x0000ff00;
                    pix[i] = rma | gma;
                }
            }
            if ((aft & 2) == 2) {
                for (i = 0; i < bltsize; i++) {
                    int c = pix[i];
                    int r = 0x00ff0000 & c;
                    int g2 = 0x0000ff00 & c;
                    int b = c & 0x000000ff;
                    red = (((red - r) * a) >> 7) + r;
                    gma = (((gma - g2) * a) >> 7) + g2;
                    blue = (((blue - b) * a) >> 7) + b;
                    // This is the channel sum over 4 with rounding, not a true mean. For example,
                    // r = g = b = 200 gives (600 + 16) >> 2 = 154. The hue term then moves each
                    // channel toward this grey: hue 0 keeps the smeared colour and 128 gives pure
                    // grey.
                    int grey = ((red >> 16) + (gma >> 8) + blue + 16) >> 2;
                    pix[i] = ((((grey - blue) * hue) >> 7) + blue)
                            | (((((grey << 16) - red) * hue) >> 7) + red & 0xff0000)
                            | (((((grey << 8) - gma) * hue) >> 7) + gma & 0xff00);
                }
            }
            g.drawRGB(pix, 0, w, x, y + startRow, w, rwid, false);
            startRow += rwid;
        } while (!finished);
    }
	
	public static void blitPixels(int destination[], int destinationWidth, int source[], int sourceWidth, int offsetX, int offsetY, boolean transparent) {
        
		// Calculates the start/end offsets for looping
        int destinationHeight = (destination.length / destinationWidth) + ((destination.length % destinationWidth) == 0 ? 0 : 1);
        int sourceHeight = (source.length / sourceWidth) + ((source.length % sourceWidth != 0 ? 1 : 0));

        for (int destinationY = offsetY; destinationY < Math.min(destinationHeight, (offsetY + sourceHeight)); destinationY++) {
            for (int destinationX = offsetX; destinationX < Math.min(destinationWidth, (offsetX + sourceWidth)); destinationX++) {
                int destinationIndex = destinationX + (destinationY * destinationWidth);
                int sourceIndex = (destinationX - offsetX) + ((destinationY - offsetY) * sourceWidth);
                if (transparent) {
                    // Only the exact value 0 counts as transparent here. Other pixels with zero
                    // alpha are still copied.
                    if (source[sourceIndex] != 0) {
                        destination[destinationIndex] = source[sourceIndex];
                    }
                } else {
                    destination[destinationIndex] = source[sourceIndex];
                }
            }
        }
    }
	
	/**
     * Clamps an index value to the range [0,max].
     *
     * @param i Index value.
     * @param max Maximum index value.
     * @return Index within the range [0,max].
     */
    public static int clampIndex(int i, int max) {
        return clampInt(i, 0, max);
    }

    /**
     * Draws a "tile" to the specified canvas.
     * @param g      Graphics canvas to use.
     * @param imgsrc Source image object.
     * @param idx    Index of tile to draw.
     * @param maxX   Maximum columns of tiles to scan.
     * @param w      Width of each tile.
     * @param h      Height of each tile.
     * @param x      X position of the tile.
     * @param y      Y position of the tile.
     */
    public static void drawTile(TranslatedGraphics g, Image imgsrc, int idx, int maxX, int w, int h, int x, int y) {
        // Tiles are numbered row by row in a grid maxX columns wide. For example, idx 13 with maxX
        // 10 is column 3, row 1; the whole image is shifted so that tile lands at x, y inside the
        // clip.
        int row = idx / maxX;
        int column = idx % maxX;
        // The previous clip returned here is passed back after drawing.
        int oldclip[] = g.setClipRect(x, y, w, h);
        g.drawImage(imgsrc, x - (column * w), y - (row * h), 0);
        g.setClipFrom(oldclip);
    }

    /**
     * Calculates a set of range steps.
     * @param numSteps     Number of steps.
     * @param minRange     Source value.
     * @param maxRange     Target value.
     * @param includeRange Flag to include source and target values.
     * @return Array of steps, length is numSteps.
     */
    public static int[] interpolateSteps(int numSteps, int minRange, int maxRange, boolean includeRange) {
        int[] result;
        if (includeRange) {
            // With includeRange, numSteps must be at least 2. For example, 5 steps from 0 to 100
            // give {0,25,50,75,100}; without it, the gaps are divided by 6, giving
            // {16,33,50,66,83}.
            result = new int[numSteps - 2];
        } else {
            result = new int[numSteps];
        }
        for (int i = 0; i < result.length; i++) {
            result[i] = minRange + (i + 1) * (maxRange - minRange) / (result.length + 1);
        }
        if (includeRange) {
            int[] newsteps = new int[numSteps];
            newsteps[0] = minRange;
            newsteps[newsteps.length - 1] = maxRange;
            System.arraycopy(result, 0, newsteps, 1, result.length);
            result = newsteps;
        }
        return result;
    }
	
	public static void loadChannelId() {
        channelId = XMIDlet.getProperty("Channel-ID");
    }
	
	/**
     * Calculates an interpolated color value between two color values.
     *
     * @param i   [current value]
     * @param max [maximum value]
     * @param min color value 1
     * @param end color value 2
     * @return interpolated color
     */
    public static int lerpColor(int i, int max, int min, int end) {
        int red = ((min >> 16) & 0xFF);
        int green = ((min >> 8) & 0xFF);
        int blue = (min & 0xFF);
        // i / max is the fraction from min to end, and max must not be 0. For example, i = 1, max
        // = 2 from 0x000000 to 0xFF0000 gives 0x7F0000. The alpha byte of the result is zero.
        int r = (((end >> 16) & 0xFF) - red) * i / max;
        int g = (((end >> 8) & 0xFF) - green) * i / max;
        int b = (((end) & 0xFF) - blue) * i / max;
        return ((red + r) << 16) + ((green + g) << 8) + (blue + b);
    }
    
    /**
     * Return a new array with list2 in full appended behind list1.
     *
     * @param list1 First list.
     * @param list2 Second list.
     * @return Combined list.
     */
    public static int[] concatArrays(int[] list1, int[] list2) {
        int[] result = new int[list1.length + list2.length];
        System.arraycopy(list1, 0, result, 0, list1.length);
        System.arraycopy(list2, 0, result, list1.length, list2.length);
        return result;
    }
    
    public static void gcPause(int time) {
        try {
            System.gc();
            // An interrupt ends the pause early without any signal.
            Thread.sleep(time);
        } catch (InterruptedException e) {
        }
    }
    
    public static boolean unlockFeature(int i) {
        String code = "";
        String msg = "";
        // Values outside 1..9 leave code and msg empty but still show the dialog. The message
        // embeds packCoins1, packGems2 and upgradeLevels as they are at call time, and this method
        // does not change them.
        switch (i) {
            case 1:
                code = "YOUR_PAYCODE_01";
                msg = "超惊喜金钱购买！第一次购买立即获得10000金！第二次购买立即获得15000金！第三次购买立即获得20000金！以此类推！本次购买可获得" + packCoins1 + "金钱！只需支付3元，请您确认是否购买？";
                break;
            case 2:
                code = "YOUR_PAYCODE_02";
                msg = "天下武功！唯快不破！购买怒气石使用无影斩技能秒杀全屏怪物，第一次购买赠送3块，第二次购买赠送4块，第三次购买赠送5块，以此类推。本次购买将获得" + packGems2 + "块怒气石！只需支付2元，请您确认是否购买？";
                break;
            case 3:
                code = "YOUR_PAYCODE_03";
                msg = "是否购买神器（虎威雁翎枪，+400攻）？神器在手，势如破竹！只需支付2元，请您确认是否购买？";
                break;
            case 4:
                code = "YOUR_PAYCODE_04";
                msg = "是否购买神器（虎头湛金枪，+1200攻）？神器在手，势如破竹！只需支付4元，请您确认是否购买？";
                break;
            case 5:
                code = "YOUR_PAYCODE_05";
                msg = "是否购买神器（碧落霸王枪，+7000攻）？神器在手，势如破竹！只需支付6元，请您确认是否购买？";
                break;
            case 6:
                code = "YOUR_PAYCODE_06";
                msg = "购买激活正版！热血三国！暴爽连击！霸气技能！英雄美女！开通以上内容只需支付3元，请您确认是否购买？";
                break;
            case 7:
                code = "YOUR_PAYCODE_07";
                msg = "复活主角,生命、怒气全满,并额外获赠复活石2块。只需支付2元，请您确认是否购买？";
                break;
            case 8:
                code = "YOUR_PAYCODE_08";
                msg = "开启双倍经验。当前为1倍经验。只需支付5元。请您确认是否购买？";
                break;
            case 9:
                code = "YOUR_PAYCODE_09";
                msg = "惊喜升级。第一次购买，角色立即升4级！第二次购买角色立刻升6级！第三次购买，角色就能升8级，以此类推！本次购买将立即升" + upgradeLevels + "级！只需支付3元，请您确认是否购买？";
                break;
            default:
                break;
        }
        boolean result = false;
        String szDesc1 = msg;
        boolean success;
        success = EquipmentScreen.showTextDialog(szDesc1, true);
        if (success) {
            // The result is true only if the dialog was confirmed and the submit call also
            // returned true.
            success = KeyVerifier.submit(code + ",1", "123456789");
            result = success;
        }
        if (result) {
            GameScene szTitle = null;
            String szBody = "功能开启成功！";
            int nLabelType = 5;
            int nContentType = 5;
            boolean bClickable = false;
            EquipmentScreen.showPagedMessage(szTitle, szBody, nLabelType, nContentType, bClickable);
        }
        return result;
    }
    
    /**
     * Calculates multiple gradient color values between two colors.
     *
     * @param len   Number of steps.
     * @param min   Color value 1
     * @param max   Color value 2
     * @return  Array of colors (length = len).
     */
    public static int[] gradientColors(int len, int min, int max) {
        int[] result = new int[len];
        for (int i = 0; i < result.length; i++) {
            // i stops at len - 1, so the first entry equals min but the last stays one step short
            // of max.
            result[i] = lerpColor(i, len, min, max);
        }
        return result;
    }

    /**
     * Calculates positions around a circular outline.
     *
     * @param centerX Center X.
     * @param centerY Center Y.
     * @param radius  Outline radius.
     * @param numSegments Number of segments to calculate.
     * @return Int array of length 3 * numSegments containing the points
     *         in sequence of Y, X, angle (for each point).
     */
    public static int[] buildRingPoints(int centerX, int centerY, int radius, int numSegments) {
        int[] result = new int[numSegments * 3];
        int ang = 0;
        // Integer division means 360 / 7 = 51, so the points do not close the full circle.
        // numSegments must be at least 1.
        int step = 360 / numSegments;
        // The array is filled from the end. Each triple at 3k, 3k+1 and 3k+2 holds Y, X and angle,
        // and the last triple has angle 0. The angle advances only after Y, which completes a
        // triple.
        for (int i = result.length; --i > -1;) {
            if (i % 3 == 2) {
                result[i] = ang;
            } else if (i % 3 == 1) {
                // The shift by 12 treats sinFine and cosFine as scaled by 4096. Sine drives X, so
                // angle 0 points along +Y.
                result[i] = (((centerX << 12) +
                        ((Tools.sinFine(ang) * radius))) >> 12);
            } else if (i % 3 == 0) {
                result[i] = (((centerY << 12) +
                        ((Tools.cosFine(ang) * radius))) >> 12);
                ang += step;
            }
        }
        return result;
    }
    
    /**
     * Calculates an angle (0-360) defined by two points.
     *
     * @param x0 Point 1, x coord.
     * @param y0 Point 1, y coord.
     * @param x1 Point 2, x coord.
     * @param y1 Point 2, y coord.
     * @return Integer angle from 0 to 360.
     */
    public static int computeAngle(int x0, int y0, int x1, int y1) {
        int angle = 90;
        // On a vertical line, a target below gives 270 and one above gives 90. Identical points
        // give 0.
        if (x0 ==x1) {
            if (y1 > y0) {
                angle = 270;
            } else if (y1 == y0) {
                angle = 0;
            }
        } else {
            // |dy/dx| is scaled by 1024 to match ATAN_TABLE. It overflows when |y1 - y0| exceeds
            // about two million.
            int adiff = Math.abs(
                    (((y1 - y0) << 10) / (x1 - x0)));
            int abig = 100000;
            int alast = 0;
            // Only indices 89 down to 0 are searched. Because of the <=, a tie resolves to the
            // lower angle.
            for (int i = 90; --i > -1;) {
                if (Math.abs(adiff - ATAN_TABLE[i]) <= abig) {
                    abig = Math.abs(adiff - ATAN_TABLE[i]);
                    alast = i;
                }
            }
            angle = alast;
            // The quadrants follow screen coordinates with y growing downward. For example, (0,0)
            // to (10,-10) gives adiff 1024, table index 45, and a result of 45. A point directly
            // to the right gives 360, not 0.
            if (y1 - y0 < 0) {
                if (x1 - x0 < 0) {
                    angle = 180 - angle;
                }
            } else {
                if (x1 - x0 < 0) {
                    angle = angle + 180;
                } else {
                    angle = 360 - angle;
                }
            }
        }
        return angle;
    }
    
    public static boolean isFullVersion() {
    	String X6FULL = XMIDlet.getProperty("X6GAME");
        // The check is case-sensitive and ignores surrounding spaces. A missing property gives
        // false.
        return X6FULL != null && X6FULL.trim().equals("TRUE");
    }

}
