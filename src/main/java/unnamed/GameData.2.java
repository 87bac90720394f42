package unnamed;

import game.render.GameCanvas;
import game.render.Image;
import game.render.TranslatedGraphics;
import app.game.loop.GameLoop;
import app.sms.Tools;

// Shared static drawing state and the routines that paint bars, panels, menus and the item,
// hero and dialog screens.
public class GameData {
    private static Image menuImageA;
    private static Image emptyInset;
    private static Image frameImage;
    private static Image goodImages;
    private static Image badImages;
    private static Image lockedOverlay;
    private static Image attrIconOne;
    
    static HeroActor game;
    static byte[] itemStates = { 0, 0, 0 };
    static short[] shortList;
    static StringBuffer textBuffer;
    static String[] attackLabels;
    static String[] defenseLabels;
    static short[][] cellShortsA;
    static int[] textColors;
    static int selectedIndex;
    static int accentColor;
    /**
     * This offset is shared by every message box, so two boxes drawn in the same frame each
     * advance it.
     */
    private static int scrollOffset;
    
    public static final int[] normalTextColors;
    public static final int[] highlightTextColors;
    static final int[] frameColorsB;
    static int cursorColumn;
    
    /**
     * n is a percentage, and the filled length is the bar's inner width times n / 100. A value of
     * 100 fills the bar; values outside 0..100 are not clamped. When n2 == 0, the thin style is
     * always 8 pixels tall and h is ignored. Any other n2 draws a bevelled bar h pixels tall.
     */
    public static void drawProgressBar(final TranslatedGraphics g, final int x, final int y, final int w, final int h, final int n, final int n2) {
        final int n3 = w - 1;
        if (n2 == 0) {
            g.setPixelColor(65, 206, 75);
            g.drawRect(x, y, w - 1, 7);
            final int n4 = w - 2;
            g.setPixelColor(234, 245, 239);
            g.drawLine(x + 1, y + 1, n4, y + 1);
            g.setPixelColor(223, 239, 229);
            g.drawLine(x + 1, y + 2, n4, y + 2);
            g.setPixelColor(217, 234, 216);
            g.drawLine(x + 1, y + 3, n4, y + 3);
            g.setPixelColor(181, 226, 183);
            g.drawLine(x + 1, y + 4, n4, y + 4);
            g.setPixelColor(193, 231, 192);
            g.drawLine(x + 1, y + 5, n4, y + 5);
            g.setPixelColor(203, 236, 205);
            g.drawLine(x + 1, y + 6, n4, y + 6);
            final int n5 = n4 * n / 100;
            g.setPixelColor(214, 249, 216);
            g.drawLine(x + 1, y + 1, n5, y + 1);
            g.setPixelColor(176, 247, 181);
            g.drawLine(x + 1, y + 2, n5, y + 2);
            g.setPixelColor(144, 238, 150);
            g.drawLine(x + 1, y + 3, n5, y + 3);
            g.setPixelColor(57, 202, 71);
            g.drawLine(x + 1, y + 4, n5, y + 4);
            g.setPixelColor(110, 217, 121);
            g.drawLine(x + 1, y + 5, n5, y + 5);
            g.setPixelColor(149, 226, 154);
            g.drawLine(x + 1, y + 6, n5, y + 6);
        }
        else {
            g.setPixelColor(191, 191, 191);
            g.drawLine(x, y, x, y + h);
            g.drawLine(x, y, x + n3, y);
            g.setPixelColor(37, 37, 37);
            g.drawLine(x + n3, y, x + n3, y + h);
            g.drawLine(x, y + h, x + n3, y + h);
            g.setPixelColor(144, 144, 144);
            g.drawLine(x + 1, y + 1, x + 1, y + h - 2);
            g.drawLine(x + 1, y + 1, x + n3 - 2, y + 1);
            g.setPixelColor(85, 85, 85);
            g.drawLine(x + n3 - 1, y + 1, x + n3 - 1, y + h - 1);
            g.drawLine(x + 1, y + h - 1, x + n3 - 2, y + h - 1);
            g.setPixelColor(128, 128, 128);
            g.fillRect(x + 2, y + 2, n3 - 3, h - 3);
            // For example, w = 101 and n = 50 give n3 = 100 and a fill 50 pixels long.
            final int n6 = n3 * n / 100;
            g.setPixelColor(96, 255, 96);
            g.drawLine(x, y, x, y + h);
            g.drawLine(x, y, x + n6, y);
            g.setPixelColor(0, 55, 0);
            g.drawLine(x, y + h, x + n6, y + h);
            g.setPixelColor(0, 232, 0);
            g.drawLine(x + 1, y + 1, x + 1, y + h - 2);
            g.drawLine(x + 1, y + 1, x + n6, y + 1);
            g.setPixelColor(0, 128, 0);
            g.drawLine(x + 1, y + h - 1, x + n6, y + h - 1);
            g.setPixelColor(0, 192, 0);
            g.fillRect(x + 2, y + 2, n6 - 1, h - 3);
        }
    }
    
