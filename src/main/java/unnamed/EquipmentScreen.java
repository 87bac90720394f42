/*
 * Runs the in-game system menu and its dialogs as static, blocking loops. Each loop pairs
 * GameLoop.nextFrame with GameLoop.finishFrame, polls GameCanvas input and redraws its whole page
 * every frame; sub-menus run nested loops of their own and then return to the loop that opened
 * them. openSystemMenu dispatches on menuTab to the status, equipment, skill, artifact and shop
 * handlers, and these lead on to item menus, refine and inlay screens and purchase dialogs. The
 * loops share static state: four bag grids of six columns that grow by whole rows, scrollRow for
 * the visible four-row window, equipCursor, and the textBuffer scratch that every number draw
 * reads. loadData and loadImages must run before any drawing, and saveInventory and loadLevelData
 * write and read the inventory in the same field order.
 */
package unnamed;

import game.render.GameCanvas;
import game.render.Image;
import game.render.TextMetrics;
import game.render.TranslatedGraphics;
import app.game.loop.GameLoop;
import app.sms.Tools;
import java.lang.reflect.Array;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import app.game.loop.Scene;

public class EquipmentScreen {

    /**
     * Four-frame strip drawn beside the stat bars. Like the other Image fields, it is set by
     * loadImages and nulled by releaseImages, and the draw methods use it without a null check.
     */
    private static Image statIcons;

    /**
     * Four category icons, one frame per bag kind, drawn down the left of the grid panel 20 pixels
     * apart.
     */
    private static Image categoryIcons;

    /**
     * Eight-frame weapon icon strip. Frames are picked by weapon id % 8.
     */
    private static Image weaponIcons;

    /**
     * Eight-frame icon strip for armour with ids up to 16, which swapSlotItem equips in slot 1.
     */
    private static Image slot1Icons;

    /**
     * Eight-frame icon strip for armour with ids above 16, which swapSlotItem equips in slot 2.
     */
    private static Image slot2Icons;

    /**
     * The hero whose stats, equipped items, gold and skill points these screens read and change.
     * Nearly every screen dereferences it, so it must be assigned before any of them runs.
     */
    static HeroActor game;

    /**
     * Current level of each of the 17 skills, indexed by skill id. resetForNewGame seeds it from
     * skillTable column 6 and upgradeSkill raises it by one per point spent.
     */
    public static byte[] skillLevels;

    /**
     * Weapon bag: rows of six cells, with null for an empty cell. It starts as 4x6, and
     * growItemGrid replaces it with a copy one row longer when it is full, so a reference held
     * across an add may point at the cleared old array.
     */
    static UnitData[][] weaponGrid;

    /**
     * Armour bag with the same shape and growth as weaponGrid. Ids up to 16 are swapped with
     * equipped slot 1 and higher ids with slot 2.
     */
    static UnitData[][] armorGrid;

    /**
     * Consumable bag of stacks capped at 99. addConsumable compacts it before each add, so stacks
     * stay packed at the front.
     */
    static UnitData[][] consumableGrid;

    /**
     * Bag for refine stones (ids 0..7) and inlay stones (stored as ids 8 and up), stacked like
     * consumables and compacted by flushStoneGrid.
     */
    static UnitData[][] stoneGrid;

    /**
     * Shared scratch buffer. setNumberText and resetTextBuffer clear and refill it, so its content
     * is valid only until the next such call, and every digit-image draw reads it right after
     * filling it.
     */
    static StringBuffer textBuffer;

    /**
     * Stat labels used by buildItemDescription. Its length sets how many statTable columns are
     * listed.
     */
    static String[] attrNames;

    /**
     * Entries of the bag-weapon menu. runWeaponMenu acts on indexes 0..2 and closes on the last.
     */
    static String[] weaponMenuItems;

    static String[] armorMenuItems;

    static String[] consumableMenuItems;

    static String[] bagMenuItems;

    /**
     * Name and description pairs for weapons and armour, 25 rows, filled by loadNamePairs and
     * indexed by item id.
     */
    static String[][] equipTexts;

    /**
     * Name and description pairs for consumables and refine stones, 8 rows, filled by
     * loadTextTable.
     */
    static String[][] itemTexts;

    /**
     * Name and description pairs for inlay stones, 4 rows, indexed by the stored stone id minus 8.
     */
    static String[][] inlayStoneTexts;

    /**
     * Fill colour of the portrait box on the equipment page. The static block sets it to 0.
     */
    static int portraitBackColor;

    /**
     * Pause-menu labels indexed by action id. runMainMenu shows them in the order given by
     * mainMenuIds.
     */
    private static final String[] mainMenuNames;

    /**
     * Action ids listed by runMainMenu, top to bottom. It holds ids 0 through 8, so the tenth name
     * in mainMenuNames is listed only if its id is added here.
     */
    private static final int[] mainMenuIds;

    /**
     * Index of the lowest visible grid row. The four rows shown are scrollRow - 3 through
     * scrollRow, so 3 means unscrolled. Every grid view shares it, and it is reset to 3 whenever
     * the tab, category or equipCursor changes.
     */
    static int scrollRow;

    /**
     * Cursor on the equipment page. Values 0..2 pick the equipped weapon and the two armour slots,
     * and 3..6 pick a bag grid (weapon, armour, consumable, stone), which is why many methods
     * derive a grid kind as equipCursor - 3.
     */
    static int equipCursor;

    /**
     * Draws the equipment-tab layout: content fill, dividers, portrait box, stat bars, icons for
     * the three equipped items, the bag grid panel with its category icons, and an animated hero
     * preview. panelColor fills the grid panel, and showWeaponGrid also draws the weapon bag
     * inside it.
     */
    static void drawStatusScreen(TranslatedGraphics gfx, boolean showWeaponGrid,
            int panelColor) {
        fillContentArea(gfx);
        drawDividers(gfx);
        gfx.fillRectColored(33, 28, 52, 56, portraitBackColor);
        // Four 15-pixel boxes at y 25, 40, 55 and 70 frame the stat icons, which are drawn one
        // pixel inside them below.
        drawTiledImage(gfx, 1, 4, 89, 25, 15, 15, 0, 15, null);

        // Passing the hero's own values makes every comparison in drawStatBars equal, so the plain
        // digits are used and no arrow appears.
        drawStatBars(gfx, game.hp, game.strength, game.defense,
                game.critical);

        for (int i = 0; i < 4; i++) {
            gfx.drawImageAt(statIcons, 4, i, false, false, 90,
                    i * 15 + 26, 0);
        }

        // Three 18-pixel boxes, 20 apart at y 26, 46 and 66, frame the weapon and two armour icons
        // drawn next.
        drawTiledImage(gfx, 1, 3, 14, 26, 18, 18, 0, 20,
                null);
        // Each equipped item's id picks its frame, so all three slots must hold an item here.
        gfx.drawImageAt(weaponIcons, 8, weaponIconFrame(getFirstItem().id), false, false,
                14, 26, 0);
        gfx.drawImageAt(slot1Icons, 8, slot1IconFrame(getSecondItem().id), false, false,
                14, 46, 0);
        gfx.drawImageAt(slot2Icons, 8, slot2IconFrame(getThirdItem().id), false, false,
                14, 66, 0);
        drawGridPanel(gfx, panelColor, showWeaponGrid);

        for (int i = 0; i < 4; i++) {
            gfx.drawImageAt(categoryIcons, 4, i, false, false, 11,
                    i * 20 + 116, 0);
        }

        // The hero plays skill 2 only when menuTab is 2. Otherwise drawHeroPreview uses animation
        // 2.
        drawHeroPreview(gfx, 55, 82, 2);
    }

    /**
     * Places newItem in the first null cell, scanning rows top to bottom and cells left to right.
     * No duplicate check is made.
     */
    static void addToWeaponGrid(UnitData newItem) {
        for (int row = 0; row < weaponGrid.length; row++) {

            for (int col = 0; col < weaponGrid[row].length; col++) {

                if (weaponGrid[row][col] == null) {
                    weaponGrid[row][col] = newItem;
                    return;
                }
            }
        }

        // grid is full: add a row and try again
        growItemGrid(weaponGrid);
        // This retry works because growItemGrid reassigns weaponGrid, so the loop above now sees
        // a grid with one extra empty row. The argument passed in still points at the old array.
        addToWeaponGrid(newItem);
    }

    /**
     * Pause-menu loop. It draws the live scene with the listed names over it, moves the highlight
     * with up and down (wrapping), and on the menu key runs the action of the highlighted id.
     * Continue, save, load and exit close the menu, while the other actions return to it. The
     * right soft key also closes it.
     */
    public static void runMainMenu(GameScene gameWorld) {
        final int count = mainMenuIds.length;
        String[] itemNames = new String[count];
        for (int i = 0; i < itemNames.length; i++) {
            // itemNames[i] shows the name of id mainMenuIds[i], so reordering mainMenuIds reorders
            // the menu without touching the switch below.
            itemNames[i] = mainMenuNames[mainMenuIds[i]];
        }

        boolean keepLooping = true;
        int selectionIndex = 0;
        while (keepLooping) {
            // One loop pass is one frame. nextFrame supplies the graphics and finishFrame at the
            // end presents them, so each pass must reach finishFrame.
            TranslatedGraphics gfx = GameLoop.nextFrame();
            gameWorld.renderFrame(gfx);
            drawChoiceDialog(gfx, null, itemNames,
                    selectionIndex, false);
            // Only an up or down press moves the selection. clampScroll itself reads which of the
            // two it was and wraps past either end.
            if (GameCanvas.isActionDown(GameCanvas.keyBitUp | GameCanvas.keyBitDown)) {
                selectionIndex = clampScroll(selectionIndex,
                        itemNames.length, true);
            } else if (GameCanvas.isMenuPressed()) {
                // The switch is on the action id, not the row, so the cases stay right if the list
                // order changes.
                switch (mainMenuIds[selectionIndex]) {
                    case 0:
                        applyCommand(1);
                        break;

                    case 1:
                        applyCommand(2);
                        break;

                    case 2:
                        // Command 8 is requested only while stateFlag is 1. applyCommand sets it
                        // to 2 on success, after which this entry only shows a message.
                        if (GameConstants.stateFlag == 1) {
                            applyCommand(8);
                        } else {
                            showPagedMessage(null, "双倍经验已开启",
                                    3, -1, false);
                        }
                        break;

                    case 3:
                        // Level 99 is the cap. At 99 only a message shows. If the pending gain
                        // would pass 99, command 9 still runs and the message follows. Otherwise
                        // it runs silently. For example, level 97 with upgradeLevels 4 runs the
                        // command and then shows the message.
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
                        // The save happens only after a confirm, but the menu closes either way.
                        if (confirmDialog("是否存档？")) {
                            showPagedMessage(null, "游戏数据已记录",
                                    3, -1, false);
                            GameMenuScreen.saveRecord(1);
                        }
                        keepLooping = false;
                        break;

                    case 6:
                        // The success message appears only if loadGame reports success. The menu
                        // closes in every case.
                        if (confirmDialog("是否读档？")) {
                            if (GameMenuScreen.loadGame()) {
                                showPagedMessage(null, "读取存档成功",
                                        3, -1, false);
                            }
                        }
                        keepLooping = false;
                        break;

                    case 7:
                        // With cancelable false, selectFromMenu returns 0 or 1 for these two
                        // options, so any answer but the first turns sound off.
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
                        // Stops the active scene and sets game-loop status 0 before leaving the
                        // menu.
                        GameLoop.activeScene.running = false;
                        GameLoop.setStatus(0);
                        keepLooping = false;
                        break;

                    case 9:
                        showHelpText();
                        break;
                }
            } else if (GameCanvas.isRightSoftPressed()) {
                // Closing with the right soft key also zeroes GameConstants.shadeProgress; the other
                // exits leave it unchanged.
                GameConstants.shadeProgress = 0;
                keepLooping = false;
            }

            // Actions that open their own dialog loops run their nextFrame and finishFrame pairs
            // between this frame's start and this call.
            GameLoop.finishFrame();
        }
    }

    /**
     * Shows a speaker-style message over the live scene, with the opening animation and
     * translucent frames, then calls GameCanvas.resetInputState once the last page is dismissed.
     */
    public static void showTwoPanelDialog(GameScene gameScene, String title,
            String message, int x, int y) {
        showTwoPanelDialogFull(gameScene, title, message, x, y, true, true);
        GameCanvas.resetInputState();
    }

    /**
     * Splits message on '|' into lines fitting the canvas width less 30, and shows them two at a
     * time in the bottom band drawn by drawRoleInfo, with title as the speaker name. If both
     * target coordinates are non-negative, a four-step opening animation plays first. Each menu
     * press or valid pointer turns to the next two lines, and the call returns once the page after
     * the last line is requested.
     */
    public static void showTwoPanelDialogFull(GameScene gameScene, String title, String message, int targetX, int targetY, boolean showScene, boolean translucent) {
        GameCanvas.sequenceActive = false;
        String[] lines = Tools.splitText(message, '|',
                GameCanvas.getCanvasWidth() - 30);
        String[] shownLines = new String[2];
        for (int j = 0; j < 2; j++) {
            if (j >= lines.length) {
                shownLines[j] = "";
            } else {
                shownLines[j] = lines[j];
            }

        }

        // A negative targetX or targetY skips the opening animation and shows the text at once.
        if (targetX >= 0 && targetY >= 0) {
            int panelWidth = GameCanvas.getCanvasWidth();
            int startX = 0;
            int panelHeight = 68;
            int startY = 0;
            // Each array holds the four steps GameConstants.interpolateSteps builds between its
            // two bounds: width from 0 to the canvas width, height from 0 to 68, and x from 0 to
            // targetX.
            int[] animWidths = GameConstants.interpolateSteps(4, startX, panelWidth, false);
            int[] animHeights = GameConstants.interpolateSteps(4, startY, panelHeight, false);
            int[] animXs = GameConstants.interpolateSteps(4, startX, targetX, false);
            int startY2 = GameCanvas.getCanvasHeight() - 68;
            // The y steps always run from the smaller to the larger of targetY and the band top at
            // canvas height minus 68.
            int[] animYs = startY2 >= targetY ? GameConstants.interpolateSteps(4, targetY, startY2, false) : GameConstants.interpolateSteps(4, startY2, targetY, false);

            for (int i = 0; i < animWidths.length; i++) {
                TranslatedGraphics gfx = GameLoop.nextFrame();
                // With showScene false, the scene is neither advanced nor drawn during the opening
                // animation.
                if (showScene) {
                    if (gameScene != null) {
                        gameScene.advanceAll();
                    }

                    if (gameScene != null) {
                        gameScene.renderFrame(gfx);
                    }
                }

                // The x steps are read in reverse while the other steps run forward, so the panel
                // starts at the last x step and moves toward the first as it grows.
                drawPanel(gfx, animXs[animWidths.length - i - 1],
                        animYs[i], animWidths[i], animHeights[i], true,
                        translucent);
                GameLoop.finishFrame();
            }
        }

        boolean keepLooping = true;
        int scrollPos = 0;
        while (keepLooping) {
            TranslatedGraphics gfx = GameLoop.nextFrame();

            // Two lines are shown per page, so scrollPos goes 0, 2, 4 and the loop ends once it
            // reaches or passes lines.length. With 5 lines, the third press ends it.
            if (GameCanvas.isMenuPressed() || GameCanvas.isPointerValid()) {
                scrollPos += 2;

                for (int k = 0; k < 2; k++) {
                    if (k + scrollPos >= lines.length) {
                        shownLines[k] = "";
                    } else {
                        shownLines[k] = lines[k + scrollPos];
                    }
                }

                if (scrollPos >= lines.length) {
                    keepLooping = false;
                }
            }

            // Unlike the opening animation, this loop advances and draws the scene whatever
            // showScene says.
            if (gameScene != null) {
                gameScene.advanceAll();
            }

            if (gameScene != null) {
                gameScene.renderFrame(gfx);
            }

            drawRoleInfo(gfx, title, shownLines, true, translucent);
            GameLoop.finishFrame();
        }
    }

