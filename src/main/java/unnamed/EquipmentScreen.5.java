package unnamed;

import app.game.config.GameConfig;
import game.render.GameCanvas;
import game.render.Image;
import game.render.TranslatedGraphics;
import app.game.loop.GameLoop;
import java.lang.reflect.Array;

/**
 * Static-only screen state and input loops. Each loop iteration gets one frame from nextFrame and
 * closes it with finishFrame.
 */
public class EquipmentScreen {
    private static Image background;
    private static Image backgroundDark;
    static int changeCount;
    private static Image selectedIconFrames;
    private static Image iconFrames;
    private static Image statPageImage;
    private static Image cursorImage;
    static PlayerState game;
    static boolean enabled = true;
    /**
     * Per-slot state read by runShopLoop, indexed 0 to 2.
     */
    static byte[] itemStates = new byte[]{0, 0, 0};
    public static byte[] skillLevels;
    static Item[][] primaryGrid;
    static Item[][] secondaryGrid;
    static Item[][] consumableGrid;
    static Item[][] cells;
    static StringBuffer textBuffer;
    static String[] buyMenu;
    static int mainScreenMode;
    static int accentColor;
    private static int scrollOffset;
    static byte[][] itemSlots;
    static byte[][] armorStates;
    static byte[][] specialSlots;
    static byte[][] altSlotMap;
    static final int[] frameColors;
    static int cursorColumn;
    static int menuStyle;
    static byte[] settingBytes;
    // number of choices for each entry of settingBytes
    static final byte[] keyCodes;

    private static void browseSlots() {
        int var0 = menuStyle - 3;
        int var3 = 1;
        int var2 = 0;
        int var1 = 0;

        while (var3 != 0) {
            TranslatedGraphics var4 = GameLoop.nextFrame();
            if (GameCanvas.isRightSoftPressed()) {
                var3 = 0;
            } else if (GameCanvas.isActionDown(1)) {
                scrollOffset = 0;
                --var1;
                if (var1 == -1) {
                    Item[][] var5 = getGrid(var0);
                    // The page index starts at 3, and adjustSelectedIndex and runOptionMenu reset
                    // it to 3. Moving up past row 0 goes back one page and lands on row 0. From
                    // page 3 it wraps to the last row of the grid and lands on row 3.
                    if (cursorColumn - 3 > 0) {
                        --cursorColumn;
                        var1 = 0;
                    } else if (cursorColumn - 3 == 0) {
                        cursorColumn = var5.length - 1;
                        var1 = 3;
                    }
                }
            } else if (GameCanvas.isActionDown(16)) {
                scrollOffset = 0;
                ++var1;
                // Moving down past row 3 goes forward one page. From the last page it wraps back
                // to page 3 and lands on row 0.
                if (var1 == 4) {
                    Item[][] var6 = getGrid(var0);
                    if (cursorColumn < var6.length - 1) {
                        ++cursorColumn;
                        var1 = 3;
                    } else if (cursorColumn == var6.length - 1) {
                        cursorColumn = 3;
                        var1 = 0;
                    }
                }
            } else if (GameCanvas.isActionDown(68)) {
                var2 = cycleIndexAlt(var2, 6, true);
            } else if (GameCanvas.isMenuPressed() && getSlotItemId(var0, var1, var2) != -1) {
            }

            drawStageBar(var4, menuStyle);
            // Cells are 20 px apart across and 19 px apart down, so column 2, row 1 puts the frame
            // at (72, 138).
            drawCellFrame(var4, var2 * 20 + 32, var1 * 19 + 119, 18);
            drawSkillInfo(var4, var1, var2, var0);
            GameLoop.finishFrame();
        }

    }