    /**
     * The grid is n columns by n2 rows, starting at (n3, n4) and stepped by n7 and n8. It is drawn
     * from the last cell back to the first. A null image draws n5 x n6 bordered boxes instead. If
     * n or n2 is 0 or less, nothing is drawn. For example, (1, 3, 25, 38, 20, 20, 0, 28) gives
     * boxes at y = 38, 66 and 94.
     */
    public static void drawTiledImage(final TranslatedGraphics g, int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8, final Image image) {
        if (image == null) {
            while (--n > -1) {
                for (int i = n2; --i > -1; drawBorderedBox(g, n * n7 + n3, i * n8 + n4, n5, n6)) {}
            }
        }
        else {
            while (--n > -1) {
                for (int j = n2; --j > -1; g.drawImage(image, n * n7 + n3, j * n8 + n4, 0)) {}
            }
        }
    }
    
    /**
     * The text scrolls upward by one pixel per call, and the text is clipped 4 pixels inside the
     * box. For example, 3 lines are 75 pixels tall, so scrollOffset counts 0..75 and then restarts
     * at 0.
     */
    public static void drawMessageBox(final TranslatedGraphics g, final int n, final int n2, final int n3, final int n4, final String s) {
        final int[] setClipRect = g.setClipRect(n + 4, n2 + 4, n3 - 8, n4 - 8);
        final int n5 = n + 0;
        final int n6 = n2 + 20;
        final String[] splitText = Tools.splitText(s, '|', 140);
        if (splitText.length * 25 > GameData.scrollOffset) {
            ++GameData.scrollOffset;
        }
        else {
            GameData.scrollOffset = 0;
        }
        for (int i = 0; i < splitText.length; ++i) {
            g.drawStringColored(splitText[i], n5 + 4, i * 25 + n6 - GameData.scrollOffset, 0, 0);
        }
        // This receives the clip that setClipRect returned, so the box's clip does not leak into
        // later drawing.
        g.fillRectSaveClip(setClipRect);
    }
    
    /**
     * When b is true, a panel fill is drawn under four outline rings. When b is false, nested
     * fills are drawn outermost first, each one pixel further in. Each fill overwrites the inside
     * of the previous one, which leaves 1-pixel rings around an accentColor centre. Reordering the
     * fills would hide the rings.
     */
    static void drawFrame(final TranslatedGraphics g, final int n, final int n2, final int n3, final int n4, final boolean b) {
        if (b) {
            drawPanel(g, n, n2, n3, n4, true, true);
            g.drawRectColored(n, n2, n3, n4, 10257226);
            g.drawRectInset(n, n2, n3, n4, 1, 14991220);
            g.drawRectInset(n, n2, n3, n4, 2, 10980175);
            g.drawRectInset(n, n2, n3, n4, 3, 8287544);
        }
        else {
            g.fillRectColored(n, n2, n3, n4, 10257226);
            g.fillInsetRectColored(n, n2, n3, n4, 1, 14991220);
            g.fillInsetRectColored(n, n2, n3, n4, 2, 10980175);
            g.fillInsetRectColored(n, n2, n3, n4, 3, 8287544);
            g.fillInsetRectColored(n, n2, n3, n4, 4, GameData.accentColor);
        }
    }
    