    /**
     * Shows text in a centred box, one '|'-separated line at a time. With animSteps above 0 the
     * box grows in over that many frames, before the first line and before each later one. The
     * menu key, right soft key or pointer advances a line, and a positive holdFrames also advances
     * on its own. Blank text returns at once.
     */
    public static void showPagedMessage(GameScene gameScene, String text,
            int animSteps, int holdFrames, boolean updateScene) {
        if (!Tools.isBlank(text)) {
            int canvasWidth = GameCanvas.getCanvasWidth();
            int canvasHeight = GameCanvas.getCanvasHeight();
            // The box is the canvas width less 40 wide and 28 tall, and text is wrapped 10 pixels
            // narrower than the box.
            int panelWidth = canvasWidth - 40;
            int panelHeight = 28;
            int textWidth = panelWidth - 10;
            // With animSteps of 0 or less these stay empty, so both grow-in loops run zero times.
            int[] animWidth = new int[0];
            int[] animHeight = new int[0];
            if (animSteps > 0) {
                animWidth = GameConstants.interpolateSteps(animSteps, 0, panelWidth, false);
                animHeight = GameConstants.interpolateSteps(animSteps, 0, panelHeight, false);
            }

            // Each wrapped line becomes its own page, and lines[0] is shown during the first
            // grow-in.
            String[] lines = Tools.splitText(text, '|',
                    textWidth);

            for (int j = 0; j < animWidth.length; j++) {
                TranslatedGraphics gfx = GameLoop.nextFrame();
                drawCenteredPanel(gfx, gameScene, lines[0],
                        canvasWidth, canvasHeight, animWidth[j],
                        animHeight[j], false, updateScene);
                GameLoop.finishFrame();
            }

            boolean keepLooping = true;
            int lineIndex = 0;
            int remainingFrames = holdFrames;
            while (keepLooping) {
                TranslatedGraphics gfx = GameLoop.nextFrame();
                drawCenteredPanel(gfx, gameScene, lines[lineIndex],
                        canvasWidth, canvasHeight, panelWidth,
                        panelHeight, false, updateScene);
                boolean shouldAdvance = false;
                if (GameCanvas.isMenuPressed()
                        || GameCanvas.isRightSoftPressed()
                        || GameCanvas.isPointerValid()) {
                    shouldAdvance = true;
                }

                // a positive hold time advances to the next line on its own
                if (holdFrames > 0) {
                    // remainingFrames counts down once per frame and triggers after it has gone
                    // below zero. With holdFrames 5, frames one to six count 5 down to -1, and the
                    // seventh frame advances.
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
                        // Each new line gets a fresh countdown.
                        remainingFrames = holdFrames;
                    }
                }

                // The current frame is finished before the grow-in for the next line, which then
                // draws its own frames.
                GameLoop.finishFrame();
                if (shouldAdvance && keepLooping) {
                    for (int step = 0; step < animWidth.length; step++) {
                        gfx = GameLoop.nextFrame();
                        drawCenteredPanel(gfx, gameScene,
                                lines[lineIndex], canvasWidth,
                                canvasHeight, animWidth[step],
                                animHeight[step], false, updateScene);
                        GameLoop.finishFrame();
                    }
                }
            }
        }
    }

    /**
     * Types text out one character per step in a box centred on the canvas, drawn by drawGrid over
     * the scene. Each step waits delay frames. After the last character it keeps drawing until the
     * menu key or right soft key is pressed.
     */
    public static void showCenteredText(GameScene world, String text,
            int delay, boolean horizontal) {
        String[] lines = Tools.splitText(text, '|',
                GameCanvas.getCanvasWidth() - 30);
        // Width per character is that of one wide glyph plus 5, so line widths are estimated from
        // character counts rather than measured.
        int charWidth = TextMetrics.getInstance().charWidth('我') + 5;
        // Each line takes the font's line height plus 10.
        int totalHeight = (TextMetrics.getInstance().getLineHeight() + 10) * lines.length;
        int totalChars = 0;
        int maxLineWidth = 0;

        for (int i = 0; i < lines.length; i++) {
            totalChars += lines[i].length();
            maxLineWidth = Math.max(maxLineWidth, lines[i].length() * charWidth);
        }

        int contentH = totalHeight;
        int boxTotalSpan;
        // Without horizontal the two spans swap: the box is as wide as the summed line heights
        // and as tall as the widest line.
        if (!horizontal) {
            boxTotalSpan = contentH;
            contentH = maxLineWidth;
        } else {
            boxTotalSpan = maxLineWidth;
        }

        // The >> binds looser than -, so this is (width - span) / 2, which centres the box.
        int panelLeft = GameCanvas.getCanvasWidth() - boxTotalSpan >> 1;
        int panelTop = GameCanvas.getCanvasHeight() - contentH >> 1;
        // Set after each frame from whether any key is held. Holding a key cuts the wait tenfold:
        // with delay 20, a character takes two frames instead of twenty.
        int charsPerFrame = 1;

        // reveal the text one character more per step
        for (int shownChars = 1; shownChars <= totalChars; shownChars++) {

            // A fresh grid is built at each step, with only the first shownChars characters
            // filled. Rows past that point stay null, and drawGrid stops at the first null row.
            String[][] grid = new String[lines.length][];
            fillStringGrid(grid, lines, shownChars);

            int framesLeft = delay;
            // On the last character the loop leaves only through the key check below. With delay 0
            // or less, the earlier steps draw no frame at all.
            while (framesLeft > 0 || shownChars == totalChars) {
                TranslatedGraphics gfx = GameLoop.nextFrame();
                drawGrid(gfx, world, grid, horizontal, panelLeft, panelTop,
                        boxTotalSpan, contentH);
                framesLeft -= charsPerFrame;
                if (shownChars == totalChars && (GameCanvas.isMenuPressed() || GameCanvas.isRightSoftPressed())) {
                    GameLoop.finishFrame();
                    break;
                }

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
     * Splits each line into one-character strings, row by row, and stops after fillCount
     * characters. The row where it stops is sized to its full line but filled only that far, and
     * later rows stay null. A fillCount of 0 leaves the grid untouched.
     */
    private static void fillStringGrid(String[][] grid, String[] lines,
            int fillCount) {
        if (fillCount != 0) {
            int filledCount = 0;

            for (int row = 0; row < grid.length; row++) {
                String line = lines[row];
                grid[row] = new String[line.length()];

                for (int col = 0; col < grid[row].length; col++) {
                    grid[row][col] = String.valueOf(line.charAt(col));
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
        // Copies every cell of grid into a new array one row longer, then clears the old array and
        // stores the new one in whichever of the four grid fields is the same object. An array
        // that is none of the four is copied and dropped, so callers must pass a field's current
        // array.
        UnitData[][] newGrid = (UnitData[][]) Array.newInstance(UnitData.class,
                new int[]{grid.length + 1, 6});
        // Rows and columns are counted down from the end, and each old row copies only as many
        // cells as it has.
        int row = grid.length;

        while (--row > -1) {
            int col = grid[row].length;

            while (--col > -1) {
                newGrid[row][col] = grid[row][col];
            }
        }

        // The old array is emptied as well as replaced, so a caller must re-read the field after
        // this call, as the add methods do by recursing.
        if (weaponGrid == grid) {
            clearGrid(weaponGrid);
            weaponGrid = null;
            weaponGrid = newGrid;
        } else if (armorGrid == grid) {
            clearGrid(armorGrid);
            armorGrid = null;
            armorGrid = newGrid;
        } else if (consumableGrid == grid) {
            clearGrid(consumableGrid);
            consumableGrid = null;
            consumableGrid = newGrid;
        } else if (stoneGrid == grid) {
            clearGrid(stoneGrid);
            stoneGrid = null;
            stoneGrid = newGrid;
        }

    }

    /**
     * Runs applyCommand with the translation reset to the origin and the clip opened to the whole
     * canvas, then restores both, so whatever the command draws is not offset by the caller's
     * dialog. It returns applyCommand's result.
     */
    public static boolean drawAndWaitForInput(TranslatedGraphics gfx, int commandId) {
        int[] translation = gfx.setTranslation(0, 0);
        int[] clipRect = gfx.setClipRect(0, 0,
                GameCanvas.getCanvasWidth(), GameCanvas.getCanvasHeight());
        boolean result = applyCommand(commandId);
        gfx.setClipFrom(clipRect);
        gfx.setTranslationFrom(translation);
        return result;
    }

    /**
     * Refine confirmation for one item and one refine-stone id. Each menu press either reports the
     * cap, refines with a held stone and shows the outcome, or opens the buy prompt, and the
     * dialog stays open afterwards. The right soft key leaves, and the result is always false.
     */
    public static boolean runRefineLoop(UnitData refineCell, int stoneId) {

        boolean keepLooping = true;
        int choiceIndex = 0;
        while (keepLooping) {
            TranslatedGraphics gfx = GameLoop.nextFrame();
            if (GameCanvas.isMenuPressed()) {
                // Level 10 is the refine cap. Without a matching gem, the press goes to buyRefineStone
                // instead.
                if (refineCell.level == 10) {
                    drawCenteredText(gfx, game.world, "装备已经到最大等级",
                            5, 5, false);
                } else {
                    // The position of the first matching stone in stoneGrid, or null when none is
                    // held.
                    int[] stonePos = findRefineStone(stoneId);
                    if (stonePos != null) {
                        showChoiceMessage(tryRefine(stonePos, refineCell), gfx, "炼化成功！", "炼化失败！");
                    } else {
                        buyRefineStone(stoneId);
                    }
                }
            } else if (GameCanvas.isRightSoftPressed()) {
                keepLooping = false;
            } else {
                // Up and down move a two-entry cursor that stops at the ends. drawRefineDialog
                // receives it.
                choiceIndex = clampScroll(choiceIndex, 2, false);
            }

            drawRefineDialog(gfx, refineCell, stoneId, choiceIndex);
            GameLoop.finishFrame();
        }

        return false;
    }

    /**
     * Spends one stone at gemPos and rolls 1..100 against its power. On success the target gains a
     * level and the hero's stats are refreshed. The stone's cell is cleared when its count reaches
     * zero, whatever the roll.
     */
    private static boolean tryRefine(int[] gemPos, UnitData target) {
        boolean success;
        UnitData gemCell = stoneGrid[gemPos[0]][gemPos[1]];
        --gemCell.count;
        // the gem's power is the success chance in percent
        if (GameConstants.randomBetween(1, 100) <= gemCell.power) {
            ++target.level;
            HeroActor.refreshStats();
            // Integer division: (level + 10) / 10 is 1 for levels 1 to 9 and 2 at level 10, so
            // equipPower changes only when the target reaches level 10.
            game.equipPower = game.equipPower * ((target.level + 10) / 10);
            success = true;
        } else {
            success = false;
        }

        if (gemCell.count == 0) {
            stoneGrid[gemPos[0]][gemPos[1]] = null;
        }

        return success;
    }

    /**
     * Adds amount of item id to the consumable bag. The grid is compacted first, so every stack
     * comes before the first empty cell, and an existing stack of the id below 99 is found before
     * a new one would be opened. With no room the grid grows by a row and the add is retried. An
     * amount of 0 only compacts.
     */
    static void addConsumable(int id, int amount) {
        flushConsumableGrid();
        if (amount != 0) {
            for (int row = 0; row < consumableGrid.length; row++) {
                for (int col = 0; col < consumableGrid[row].length; col++) {
                    UnitData slot = consumableGrid[row][col];
                    if (slot == null) {
                        slot = new UnitData(id, amount);
                        consumableGrid[row][col] = slot;
                        return;
                    }

                    if (slot.id == id && slot.count < 99) {
                        slot.count += amount;
                        if (slot.count >= 99) {
                            // For example, a stack of 95 given 10 reaches 105. It is set to 99,
                            // and the remaining 6 go to the next matching stack or to a new one.
                            int overflow = slot.count - 99;
                            slot.count = 99;
                            addConsumable(id, overflow);
                        }
                        return;
                    }
                }
            }
            growItemGrid(consumableGrid);
            addConsumable(id, amount);
        }

    }

    /**
     * Adds amount of stone id to stoneGrid by the same steps as addConsumable: compact, top up or
     * open a stack, and grow when full. Inlay stones arrive here already shifted to id plus 8 by
     * their callers.
     */
    static void addForgeItem(int id, int amount) {
        flushStoneGrid();
        if (amount != 0) {
            for (int row = 0; row < stoneGrid.length; row++) {
                for (int col = 0; col < stoneGrid[row].length; col++) {
                    UnitData slot = stoneGrid[row][col];
                    if (slot == null) {
                        slot = new UnitData(id, amount);
                        stoneGrid[row][col] = slot;
                        return;
                    }

                    // The same 99 cap and overflow rule as addConsumable, applied to stoneGrid.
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
            growItemGrid(stoneGrid);
            addForgeItem(id, amount);
        }

    }

    /**
     * Builds a '|'-separated description for the info panels. Tabs 0 and 1 give name and text from
     * equipTexts plus one label-and-value line per non-zero stat, tab 2 reads itemTexts, and
     * higher tabs choose by id. Id -1 gives null, which drawTitledPanel draws as nothing. The text
     * is built in the shared textBuffer.
     */
    static String buildItemDescription(int itemId, int tab) {
        if (itemId == -1) {
            return null;
        } else {
            resetTextBuffer();
            if (tab < 2) {
                textBuffer.append(equipTexts[itemId][0]);
                textBuffer.append("|");
                textBuffer.append(equipTexts[itemId][1]);
                int[][] statTable = game.statTable;
                for (int stat = 0; stat < attrNames.length; stat++) {
                    // Only the first attrNames.length columns of the row are read. For example, a
                    // row with 12 in column 0 and zeros elsewhere adds one line: the first label
                    // followed by 12.
                    if (statTable[itemId][stat] != 0) {
                        textBuffer.append("|");
                        textBuffer.append(attrNames[stat]);
                        textBuffer.append(statTable[itemId][stat]);
                    }
                }
                return textBuffer.toString();
            } else if (tab == 2) {
                textBuffer.append(itemTexts[itemId][0]);
                textBuffer.append("|");
                textBuffer.append(itemTexts[itemId][1]);
                return textBuffer.toString();
            } else {
                // Above tab 2, ids below 8 read itemTexts and the rest read inlayStoneTexts shifted down
                // by 8, so id 10 uses inlayStoneTexts[2].
                if (itemId < 8) {
                    textBuffer.append(itemTexts[itemId][0]);
                    textBuffer.append("|");
                    textBuffer.append(itemTexts[itemId][1]);
                } else {
                    itemId -= 8;
                    textBuffer.append(inlayStoneTexts[itemId][0]);
                    textBuffer.append("|");
                    textBuffer.append(inlayStoneTexts[itemId][1]);
                }
                return textBuffer.toString();
            }
        }
    }

    /**
     * True when the skill's current level is at or above level. drawLink uses it to colour a met
     * prerequisite.
     */
    static boolean hasLevelRequirement(int item, int level) {
        return skillLevels[item] >= level;
    }

    private static UnitData getGridItem(int row, int type) {
        // The row is shifted by scrollRow - 3 before indexing. equipCursor 3 reads weaponGrid, 4
        // reads armorGrid, and any other value gives null.
        row += scrollRow - 3;
        if (equipCursor == 3) {
            return weaponGrid[row][type];
        } else {
            return equipCursor == 4 ? armorGrid[row][type] : null;
        }
    }

    /**
     * Menu for a bag weapon, drawn over the equipment page. Entry 0 equips it in place of the
     * current weapon and closes, 1 opens the refine-stone chooser, 2 opens the socket chooser, and
     * the last entry or the right soft key closes. The refine and socket screens return here.
     */
    private static void runWeaponMenu(int row, int col) {
        // kind is equipCursor less 3. row and col index weaponGrid directly, without the
        // scrollRow shift used by getGridItem.
        int kind = equipCursor - 3;

        boolean keepLooping = true;
        int choiceIndex = 0;
        while (keepLooping) {
            TranslatedGraphics gfx = GameLoop.nextFrame();
            if (GameCanvas.isRightSoftPressed()) {
                keepLooping = false;
            } else if (GameCanvas.isMenuPressed()) {
                if (choiceIndex == 0) {
                    swapSlotItem(kind, row, col);
                    keepLooping = false;
                } else if (choiceIndex == 1) {
                    chooseRefineStone(weaponGrid[row][col]);
                } else if (choiceIndex == 2) {
                    chooseGemSlot(weaponGrid[row][col]);
                } else {
                    keepLooping = false;
                }
            } else {
                choiceIndex = clampScroll(choiceIndex,
                        weaponMenuItems.length, true);
            }

            drawEquipPage(gfx, equipCursor);
            drawChoiceDialog(gfx, null,
                    weaponMenuItems, choiceIndex, false);
            GameLoop.finishFrame();
        }

    }

    /**
     * Menu for a stone cell, drawn over the equipment page. Its first entry deletes the whole
     * stack, whatever its count.
     */
    private static void runBagMenu(int row, int col) {
        boolean keepLooping = true;
        int menuCursor = 0;
        while (keepLooping) {
            TranslatedGraphics gfx = GameLoop.nextFrame();
            if (GameCanvas.isRightSoftPressed()) {
                keepLooping = false;
            } else if (GameCanvas.isMenuPressed()) {
                // Only the first entry acts, clearing the stoneGrid slot; every other entry closes the
                // menu.
                if (menuCursor == 0) {
                    clearStoneSlot(row, col);
                    keepLooping = false;
                } else {
                    keepLooping = false;
                }
            } else {
                menuCursor = clampScroll(menuCursor,
                        bagMenuItems.length, true);
            }

            drawEquipPage(gfx, equipCursor);
            drawChoiceDialog(gfx, null,
                    bagMenuItems, menuCursor, false);
            GameLoop.finishFrame();
        }

    }

    /**
     * Menu for a consumable. The first entry uses one item and closes, and any other confirmed
     * entry also closes.
     */
    private static void runConsumableMenu(int row, int col) {

        boolean keepLooping = true;
        int itemIndex = 0;
        while (keepLooping) {
            TranslatedGraphics gfx = GameLoop.nextFrame();
            if (GameCanvas.isRightSoftPressed()) {
                keepLooping = false;
            } else if (GameCanvas.isMenuPressed()) {
                if (itemIndex == 0) {
                    useConsumable(row, col);
                    keepLooping = false;
                } else {
                    keepLooping = itemIndex == 1 ? false : itemIndex == 2 ? false : false;
                }
            } else {
                itemIndex = clampScroll(itemIndex,
                        consumableMenuItems.length, true);
            }

            drawEquipPage(gfx, equipCursor);
            drawChoiceDialog(gfx, null,
                    consumableMenuItems, itemIndex, false);
            GameLoop.finishFrame();
        }

    }

    /**
     * Armour version of runWeaponMenu without the socket entry: 0 equips, 1 opens the refine-stone
     * chooser, and the last entry closes.
     */
    private static void runArmorMenu(int row, int col) {
        int kind = equipCursor - 3;

        boolean keepLooping = true;
        int choiceIndex = 0;
        while (keepLooping) {
            TranslatedGraphics gfx = GameLoop.nextFrame();
            if (GameCanvas.isRightSoftPressed()) {
                keepLooping = false;
            } else if (GameCanvas.isMenuPressed()) {
                if (choiceIndex == 0) {
                    swapSlotItem(kind, row, col);
                    keepLooping = false;
                } else if (choiceIndex == 1) {
                    chooseRefineStone(armorGrid[row][col]);
                } else {
                    keepLooping = false;
                }
            } else {
                choiceIndex = clampScroll(choiceIndex,
                        armorMenuItems.length, true);
            }

            drawEquipPage(gfx, equipCursor);
            drawChoiceDialog(gfx, null,
                    armorMenuItems, choiceIndex, false);
            GameLoop.finishFrame();
        }

    }

    /**
     * Uses one item from consumableGrid[row][col]. Id 7 fully restores the hero and posts a
     * message. Any other id heals its power as a percentage of max HP, clamped to 0..maxHp; for
     * example, maxHp 200 and power 30 heal 60.
     */
    public static void useConsumable(int row, int col) {
        UnitData slot = consumableGrid[row][col];
        if (slot.id == 7) {
            game.restoreHp();
            game.world.showMessage("使用复活石。");
        } else {
            // heal by the item's power as a percentage of max HP
            game.hp += game.maxHp * slot.power / 100;
            game.hp = Tools.clampInt(game.hp, 0, game.maxHp);
        }

        --slot.count;
        // The slot is removed, and flushConsumableGrid called, only when the last one is used.
        if (slot.count == 0) {
            consumableGrid[row][col] = null;
            flushConsumableGrid();
        }

    }

    private static void clearConsumableSlot(int row, int col) {
        consumableGrid[row][col] = null;
    }

    private static void clearStoneSlot(int row, int col) {
        stoneGrid[row][col] = null;
    }


    // Equipment and shop screen: its images, the item grids and the drawing and input loops for them.
    public static Image skillFrameImage;
    private static Image skillIcons;
    private static Image insetEmpty;
    private static Image moneyImage;
    private static Image attributeText;
    private static Image numberFont;
    private static Image background;
    private static Image backgroundDark;
    private static Image selectedCategoryIcons;
    private static Image consumableIcons;
    private static Image refineStoneIcons;
    private static Image inlayStoneIcons;
    private static Image attributeTextAlt;
    private static Image mainUiText;
    /**
     * Five-frame strip of tab icons drawn over every tab. mainUiText gives the icon drawn over the
     * selected tab.
     */
    private static Image iconFrames;
    private static Image questionMarkImage;
    private static Image cursorImage;
    private static Image arrowIcon;
    private static Image greenNumberFont;
    private static Image redNumberFont;
    /**
     * Artifact pictures, entry i loaded from the image numbered i + 2. drawWeaponIcon picks one by
     * weapon id.
     */
    private static Image[] artifactImages;
    /**
     * Colour arguments passed with every drawImageText call in this class.
     */
    static int[] textColors;
    /**
     * Vertical scroll of drawMessageBox's text in pixels, increased by one per drawn frame. Every
     * cursor step resets it to 0, so a newly shown description starts at its top.
     */
    private static int scrollOffset;
    private static String TEXT_OK_INLAY;
    private static String TEXT_OK_BUY;
    /**
     * Item id for each armour shop cell, or -1 for an empty cell. initShopIds fills it.
     */
    static byte[][] shopArmorIds;

    /**
     * Purchase dialog for one shop cell. kind (0 weapon, 1 armour, 2 consumable, 3 stone) picks
     * the price table and the add method. With repeat set, left and right set the quantity from 0
     * to 99, wrapping; otherwise the quantity becomes 1 on the first frame that handles no key.
     * Confirming on cursor 0 buys when the gold covers the cost, and the dialog closes either way.
     */
    private static void runBuyLoop(int row, int col, boolean repeat, int kind) {
        int cursor = 0;
        int amount = 0;
        // The item id is read once, with row mapped through scrollRow by getShopItemId.
        int item = getShopItemId(kind, row, col);
        boolean running = true;
        while (running) {
            TranslatedGraphics g = GameLoop.nextFrame();
            if (GameCanvas.isRightSoftPressed()) {
                running = false;
            } else if (GameCanvas.isActionDown(GameCanvas.keyBitUp | GameCanvas.keyBitDown)) {
                // Up and down move between the confirm entry (0) and the cancel entry (1),
                // wrapping.
                cursor = clampScroll(cursor, 2, true);
            } else if (GameCanvas.isMenuPressed()) {
                if (cursor == 0) {
                    // Buy the item of the chosen kind; kinds 2 and 3 buy the chosen amount.
                    switch (kind) {
                        case 0: {
                            // Weapons and armour cost a flat price from column 6 of the hero's
                            // stat table, and exactly one is added, whatever amount holds.
                            int price = getEquipPrice(item);
                            if (game.gold >= price) {
                                game.gold -= price;
                                addWeapon(item);
                                drawCenteredText(g, null, TEXT_OK_BUY, 5, 5, false);
                            } else {
                                drawCenteredText(g, null, "您的金钱不足", 5, 5, true);
                                // drawAndWaitForInput runs command 1 with the translation reset.
                                // Its result is not used here.
                                drawAndWaitForInput(g, 1);
                            }
                            break;
                        }
                        case 1: {
                            int price = getEquipPrice(item);
                            if (game.gold >= price) {
                                game.gold -= price;
                                addArmor(item);
                                drawCenteredText(g, null, TEXT_OK_BUY, 5, 5, false);
                            } else {
                                drawCenteredText(g, null, "您的金钱不足", 5, 5, true);
                                drawAndWaitForInput(g, 1);
                            }
                            break;
                        }
                        case 2: {
                            // A quantity of 0 buys nothing, but the dialog still closes below.
                            if (amount > 0) {
                                // The gold must cover the whole total. For example, a quantity of
                                // 3 at 50 each costs 150.
                                int total = getItemPrice(item) * amount;
                                if (game.gold >= total) {
                                    game.gold -= total;
                                    addConsumable(item, amount);
                                    drawCenteredText(g, null, TEXT_OK_BUY, 5, 5, false);
                                } else {
                                    drawCenteredText(g, null, "您的金钱不足", 5, 5, true);
                                    drawAndWaitForInput(g, 1);
                                }
                            }
                            break;
                        }
                        case 3: {
                            if (amount > 0) {
                                int total = getStonePrice(item) * amount;
                                if (game.gold >= total) {
                                    game.gold -= total;
                                    addForgeItem(item, amount);
                                    drawCenteredText(g, null, TEXT_OK_BUY, 5, 5, false);
                                } else {
                                    drawCenteredText(g, null, "您的金钱不足", 5, 5, true);
                                    drawAndWaitForInput(g, 1);
                                }
                            }
                            break;
                        }
                    }
                    running = false;
                } else if (cursor == 1) {
                    running = false;
                }
            } else if (repeat) {
                // Reached only on frames where no right soft, up, down or menu press was handled.
                amount = cycleIndexRepeated(amount, 100, true);
            } else {
                amount = 1;
            }
            // cost is the unit price. drawBuyDialog multiplies it by amount when repeat is set.
            int cost = getCost(item, kind);
            // Draw the panel for the chosen kind.
            switch (kind) {
                case 0: drawWeaponShopPage(g, col, row); break;
                case 1: drawArmorShopPage(g, col, row); break;
                case 2: drawConsumableShopPage(g, col, row); break;
                case 3: drawStoneShopPage(g, col, row); break;
            }
            drawCategoryTab(kind, g);
            // The selection frame and its y match the tab layout, which is 20 px apart from y 102.
            // For example, kind 2 draws at y 142.
            g.drawImageAt(selectedCategoryIcons, 4, kind, false, false, 10, kind * 20 + 102, 0);
            drawBuyDialog(g, cursor, amount, repeat, kind, item, cost);
            drawGoldBox(g);
            GameLoop.finishFrame();
        }
    }

    /**
     * Unit price of an item of the given kind, using the same tables as runBuyLoop. Any other kind
     * gives 0.
     */
    public static int getCost(int itemId, int kind) {
        int cost = 0;
        switch (kind) {
            case 0:
                cost = getEquipPrice(itemId);
                break;
            case 1:
                cost = getEquipPrice(itemId);
                break;
            case 2:
                cost = getItemPrice(itemId);
                break;
            case 3:
                cost = getStonePrice(itemId);
                break;
        }
        return cost;
    }

    /**
     * Draws the shop icons for one category. Values outside 0..3 draw nothing.
     */
    public static void drawTab(int tab, TranslatedGraphics g) {
        switch (tab) {
            case 0:
                drawShopWeapons(g);
                return;
            case 1:
                drawShopArmor(g);
                return;
            case 2:
                drawShopConsumables(g);
                return;
            case 3:
                drawShopStones(g);
                return;
            default:
                return;
        }
    }

    /**
     * Shows the description of equipped slot 0..2 in the lower panel. The slot must hold an item.
     */
    public static void drawItemName(TranslatedGraphics g, int slot) {
        drawTitledPanel(g, 12, 115, 140, 40, true, buildItemDescription(HeroActor.unitSlots[slot].id, 0));
    }

    public static void drawBagItemInfo(TranslatedGraphics g, int row, int col, int kind) {
        // Rows 0 and 1 place the panel lower, at y 156, and the other rows at y 115.
        drawTitledPanel(g, 12, row < 2 ? 156 : 115, 140, 40, true, buildItemDescription(getSlotItemId(kind, row, col), kind));
    }

    /**
     * Draws four values right-aligned at x 145, 15 pixels apart from y 29, each compared with the
     * hero's current value. Higher uses green digits with arrow frame 0, lower uses red digits
     * with arrow frame 1, and equal uses plain digits with no arrow. The list screens pass
     * projected totals to preview a change of equipment.
     */
    public static void drawStatBars(TranslatedGraphics g, int hp, int strength, int defense, int critical) {
        // A column of four 48x11 boxes behind the numbers.
        drawTiledImage(g, 1, 4, 111, 27, 48, 11, 0, 15, null);
        setNumberText(hp);
        if (hp > game.hp) {
            g.drawImageText(greenNumberFont, textBuffer.toString(), textColors, 145, 29, TranslatedGraphics.ANCHOR_TOP_RIGHT);
            g.drawImageAt(arrowIcon, 2, 0, false, false, 145, 29, 0);
        } else if (hp < game.hp) {
            g.drawImageText(redNumberFont, textBuffer.toString(), textColors, 145, 29, TranslatedGraphics.ANCHOR_TOP_RIGHT);
            g.drawImageAt(arrowIcon, 2, 1, false, false, 145, 29, 0);
        } else {
            g.drawImageText(numberFont, textBuffer.toString(), textColors, 145, 29, TranslatedGraphics.ANCHOR_TOP_RIGHT);
        }
        setNumberText(strength);
        if (strength > game.strength) {
            g.drawImageText(greenNumberFont, textBuffer.toString(), textColors, 145, 44, TranslatedGraphics.ANCHOR_TOP_RIGHT);
            g.drawImageAt(arrowIcon, 2, 0, false, false, 145, 44, 0);
        } else if (strength < game.strength) {
            g.drawImageText(redNumberFont, textBuffer.toString(), textColors, 145, 44, TranslatedGraphics.ANCHOR_TOP_RIGHT);
            g.drawImageAt(arrowIcon, 2, 1, false, false, 145, 44, 0);
        } else {
            g.drawImageText(numberFont, textBuffer.toString(), textColors, 145, 44, TranslatedGraphics.ANCHOR_TOP_RIGHT);
        }
        setNumberText(defense);
        if (defense > game.defense) {
            g.drawImageText(greenNumberFont, textBuffer.toString(), textColors, 145, 59, TranslatedGraphics.ANCHOR_TOP_RIGHT);
            g.drawImageAt(arrowIcon, 2, 0, false, false, 145, 59, 0);
        } else if (defense < game.defense) {
            g.drawImageText(redNumberFont, textBuffer.toString(), textColors, 145, 59, TranslatedGraphics.ANCHOR_TOP_RIGHT);
            g.drawImageAt(arrowIcon, 2, 1, false, false, 145, 59, 0);
        } else {
            g.drawImageText(numberFont, textBuffer.toString(), textColors, 145, 59, TranslatedGraphics.ANCHOR_TOP_RIGHT);
        }
        setNumberText(critical);
        if (critical > game.critical) {
            g.drawImageText(greenNumberFont, textBuffer.toString(), textColors, 145, 74, TranslatedGraphics.ANCHOR_TOP_RIGHT);
            g.drawImageAt(arrowIcon, 2, 0, false, false, 145, 74, 0);
            return;
        }
        if (critical < game.critical) {
            g.drawImageText(redNumberFont, textBuffer.toString(), textColors, 145, 74, TranslatedGraphics.ANCHOR_TOP_RIGHT);
            g.drawImageAt(arrowIcon, 2, 1, false, false, 145, 74, 0);
            return;
        }
        g.drawImageText(numberFont, textBuffer.toString(), textColors, 145, 74, TranslatedGraphics.ANCHOR_TOP_RIGHT);
    }

    /**
     * Ids below 2 use artifactImages[0]; any other weaponId uses artifactImages[weaponId - 1]. For example,
     * weaponId 3 draws "/shenqi4.png". weaponId must be at most artifactImages.length.
     */
    public static void drawWeaponIcon(TranslatedGraphics g, int x, int y, int w, int h, int weaponId) {
        drawTiledImage(g, 1, 1, x, y, w, h, 0, 0, null);
        if (weaponId < 2) {
            g.drawImageCenteredAt(artifactImages[0], x, y, w, h);
        } else {
            g.drawImageCenteredAt(artifactImages[weaponId - 1], x, y, w, h);
        }
    }

    static void drawWeaponGrid(TranslatedGraphics g, int originX, int originY, int cellW, int cellH, int boxW, int boxH) {
        // Draws four rows, scrollRow-3 through scrollRow. scrollRow must be at least 3
        // and less than weaponGrid.length.
        for (int row = scrollRow - 3; row < scrollRow + 1; row++) {
            for (int col = 0; col < weaponGrid[row].length; col++) {
                if (weaponGrid[row][col] != null) {
                    // Subtracting (scrollRow - 3) * cellH puts the first visible row at
                    // originY. For example, with scrollRow 5 and cellH 19, row 2 is drawn at
                    // originY + 1. The icon frame is the id modulo 8.
                    g.drawImageAt(weaponIcons, 8, weaponGrid[row][col].id % 8, false, false, cellW * col + originX + 1, cellH * row + originY + 1 - (scrollRow - 3) * cellH, 0);
                    drawInsetBox(g, cellW * col + originX, cellH * row + originY - (scrollRow - 3) * cellH, boxW, boxH);
                }
            }
        }
    }

    /**
     * Fills the rectangle with the last colour, then outlines it at insets from the last index
     * down to 0, so colour i becomes the ring i pixels in. With three colours, the outer ring is
     * colors[0] and the fill under everything is colors[2].
     */
    public static void drawIntBorder(TranslatedGraphics g, int x, int y, int w, int h, int[] colors) {
        g.fillInsetRectColored(x, y, w, h, 0, colors[colors.length - 1]);
        int index = colors.length;
        while (true) {
            index--;
            if (index > -1) {
                g.drawRectInset(x, y, w, h, index, colors[index]);
            } else {
                return;
            }
        }
    }

    /**
     * Same first-free-cell placement and grow-and-retry as addToWeaponGrid, on armorGrid.
     */
    static void addToArmorGrid(UnitData unit) {
        for (int row = 0; row < armorGrid.length; row++) {
            for (int col = 0; col < armorGrid[row].length; col++) {
                if (armorGrid[row][col] == null) {
                    armorGrid[row][col] = unit;
                    return;
                }
            }
        }
        growItemGrid(armorGrid);
        addToArmorGrid(unit);
    }

    /**
     * Sets every cell to null in place, last row first. The array and its size are kept.
     */
    public static void clearGrid(UnitData[][] grid) {
        int row = grid.length;
        while (true) {
            row--;
            if (row <= -1) {
                return;
            }
            int col = grid[row].length;
            while (--col > -1) {
                grid[row][col] = null;
            }
        }
    }

    /**
     * Returns true only when the slot was filled. If no matching gem is found, buyInlayStone runs and
     * the dialog stays open. The right soft key closes it with false.
     */
    public static boolean confirmInlay(UnitData unit, int stoneId) {
        int sel = 0;
        boolean result = false;
        boolean loop = true;
        while (loop) {
            TranslatedGraphics g = GameLoop.nextFrame();
            if (GameCanvas.isMenuPressed()) {
                // findInlayStone searches stoneGrid for the stored id stoneId + 8.
                int[] stonePos = findInlayStone(stoneId);
                if (stonePos != null) {
                    // The socket is filled and the message shown before the stone is spent, and
                    // the dialog then closes with true.
                    unit.fillSlot(stoneId);
                    drawCenteredText(g, game.world, TEXT_OK_INLAY, 5, 5, false);
                    useStone(stonePos);
                    loop = false;
                    result = true;
                } else {
                    buyInlayStone(stoneId);
                }
            } else if (GameCanvas.isRightSoftPressed()) {
                loop = false;
                result = false;
            } else {
                sel = clampScroll(sel, 2, false);
            }
            drawFrame(g, 4, 45, 166, 90, false);
            g.drawStringColored("是否镶嵌?", 88, 70, TranslatedGraphics.ANCHOR_TOP_HCENTER, COLOR_RED);
            g.setColor(0);
            g.drawSoftKeysInRect("确定", "取消", 4, 45, 166, 90);
            GameLoop.finishFrame();
        }
        return result;
    }

    /**
     * Loads every image these screens draw. It must run before any draw method, since they use the
     * fields unchecked. The artifact array is created on the first call and reused after.
     */
    public static void loadImages() {
        background = Image.load("/ui_bg1.png");
        mainUiText = Image.load("/zhuUIwenzi.png");
        attributeTextAlt = Image.load("/shuxingUIwenzi.png");
        iconFrames = Image.load("/zhuUIwenzi1.png");
        moneyImage = Image.load("/qian.png");
        backgroundDark = Image.load("/ui_bg0.png");
        numberFont = Image.load("/UIshuzi.png");
        categoryIcons = Image.load("/wupinzongtubiao.png");
        questionMarkImage = Image.load("/wenhao.png");
        attributeText = Image.load("/shuxingUIwenzi.png");
        cursorImage = Image.load("/shouzhi.png");
        weaponIcons = Image.load("/weaponIcon.png");
        slot1Icons = Image.load("/2.png");
        skillIcons = Image.load("/jinengtubiao.png");
        statIcons = Image.load("/shuxingtubiao.png");
        slot2Icons = Image.load("/3.png");
        consumableIcons = Image.load("/buchongwupin.png");
        refineStoneIcons = Image.load("/shiquwupin.png");
        selectedCategoryIcons = Image.load("/wupinxuanzhonghoutubiao.png");
        inlayStoneIcons = Image.load("/lianhuawupin.png");
        skillFrameImage = Image.load("/jinengbiankuang.png");
        insetEmpty = Image.load("/insetEmpty.png");
        greenNumberFont = Image.load("/UIshuzilv.png");
        redNumberFont = Image.load("/UIshuzihong.png");
        arrowIcon = Image.load("/shangxiajiantou.png");
        if (artifactImages == null) {
            artifactImages = new Image[8];
        }
        for (int i = 0; i < artifactImages.length; i++) {
            // Index i loads the image numbered i + 2, so the eight entries cover numbers 2 to 9.
            artifactImages[i] = Image.load(new StringBuffer().append("/shenqi").append(i + 2).append(".png").toString());
        }
    }

    /**
     * Drops the image references. Drawing afterwards needs another loadImages call.
     */
    public static void releaseImages() {
        background = null;
        mainUiText = null;
        attributeTextAlt = null;
        iconFrames = null;
        moneyImage = null;
        backgroundDark = null;
        numberFont = null;
        categoryIcons = null;
        questionMarkImage = null;
        attributeText = null;
        cursorImage = null;
        weaponIcons = null;
        slot1Icons = null;
        skillIcons = null;
        statIcons = null;
        slot2Icons = null;
        consumableIcons = null;
        refineStoneIcons = null;
        selectedCategoryIcons = null;
        inlayStoneIcons = null;
        skillFrameImage = null;
        insetEmpty = null;
        greenNumberFont = null;
        redNumberFont = null;
        arrowIcon = null;
        if (artifactImages != null) {
            for (int i = 0; i < 7; i++) {
                artifactImages[i] = null;
            }
            artifactImages = null;
        }
    }

    /**
     * Draws one bag grid in the shop layout at (32, 105), cells 20 by 19 with 18-pixel boxes. Any
     * other tab draws nothing.
     */
    public static void drawCategoryTab(int tab, TranslatedGraphics g) {
        switch (tab) {
            case 0:
                drawWeaponGrid(g, 32, 105, 20, 19, 18, 18);
                return;
            case 1:
                drawItemGrid(g, 32, 105, 20, 19, 18, 18);
                return;
            case 2:
                drawConsumables(g, 32, 105, 20, 19, 18, 18);
                return;
            case 3:
                drawStoneGrid(g, 32, 105, 20, 19, 18, 18);
                return;
            default:
                return;
        }
    }

    /**
     * Shows a skill's name and text in a panel at y 25. runSkillGrid uses this one for skills 8
     * and above.
     */
    public static void drawDescription(TranslatedGraphics g, int index) {
        drawTitledPanel(g, 10, 25, 155, 70, true, describeSkill(index));
    }

    /**
     * Shows the description of the bag item under the cursor in a panel at y 29. row maps through
     * scrollRow, and an empty cell draws nothing.
     */
    public static void drawPriceInfo(TranslatedGraphics g, int row, int col, int kind) {
        drawTitledPanel(g, 14, 29, 140, 40, true, buildItemDescription(getSlotItemId(kind, row, col), kind));
    }

    /**
     * A dark fill bordered 2 pixels in, with the same three outlines as drawInsetBox drawn over
     * it.
     */
    static void drawBorderedBox(TranslatedGraphics g, int x, int y, int w, int h) {
        g.fillRectBorderColored(x, y, w, h, 2, COLOR_DARK_GREY);
        g.drawRectOutlineColored(1, x, y, w, h, COLOR_LIGHT_GREY);
        g.drawRectInset(x, y, w, h, 1, COLOR_LIGHT_GREY);
        g.drawRectOutlineColored(1, x + 1, y + 1, w - 2, h - 2, COLOR_GREY);
    }

    static void drawItemGrid(TranslatedGraphics g, int originX, int originY, int cellW, int cellH, int boxW, int boxH) {
        // Shows the same four-row window as the weapon grid, with the same bounds on scrollRow.
        for (int row = scrollRow - 3; row < scrollRow + 1; row++) {
            for (int col = 0; col < armorGrid[row].length; col++) {
                if (armorGrid[row][col] != null) {
                    // Ids up to 16 take their icon from slot1Icons and higher ids from
                    // slot2Icons. Both use the frame id modulo 8.
                    if (armorGrid[row][col].id <= 16) {
                        g.drawImageAt(slot1Icons, 8, armorGrid[row][col].id % 8, false, false, cellW * col + originX + 1, cellH * row + originY + 1 - (scrollRow - 3) * cellH, 0);
                    } else {
                        g.drawImageAt(slot2Icons, 8, armorGrid[row][col].id % 8, false, false, cellW * col + originX + 1, cellH * row + originY + 1 - (scrollRow - 3) * cellH, 0);
                    }
                    drawInsetBox(g, cellW * col + originX, cellH * row + originY - (scrollRow - 3) * cellH, boxW, boxH);
                }
            }
        }
    }

    /**
     * Full-screen text viewer. The title is centred in the top 25 pixels, and the text, wrapped to
     * the canvas width less 26, is drawn at x 13 in a clipped body with one line per line height
     * plus 7. Holding up or down scrolls 10 pixels a frame, and the right soft key leaves.
     */
    public static void showTextPanel(String title, String text) {
        int panelWidth = GameCanvas.getCanvasWidth();
        int clipWidth = GameCanvas.getCanvasWidth();
        int bodyTop = 25;
        int bodyHeight = (GameCanvas.getCanvasHeight() - 25) - 30;
        String[] lines = Tools.splitText(text, '|', GameCanvas.getCanvasWidth() - 26);
        String[] altLines = Tools.splitText("打包信息", '|', GameCanvas.getCanvasWidth() - 26);
        int lineHeight = TextMetrics.getInstance().getLineHeight() + 7;
        int scrollY = bodyTop;
        boolean loop = true;
        int[] sequence = {GameCanvas.keyBitUp, GameCanvas.keyBitUp, GameCanvas.keyBitDown, GameCanvas.keyBitDown,
                GameCanvas.keyBitLeft, GameCanvas.keyBitRight, GameCanvas.keyBitLeft, GameCanvas.keyBitRight,
                GameCanvas.keyBitNum7, GameCanvas.keyBitNum9, GameCanvas.keyBitNum7, GameCanvas.keyBitNum9};
        int sequenceIndex = 0;
        int timeout = 0;
        while (loop) {
            int newScrollY = scrollY;
            TranslatedGraphics g = GameLoop.nextFrame();
            if (GameCanvas.isKeyDown(GameCanvas.keyBitUp)) {
                // Scrolling up stops at bodyTop, the unscrolled position.
                if (scrollY + 10 < bodyTop) {
                    newScrollY = scrollY + 10;
                } else {
                    newScrollY = bodyTop;
                }
            } else if (GameCanvas.isKeyDown(GameCanvas.keyBitDown)) {
                // Texts of five lines or fewer never scroll down. Otherwise the floor leaves the
                // last five lines visible: with 8 lines of 20 pixels and bodyTop 25, it is 25 -
                // 160 + 100 = -35.
                if (lines.length > 5) {
                    newScrollY = (bodyTop + (-(lineHeight * lines.length))) + (lineHeight * 5);
                    if (scrollY - 10 > newScrollY) {
                        newScrollY = scrollY - 10;
                    }
                }
            }
            if (GameCanvas.isRightSoftPressed()) {
                loop = false;
            }
            // Entering the whole key sequence in time swaps the text for the packaging info.
            if (GameCanvas.isActionDown(sequence[sequenceIndex])) {
                sequenceIndex++;
                timeout = 0;
                if (sequenceIndex > sequence.length - 1) {
                    // A complete entry swaps in the other lines and jumps back to the top.
                    lines = altLines;
                    newScrollY = 25;
                    timeout = 0;
                    sequenceIndex = 0;
                }
            } else {
                // Only the expected key is checked. A correct key restarts the timeout, and the
                // twelfth frame in a row without it resets progress to the first key, because the
                // counter must first pass 10.
                if (timeout > 10) {
                    sequenceIndex = 0;
                    timeout = 0;
                } else {
                    timeout++;
                }
            }
            g.setColor(0);
            g.fillRect(0, 0, GameCanvas.getCanvasWidth(), GameCanvas.getCanvasHeight());
            g.setColor(65535);
            g.drawStringCentered(title, 0, 0, panelWidth, bodyTop);
            g.setColor(16777215);
            int[] clip = g.setClipRect(0, 25, clipWidth, bodyHeight);
            for (int i = 0; i < lines.length; i++) {
                // Lines off the canvas are skipped, and the clip limits the rest to the body.
                int yPos = i * lineHeight + newScrollY;
                if (yPos > 0 && yPos < GameCanvas.getCanvasHeight()) {
                    g.drawString(lines[i], 13, yPos, TranslatedGraphics.ANCHOR_TOP_LEFT);
                }
            }
            g.setClipFrom(clip);
            g.setColor(16777215);
            g.drawSoftKeys(null, "返回");
            GameLoop.finishFrame();
            // The offset used this frame becomes the base for the next frame's scroll.
            scrollY = newScrollY;
        }
    }

    /**
     * Places unit in the first null cell, growing when full. Unlike addConsumable it never merges
     * stacks, so loadLevelData and flushConsumableGrid rebuild the grid item by item through it.
     */
    static void addToConsumableGrid(UnitData unit) {
        for (int row = 0; row < consumableGrid.length; row++) {
            for (int col = 0; col < consumableGrid[row].length; col++) {
                if (consumableGrid[row][col] == null) {
                    consumableGrid[row][col] = unit;
                    return;
                }
            }
        }
        growItemGrid(consumableGrid);
        addToConsumableGrid(unit);
    }

    /**
     * Returns {row, col} of the first null cell in row order. When every cell is filled, row
     * equals grid.length and col is 0. saveInventory writes these as the number of full rows and
     * the cell count of the last row.
     */
    public static int[] findFreeSlot(UnitData[][] grid) {
        int[] result = new int[2];
        boolean found = false;
        int col = 0;
        int row = 0;
        for (int i = 0; i < grid.length; i++) {
            for (int j = 0; j < grid[i].length; j++) {
                if (grid[i][j] == null) {
                    found = true;
                    col = j;
                    break;
                }
            }
            if (found) {
                break;
            }
            row++;
        }
        result[0] = row;
        result[1] = col;
        return result;
    }

    /**
     * Moves value by -1 for an up press and +1 for a down press (both in one frame cancel out) and
     * resets scrollOffset on either, then wraps or clamps to 0..max-1. For example, value 0 with
     * up gives max - 1 when wrapping and stays 0 when clamping.
     */
    public static int clampScroll(int value, int max, boolean wrap) {
        if (GameCanvas.isActionDown(GameCanvas.keyBitUp)) {
            scrollOffset = 0;
            value--;
        }
        if (GameCanvas.isActionDown(GameCanvas.keyBitDown)) {
            scrollOffset = 0;
            value++;
        }
        return wrap ? Tools.wrapInt(value, 0, max - 1) : Tools.clampInt(value, 0, max - 1);
    }

    public static void drawInfoText(TranslatedGraphics g, int index) {
        drawTitledPanel(g, 10, 130, 155, 70, true, describeSkill(index));
    }

    /**
     * Full armour shop frame: layout with tab 1 marked, item icons, the cursor at col and row,
     * gold, and either the hovered item's description or an empty frame. Here row and col index
     * shopArmorIds directly, without the scrollRow shift.
     */
    public static void drawArmorShopPage(TranslatedGraphics g, int col, int row) {
        drawShopScreen(g, 1);
        drawShopArmor(g);
        drawSlotCell(g, col, row);
        drawGoldBox(g);
        if (shopArmorIds[row][col] != -1) {
            drawHintBox(g, shopArmorIds[row][col], 1);
        } else {
            drawBackdrop(g);
        }
    }

    /**
     * Draws the four category icons 20 pixels apart, then the selected one again on top.
     */
    public static void drawTabIcons(TranslatedGraphics g, int x, int y, int selected) {
        int i = 0;
        while (i < 4) {
            g.drawImageAt(categoryIcons, 4, i, false, false, x, y + (i * 20), 0);
            i++;
        }
        g.drawImageAt(categoryIcons, 4, selected, false, false, x, y + (selected * 20), 0);
    }

    /**
     * Outline only, no fill: a light outer ring, a light ring one pixel in, and a grey outline
     * inset by one.
     */
    static void drawInsetBox(TranslatedGraphics g, int x, int y, int w, int h) {
        g.drawRectOutlineColored(1, x, y, w, h, COLOR_LIGHT_GREY);
        g.drawRectInset(x, y, w, h, 1, COLOR_LIGHT_GREY);
        g.drawRectOutlineColored(1, x + 1, y + 1, w - 2, h - 2, COLOR_GREY);
    }



    /**
     * Three state bytes, saved in this order after the gem grid.
     * One state per weapon pack, set to 2 by commands 3-5 and reloaded from saved data.
     * Per-slot state read by runArtifactShop, indexed 0 to 2.
     */
    static byte[] itemStates = {
        0, 0, 0
    };
    /**
     * Seventeen rows of seven shorts from loadSkillTable. Columns 0 and 2 hold prerequisite skill
     * ids (-1 for none) with minimum levels in columns 1 and 3. Column 6 is copied into
     * skillLevels by resetForNewGame and compared by isUnlocked.
     */
    public static short[][] skillTable;
    /**
     * Skill ids treated as active by isActiveSkill. The index of an id here, not the id, is passed
     * to drawHeroPreview.
     */
    public static final byte[] activeSkillIds;
    static String[] activeSkillMenuItems;
    static String[] passiveSkillMenuItems;
    /**
     * Eight rows from loadItemTable, indexed by consumable or refine-stone id. Column 0 is the
     * price and column 1 the rate drawRefineDialog shows as a percentage.
     */
    static short[][] itemTable;
    /**
     * Four rows from loadInlayStoneTable, indexed by the stored inlay id minus 8. Column 0 is the
     * price.
     */
    static short[][] inlayStoneTable;
    /**
     * Fill colour of the grid panel on the shop, bag and equipment pages.
     */
    static int gridPanelColor;
    /**
     * Left edge of the 176x208 menu area, centred on the canvas in the static block.
     */
    public static int dialogX;
    public static int dialogY;
    /**
     * Shop id maps in the same 4x6 shape as the bags, -1 for empty, filled by initShopIds.
     */
    static byte[][] shopWeaponIds;
    static byte[][] shopConsumableIds;
    static byte[][] shopStoneIds;
    /**
     * Selected system-menu tab, 0..4. It chooses which handler openSystemMenu calls and which tab
     * drawMenuFrame highlights, and only stepMenuTab changes it.
     */
    static int menuTab;

    // Draws the four visible rows ending at scrollRow, each item with its count.
    static void drawConsumables(TranslatedGraphics g, int originX, int originY, int cellW, int cellH, int boxW, int boxH)
    {
        // Draws rows scrollRow - 3 through scrollRow, so scrollRow must be at least 3 and
        // below consumableGrid.length. Subtracting (scrollRow - 3) * cellH puts the top visible row
        // at y = originY.
        for (int row = scrollRow - 3; row < scrollRow + 1; row++)
        {
            for (int col = 0; col < consumableGrid[row].length; col++)
            {
                if (consumableGrid[row][col] == null)
                {
                    continue;
                }

                // Consumable ids start at 5, so (id - 5) % 4 gives id 5 frame 0 and id 7 frame 2.
                g.drawImageAt(consumableIcons, 4, (consumableGrid[row][col].id - 5) % 4,
                        false, false, cellW * col + originX + 1, cellH * row + originY + 1 - (scrollRow - 3) * cellH, 0);
                drawInsetBox(g, cellW * col + originX, cellH * row + originY - (scrollRow - 3) * cellH, boxW, boxH);
                setNumberText(consumableGrid[row][col].count);
                // The count is anchored bottom-right, one icon height right of and below the
                // icon's corner.
                g.drawImageText(numberFont, textBuffer.toString(), textColors, (cellW * col + originX + 1)
                        + consumableIcons.getHeight(), (cellH * row + originY + 1)
                        + consumableIcons.getHeight() - (scrollRow - 3) * cellH, TranslatedGraphics.ANCHOR_BOTTOM_RIGHT);
            }

        }

    }

    // Each grid is written as its last row and column, then its items six to a row.
    public static void saveInventory(DataOutputStream out)
    {
        try
        {
            // For example, 8 packed weapons give row 1 and column 2, written as row 0 with six
            // items and then row 1 with two.
            int freeSlot[] = findFreeSlot(weaponGrid);
            int lastRow = freeSlot[0];
            int lastCol = freeSlot[1];
            out.writeShort(lastRow);
            out.writeShort(lastCol);
            for (int row = 0; row < lastRow + 1; row++)
            {
                int cols = row != lastRow ? 6 : lastCol;
                for (int col = 0; col < cols; col++)
                {
                    UnitData weapon = weaponGrid[row][col];
                    out.writeShort(weapon.id);
                    out.writeShort(weapon.level);
                    // A weapon also carries its sockets: a length byte, then one byte per socket,
                    // as readWeapon expects.
                    out.writeByte(weapon.slots.length);
                    for (int slot = 0; slot < weapon.slots.length; slot++)
                    {
                        out.writeByte(weapon.slots[slot]);
                    }
                }
            }
            freeSlot = findFreeSlot(armorGrid);
            lastRow = freeSlot[0];
            lastCol = freeSlot[1];
            out.writeShort(lastRow);
            out.writeShort(lastCol);
            for (int row = 0; row < lastRow + 1; row++)
            {
                int cols = row != lastRow ? 6 : lastCol;
                for (int col = 0; col < cols; col++)
                {
                    // Armour is stored as id and level only.
                    UnitData armor = armorGrid[row][col];
                    out.writeShort(armor.id);
                    out.writeShort(armor.level);
                }
            }
            freeSlot = findFreeSlot(consumableGrid);
            lastRow = freeSlot[0];
            lastCol = freeSlot[1];
            out.writeShort(lastRow);
            out.writeShort(lastCol);
            for (int row = 0; row < lastRow + 1; row++)
            {
                int cols = row != lastRow ? 6 : lastCol;
                for (int col = 0; col < cols; col++)
                {
                    // Consumables and stones are stored as id and count.
                    UnitData item = consumableGrid[row][col];
                    out.writeShort(item.id);
                    out.writeShort(item.count);
                }
            }

            // A stone used up by a refine or an inlay leaves its cell empty; packing the grid
            // first keeps the stones after it.
            flushStoneGrid();
            freeSlot = findFreeSlot(stoneGrid);
            lastRow = freeSlot[0];
            lastCol = freeSlot[1];
            out.writeShort(lastRow);
            out.writeShort(lastCol);
            for (int row = 0; row < lastRow + 1; row++)
            {
                int cols = row != lastRow ? 6 : lastCol;
                for (int col = 0; col < cols; col++)
                {
                    UnitData stone = stoneGrid[row][col];
                    out.writeShort(stone.id);
                    out.writeShort(stone.count);
                }
            }
            // itemStates follow the four grids, then the three equipped items: the weapon with its
            // sockets, then two armour pieces. loadLevelData reads in exactly this order.
            for (int i = 0; i < itemStates.length; i++)
            {
                out.writeByte(itemStates[i]);
            }
            UnitData equipped = HeroActor.unitSlots[0];
            out.writeShort(equipped.id);
            out.writeShort(equipped.level);
            out.writeByte(equipped.slots.length);
            for (int i = 0; i < equipped.slots.length; i++)
            {
                out.writeByte(equipped.slots[i]);
            }
            equipped = HeroActor.unitSlots[1];
            out.writeShort(equipped.id);
            out.writeShort(equipped.level);
            equipped = HeroActor.unitSlots[2];
            out.writeShort(equipped.id);
            out.writeShort(equipped.level);
        }
        catch (IOException e)
        {
            // A write error is printed, and the rest of the record is not written.
            e.printStackTrace();
        }
    }

    static void addToStoneGrid(UnitData unit)
    {
        // First-null-cell placement on stoneGrid. Unlike addForgeItem it never merges stacks.
        for (int i = 0; i < stoneGrid.length; i++)
        {
            for (int j = 0; j < stoneGrid[i].length; j++)
            {
                if (stoneGrid[i][j] == null)
                {
                    stoneGrid[i][j] = unit;
                    return;
                }
            }

        }

        // The retry ends only when a null cell can be reached through stoneGrid after the grow.
        growItemGrid(stoneGrid);
        addToStoneGrid(unit);
    }

    /**
     * Left steps back and right steps forward; pressing both in one frame cancels out. With a
     * count of 4, index 3 stepped forward becomes 0 when wrapping and stays 3 when clamping.
     */
    public static int cycleIndex(int index, int count, boolean wrap)
    {
        if (GameCanvas.isActionDown(GameCanvas.keyBitLeft))
        {
            scrollOffset = 0;
            index--;
        }
        if (GameCanvas.isActionDown(GameCanvas.keyBitRight))
        {
            scrollOffset = 0;
            index++;
        }
        return wrap ? Tools.wrapInt(index, 0, count - 1) : Tools.clampInt(index, 0, count - 1);
    }

    /**
     * Shared backdrop of the shop pages: content fill, menu frame, grid panel, the four category
     * icons, and the selected one drawn over them.
     */
    public static void drawShopScreen(TranslatedGraphics g, int selectedTab)
    {
        fillContentArea(g);
        drawMenuFrame(g);
        // setTranslateY returns the previous offset, which is restored so only the grid panel is
        // shifted down by 62.
        int previousY = g.setTranslateY(62);
        drawGridPanel(g, gridPanelColor, false);
        g.setTranslateY(previousY);
        for (int tab = 0; tab < 4; tab++)
        {
            g.drawImageAt(categoryIcons, 4, tab, false, false, 10, 20 * tab + 102, 0);
        }
        // The selected frame is drawn over tab selectedTab, so selectedTab is expected to be in 0..3.
        g.drawImageAt(selectedCategoryIcons, 4, selectedTab, false, false, 10, 20 * selectedTab + 102, 0);
    }

    /**
     * Drawn over the equipment page when a stone is missing. stoneKind 0 names refine stones and
     * any other value inlay stones, followed by the purchase question.
     */
    public static void drawBuyStoneDialog(TranslatedGraphics g, int cursor, int stoneKind)
    {
        drawEquipPage(g, equipCursor);
        drawFrame(g, 4, 45, 166, 90, false);
        if (stoneKind == 0)
        {
            g.drawStringColored("炼化石不足", 88, 54, TranslatedGraphics.ANCHOR_TOP_HCENTER, 0);
        } else
        {
            g.drawStringColored("镶嵌石不足", 88, 54, TranslatedGraphics.ANCHOR_TOP_HCENTER, 0);
        }
        g.drawStringColored("是否购买?", 88, 54 + linePitch(2), TranslatedGraphics.ANCHOR_TOP_HCENTER, 0);
        g.drawSoftKeysInRect("确定", "取消", 4, 45, 166, 90);
    }

    /**
     * Draws the hero sprite at (x, y) for one frame, then puts its position back. On tab 2 the
     * sprite plays skill skillIndex, and elsewhere animation 2. It also clears mirroring and
     * advances the animation; openSystemMenu restores those when the menu closes.
     */
    public static void drawHeroPreview(TranslatedGraphics g, int x, int y, int skillIndex)
    {
        int oldX = game.posX;
        int oldY = game.posY;
        game.setMirrorX(false);
        if (menuTab == 2)
        {
            game.useSkill(skillIndex);
        } else
            if (menuTab == 0)
            {
                game.setAnimation(2, false);
            } else
            {
                game.setAnimation(2, false);
            }
        game.setPosition(x, y);
        game.nextFrame();
        game.draw(g, 0, 0);
        game.setPosition(oldX, oldY);
    }

    // Ids below 8 use the five-frame image, the rest the four-frame one.
    static void drawStoneGrid(TranslatedGraphics g, int originX, int originY, int cellW, int cellH, int boxW, int boxH)
    {
        for (int row = scrollRow - 3; row < scrollRow + 1; row++)
        {
            for (int col = 0; col < stoneGrid[row].length; col++)
            {
                if (stoneGrid[row][col] == null)
                {
                    continue;
                }
                // Ids 0..7 are refine stones, framed by id % 5. Higher ids are inlay stones framed
                // by id % 4, so id 8 is frame 0 and id 11 is frame 3.
                if (stoneGrid[row][col].id < 8)
                {
                    g.drawImageAt(refineStoneIcons, 5, stoneGrid[row][col].id % 5, false, false, cellW * col + originX + 1, cellH * row + originY + 1 - (scrollRow - 3) * cellH, 0);
                } else
                {
                    g.drawImageAt(inlayStoneIcons, 4, stoneGrid[row][col].id % 4, false, false, cellW * col + originX + 1, cellH * row + originY + 1 - (scrollRow - 3) * cellH, 0);
                }
                drawInsetBox(g, cellW * col + originX, cellH * row + originY - (scrollRow - 3) * cellH, boxW, boxH);
                setNumberText(stoneGrid[row][col].count);
                // The count is offset by refineStoneIcons' height for both images.
                g.drawImageText(numberFont, textBuffer.toString(), textColors, (cellW * col + originX + 1) + refineStoneIcons.getHeight(), (cellH * row + originY + 1) + refineStoneIcons.getHeight() - (scrollRow - 3) * cellH, TranslatedGraphics.ANCHOR_BOTTOM_RIGHT);
            }

        }

    }

    /**
     * Socket picker for one weapon. Weapon id 0 only shows a message. Left and right move over
     * weapon.slots, wrapping. The menu key on an empty socket (-1) opens the inlay-stone list, and
     * on a filled one calls skipFilledSlot. The right soft key leaves.
     */
    private static void chooseGemSlot(UnitData weapon)
    {
        if (weapon.id == 0)
        {
            drawCenteredText(GameCanvas.getRenderer(), null, "武器无镶嵌槽。", 5, 5, false);
            return;
        }
        boolean running = true;
        for (int slot = 0; running;)
        {
            TranslatedGraphics g = GameLoop.nextFrame();
            if (GameCanvas.isRightSoftPressed())
            {
                running = false;
            } else
            if (GameCanvas.isMenuPressed()) {
                if (weapon.slots[slot] == -1) {
                    chooseInlayStone(weapon);
                } else {
                    skipFilledSlot(weapon);
                }
            } else {
                slot = cycleIndex(slot, weapon.slots.length, true);
            }
            drawEquipPage(g, equipCursor);
            drawSocketPanel(g, weapon, slot);
            GameLoop.finishFrame();
        }

    }

    /**
     * Same as cycleIndex, but each step is read with GameCanvas.isActionDownOrRepeated instead of
     * isActionDown.
     */
    public static int cycleIndexRepeated(int index, int count, boolean wrap) {
        if (GameCanvas.isActionDownOrRepeated(GameCanvas.keyBitLeft)) {
            scrollOffset = 0;
            index--;
        }
        if (GameCanvas.isActionDownOrRepeated(GameCanvas.keyBitRight)) {
            scrollOffset = 0;
            index++;
        }
        return wrap ? Tools.wrapInt(index, 0, count - 1) : Tools.clampInt(index, 0, count - 1);
    }

      /**
       * Reads an armour record written by saveInventory: id, then level. defenseAtLevel is called
       * with the stored level and its return is discarded.
       */
      public static UnitData readArmor(DataInputStream dataInputStream) throws IOException{
          
          short id = dataInputStream.readShort();
          UnitData armor = new UnitData(id);
          armor.level = dataInputStream.readShort();
          armor.defenseAtLevel(armor.level);
          return armor;
      }

    public static void drawArtifactInfo(TranslatedGraphics g, int id) {
        System.out.println("id  " + id);
        // Callers pass an id two below its row in unitDefs and equipTexts.
        id += 2;
        // A box at (60, 30) holds the picture, and the name is drawn centred under it.
        drawTiledImage(g, 1, 1, 60, 30, 94, 60, 0, 0, null);
        int unitDef = HeroActor.statTable[id][7];
        drawWeaponIcon(g, 60, 0 + 30, 94, 60, id);
        g.drawStringColored(equipTexts[id][0], 94 + 15, 93 + 33, TranslatedGraphics.ANCHOR_BOTTOM_HCENTER, -1);
    }

    public static void drawConsumableShopPage(TranslatedGraphics g, int column, int row) {
        drawShopScreen(g, 2);
        drawShopConsumables(g);
        drawSlotCell(g, column, row);
        drawGoldBox(g);
        // shopConsumableIds is indexed row first (row), then column (column); -1 marks an empty cell.
        if (shopConsumableIds[row][column] != -1) {
            drawHintBox(g, shopConsumableIds[row][column], 2);
        } else {
            drawBackdrop(g);
        }
    }

    /**
     * Heals potion.power percent of max HP through the static hero fields, clamps it to 0..maxHp,
     * and takes one from the count.
     */
    public static void usePotion(UnitData potion)
    {
        HeroActor.hp += HeroActor.maxHp * potion.power / 100;
        HeroActor.hp = Tools.clampInt(HeroActor.hp, 0, HeroActor.maxHp);
        if (--potion.count == 0)
        {
        }
    }

    /**
     * Creates a weapon of id and places it by the same first-free-cell rule as addToWeaponGrid.
     */
    static void addWeapon(int id)
    {
        for (int row = 0; row < weaponGrid.length; row++)
        {
            for (int col = 0; col < weaponGrid[row].length; col++)
            {
                if (weaponGrid[row][col] == null)
                {
                    UnitData weapon = new UnitData(id);
                    weaponGrid[row][col] = weapon;
                    return;
                }
            }

        }

        // Same rule as addToStoneGrid: the recursion ends only when the grow leaves a null cell reachable
        // through weaponGrid.
        growItemGrid(weaponGrid);
        addWeapon(id);
    }

    /**
     * Creates an armour piece of id and places it like addToArmorGrid, growing the grid when full.
     */
    static void addArmor(int id)
    {
        for (int row = 0; row < armorGrid.length; row++)
        {
            for (int col = 0; col < armorGrid[row].length; col++)
            {
                if (armorGrid[row][col] == null)
                {
                    UnitData armor = new UnitData(id);
                    armorGrid[row][col] = armor;
                    return;
                }
            }

        }

        growItemGrid(armorGrid);
        addArmor(id);
    }

    /**
     * Maps kind 0..3 to the current weapon, armour, consumable or stone grid, and anything else to
     * null. The array returned is the live one, which growItemGrid replaces, so call this again
     * after any add.
     */
    public static UnitData[][] getGrid(int kind)
    {
        UnitData grid[][] = null;
        switch (kind)
        {
        case 0:
            grid = weaponGrid;
            break;

        case 1:
            grid = armorGrid;
            break;

        case 2:
            grid = consumableGrid;
            break;

        case 3:
            grid = stoneGrid;
            break;

        default:
            break;
        }
        return grid;
    }

    /**
     * Maps kind 0..3 to the weapon, armour, consumable or stone shop map, and anything else to
     * null.
     */
    public static byte[][] getShopIds(int kind)
    {
        byte ids[][] = null;
        switch (kind)
        {
        case 0:
            ids = shopWeaponIds;
            break;

        case 1:
            ids = shopArmorIds;
            break;

        case 2:
            ids = shopConsumableIds;
            break;

        case 3:
            ids = shopStoneIds;
            break;

        default:
            break;
        }
        return ids;
    }

    /**
     * Name and text of a consumable or refine stone joined with '|'. id must be within itemTexts'
     * 8 rows.
     */
    static String describeItem(int id)
    {
        return (new StringBuffer()).append(itemTexts[id][0]).append("|").append(itemTexts[id][1]).toString();
    }

    public static int weaponIconFrame(int id)
    {
        // Java's % keeps the sign of id, so the result ranges from -7 to 7.
        return id % 8;
    }

    /**
     * Frame in the eight-frame strip for the first armour slot, chosen the same way as
     * weaponIconFrame.
     */
    public static int slot1IconFrame(int id)
    {
        return id % 8;
    }

    public static int slot2IconFrame(int id)
    {
        return id % 8;
    }

    // Binds skill skill to one of the four shortcut keys.
    private static void bindSkillShortcut(int skill)
    {
        int key = 0;
        boolean running = true;
        do
        {
            if (!running)
            {
                break;
            }
            TranslatedGraphics g = GameLoop.nextFrame();
            if (GameCanvas.isRightSoftPressed())
            {
                running = false;
            } else
            if (GameCanvas.isMenuPressed())
            {
                // The translation is moved to the origin so the message box draws in canvas
                // coordinates, then put back.
                int translation[] = g.setTranslation(0, 0);
                // Only a skill with a level above 0 is bound to key. The loop stays open either
                // way.
                if (skillLevels[skill] > 0)
                {
                    showPagedMessage(game.world, "操作成功", 5, 5, false);
                    game.bindSkill(skill, key);
                } else
                {
                    showPagedMessage(game.world, "该技能尚未学习", 5, 5, false);
                }
                g.setTranslationFrom(translation);
            } else
            {
                // key picks one of the four shortcut keys and wraps.
                key = cycleIndex(key, 4, true);
            }
            drawSkillGrid(g);
            drawShortcutMenu(g, key);
            GameLoop.finishFrame();
        } while (true);
    }

    /**
     * Returns {row, col} of the first stoneGrid cell holding a TYPE_GEM unit with this id,
     * scanning rows in order, or null when there is none.
     */
    private static int[] findRefineStone(int stoneId)
    {
        for (int row = 0; row < stoneGrid.length; row++)
        {
            for (int col = 0; col < stoneGrid[row].length; col++)
            {
                UnitData stone = stoneGrid[row][col];
                if (stone == null || stone.type != UnitData.TYPE_GEM || stone.id != stoneId)
                {
                    continue;
                }
                return (new int[] {
                    row, col
                });
            }

        }

        return null;
    }

    /**
     * Same search as findRefineStone for a TYPE_INLAY_STONE unit.
     */
    private static int[] findInlayStone(int stoneId)
    {
        for (int row = 0; row < stoneGrid.length; row++)
        {
            for (int col = 0; col < stoneGrid[row].length; col++)
            {
                UnitData stone = stoneGrid[row][col];
                // Inlay stones are stored under id stoneId + 8, matching buyInlayStone.
                if (stone == null || stone.type != UnitData.TYPE_INLAY_STONE || stone.id != stoneId + 8)
                {
                    continue;
                }
                return (new int[] {
                    row, col
                });
            }

        }

        return null;
    }

    /**
     * Buy prompt for one refine stone. The menu key buys when the gold covers the price: one stone
     * is added, the price deducted and the prompt closed. The right soft key closes without
     * buying.
     */
    private static void buyRefineStone(int i)
    {
        int j = getRefineStonePrice(i);
        boolean flag = false;
        int k = 0;
        boolean flag1 = true;
        while (flag1)
        {
            TranslatedGraphics g = GameLoop.nextFrame();
            if (GameCanvas.isMenuPressed())
            {
                if (HeroActor.gold >= 1 * j)
                {
                    flag = true;
                } else
                {
                    drawCenteredText(g, null, "您的金钱不足", 5, 5, true);
                    // applyCommand adds gold for command 1, so a successful grant lets the
                    // purchase go ahead on this same frame.
                    flag = drawAndWaitForInput(g, 1);
                }
            } else
                if (GameCanvas.isRightSoftPressed())
                {
                    flag1 = false;
                } else
                {
                    k = clampScroll(k, 2, true);
                }
            if (flag)
            {
                addForgeItem(i, 1);
                HeroActor.gold -= 1 * j;
                flag1 = false;
            }
            drawBuyStoneDialog(g, k, 0);
            GameLoop.finishFrame();
        }
    }

    // Inlay stones are stored under id i + 8.
    private static void buyInlayStone(int i)
    {
        // Same flow as buyRefineStone, priced from inlayStoneTable and stored under the shifted
        // id.
        int j = getInlayStonePrice(i);
        boolean flag = false;
        int k = 0;
        boolean flag1 = true;
        while (flag1)
        {
            TranslatedGraphics g = GameLoop.nextFrame();
            if (GameCanvas.isMenuPressed())
            {
                if (HeroActor.gold >= 1 * j)
                {
                    flag = true;
                } else
                {
                    drawCenteredText(g, null, "您的金钱不足", 5, 5, true);
                    flag = drawAndWaitForInput(g, 1);
                }
            } else
                if (GameCanvas.isRightSoftPressed())
                {
                    flag1 = false;
                } else
                {
                    k = clampScroll(k, 2, true);
                }
            if (flag)
            {
                addForgeItem(i + 8, 1);
                HeroActor.gold -= 1 * j;
                flag1 = false;
            }
            drawBuyStoneDialog(g, k, 1);
            GameLoop.finishFrame();
        }
    }

    /**
     * Menu for a passive skill. Entry 0 spends a point with stats refreshed (quiet false), and any
     * confirm then closes.
     */
    private static void runPassiveSkillMenu(int skill)
    {
        int choice = 0;
        boolean running = true;
        while (running)
        {
            TranslatedGraphics g = GameLoop.nextFrame();
            if (GameCanvas.isRightSoftPressed())
            {
                running = false;
            } else
                if (GameCanvas.isMenuPressed())
                {
                    if (choice == 0)
                    {
                        upgradeSkill(skill, g, false);
                    }
                    running = false;
                } else
                {
                    choice = clampScroll(choice, passiveSkillMenuItems.length, true);
                }
            drawSkillGrid(g);
            drawChoiceDialog(g, null, passiveSkillMenuItems, choice, false);
            GameLoop.finishFrame();
        }
    }

    /**
     * Menu for an active skill. Entry 0 spends a point without refreshing stats and closes, entry
     * 1 opens shortcut binding and returns here, and the last entry closes.
     */
    private static void runActiveSkillMenu(int skill)
    {
        int choice = 0;
        boolean running = true;
        while (running)
        {
            TranslatedGraphics g = GameLoop.nextFrame();
            if (GameCanvas.isRightSoftPressed())
            {
                running = false;
            } else
                if (GameCanvas.isMenuPressed())
                {
                    if (choice == 0)
                    {
                        upgradeSkill(skill, g, true);
                        running = false;
                    } else
                        if (choice == 1)
                        {
                            bindSkillShortcut(skill);
                        } else
                            {
                                running = false;
                            }
                } else
                {
                    choice = clampScroll(choice, activeSkillMenuItems.length, true);
                }
            drawSkillGrid(g);
            drawChoiceDialog(g, null, activeSkillMenuItems, choice, false);
            GameLoop.finishFrame();
        }
    }

    /**
     * Linear search of activeSkillIds, from the end.
     */
    private static boolean isActiveSkill(int skill)
    {
        boolean found = false;
        int index = activeSkillIds.length;
        while (--index > -1)
        {
            if (skill == activeSkillIds[index])
            {
                found = true;
                break;
            }
        }
        return found;
    }

    // Returns 0 when the id is not found.
    private static int indexOfActiveSkill(int skill)
    {
        int index = activeSkillIds.length;
        while (--index > -1)
        {
            if (skill == activeSkillIds[index])
            {
                return index;
            }
        }
        index = 0;
        return index;
    }

    private static int getRefineStonePrice(int stoneId)
    {
        // Price of a refine stone is column 0 of its itemTable row.
        return itemTable[stoneId][0];
    }

    private static int getInlayStonePrice(int stoneId)
    {
        return inlayStoneTable[stoneId][0];
    }

    private static void idleLoop(int i)
    {
        while (true)
        {
            GameLoop.nextFrame();
            GameLoop.finishFrame();
        }
    }

    /**
     * Equipment price is column 6 of the hero's stat table row for id.
     */
    private static int getEquipPrice(int id)
    {
        return HeroActor.statTable[id][6];
    }

    // The file holds the column count, then that many shorts for every row.
    static void loadInlayStoneTable(String path)
    {
        DataInputStream stream = Tools.openStream(path);
        try
        {
            short columns = stream.readShort();
            // The row count comes from inlayStoneTable, not the file, and each row must hold at least
            // columns entries. A read failure leaves the table partly filled.
            for (int row = 0; row < inlayStoneTable.length; row++)
            {
                for (int col = 0; col < columns; col++)
                {
                    inlayStoneTable[row][col] = stream.readShort();
                }
            }
            stream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private static int getItemPrice(int id)
    {
        return itemTable[id][0];
    }

    /**
     * Ids 8 and above are inlay stones, read from inlayStoneTable row id - 8. For example, id 10
     * reads inlayStoneTable[2][0], and lower ids read itemTable.
     */
    private static int getStonePrice(int id)
    {
        return (id >= 8) ?  (inlayStoneTable[id - 8][0]) : (itemTable[id][0]);
    }

    /**
     * Blocks until the menu key (true) or the right soft key (false). It draws text in a 176x208
     * frame at dialogX and dialogY, with a soft-key label in each bottom corner.
     */
    public static boolean confirmDialog(String text)
    {
        boolean confirmed = false;
        boolean running = true;
        while (running)
        {
            TranslatedGraphics g = GameLoop.nextFrame();
            if (GameCanvas.isMenuPressed())
            {
                confirmed = true;
                running = false;
            } else
                if (GameCanvas.isRightSoftPressed())
                {
                    confirmed = false;
                    running = false;
                }
            drawFrame(g, dialogX, dialogY, 176, 208, false);
            g.drawStringAnchored(text, dialogX, dialogY, 176, 208, 0);
            g.drawStringColored("确定", dialogX + 4, (dialogY + 208) - 5, TranslatedGraphics.ANCHOR_BOTTOM_LEFT, 0);
            g.drawString("取消", (dialogX + 176) - 4, (dialogY + 208) - 5, TranslatedGraphics.ANCHOR_BOTTOM_RIGHT);
            GameLoop.finishFrame();
        }
        return confirmed;
    }

    // Each row holds up to two required skills with their minimum levels; -1 means none.
    private static boolean canMeetRequirement(int skill)
    {
        boolean met = true;
        int firstSkill = skillTable[skill][0];
        int secondSkill = skillTable[skill][2];
        // With no first prerequisite the skill is always allowed, whatever column 2 holds. With
        // one, its level is checked against column 1, and with two, both must be met. For example,
        // a row starting 3, 2, -1 needs skill 3 at level 2 or more.
        if (firstSkill != -1)
        {
            if (secondSkill == -1)
            {
                if (skillLevels[firstSkill] < skillTable[skill][1])
                {
                    met = false;
                }
            } else
            {
                int firstLevel = skillLevels[firstSkill];
                int secondLevel = skillLevels[secondSkill];
                if (firstLevel < skillTable[skill][1] || secondLevel < skillTable[skill][3])
                {
                    met = false;
                }
            }
        }
        return met;
    }

	/**
	 * Centre of each skill icon, 16 in a 4x4 grid plus one below, set by initNodePositions.
	 * drawLink joins these points.
	 */
	public static short[][] nodePositions;
	/**
	 * Name and description per skill, from loadSkillTexts.
	 */
	public static String[][] skillTexts;
	/**
	 * Five values edited by applySettings and listed by drawStatusPanel. Each wraps within the
	 * matching settingChoiceCounts entry.
	 */
	static byte[] settingBytes;

	/**
	 * Black full-screen page with the text lines centred 25 pixels apart. The left soft key
	 * returns true and the right soft key false.
	 */
	public static boolean showConfirm(String text) {
		String[] lines = Tools.splitText(text, '|', GameCanvas.getCanvasWidth());
		boolean confirmed = false;
		boolean running = true;

		while (running) {
			TranslatedGraphics gfx = GameLoop.nextFrame();
			if (GameCanvas.isLeftSoftPressed()) {
				confirmed = true;
				running = false;
			} else if (GameCanvas.isRightSoftPressed()) {
				confirmed = false;
				running = false;
			}

			gfx.fillScreen(0);
			// (height - n * 25) >> 1 centres the block. Four lines on a 208-pixel canvas start at
			// 54.
			int top = GameCanvas.getCanvasHeight() - lines.length * 25 >> 1;

			for (int line = 0; line < lines.length; ++line) {
				gfx.drawStringColored(lines[line], GameCanvas.getCanvasWidth()
						>> 1, line * 25 + top, TranslatedGraphics.ANCHOR_TOP_HCENTER, -1);
			}

			gfx.drawSoftKeys("确定", "取消");
			GameLoop.finishFrame();
		}

		return confirmed;
	}

	static void loadNamePairs(String path) {
		int row = 0;
		DataInputStream stream = Tools.openStream(path);

		try {
			stream.readShort();

			// The leading short is read and discarded. The row count comes from equipTexts.length,
			// so the file must hold at least that many pairs. If it runs short, the IOException is
			// caught and rows already filled are kept.
			for (; row < equipTexts.length; ++row) {
				equipTexts[row][0] = stream.readUTF();
				equipTexts[row][1] = stream.readUTF();
			}

			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads a column count, then that many UTF strings for each of itemTexts' 8 rows. The row
	 * count comes from the array, not the file, and a read error keeps the rows already filled.
	 */
	static void loadTextTable(String path) {
		DataInputStream stream = Tools.openStream(path);

		try {
			short columns = stream.readShort();

			for (int row = 0; row < itemTexts.length; ++row) {
				for (int column = 0; column < columns; ++column) {
					itemTexts[row][column] = stream.readUTF();
				}
			}

			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Name and text of skill index, joined with '|'.
	 */
	public static String describeSkill(int index) {
		return new StringBuffer().append(skillTexts[index][0]).append("|").append(skillTexts[index][1]).toString();
	}

	public static boolean isUnlocked(int index) {
		// A skill counts as unlocked once its level reaches column 6 of its skillTable row.
		return skillLevels[index] >= skillTable[index][6];
	}

	/**
	 * Line height of the font plus value. Dialogs use it as their row spacing, mostly with 2.
	 */
	public static int linePitch(int value) {
		return TextMetrics.getInstance().getLineHeight() + value;
	}

	/**
	 * Nothing is granted while enabled is false, but the hero sprite is still rendered.
	 * The record is saved only after a grant.
	 */
	public static boolean applyCommand(int command) {
		boolean unlocked;
		if (enabled) {
			// GameConstants.unlockFeature decides whether the command grants anything.
			unlocked = GameConstants.unlockFeature(command);
		} else {
			unlocked = false;
		}

		// The world is redrawn on the shared renderer before the grant is applied.
		TranslatedGraphics gfx = GameCanvas.getRenderer();
		game.world.renderFrame(gfx);
		if (unlocked) {
			switch (command) {
				case 1:
					game.addGoldDirect(GameConstants.packCoins1);
					// Each gold grant raises the next one by 5000.
					GameConstants.packCoins1 += 5000;
					break;
				case 2:
					GameScene.displayValue += GameConstants.packGems2;
					// Each grant of command 2 gives one more than the last.
					GameConstants.packGems2++;
					break;
				case 3:
					// Commands 3 to 5 add weapons 2, 4 and 8, the ids in artifactIdsLessTwo plus
					// 2, and set that artifact's state to 2, which runArtifactShop treats as
					// owned.
					addWeapon(2);
					itemStates[0] = 2;
					break;
				case 4:
					addWeapon(4);
					itemStates[1] = 2;
					break;
				case 5:
					addWeapon(8);
					itemStates[2] = 2;
					break;
				case 6:
					GameConstants.counterA = 1;
					break;
				case 7:
					HeroActor.restoreHp();
					break;
				case 8:
					GameConstants.stateFlag = 2;
					break;
				case 9:
					// Raises the level by upgradeLevels, then adds 2 to the amount the next grant
					// uses.
					game.setLevel(HeroActor.level + GameConstants.upgradeLevels);
					GameConstants.upgradeLevels += 2;
					break;
				default:
					break;
			}

			GameMenuScreen.saveRecord(2);
		}

		return unlocked;
	}

	/**
	 * Replaces textBuffer's content with the decimal digits of value. Callers read
	 * textBuffer.toString() straight after.
	 */
	static void setNumberText(int value) {
		textBuffer.delete(0, textBuffer.length());
		textBuffer.append(value);
	}

	/**
	 * Up and down move back and forward one step, and both held in the same frame cancel out.
	 * Either move resets scrollOffset. The result is kept within 0..count-1, wrapping or clamping
	 * as chosen.
	 */
	public static int wrapIndex(int index, int count, boolean wrap) {
		if (GameCanvas.isActionDownOrRepeated(GameCanvas.keyBitUp)) {
			scrollOffset = 0;
			--index;
		}

		if (GameCanvas.isActionDownOrRepeated(GameCanvas.keyBitDown)) {
			scrollOffset = 0;
			++index;
		}

		return wrap ? Tools.wrapInt(index, 0, count - 1) : Tools.clampInt(index, 0, count - 1);
	}

	/**
	 * Row of five refine stones, 25 pixels apart from x 30, with the highlight on index and the
	 * description of that stone below.
	 */
	public static void drawRefineMenu(TranslatedGraphics gfx, int index) {
		drawFrame(gfx, 8, 40, 160, 120, false);
		gfx.drawStringColored("请选择炼化石", 88, TranslatedGraphics.textOffsetEnabled ? 37 : 46, TranslatedGraphics.ANCHOR_TOP_HCENTER, 0);
		int rowY = linePitch(2) + 46;
		drawTiledImage(gfx, 5, 1, 30, rowY, 20, 20, 25, 2, null);

		for (int stone = 0; stone < 5; ++stone) {
			gfx.drawImageAt(refineStoneIcons, 5, stone, false, false, stone * 25 + 30 + 2, rowY + 2, 0);
		}

		drawBackdropFrame(gfx, index * 25 + 31, rowY, 20);
		drawTitledPanel(gfx, 16, 100, 144, 40, true, describeItem(index));
	}

	/**
	 * Description panel at the top of the shop pages. An id of -1 draws nothing, because
	 * buildItemDescription gives null for it.
	 */
	public static void drawHintBox(TranslatedGraphics gfx, int itemId, int tab) {
		drawTitledPanel(gfx, 12, 30, 152, 64, true, buildItemDescription(itemId, tab));
	}

	/**
	 * Left and right pick one of five refine stones, wrapping. The left soft key opens the refine
	 * dialog for that stone, which returns here, and the right soft key leaves.
	 */
	private static void chooseRefineStone(UnitData unit) {
		int index = 0;
		boolean running = true;

		while (running) {
			TranslatedGraphics gfx = GameLoop.nextFrame();
			if (GameCanvas.isLeftSoftPressed()) {
				runRefineLoop(unit, index);
			} else if (GameCanvas.isRightSoftPressed()) {
				running = false;
			} else {
				index = cycleIndex(index, 5, true);
			}

			drawEquipPage(gfx, equipCursor);
			drawRefineMenu(gfx, index);
			GameLoop.finishFrame();
		}

	}

	/**
	 * Same file layout as loadTextTable, read as shorts into itemTable's 8 rows.
	 */
	static void loadItemTable(String path) {
		DataInputStream stream = Tools.openStream(path);

		try {
			short columns = stream.readShort();

			for (int row = 0; row < itemTable.length; ++row) {
				for (int column = 0; column < columns; ++column) {
					itemTable[row][column] = stream.readShort();
				}
			}

			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same file layout, read as shorts into skillTable's 17 rows.
	 */
	static void loadSkillTable(String path) {
		DataInputStream stream = Tools.openStream(path);

		try {
			short columns = stream.readShort();

			for (int row = 0; row < skillTable.length; ++row) {
				for (int column = 0; column < columns; ++column) {
					skillTable[row][column] = stream.readShort();
				}
			}

			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same file layout, read as UTF strings into skillTexts' 17 rows.
	 */
	static void loadSkillTexts(String path) {
		DataInputStream stream = Tools.openStream(path);

		try {
			short columns = stream.readShort();

			for (int row = 0; row < skillTexts.length; ++row) {
				for (int column = 0; column < columns; ++column) {
					skillTexts[row][column] = stream.readUTF();
				}
			}

			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same file layout, read as UTF strings into inlayStoneTexts' 4 rows.
	 */
	static void loadDescriptions(String path) {
		DataInputStream stream = Tools.openStream(path);

		try {
			short columns = stream.readShort();

			for (int row = 0; row < inlayStoneTexts.length; ++row) {
				for (int column = 0; column < columns; ++column) {
					inlayStoneTexts[row][column] = stream.readUTF();
				}
			}

			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Black page with the lines centred 25 pixels apart, shown until any key is down.
	 */
	public static void showMessage(String text) {
		boolean running = true;
		String[] lines = Tools.splitText(text, '|', GameCanvas.getCanvasWidth());

		while (running) {
			TranslatedGraphics gfx = GameLoop.nextFrame();
			if (GameCanvas.isAnyKeyDown()) {
				running = false;
			}

			gfx.fillScreen(0);
			int top = GameCanvas.getCanvasHeight() - lines.length * 25 >> 1;

			for (int line = 0; line < lines.length; ++line) {
				gfx.drawStringColored(lines[line], GameCanvas.getCanvasWidth()
						>> 1, line * 25 + top, TranslatedGraphics.ANCHOR_TOP_HCENTER, -1);
			}

			GameLoop.finishFrame();
		}

	}

	/**
	 * Draws the music frame and its title under a translation to dialogX and dialogY, then
	 * restores the translation.
	 */
	public static void drawMusicToggle(TranslatedGraphics gfx, int index) {
		int[] savedTranslation = gfx.setTranslation(dialogX, dialogY);
		drawFrame(gfx, 16, 57, 138, 92, false);
		gfx.drawStringColored("音乐开关", 84, 88, TranslatedGraphics.ANCHOR_BOTTOM_HCENTER, 0);
		gfx.setTranslationFrom(savedTranslation);
	}

	/**
	 * Stone shop frame, built like drawArmorShopPage with tab 3 marked.
	 */
	public static void drawStoneShopPage(TranslatedGraphics gfx, int column, int row) {
		drawShopScreen(gfx, 3);
		drawShopStones(gfx);
		drawSlotCell(gfx, column, row);
		drawGoldBox(gfx);
		if (shopStoneIds[row][column] != -1) {
			drawHintBox(gfx, shopStoneIds[row][column], 3);
		} else {
			drawBackdrop(gfx);
		}

	}

	/**
	 * Left and right pick one of four inlay stones. The left soft key asks confirmInlay and closes
	 * only if the stone was set, and the right soft key leaves.
	 */
	private static void chooseInlayStone(UnitData unit) {
		int index = 0;
		boolean running = true;

		while (running) {
			TranslatedGraphics gfx = GameLoop.nextFrame();
			if (GameCanvas.isLeftSoftPressed()) {
				if (confirmInlay(unit, index)) {
					running = false;
				}
			} else if (GameCanvas.isRightSoftPressed()) {
				running = false;
			} else {
				index = cycleIndex(index, 4, true);
			}

			drawEquipPage(gfx, equipCursor);
			drawInlayStoneMenu(gfx, index);
			GameLoop.finishFrame();
		}

	}

	/**
	 * Equipment page: frame, status screen, then the cursor. Index 0..2 gets animated bands on the
	 * equipped slot icon at y 26, 46 or 66, and index 3..6 gets the selected category icon at y
	 * 116 + 20 * (index - 3).
	 */
	private static void drawEquipPage(TranslatedGraphics gfx, int index) {
		drawMenuFrame(gfx);
		drawStatusScreen(gfx, false, gridPanelColor);

		if (index > 2) {
			int tab = index - 3;
			gfx.drawImageAt(selectedCategoryIcons, 4, tab, false, false, 11, tab * 20 + 116, 0);
		} else {
			drawColorBands(gfx, 14, index * 20 + 26, 18, 18, cursorColors);
		}

		// Which grid is drawn follows equipCursor, not the index argument.
		switch (equipCursor - 3) {
			case 0:
				drawWeaponGrid(gfx, 32, 119, 20, 19, 18, 18);
				break;
			case 1:
				drawItemGrid(gfx, 32, 119, 20, 19, 18, 18);
				break;
			case 2:
				drawConsumables(gfx, 32, 119, 20, 19, 18, 18);
				break;
			case 3:
				drawStoneGrid(gfx, 32, 119, 20, 19, 18, 18);
				break;
			default:
				break;
		}

	}

	/**
	 * Weapon shop frame, built like drawArmorShopPage with tab 0 marked.
	 */
	public static void drawWeaponShopPage(TranslatedGraphics gfx, int column, int row) {
		drawShopScreen(gfx, 0);
		drawShopWeapons(gfx);
		drawSlotCell(gfx, column, row);
		drawGoldBox(gfx);
		if (shopWeaponIds[row][column] != -1) {
			drawHintBox(gfx, shopWeaponIds[row][column], 0);
		} else {
			drawBackdrop(gfx);
		}

	}

	private static void skipFilledSlot(UnitData unit) {
	}

	/**
	 * Same layout as drawEquipPage without the status screen, with a static green square in place
	 * of the animated cursor.
	 */
	private static void drawStageRow(TranslatedGraphics gfx, int index) {
		drawMenuFrame(gfx);

		for (int tab = 0; tab < 4; ++tab) {
			gfx.drawImageAt(categoryIcons, 4, tab, false, false, 11, tab * 20 + 116, 0);
		}

		if (index > 2) {
			int tab = index - 3;
			gfx.drawImageAt(selectedCategoryIcons, 4, tab, false, false, 11, tab * 20 + 116, 0);
		} else {
			gfx.drawRectColored(14, index * 20 + 26, 18, 18, 65280);
		}

		switch (equipCursor - 3) {
			case 0:
				drawWeaponGrid(gfx, 32, 119, 20, 19, 18, 18);
				break;
			case 1:
				drawItemGrid(gfx, 32, 119, 20, 19, 18, 18);
				break;
			case 2:
				drawConsumables(gfx, 32, 119, 20, 19, 18, 18);
				break;
			case 3:
				drawStoneGrid(gfx, 32, 119, 20, 19, 18, 18);
				break;
			default:
				break;
		}

	}

	/**
	 * Shifts only the grid panel down 42 pixels and draws it with colour -1, then draws the weapon
	 * shop icons at their usual place.
	 */
	public static void drawEquipSlots(TranslatedGraphics gfx, int column, int row) {
		int previousY = gfx.setTranslateY(42);
		drawGridPanel(gfx, -1, false);
		gfx.setTranslateY(previousY);
		drawShopWeapons(gfx);
	}

	/**
	 * Four key slots, 40 pixels apart from x 18. Each bound key shows its skill icon, bands mark
	 * the key at index, and the key digits are drawn over the slots.
	 */
	private static void drawShortcutMenu(TranslatedGraphics gfx, int index) {
		drawFrame(gfx, 9, 70, 159, 66, false);
		gfx.drawStringColored("设置快捷键", 88, 75, TranslatedGraphics.ANCHOR_TOP_HCENTER, 255);
		drawTiledImage(gfx, 4, 1, 18, 101, 25, 25, 40, 0, null);

		for (int slot = 0; slot < HeroActor.skillBindings.length; ++slot) {
		}

		// A negative binding marks a free key.
		for (int slot = HeroActor.skillBindings.length; --slot > -1; ) {
			if (HeroActor.skillBindings[slot] > -1) {
				gfx.drawImageAt(skillIcons, 17, HeroActor.boundSkillIds[slot], false, false, slot * 40 + 18 + 2, 103, 0);
			}
		}

		drawColorBands(gfx, index * 40 + 18, 101, 25, 25, cursorColors);
		drawSkillKeyLabels(gfx, 18, 101, 40, numberFont);
	}

	/**
	 * Animated cursor on shop cell col, row. Cells are 20 by 19 from (32, 105).
	 */
	public static void drawSlotCell(TranslatedGraphics gfx, int column, int row) {
		drawColorBands(gfx, column * 20 + 32, row * 19 + 105, 18, 18, cursorColors);
	}

	/**
	 * Reads a weapon record written by saveInventory: id, level, a socket count and that many
	 * socket bytes. The new unit's slots array must be at least that long.
	 */
	public static UnitData readWeapon(DataInputStream stream) throws IOException {
		short id = stream.readShort();
		UnitData unit = new UnitData(id);
		short level = stream.readShort();
		byte slotCount = stream.readByte();

		for (int slot = 0; slot < slotCount; ++slot) {
			unit.slots[slot] = stream.readByte();
		}

		unit.level = level;
		return unit;
	}

	/**
	 * Four inlay stones, 30 pixels apart from x 30. The description is for id index + 8, the
	 * stored id of that stone.
	 */
	public static void drawInlayStoneMenu(TranslatedGraphics gfx, int index) {
		drawFrame(gfx, 8, 25, 160, 166, false);
		gfx.drawStringColored("请选择镶嵌石", 88, 29, TranslatedGraphics.ANCHOR_TOP_HCENTER, 0);
		drawTiledImage(gfx, 4, 1, 30, 60, 20, 20, 30, 0, null);

		for (int stone = 0; stone < 4; ++stone) {
			gfx.drawImageAt(inlayStoneIcons, 4, stone, false, false, stone * 30 + 30 + 2, 62, 0);
		}

		drawBackdropFrame(gfx, index * 30 + 31, 60, 20);
		drawTitledPanel(gfx, 19, 100, 140, 80, true, buildItemDescription(index + 8, 3));
	}

	/**
	 * Draws the line from skill from to its prerequisite to, red unless to has reached the
	 * required level. A to of -1 draws nothing. The level comes from column 1 or 3, depending on
	 * whether to sits in column 0 or column 2.
	 */
	static void drawLink(TranslatedGraphics gfx, int from, int to) {
		if (to != -1) {
			gfx.setColor(COLOR_RED);
			int requiredLevel;
			if (skillTable[from][0] == to) {
				requiredLevel = skillTable[from][1];
			} else if (skillTable[from][2] == to) {
				requiredLevel = skillTable[from][3];
			} else {
				// If to is in neither column the level is 0, which any skill meets.
				requiredLevel = 0;
			}

			if (hasLevelRequirement(to, requiredLevel)) {
				gfx.setColor(39236);
			}

			gfx.drawLine(nodePositions[from][0], nodePositions[from][1], nodePositions[to][0], nodePositions[to][1]);
		}

	}

	/**
	 * A 123x82 panel with a 6x4 grid of 18-pixel boxes: the bag layout with no items.
	 */
	public static void drawMiniBadge(TranslatedGraphics gfx, int x, int y) {
		gfx.fillRectColored(x, y, 123, 82, gridPanelColor);
		drawTiledImage(gfx, 6, 4, x + 3, y + 5, 18, 18, 20, 19, null);
		gfx.drawRectColored(x, y, 123, 82, 0);
	}

	/**
	 * Rebuilds the inventory from a record written by saveInventory. The grids are reset to empty
	 * 4x6 first and grow as items are added. Each grid is read as its full-row count and last-row
	 * count followed by its items, then itemStates, then the three equipped items. A read error is
	 * printed, and whatever was read before it stays.
	 */
	public static void loadLevelData(DataInputStream stream) {
		resetItemGrids();
		try {
			short equipPages = stream.readShort();
			short equipLast = stream.readShort();

			for (int page = 0; page < equipPages + 1; ++page) {
				// Every row but the last holds six items, and the last holds equipLast. For
				// example, 1 and 2 read 6 + 2 = 8 weapons.
				short count = page == equipPages ? equipLast : (short) 6;

				for (int entry = 0; entry < count; ++entry) {
					addToWeaponGrid(readWeapon(stream));
				}
			}

			short itemPages = stream.readShort();
			short itemLast = stream.readShort();

			for (int page = 0; page < itemPages + 1; ++page) {
				short count = page == itemPages ? itemLast : (short) 6;

				for (int entry = 0; entry < count; ++entry) {
					addToArmorGrid(readArmor(stream));
				}
			}

			short storagePages = stream.readShort();
			short storageLast = stream.readShort();

			for (int page = 0; page < storagePages + 1; ++page) {
				short count = page == storagePages ? storageLast : (short) 6;

				for (int entry = 0; entry < count; ++entry) {
					short id = stream.readShort();
					short amount = stream.readShort();
					addToConsumableGrid(new UnitData(id, amount));
				}
			}

			short gemPages = stream.readShort();
			short gemLast = stream.readShort();

			for (int page = 0; page < gemPages + 1; ++page) {
				short count = page == gemPages ? gemLast : (short) 6;

				for (int entry = 0; entry < count; ++entry) {
					short id = stream.readShort();
					short amount = stream.readShort();
					addToStoneGrid(new UnitData(id, amount));
				}
			}

			// itemStates and the equipped items follow in the order saveInventory writes them.
			for (int state = 0; state < itemStates.length; ++state) {
				itemStates[state] = stream.readByte();
			}

			// A fresh three-slot array is installed before the equipped items are read.
			HeroActor.unitSlots = null;
			HeroActor.unitSlots = new UnitData[3];
			UnitData equipped = readWeapon(stream);
			UnitData first = readArmor(stream);
			UnitData second = readArmor(stream);
			HeroActor.unitSlots[0] = equipped;
			HeroActor.unitSlots[1] = first;
			HeroActor.unitSlots[2] = second;
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Scrolling text in a full-screen panel with a yes soft key, plus a no soft key when withNo is
	 * set. The left soft key returns true and the right soft key false. Lines are 23 pixels apart,
	 * wrapped to the panel width less 12.
	 */
	public static boolean showTextDialog(String text, boolean withNo) {
		boolean result = false;
		int panelW = GameCanvas.getCanvasWidth() - 40;
		int panelH = GameCanvas.getCanvasHeight() - 50;
		int panelX = GameCanvas.getCanvasWidth() - panelW >> 1;
		int panelY = GameCanvas.getCanvasHeight() - panelH >> 1;
		int baseY = panelY + 7 + 0;
		String[] lines = Tools.splitText(text, '|', panelW - 12);
		int scrollY = baseY;
		TranslatedGraphics renderer;

		while (true) {
			renderer = GameLoop.nextFrame();
			if (GameCanvas.isLeftSoftPressed()) {
				result = true;
				break;
			}

			if (GameCanvas.isRightSoftPressed()) {
				result = false;
				break;
			}

			int targetScroll;
			if (GameCanvas.isKeyDown(GameCanvas.keyBitUp)) {
				// Scrolling up stops at baseY, the unscrolled top.
				if (scrollY + 10 < baseY) {
					scrollY += 10;
					targetScroll = scrollY;
				} else {
					targetScroll = baseY;
				}
			} else if (GameCanvas.isKeyDown(GameCanvas.keyBitDown) && lines.length > 5) {
				// lowest scroll position; the text stops there
				targetScroll = lines.length * -23 + baseY + 115;
				// For example, 10 lines with baseY 32 give a floor of -83. Each frame moves 10
				// pixels toward it until the next step would pass it.
				if (scrollY - 10 > targetScroll) {
					scrollY -= 10;
					targetScroll = scrollY;
				}
			} else {
				targetScroll = scrollY;
			}

			drawPanel(renderer, 0, 0, GameCanvas.getCanvasWidth(), GameCanvas.getCanvasHeight(), true, false);
			renderer.setColor(0);
			int[] savedClip = renderer.setClipRect(panelX, panelY, panelW, panelH);

			for (int i = 0; i < lines.length; ++i) {
				int lineY = i * 23 + targetScroll;
				if (lineY > panelY && lineY < panelY + panelH) {
					renderer.drawString(lines[i], panelX + 6, lineY, TranslatedGraphics.ANCHOR_TOP_LEFT);
				}
			}

			renderer.setClipFrom(savedClip);
			if (withNo) {
				renderer.drawSoftKeys("是", "否");
			} else {
				renderer.drawSoftKeys("是", "");
			}

			GameLoop.finishFrame();
			scrollY = targetScroll;
		}

		// After either soft key the renderer is painted dark grey before returning.
		renderer.fillRectColored(0, 0, GameCanvas.getCanvasWidth(), GameCanvas.getCanvasHeight(), COLOR_DARK_GREY);
		return result;
	}

	/**
	 * Settings page: labels at the left, each settingBytes value right-aligned at x 151 on rows
	 * linePitch(2) apart, and animated bands on the selected row.
	 */
	public static void drawStatusPanel(TranslatedGraphics gfx, int row, int index) {
		drawFrame(gfx, 0, 0, 176, 208, true);
		gfx.drawStringColored("剧情值：", 3, 3, 0, 0);
		gfx.drawStringColored("场景值：", 3, linePitch(2) + 3, 0, 0);
		gfx.drawStringColored("等级值：", 3, linePitch(2) * 2 + 3, 0, 0);
		gfx.drawStringColored("无敌：", 3, linePitch(2) * 3 + 3, 0, 0);
		gfx.drawStringColored("开启真实计费：", 3, linePitch(2) * 4 + 3, 0, 0);
		gfx.drawStringColored(new StringBuffer().append("var：").append(GameLoop.frameIndexTable[1]).toString(), 3, linePitch(2) * 5 + 3, 0, 0);

		for (int setting = 0; setting < settingBytes.length; ++setting) {
			setNumberText(settingBytes[setting]);
			gfx.drawStringColored(textBuffer.toString(), 151, linePitch(2) * setting + 3, TranslatedGraphics.ANCHOR_TOP_RIGHT, 0);
		}

		drawColorBands(gfx, 103, linePitch(2) * row + 1, 60, linePitch(4), cursorColors);
	}

	/**
	 * Spends one stone at position. At 0 the cell becomes empty, leaving a gap that flushStoneGrid
	 * closes later.
	 */
	public static void useStone(int[] position) {
		int row = position[0];
		int column = position[1];
		stoneGrid[row][column].count--;
		if (stoneGrid[row][column].count == 0) {
			stoneGrid[row][column] = null;
		}

	}

	public static void drawBackdrop(TranslatedGraphics gfx) {
		drawFrame(gfx, 14, 29, 150, 65, true);
	}

	/**
	 * Gold counter at the bottom right: a box, the coin image, and the hero's gold right-aligned
	 * at x 159.
	 */
	public static void drawGoldBox(TranslatedGraphics gfx) {
		drawBorderedBox(gfx, 113, 185, 48, 11);
		gfx.drawImage(moneyImage, 115, 186, 0);
		setNumberText(HeroActor.gold);
		gfx.drawImageText(numberFont, textBuffer.toString(), textColors, 159, 187, TranslatedGraphics.ANCHOR_TOP_RIGHT);
	}

	/**
	 * Draws the weapon shop's icons. Rows move up 19 pixels for each step scrollRow is above 3.
	 */
	public static void drawShopWeapons(TranslatedGraphics gfx) {
		for (int row = 0; row < shopWeaponIds.length; ++row) {
			for (int column = 0; column < shopWeaponIds[row].length; ++column) {
				if (shopWeaponIds[row][column] != -1) {
					gfx.drawImageAt(weaponIcons, 8, shopWeaponIds[row][column] % 8, false, false, column * 20 + 32 + 1, row * 19 + 105 + 1 - (scrollRow - 3) * 19, 0);
				}
			}
		}

	}



    private static Image statPageImage;
    /**
     * When false, applyCommand grants nothing. applySettings sets it from setting 4.
     */
    static boolean enabled = true;
    /**
     * Entries of the artifact buy menu. runArtifactShop treats index 0 as buy and 1 as close.
     */
    static String[] buyMenu;
    static int mainScreenMode;
    /**
     * Light fill used for content areas and frame centres.
     */
    static int accentColor;
    // number of choices for each entry of settingBytes
    static final byte[] settingChoiceCounts;

    /**
     * Cursor over the bag grid picked by equipCursor, with the same paged up and down scrolling as
     * runWeaponList. The right soft key leaves.
     */
    private static void browseSlots() {
        int kind = equipCursor - 3;
        int running = 1;
        int col = 0;
        int row = 0;

        while (running != 0) {
            TranslatedGraphics g = GameLoop.nextFrame();
            if (GameCanvas.isRightSoftPressed()) {
                running = 0;
            } else if (GameCanvas.isActionDown(GameCanvas.keyBitUp)) {
                scrollOffset = 0;
                --row;
                if (row == -1) {
                    UnitData[][] grid = getGrid(kind);
                    // The page index starts at 3, and stepMenuTab and runOptionMenu reset
                    // it to 3. Moving up past row 0 goes back one page and lands on row 0. From
                    // page 3 it wraps to the last row of the grid and lands on row 3.
                    if (scrollRow - 3 > 0) {
                        --scrollRow;
                        row = 0;
                    } else if (scrollRow - 3 == 0) {
                        scrollRow = grid.length - 1;
                        row = 3;
                    }
                }
            } else if (GameCanvas.isActionDown(GameCanvas.keyBitDown)) {
                scrollOffset = 0;
                ++row;
                if (row == 4) {
                    UnitData[][] grid = getGrid(kind);
                    if (scrollRow < grid.length - 1) {
                        ++scrollRow;
                        row = 3;
                    } else if (scrollRow == grid.length - 1) {
                        scrollRow = 3;
                        row = 0;
                    }
                }
            } else if (GameCanvas.isActionDown(GameCanvas.keyBitRight | GameCanvas.keyBitLeft)) {
                // Only a press that includes left or right reaches here, since up and down are
                // handled above.
                col = cycleIndexRepeated(col, 6, true);
            } else if (GameCanvas.isMenuPressed() && getSlotItemId(kind, row, col) != -1) {
            }

            drawEquipPage(g, equipCursor);
            drawBackdropFrame(g, col * 20 + 32, row * 19 + 119, 18);
            drawBagItemInfo(g, row, col, kind);
            GameLoop.finishFrame();
        }

    }

    /**
     * Compacts the consumable grid. It collects every item in row order, empties all cells, then
     * re-adds the items in that order, so gaps move to the end and items keep their order. Stacks
     * are not merged.
     */
    public static void flushConsumableGrid() {
        UnitData[] items = new UnitData[consumableGrid.length * 6];
        int count = 0;

        for(int row = 0; row < consumableGrid.length; ++row) {
            for(int col = 0; col < consumableGrid[row].length; ++col) {
                if(consumableGrid[row][col] != null) {
                    items[count] = consumableGrid[row][col];
                    ++count;
                }
            }
        }

        for(int row = 0; row < consumableGrid.length; ++row) {
            for(int col = 0; col < consumableGrid[row].length; ++col) {
                if(consumableGrid[row][col] != null) {
                    consumableGrid[row][col] = null;
                }
            }
        }

        for(int i = 0; i < items.length; ++i) {
            addToConsumableGrid(items[i]);
        }

    }

    public static void flushStoneGrid() {
        UnitData[] items = new UnitData[stoneGrid.length * 6];
        int count = 0;

        // Same compaction as flushConsumableGrid, re-adding through addToStoneGrid.
        for(int row = 0; row < stoneGrid.length; ++row) {
            for(int col = 0; col < stoneGrid[row].length; ++col) {
                if(stoneGrid[row][col] != null) {
                    items[count] = stoneGrid[row][col];
                    ++count;
                }
            }
        }

        for(int row = 0; row < stoneGrid.length; ++row) {
            for(int col = 0; col < stoneGrid[row].length; ++col) {
                if(stoneGrid[row][col] != null) {
                    stoneGrid[row][col] = null;
                }
            }
        }

        for(int i = 0; i < items.length; ++i) {
            addToStoneGrid(items[i]);
        }

    }

    /**
     * Shortcut picker drawn over the equipment page. Left and right choose between two keys, the
     * menu key shows a success message, and the right soft key leaves.
     */
    private static void handleUseItem() {
        int running = 1;
        int choice = 0;

        while (running != 0) {
            TranslatedGraphics g = GameLoop.nextFrame();
            if (GameCanvas.isRightSoftPressed()) {
                running = 0;
            } else if (GameCanvas.isActionDown(GameCanvas.keyBitRight | GameCanvas.keyBitLeft)) {
                choice = cycleIndexRepeated(choice, 2, true);
            } else if (GameCanvas.isMenuPressed()) {
                int[] translation = g.setTranslation(0, 0);
                showPagedMessage(game.world, "操作成功", 5, 5, false);
                g.translateBy(translation);
            }

            drawEquipPage(g, equipCursor);
            drawShortcutMenu(g, choice);
            drawColorBands(g, choice * 40 + 57, 101, 18, 18, cursorColors);
            GameLoop.finishFrame();
        }

    }

    private static int bagGridKind() {
        int kind = equipCursor - 3;
        // Floors equipCursor - 3 at 0. For example, equipCursor 2 gives 0 and equipCursor 5 gives 2.
        return kind < 0 ? 0 : kind;
    }

    /**
     * Artifact page loop. Left and right choose one of three artifacts, wrapping. On the menu key,
     * states 0 and 2 show a message only, and state 1 opens the buy menu, whose first entry runs
     * command 3, 4 or 5 for artifact 0, 1 or 2. The right soft key leaves.
     */
    private static void runArtifactShop() {
        int var0 = 0;
        int var1 = 1;
        int var2 = 0;

        while (var1 != 0) {
            TranslatedGraphics var3 = GameLoop.nextFrame();
            if (GameCanvas.isRightSoftPressed()) {
                var1 = 0;
            } else if (GameCanvas.isMenuPressed()) {
                int var4;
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

                if (var4 == 0) {
                    if (var2 == 0) {
                        drawAndWaitForInput(var3, 3);
                    } else if (var2 == 1) {
                        drawAndWaitForInput(var3, 4);
                    } else {
                        drawAndWaitForInput(var3, 5);
                    }
                } else {
                    // Index 1 of the buy menu closes the page. The -1 from a state message or a
                    // cancelled menu keeps it open.
                    var1 = var4 == 1 ? 0 : var1;
                }
            } else {
                var2 = cycleIndex(var2, 3, true);
            }
            // var0 always equals var2. It indexes itemStates and picks the details drawn.
            var0 = var2 + 3 - 3;
            drawArtifactPage(var3, var0, var2, true);
            GameLoop.finishFrame();
        }

    }

    /**
     * Shop tab idle screen. The menu key opens the category chooser and returns here.
     */
    public static boolean runShopTab() {
        int previousTab;
        do {
            TranslatedGraphics g = GameLoop.nextFrame();
            if (GameCanvas.isRightSoftPressed()) {
                return false;
            }

            if (GameCanvas.isMenuPressed()) {
                runCategoryMenu();
            } else {
                previousTab = menuTab;
                stepMenuTab();
                if (menuTab != previousTab) {
                    // Returns true only when stepMenuTab switched the tab. Returns false
                    // on the right soft key.
                    return true;
                }
            }

            drawMainScreen(g, true);
            GameLoop.finishFrame();
        } while(true);
    }

    /**
     * Settings editor. Up and down pick a row and left and right change its value, both wrapping.
     * The menu key applies the selected row's value and returns at once, and the right soft key
     * leaves without applying.
     */
    public static void applySettings() {
        // var0 is the value being edited for row var1. It starts from row 0's stored value.
        int var0 = settingBytes[0];
        int var1 = 0;
        int var3 = 1;

        while (var3 != 0) {
            TranslatedGraphics var4 = GameLoop.nextFrame();
            if (GameCanvas.isRightSoftPressed()) {
                var3 = 0;
            } else {
                if (GameCanvas.isMenuPressed()) {
                    switch (var1) {
                        case 0:
                            GameMenuScreen.setLevelSlot(settingBytes[0]);
                            return;
                        case 1:
                            GameLoop.setLevelState(settingBytes[1], -1, -1, -1, GameLoop.savedMirrorX);
                            return;
                        case 2:
                            // A stored level of 0 is raised to 1 before it is applied.
                            if (settingBytes[2] == 0) {
                                settingBytes[2] = 1;
                            }

                            game.setLevel(settingBytes[2]);
                            return;
                        case 3:
                            HeroActor.paused = settingBytes[3] == 1;
                            return;
                        case 4:
                            enabled = settingBytes[4] == 1;
                            return;
                        default:
                            return;
                    }
                }

                // The value wraps within the number of choices settingChoiceCounts gives for the selected
                // row.
                int var5 = cycleIndex(var0, settingChoiceCounts[var1], true);
                // A changed value is written to settingBytes at once, so edits stay even when the
                // page is left with the right soft key.
                if (var5 != var0) {
                    settingBytes[var1] = (byte) var5;
                }

                // On a row change the edited value is stored and the new row's value loaded, so
                // each row keeps its own value.
                int var6 = wrapIndex(var1, settingChoiceCounts.length, true);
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

    /**
     * Gives the first consumable: ten of an id drawn from the range 5 to 5. With DEBUG_ENABLED it
     * also adds weapons 8 down to 0, armour 24 down to 9, ten random consumable stacks, and 27
     * random pairs of refine and inlay stones; a drawn amount of 0 adds nothing.
     */
    public static void giveStartingItems() {
        // consumableRolls also counts the debug loop below, which runs ten times.
        int consumableRolls = 10;
        addConsumable(GameConstants.randomBetween(5, 5), 10);
        if (GameConstants.DEBUG_ENABLED) {
            int weapon = 9;
            while (--weapon > -1) {
                addWeapon(weapon);
            }
            int armor = 16;
            while (--armor > -1) {
                addArmor(armor + 9);
            }
            while (--consumableRolls > -1) {
                addConsumable(GameConstants.randomBetween(5, 7), GameConstants.randomBetween(1, 2));
            }
            int stonePasses = 27;
            while (--stonePasses > -1) {
                addForgeItem(GameConstants.randomBetween(0, 4), GameConstants.randomBetween(0, 9));
                addForgeItem(GameConstants.randomBetween(8, 11), GameConstants.randomBetween(0, 9));
            }
        }
    }

    /**
     * Replaces all four grids with new empty 4x6 arrays. Arrays held elsewhere keep their
     * contents.
     */
    public static void resetItemGrids() {
        weaponGrid = null;
        armorGrid = null;
        consumableGrid = null;
        stoneGrid = null;
        weaponGrid = (UnitData[][]) Array.newInstance(UnitData.class, new int[]{4, 6});
        armorGrid = (UnitData[][]) Array.newInstance(UnitData.class, new int[]{4, 6});
        consumableGrid = (UnitData[][]) Array.newInstance(UnitData.class, new int[]{4, 6});
        stoneGrid = (UnitData[][]) Array.newInstance(UnitData.class, new int[]{4, 6});
    }

    /**
     * Loads the hero's level and stat tables and this class's text and number tables from bundled
     * binary resources, in this order.
     */
    public static void loadData() {
        HeroActor.loadLevelStats("/rd.bin");
        HeroActor.loadStatTable("/id.bin");
        loadTextTable("/dn.bin");
        loadDescriptions("/ss.bin");
        loadNamePairs("/in.bin");
        loadItemTable("/dd.bin");
        loadInlayStoneTable("/sd.bin");
        loadSkillTable("/jd.bin");
        loadSkillTexts("/jn.bin");
        // initNodePositions and initShopIds run after every table has been read.
        initNodePositions();
        initShopIds();
    }

    // Fills the four shop maps with item ids in order; -1 marks an empty slot.
    static void initShopIds() {
        for (int row = 0; row < shopWeaponIds.length; row++) {
            for (int col = 0; col < shopWeaponIds[row].length; col++) {
                // Only cell 0,0 of the weapon shop sells anything: weapon 2.
                if (row == 0 && col == 0) {
                    shopWeaponIds[row][col] = 2;
                } else {
                    shopWeaponIds[row][col] = -1;
                }
            }
        }
        // Armour ids 9 to 24 fill the first 16 cells row by row, and the last 8 cells are empty.
        int armorId = 9;
        for (int row = 0; row < shopArmorIds.length; row++) {
            for (int col = 0; col < shopArmorIds[row].length; col++) {
                if (armorId <= 24) {
                    shopArmorIds[row][col] = (byte) armorId;
                    armorId++;
                } else {
                    shopArmorIds[row][col] = -1;
                }
            }
        }
        // Consumables 5, 6 and 7 take the first three cells.
        int consumableId = 5;
        for (int row = 0; row < shopConsumableIds.length; row++) {
            for (int col = 0; col < shopConsumableIds[row].length; col++) {
                if (consumableId <= 7) {
                    shopConsumableIds[row][col] = (byte) consumableId;
                    consumableId++;
                } else {
                    shopConsumableIds[row][col] = -1;
                }
            }
        }
        // Stones fill the first nine cells with 0..4 and then 8..11, and every cell after that is
        // -1.
        int stoneId = 0;
        for (int row = 0; row < shopStoneIds.length; row++) {
            for (int col = 0; col < shopStoneIds[row].length; col++) {
                if (stoneId <= 11) {
                    shopStoneIds[row][col] = (byte) stoneId;
                    if (shopStoneIds[row][col] < 5) {
                        stoneId++;
                    } else if (shopStoneIds[row][col] == 5) {
                        // id 5 is stored as 8 and the sequence continues at 9
                        shopStoneIds[row][col] = 8;
                        stoneId = 9;
                    } else {
                        stoneId++;
                    }
                } else {
                    shopStoneIds[row][col] = -1;
                }
            }
        }
    }

    public static void onIdle() {
    }

    public static void runToggleLoop() {
        int choice = 0;
        int running = 1;

        while (running != 0) {
            TranslatedGraphics g = GameLoop.nextFrame();
            // Only fire leaves this loop. The right soft key does not.
            if (GameCanvas.isActionDown(GameCanvas.keyBitFire)) {
                running = 0;
            } else {
                choice = cycleIndexRepeated(choice, 2, true);
            }

            drawMusicToggle(g, choice);
            GameLoop.finishFrame();
        }

    }

    static int getRowCount() {
        // Unlike bagGridKind, this is not floored and is negative when equipCursor is below 3.
        return equipCursor - 3;
    }

    /**
     * Status tab idle screen. The right soft key returns false, and a tab change from left or
     * right returns true.
     */
    static boolean runStatusTab() {
        int previousTab;
        do {
            TranslatedGraphics g = GameLoop.nextFrame();
            if (GameCanvas.isRightSoftPressed()) {
                return false;
            }

            // Menu and down presses are not passed on as tab changes here.
            if (!GameCanvas.isMenuPressed() && !GameCanvas.isActionDown(GameCanvas.keyBitDown)) {
                previousTab = menuTab;
                stepMenuTab();
                if (menuTab != previousTab) {
                    return true;
                }
            }

            drawStatPage(g);
            GameLoop.finishFrame();
        } while(true);
    }

    /**
     * Moves a pointer over a 5x2 grid on the status page, both axes wrapping. Its origin is offset
     * by half of statPageImage's size, and the right soft key leaves.
     */
    static void runCursorLoop() {
        int row = 0;
        int col = 0;

        for(boolean running = true; running; GameLoop.finishFrame()) {
            TranslatedGraphics g = GameLoop.nextFrame();
            if(GameCanvas.isRightSoftPressed()) {
                running = false;
            } else {
                col = cycleIndexRepeated(col, 5, true);
                row = cycleIndex(row, 2, true);
            }

            drawStatPage(g);
            g.drawImage(cursorImage, (statPageImage.getWidth() >> 1) + 19 + col * 30, (statPageImage.getHeight() >> 1) + 157 + row * 20, 0);
        }

    }

    /**
     * Equipment tab idle screen. The menu key or down enters the equipment cursor menu. A tab
     * change returns true and the right soft key false.
     */
    private static boolean runEquipTab() {
        boolean tabChanged = false;
        int running = 1;

        while (running != 0) {
            TranslatedGraphics g = GameLoop.nextFrame();
            drawMainScreen(g, true);
            if (GameCanvas.isRightSoftPressed()) {
                tabChanged = false;
                running = 0;
            } else if (GameCanvas.isMenuPressed() || GameCanvas.isActionDown(GameCanvas.keyBitDown)) {
                runEquipMenu();
            } else {
                int previousTab = menuTab;
                stepMenuTab();
                if (menuTab != previousTab) {
                    tabChanged = true;
                    running = 0;
                }
            }

            GameLoop.finishFrame();
        }

        return tabChanged;
    }

    public static void fillContentArea(TranslatedGraphics g) {
        g.fillRectColored(8, 25, 161, 175, accentColor);
    }

    /**
     * Shop category chooser. Left and right cycle four categories, the menu key opens that shop,
     * which returns here, and the right soft key leaves.
     */
    public static void runCategoryMenu() {
        int category = 0;
        int running = 1;

        while (running != 0) {
            TranslatedGraphics g = GameLoop.nextFrame();
            if (GameCanvas.isRightSoftPressed()) {
                running = 0;
            } else if (GameCanvas.isMenuPressed()) {
                switch (category) {
                    case 0:
                        runWeaponShop();
                        break;
                    case 1:
                        runArmorShop();
                        break;
                    case 2:
                        runConsumableShop();
                        break;
                    case 3:
                        runStoneShop();
                }
            } else {
                category = cycleIndex(category, 4, true);
            }

            drawShopScreen(g, category);
            drawTab(category, g);
            drawTitleBanner(g, "按上下键选择物品类别");
            drawGoldBox(g);
            GameLoop.finishFrame();
        }

    }

    /**
     * Chooser for the four bag views. Each step resets scrollRow to 3 so the new grid starts at
     * its top.
     */
    private static void runOptionMenu() {
        int category = 0;
        int running = 1;

        while (running != 0) {
            TranslatedGraphics g = GameLoop.nextFrame();
            if (GameCanvas.isRightSoftPressed()) {
                running = 0;
            } else if (GameCanvas.isMenuPressed()) {
                switch (category) {
                    case 0:
                        runMainMenuPageZero();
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
                category = cycleIndex(category, 4, true);
                scrollRow = 3;
            }

            drawShopScreen(g, category);
            drawCategoryTab(category, g);
            GameLoop.finishFrame();
        }

    }

    /**
     * Shop cell cursor. Both row and col step from left and right presses: row through cycleIndex
     * over four, col through cycleIndexRepeated over six. The menu key on a non-empty cell opens
     * the buy dialog.
     */
    private static void runWeaponShop() {
        int col = 0;
        int row = 0;
        int running = 1;

        while (running != 0) {
            TranslatedGraphics g = GameLoop.nextFrame();
            if (GameCanvas.isMenuPressed()) {
                if (shopWeaponIds[row][col] != -1) {
                    runBuyLoop(row, col, false, 0);
                }
            } else if (GameCanvas.isRightSoftPressed()) {
                running = 0;
            } else {
                row = cycleIndex(row, 4, true);
                col = cycleIndexRepeated(col, 6, true);
            }

            drawWeaponShopPage(g, col, row);
            GameLoop.finishFrame();
        }

    }

    private static void runArmorShop() {
        int col = 0;
        int row = 0;
        int running = 1;

        while (running != 0) {
            TranslatedGraphics g = GameLoop.nextFrame();
            if (GameCanvas.isMenuPressed()) {
                if (shopArmorIds[row][col] != -1) {
                    runBuyLoop(row, col, false, 1);
                }
            } else if (GameCanvas.isRightSoftPressed()) {
                running = 0;
            } else {
                row = cycleIndex(row, 4, true);
                col = cycleIndexRepeated(col, 6, true);
            }

            drawArmorShopPage(g, col, row);
            GameLoop.finishFrame();
        }

    }

    private static void runConsumableShop() {
        int col = 0;
        int row = 0;
        int running = 1;

        while (running != 0) {
            TranslatedGraphics g = GameLoop.nextFrame();
            if (GameCanvas.isMenuPressed()) {
                if (shopConsumableIds[row][col] != -1) {
                    runBuyLoop(row, col, true, 2);
                }
            } else if (GameCanvas.isRightSoftPressed()) {
                running = 0;
            } else {
                row = cycleIndex(row, 4, true);
                col = cycleIndexRepeated(col, 6, true);
            }

            drawConsumableShopPage(g, col, row);
            GameLoop.finishFrame();
        }

    }

    private static void runStoneShop() {
        int col = 0;
        int row = 0;
        int running = 1;

        while (running != 0) {
            TranslatedGraphics g = GameLoop.nextFrame();
            if (GameCanvas.isMenuPressed()) {
                if (shopStoneIds[row][col] != -1) {
                    runBuyLoop(row, col, true, 3);
                }
            } else if (GameCanvas.isRightSoftPressed()) {
                running = 0;
            } else {
                row = cycleIndex(row, 4, true);
                col = cycleIndexRepeated(col, 6, true);
            }

            drawStoneShopPage(g, col, row);
            GameLoop.finishFrame();
        }

    }

    /**
     * Sets every skill level to 0, last index first.
     */
    public static void resetSkillLevels() {
        int skill = skillLevels.length;

        while (--skill > -1) {
            skillLevels[skill] = 0;
        }

    }

    private static void stepMenuTab() {
        // Five tabs that wrap. The page index is reset on every call, even when the tab does not
        // change. Callers compare menuTab before and after to detect a switch.
        menuTab = cycleIndexRepeated(menuTab, 5, true);
        scrollRow = 3;
    }

    /**
     * Looks for a revive consumable (id 7) and uses only the first found. With none, a zero
     * continueCount stops the scene, sets status 0 and shows the loss message. Otherwise the
     * screen flashes and command 7 is tried: a grant restores the hero and adds two revive items,
     * and a refusal stops the scene.
     */
    static void checkGameOver() {
        int var0 = 0;
        int var1 = 0;

        while(true) {
            if(var1 < consumableGrid.length) {
                for(int var2 = 0; var2 < consumableGrid[var1].length; ++var2) {
                    // Only the first id-7 consumable found is used; one revive stone per fall.
                    if(var0 == 0 && consumableGrid[var1][var2] != null && consumableGrid[var1][var2].id == 7) {
                        useConsumable(var1, var2);
                        var0 = 1;
                    }
                }

                ++var1;
                continue;
            }

            if(var0 == 0) {
                if(GameConstants.continueCount == 0) {
                    ((GameScene)GameLoop.activeScene).flashScreen(7, 1);
                    GameLoop.activeScene.running = false;
                    GameLoop.setStatus(0);
                    showMessage("游戏失败" + "|" + "请按任意键" + "|" + "返回主菜单");
                } else {
                    ((GameScene)GameLoop.activeScene).flashScreen(7, 1);
                    if(applyCommand(7)) {
                        HeroActor.restoreHp();
                        addConsumable(7, 2);
                    } else {
                        GameLoop.activeScene.running = false;
                        GameLoop.setStatus(0);
                    }
                }
            }

            return;
        }
    }

    /**
     * Empties textBuffer and returns it, so callers can append to it directly.
     */
    public static StringBuffer resetTextBuffer() {
        textBuffer.delete(0, textBuffer.length());
        return textBuffer;
    }

    /**
     * Opens showTextPanel with the help title and text.
     */
    public static void showHelpText() {
        showTextPanel("游戏帮助", "【操作说明】|方向键（上、下、左、右）：|控制菜单指令或角色移动。|方向键（中）：|确定/对话/攻击。|点击屏幕左下角：|确定/游戏中调出系统菜单。|点击屏幕右下角：|返回/游戏中调出角色属性菜单。|点击屏幕下方1、3、7、9施放技能。|或点击虚拟键盘A、B、C、D施放技能。||《无双三国之笑问苍天》|版本：1.0.0");
    }

    /**
     * Draws the 176x208 menu window: a layered border, a strip of five tabs at the top, and the
     * selected tab drawn over it.
     */
    public static void drawMenuFrame(TranslatedGraphics g) {
        g.fillRectColored(0, 0, 176, 208, 9534321);
        g.drawRectColored(0, 0, 176, 208, 0);
        g.drawRectColored(1, 1, 174, 206, 16579578);
        g.drawRectColored(2, 2, 172, 204, accentColor);
        g.drawRectColored(3, 3, 170, 202, 0);
        g.fillRectColored(7, 7, 162, 194, accentColor);
        g.drawRectColored(7, 7, 162, 194, 0);
        g.fillRectColored(8, 7, 160, 16, COLOR_DARK_GREY);
        g.fillRectColored(7, 22, 163, 2, 13805406);

        for(int tab = 0; tab < 5; ++tab) {
            // Tab backgrounds are spaced width + 1 apart, and each icon sits 2 in from its tab.
            g.drawImage(background, tab * (background.getWidth() + 1) + 8, 7, 0);
            g.drawImageAt(iconFrames, 5, tab, false, false, tab * (background.getWidth() + 1) + 8 + 2, 8, 0);
        }

        // The selected tab is placed at menuTab * 32 + 8, so tab 3 sits at x 104 and its icon
        // at 106.
        g.drawImage(backgroundDark, menuTab * 32 + 8, 7, 0);
        g.drawImageAt(mainUiText, 5, menuTab, false, false, menuTab * 32 + 8 + 2, 8, 0);
        g.drawRectColored(7, 7, 162, 194, 5589564);
        g.drawRectColored(6, 6, 164, 196, 5589564);
    }


    // Static data and drawing routines for the status, skill and equipment screens.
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
    static final String TEXT_SKILL_MAXED = "\u6280\u80fd\u5df2\u6ee1\u7ea7";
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
    static final int SKILL_GRID_SIZE = 4;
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
    private static Image panelImage;
    private static Image overlayImage;
    private static Image effectImage;
    private static Image markerImage;
    private static Image buttonImage;
    private static Image titleImage;
    /**
     * Hero animation state captured by openSystemMenu and restored when the menu closes.
     */
    private static int savedAnimation;
    private static int savedFrame;
    private static boolean savedMirrorX;
    /**
     * Artifact weapon ids stored minus 2, so 0, 2 and 6 stand for weapons 2, 4 and 8, the ones
     * applyCommand adds.
     */
    static short[] artifactIdsLessTwo;
    static String[] weaponSlotMenuItems;
    static String[] armorSlotMenuItems;
    static String[] attackLabels;
    static String[] defenseLabels;
    static String[] inlayLabels;
    static String[] confirmMenu;
    static int colorA;
    /**
     * Ring colours that drawIntBorder uses to mark the selected row in drawColorBands' label form.
     */
    static int[] buttonColors;
    public static final int[] panelColorsA;
    public static final int[] normalTextColors;
    public static final int[] highlightTextColors;
    static final int[] frameColorsA;
    /**
     * Three ring colours that drawColorBands cycles to animate every cursor.
     */
    static final int[] cursorColors;

    static {
        // Every table has a fixed size here: 17 skills, 25 equipment texts, 8 item rows and 4
        // inlay stones. The loaders fill them row by row without resizing.
        skillTable = (short[][]) Array.newInstance(short.class, new int[]{17, 7});
        skillLevels = new byte[17];
        nodePositions = (short[][]) Array.newInstance(short.class, new int[]{17, 2});
        skillTexts = (String[][]) Array.newInstance(String.class, new int[]{17, 2});
        activeSkillIds = new byte[]{0, 1, 2, 4, 11, 16};
        artifactIdsLessTwo = new short[]{0, 2, 6};
        // The item grids and the byte grids below all share the 4x6 shape. The row arithmetic
        // with scrollRow indexes the first dimension.
        weaponGrid = (UnitData[][]) Array.newInstance(UnitData.class, new int[]{4, 6});
        armorGrid = (UnitData[][]) Array.newInstance(UnitData.class, new int[]{4, 6});
        consumableGrid = (UnitData[][]) Array.newInstance(UnitData.class, new int[]{4, 6});
        stoneGrid = (UnitData[][]) Array.newInstance(UnitData.class, new int[]{4, 6});
        textBuffer = new StringBuffer();
        attrNames = new String[]{"\u653b\u51fb", "\u9632\u5fa1", "\u4f1a\u5fc3", "\u7cbe\u51c6", "\u7075\u5de7",
                "\u51f9\u69fd\u6570\u91cf"};
        weaponSlotMenuItems = new String[]{"\u70bc\u5316", "\u9576\u5d4c", "\u53d6\u6d88"};
        armorSlotMenuItems = new String[]{"\u70bc\u5316", "\u53d6\u6d88"};
        weaponMenuItems = new String[]{"\u88c5\u5907", "\u70bc\u5316", "\u9576\u5d4c", "\u53d6\u6d88"};
        armorMenuItems = new String[]{"\u88c5\u5907", "\u70bc\u5316", "\u53d6\u6d88"};
        consumableMenuItems = new String[]{"\u4f7f\u7528", "\u53d6\u6d88"};
        bagMenuItems = new String[]{"\u4e22\u5f03", "\u53d6\u6d88"};
        attackLabels = new String[]{"\u653b\u51fb:", "\u7075\u5de7:", "\u6210\u529f\u7387:"};
        defenseLabels = new String[]{"\u9632\u5fa1:", "\u7075\u5de7:"};
        inlayLabels = new String[]{"\u653b\u51fb:", "\u60a8\u8981\u9576\u5d4c\u7684\u77f3\u5934:", "\u6d88\u8017:"};
        activeSkillMenuItems = new String[]{"\u52a0\u70b9", "\u5feb\u6377", "\u53d6\u6d88"};
        passiveSkillMenuItems = new String[]{"\u52a0\u70b9", "\u53d6\u6d88"};
        buyMenu = new String[]{"\u8d2d\u4e70", "\u53d6\u6d88"};
        equipTexts = (String[][]) Array.newInstance(String.class, new int[]{25, 2});
        itemTexts = (String[][]) Array.newInstance(String.class, new int[]{8, 2});
        confirmMenu = new String[]{"\u786e\u5b9a", "\u53d6\u6d88"};
        itemTable = (short[][]) Array.newInstance(short.class, new int[]{8, 2});
        inlayStoneTexts = (String[][]) Array.newInstance(String.class, new int[]{4, 2});
        inlayStoneTable = (short[][]) Array.newInstance(short.class, new int[]{4, 4});
        textColors = new int[]{6, 7, 6};
        portraitBackColor = 0;
        colorA = COLOR_PANEL;
        gridPanelColor = 11106102;
        accentColor = 16771201;
        buttonColors = new int[]{1516557, 9017522, 273003};
        scrollOffset = 0;
        // The menu area is centred once, from the canvas size at class load.
        dialogX = GameCanvas.getCanvasWidth() - 176 >> 1;
        dialogY = GameCanvas.getCanvasHeight() - 208 >> 1;
        mainMenuNames = new String[]{"\u91d1\u94b1\u8d2d\u4e70", "\u4e70\u6012\u6c14\u77f3", "\u53cc\u500d\u7ecf\u9a8c",
                "\u60ca\u559c\u5347\u7ea7", "\u7ee7\u7eed\u6e38\u620f", "\u4fdd\u5b58\u8bb0\u5f55",
                "\u8bfb\u53d6\u8bb0\u5f55", "\u97f3\u4e50\u8bbe\u7f6e", "\u9000\u51fa\u6e38\u620f",
                "\u6e38\u620f\u5e2e\u52a9"};
        mainMenuIds = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8};
        panelColorsA = new int[]{-1, 799552, 799552, -1};
        normalTextColors = new int[]{16777215, 14540253};
        highlightTextColors = new int[]{COLOR_RED, 14540253};
        TEXT_OK_INLAY = "\u9576\u5d4c\u6210\u529f\uff01";
        TEXT_OK_BUY = "\u8d2d\u4e70\u6210\u529f\uff01";
        shopWeaponIds = (byte[][]) Array.newInstance(byte.class, new int[]{4, 6});
        shopArmorIds = (byte[][]) Array.newInstance(byte.class, new int[]{4, 6});
        shopConsumableIds = (byte[][]) Array.newInstance(byte.class, new int[]{4, 6});
        shopStoneIds = (byte[][]) Array.newInstance(byte.class, new int[]{4, 6});
        frameColorsA = new int[]{COLOR_DARK_GREY, COLOR_GREY, COLOR_LIGHT_GREY, COLOR_DARK_GREY, COLOR_GREY, COLOR_LIGHT_GREY};
        cursorColors = new int[]{0, 65280, 0};
        // Starts at 3 so that scrollRow + row - 3 equals row before any scrolling.
        scrollRow = 3;
        equipCursor = 0;
        settingBytes = new byte[5];
        settingChoiceCounts = new byte[]{99, 61, 100, 2, 2};
    }

    /**
     * Status tab page: stat labels and values, level, HP and energy, a hero preview, the
     * experience bar and gold.
     */
    static void drawStatPage(TranslatedGraphics g) {
        drawMenuFrame(g);
        drawDividers(g);
        for (int i = 0; i < 3; i++) {
            drawBorderedBox(g, 71, i * 18 + 31, 95, 17);
            g.drawImageAt(attributeTextAlt, 10, i, false, false, 73, i * 18 + 33, 0);
        }
        drawTiledImage(g, 2, 3, 9, 102, 75, 16, 82, 18, null);
        for (int i = 0; i < 3; i++) {
            g.drawImageAt(attributeText, 10, i + 3, false, false, 12, i * 18 + 103, 0);
        }
        for (int i = 0; i < 3; i++) {
            g.drawImageAt(attributeText, 10, i + 6, false, false, 97, i * 18 + 103, 0);
        }
        setNumberText(game.strength);
        g.drawImageText(numberFont, textBuffer.toString(), textColors, 82, 107, TranslatedGraphics.ANCHOR_TOP_RIGHT);
        setNumberText(game.defense);
        g.drawImageText(numberFont, textBuffer.toString(), textColors, 82, 125, TranslatedGraphics.ANCHOR_TOP_RIGHT);
        setNumberText(game.dex);
        g.drawImageText(numberFont, textBuffer.toString(), textColors, 82, 143, TranslatedGraphics.ANCHOR_TOP_RIGHT);
        setNumberText(game.blockRate);
        g.drawImageText(numberFont, textBuffer.toString(), textColors, 163, 107, TranslatedGraphics.ANCHOR_TOP_RIGHT);
        setNumberText(game.critical);
        g.drawImageText(numberFont, textBuffer.toString(), textColors, 163, 125, TranslatedGraphics.ANCHOR_TOP_RIGHT);
        setNumberText(game.velocity);
        g.drawImageText(numberFont, textBuffer.toString(), textColors, 163, 143, TranslatedGraphics.ANCHOR_TOP_RIGHT);
        textBuffer.delete(0, textBuffer.length());
        textBuffer.append(game.level);
        g.drawImageText(numberFont, textBuffer.toString(), textColors, 130, 43, TranslatedGraphics.ANCHOR_BOTTOM_HCENTER);
        textBuffer.delete(0, textBuffer.length());
        textBuffer.append(game.hp);
        textBuffer.append('/');

        textBuffer.append(game.maxHp);
        g.drawImageText(numberFont, textBuffer.toString(), textColors, 130, 62, TranslatedGraphics.ANCHOR_BOTTOM_HCENTER);
        textBuffer.delete(0, textBuffer.length());
        textBuffer.append(game.energy);
        textBuffer.append('/');
        textBuffer.append(HeroActor.MAX_ENERGY);
        g.drawImageText(numberFont, textBuffer.toString(), textColors, 130, 80, TranslatedGraphics.ANCHOR_BOTTOM_HCENTER);
        g.fillRectColored(16, 28, 53, 56, 0);
        drawHeroPreview(g, 35, 82, 2);
        drawTiledImage(g, 1, 1, 10, 161, 155, 18, 0, 0, null);
        g.drawImageAt(attributeTextAlt, 10, 9, false, false, 11, 162, 0);
        // The bar is 123 pixels when full: exp * 123 / expTable[level - 1]. For example, 50 of 200
        // fills 30 pixels. level must be at least 1 and the table entry non-zero.
        g.fillRectColored(40, 166, (game.exp * 123) / game.expTable[game.level - 1], 6, 6276217);
        g.drawRectColored(40, 166, 123, 6, -1);
        drawGoldBox(g);
    }

    /**
     * Skill tab page: links first, then a 4x4 grid of skills 0..15 at 32-pixel steps from (30,
     * 40), each with icon, box, frame and level, then skill 16 alone at the bottom and the hero's
     * skill points at the bottom right.
     */
    static void drawSkillGrid(TranslatedGraphics g) {
        drawMenuFrame(g);
        drawSkillLinks(g);
        int row = SKILL_GRID_SIZE;
        while (--row > -1) {
            int col = SKILL_GRID_SIZE;
            while (--col > -1) {
                g.drawImageAt(skillIcons, 17, row * SKILL_GRID_SIZE + col, false, false, col * 32 + 30, row * 32 + 40,
                        0);
                drawInsetBox(g, col * 32 + 30, row * 32 + 40, 22, 22);
                // The skill id is row * 4 + col, matching nodePositions and the cursor mapping in
                // runSkillGrid.
                byte level = skillLevels[row * SKILL_GRID_SIZE + col];
                g.drawImage(skillFrameImage, col * 32 + 30 - 2, row * 32 + 40 - 2, 0);
                setNumberText(level);
                g.drawImageText(numberFont, textBuffer.toString(), textColors, col * 32 + 30, row * 32 + 40, TranslatedGraphics.ANCHOR_TOP_LEFT);
            }
        }
        g.drawImageAt(skillIcons, 17, 16, false, false, 79, 173, 0);
        g.drawImage(skillFrameImage, 77, 172, 0);
        setNumberText(skillLevels[16]);
        g.drawImageText(numberFont, textBuffer.toString(), textColors, 80, 176, TranslatedGraphics.ANCHOR_TOP_LEFT);
        drawInsetBox(g, 79, 173, 22, 22);
        setNumberText(game.skillPoints);
        g.drawImageText(numberFont, textBuffer.toString(), textColors, 169, 201, TranslatedGraphics.ANCHOR_BOTTOM_RIGHT);
    }

    /**
     * Swaps a bag cell with the matching equipped slot, then reloads the hero. Kind 0 swaps with
     * the weapon slot, and kind 1 with slot 1 for ids up to 16 and slot 2 above. Other kinds only
     * reload.
     */
    public static void swapSlotItem(int kind, int row, int col) {
        if (kind == 0) {
            UnitData temp = game.unitSlots[0];
            // The grid row is scrollRow + row - 3. With scrollRow at its initial 3, row 1
            // maps to grid row 1. The result must stay within 0..3, the first dimension of the 4x6
            // grids. The previously equipped item, possibly null, takes the grid cell's place.
            game.unitSlots[0] = weaponGrid[scrollRow + row - 3][col];
            weaponGrid[scrollRow + row - 3][col] = temp;
        } else if (kind == 1) {
            if (armorGrid[scrollRow + row - 3][col].id <= 16) {
                UnitData temp = game.unitSlots[1];
                game.unitSlots[1] = armorGrid[scrollRow + row - 3][col];
                armorGrid[scrollRow + row - 3][col] = temp;
            } else {
                UnitData temp = game.unitSlots[2];
                game.unitSlots[2] = armorGrid[scrollRow + row - 3][col];
                armorGrid[scrollRow + row - 3][col] = temp;
            }
        }
        game.reloadAll();
    }

    /**
     * Two bands of horizontal lines across the content area, at y 91 to 98 and y 198 to 200.
     */
    static void drawDividers(TranslatedGraphics g) {
        g.fillRectColored(8, 91, 160, 1, 12882253);
        g.fillRectColored(8, 92, 160, 1, 10778165);
        g.fillRectColored(8, 93, 160, 1, COLOR_GREY);
        g.fillRectColored(8, 94, 160, 3, COLOR_DARK_GREY);
        g.fillRectColored(8, 97, 160, 1, 10778165);
        g.fillRectColored(8, 98, 160, 1, 12882253);
        g.fillRectColored(8, 198, 160, 1, 12882253);
        g.fillRectColored(8, 199, 160, 1, 10778165);
        g.fillRectColored(8, 200, 160, 1, COLOR_GREY);
    }

    /**
     * Id in the bag cell shown at visible row and col, or -1 when it is empty. kind must be 0..3.
     */
    public static int getSlotItemId(int kind, int row, int col) {
        UnitData[][] items = getGrid(kind);
        return items[scrollRow + row - 3][col] == null ? -1 : items[scrollRow + row - 3][col].id;
    }

    static void drawSkillLinks(TranslatedGraphics g) {
        int node = nodePositions.length;
        // Walks all 17 nodes from last to first. It draws a link for the values in columns 0 and 2
        // of each node's skillTable row.
        while (--node > -1) {
            short first = skillTable[node][0];
            short second = skillTable[node][2];
            drawLink(g, node, first);
            drawLink(g, node, second);
        }
    }

    public static int getShopItemId(int kind, int row, int col) {
        // Uses the same row mapping as the item grids, so the id grid for a kind must have
        // their 4x6 shape.
        return getShopIds(kind)[scrollRow + row - 3][col];
    }

    public static void renderEmpty(TranslatedGraphics g) {
    }

    /**
     * Draws GameCanvas.getRoot() at the origin, under the menu.
     */
    public static void drawBackground(TranslatedGraphics g) {
        g.drawImage(GameCanvas.getRoot(), 0, 0, 0);
    }

    static int getShortAt(int row, int col, short[][] values) {
        return values[row][col];
    }

    /**
     * Centred list menu returning the chosen index. Up and down stop at the ends and the menu key
     * confirms. The right soft key returns -1 only when cancelable is set.
     */
    public static int selectFromMenu(String title, String[] options, boolean cancelable) {
        int running = 0;
        int selected = 0;
        while (running == 0) {
            TranslatedGraphics g = GameLoop.nextFrame();
            if (GameCanvas.isActionDown(GameCanvas.keyBitUp | GameCanvas.keyBitDown)) {
                selected = clampScroll(selected, options.length, false);
            } else if (GameCanvas.isMenuPressed()) {
                running = 1;
            } else if (cancelable && GameCanvas.isRightSoftPressed()) {
                return -1;
            }
            int[] clip = g.translate(0, 0);
            drawChoiceDialog(g, title, options, selected, false);
            g.setTranslationFrom(clip);
            GameLoop.finishFrame();
        }
        return selected;
    }

    /**
     * Spends one skill point to raise skill index when points remain, the skill is below its
     * column-6 level and canMeetRequirement passes. Otherwise the matching message shows. quiet
     * true skips refreshStats.
     */
    public static void upgradeSkill(int index, TranslatedGraphics g, boolean quiet) {
        if (game.skillPoints > 0) {
            if (isUnlocked(index)) {
                drawCenteredText(g, null, TEXT_SKILL_MAXED, 5, 5, true);
            } else if (canMeetRequirement(index)) {
                game.skillPoints--;
                skillLevels[index]++;
                if (!quiet) {
                    game.refreshStats();
                }
            } else {
                drawCenteredText(g, null, "\u672a\u8fbe\u5230\u52a0\u70b9\u8981\u6c42", 5, 5, true);
            }
        } else {
            drawSkillGrid(g);
            drawCenteredText(g, null, "\u6280\u80fd\u70b9\u4e0d\u8db3", 5, 5, true);
        }
    }

    /**
     * Saves the unit's animation, frame and mirroring and blocks it for the whole menu, then
     * restores all of them after the loop. Each frame dispatches on menuTab. A handler
     * returning false ends the menu. Any other menuTab value leaves running true, so the loop
     * keeps drawing until menuTab changes.
     */
    public static void openSystemMenu(Scene scene) {
        drawBackground(GameCanvas.getRenderer());
        // Full-screen mode is off while the menu is open and is turned back on at the end.
        GameCanvas.setFullScreen(false);
        game.blocked = true;
        savedAnimation = game.animation;
        savedFrame = game.frameIndex;
        savedMirrorX = game.mirrorX;
        boolean running = true;
        while (running) {
            TranslatedGraphics g = GameLoop.nextFrame();
            drawBackground(GameCanvas.getRenderer());
            // Each tab's drawing is clipped to, and translated into, the 176x208 area at dialogX
            // and dialogY.
            int[] clip = g.setClipRect(dialogX, dialogY, 176, 208);
            int[] clip1 = g.translate(dialogX, dialogY);
            drawMenuFrame(g);
            switch (menuTab) {
            case 0:
                running = runStatusTab();
                break;
            case 1:
                running = runEquipTab();
                break;
            case 2:
                running = runSkillTab();
                break;
            case 3:
                running = runArtifactTab();
                break;
            case 4:
                running = runShopTab();
                break;
            default:
                break;
            }
            g.setTranslationFrom(clip1);
            g.setClipFrom(clip);
            GameLoop.finishFrame();
        }
        GameCanvas.setFullScreen(true);
        game.setAnimation(savedAnimation, false);
        game.setFrame(savedFrame);
        game.setMirrorX(savedMirrorX);
        game.blocked = false;
    }

    /**
     * Green square outline plus the animated rings, used as the bag and socket cursor.
     */
    public static void drawBackdropFrame(TranslatedGraphics g, int x, int y, int size) {
        g.drawRectColored(x, y, size, size, 65280);
        drawColorBands(g, x, y, size, size, cursorColors);
    }

    public static void drawColorBands(TranslatedGraphics g, int selected, int x, int y, int w, int rowHeight) {
        // ~color flips the two labels' colours, because ~(-1) is 0 and ~0 is -1. The two lines
        // therefore always contrast: selected == 0 draws the first white-keyed and the second black, and
        // any other selected the reverse.
        int textY = y + 2;
        // The buttonColors rings sit one rowHeight lower for each step of selected.
        drawIntBorder(g, x, y + selected * rowHeight, w, rowHeight, buttonColors);
        int color;
        if (selected == 0) {
            color = -1;
        } else {
            color = 0;
        }
        // The label row sits 2 below y, and the second label one rowHeight lower.
        g.drawStringColored("确定", 88, textY, TranslatedGraphics.ANCHOR_TOP_HCENTER, color);
        g.drawStringColored("取消", 88, textY + rowHeight, TranslatedGraphics.ANCHOR_TOP_HCENTER, ~color);
    }


    // Shared static drawing state and the routines that paint bars, panels, menus and the item,
    // hero and dialog screens.
    private static Image panelFillImage;
    
    /**
     * The filled length is the bar's inner width times percent / 100. A value of
     * 100 fills the bar; values outside 0..100 are not clamped. When style == 0, the thin style is
     * always 8 pixels tall and h is ignored. Any other style draws a bevelled bar h pixels tall.
     */
    public static void drawProgressBar(final TranslatedGraphics g, final int x, final int y, final int w, final int h, final int percent, final int style) {
        final int innerWidth = w - 1;
        if (style == 0) {
            g.setColor(65, 206, 75);
            g.drawRect(x, y, w - 1, 7);
            final int lineEnd = x + w - 2;
            g.setColor(234, 245, 239);
            g.drawLine(x + 1, y + 1, lineEnd, y + 1);
            g.setColor(223, 239, 229);
            g.drawLine(x + 1, y + 2, lineEnd, y + 2);
            g.setColor(217, 234, 216);
            g.drawLine(x + 1, y + 3, lineEnd, y + 3);
            g.setColor(181, 226, 183);
            g.drawLine(x + 1, y + 4, lineEnd, y + 4);
            g.setColor(193, 231, 192);
            g.drawLine(x + 1, y + 5, lineEnd, y + 5);
            g.setColor(203, 236, 205);
            g.drawLine(x + 1, y + 6, lineEnd, y + 6);
            // The thin style's fill ends at x + (w - 2) * percent / 100. For example, w 52 at 50
            // percent ends 25 pixels right of x.
            final int fillEnd = x + (w - 2) * percent / 100;
            g.setColor(214, 249, 216);
            g.drawLine(x + 1, y + 1, fillEnd, y + 1);
            g.setColor(176, 247, 181);
            g.drawLine(x + 1, y + 2, fillEnd, y + 2);
            g.setColor(144, 238, 150);
            g.drawLine(x + 1, y + 3, fillEnd, y + 3);
            g.setColor(57, 202, 71);
            g.drawLine(x + 1, y + 4, fillEnd, y + 4);
            g.setColor(110, 217, 121);
            g.drawLine(x + 1, y + 5, fillEnd, y + 5);
            g.setColor(149, 226, 154);
            g.drawLine(x + 1, y + 6, fillEnd, y + 6);
        }
        else {
            g.setColor(191, 191, 191);
            g.drawLine(x, y, x, y + h);
            g.drawLine(x, y, x + innerWidth, y);
            g.setColor(37, 37, 37);
            g.drawLine(x + innerWidth, y, x + innerWidth, y + h);
            g.drawLine(x, y + h, x + innerWidth, y + h);
            g.setColor(144, 144, 144);
            g.drawLine(x + 1, y + 1, x + 1, y + h - 2);
            g.drawLine(x + 1, y + 1, x + innerWidth - 2, y + 1);
            g.setColor(85, 85, 85);
            g.drawLine(x + innerWidth - 1, y + 1, x + innerWidth - 1, y + h - 1);
            g.drawLine(x + 1, y + h - 1, x + innerWidth - 2, y + h - 1);
            g.setColor(128, 128, 128);
            g.fillRect(x + 2, y + 2, innerWidth - 3, h - 3);
            // For example, w = 101 and percent = 50 give innerWidth = 100 and a fill 50 pixels long.
            final int fillLength = innerWidth * percent / 100;
            g.setColor(96, 255, 96);
            g.drawLine(x, y, x, y + h);
            g.drawLine(x, y, x + fillLength, y);
            g.setColor(0, 55, 0);
            g.drawLine(x, y + h, x + fillLength, y + h);
            g.setColor(0, 232, 0);
            g.drawLine(x + 1, y + 1, x + 1, y + h - 2);
            g.drawLine(x + 1, y + 1, x + fillLength, y + 1);
            g.setColor(0, 128, 0);
            g.drawLine(x + 1, y + h - 1, x + fillLength, y + h - 1);
            g.setColor(0, 192, 0);
            g.fillRect(x + 2, y + 2, fillLength - 1, h - 3);
        }
    }
    
    /**
     * The grid has the given columns and rows, starting at (x, y) and stepped by stepX and stepY. It is drawn
     * from the last cell back to the first. A null image draws w x h bordered boxes instead. If
     * columns or rows is 0 or less, nothing is drawn. For example, (1, 3, 25, 38, 20, 20, 0, 28) gives
     * boxes at y = 38, 66 and 94.
     */
    public static void drawTiledImage(final TranslatedGraphics g, int columns, final int rows, final int x, final int y, final int w, final int h, final int stepX, final int stepY, final Image image) {
        if (image == null) {
            while (--columns > -1) {
                for (int i = rows; --i > -1; drawBorderedBox(g, columns * stepX + x, i * stepY + y, w, h)) {}
            }
        }
        else {
            while (--columns > -1) {
                for (int j = rows; --j > -1; g.drawImage(image, columns * stepX + x, j * stepY + y, 0)) {}
            }
        }
    }
    
    /**
     * Draws text wrapped at 140 pixels inside the box, clipped 4 pixels in, starting 20 below y.
     * scrollOffset rises by one per call until it reaches the text height at 25 per line, then
     * snaps back to 0, so two lines crawl up 50 pixels and restart.
     */
    public static void drawMessageBox(final TranslatedGraphics g, final int x, final int y, final int w, final int h, final String text) {
        final int[] savedClip = g.setClipRect(x + 4, y + 4, w - 8, h - 8);
        final int textTop = y + 20;
        final String[] lines = Tools.splitText(text, '|', 140);
        if (lines.length * 25 > EquipmentScreen.scrollOffset) {
            ++EquipmentScreen.scrollOffset;
        }
        else {
            EquipmentScreen.scrollOffset = 0;
        }
        for (int i = 0; i < lines.length; ++i) {
            g.drawStringColored(lines[i], x + 4, i * 25 + textTop - EquipmentScreen.scrollOffset, 0, 0);
        }
        g.setClipFrom(savedClip);
    }
    
    /**
     * When translucent is true, a panel fill is drawn under four outline rings. When translucent is false, nested
     * fills are drawn outermost first, each one pixel further in. Each fill overwrites the inside
     * of the previous one, which leaves 1-pixel rings around an accentColor centre. Reordering the
     * fills would hide the rings.
     */
    static void drawFrame(final TranslatedGraphics g, final int x, final int y, final int w, final int h, final boolean translucent) {
        if (translucent) {
            drawPanel(g, x, y, w, h, true, true);
            g.drawRectColored(x, y, w, h, 10257226);
            g.drawRectInset(x, y, w, h, 1, 14991220);
            g.drawRectInset(x, y, w, h, 2, 10980175);
            g.drawRectInset(x, y, w, h, 3, 8287544);
        }
        else {
            g.fillRectColored(x, y, w, h, 10257226);
            g.fillInsetRectColored(x, y, w, h, 1, 14991220);
            g.fillInsetRectColored(x, y, w, h, 2, 10980175);
            g.fillInsetRectColored(x, y, w, h, 3, 8287544);
            g.fillInsetRectColored(x, y, w, h, 4, EquipmentScreen.accentColor);
        }
    }
    
    /**
     * If text is null, nothing is drawn, not even the frame.
     */
    static void drawTitledPanel(final TranslatedGraphics g, final int x, final int y, final int w, final int h, final boolean translucent, final String text) {
        if (text != null) {
            drawFrame(g, x, y, w, h, translucent);
            drawMessageBox(g, x, y, w, h, text);
        }
    }
    
    /**
     * A filled translucent panel uses the fill image only when full-screen is enabled, and a solid
     * panel colour otherwise.
     */
    public static void drawPanel(final TranslatedGraphics g, final int x, final int y, final int width, final int height, final boolean filled, final boolean translucent) {
        if (EquipmentScreen.panelFillImage == null) {
            EquipmentScreen.panelFillImage = Image.createFilled(32, 32, 13816443, 80);
        }
        if (filled) {
            if (translucent) {
                if (GameCanvas.isFullScreenEnabled()) {
                    g.drawImageRect(EquipmentScreen.panelFillImage, x + 1, y + 1, width - 2, height - 2);
                }
                else {
                    g.fillRectColored(x + 1, y + 1, width - 2, height - 2, COLOR_PANEL);
                }
            }
            else {
                g.fillRectColored(x + 1, y + 1, width - 2, height - 2, COLOR_PANEL);
            }
        }
        // The outline is drawn even when filled is false and the panel is not filled.
        g.drawRectOutlineColored(1, x, y, width, height, COLOR_DARK_BLUE);
    }
    
    /**
     * Ring i is inset i pixels, and its colour index shifts with the frame counter so the bands
     * cycle. For example, with 3 colours at frame 7, ring 0 uses colors[1] and ring 2 uses
     * colors[0].
     */
    public static void drawColorBands(final TranslatedGraphics g, final int x, final int y, final int w, final int h, final int[] colors) {
        for (int i = colors.length; --i > -1; g.drawRectInset(x, y, w, h, i, colors[(GameLoop.getFrame() + i) % colors.length])) {}
    }
    
    /**
     * Draws the digits 1, 3, 7 and 9 at step intervals from x, each read from textBuffer right
     * after setNumberText.
     */
    public static void drawSkillKeyLabels(final TranslatedGraphics g, final int x, final int y, final int step, final Image digits) {
        setNumberText(1);
        g.drawImageText(digits, EquipmentScreen.textBuffer.toString(), EquipmentScreen.textColors, x, y, 0);
        setNumberText(3);
        g.drawImageText(digits, EquipmentScreen.textBuffer.toString(), EquipmentScreen.textColors, x + step * 1, y, 0);
        setNumberText(7);
        g.drawImageText(digits, EquipmentScreen.textBuffer.toString(), EquipmentScreen.textColors, x + step * 2, y, 0);
        setNumberText(9);
        g.drawImageText(digits, EquipmentScreen.textBuffer.toString(), EquipmentScreen.textColors, x + step * 3, y, 0);
    }
    
    /**
     * n must be 0..2 because it indexes itemStates and artifactIdsLessTwo. n2 is the row that gets the
     * animated highlight when b is true.
     */
    private static void drawArtifactPage(final TranslatedGraphics g, final int n, final int n2, final boolean b) {
        drawMenuFrame(g);
        drawBorderedBox(g, 60, 30, 95, 60);
        drawTiledImage(g, 1, 3, 25, 38, 20, 20, 0, 28, null);
        drawBorderedBox(g, 48, 105, 119, 23);
        drawTitledPanel(g, 10, 145, 157, 50, true, null);
        for (int i = 0; i < 3; ++i) {
            // The frame is (stored id + 2) % 8, the real weapon id's frame, and state 0 covers it
            // with a question mark.
            g.drawImageAt(EquipmentScreen.weaponIcons, 8, (EquipmentScreen.artifactIdsLessTwo[i] + 2) % 8, false, false, 27, i * 28 + 40 + 0, 0);
            if (EquipmentScreen.itemStates[i] == 0) {
                g.drawImage(EquipmentScreen.questionMarkImage, 27, i * 28 + 40 + 0, 0);
            }
        }
        if (b) {
            drawColorBands(g, 25, n2 * 28 + 38, 20, 20, EquipmentScreen.cursorColors);
        }
        // Details show only for states 1 and 2.
        if (EquipmentScreen.itemStates[n] == 1 || EquipmentScreen.itemStates[n] == 2) {
            final short n3 = EquipmentScreen.artifactIdsLessTwo[n];
            drawTitledPanel(g, 16, 148, 146, 51, true, buildItemDescription(n3 + 2, 0));
            drawArtifactInfo(g, n3);
        }
        else {
            drawFrame(g, 16, 148, 146, 51, true);
        }
    }
    
    /**
     * Buy window: title, total row, quantity row with amount, and, when repeat is set, arrows
     * around the quantity and the multiplied total.
     */
    public static void drawBuyDialog(final TranslatedGraphics g, final int cursor, final int amount, final boolean repeat, final int kind, final int item, final int price) {
        drawFrame(g, 19, 42, 142, 138, false);
        g.setColor(0);
        g.drawSoftKeysInRect("\u786e\u5b9a", "\u53d6\u6d88", 20, 43, 140, 136);
        final int pitch = linePitch(2);
        g.drawStringColored("\u8d2d\u4e70\u7269\u54c1", 88, 48, TranslatedGraphics.ANCHOR_TOP_HCENTER, COLOR_RED);
        g.drawStringColored("\u603b\u4ef7:", 23, pitch + 48, TranslatedGraphics.ANCHOR_TOP_LEFT, 0);
        g.drawStringColored("\u6570\u91cf:", 23, pitch * 2 + 48, TranslatedGraphics.ANCHOR_TOP_LEFT, 0);
        final int amountY = pitch * 2 + 48;
        g.drawStringColored(new StringBuffer().append("").append(amount).toString(), 112, amountY, TranslatedGraphics.ANCHOR_TOP_HCENTER, 0);
        final int totalY = pitch * 1 + 48;
        if (repeat) {
            g.drawStringColored("<", 87, amountY, TranslatedGraphics.ANCHOR_TOP_LEFT, 0);
            g.drawStringColored(">", 137, amountY, TranslatedGraphics.ANCHOR_TOP_RIGHT, 0);
            // When repeat is true, the total is price times the quantity amount. For example, price = 30 and amount =
            // 4 show 120. When repeat is false, price is shown alone.
            g.drawStringColored(new StringBuffer().append("").append(price * amount).toString(), 112, totalY, TranslatedGraphics.ANCHOR_TOP_HCENTER, 0);
        }
        else {
            g.drawStringColored(new StringBuffer().append("").append(price).toString(), 112, totalY, TranslatedGraphics.ANCHOR_TOP_HCENTER, 0);
        }
    }
    
    /**
     * Bag panel: fill, a 6x4 box grid at 20 by 19 steps, outline, the optional weapon items, and a
     * scroll thumb for the grid bagGridKind picks.
     */
    public static void drawGridPanel(final TranslatedGraphics g, final int color, final boolean showWeaponGrid) {
        g.fillRectColored(29, 114, 123, 82, color);
        drawTiledImage(g, 6, 4, 32, 119, 18, 18, 20, 19, null);
        g.drawRectColored(29, 114, 123, 82, 0);
        if (showWeaponGrid) {
            drawWeaponGrid(g, 32, 119, 20, 19, 18, 18);
        }
        final UnitData[][] grid = getGrid(bagGridKind());
        // The grid must not be empty, or these divisions throw. The thumb is 288 / length tall.
        // For example, a grid of 8 rows gives a 36-pixel thumb, and scrollRow 5 places it at y
        // = 2 * 72 / 8 + 121 = 139.
        final int thumbHeight = 288 / grid.length;
        g.fillRectColored(157, (EquipmentScreen.scrollRow - 3) * 72 / grid.length + 121, 6, thumbHeight, 11106102);
        drawInsetBox(g, 155, 119, 10, 75);
    }
    
    public static void drawTitleBanner(final TranslatedGraphics g, final String text) {
        drawTitledPanel(g, 12, 30, 152, 64, true, text);
    }
    
    public static void drawTitleBox(final TranslatedGraphics g, final String text, final int x, final int y, final int w, final int h) {
        drawPanel(g, x, y, w, h, true, true);
        g.drawStringCenteredOutlined(text, x, y, w, h, EquipmentScreen.normalTextColors);
    }
    
    /**
     * Centred choice box drawn in canvas coordinates. It is 108 wide, or the title width plus 16
     * when wider. Its height is 4, plus 41 more with a title, plus 21 per non-blank option, less
     * 1, plus 4; for example, no title and two options give 49. The selected option is drawn in
     * red, or outlined in the highlight colours.
     */
    public static void drawChoiceDialog(final TranslatedGraphics g, final String title, final String[] options, final int selected, final boolean outlined) {
        final int[] savedTranslation = g.setTranslation(0, 0);
        int width = 108;
        if (Tools.isNotBlank(title)) {
            final int stringWidth = g.getFont().stringWidth(title);
            if (stringWidth > 108) {
                width = stringWidth + 8 + 8;
            }
        }
        int contentHeight;
        boolean hasTitle;
        if (Tools.isBlank(title)) {
            contentHeight = 4;
            hasTitle = false;
        }
        else {
            contentHeight = 45;
            hasTitle = true;
        }
        if (options != null) {
            for (int j = 0; j < options.length; ++j) {
                if (!Tools.isBlank(options[j])) {
                    contentHeight += 21;
                }
            }
            --contentHeight;
        }
        final int height = contentHeight + 4;
        final int left = GameCanvas.getCanvasWidth() - width >> 1;
        // Placed 10 pixels above centre, and moved to y 1 if that would be negative.
        int top = (GameCanvas.getCanvasHeight() - height >> 1) - 10;
        if (top < 0) {
            top = 1;
        }
        final int titleTop = top + 4;
        int optionsTop;
        if (!hasTitle) {
            optionsTop = top + 4;
        }
        else {
            optionsTop = top + 4 + 31;
        }
        drawFrame(g, left, top, width, height, false);
        if (!Tools.isBlank(title)) {
            g.drawStringCenteredOutlined(title, left, titleTop, width, 30, EquipmentScreen.highlightTextColors);
        }
        if (options != null) {
            for (int k = 0; k < options.length; ++k) {
                if (!Tools.isBlank(options[k])) {
                    if (k != selected) {
                        if (outlined) {
                            // Rows are placed by option index, so a blank entry still occupies its
                            // 21-pixel slot.
                            g.drawStringCenteredOutlined(options[k], left, optionsTop + k * 21, width, 20, EquipmentScreen.normalTextColors);
                        }
                        else {
                            g.drawStringAnchored(options[k], left, optionsTop + k * 21, width, 20, 0);
                        }
                    }
                    else if (outlined) {
                        g.drawStringCenteredOutlined(options[k], left, optionsTop + k * 21, width, 20, EquipmentScreen.highlightTextColors);
                    }
                    else {
                        g.drawStringAnchored(options[k], left, optionsTop + k * 21, width, 20, COLOR_RED);
                    }
                }
            }
        }
        g.setTranslationFrom(savedTranslation);
    }
    
    /**
     * The text band is the bottom 68 pixels of the canvas. The name box, 32 pixels tall, sits 5
     * pixels above it. It is 76 wide, or 86 for names longer than 4 characters. lines must be
     * non-null.
     */
    public static void drawRoleInfo(final TranslatedGraphics g, final String name, final String[] lines, boolean portraitRight, final boolean translucent) {
        final int canvasWidth = GameCanvas.getCanvasWidth();
        final int bandTop = GameCanvas.getCanvasHeight() - 68;
        int nameX = 0;
        int nameWidth = 76;
        int nameY = GameCanvas.getCanvasHeight() - 68 - 5 - 32;
        final int textTop = bandTop + 10;
        if (Tools.isNotBlank(name) && name.length() > 4) {
            nameWidth = 86;
        }
        Image image = null;
        // Known speaker names load a portrait, drawn standing on the text band.
        if (name != null) {
            if (name.equals("\u6218\u5b50\u4e91")) {
                image = GameLoop.loadImage("/a_rolehead01.png");
                // This portrait always forces portraitRight false, so it is drawn at the left with the name
                // box on the right.
                portraitRight = false;
            }
            else if (name.equals("\u7075\u513f")) {
                image = GameLoop.loadImage("/a_rolehead02.png");
            }
            else if (name.equals("\u8c82\u8749")) {
                image = GameLoop.loadImage("/a_rolehead03.png");
            }
            else if (name.equals("\u5b59\u5c1a\u9999")) {
                image = GameLoop.loadImage("/a_rolehead04.png");
            }
            else if (name.equals("\u5173\u7fbd")) {
                image = GameLoop.loadImage("/a_rolehead05.png");
            }
            if (image != null) {
                // When portraitRight is true, the portrait goes at the right edge and the name box stays at x
                // = 0. Otherwise the portrait is at x = 0 and the name box is moved to the right
                // edge.
                g.drawImage(image, portraitRight ? (GameCanvas.getCanvasWidth() - image.getWidth()) : 0, bandTop - image.getHeight(), 0);
            }
        }
        if (!portraitRight) {
            nameX = GameCanvas.getCanvasWidth() - nameWidth;
        }
        if (Tools.isNotBlank(name)) {
            drawFrame(g, nameX, nameY, nameWidth, 32, translucent);
            g.drawStringAnchored(name, nameX, nameY, nameWidth, 32, 0);
        }
        drawFrame(g, 0, bandTop, canvasWidth, 68, translucent);
        // Each line is vertically centred at textTop + 11 + 25 * i.
        for (int i = 0; i < lines.length; ++i) {
            g.drawStringColored(lines[i], 15, textTop + 11 + i * 25, TranslatedGraphics.ANCHOR_VCENTER_LEFT, 0);
        }
    }
    
    /**
     * Weapon picture, four empty socket images at 26-pixel steps, a box per socket, stone icons
     * for the filled sockets up to the first empty one, the cursor, and the weapon's description.
     */
    public static void drawSocketPanel(final TranslatedGraphics g, final UnitData weapon, final int selectedSlot) {
        drawFrame(g, 10, 24, 159, 165, false);
        drawWeaponIcon(g, 44, 38, 95, 60, weapon.id);
        for (int i = 0; i < 4; ++i) {
            g.drawImage(EquipmentScreen.insetEmpty, i * 26 + 46, 99, 0);
        }
        drawTiledImage(g, weapon.slots.length, 1, 46, 99, 17, 17, 26, 0, null);
        for (int j = 0; j < weapon.slots.length && weapon.slots[j] != -1; ++j) {
            g.drawImageAt(EquipmentScreen.inlayStoneIcons, 4, weapon.slots[j], false, false, j * 26 + 46, 99, 0);
        }
        // selectedSlot is the slot index that gets the animated highlight.
        drawColorBands(g, selectedSlot * 26 + 46, 99, 17, 17, EquipmentScreen.cursorColors);
        drawFrame(g, 11, 131, 158, 57, true);
        drawTitledPanel(g, 11, 131, 158, 57, true, buildItemDescription(weapon.id, 0));
    }
    
    /**
     * Full-window refine preview. The title shows the item's name and level change, or the maxed
     * notice at level 10. Ids below 9 show next-level attack and others next-level defence,
     * followed by a value from the hero's dex, the chosen stone and its rate.
     */
    public static void drawRefineDialog(final TranslatedGraphics g, final UnitData unit, final int stoneId, final int cursor) {
        final boolean isWeapon = unit.id < 9;
        drawFrame(g, 0, 0, 176, 208, false);
        resetTextBuffer();
        if (unit.level == 10) {
            EquipmentScreen.textBuffer.append("\u88c5\u5907\u5df2\u6ee1\u7ea7");
        }
        else {
            EquipmentScreen.textBuffer.append(unit.getName());
            EquipmentScreen.textBuffer.append(unit.level);
            EquipmentScreen.textBuffer.append("->");
            EquipmentScreen.textBuffer.append(unit.level + 1);
        }
        g.drawStringColored(EquipmentScreen.textBuffer.toString(), 88, 8, TranslatedGraphics.ANCHOR_TOP_HCENTER, 0);
        final int pitch = linePitch(2);
        final int statsTop = pitch + 8;
        if (isWeapon) {
            // Only the first two attack labels are listed here, and the third starts the rate line
            // below.
            for (int i = 0; i < EquipmentScreen.attackLabels.length - 1; ++i) {
                g.drawString(EquipmentScreen.attackLabels[i], 5, pitch * i + statsTop, 0);
            }
            resetTextBuffer();
            EquipmentScreen.textBuffer.append(unit.attackAtLevel(unit.level + 1));
            g.drawStringColored(EquipmentScreen.textBuffer.toString(), 171, statsTop + pitch * 0, TranslatedGraphics.ANCHOR_TOP_RIGHT, COLOR_RED);
        }
        else {
            for (int j = 0; j < EquipmentScreen.defenseLabels.length; ++j) {
                g.drawString(EquipmentScreen.defenseLabels[j], 5, pitch * j + statsTop, 0);
            }
            resetTextBuffer();
            EquipmentScreen.textBuffer.append(unit.defenseAtLevel(unit.level + 1));
            g.drawStringColored(EquipmentScreen.textBuffer.toString(), 171, statsTop + pitch * 0, TranslatedGraphics.ANCHOR_TOP_RIGHT, COLOR_RED);
        }
        resetTextBuffer();
        // dex * (level + 101) / 100. For example, dex 40 at level 3 shows 41.
        textBuffer.append(game.dex * (unit.level + 1 + 100) / 100);
        g.drawStringColored(textBuffer.toString(), 171, statsTop + pitch * 1, TranslatedGraphics.ANCHOR_TOP_RIGHT, COLOR_RED);
        drawBorderedBox(g, 78, statsTop + pitch * 2 - 3, 20, 20);
        // stoneId selects both the image frame and the itemTable row whose second value is shown as a
        // percentage.
        g.drawImageAt(EquipmentScreen.refineStoneIcons, 5, stoneId, false, false, 88, statsTop + pitch * 2, TranslatedGraphics.ANCHOR_TOP_HCENTER);
        resetTextBuffer();
        EquipmentScreen.textBuffer.append(EquipmentScreen.attackLabels[2]);
        EquipmentScreen.textBuffer.append(EquipmentScreen.itemTable[stoneId][1]);
        EquipmentScreen.textBuffer.append("%");
        g.drawStringColored(EquipmentScreen.textBuffer.toString(), 88, statsTop + pitch * 3, TranslatedGraphics.ANCHOR_TOP_HCENTER, 0);
        g.setColor(0);
        g.drawSoftKeysInRect("\u786e\u5b9a", "\u53d6\u6d88", 0, 0, 176, 208);
    }
    
    // Centers a framed box of the given size inside an area of areaWidth x areaHeight.
    public static void drawCenteredPanel(final TranslatedGraphics g, final GameScene gameScene, final String text, final int areaWidth, final int areaHeight, int width, final int height, final boolean translucent, final boolean updateScene) {
        // openSystemMenu sets game.blocked, and while it is set the width is capped at 176, the
        // menu area's width.
        if (game.blocked && width >= 176) {
            width = 176;
        }
        final int x = areaWidth - width >> 1;
        final int y = (areaHeight - height >> 1) - 10;
        if (updateScene && gameScene != null) {
            gameScene.advanceAll();
            gameScene.renderFrame(g);
        }
        drawFrame(g, x, y, width, height, translucent);
        if (Tools.isNotBlank(text)) {
            g.drawStringInset(text, x, y, width, height, 0, 4);
        }
    }
    
    /**
     * Runs the blocking showPagedMessage with the translation reset to the origin, then restores
     * it, so callers inside translated menus can use it.
     */
    public static void drawCenteredText(final TranslatedGraphics g, final GameScene gameScene, final String text, final int animSteps, final int holdFrames, final boolean updateScene) {
        final int[] savedTranslation = g.setTranslation(0, 0);
        showPagedMessage(gameScene, text, animSteps, holdFrames, updateScene);
        g.setTranslationFrom(savedTranslation);
    }
    
    /**
     * When horizontal is true, rows are drawn left to right and top to bottom. Otherwise each row becomes a
     * column, placed from the right. A null row stops the whole grid, and a blank cell ends its
     * row. Text is anchored at each cell's centre.
     */
    public static void drawGrid(final TranslatedGraphics g, final GameScene gameScene, final String[][] grid, final boolean horizontal, final int x, final int y, final int w, final int h) {
        if (gameScene != null) {
            gameScene.renderFrame(g);
        }
        if (grid != null) {
            // rowHeight and columnWidth split the box by the row count, and the cell sizes split
            // it by each row's own length. For example, 3 rows in a box 90 tall give 30-pixel
            // rows.
            final int rowHeight = h / grid.length;
            final int columnWidth = w / grid.length;
            for (int i = 0; i < grid.length; ++i) {
                final String[] row = grid[i];
                if (row == null) {
                    return;
                }
                final int cellWidth = w / row.length;
                final int cellHeight = h / row.length;
                for (int j = 0; j < row.length; ++j) {
                    final String cell = row[j];
                    if (Tools.isBlank(cell)) {
                        break;
                    }
                    if (horizontal) {
                        g.drawStringColored(cell, (cellWidth >> 1) + (j * cellWidth + x), (rowHeight >> 1) + (i * rowHeight + y), TranslatedGraphics.ANCHOR_VCENTER_HCENTER, 0);
                    }
                    else {
                        g.drawStringColored(cell, (columnWidth >> 1) + ((grid.length - i - 1) * columnWidth + x), (cellHeight >> 1) + (j * cellHeight + y), TranslatedGraphics.ANCHOR_VCENTER_HCENTER, 0);
                    }
                }
            }
        }
    }
    
    /**
     * Backdrop of the shop and bag pages: frame, content fill, an optional empty title panel, the
     * grid panel shifted down 62, category icons and gold.
     */
    static void drawMainScreen(final TranslatedGraphics g, final boolean withTextPanel) {
        drawMenuFrame(g);
        g.fillRectColored(9, 25, 159, 175, EquipmentScreen.accentColor);
        if (withTextPanel) {
            // An empty string is not null, so the frame is drawn with no text.
            drawTitledPanel(g, 12, 30, 152, 64, true, "");
        }
        // The grid panel is drawn shifted by 62 pixels, and the previous value is restored before
        // the icons that follow.
        final int previousY = g.setTranslateY(62);
        drawGridPanel(g, EquipmentScreen.gridPanelColor, false);
        g.setTranslateY(previousY);
        for (int i = 0; i < 4; ++i) {
            g.drawImageAt(EquipmentScreen.categoryIcons, 4, i, false, false, 10, i * 20 + 102, 0);
        }
        drawGoldBox(g);
    }












	/**
	 * Each grid cell is 20 px wide and 19 px tall. Rows shift up by 19 px for every step
	 * scrollRow is above 3. For example, scrollRow 5 and row 2 give y = 105 + 38 + 1 - 38 =
	 * 106.
	 */
	public static void drawShopArmor(final TranslatedGraphics g)
	{
		for(int i = 0; i < shopArmorIds.length; i++)
		{
			for(int j = 0; j < shopArmorIds[i].length; j++)
			{
				if(shopArmorIds[i][j] != -1)
				{
					// Ids below 17 take one of 8 frames from slot1Icons, and larger ids take one of
					// 8 frames from slot2Icons. Both frames are picked by id % 8.
					if(shopArmorIds[i][j] < 17)
					{
						g.drawImageAt(slot1Icons, 8, shopArmorIds[i][j] % 8, false, false, 32 + j * 20 + 1, 105 + i * 19 + 1 - (scrollRow - 3) * 19, 0);
					}
					else
					{
						g.drawImageAt(slot2Icons, 8, shopArmorIds[i][j] % 8, false, false, 32 + j * 20 + 1, 105 + i * 19 + 1 - (scrollRow - 3) * 19, 0);
					}
				}
			}
		}
	}



	/**
	 * id % 4 - 1 gives ids 5, 6 and 7 frames 0, 1 and 2, the same frames drawConsumables gets from
	 * (id - 5) % 4.
	 */
	public static void drawShopConsumables(final TranslatedGraphics g)
	{
		for(int i = 0; i < shopConsumableIds.length; i++)
		{
			for(int j = 0; j < shopConsumableIds[i].length; j++)
			{
				if(shopConsumableIds[i][j] != -1)
				{
					g.drawImageAt(consumableIcons, 4, shopConsumableIds[i][j] % 4 - 1, false, false, 32 + j * 20 + 1, 105 + i * 19 + 1 - (scrollRow - 3) * 19, 0);
				}
			}
		}
	}

	static void resetForNewGame()
	{
		// The grids have to be allocated before skillLevels is filled from skillTable.
		resetItemGrids();
		// Counts down from the last index to 0. skillTable needs at least as many rows as
		// skillLevels, and column 6 of each row is cut to a byte.
		for(int i = skillLevels.length; --i > -1;)
		{
			skillLevels[i] = (byte)skillTable[i][6];
		}
		giveStartingItems();
	}



	public static void drawShopStones(final TranslatedGraphics g)
	{
		for(int i = 0; i < shopStoneIds.length; i++)
		{
			for(int j = 0; j < shopStoneIds[i].length; j++)
			{
				if(shopStoneIds[i][j] != -1)
				{
					// Values 0 to 4 pick one of five frames in refineStoneIcons, and anything larger
					// picks one of four frames in inlayStoneIcons.
					if(shopStoneIds[i][j] < 5)
					{
						g.drawImageAt(refineStoneIcons, 5, shopStoneIds[i][j] % 5, false, false, 32 + j * 20 + 1, 105 + i * 19 + 1 - (scrollRow - 3) * 19, 0);
					}
					else if(shopStoneIds[i][j] == 5)
					{
						// value 5 draws frame 0, as 8 does, and the map keeps its value
						g.drawImageAt(inlayStoneIcons, 4, 0, false, false, 32 + j * 20 + 1, 105 + i * 19 + 1 - (scrollRow - 3) * 19, 0);
					}
					else
					{
						g.drawImageAt(inlayStoneIcons, 4, shopStoneIds[i][j] % 4, false, false, 32 + j * 20 + 1, 105 + i * 19 + 1 - (scrollRow - 3) * 19, 0);
					}
				}
			}
		}
	}

	/**
	 * Skill tab cursor. Left and right move over four columns and up and down over five rows, both
	 * wrapping, and row 4 is the lone skill 16. The menu key opens the active or passive menu for
	 * the highlighted skill. Each frame shows that skill's description and, for active skills
	 * other than 1, an animated preview.
	 */
	static void runSkillGrid()
	{
		boolean active = false;
		int skill = 0;
		int col = 0;
		int row = 0;
		for(boolean running = true; running;)
		{
			TranslatedGraphics g = GameLoop.nextFrame();
			if(GameCanvas.isRightSoftPressed())
				running = false;
			else if(GameCanvas.isMenuPressed())
			{
				// active and skill still hold the previous frame's values here, so a press acts on the
				// slot the player saw highlighted.
				if(active)
					runActiveSkillMenu(skill);
				else
					runPassiveSkillMenu(skill);
			}
			else
			{
				col = cycleIndex(col, SKILL_GRID_SIZE, true);
				row = clampScroll(row, 5, true);
			}
			// Maps the cursor to a slot id. Any id past 15 is the bottom entry, so row = 4 with col =
			// 2 gives 18, which becomes 16.
			skill = row * SKILL_GRID_SIZE + col;
			if(skill > 15)
				skill = 16;
			active = isActiveSkill(skill);
			drawSkillGrid(g);
			if(row == 4)
			{
				g.drawImage(cursorImage, 88, 184, 0);
			}
			else
			{
				g.drawImage(cursorImage, 27 + col * 32 + (cursorImage.getWidth() >> 1), 35 + row * 32 + (cursorImage.getHeight() >> 1), 0);
			}
			// Skills 0..7 show their text in the lower panel and the rest in the upper one.
			if(skill < 8)
				drawInfoText(g, skill);
			else
				drawDescription(g, skill);
			if(active)
			{
				// The preview uses the skill's index in activeSkillIds, not its id.
				int activeIndex = indexOfActiveSkill(skill);
				if(skill != 1)
				{
					int savedClip[] = g.setClipRect(0, 0, 176, 208);
					drawHeroPreview(g, 90, 126, activeIndex);
					g.setClipFrom(savedClip);
				}
			}
			GameLoop.finishFrame();
		}

	}

	/**
	 * Skill tab idle screen. The menu key or down enters the skill grid. A tab change returns true
	 * and the right soft key false.
	 */
	static boolean runSkillTab()
	{
		for(;;)
		{
			TranslatedGraphics g = GameLoop.nextFrame();
			if(GameCanvas.isRightSoftPressed())
				return false;
			if(GameCanvas.isMenuPressed() || GameCanvas.isActionDown(GameCanvas.keyBitDown))
			{
				runSkillGrid();
			}
			else
			{
				// Takes a snapshot of menuTab so the loop can end with true as soon as
				// stepMenuTab changes the selection. The right soft key returns false.
				int previousTab = menuTab;
				stepMenuTab();
				if(menuTab != previousTab)
					return true;
			}
			drawSkillGrid(g);
			GameLoop.finishFrame();
		}
	}

	/**
	 * The three equipped slots: 0 is the weapon, and 1 and 2 take armour split by id, up to 16 in
	 * slot 1, as swapSlotItem does.
	 */
	static final UnitData getFirstItem()
	{
		return HeroActor.unitSlots[0];
	}

	static final UnitData getSecondItem()
	{
		return HeroActor.unitSlots[1];
	}

	static final UnitData getThirdItem()
	{
		return HeroActor.unitSlots[2];
	}

	/**
	 * Empties the four grids in place, keeping their current sizes.
	 */
	static void resetAllGrids()
	{
		clearGrid(weaponGrid);
		clearGrid(armorGrid);
		clearGrid(consumableGrid);
		clearGrid(stoneGrid);
	}

	/**
	 * Centres of the 4x4 skill grid, 32 apart from (41, 51), 11 pixels in from each icon box at
	 * (30 + 32 * col, 40 + 32 * row). The 17th entry is set separately at (91, 186).
	 */
	static void initNodePositions()
	{
		int node = 0;
		for(int row = 0; row < 4; row++)
		{
			for(int col = 0; col < 4; col++)
			{
				nodePositions[node][0] = (short)(col * 32 + 41);
				nodePositions[node][1] = (short)(row * 32 + 51);
				node++;
			}

		}

		nodePositions[node][0] = 91;
		nodePositions[node][1] = 186;
	}

	/**
	 * Artifact tab idle screen. The menu key or down opens the artifact page. A tab change returns
	 * true and the right soft key false.
	 */
	private static boolean runArtifactTab()
	{
		for(;;)
		{
			TranslatedGraphics g = GameLoop.nextFrame();
			if(GameCanvas.isRightSoftPressed())
				return false;
			if(GameCanvas.isMenuPressed() || GameCanvas.isActionDown(GameCanvas.keyBitDown))
			{
				runArtifactShop();
			}
			else
			{
				int previousTab = menuTab;
				stepMenuTab();
				if(menuTab != previousTab)
					return true;
			}
			drawArtifactPage(g, 0, 0, false);
			GameLoop.finishFrame();
		}
	}

	private static void runEquipMenu()
	{
		for(boolean running = true; running;)
		{
			TranslatedGraphics g = GameLoop.nextFrame();
			if(GameCanvas.isRightSoftPressed())
				running = false;
			else if(GameCanvas.isMenuPressed())
			{
				// equipCursor 0 to 6 picks the submenu. Entries 1 and 2 share the armour slot menu, and
				// entries 3 to 5 open grid screens that use equipCursor - 3 as the grid index.
				if(equipCursor == 0)
					runWeaponSlotMenu();
				else if(equipCursor == 1 || equipCursor == 2)
					runArmorSlotMenu();
				else if(equipCursor == 3)
					runWeaponList();
				else if(equipCursor == 4)
					runArmorList();
				else if(equipCursor == 5)
					runConsumableList();
				else if(equipCursor == 6)
					browseSlots();
			}
			else
			{
				// running is true here, so the cursor wraps over 0..6. Each step puts the bag back
				// at its top row.
				equipCursor = clampScroll(equipCursor, 7, running);
				scrollRow = 3;
			}
			drawEquipPage(g, equipCursor);
			// Equipped slots also show the item's description.
			if(equipCursor < 3)
				drawItemName(g, equipCursor);
			GameLoop.finishFrame();
		}

	}

	/**
	 * Menu for the equipped weapon: refine, sockets, or close. The refine and socket screens
	 * return here.
	 */
	private static void runWeaponSlotMenu()
	{
		boolean running = true;
		int choice = 0;
		while (running)
		{
			TranslatedGraphics g = GameLoop.nextFrame();
			if(GameCanvas.isRightSoftPressed())
				running = false;
			else if(GameCanvas.isMenuPressed())
			{
				if(choice == 0)
					chooseRefineStone(HeroActor.unitSlots[0]);
				else if(choice == 1)
					chooseGemSlot(HeroActor.unitSlots[0]);
				else
					running = false;
			}
			else
			{
				choice = clampScroll(choice, weaponSlotMenuItems.length, true);
			}
			drawEquipPage(g, equipCursor);
			drawChoiceDialog(g, null, weaponSlotMenuItems, choice, false);
			GameLoop.finishFrame();
		}
	}

	/**
	 * Refines the armour slot under the cursor (equipCursor 1 or 2), or closes.
	 */
	private static void runArmorSlotMenu()
	{
		boolean running = true;
		int choice = 0;
		while (running)
		{
			TranslatedGraphics g = GameLoop.nextFrame();
			if(GameCanvas.isRightSoftPressed())
				running = false;
			else if(GameCanvas.isMenuPressed())
			{
				if(choice == 0)
				{
					if(equipCursor == 1)
						chooseRefineStone(HeroActor.unitSlots[1]);
					else
						chooseRefineStone(HeroActor.unitSlots[2]);
				}
				else
					running = false;
			}
			else
			{
				choice = clampScroll(choice, armorSlotMenuItems.length, true);
			}
			drawEquipPage(g, equipCursor);
			drawChoiceDialog(g, null, armorSlotMenuItems, choice, false);
			GameLoop.finishFrame();
		}
	}

	private static void runWeaponList()
	{
		// equipCursor 3 gives grid 0. row is the visible row (0 to 3), and scrollRow is the scroll
		// position, where 3 means the top.
		int kind = equipCursor - 3;
		boolean running = true;
		int col = 0;
		int row = 0;
		while (running)
		{
			TranslatedGraphics g = GameLoop.nextFrame();
			if(GameCanvas.isRightSoftPressed())
				running = false;
			else if(GameCanvas.isActionDown(GameCanvas.keyBitUp))
			{
				scrollOffset = 0;
				row--;
				// Moving up past row 0 scrolls back one row while scrollRow is above 3. At the
				// top it wraps to the last row with the grid scrolled fully down.
				if(row == -1)
				{
					UnitData[][] grid = getGrid(kind);
					int scrolledRows = scrollRow - 3;
					if(scrolledRows > 0)
					{
						scrollRow--;
						row = 0;
					}
					else if(scrolledRows == 0)
					{
						// wrap from the top to the last row
						scrollRow = grid.length - 1;
						row = 3;
					}
				}
			}
			else if(GameCanvas.isActionDown(GameCanvas.keyBitDown))
			{
				scrollOffset = 0;
				row++;
				if(row == 4)
				{
					UnitData[][] grid = getGrid(kind);
					int lastRow = grid.length - 1;
					if(scrollRow < lastRow)
					{
						scrollRow++;
						row = 3;
					}
					else if(scrollRow == lastRow)
					{
						// wrap from the bottom back to the first rows
						scrollRow = 3;
						row = 0;
					}
				}
			}
			else if(GameCanvas.isMenuPressed())
			{
				if(getSlotItemId(kind, row, col) != -1)
					runWeaponMenu(row, col);
			}
			else
			{
				col = cycleIndex(col, 6, true);
			}
			drawEquipPage(g, equipCursor);
			drawBackdropFrame(g, 32 + col * 20, 119 + row * 19, 18);
			drawBagItemInfo(g, row, col, kind);
			// The preview totals use the hovered weapon plus both armour slots. Stats are reset to
			// compute them and refreshed before drawing.
			UnitData item = getGridItem(row, col);
			if(item != null)
			{
				HeroActor.resetStats();
				int strength = HeroActor.strength + item.attack() + HeroActor.unitSlots[1].attackAtLevel(0) + HeroActor.unitSlots[2].attackAtLevel(0);
				int defense = HeroActor.defense + item.defense() + HeroActor.unitSlots[1].defense() + HeroActor.unitSlots[2].defense();
				int critical = HeroActor.critical + item.cooldown() + HeroActor.unitSlots[1].cooldown() + HeroActor.unitSlots[2].cooldown();
				HeroActor.refreshStats();
				drawStatBars(g, HeroActor.hp, strength, defense, critical);
			}
			GameLoop.finishFrame();
		}
	}

	/**
	 * View of the weapon bag opened from runOptionMenu. Movement matches runWeaponList, with the
	 * shop-layout grid at y 105.
	 */
	private static void runMainMenuPageZero()
	{
		int row = 0;
		int col = 0;
		boolean running = true;
		while (running)
		{
			TranslatedGraphics g = GameLoop.nextFrame();
			if(GameCanvas.isRightSoftPressed())
				running = false;
			else if(GameCanvas.isActionDown(GameCanvas.keyBitUp))
			{
				scrollOffset = 0;
				row--;
				if(row == -1)
				{
					UnitData[][] grid = getGrid(0);
					int scrolledRows = scrollRow - 3;
					if(scrolledRows > 0)
					{
						row = 0;
						scrollRow--;
					}
					else if(scrolledRows == 0)
					{
						row = 3;
						scrollRow = grid.length - 1;
					}
				}
			}
			else if(GameCanvas.isActionDown(GameCanvas.keyBitDown))
			{
				scrollOffset = 0;
				row++;
				if(row == 4)
				{
					UnitData[][] grid = getGrid(0);
					int lastRow = grid.length - 1;
					if(scrollRow < lastRow)
					{
						row = 3;
						scrollRow++;
					}
					else if(scrollRow == lastRow)
					{
						row = 0;
						scrollRow = 3;
					}
				}
			}
			else if(GameCanvas.isActionDown(GameCanvas.keyBitRight | GameCanvas.keyBitLeft))
			{
				// Left or right moves the column, which cycles through 0 to 5.
				col = cycleIndex(col, 6, true);
			}
			else if(GameCanvas.isMenuPressed() && getSlotItemId(0, row, col) != -1)
				;
			drawMainScreen(g, false);
			// Each page redraws the whole screen every frame. The selectedCategoryIcons frame index and y
			// position mark which page (0 to 3) is showing.
			drawWeaponGrid(g, 32, 105, 20, 19, 18, 18);
			drawColorBands(g, 33 + col * 20, 105 + row * 19, 18, 18, cursorColors);
			g.drawImageAt(selectedCategoryIcons, 4, 0, false, false, 10, 102, 0);
			drawPriceInfo(g, row, col, 0);
			GameLoop.finishFrame();
		}
	}

	/**
	 * Armour bag view in the same shop layout, with the tab 1 frame drawn at y 122.
	 */
	private static void runPageOne()
	{
		int row = 0;
		int col = 0;
		boolean running = true;
		while (running)
		{
			TranslatedGraphics g = GameLoop.nextFrame();
			if(GameCanvas.isRightSoftPressed())
				running = false;
			else if(GameCanvas.isActionDown(GameCanvas.keyBitUp))
			{
				scrollOffset = 0;
				row--;
				if(row == -1)
				{
					UnitData[][] grid = getGrid(1);
					int scrolledRows = scrollRow - 3;
					if(scrolledRows > 0)
					{
						row = 0;
						scrollRow--;
					}
					else if(scrolledRows == 0)
					{
						row = 3;
						scrollRow = grid.length - 1;
					}
				}
			}
			else if(GameCanvas.isActionDown(GameCanvas.keyBitDown))
			{
				scrollOffset = 0;
				row++;
				if(row == 4)
				{
					UnitData[][] grid = getGrid(1);
					int lastRow = grid.length - 1;
					if(scrollRow < lastRow)
					{
						row = 3;
						scrollRow++;
					}
					else if(scrollRow == lastRow)
					{
						row = 0;
						scrollRow = 3;
					}
				}
			}
			else if(GameCanvas.isActionDown(GameCanvas.keyBitRight | GameCanvas.keyBitLeft))
			{
				col = cycleIndex(col, 6, true);
			}
			else if(GameCanvas.isMenuPressed() && getSlotItemId(0, row, col) != -1)
				;
			drawMainScreen(g, false);
			drawItemGrid(g, 32, 105, 20, 19, 18, 18);
			drawColorBands(g, 33 + col * 20, 105 + row * 19, 18, 18, cursorColors);
			drawPriceInfo(g, row, col, 1);
			g.drawImageAt(selectedCategoryIcons, 4, 1, false, false, 10, 122, 0);
			GameLoop.finishFrame();
		}
	}

	/**
	 * Consumable bag view in the same shop layout, with the tab 2 frame drawn at y 142.
	 */
	private static void runPageTwo()
	{
		int row = 0;
		int col = 0;
		boolean running = true;
		while (running)
		{
			TranslatedGraphics g = GameLoop.nextFrame();
			if(GameCanvas.isRightSoftPressed())
				running = false;
			else if(GameCanvas.isActionDown(GameCanvas.keyBitUp))
			{
				scrollOffset = 0;
				row--;
				if(row == -1)
				{
					UnitData[][] grid = getGrid(2);
					int scrolledRows = scrollRow - 3;
					if(scrolledRows > 0)
					{
						row = 0;
						scrollRow--;
					}
					else if(scrolledRows == 0)
					{
						row = 3;
						scrollRow = grid.length - 1;
					}
				}
			}
			else if(GameCanvas.isActionDown(GameCanvas.keyBitDown))
			{
				scrollOffset = 0;
				row++;
				if(row == 4)
				{
					UnitData[][] grid = getGrid(2);
					int lastRow = grid.length - 1;
					if(scrollRow < lastRow)
					{
						row = 3;
						scrollRow++;
					}
					else if(scrollRow == lastRow)
					{
						row = 0;
						scrollRow = 3;
					}
				}
			}
			else if(GameCanvas.isActionDown(GameCanvas.keyBitRight | GameCanvas.keyBitLeft))
			{
				col = cycleIndex(col, 6, true);
			}
			else if(GameCanvas.isMenuPressed() && getSlotItemId(2, row, col) != -1)
				;
			drawMainScreen(g, false);
			drawConsumables(g, 32, 105, 20, 19, 18, 18);
			drawColorBands(g, 33 + col * 20, 105 + row * 19, 18, 18, cursorColors);
			drawPriceInfo(g, row, col, 2);
			g.drawImageAt(selectedCategoryIcons, 4, 2, false, false, 10, 142, 0);
			GameLoop.finishFrame();
		}
	}

	/**
	 * Stone bag view in the same shop layout, with the tab 3 frame drawn at y 162.
	 */
	private static void runPageThree()
	{
		int row = 0;
		int col = 0;
		boolean running = true;
		while (running)
		{
			TranslatedGraphics g = GameLoop.nextFrame();
			if(GameCanvas.isRightSoftPressed())
				running = false;
			else if(GameCanvas.isActionDown(GameCanvas.keyBitUp))
			{
				scrollOffset = 0;
				row--;
				if(row == -1)
				{
					UnitData[][] grid = getGrid(3);
					int scrolledRows = scrollRow - 3;
					if(scrolledRows > 0)
					{
						row = 0;
						scrollRow--;
					}
					else if(scrolledRows == 0)
					{
						row = 3;
						scrollRow = grid.length - 1;
					}
				}
			}
			else if(GameCanvas.isActionDown(GameCanvas.keyBitDown))
			{
				scrollOffset = 0;
				row++;
				if(row == 4)
				{
					UnitData[][] grid = getGrid(3);
					int lastRow = grid.length - 1;
					if(scrollRow < lastRow)
					{
						row = 3;
						scrollRow++;
					}
					else if(scrollRow == lastRow)
					{
						row = 0;
						scrollRow = 3;
					}
				}
			}
			else if(GameCanvas.isActionDown(GameCanvas.keyBitRight | GameCanvas.keyBitLeft))
			{
				col = cycleIndex(col, 6, true);
			}
			else if(GameCanvas.isMenuPressed() && getSlotItemId(3, row, col) != -1)
				;
			drawMainScreen(g, false);
			drawStoneGrid(g, 32, 105, 20, 19, 18, 18);
			drawColorBands(g, 33 + col * 20, 105 + row * 19, 18, 18, cursorColors);
			drawPriceInfo(g, row, col, 3);
			g.drawImageAt(selectedCategoryIcons, 4, 3, false, false, 10, 162, 0);
			GameLoop.finishFrame();
		}
	}

	private static void runConsumableList()
	{
		// equipCursor 5 gives grid 2. Navigation works the same as in runWeaponList, without a stat
		// preview.
		int kind = equipCursor - 3;
		boolean running = true;
		int col = 0;
		int row = 0;
		while (running)
		{
			TranslatedGraphics g = GameLoop.nextFrame();
			if(GameCanvas.isRightSoftPressed())
				running = false;
			else if(GameCanvas.isActionDown(GameCanvas.keyBitUp))
			{
				scrollOffset = 0;
				row--;
				if(row == -1)
				{
					UnitData[][] grid = getGrid(kind);
					int scrolledRows = scrollRow - 3;
					if(scrolledRows > 0)
					{
						scrollRow--;
						row = 0;
					}
					else if(scrolledRows == 0)
					{
						scrollRow = grid.length - 1;
						row = 3;
					}
				}
			}
			else if(GameCanvas.isActionDown(GameCanvas.keyBitDown))
			{
				scrollOffset = 0;
				row++;
				if(row == 4)
				{
					UnitData[][] grid = getGrid(kind);
					int lastRow = grid.length - 1;
					if(scrollRow < lastRow)
					{
						scrollRow++;
						row = 3;
					}
					else if(scrollRow == lastRow)
					{
						scrollRow = 3;
						row = 0;
					}
				}
			}
			else if(GameCanvas.isMenuPressed())
			{
				if(getSlotItemId(kind, row, col) != -1)
					runConsumableMenu(row, col);
			}
			else
			{
				col = cycleIndex(col, 6, true);
			}
			drawEquipPage(g, equipCursor);
			drawBackdropFrame(g, 32 + col * 20, 119 + row * 19, 18);
			drawBagItemInfo(g, row, col, kind);
			GameLoop.finishFrame();
		}
	}

	/**
	 * Armour bag list, navigated like runWeaponList. Its preview puts the hovered armour in place
	 * of slot 1 for ids up to 16 and of slot 2 above.
	 */
	private static void runArmorList()
	{
		int kind = equipCursor - 3;
		boolean running = true;
		int col = 0;
		int row = 0;
		while (running)
		{
			TranslatedGraphics g = GameLoop.nextFrame();
			if(GameCanvas.isRightSoftPressed())
				running = false;
			else if(GameCanvas.isActionDown(GameCanvas.keyBitUp))
			{
				scrollOffset = 0;
				row--;
				if(row == -1)
				{
					UnitData[][] grid = getGrid(kind);
					int scrolledRows = scrollRow - 3;
					if(scrolledRows > 0)
					{
						scrollRow--;
						row = 0;
					}
					else if(scrolledRows == 0)
					{
						scrollRow = grid.length - 1;
						row = 3;
					}
				}
			}
			else if(GameCanvas.isActionDown(GameCanvas.keyBitDown))
			{
				scrollOffset = 0;
				row++;
				if(row == 4)
				{
					UnitData[][] grid = getGrid(kind);
					int lastRow = grid.length - 1;
					if(scrollRow < lastRow)
					{
						scrollRow++;
						row = 3;
					}
					else if(scrollRow == lastRow)
					{
						scrollRow = 3;
						row = 0;
					}
				}
			}
			else if(GameCanvas.isMenuPressed())
			{
				if(getSlotItemId(kind, row, col) != -1)
					runArmorMenu(row, col);
			}
			else
			{
				col = cycleIndex(col, 6, true);
			}
			drawEquipPage(g, equipCursor);
			drawBackdropFrame(g, 32 + col * 20, 119 + row * 19, 18);
			drawBagItemInfo(g, row, col, kind);
			UnitData item = getGridItem(row, col);
			if(item != null)
			{
				// strength is taken before the stats are reset
				int strength = HeroActor.strength;
				HeroActor.resetStats();
				int defense;
				int critical;
				// Ids up to 16 replace slot 1, so slots 0 and 2 are added. Higher ids replace slot
				// 2, so slots 0 and 1 are added.
				if(item.id <= 16)
				{
					defense = HeroActor.baseDefense + item.defense() + HeroActor.unitSlots[0].defense() + HeroActor.unitSlots[2].defense();
					critical = HeroActor.baseCrit + item.cooldown() + HeroActor.unitSlots[0].cooldown() + HeroActor.unitSlots[2].cooldown();
				}
				else
				{
					defense = HeroActor.baseDefense + item.defense() + HeroActor.unitSlots[0].defense() + HeroActor.unitSlots[1].defense();
					critical = HeroActor.baseCrit + item.cooldown() + HeroActor.unitSlots[0].cooldown() + HeroActor.unitSlots[1].cooldown();
				}
				HeroActor.refreshStats();
				drawStatBars(g, HeroActor.hp, strength, defense, critical);
			}
			GameLoop.finishFrame();
		}
	}

}