    public static void flushSkillGrid() {
        // The buffer holds six items per row, the width resetItemGrids gives each row. The grid
        // must hold no more items than that.
        Item[] var0 = new Item[consumableGrid.length * 6];
        int var1 = 0;

        for(int var2 = 0; var2 < consumableGrid.length; ++var2) {
            for(int var3 = 0; var3 < consumableGrid[var2].length; ++var3) {
                if(consumableGrid[var2][var3] != null) {
                    var0[var1] = consumableGrid[var2][var3];
                    ++var1;
                }
            }
        }

        // The grid is emptied only after every item is copied out, so re-adding packs the items
        // into the first free cells in their old row-major order.
        for(int var4 = 0; var4 < consumableGrid.length; ++var4) {
            for(int var5 = 0; var5 < consumableGrid[var4].length; ++var5) {
                if(consumableGrid[var4][var5] != null) {
                    consumableGrid[var4][var5] = null;
                }
            }
        }

        // Entries past the last collected item are still null and are passed on as well.
        for(int var6 = 0; var6 < var0.length; ++var6) {
            addConsumable(var0[var6]);
        }

    }

    public static void flushStoreGrid() {
        Item[] var0 = new Item[cells.length * 6];
        int var1 = 0;

        // Same compaction as flushSkillGrid, re-adding through addGem.
        for(int var2 = 0; var2 < cells.length; ++var2) {
            for(int var3 = 0; var3 < cells[var2].length; ++var3) {
                if(cells[var2][var3] != null) {
                    var0[var1] = cells[var2][var3];
                    ++var1;
                }
            }
        }

        for(int var4 = 0; var4 < cells.length; ++var4) {
            for(int var5 = 0; var5 < cells[var4].length; ++var5) {
                if(cells[var4][var5] != null) {
                    cells[var4][var5] = null;
                }
            }
        }

        for(int var6 = 0; var6 < var0.length; ++var6) {
            addGem(var0[var6]);
        }

    }

    private static void handleUseItem() {
        int var0 = 1;
        int var1 = 0;

        while (var0 != 0) {
            TranslatedGraphics var2 = GameLoop.nextFrame();
            if (GameCanvas.isRightSoftPressed()) {
                var0 = 0;
            } else if (GameCanvas.isActionDown(68)) {
                var1 = cycleIndexAlt(var1, 2, true);
            } else if (GameCanvas.isMenuPressed()) {
                // Translation is set to the origin so the message draws in screen coordinates. The
                // returned offset is applied back afterwards.
                int[] var3 = var2.setTranslation(0, 0);
                showPagedMessage(game.world, "操作成功", 5, 5, false);
                var2.translateBy(var3);
            }

            drawStageBar(var2, menuStyle);
            drawShortcutMenu(var2, var1);
            // Two choices 40 px apart, so the highlight sits at x 57 or 97.
            drawColorBands(var2, var1 * 40 + 57, 101, 18, 18, frameColors);
            GameLoop.finishFrame();
        }

    }

    private static int clampedOffset() {
        int var0 = menuStyle - 3;
        // Floors menuStyle - 3 at 0. For example, menuStyle 2 gives 0 and menuStyle 5 gives 2.
        return var0 < 0 ? 0 : var0;
    }

    private static void runShopLoop() {
        int var0 = 0;
        int var1 = 1;
        int var2 = 0;

        while (var1 != 0) {
            TranslatedGraphics var3 = GameLoop.nextFrame();
            if (GameCanvas.isRightSoftPressed()) {
                var1 = 0;
            } else if (GameCanvas.isMenuPressed()) {
                int var4;
                // State 0 and state 2 only show a message. Only state 1 opens buyMenu.
                if (itemStates[var0] == 0) {
                    drawCenteredText(var3, null, "此神器未开启", 5, 5, true);
                    var4 = -1;
                } else if (itemStates[var0] == 1) {
                    var4 = selectFromMenu(null, buyMenu, true);
                } else {
                    if (itemStates[var0] == 2) {
                        drawCenteredText(var3, null, "此神器已购买", 5, 5, true);
                    }

                    var4 = -1;
                }

                // Entry 0 opens dialog 3, 4 or 5 for slots 0 to 2. Entry 1 leaves the loop. Any
                // other result, including -1, keeps it open.
                if (var4 == 0) {
                    if (var2 == 0) {
                        drawAndWaitForInput(var3, 3);
                    } else if (var2 == 1) {
                        drawAndWaitForInput(var3, 4);
                    } else {
                        drawAndWaitForInput(var3, 5);
                    }
                } else {
                    var1 = var4 == 1 ? 0 : var1;
                }
            } else {
                var2 = cycleIndex(var2, 3, true);
            }
            // This equals var2. The slot index shown and checked on the next press always matches
            // the cursor.
            var0 = var2 + 3 - 3;
            drawMainMenu(var3, var0, var2, true);
            GameLoop.finishFrame();
        }

    }