    /**
     * If s is null, nothing is drawn, not even the frame.
     */
    static void drawTitledPanel(final TranslatedGraphics g, final int n, final int n2, final int n3, final int n4, final boolean b, final String s) {
        if (s != null) {
            drawFrame(g, n, n2, n3, n4, b);
            drawMessageBox(g, n, n2, n3, n4, s);
        }
    }
    
    public static void drawPanel(final TranslatedGraphics g, final int x, final int y, final int width, final int height, final boolean b, final boolean b2) {
        // The translucent 32x32 fill image is created on first use and reused by every later
        // panel.
        if (GameData.menuImageA == null) {
            GameData.menuImageA = Image.createFilled(32, 32, 13816443, 80);
        }
        if (b) {
            if (b2) {
                if (GameCanvas.isFullScreenEnabled()) {
                    g.drawImageRect(GameData.menuImageA, x + 1, y + 1, width - 2, height - 2);
                }
                else {
                    g.fillRectColored(x + 1, y + 1, width - 2, height - 2, 15924136);
                }
            }
            else {
                g.fillRectColored(x + 1, y + 1, width - 2, height - 2, 15924136);
            }
        }
        // The outline is drawn even when b is false and the panel is not filled.
        g.drawRectOutlineColored(1, x, y, width, height, 5882084);
    }
    
    /**
     * Ring i is inset i pixels, and its colour index shifts with the frame counter so the bands
     * cycle. For example, with 3 colours at frame 7, ring 0 uses array[1] and ring 2 uses
     * array[0].
     */
    public static void drawColorBands(final TranslatedGraphics g, final int n, final int n2, final int n3, final int n4, final int[] array) {
        for (int i = array.length; --i > -1; g.drawRectInset(n, n2, n3, n4, i, array[(GameLoop.getFrame() + i) % array.length])) {}
    }
    
    public static void drawStatNumbers(final TranslatedGraphics g, final int n, final int n2, final int n3, final Image image) {
        setNumberText(1);
        g.drawImageText(image, GameData.textBuffer.toString(), GameData.textColors, n, n2, 0);
        setNumberText(3);
        g.drawImageText(image, GameData.textBuffer.toString(), GameData.textColors, n + n3 * 1, n2, 0);
        setNumberText(7);
        g.drawImageText(image, GameData.textBuffer.toString(), GameData.textColors, n + n3 * 2, n2, 0);
        setNumberText(9);
        g.drawImageText(image, GameData.textBuffer.toString(), GameData.textColors, n + n3 * 3, n2, 0);
    }
    
    /**
     * n must be 0..2 because it indexes itemStates and shortList. n2 is the row that gets the
     * animated highlight when b is true.
     */
    private static void drawMainMenu(final TranslatedGraphics g, final int n, final int n2, final boolean b) {
        drawSlotBar(g);
        drawBorderedBox(g, 60, 30, 95, 60);
        drawTiledImage(g, 1, 3, 25, 38, 20, 20, 0, 28, null);
        drawBorderedBox(g, 48, 105, 119, 23);
        drawTitledPanel(g, 10, 145, 157, 50, true, null);
        for (int i = 0; i < 3; ++i) {
            g.drawImageAt(GameData.attrIconOne, 8, (GameData.shortList[i] + 2) % 8, false, false, 27, i * 28 + 40 + 0, 0);
            // State 0 draws the locked overlay. Only states 1 and 2 get a description panel below.
            if (GameData.itemStates[i] == 0) {
                g.drawImage(GameData.lockedOverlay, 27, i * 28 + 40 + 0, 0);
            }
        }
        if (b) {
            drawColorBands(g, 25, n2 * 28 + 38, 20, 20, GameData.frameColorsB);
        }
        if (GameData.itemStates[n] == 1 || GameData.itemStates[n] == 2) {
            final short n3 = GameData.shortList[n];
            drawTitledPanel(g, 16, 148, 146, 51, true, buildItemDescription(n3 + 2, 0));
            drawItemInfo(g, n3);
        }
        else {
            drawFrame(g, 16, 148, 146, 51, true);
        }
    }
    
