package unnamed;

import game.render.GameCanvas;
import game.render.Image;
import game.render.TextMetrics;
import game.render.TranslatedGraphics;
import app.game.loop.GameLoop;
import app.sms.Tools;
import java.lang.reflect.Array;

/**
 * Static state and modal loops for the equipment, bag and menu screens. Item grids grow a row of
 * six at a time and are replaced, so any reference to a grid goes stale after it grows.
 */
public class EquipmentScreen {

    private static Image attributeIcon;

    private static Image frameImage;

    private static Image attrIconOne;

    private static Image attrIconTwo;

    private static Image attrIconThree;

    static HeroActor game;

    public static byte[] skillLevels;

    static UnitData[][] weaponSlots;

    static UnitData[][] armorGrid;

    static UnitData[][] consumableGrid;

    static UnitData[][] cells;

    static StringBuffer textBuffer;

    static String[] attrNames;

    static String[] equipMenuA;

    static String[] equipMenuB;

    static String[] armorMenuItems;

    static String[] bagMenuItems;

    static String[][] cellTextA;

    static String[][] cellTextB;

    static String[][] cellTextC;

    static int panelAlpha;

    private static final String[] mainMenuNames;

    private static final int[] mainMenuIds;

    static int cursorColumn;

    static int menuStyle;

    static void drawStatusScreen(TranslatedGraphics gfx, boolean allowRefine,
            int page) {
        drawPanelBorder(gfx);
        drawSlotBorders(gfx);
        gfx.fillRectColored(33, 28, 52, 56, panelAlpha);
        drawTiledImage(gfx, 1, 4, 89, 25, 15, 15, 0, 15, null);

        drawStatBars(gfx, game.hp, game.strength, game.defense,
                game.critical);

        // Four attribute icons are stacked 15 pixels apart from y 26, one for each of the four
        // values passed to drawStatBars.
        for (int i = 0; i < 4; i++) {
            gfx.drawImageAt(attributeIcon, 4, i, false, false, 90,
                    i * 15 + 26, 0);
        }

        drawTiledImage(gfx, 1, 3, 14, 26, 18, 18, 0, 20,
                null);
        // The three equipped items are drawn 20 pixels apart. Each id goes through its own wrap
        // function before being passed.
        gfx.drawImageAt(attrIconOne, 8, wrapSlot(getFirstItem().id), false, false,
                14, 26, 0);
        gfx.drawImageAt(attrIconTwo, 8, wrapSlotA(getSecondItem().id), false, false,
                14, 46, 0);
        gfx.drawImageAt(attrIconThree, 8, wrapSlotB(getThirdItem().id), false, false,
                14, 66, 0);
        drawPageContent(gfx, page, allowRefine);

        for (int i = 0; i < 4; i++) {
            gfx.drawImageAt(frameImage, 4, i, false, false, 11,
                    i * 20 + 116, 0);
        }

        drawGameFrame(gfx, 55, 82, 2);
    }

    static void addToEquipGrid(UnitData newItem) {
        // Fills the first empty slot in row order; a full grid grows by one row first.
        for (int row = 0; row < weaponSlots.length; row++) {

            for (int col = 0; col < weaponSlots[row].length; col++) {

                if (weaponSlots[row][col] == null) {
                    weaponSlots[row][col] = newItem;
                    return;
                }
            }
        }

        // grid is full: add a row and try again
        growItemGrid(weaponSlots);
        // This retry works because growItemGrid reassigns weaponSlots, so the loop above now sees
        // a grid with one extra empty row. The argument passed in still points at the old array.
        addToEquipGrid(newItem);
    }