    public static boolean runSelectLoop() {
        boolean var0 = true;

        int var2;
        do {
            TranslatedGraphics var1 = GameLoop.nextFrame();
            if (GameCanvas.isRightSoftPressed()) {
                return false;
            }

            if (GameCanvas.isMenuPressed()) {
                runCategoryMenu();
            } else {
                var2 = changeCount;
                adjustSelectedIndex();
                if (changeCount != var2) {
                    // Returns true only when adjustSelectedIndex switched the tab. Returns false
                    // on the right soft key.
                    return var0;
                }
            }

            drawMainScreen(var1, true);
            GameLoop.finishFrame();
        } while(true);
    }

    public static void applySettings() {
        int var0 = 0;
        int var1 = 0;
        int var3 = 1;

        while (var3 != 0) {
            TranslatedGraphics var4 = GameLoop.nextFrame();
            if (GameCanvas.isRightSoftPressed()) {
                var3 = 0;
            } else {
                if (GameCanvas.isMenuPressed()) {
                    // Confirming applies only the selected row's setting and leaves the screen.
                    switch (var1) {
                        case 0:
                            Feedback.setLevelSlot(settingBytes[0]);
                            return;
                        case 1:
                            GameLoop.setLevelState(settingBytes[1], -1, -1, -1, GameLoop.savedFlag);
                            return;
                        case 2:
                            // A stored 0 is raised to 1, so setLevel never receives 0.
                            if (settingBytes[2] == 0) {
                                settingBytes[2] = 1;
                            }

                            game.setLevel(settingBytes[2]);
                            return;
                        case 3:
                            PlayerState.paused = settingBytes[3] == 1;
                            return;
                        case 4:
                            enabled = settingBytes[4] == 1;
                            return;
                        default:
                            return;
                    }
                }

                // The value wraps within the number of choices keyCodes gives for the selected
                // row.
                int var5 = cycleOption(var0, keyCodes[var1], true);
                if (var5 != var0) {
                    settingBytes[var1] = (byte) var5;
                }

                // When the selected row changes, the edited value is stored first. The new row's
                // stored value then becomes the value being edited.
                int var6 = wrapIndex(var1, keyCodes.length, true);
                if(var6 == var1) {
                    var1 = var6;
                    var0 = var5;
                } else {
                    settingBytes[var1] = (byte) var5;
                    var1 = var6;
                    var0 = settingBytes[var1];
                }
                
            }

            drawStatusPanel(var4, var1, var0);
            GameLoop.finishFrame();
        }

    }

    public static void giveStartingItems() {
        // var0 also counts the debug loop below, which runs ten times.
        int var0 = 10;
        // Always granted, debug or not.
        giveItem(GameConstants.randomRange(5, 5), 10);
        if (GameConfig.debugMode) {
            int var1 = 9;
            // Pre-decrement runs the body 9 times, adding items 8 down to 0.
            while (--var1 > -1) {
                addBasicItem(var1);
            }
            int var2 = 16;
            // Adds armor items 24 down to 9, sixteen in all.
            while (--var2 > -1) {
                addArmorItem(var2 + 9);
            }
            while (--var0 > -1) {
                giveItem(GameConstants.randomRange(5, 7), GameConstants.randomRange(1, 2));
            }
            int var3 = 27;
            // 27 passes, two equipment grants each.
            while (--var3 > -1) {
                giveEquipment(GameConstants.randomRange(0, 4), GameConstants.randomRange(0, 9));
                giveEquipment(GameConstants.randomRange(8, 11), GameConstants.randomRange(0, 9));
            }
        }
    }