    public static void drawBuyDialog(final TranslatedGraphics g, final int n, final int n2, final boolean b, final int n3, final int n4, final int n5) {
        drawFrame(g, 19, 42, 142, 138, false);
        g.setColor(0);
        g.drawSoftKeys("\u786e\u5b9a", "\u53d6\u6d88", 20, 43, 140, 136);
        final int scaleValue = scaleValue(2);
        g.drawStringColored("\u8d2d\u4e70\u7269\u54c1", 88, 48, 17, 16711680);
        g.drawStringColored("\u603b\u4ef7:", 23, scaleValue + 48, 20, 0);
        g.drawStringColored("\u6570\u91cf:", 23, scaleValue * 2 + 48, 20, 0);
        final int n6 = scaleValue * 2 + 48;
        g.drawStringColored(new StringBuffer().append("").append(n2).toString(), 112, n6, 17, 0);
        final int n7 = scaleValue * 1 + 48;
        if (b) {
            g.drawStringColored("<", 87, n6, 20, 0);
            g.drawStringColored(">", 137, n6, 24, 0);
            // When b is true, the total is n5 times the quantity n2. For example, n5 = 30 and n2 =
            // 4 show 120. When b is false, n5 is shown alone.
            g.drawStringColored(new StringBuffer().append("").append(n5 * n2).toString(), 112, n7, 17, 0);
        }
        else {
            g.drawStringColored(new StringBuffer().append("").append(n5).toString(), 112, n7, 17, 0);
        }
    }
    
    public static void drawTeamPanel(final TranslatedGraphics g, final int n, final boolean b) {
        g.fillRectColored(29, 114, 123, 82, n);
        drawTiledImage(g, 6, 4, 32, 119, 18, 18, 20, 19, null);
        g.drawRectColored(29, 114, 123, 82, 0);
        if (b) {
            drawWeaponGrid(g, 32, 119, 20, 19, 18, 18);
        }
        final UnitData[][] grid = getGrid(clampedOffset());
        // The grid must not be empty, or these divisions throw. The thumb is 288 / length tall.
        // For example, a grid of 8 rows gives a 36-pixel thumb, and cursorColumn 5 places it at y
        // = 2 * 72 / 8 + 121 = 139.
        final int n2 = 288 / grid.length;
        g.fillRectColored(157, (GameData.cursorColumn - 3) * 72 / grid.length + 121, 6, n2, 11106102);
        drawInsetBox(g, 155, 119, 10, 75);
    }
    
    public static void drawTitleBanner(final TranslatedGraphics g, final String s) {
        drawTitledPanel(g, 12, 30, 152, 64, true, s);
    }
    
    public static void drawTitleBox(final TranslatedGraphics g, final String s, final int n, final int n2, final int n3, final int n4) {
        drawPanel(g, n, n2, n3, n4, true, true);
        g.drawStringCenteredOutlined(s, n, n2, n3, n4, GameData.normalTextColors);
    }
    