    public static void runMainMenu(GameScene gameWorld) {
        final int count = mainMenuIds.length;
        String[] itemNames = new String[count];
        for (int i = 0; i < itemNames.length; i++) {
            // Each shown name is looked up through its id, so mainMenuNames is indexed by id.
            itemNames[i] = mainMenuNames[mainMenuIds[i]];
        }

        boolean keepLooping = true;
        int selectionIndex = 0;
        while (keepLooping) {
            TranslatedGraphics gfx = GameLoop.nextFrame();
            gameWorld.renderFrame(gfx);
            drawChoiceDialog(gfx, null, itemNames,
                    selectionIndex, false);
            if (GameCanvas.isActionDown(17)) {
                selectionIndex = clampScroll(selectionIndex,
                        itemNames.length, true);
            } else if (GameCanvas.isMenuPressed()) {
                // Dispatch is on the id from mainMenuIds, not on the position shown, so reordering
                // mainMenuIds moves entries without changing what they do.
                switch (mainMenuIds[selectionIndex]) {
                    case 0:
                        applyCommand(1);
                        break;

                    case 1:
                        applyCommand(2);
                        break;

                    case 2:
                        if (GameConstants.stateFlag == 1) {
                            applyCommand(8);
                        } else {
                            showPagedMessage(null, "双倍经验已开启",
                                    3, -1, false);
                        }
                        break;

                    case 3:
                        // 99 is the level cap. When the upgrade would pass it, the command still
                        // runs and the cap message follows.
                        if (game.level == 99) {
                            showPagedMessage(null, "已到最大等级",
                                    5, 5, false);
                        } else if (game.level
                                + GameConstants.upgradeLevels > 99) {
                            applyCommand(9);
                            showPagedMessage(null, "已到最大等级",
                                    5, 5, false);
                        } else {
                            applyCommand(9);
                        }
                        break;

                    case 4:
                        keepLooping = false;
                        break;

                    case 5:
                        // Both saving and declining close the menu.
                        if (confirmDialog("是否存档？")) {
                            showPagedMessage(null, "游戏数据已记录",
                                    3, -1, false);
                            GameMenuScreen.saveRecord(1);
                        }
                        keepLooping = false;
                        break;

                    case 6:
                        if (confirmDialog("是否读档？")) {
                            if (GameMenuScreen.loadGame()) {
                                showPagedMessage(null, "读取存档成功",
                                        3, -1, false);
                            }
                        }
                        keepLooping = false;
                        break;

                    case 7:
                        int index = selectFromMenu("音乐设置",
                                new String[]{"开启", "关闭"}, false);
                        if (index == 0) {
                            Tools.soundOn = true;
                            gameWorld.playStageMusic();
                        } else {
                            Tools.soundOn = false;
                            Tools.stopSound();
                        }
                        break;

                    case 8:
                        GameLoop.activeScene.running = false;
                        GameLoop.setStatus(0);
                        keepLooping = false;
                        break;

                    case 9:
                        showHelpText();
                        break;
                }
            } else if (GameCanvas.isRightSoftPressed()) {
                // Closing with the right soft key also zeroes GameConstants.count; the other exits
                // leave it unchanged.
                GameConstants.count = 0;
                keepLooping = false;
            }

            GameLoop.finishFrame();
        }
    }

    public static void showTwoPanelDialog(GameScene gameScene, String title,
            String message, int x, int y) {
        showTwoPanelDialogFull(gameScene, title, message, x, y, true, true);
        // Input state is reset after the dialog closes, so callers start from cleared input.
        GameCanvas.resetInputState();
    }