    public static void resetItemGrids() {
        primaryGrid = (Item[][]) null;
        secondaryGrid = (Item[][]) null;
        consumableGrid = (Item[][]) null;
        cells = (Item[][]) null;
        int[] var0 = {4, 6};
        // Each grid is 4 rows of 6 cells. The flush methods size their buffers on that width.
        primaryGrid = (Item[][]) Array.newInstance(Item.class, var0);
        int[] var1 = {4, 6};
        secondaryGrid = (Item[][]) Array.newInstance(Item.class, var1);
        int[] var2 = {4, 6};
        consumableGrid = (Item[][]) Array.newInstance(Item.class, var2);
        int[] var3 = {4, 6};
        cells = (Item[][]) Array.newInstance(Item.class, var3);
    }

    public static void loadData() {
        PlayerState.loadRdTable("/rd.bin");
        PlayerState.loadIdTable("/id.bin");
        loadDnTable("/dn.bin");
        loadSsTable("/ss.bin");
        loadInTable("/in.bin");
        loadDdTable("/dd.bin");
        loadSdTable("/sd.bin");
        loadJdTable("/jd.bin");
        loadJnTable("/jn.bin");
        // prepareTables and initSlotMaps run after every table has been read.
        prepareTables();
        initSlotMaps();
    }

    // Fills the four slot maps with item ids in order; -1 marks an empty slot.
    static void initSlotMaps() {
        for (int var0 = 0; var0 < itemSlots.length; var0++) {
            for (int var1 = 0; var1 < itemSlots[var0].length; var1++) {
                // Only the first slot holds an item, id 2.
                if (var0 == 0 && var1 == 0) {
                    itemSlots[var0][var1] = 2;
                } else {
                    itemSlots[var0][var1] = -1;
                }
            }
        }
        int var2 = 9;
        for (int var3 = 0; var3 < armorStates.length; var3++) {
            for (int var4 = 0; var4 < armorStates[var3].length; var4++) {
                // Ids 9 to 24 fill the slots in row-major order.
                if (var2 <= 24) {
                    armorStates[var3][var4] = (byte) var2;
                    var2++;
                } else {
                    armorStates[var3][var4] = -1;
                }
            }
        }
        int var5 = 5;
        for (int var6 = 0; var6 < specialSlots.length; var6++) {
            for (int var7 = 0; var7 < specialSlots[var6].length; var7++) {
                // Ids 5 to 7 fill the first three slots.
                if (var5 <= 7) {
                    specialSlots[var6][var7] = (byte) var5;
                    var5++;
                } else {
                    specialSlots[var6][var7] = -1;
                }
            }
        }
        // The sequence written here is 0, 1, 2, 3, 4, 8, 9, 10, 11, nine ids in all, and every
        // later slot gets -1.
        int var8 = 0;
        for (int var9 = 0; var9 < altSlotMap.length; var9++) {
            for (int var10 = 0; var10 < altSlotMap[var9].length; var10++) {
                if (var8 <= 11) {
                    altSlotMap[var9][var10] = (byte) var8;
                    if (altSlotMap[var9][var10] < 5) {
                        var8++;
                    } else if (altSlotMap[var9][var10] == 5) {
                        // id 5 is stored as 8 and the sequence continues at 9
                        altSlotMap[var9][var10] = (byte) 8;
                        var8 = 9;
                    } else {
                        var8++;
                    }
                } else {
                    altSlotMap[var9][var10] = -1;
                }
            }
        }
    }

    public static void onIdle() {
    }

    public static void runToggleLoop() {
        int var0 = 0;
        int var1 = 1;

        while (var1 != 0) {
            TranslatedGraphics var2 = GameLoop.nextFrame();
            // Only action 256 leaves this loop. The right soft key does not.
            if (GameCanvas.isActionDown(256)) {
                var1 = 0;
            } else {
                var0 = cycleIndexAlt(var0, 2, true);
            }

            drawToggleMenu(var2, var0);
            GameLoop.finishFrame();
        }

    }