    public static void drawChoiceDialog(final TranslatedGraphics g, final String s, final String[] array, final int n, final boolean b) {
        // Translation is reset to 0,0 so the dialog is centred in screen coordinates. It is
        // restored at the end.
        final int[] setTranslation = g.setTranslation(0, 0);
        int n2 = 108;
        if (Tools.isNotBlank(s)) {
            final int stringWidth = g.getFont().stringWidth(s);
            if (stringWidth > 108) {
                // The width is at least 108. A wider title adds 8 pixels of margin on each side.
                n2 = stringWidth + 8 + 8;
            }
        }
        int i;
        boolean b2;
        if (Tools.isBlank(s)) {
            i = 4;
            b2 = false;
        }
        else {
            i = 45;
            b2 = true;
        }
        if (array != null) {
            for (int j = 0; j < array.length; ++j) {
                if (!Tools.isBlank(array[j])) {
                    i += 21;
                }
            }
            --i;
        }
        // The height is 4 without a title or 45 with one, plus 21 per non-blank option, minus 1,
        // then plus 4. For example, a title with 3 options gives 111.
        final int n3 = i + 4;
        final int n4 = GameCanvas.getCanvasWidth() - n2 >> 1;
        int n5 = (GameCanvas.getCanvasHeight() - n3 >> 1) - 10;
        // The box sits 10 pixels above centre. A negative top is clamped to 1 so the box stays on
        // screen.
        if (n5 < 0) {
            n5 = 1;
        }
        final int n6 = n5 + 4;
        int n7;
        if (!b2) {
            n7 = n5 + 4;
        }
        else {
            n7 = n5 + 4 + 31;
        }
        drawFrame(g, n4, n5, n2, n3, false);
        if (!Tools.isBlank(s)) {
            g.drawStringCenteredOutlined(s, n4, n6, n2, 30, GameData.highlightTextColors);
        }
        if (array != null) {
            for (int k = 0; k < array.length; ++k) {
                if (!Tools.isBlank(array[k])) {
                    if (k != n) {
                        if (b) {
                            // Rows are placed by array index, so a blank entry still occupies its
                            // 21-pixel slot.
                            g.drawStringCenteredOutlined(array[k], n4, n7 + k * 21, n2, 20, GameData.normalTextColors);
                        }
                        else {
                            g.drawStringAnchored(array[k], n4, n7 + k * 21, n2, 20, 0);
                        }
                    }
                    else if (b) {
                        g.drawStringCenteredOutlined(array[k], n4, n7 + k * 21, n2, 20, GameData.highlightTextColors);
                    }
                    else {
                        g.drawStringAnchored(array[k], n4, n7 + k * 21, n2, 20, 16711680);
                    }
                }
            }
        }
        g.setTranslationFrom(setTranslation);
    }
    
    /**
     * The text band is the bottom 68 pixels of the canvas. The name box, 32 pixels tall, sits 5
     * pixels above it. It is 76 wide, or 86 for names longer than 4 characters. array must be
     * non-null.
     */
    public static void drawRoleInfo(final TranslatedGraphics g, final String s, final String[] array, boolean b, final boolean b2) {
        final int canvasWidth = GameCanvas.getCanvasWidth();
        final int n = GameCanvas.getCanvasHeight() - 68;
        int n2 = 0;
        int n3 = 76;
        int n4 = GameCanvas.getCanvasHeight() - 68 - 5 - 32;
        final int n5 = n + 10;
        if (Tools.isNotBlank(s) && s.length() > 4) {
            n3 = 86;
        }
        Image image = null;
        int n6 = 0;
        if (s != null) {
            if (s.equals("\u6218\u5b50\u4e91")) {
                image = GameLoop.loadImage("/a_rolehead01.png");
                // This portrait always forces b false, so it is drawn at the left with the name
                // box on the right.
                b = false;
            }
            else if (s.equals("\u7075\u513f")) {
                image = GameLoop.loadImage("/a_rolehead02.png");
            }
            else if (s.equals("\u8c82\u8749")) {
                image = GameLoop.loadImage("/a_rolehead03.png");
            }
            else if (s.equals("\u5b59\u5c1a\u9999")) {
                image = GameLoop.loadImage("/a_rolehead04.png");
            }
            else if (s.equals("\u5173\u7fbd")) {
                image = GameLoop.loadImage("/a_rolehead05.png");
            }
            if (image != null) {
                // When b is true, the portrait goes at the right edge and the name box stays at x
                // = 0. Otherwise the portrait is at x = 0 and the name box is moved to the right
                // edge.
                g.drawImage(image, b ? (GameCanvas.getCanvasWidth() - image.getWidth()) : n6, n - image.getHeight(), 0);
            }
        }
        if (!b) {
            n2 = GameCanvas.getCanvasWidth() - n3;
        }
        if (Tools.isNotBlank(s)) {
            drawFrame(g, n2, n4, n3, 32, b2);
            g.drawStringAnchored(s, n2, n4, n3, 32, 0);
        }
        drawFrame(g, 0, n, canvasWidth, 68, b2);
        for (int i = 0; i < array.length; ++i) {
            g.drawStringColored(array[i], 15, n5 + 11 + i * 25, 6, 0);
        }
    }
    