    public static void showTwoPanelDialogFull(GameScene gameScene, String title, String message, int targetX, int targetY, boolean wait, boolean enterKeyMode) {
        GameCanvas.sequencePlaying = false;
        String[] lines = Tools.splitText(message, '|',
                GameCanvas.getCanvasWidth() - 30);
        String[] statbar = new String[2];
        for (int j = 0; j < 2; j++) {
            if (j + 0 >= lines.length) {
                statbar[j] = "";
            } else {
                statbar[j] = lines[j + 0];
            }

        }

        // The opening animation runs only when both target coordinates are non-negative.
        if (targetX >= 0 && targetY >= 0) {
            int panelWidth = GameCanvas.getCanvasWidth();
            int startX = 0;
            int panelHeight = 68;
            int startY = 0;
            int[] animWidths = GameConstants.interpolateSteps(4, startX, panelWidth, false);
            int[] animHeights = GameConstants.interpolateSteps(4, startY, panelHeight, false);
            int[] animXs = GameConstants.interpolateSteps(4, startX, targetX, false);
            int startY2 = GameCanvas.getCanvasHeight() - 68;
            // The smaller y value is always passed first to interpolateSteps.
            int[] animYs = startY2 >= targetY ? GameConstants.interpolateSteps(4, targetY, startY2, false) : GameConstants.interpolateSteps(4, startY2, targetY, false);

            for (int i = 0; i < animWidths.length; i++) {
                TranslatedGraphics gfx = GameLoop.nextFrame();
                // With wait false, the scene is neither advanced nor drawn during the opening
                // animation.
                if (wait) {
                    if (gameScene != null) {
                        gameScene.advanceAll();
                    }

                    if (gameScene != null) {
                        gameScene.renderFrame(gfx);
                    }
                }

                // x values are read from the end backwards while width, height and y are read from
                // the start. All four arrays share the step count of 4.
                drawPanel(gfx, animXs[animWidths.length - i - 1],
                        animYs[i], animWidths[i], animHeights[i], true,
                        enterKeyMode);
                GameLoop.finishFrame();
            }
        }

        boolean keepLooping = true;
        int scrollPos = 0;
        while (keepLooping) {
            TranslatedGraphics gfx = GameLoop.nextFrame();

            if (GameCanvas.isMenuPressed() || GameCanvas.isPointerValid()) {
                // Each confirm or pointer press turns two lines. Rows past the end show as blank,
                // and the dialog closes once scrollPos reaches the line count.
                scrollPos += 2;

                for (int k = 0; k < 2; k++) {
                    if (k + scrollPos >= lines.length) {
                        statbar[k] = "";
                    } else {
                        statbar[k] = lines[k + scrollPos];
                    }
                }

                if (scrollPos >= lines.length) {
                    keepLooping = false;
                }
            }

            if (gameScene != null) {
                gameScene.advanceAll();
            }

            if (gameScene != null) {
                gameScene.renderFrame(gfx);
            }

            drawRoleInfo(gfx, title, statbar, true, enterKeyMode);
            GameLoop.finishFrame();
        }
    }

    public static void showPagedMessage(GameScene gameScene, String text,
            int animSteps, int holdFrames, boolean enterKeyMode) {
        // Blank text draws nothing and returns at once.
        if (!Tools.isBlank(text)) {
            int canvasWidth = GameCanvas.getCanvasWidth();
            int canvasHeight = GameCanvas.getCanvasHeight();
            int panelWidth = canvasWidth - 40;
            int panelHeight = 28;
            int textWidth = panelWidth - 10;
            int[] animWidth = new int[0];
            int[] animHeight = new int[0];
            if (animSteps > 0) {
                animWidth = GameConstants.interpolateSteps(animSteps, 0, panelWidth, false);
                animHeight = GameConstants.interpolateSteps(animSteps, 0, panelHeight, false);
            }

            String[] lines = Tools.splitText(text, '|',
                    textWidth);

            for (int j = 0; j < animWidth.length; j++) {
                TranslatedGraphics gfx = GameLoop.nextFrame();
                drawCenteredPanel(gfx, gameScene, lines[0],
                        canvasWidth, canvasHeight, animWidth[j],
                        animHeight[j], false, enterKeyMode);
                GameLoop.finishFrame();
            }

            boolean keepLooping = true;
            int lineIndex = 0;
            int remainingFrames = holdFrames;
            while (keepLooping) {
                TranslatedGraphics gfx = GameLoop.nextFrame();
                drawCenteredPanel(gfx, gameScene, lines[lineIndex],
                        canvasWidth, canvasHeight, panelWidth,
                        panelHeight, false, enterKeyMode);
                boolean shouldAdvance = false;
                if (GameCanvas.isMenuPressed()
                        || GameCanvas.isRightSoftPressed()
                        || GameCanvas.isPointerValid()) {
                    shouldAdvance = true;
                }

                // a positive hold time advances to the next line on its own
                if (holdFrames > 0) {
                    // The check comes before the decrement, so a hold of 5 shows the line for six
                    // frames and advances on the seventh. A hold of zero or less waits for input
                    // only.
                    if (remainingFrames < 0) {
                        shouldAdvance = true;
                    }
                    --remainingFrames;
                }

                if (shouldAdvance) {
                    ++lineIndex;
                    if (lineIndex >= lines.length) {
                        keepLooping = false;
                    } else {
                        remainingFrames = holdFrames;
                    }
                }

                GameLoop.finishFrame();
                // Each later line replays the same grow animation once the current frame is
                // finished. With animSteps of 0 or less the arrays are empty and no animation
                // plays.
                if (shouldAdvance && keepLooping) {
                    for (int xi = 0; xi < animWidth.length; xi++) {
                        gfx = GameLoop.nextFrame();
                        drawCenteredPanel(gfx, gameScene,
                                lines[lineIndex], canvasWidth,
                                canvasHeight, animWidth[xi],
                                animHeight[xi], false, enterKeyMode);
                        GameLoop.finishFrame();
                    }
                }
            }
        }
    }