    static int getRowCount() {
        // Unlike clampedOffset, this is not floored and is negative when menuStyle is below 3.
        return menuStyle - 3;
    }

    static boolean runTargetLoop() {
        int var0;
        do {
            TranslatedGraphics var1 = GameLoop.nextFrame();
            if (GameCanvas.isRightSoftPressed()) {
                return false;
            }

            // Menu and action 16 presses are not passed on as tab changes here.
            if (!GameCanvas.isMenuPressed() && !GameCanvas.isActionDown(16)) {
                var0 = changeCount;
                adjustSelectedIndex();
                if (changeCount != var0) {
                    return true;
                }
            }

            drawStatPage(var1);
            GameLoop.finishFrame();
        } while(true);
    }

    static void runCursorLoop() {
        int var0 = 0;
        int var1 = 0;

        // finishFrame sits in the update clause, so it also closes the frame on which the loop
        // ends.
        for(boolean var3 = true; var3; GameLoop.finishFrame()) {
            TranslatedGraphics var2 = GameLoop.nextFrame();
            if(GameCanvas.isRightSoftPressed()) {
                var3 = false;
            } else {
                var1 = cycleIndexAlt(var1, 5, true);
                var0 = cycleIndex(var0, 2, true);
            }

            drawStatPage(var2);
            // The cursor is placed on a 5 by 2 grid spaced 30 by 20 px, anchored at half the stat
            // page size plus (19, 157). On a 100 by 50 image, column 2, row 1 gives (129, 202).
            var2.drawImage(cursorImage, (statPageImage.getWidth() >> 1) + 19 + var1 * 30, (statPageImage.getHeight() >> 1) + 157 + var0 * 20, 0);
        }

    }

    private static boolean runConfirmLoop() {
        boolean var0 = false;
        int var1 = 1;

        while (var1 != 0) {
            TranslatedGraphics var2 = GameLoop.nextFrame();
            // Drawing happens before input is read, so this frame shows the state before this
            // frame's key press.
            drawMainScreenWithMode(var2, true, mainScreenMode);
            if (GameCanvas.isRightSoftPressed()) {
                var0 = false;
                var1 = 0;
            } else if (GameCanvas.isMenuPressed() || GameCanvas.isActionDown(16)) {
                runMainMenu();
            } else {
                int var3 = changeCount;
                adjustSelectedIndex();
                if (changeCount != var3) {
                    var0 = true;
                    var1 = 0;
                }
            }

            GameLoop.finishFrame();
        }

        // True only when the tab changed. False when the user left with the right soft key.
        return var0;
    }

    public static void fillContentArea(TranslatedGraphics var0) {
        // Fills the area below the tab strip, which ends at y 24.
        var0.fillRectColored(8, 25, 161, 175, accentColor);
    }

    public static void runCategoryMenu() {
        int var0 = 0;
        int var1 = 1;

        while (var1 != 0) {
            TranslatedGraphics var2 = GameLoop.nextFrame();
            if (GameCanvas.isRightSoftPressed()) {
                var1 = 0;
            } else if (GameCanvas.isMenuPressed()) {
                switch (var0) {
                    case 0:
                        runSlotEditorA();
                        break;
                    case 1:
                        runSlotEditorB();
                        break;
                    case 2:
                        runSlotEditorC();
                        break;
                    case 3:
                        runSlotEditorD();
                }
            } else {
                var0 = cycleIndex(var0, 4, true);
            }

            drawGemTabs(var2, var0);
            drawTab(var0, var2);
            drawTitleBanner(var2, "按上下键选择物品类别");
            drawTitleBar(var2);
            GameLoop.finishFrame();
        }

    }

