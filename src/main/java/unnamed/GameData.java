package unnamed;

import game.core.GameApp;
import game.render.GameCanvas;
import game.render.Image;
import game.render.TranslatedGraphics;
import app.game.loop.GameLoop;
import app.game.loop.Scene;
import java.lang.reflect.Array;

// Static data and drawing routines for the status, skill and equipment screens.
public class GameData {
    public static final int SLOT_COUNT = 17;
    public static final String TEXT_ITEM_BUY = "\u8d2d\u4e70\u7269\u54c1";
    public static final String TEXT_TOTAL_PRICE = "\u603b\u4ef7:";
    public static final String TEXT_QUANTITY = "\u6570\u91cf:";
    public static final String TEXT_OP_OK = "\u64cd\u4f5c\u6210\u529f";
    public static final String TEXT_CONFIRM_BUY = "\u662f\u5426\u8d2d\u4e70?";
    public static final String TEXT_REFINE_OK = "\u70bc\u5316\u6210\u529f\uff01";
    public static final String TEXT_REFINE_FAIL = "\u70bc\u5316\u5931\u8d25\uff01";
    static final int MODE_IDLE = 0;
    static final int MODE_ACTIVE = 1;
    static final int MODE_DONE = 2;
    static final int CELL_SIZE_8 = 8;
    static final int CELL_SIZE_9 = 9;
    static final int ROW_HEIGHT_16 = 16;
    static final int ROW_HEIGHT_17 = 17;
    static final int PANEL_WIDTH_24 = 24;
    static final int BORDER_5 = 5;
    static final int BORDER_7 = 7;
    static final int INDEX_ZERO = 0;
    static final int DURATION_11 = 11;
    static final String MSG_TEXT_A = "\u6280\u80fd\u5df2\u6ee1\u7ea7";
    static final String MSG_TEXT_B = "\u83b7\u5f97\u91d1\u94b1";
    static final String GET = "\u83b7\u5f97";
    static final int SKILL_IDX_0 = 0;
    static final int SKILL_IDX_1 = 1;
    static final int SKILL_IDX_2 = 2;
    static final int SKILL_IDX_3 = 3;
    static final int SKILL_IDX_6 = 6;
    static final int SKILL_IDX_7 = 7;
    static final int SLOT_IDX_8 = 8;
    static final int SLOT_IDX_8B = 8;
    static final int SLOT_IDX_8C = 8;
    static final int SLOT_IDX_17 = 17;
    static final int SLOT_IDX_5 = 5;
    static final int SLOT_IDX_4 = 4;
    static final int SLOT_IDX_4B = 4;
    static final int SLOT_IDX_6B = 6;
    static final int SLOT_IDX_4C = 4;
    static final String TEXT_KEY_SETUP = "\u8bbe\u7f6e\u5feb\u6377\u952e";
    static final String TEXT_REFINE_Q = "\u662f\u5426\u70bc\u5316?";
    static final String TEXT_INLAY_Q = "\u662f\u5426\u9576\u5d4c?";
    static final int ROW_25 = 25;
    static final int ROW_8 = 8;
    static final int ROW_4 = 4;
    public static final int PANEL_H_176 = 176;
    public static final int PANEL_H_208 = 208;
    private static final int COL_140 = 140;
    private static final int ROW_40 = 40;
    private static final int TAB_0 = 0;
    static final int TAB_A0 = 0;
    static final int TAB_A1 = 1;
    static final int TAB_A2 = 2;
    static final int TAB_A3 = 3;
    static final int TAB_A4 = 4;
    private static final int KEY_0 = 0;
    private static final int KEY_1 = 1;
    private static final int KEY_2 = 2;
    private static final int KEY_3 = 3;
    private static final int KEY_4 = 4;
    private static final int KEY_5 = 5;
    private static final int KEY_6 = 6;
    private static final int KEY_7 = 7;
    private static final int KEY_8 = 8;
    private static final int KEY_9 = 9;
    public static final int COLOR_DARK_BLUE = 5882084;
    public static final int COLOR_PANEL = 15924136;
    static final int FRAME_4 = 4;
    static final int FRAME_4B = 4;
    static final int COLOR_LIGHT_GREY = 14200936;
    static final int COLOR_GREY = 7558456;
    static final int COLOR_DARK_GREY = 4732984;
    public static final int COLOR_BLACK = 0;
    public static final int COLOR_RED = 16711680;
    public static final int COLOR_YELLOW = 16776960;
    public static final int COLOR_YELLOW_B = 16776960;
    public static final int COLOR_NONE = 0;
    public static final int HEIGHT_68 = 68;
    public static final int HEIGHT_32 = 32;
    public static final String TEXT_MENU_ABOUT = "\u6e38\u620f\u5173\u4e8e";
    public static final String TEXT_MENU_HELP = "\u6e38\u620f\u5e2e\u52a9";
    public static final String TEXT_MENU_SEND = "\u53d1\u9001";
    public static final String TEXT_MENU_CANCEL = "\u53d6\u6d88";
    public static final String TEXT_MENU_OK = "\u786e\u5b9a";
    public static final String TEXT_MENU_BACK = "\u8fd4\u56de";
    private static Image menuImage;
    public static Image iconSprite;
    private static Image keyImage;
    private static Image emptyInset;
    private static Image panelImage;
    private static Image attributeIcon;
    private static Image statIcons;
    private static Image numberFont;
    private static Image background;
    private static Image backgroundDark;
    private static Image frameImage;
    private static Image overlayImage;
    static int changeCount;
    private static Image gemImageSmall;
    private static Image goodImages;
    private static Image badImages;
    private static Image attributeTextAlt;
    private static Image effectImage;
    private static Image iconFrames;
    private static Image markerImage;
    private static Image cursorImage;
    private static Image arrowIcon;
    private static Image attrIconOne;
    private static Image attrIconTwo;
    private static Image attrIconThree;
    private static Image buttonImage;
    private static Image titleImage;
    private static Image[] imageArray;
    private static int savedX;
    private static int savedFrame;
    private static boolean savedFlag;
    /**
     * Must be assigned before any draw or swap routine runs, since they all read it without a
     * check.
     */
    static PlayerState game;
    static boolean enabled = true;
    static byte[] itemStates = {0, 0, 0};
    public static short[][] levelLimits;
    public static byte[] skillLevels;
    public static short[][] nodePositions;
    public static String[][] labelTable;
    public static final byte[] slotKinds;
    static short[] shortList;
    static Item[][] weaponSlots;
    static Item[][] armorGrid;
    static Item[][] consumableGrid;
    static Item[][] cells;
    static StringBuffer textBuffer;
    static String[] attrNames;
    static String[] listALabels;
    static String[] listBLabels;
    static String[] equipMenuA;
    static String[] equipMenuB;
    static String[] armorMenuItems;
    static String[] bagMenuItems;
    static String[] attackLabels;
    static String[] defenseLabels;
    static String[] inlayLabels;
    static String[] addPointMenuA;
    static String[] addPointMenuB;
    static String[] buyMenu;
    static String[][] cellTextA;
    static String[][] cellTextB;
    static String[] confirmMenu;
    static short[][] cellShortsA;
    static String[][] cellTextC;
    static short[][] cellShortsB;
    static int[] textColors;
    static int panelAlpha;
    static int colorA;
    static int selectedIndex;
    static int accentColor;
    static int[] buttonColors;
    private static int scrollOffsetValue;
    public static int dialogX;
    public static int dialogY;
    private static final String[] mainMenuNames;
    private static final int[] mainMenuIds;
    public static final int[] panelColorsA;
    public static final int[] normalTextColors;
    public static final int[] highlightTextColors;
    private static String TEXT_OK_REFINE;
    private static String TEXT_OK_BUY;
    static byte[][] itemSlots;
    static byte[][] armorStates;
    static byte[][] maskC;
    static byte[][] altSlotMap;
    static final int[] frameColorsA;
    static final int[] frameColorsB;
    static int cursorColumn;
    static int menuStyle;
    static byte[] settingBytes;
    static final byte[] keyCodes;