    public static void showCenteredText(GameScene world, String text,
            int delay, boolean enterKeyMode) {
        String[] lines = Tools.splitText(text, '|',
                GameCanvas.getCanvasWidth() - 30);
        // Each character is taken to be as wide as this glyph plus 5 pixels.
        int lineH = TextMetrics.getInstance().charWidth('我') + 5;
        int totalHeight = (TextMetrics.getInstance().getLineHeight() + 10) * lines.length;
        int totalChars = 0;
        int maxCharWidth = 0;

        for (int i = 0; i < lines.length; i++) {
            totalChars += lines[i].length();
            maxCharWidth = Math.max(maxCharWidth, lines[i].length() * lineH);
        }

        int contentH = totalHeight;
        int boxTotalSpan;
        // Without enterKeyMode the two spans swap: the box is as wide as the summed line heights
        // and as tall as the widest line.
        if (!enterKeyMode) {
            boxTotalSpan = contentH;
            contentH = maxCharWidth;
        } else {
            boxTotalSpan = maxCharWidth;
        }

        // Subtraction binds tighter than the shift, so this is (canvas width - span) / 2. A
        // 240-wide canvas and a span of 100 give 70.
        int panelLeft = GameCanvas.getCanvasWidth() - boxTotalSpan >> 1;
        int panelTop = GameCanvas.getCanvasHeight() - contentH >> 1;
        int charsPerFrame = 1;

        // reveal the text one character more per step
        for (int shownChars = 1; shownChars <= totalChars; shownChars++) {

            // A fresh grid is built for every step. fillStringGrid leaves the rows past the
            // cut-off null.
            String[][] grid = new String[lines.length][];
            fillStringGrid(grid, lines, shownChars);

            int framesLeft = delay;
            // The final step keeps looping until the confirm or right soft key is pressed,
            // whatever the delay. With a delay of 0 or less, the earlier steps draw no frame at
            // all.
            while (framesLeft > 0 || shownChars == totalChars) {
                TranslatedGraphics gfx = GameLoop.nextFrame();
                drawGrid(gfx, world, grid, enterKeyMode, panelLeft, panelTop,
                        boxTotalSpan, contentH);
                framesLeft -= charsPerFrame;
                if (shownChars == totalChars && (GameCanvas.isMenuPressed() || GameCanvas.isRightSoftPressed())) {
                    break;
                }

                // This is set after the subtraction, so a held key speeds the countdown from the
                // next frame on, and the rate carries over into later steps.
                charsPerFrame = GameCanvas.hasKeysDown() ? 10 : 1;
                GameLoop.finishFrame();
            }
        }

    }

    public static void showChoiceMessage(boolean condition,
            TranslatedGraphics gfx, String trueText, String falseText) {
        if (condition) {
            drawCenteredText(gfx, game.world, trueText, 5, 5, false);
        } else {
            drawCenteredText(gfx, game.world, falseText, 5, 5, false);
        }

    }

    static void validateByteGrid(byte[][] grid) {
        for (int row = 0; row < grid.length; row++) {
            for (int col = 0; col < grid[row].length; col++) {
            }
        }

    }

    /**
     * Copies characters row by row until fillCount have been placed. Lines "ab" and "cde" with a
     * fillCount of 3 give rows [a, b] and [c, null, null], and any later rows stay null. A
     * fillCount of 0 leaves every row null. lines needs at least as many entries as grid has rows.
     */
    private static void fillStringGrid(String[][] grid, String[] lines,
            int fillCount) {
        if (fillCount != 0) {
            int filledCount = 0;

            for (int row = 0; row < grid.length; row++) {
                String line = lines[row];
                grid[row] = new String[line.length()];

                for (int col = 0; col < grid[row].length; col++) {
                    int charCode = line.charAt(col);
                    grid[row][col] = String.valueOf((char) charCode);
                    ++filledCount;
                    if (filledCount >= fillCount) {
                        return;
                    }
                }
            }

        }
    }