    private static void runOptionMenu() {
        int var0 = 0;
        int var1 = 1;

        while (var1 != 0) {
            TranslatedGraphics var2 = GameLoop.nextFrame();
            if (GameCanvas.isRightSoftPressed()) {
                var1 = 0;
            } else if (GameCanvas.isMenuPressed()) {
                switch (var0) {
                    case 0:
                        runPageZero();
                        break;
                    case 1:
                        runPageOne();
                        break;
                    case 2:
                        runPageTwo();
                        break;
                    case 3:
                        runPageThree();
                        break;
                    default:
                        break;
                }
            } else {
                var0 = cycleIndex(var0, 4, true);
                // The page index is reset whenever the category moves.
                cursorColumn = 3;
            }

            drawGemTabs(var2, var0);
            drawCategoryTab(var0, var2);
            GameLoop.finishFrame();
        }

    }

    private static void runSlotEditorA() {
        int var0 = 0;
        int var1 = 0;
        int var2 = 1;

        while (var2 != 0) {
            TranslatedGraphics var3 = GameLoop.nextFrame();
            if (GameCanvas.isMenuPressed()) {
                // -1 marks an empty slot, which cannot be opened.
                if (itemSlots[var1][var0] != -1) {
                    runUpgradeLoop(var1, var0, false, 0);
                }
            } else if (GameCanvas.isRightSoftPressed()) {
                var2 = 0;
            } else {
                var1 = cycleIndex(var1, 4, true);
                var0 = cycleIndexAlt(var0, 6, true);
            }

            drawSlotBoard(var3, var0, var1);
            GameLoop.finishFrame();
        }

    }

    private static void runSlotEditorB() {
        int var0 = 0;
        int var1 = 0;
        int var2 = 1;

        while (var2 != 0) {
            TranslatedGraphics var3 = GameLoop.nextFrame();
            if (GameCanvas.isMenuPressed()) {
                if (armorStates[var1][var0] != -1) {
                    // The fourth argument identifies the category, 0 to 3. The third is true only
                    // for the last two.
                    runUpgradeLoop(var1, var0, false, 1);
                }
            } else if (GameCanvas.isRightSoftPressed()) {
                var2 = 0;
            } else {
                var1 = cycleIndex(var1, 4, true);
                var0 = cycleIndexAlt(var0, 6, true);
            }

            drawSlotDetail(var3, var0, var1);
            GameLoop.finishFrame();
        }

    }

    private static void runSlotEditorC() {
        int var0 = 0;
        int var1 = 0;
        int var2 = 1;

        while (var2 != 0) {
            TranslatedGraphics var3 = GameLoop.nextFrame();
            if (GameCanvas.isMenuPressed()) {
                if (specialSlots[var1][var0] != -1) {
                    runUpgradeLoop(var1, var0, true, 2);
                }
            } else if (GameCanvas.isRightSoftPressed()) {
                var2 = 0;
            } else {
                var1 = cycleIndex(var1, 4, true);
                var0 = cycleIndexAlt(var0, 6, true);
            }

            drawSlotContents(var3, var0, var1);
            GameLoop.finishFrame();
        }

    }

    private static void runSlotEditorD() {
        int var0 = 0;
        int var1 = 0;
        int var2 = 1;

        while (var2 != 0) {
            TranslatedGraphics var3 = GameLoop.nextFrame();
            if (GameCanvas.isMenuPressed()) {
                if (altSlotMap[var1][var0] != -1) {
                    runUpgradeLoop(var1, var0, true, 3);
                }
            } else if (GameCanvas.isRightSoftPressed()) {
                var2 = 0;
            } else {
                var1 = cycleIndex(var1, 4, true);
                var0 = cycleIndexAlt(var0, 6, true);
            }

            drawSlotPanel(var3, var0, var1);
            GameLoop.finishFrame();
        }

    }

    public static void clearTileBuffer() {
        int var0 = skillLevels.length;

        // Counts down from the end. An empty array is left untouched.
        while (--var0 > -1) {
            skillLevels[var0] = 0;
        }

    }