    static {
        // Array.newInstance with a dimension list builds rectangular arrays, here 17 rows of 7.
        // All rows exist at once, so no row is null.
        int[] dims = {17, 7};
        levelLimits = (short[][]) Array.newInstance(short.class, dims);
        skillLevels = new byte[17];
        int[] dims1 = {17, 2};
        nodePositions = (short[][]) Array.newInstance(short.class, dims1);
        int[] dims2 = {17, 2};
        labelTable = (String[][]) Array.newInstance(String.class, dims2);
        slotKinds = new byte[]{0, 1, 2, 4, 11, 16};
        shortList = new short[]{0, 2, 6};
        // The item grids and the byte grids below all share the 4x6 shape. The column arithmetic
        // with cursorColumn indexes the first dimension.
        int[] dims3 = {4, 6};
        weaponSlots = (Item[][]) Array.newInstance(Item.class, dims3);
        int[] dims4 = {4, 6};
        armorGrid = (Item[][]) Array.newInstance(Item.class, dims4);
        int[] dims5 = {4, 6};
        consumableGrid = (Item[][]) Array.newInstance(Item.class, dims5);
        int[] dims6 = {4, 6};
        cells = (Item[][]) Array.newInstance(Item.class, dims6);
        textBuffer = new StringBuffer();
        attrNames = new String[]{"\u653b\u51fb", "\u9632\u5fa1", "\u4f1a\u5fc3", "\u7cbe\u51c6", "\u7075\u5de7",
                "\u51f9\u69fd\u6570\u91cf"};
        listALabels = new String[]{"\u70bc\u5316", "\u9576\u5d4c", "\u53d6\u6d88"};
        listBLabels = new String[]{"\u70bc\u5316", "\u53d6\u6d88"};
        equipMenuA = new String[]{"\u88c5\u5907", "\u70bc\u5316", "\u9576\u5d4c", "\u53d6\u6d88"};
        equipMenuB = new String[]{"\u88c5\u5907", "\u70bc\u5316", "\u53d6\u6d88"};
        armorMenuItems = new String[]{"\u4f7f\u7528", "\u53d6\u6d88"};
        bagMenuItems = new String[]{"\u4e22\u5f03", "\u53d6\u6d88"};
        attackLabels = new String[]{"\u653b\u51fb:", "\u7075\u5de7:", "\u6210\u529f\u7387:"};
        defenseLabels = new String[]{"\u9632\u5fa1:", "\u7075\u5de7:"};
        inlayLabels = new String[]{"\u653b\u51fb:", "\u60a8\u8981\u9576\u5d4c\u7684\u77f3\u5934:", "\u6d88\u8017:"};
        addPointMenuA = new String[]{"\u52a0\u70b9", "\u5feb\u6377", "\u53d6\u6d88"};
        addPointMenuB = new String[]{"\u52a0\u70b9", "\u53d6\u6d88"};
        buyMenu = new String[]{"\u8d2d\u4e70", "\u53d6\u6d88"};
        int[] dims7 = {25, 2};
        cellTextA = (String[][]) Array.newInstance(String.class, dims7);
        int[] dims8 = {8, 2};
        cellTextB = (String[][]) Array.newInstance(String.class, dims8);
        confirmMenu = new String[]{"\u786e\u5b9a", "\u53d6\u6d88"};
        int[] dims9 = {8, 2};
        cellShortsA = (short[][]) Array.newInstance(short.class, dims9);
        int[] dims10 = {4, 2};
        cellTextC = (String[][]) Array.newInstance(String.class, dims10);
        int[] dims11 = {4, 4};
        cellShortsB = (short[][]) Array.newInstance(short.class, dims11);
        textColors = new int[]{6, 7, 6};
        panelAlpha = 0;
        colorA = 15924136;
        selectedIndex = 11106102;
        accentColor = 16771201;
        buttonColors = new int[]{1516557, 9017522, 273003};
        scrollOffsetValue = 0;
        // Shift binds looser than subtraction, so this is (width - 176) >> 1, centring the 176x208
        // dialog. A 240-wide canvas gives 32. The value is fixed once at class load. On a canvas
        // narrower than 176 it goes negative and rounds down, so -3 >> 1 is -2.
        dialogX = GameCanvas.getCanvasWidth() - 176 >> 1;
        dialogY = GameCanvas.getCanvasHeight() - 208 >> 1;
        mainMenuNames = new String[]{"\u91d1\u94b1\u8d2d\u4e70", "\u4e70\u6012\u6c14\u77f3", "\u53cc\u500d\u7ecf\u9a8c",
                "\u60ca\u559c\u5347\u7ea7", "\u7ee7\u7eed\u6e38\u620f", "\u4fdd\u5b58\u8bb0\u5f55",
                "\u8bfb\u53d6\u8bb0\u5f55", "\u97f3\u4e50\u8bbe\u7f6e", "\u9000\u51fa\u6e38\u620f",
                "\u6e38\u620f\u5e2e\u52a9"};
        mainMenuIds = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8};
        panelColorsA = new int[]{-1, 799552, 799552, -1};
        normalTextColors = new int[]{16777215, 14540253};
        highlightTextColors = new int[]{16711680, 14540253};
        TEXT_OK_REFINE = "\u9576\u5d4c\u6210\u529f\uff01";
        TEXT_OK_BUY = "\u8d2d\u4e70\u6210\u529f\uff01";
        int[] dims12 = {4, 6};
        itemSlots = (byte[][]) Array.newInstance(byte.class, dims12);
        int[] dims13 = {4, 6};
        armorStates = (byte[][]) Array.newInstance(byte.class, dims13);
        int[] dims14 = {4, 6};
        maskC = (byte[][]) Array.newInstance(byte.class, dims14);
        int[] dims15 = {4, 6};
        altSlotMap = (byte[][]) Array.newInstance(byte.class, dims15);
        frameColorsA = new int[]{4732984, 7558456, 14200936, 4732984, 7558456, 14200936};
        frameColorsB = new int[]{0, 65280, 0};
        // Starts at 3 so that cursorColumn + col - 3 equals col before any scrolling.
        cursorColumn = 3;
        menuStyle = 0;
        settingBytes = new byte[5];
        // Sized to match the five entries of settingBytes.
        keyCodes = new byte[]{99, 61, 100, 2, 2};
    }

    static void drawStatPage(TranslatedGraphics g) {
        drawSlotBar(g);
        drawSlotBorders(g);
        for (int i = 0; i < 3; i++) {
            drawBorderedBox(g, 71, i * 18 + 31, 95, 17);
            g.drawFrame(attributeTextAlt, 10, i, false, false, 73, i * 18 + 33, TAB_0);
        }
        drawTiledImage(g, 2, 3, 9, 102, 75, 16, 82, 18, null);
        for (int i = 0; i < 3; i++) {
            g.drawFrame(statIcons, 10, i + 3, false, false, 12, i * 18 + 103, TAB_0);
        }
        for (int i = 0; i < 3; i++) {
            g.drawFrame(statIcons, 10, i + 6, false, false, 97, i * 18 + 103, TAB_0);
        }
        setNumberText(game.strength);
        g.drawImageText(numberFont, textBuffer.toString(), textColors, 82, 107, 24);
        setNumberText(game.defense);
        g.drawImageText(numberFont, textBuffer.toString(), textColors, 82, 125, 24);
        setNumberText(game.dex);
        g.drawImageText(numberFont, textBuffer.toString(), textColors, 82, 143, 24);
        setNumberText(game.blockRate);
        g.drawImageText(numberFont, textBuffer.toString(), textColors, 163, 107, 24);
        setNumberText(game.critical);
        g.drawImageText(numberFont, textBuffer.toString(), textColors, 163, 125, 24);
        setNumberText(game.velocity);
        g.drawImageText(numberFont, textBuffer.toString(), textColors, 163, 143, 24);
        // textBuffer is shared by every number drawn on these screens. It is emptied before each
        // value built by hand here, so earlier text does not run into the next label.
        textBuffer.delete(0, textBuffer.length());
        textBuffer.append(game.level);
        g.drawImageText(numberFont, textBuffer.toString(), textColors, 130, 43, 33);
        textBuffer.delete(0, textBuffer.length());
        textBuffer.append(game.hp);
        textBuffer.append('/');

        textBuffer.append(game.maxHp);
        g.drawImageText(numberFont, textBuffer.toString(), textColors, 130, 62, 33);
        textBuffer.delete(0, textBuffer.length());
        textBuffer.append(game.energy);
        textBuffer.append('/');
        // Energy is always shown against a fixed cap of 1000, not a stored maximum.
        textBuffer.append(1000);
        g.drawImageText(numberFont, textBuffer.toString(), textColors, 130, 80, 33);
        // Clears the portrait area to black before the portrait is drawn over it.
        g.fillRect(16, 28, 53, 56, 0);
        drawPortrait(g, 35, 82, 2);
        drawTiledImage(g, 1, 1, 10, 161, 155, 18, 0, 0, null);
        g.drawFrame(attributeTextAlt, 10, 9, false, false, 11, 162, TAB_0);
        // The bar width scales experience into the 123-pixel outline drawn below it. For example,
        // 50 exp against a table entry of 200 gives 50 * 123 / 200 = 30 pixels. The level must be
        // at least 1, and expTable[level - 1] must be nonzero, or this line throws.
        g.fillRect(40, 166, (game.exp * 123) / game.expTable[game.level - 1], 6, 6276217);
        g.drawRect(40, 166, 123, 6, -1);
        drawTitleBar(g);
    }

    static void drawSkillGrid(TranslatedGraphics g) {
        drawSlotBar(g);
        drawPairRows(g);
        int row = FRAME_4;
        // Pre-decrement runs row and col from 3 down to 0. Index row * 4 + col covers skills
        // 0..15. Skill 16 is drawn on its own below, since skillLevels holds 17 entries.
        while (--row > -1) {
            int col = FRAME_4;
            while (--col > -1) {
                g.drawFrame(keyImage, 17, row * FRAME_4 + col, false, false, col * 32 + 30, row * 32 + 40,
                        TAB_0);
                drawInsetBox(g, col * 32 + 30, row * 32 + 40, 22, 22);
                // Levels are stored as bytes, so values above 127 would read back negative.
                byte level = skillLevels[row * FRAME_4 + col];
                g.drawImage(iconSprite, col * 32 + 30 - 2, row * 32 + 40 - 2, TAB_0);
                setNumberText(level);
                g.drawImageText(numberFont, textBuffer.toString(), textColors, col * 32 + 30, row * 32 + 40, 0x14);
            }
        }
        g.drawFrame(keyImage, 17, 16, false, false, 79, 173, TAB_0);
        g.drawImage(iconSprite, 77, 172, TAB_0);
        setNumberText(skillLevels[16]);
        g.drawImageText(numberFont, textBuffer.toString(), textColors, 80, 176, 20);
        drawInsetBox(g, 79, 173, 22, 22);
        setNumberText(game.skillPoints);
        g.drawImageText(numberFont, textBuffer.toString(), textColors, 169, 201, 40);
    }

    public static void swapSlotItem(int kind, int col, int row) {
        if (kind == TAB_0) {
            Item temp = game.unitSlots[TAB_0];
            // The grid column is cursorColumn + col - 3. With cursorColumn at its initial 3, col 1
            // maps to column 1. The result must stay within 0..3, the first dimension of the 4x6
            // grids. The previously equipped item, possibly null, takes the grid cell's place.
            game.unitSlots[TAB_0] = weaponSlots[cursorColumn + col - 3][row];
            weaponSlots[cursorColumn + col - 3][row] = temp;
        } else if (kind == TAB_A1) {
            // Ids up to 16 swap with unit slot 1 and all others with slot 2. The chosen grid cell
            // must be non-null here, since its id is read before the swap.
            if (armorGrid[cursorColumn + col - 3][row].id <= 16) {
                Item temp = game.unitSlots[TAB_A1];
                game.unitSlots[TAB_A1] = armorGrid[cursorColumn + col - 3][row];
                armorGrid[cursorColumn + col - 3][row] = temp;
            } else {
                Item temp = game.unitSlots[TAB_A2];
                game.unitSlots[TAB_A2] = armorGrid[cursorColumn + col - 3][row];
                armorGrid[cursorColumn + col - 3][row] = temp;
            }
        }
        // Every call ends with this reload, including kinds that swap nothing.
        game.reloadAll();
    }

    static void drawSlotBorders(TranslatedGraphics g) {
        g.fillRect(8, 91, 160, 1, 12882253);
        g.fillRect(8, 92, 160, 1, 10778165);
        g.fillRect(8, 93, 160, 1, COLOR_GREY);
        g.fillRect(8, 94, 160, 3, COLOR_DARK_GREY);
        g.fillRect(8, 97, 160, 1, 10778165);
        g.fillRect(8, 98, 160, 1, 12882253);
        g.fillRect(8, 198, 160, 1, 12882253);
        g.fillRect(8, 199, 160, 1, 10778165);
        g.fillRect(8, 200, 160, 1, COLOR_GREY);
    }

    public static int getSlotItemId(int kind, int col, int row) {
        Item[][] items = getGrid(kind);
        // An empty cell reports -1 instead of an id.
        return items[cursorColumn + col - 3][row] == null ? -1 : items[cursorColumn + col - 3][row].id;
    }

    static void drawPairRows(TranslatedGraphics g) {
        int length = nodePositions.length;
        // Walks all 17 nodes from last to first. It draws a link for the values in columns 0 and 2
        // of each node's levelLimits row.
        while (--length > -1) {
            short first = levelLimits[length][TAB_0];
            short second = levelLimits[length][TAB_A2];
            drawLink(g, length, first);
            drawLink(g, length, second);
        }
    }

    public static int getSlotValue(int kind, int col, int row) {
        // Uses the same column mapping as the item grids, so the state grid for a kind must have
        // their 4x6 shape.
        return getStates(kind)[cursorColumn + col - 3][row];
    }

    public static void renderEmpty(TranslatedGraphics g) {
    }

    public static void drawBackground(TranslatedGraphics g) {
        g.drawImage(GameCanvas.getRoot(), 0, 0, 0);
    }

    static int getShortAt(int row, int col, short[][] values) {
        return values[row][col];
    }

    /**
     * Runs its own frame loop until the menu key confirms. Each frame handles at most one input,
     * in this order: move, confirm, then cancel. Cancel is honoured only when cancelable is true
     * and returns -1. Otherwise the result is the index of the highlighted option.
     */
    public static int selectFromMenu(String title, String[] options, boolean cancelable) {
        int running = 0;
        int selected = 0;
        while (running == 0) {
            TranslatedGraphics g = GameLoop.nextFrame();
            if (GameCanvas.isActionDown(17)) {
                selected = clampScroll(selected, options.length, false);
            } else if (GameCanvas.isMenuPressed()) {
                running = 1;
            } else if (cancelable && GameCanvas.isRightSoftPressed()) {
                return -1;
            }
            int[] clip = g.translate(0, 0);
            drawChoiceDialog(g, title, options, selected, false);
            g.restoreTranslate(clip);
            GameLoop.finishFrame();
        }
        return selected;
    }

    /**
     * A point is spent only when the skill is not already at its limit and its requirement is met.
     * With quiet set, stats are not refreshed, so the caller has to refresh them after batching
     * upgrades. With no points left, the grid is redrawn before the message panel.
     */
    public static void upgradeSkill(int index, TranslatedGraphics g, boolean quiet) {
        if (game.skillPoints > 0) {
            if (isUnlocked(index)) {
                drawTitledPanel(g, null, MSG_TEXT_A, 5, 5, true);
            } else if (canMeetRequirement(index)) {
                game.skillPoints--;
                skillLevels[index]++;
                if (!quiet) {
                    game.refreshStats();
                }
            } else {
                drawTitledPanel(g, null, "\u672a\u8fbe\u5230\u52a0\u70b9\u8981\u6c42", 5, 5, true);
            }
        } else {
            drawSkillGrid(g);
            drawTitledPanel(g, null, "\u6280\u80fd\u70b9\u4e0d\u8db3", 5, 5, true);
        }
    }

    /**
     * Saves the unit's animation, frame and mirroring and blocks it for the whole menu, then
     * restores all of them after the loop. Each frame dispatches on changeCount. A handler
     * returning false ends the menu. Any other changeCount value leaves running true, so the loop
     * keeps drawing until changeCount changes.
     */
    public static void runMainLoop(Scene scene) {
        drawBackground(GameCanvas.getRenderer());
        GameApp.setFullScreen(false);
        game.blocked = true;
        savedX = game.animation;
        savedFrame = game.frameIndex;
        savedFlag = game.mirrorX;
        boolean running = true;
        while (running) {
            TranslatedGraphics g = GameLoop.nextFrame();
            drawBackground(GameCanvas.getRenderer());
            // The clip is set before the translate and both are undone in reverse order below.
            // That keeps the saved states matching.
            int[] clip = g.setClip(dialogX, dialogY, 176, 208);
            int[] clip1 = g.translate(dialogX, dialogY);
            drawSlotBar(g);
            switch (changeCount) {
            case 0:
                running = runTargetLoop();
                break;
            case 1:
                running = runConfirmLoop();
                break;
            case 2:
                running = runScreenLoop();
                break;
            case 3:
                running = runSelectScreen();
                break;
            case 4:
                running = runSelectLoop();
                break;
            default:
                break;
            }
            g.restoreTranslate(clip1);
            g.restoreClip(clip);
            GameLoop.finishFrame();
        }
        GameApp.setFullScreen(true);
        game.setAnimation(savedX, false);
        game.setFrame(savedFrame);
        game.setMirrorX(savedFlag);
        game.blocked = false;
    }

    public static void drawBackdropFrame(TranslatedGraphics g, int x, int y, int size) {
        g.drawRect(x, y, size, size, 65280);
        drawColorFrame(g, x, y, size, size, frameColorsB);
    }

    public static void drawColorBands(TranslatedGraphics g, int x, int y, int w, int h, int barHeight) {
        // ~color flips the two labels' colours, because ~(-1) is 0 and ~0 is -1. The two lines
        // therefore always contrast: x == 0 draws the first white-keyed and the second black, and
        // any other x the reverse.
        int textY = w + 2;
        drawIntBorder(g, y, w + x * barHeight, h, barHeight, buttonColors);
        int color;
        if (x == 0) {
            color = -1;
        } else {
            color = 0;
        }
        // The label row's y comes from w, and the second label sits one barHeight lower.
        g.drawString("确定", 88, textY, 17, color);
        g.drawString("取消", 88, textY + barHeight, 17, ~color);
    }
}