    // replaces the given grid with a copy that has one more row of six slots
    public static void growItemGrid(UnitData[][] grid) {
        // Every new row has six columns, and old rows are copied by their own length, so old rows
        // must be at most six long. The added last row starts empty.
        int[] arrayLength = new int[]{grid.length + 1, 6};
        UnitData[][] newGrid = (UnitData[][]) Array.newInstance(UnitData.class,
                arrayLength);
        int row = grid.length;

        while (--row > -1) {
            int col = grid[row].length;

            while (--col > -1) {
                newGrid[row][col] = grid[row][col];
            }
        }

        // Only a grid that is one of these four static fields is replaced; for any other array the
        // enlarged copy is dropped. Callers must read the field again after this call.
        if (weaponSlots == grid) {
            clearSlots(weaponSlots);
            weaponSlots = null;
            weaponSlots = newGrid;
        } else if (armorGrid == grid) {
            clearSlots(armorGrid);
            armorGrid = null;
            armorGrid = newGrid;
        } else if (consumableGrid == grid) {
            clearSlots(consumableGrid);
            consumableGrid = null;
            consumableGrid = newGrid;
        } else if (cells == grid) {
            clearSlots(cells);
            cells = null;
            cells = newGrid;
        }

    }

    public static boolean drawAndWaitForInput(TranslatedGraphics gfx, int commandId) {
        // applyCommand runs with no translation and a full-canvas clip. The caller's clip and then
        // its translation are put back afterwards.
        int[] translation = gfx.setTranslation(0, 0);
        int[] clipRect = gfx.setClipRect(0, 0,
                GameCanvas.getCanvasWidth(), GameCanvas.getCanvasHeight());
        boolean result = applyCommand(commandId);
        gfx.fillRectSaveClip(clipRect);
        gfx.setTranslationFrom(translation);
        return result;
    }

    public static boolean runRefineLoop(UnitData refineCell, int slotType) {

        boolean keepLooping = true;
        int choiceIndex = 0;
        while (keepLooping) {
            TranslatedGraphics gfx = GameLoop.nextFrame();
            if (GameCanvas.isMenuPressed()) {
                // Level 10 is the refine cap. Without a matching gem, the press goes to buyGem
                // instead.
                if (refineCell.level == 10) {
                    drawCenteredText(gfx, game.world, "装备已经到最大等级",
                            5, 5, false);
                } else {
                    int[] gemSlot = findGemType4(slotType);
                    if (gemSlot != null) {
                        showChoiceMessage(tryRefine(gemSlot, refineCell), gfx, "炼化成功！", "炼化失败！");
                    } else {
                        buyGem(slotType);
                    }
                }
            } else if (GameCanvas.isRightSoftPressed()) {
                keepLooping = false;
            } else {
                choiceIndex = clampScroll(choiceIndex, 2, false);
            }

            drawUpgradeDialog(gfx, refineCell, slotType, choiceIndex);
            GameLoop.finishFrame();
        }

        // The loop is left only by the right soft key, and this always returns false.
        return false;
    }

    private static boolean tryRefine(int[] gemPos, UnitData target) {
        boolean success;
        UnitData gemCell = cells[gemPos[0]][gemPos[1]];
        // The gem is used up whether the refine succeeds or fails. Its slot is emptied below once
        // the count reaches zero.
        --gemCell.count;
        // the gem's power is the success chance in percent
        if (GameConstants.randomBetween(1, 100) <= gemCell.power) {
            ++target.level;
            refreshStats();
            // Integer division makes this multiplier 1 for levels 1 to 9 and 2 only at level 10:
            // (9+10)/10 = 1, (10+10)/10 = 2. refreshStats runs before this scaling.
            game.equipPower = game.equipPower * ((target.level + 10) / 10);
            success = true;
        } else {
            success = false;
        }

        if (gemCell.count == 0) {
            cells[gemPos[0]][gemPos[1]] = null;
        }

        return success;
    }