    private static void adjustSelectedIndex() {
        // Five tabs that wrap. The page index is reset on every call, even when the tab does not
        // change. Callers compare changeCount before and after to detect a switch.
        changeCount = cycleIndexAlt(changeCount, 5, true);
        cursorColumn = 3;
    }

    static void checkGameOver() {
        int var0 = 0;
        int var1 = 0;

        while(true) {
            if(var1 < consumableGrid.length) {
                for(int var2 = 0; var2 < consumableGrid[var1].length; ++var2) {
                    // Every id-7 consumable in the grid is used, not just the first one found.
                    if(consumableGrid[var1][var2] != null && consumableGrid[var1][var2].id == 7) {
                        useConsumable(var1, var2);
                        var0 = 1;
                    }
                }

                ++var1;
                continue;
            }

            // This runs only when no id-7 consumable was found. With no continues left, the scene
            // stops. Otherwise a successful applyCommand(7) restores HP and grants two id-7 items.
            if(var0 == 0) {
                if(GameConstants.continueCount == 0) {
                    ((GameWorld)GameLoop.activeScene).setPhase(7, 1);
                    GameLoop.activeScene.running = false;
                    GameLoop.setStatus(0);
                    showMessage("游戏失败" + "|" + "请按任意键" + "|" + "返回主菜单");
                } else {
                    ((GameWorld)GameLoop.activeScene).setPhase(7, 1);
                    if(applyCommand(7)) {
                        PlayerState.restoreHp();
                        giveItem(7, 2);
                    } else {
                        GameLoop.activeScene.running = false;
                        GameLoop.setStatus(0);
                    }
                }
            }

            return;
        }
    }

    public static StringBuffer resetTextBuffer() {
        // One shared buffer is returned to every caller, and any earlier caller's text is
        // discarded.
        textBuffer.delete(0, textBuffer.length());
        return textBuffer;
    }

    public static void showHelpText() {
        showTextPanel("游戏帮助", "【操作说明】|方向键（上、下、左、右）：|控制菜单指令或角色移动。|方向键（中）：|确定/对话/攻击。|点击屏幕左下角：|确定/游戏中调出系统菜单。|点击屏幕右下角：|返回/游戏中调出角色属性菜单。|点击屏幕下方1、3、7、9施放技能。|或点击虚拟键盘A、B、C、D施放技能。||《无双三国之笑问苍天》|版本：1.0.0");
    }

    public static void drawSlotBar(TranslatedGraphics var0) {
        // The 176 by 208 frame is drawn as nested one-pixel borders, each one pixel further
        // inward.
        var0.fillRectColored(0, 0, 176, 208, 9534321);
        var0.drawRectColored(0, 0, 176, 208, 0);
        var0.drawRectColored(1, 1, 174, 206, 16579578);
        var0.drawRectColored(2, 2, 172, 204, accentColor);
        var0.drawRectColored(3, 3, 170, 202, 0);
        var0.fillRectColored(7, 7, 162, 194, accentColor);
        var0.drawRectColored(7, 7, 162, 194, 0);
        var0.fillRectColored(8, 7, 160, 16, 4732984);
        var0.fillRectColored(7, 22, 163, 2, 13805406);

        for(int var1 = 0; var1 < 5; ++var1) {
            // Tab backgrounds are spaced width + 1 apart, and icons width + 2 apart.
            var0.drawImage(background, var1 * (background.getWidth() + 1) + 8, 7, 0);
            var0.drawImageAt(iconFrames, 5, var1, false, false, var1 * (background.getWidth() + 2) + 8, 8, 0);
        }

        // The selected tab is placed at changeCount * 32 + 8, so tab 3 sits at x 104 and its icon
        // at 106.
        var0.drawImage(backgroundDark, changeCount * 32 + 8, 7, 0);
        var0.drawImageAt(selectedIconFrames, 5, changeCount, false, false, changeCount * 32 + 8 + 2, 8, 0);
        var0.drawRectColored(7, 7, 162, 194, 5589564);
        var0.drawRectColored(6, 6, 164, 196, 5589564);
    }
}