    public static void drawHeroPanel(final TranslatedGraphics g, final UnitData unitData, final int n) {
        drawFrame(g, 10, 24, 159, 165, false);
        drawWeaponIcon(g, 44, 38, 95, 60, unitData.id);
        for (int i = 0; i < 4; ++i) {
            g.drawImage(GameData.emptyInset, i * 26 + 46, 99, 0);
        }
        drawTiledImage(g, unitData.slots.length, 1, 46, 99, 17, 17, 26, 0, null);
        // A slot value of -1 ends the list, and the slots after it are left empty.
        for (int j = 0; j < unitData.slots.length && unitData.slots[j] != -1; ++j) {
            g.drawImageAt(GameData.badImages, 4, unitData.slots[j], false, false, j * 26 + 46, 99, 0);
        }
        // n is the slot index that gets the animated highlight.
        drawColorBands(g, n * 26 + 46, 99, 17, 17, GameData.frameColorsB);
        drawFrame(g, 11, 131, 158, 57, true);
        drawTitledPanel(g, 11, 131, 158, 57, true, buildItemDescription(unitData.id, 0));
    }
    
    public static void drawUpgradeDialog(final TranslatedGraphics g, final UnitData unitData, final int n, final int n2) {
        // Ids below 9 show attack stats; all other ids show defense stats.
        final boolean b = unitData.id < 9;
        drawFrame(g, 0, 0, 176, 208, false);
        resetTextBuffer();
        // Level 10 is treated as the cap. At that level a fixed message replaces the "level ->
        // level + 1" line.
        if (unitData.level == 10) {
            GameData.textBuffer.append("\u88c5\u5907\u5df2\u6ee1\u7ea7");
        }
        else {
            GameData.textBuffer.append(unitData.getName());
            GameData.textBuffer.append(unitData.level);
            GameData.textBuffer.append("->");
            GameData.textBuffer.append(unitData.level + 1);
        }
        g.drawStringColored(GameData.textBuffer.toString(), 88, 8, 17, 0);
        final int scaleValue = scaleValue(2);
        final int n3 = scaleValue(2) + 8;
        if (b) {
            // The last attack label is never listed here. attackLabels[2] is used further down as
            // the prefix for the percentage line.
            for (int i = 0; i < GameData.attackLabels.length - 1; ++i) {
                g.drawString(GameData.attackLabels[i], 5, scaleValue * i + n3, 0);
            }
            resetTextBuffer();
            GameData.textBuffer.append(unitData.attackAtLevel(unitData.level + 1));
            g.drawStringColored(GameData.textBuffer.toString(), 171, n3 + scaleValue * 0, 24, 16711680);
        }
        else {
            for (int j = 0; j < GameData.defenseLabels.length; ++j) {
                g.drawString(GameData.defenseLabels[j], 5, scaleValue * j + n3, 0);
            }
            resetTextBuffer();
            GameData.textBuffer.append(unitData.defenseAtLevel(unitData.level + 1));
            g.drawStringColored(GameData.textBuffer.toString(), 171, n3 + scaleValue * 0, 24, 16711680);
        }
        resetTextBuffer();
        // This shows dex scaled by (next level + 100) percent. For example, dex 50 at level 4
        // gives 50 * 105 / 100 = 52.
        textBuffer.append(game.dex * (unitData.level + 1 + 100) / 100);
        g.drawStringColored(textBuffer.toString(), 171, n3 + scaleValue * 1, 24, 16711680);
        drawBorderedBox(g, 78, n3 + scaleValue * 2 - 3, 20, 20);
        // n selects both the image frame and the cellShortsA row whose second value is shown as a
        // percentage.
        g.drawImageAt(GameData.goodImages, 5, n, false, false, 88, n3 + scaleValue * 2, 17);
        resetTextBuffer();
        GameData.textBuffer.append(GameData.attackLabels[2]);
        GameData.textBuffer.append(GameData.cellShortsA[n][1]);
        GameData.textBuffer.append("%");
        g.drawStringColored(GameData.textBuffer.toString(), 88, n3 + scaleValue * 3, 17, 0);
        scaleValue(4);
        g.setColor(0);
        g.drawSoftKeys("\u786e\u5b9a", "\u53d6\u6d88", 0, 0, 176, 208);
    }
    