    static void addConsumable(int id, int amount) {
        flushSkillGrid();
        if (amount != 0) {
            for (int row = 0; row < consumableGrid.length; row++) {
                for (int col = 0; col < consumableGrid[row].length; col++) {
                    UnitData slot = consumableGrid[row][col];
                    if (slot == null) {
                        slot = new UnitData(id, amount);
                        consumableGrid[row][col] = slot;
                        return;
                    }

                    // Stacks hold at most 99. Slots are scanned row by row, so an empty slot met
                    // before a partial stack of the same id starts a new stack. Example: count 95
                    // plus 10 gives 105, which is stored as 99, and the 6 over is added again by a
                    // recursive call. A total of exactly 99 recurses with 0, which adds nothing.
                    if (slot.id == id && slot.count < 99) {
                        slot.count += amount;
                        if (slot.count >= 99) {
                            int overflow = slot.count - 99;
                            slot.count = 99;
                            addConsumable(id, overflow);
                        }
                        return;
                    }
                }
            }
            // With no empty slot and no open stack, the field grows by a row and the add is
            // retried against the new grid. An amount of 0 skips all of this.
            growItemGrid(consumableGrid);
            addConsumable(id, amount);
        }

    }

    static void addForgeItem(int id, int amount) {
        flushStoreGrid();
        if (amount != 0) {
            for (int row = 0; row < cells.length; row++) {
                for (int col = 0; col < cells[row].length; col++) {
                    UnitData slot = cells[row][col];
                    if (slot == null) {
                        slot = new UnitData(id, amount);
                        cells[row][col] = slot;
                        return;
                    }

                    // The same 99 cap and overflow rule as addConsumable, applied to cells.
                    if (slot.id == id && slot.count < 99) {
                        slot.count += amount;
                        if (slot.count >= 99) {
                            int overflow = slot.count - 99;
                            slot.count = 99;
                            addForgeItem(id, overflow);
                        }
                        return;
                    }
                }
            }
            growItemGrid(cells);
            addForgeItem(id, amount);
        }

    }

    static String buildItemDescription(int itemId, int tab) {
        if (itemId == -1) {
            return null;
        } else {
            // textBuffer is shared, so each call starts it over. The String returned by toString
            // is not affected by later use of the buffer.
            resetTextBuffer();
            if (tab < 2) {
                // '|' separates display lines, the same separator passed to splitText by the
                // dialogs here. Only stats with non-zero values get a line.
                textBuffer.append(cellTextA[itemId][0]);
                textBuffer.append("|");
                textBuffer.append(cellTextA[itemId][1]);
                int[][] statTable = game.statTable;
                for (int stat = 0; stat < attrNames.length; stat++) {
                    if (statTable[itemId][stat] != 0) {
                        textBuffer.append("|");
                        textBuffer.append(attrNames[stat]);
                        textBuffer.append(statTable[itemId][stat]);
                    }
                }
                return textBuffer.toString();
            } else if (tab == 2) {
                textBuffer.append(cellTextB[itemId][0]);
                textBuffer.append("|");
                textBuffer.append(cellTextB[itemId][1]);
                return textBuffer.toString();
            } else {
                // Above tab 2, ids below 8 read cellTextB and the rest read cellTextC shifted down
                // by 8, so id 10 uses cellTextC[2].
                if (itemId < 8) {
                    textBuffer.append(cellTextB[itemId][0]);
                    textBuffer.append("|");
                    textBuffer.append(cellTextB[itemId][1]);
                } else {
                    itemId -= 8;
                    textBuffer.append(cellTextC[itemId][0]);
                    textBuffer.append("|");
                    textBuffer.append(cellTextC[itemId][1]);
                }
                return textBuffer.toString();
            }
        }
    }

    static boolean hasLevelRequirement(int item, int level) {
        return skillLevels[item] >= level;
    }

    private static UnitData getGridItem(int row, int type) {
        // The row is shifted by cursorColumn - 3 before indexing. menuStyle 3 reads weaponSlots, 4
        // reads armorGrid, and any other value gives null.
        row += cursorColumn - 3;
        if (menuStyle == 3) {
            return weaponSlots[row][type];
        } else {
            return menuStyle == 4 ? armorGrid[row][type] : null;
        }
    }

    private static void runWeaponMenu(int row, int col) {
        // slotType is menuStyle less 3. row and col index weaponSlots directly, without the
        // cursorColumn shift used by getGridItem.
        int slotType = menuStyle - 3;

        boolean keepLooping = true;
        int choiceIndex = 0;
        while (keepLooping) {
            TranslatedGraphics gfx = GameLoop.nextFrame();
            if (GameCanvas.isRightSoftPressed()) {
                keepLooping = false;
            } else if (GameCanvas.isMenuPressed()) {
                if (choiceIndex == 0) {
                    swapSlotItem(slotType, row, col);
                    keepLooping = false;
                } else if (choiceIndex == 1) {
                    runChooseLoop(weaponSlots[row][col]);
                } else if (choiceIndex == 2) {
                    chooseGemSlot(weaponSlots[row][col]);
                } else {
                    keepLooping = false;
                }
            } else {
                choiceIndex = clampScroll(choiceIndex,
                        equipMenuA.length, true);
            }

            drawStageBar(gfx, menuStyle);
            drawChoiceDialog(gfx, null,
                    equipMenuA, choiceIndex, false);
            GameLoop.finishFrame();
        }

    }

    private static void runBagMenu(int row, int col) {
        boolean keepLooping = true;
        int menuCursor = 0;
        while (keepLooping) {
            TranslatedGraphics gfx = GameLoop.nextFrame();
            if (GameCanvas.isRightSoftPressed()) {
                keepLooping = false;
            } else if (GameCanvas.isMenuPressed()) {
                // Only the first entry acts, clearing the cells slot; every other entry closes the
                // menu.
                if (menuCursor == 0) {
                    clearForgeSlot(row, col);
                    keepLooping = false;
                } else {
                    keepLooping = false;
                }
            } else {
                menuCursor = clampScroll(menuCursor,
                        bagMenuItems.length, true);
            }

            drawStageBar(gfx, menuStyle);
            drawChoiceDialog(gfx, null,
                    bagMenuItems, menuCursor, false);
            GameLoop.finishFrame();
        }

    }

    private static void runArmorMenu(int row, int col) {

        boolean keepLooping = true;
        int itemIndex = 0;
        while (keepLooping) {
            TranslatedGraphics gfx = GameLoop.nextFrame();
            if (GameCanvas.isRightSoftPressed()) {
                keepLooping = false;
            } else if (GameCanvas.isMenuPressed()) {
                // Only the first entry acts, using a consumable; every other entry closes the
                // menu.
                if (itemIndex == 0) {
                    useConsumable(row, col);
                    keepLooping = false;
                } else {
                    keepLooping = itemIndex == 1 ? false : itemIndex == 2 ? false : false;
                }
            } else {
                itemIndex = clampScroll(itemIndex,
                        armorMenuItems.length, true);
            }

            drawStageBar(gfx, menuStyle);
            drawChoiceDialog(gfx, null,
                    armorMenuItems, itemIndex, false);
            GameLoop.finishFrame();
        }

    }

    private static void runRingMenu(int row, int col) {
        int slotType = menuStyle - 3;

        boolean keepLooping = true;
        int selectedIndex = 0;
        while (keepLooping) {
            TranslatedGraphics gfx = GameLoop.nextFrame();
            if (GameCanvas.isRightSoftPressed()) {
                keepLooping = false;
            } else if (GameCanvas.isMenuPressed()) {
                if (selectedIndex == 0) {
                    swapSlotItem(slotType, row, col);
                    keepLooping = false;
                } else if (selectedIndex == 1) {
                    runChooseLoop(armorGrid[row][col]);
                } else {
                    keepLooping = false;
                }
            } else {
                selectedIndex = clampScroll(selectedIndex,
                        equipMenuB.length, true);
            }

            drawStageBar(gfx, menuStyle);
            drawChoiceDialog(gfx, null,
                    equipMenuB, selectedIndex, false);
            GameLoop.finishFrame();
        }

    }

    public static void useConsumable(int row, int col) {
        UnitData slot = consumableGrid[row][col];
        // Id 7 restores HP through restoreHp instead of healing by power.
        if (slot.id == 7) {
            game.restoreHp();
            game.world.showMessage("使用复活石。");
        } else {
            // heal by the item's power as a percentage of max HP
            game.hp += game.maxHp * slot.power / 100;
            // Multiplying before dividing keeps the percentage: maxHp 250 and power 30 heal
            // 250*30/100 = 75. The result is then held to 0..maxHp.
            game.hp = Tools.clampInt(game.hp, 0, game.maxHp);
        }

        --slot.count;
        // The slot is removed, and flushSkillGrid called, only when the last one is used.
        if (slot.count == 0) {
            consumableGrid[row][col] = null;
            flushSkillGrid();
        }

    }

    private static void clearConsumableSlot(int row, int col) {
        consumableGrid[row][col] = null;
    }

    private static void clearForgeSlot(int row, int col) {
        cells[row][col] = null;
    }

}