    // Centers a framed box of the given size inside an area of areaWidth x areaHeight.
    public static void drawCenteredPanel(final TranslatedGraphics g, final GameScene gameScene, final String s, final int areaWidth, final int areaHeight, int width, final int height, final boolean b, final boolean b2) {
        // While game.blocked is set, the width is capped at 176.
        if (game.blocked && width >= 176) {
            width = 176;
        }
        // For example, areaWidth 176 and width 120 give x = 28. The box is also raised 10 pixels
        // above vertical centre.
        final int n = areaWidth - width >> 1;
        final int n2 = (areaHeight - height >> 1) - 10;
        // The scene is advanced and rendered first, so the panel is painted on top of it.
        if (b2 && gameScene != null) {
            gameScene.advanceAll();
            gameScene.renderFrame(g);
        }
        drawFrame(g, n, n2, width, height, b);
        if (Tools.isNotBlank(s)) {
            g.drawStringInset(s, n, n2, width, height, 0, 4);
        }
    }
    
    public static void drawCenteredText(final TranslatedGraphics g, final GameScene gameScene, final String s, final int n, final int n2, final boolean b) {
        final int[] setTranslation = g.setTranslation(0, 0);
        showPagedMessage(gameScene, s, n, n2, b);
        g.setTranslationFrom(setTranslation);
    }
    
    /**
     * When b is true, rows are drawn left to right and top to bottom. Otherwise each row becomes a
     * column, placed from the right. A null row stops the whole grid, and a blank cell ends its
     * row. Text is anchored at each cell's centre.
     */
    public static void drawGrid(final TranslatedGraphics g, final GameScene gameScene, final String[][] array, final boolean b, final int n, final int n2, final int n3, final int n4) {
        if (gameScene != null) {
            gameScene.renderFrame(g);
        }
        final int n5 = n4 / array.length;
        final int n6 = n3 / array.length;
        if (array != null) {
            for (int i = 0; i < array.length; ++i) {
                final String[] array2 = array[i];
                if (array2 == null) {
                    return;
                }
                final int n7 = n3 / array2.length;
                final int n8 = n4 / array2.length;
                for (int j = 0; j < array2.length; ++j) {
                    final String s = array2[j];
                    if (Tools.isBlank(s)) {
                        break;
                    }
                    if (b) {
                        g.drawStringColored(s, (n7 >> 1) + (j * n7 + n), (n5 >> 1) + (i * n5 + n2), 3, 0);
                    }
                    else {
                        g.drawStringColored(s, (n6 >> 1) + ((array.length - i - 1) * n6 + n), (n8 >> 1) + (j * n8 + n2), 3, 0);
                    }
                }
            }
        }
    }
    
    static void drawMainScreen(final TranslatedGraphics g, final boolean b) {
        drawSlotBar(g);
        g.fillRectColored(9, 25, 159, 175, GameData.accentColor);
        if (b) {
            drawTitledPanel(g, 12, 30, 152, 64, true, "");
        }
        // The team panel is drawn shifted by 62 pixels, and the previous value is restored before
        // the icons that follow.
        final int setTranslateY = g.setTranslateY(62);
        drawTeamPanel(g, GameData.selectedIndex, false);
        g.setTranslateY(setTranslateY);
        for (int i = 0; i < 4; ++i) {
            g.drawImageAt(GameData.frameImage, 4, i, false, false, 10, i * 20 + 102, 0);
        }
        drawTitleBar(g);
    }
}
