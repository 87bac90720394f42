package unnamed;

import game.render.GameCanvas;
import game.render.Image;
import game.render.TextMetrics;
import game.render.TranslatedGraphics;
import app.game.loop.GameLoop;
import app.sms.Tools;

// Equipment and shop screen: its images, the item grids and the drawing and input loops for them.
public class EquipmentScreen {
    public static Image iconSprite;
    private static Image keyImage;
    private static Image insetEmpty;
    private static Image moneyImage;
    private static Image attributeIcon;
    private static Image attributeText;
    private static Image numberFont;
    private static Image background;
    private static Image backgroundDark;
    private static Image frameImage;
    private static Image selectionImage;
    private static Image gemImageSmall;
    private static Image goodImages;
    private static Image badImages;
    private static Image attributeTextAlt;
    private static Image mainUiText;
    private static Image iconFrames;
    private static Image questionMarkImage;
    private static Image cursorImage;
    private static Image arrowIcon;
    private static Image attrIconOne;
    private static Image attrIconTwo;
    private static Image attrIconThree;
    private static Image greenNumberFont;
    private static Image redNumberFont;
    private static Image[] imageArray;
    static HeroActor game;
    static UnitData[][] weaponSlots;
    static UnitData[][] armorGrid;
    static UnitData[][] consumableGrid;
    static StringBuffer textBuffer;
    static int[] textColors;
    private static int scrollOffset;
    private static String TEXT_OK_REFINE;
    private static String TEXT_OK_BUY;
    static byte[][] armorStates;
    static int cursorColumn;

    private static void runUpgradeLoop(int slot, int row, boolean repeat, int mode) {
        int cursor = 0;
        int amount = 0;
        int item = getSlotValue(mode, slot, row);
        boolean running = true;
        while (running) {
            TranslatedGraphics g = GameLoop.nextFrame();
            if (GameCanvas.isRightSoftPressed()) {
                running = false;
            } else if (GameCanvas.isActionDown(17)) {
                // The cursor wraps between 0 (buy) and 1 (cancel).
                cursor = clampScroll(cursor, 2, true);
            } else if (GameCanvas.isMenuPressed()) {
                if (cursor == 0) {
                    // Buy the item of the chosen kind; kinds 2 and 3 buy the chosen amount.
                    switch (mode) {
                        case 0: {
                            int price = getSkillPower(item);
                            // Gold is checked before it is taken, so a purchase here never leaves
                            // gold negative.
                            if (game.gold >= price) {
                                game.gold -= price;
                                addWeapon(item);
                                drawCenteredText(g, null, TEXT_OK_BUY, 5, 5, false);
                            } else {
                                drawCenteredText(g, null, "您的金钱不足", 5, 5, true);
                                drawAndWaitForInput(g, 1);
                            }
                            break;
                        }
                        case 1: {
                            int price = getSkillPower(item);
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
                            // With amount still 0, kinds 2 and 3 buy nothing, but the loop still
                            // ends at the line below.
                            if (amount > 0) {
                                int total = getGemCostB(item) * amount;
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
                                int total = getAnyCost(item) * amount;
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
                amount = cycleIndexAlt(amount, 100, true);
            } else {
                amount = 1;
            }
            // This must stay in step with the prices charged in the buy switch above, or the
            // dialog would show a different price from the one paid.
            int cost = getCost(item, mode);
            // Draw the panel for the chosen kind.
            switch (mode) {
                case 0: drawSlotBoard(g, row, slot); break;
                case 1: drawSlotContents(g, row, slot); break;
                case 2: drawSlotDetail(g, row, slot); break;
                case 3: drawSlotPanel(g, row, slot); break;
            }
            drawCategoryTab(mode, g);
            // The selection frame and its y match the tab layout, which is 20 px apart from y 102.
            // For example, mode 2 draws at y 142.
            g.drawImageAt(selectionImage, 4, mode, false, false, 10, mode * 20 + 102, 0);
            drawBuyDialog(g, cursor, amount, repeat, mode, item, cost);
            drawTitleBar(g);
            GameLoop.finishFrame();
        }
    }

    /**
     * Kinds 0 and 1 share one price source. Any other kind costs 0.
     */
    public static int getCost(int itemId, int kind) {
        int cost = 0;
        switch (kind) {
            case 0:
                cost = getSkillPower(itemId);
                break;
            case 1:
                cost = getSkillPower(itemId);
                break;
            case 2:
                cost = getGemCostB(itemId);
                break;
            case 3:
                cost = getAnyCost(itemId);
                break;
        }
        return cost;
    }

    public static void drawTab(int tab, TranslatedGraphics g) {
        switch (tab) {
            case 0:
                drawSlotsA(g);
                return;
            case 1:
                drawSlotsB(g);
                return;
            case 2:
                drawSlotsC(g);
                return;
            case 3:
                drawSlotMarkers(g);
                return;
            default:
                return;
        }
    }

    public static void drawItemName(TranslatedGraphics g, int slot) {
        drawTitledPanel(g, 12, 115, 140, 40, true, buildItemDescription(HeroActor.unitSlots[slot].id, 0));
    }

    public static void drawSkillInfo(TranslatedGraphics g, int slot, int row, int mode) {
        // Slots 0 and 1 place the panel lower, at y 156, and the other slots at y 115.
        drawTitledPanel(g, 12, slot < 2 ? 156 : 115, 140, 40, true, buildItemDescription(getSlotItemId(mode, slot, row), mode));
    }

    /**
     * Each stat is compared with the hero's current value. Higher is drawn in the green font with
     * arrow frame 0, lower in the red font with frame 1, and equal in the plain font. Rows are 15
     * px apart, from y 29 to 74.
     */
    public static void drawStatBars(TranslatedGraphics g, int hp, int strength, int defense, int critical) {
        drawTiledImage(g, 1, 4, 111, 27, 48, 11, 0, 15, null);
        // setNumberText fills the shared textBuffer, so it must be read before the next stat
        // overwrites it.
        setNumberText(hp);
        if (hp > game.hp) {
            g.drawImageText(greenNumberFont, textBuffer.toString(), textColors, 145, 29, 24);
            g.drawImageAt(arrowIcon, 2, 0, false, false, 145, 29, 0);
        } else if (hp < game.hp) {
            g.drawImageText(redNumberFont, textBuffer.toString(), textColors, 145, 29, 24);
            g.drawImageAt(arrowIcon, 2, 1, false, false, 145, 29, 0);
        } else {
            g.drawImageText(numberFont, textBuffer.toString(), textColors, 145, 29, 24);
        }
        setNumberText(strength);
        if (strength > game.strength) {
            g.drawImageText(greenNumberFont, textBuffer.toString(), textColors, 145, 44, 24);
            g.drawImageAt(arrowIcon, 2, 0, false, false, 145, 44, 0);
        } else if (strength < game.strength) {
            g.drawImageText(redNumberFont, textBuffer.toString(), textColors, 145, 44, 24);
            g.drawImageAt(arrowIcon, 2, 1, false, false, 145, 44, 0);
        } else {
            g.drawImageText(numberFont, textBuffer.toString(), textColors, 145, 44, 24);
        }
        setNumberText(defense);
        if (defense > game.defense) {
            g.drawImageText(greenNumberFont, textBuffer.toString(), textColors, 145, 59, 24);
            g.drawImageAt(arrowIcon, 2, 0, false, false, 145, 59, 0);
        } else if (defense < game.defense) {
            g.drawImageText(redNumberFont, textBuffer.toString(), textColors, 145, 59, 24);
            g.drawImageAt(arrowIcon, 2, 1, false, false, 145, 59, 0);
        } else {
            g.drawImageText(numberFont, textBuffer.toString(), textColors, 145, 59, 24);
        }
        setNumberText(critical);
        if (critical > game.critical) {
            g.drawImageText(greenNumberFont, textBuffer.toString(), textColors, 145, 74, 24);
            g.drawImageAt(arrowIcon, 2, 0, false, false, 145, 74, 0);
            return;
        }
        if (critical < game.critical) {
            g.drawImageText(redNumberFont, textBuffer.toString(), textColors, 145, 74, 24);
            g.drawImageAt(arrowIcon, 2, 1, false, false, 145, 74, 0);
            return;
        }
        g.drawImageText(numberFont, textBuffer.toString(), textColors, 145, 74, 24);
    }

    /**
     * Levels below 2 use imageArray[0]; any other level uses imageArray[level - 1]. For example,
     * level 3 draws "/shenqi4.png". level must be at most imageArray.length.
     */
    public static void drawWeaponIcon(TranslatedGraphics g, int x, int y, int w, int h, int level) {
        drawTiledImage(g, 1, 1, x, y, w, h, 0, 0, null);
        if (level < 2) {
            g.drawImageCenteredAt(imageArray[0], x, y, w, h);
        } else {
            g.drawImageCenteredAt(imageArray[level - 1], x, y, w, h);
        }
    }

    static void drawWeaponGrid(TranslatedGraphics g, int originX, int originY, int cellW, int cellH, int boxW, int boxH) {
        // Draws four rows, cursorColumn-3 through cursorColumn. cursorColumn must be at least 3
        // and less than weaponSlots.length.
        for (int row = cursorColumn - 3; row < cursorColumn + 1; row++) {
            for (int col = 0; col < weaponSlots[row].length; col++) {
                if (weaponSlots[row][col] != null) {
                    // Subtracting (cursorColumn - 3) * cellH puts the first visible row at
                    // originY. For example, with cursorColumn 5 and cellH 19, row 2 is drawn at
                    // originY + 1. The icon frame is the id modulo 8.
                    g.drawImageAt(attrIconOne, 8, weaponSlots[row][col].id % 8, false, false, cellW * col + originX + 1, cellH * row + originY + 1 - (cursorColumn - 3) * cellH, 0);
                    drawInsetBox(g, cellW * col + originX, cellH * row + originY - (cursorColumn - 3) * cellH, boxW, boxH);
                }
            }
        }
    }

    public static void drawIntBorder(TranslatedGraphics g, int x, int y, int w, int h, int[] colors) {
        // The fill uses the last color, then the insets are drawn from the last index down to 0.
        // colors must not be empty.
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
     * Fills the first empty cell in row-major order, scanning row 0 left to right first.
     */
    static void addToItemSlots(UnitData unit) {
        for (int row = 0; row < armorGrid.length; row++) {
            for (int col = 0; col < armorGrid[row].length; col++) {
                if (armorGrid[row][col] == null) {
                    armorGrid[row][col] = unit;
                    return;
                }
            }
        }
        // When every cell is taken, the grid is grown and the call repeats. This only ends if
        // growItemGrid leaves at least one empty cell.
        growItemGrid(armorGrid);
        addToItemSlots(unit);
    }

    /**
     * Nulls every cell but keeps the grid's size. Rows may have different lengths.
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
     * Returns true only when the slot was filled. If no matching gem is found, buyUpgrade runs and
     * the dialog stays open. The right soft key closes it with false.
     */
    public static boolean confirmInlay(UnitData unit, int index) {
        int sel = 0;
        boolean result = false;
        boolean loop = true;
        while (loop) {
            TranslatedGraphics g = GameLoop.nextFrame();
            if (GameCanvas.isMenuPressed()) {
                int[] slot = findGemType5(index);
                if (slot != null) {
                    unit.fillSlot(index);
                    drawCenteredText(g, game.portrait, TEXT_OK_REFINE, 5, 5, false);
                    releaseCell(slot);
                    loop = false;
                    result = true;
                } else {
                    buyUpgrade(index);
                }
            } else if (GameCanvas.isRightSoftPressed()) {
                loop = false;
                result = false;
            } else {
                sel = clampScroll(sel, 2, false);
            }
            drawFrame(g, 4, 45, 166, 90, false);
            int textX = scaleValue(2) + 8;
            g.drawStringColored("是否镶嵌?", 88, 70, 17, 16711680);
            scaleValue(4);
            g.setColor(0);
            g.drawSoftKeys("确定", "取消", 4, 45, 166, 90);
            GameLoop.finishFrame();
        }
        return result;
    }

    public static void loadImages() {
        background = Image.load("/ui_bg1.png");
        mainUiText = Image.load("/zhuUIwenzi.png");
        attributeTextAlt = Image.load("/shuxingUIwenzi.png");
        iconFrames = Image.load("/zhuUIwenzi1.png");
        moneyImage = Image.load("/qian.png");
        backgroundDark = Image.load("/ui_bg0.png");
        numberFont = Image.load("/UIshuzi.png");
        frameImage = Image.load("/wupinzongtubiao.png");
        questionMarkImage = Image.load("/wenhao.png");
        attributeText = Image.load("/shuxingUIwenzi.png");
        cursorImage = Image.load("/shouzhi.png");
        attrIconOne = Image.load("/weaponIcon.png");
        attrIconTwo = Image.load("/2.png");
        keyImage = Image.load("/jinengtubiao.png");
        attributeIcon = Image.load("/shuxingtubiao.png");
        attrIconThree = Image.load("/3.png");
        gemImageSmall = Image.load("/buchongwupin.png");
        goodImages = Image.load("/shiquwupin.png");
        selectionImage = Image.load("/wupinxuanzhonghoutubiao.png");
        badImages = Image.load("/lianhuawupin.png");
        iconSprite = Image.load("/jinengbiankuang.png");
        insetEmpty = Image.load("/insetEmpty.png");
        greenNumberFont = Image.load("/UIshuzilv.png");
        redNumberFont = Image.load("/UIshuzihong.png");
        arrowIcon = Image.load("/shangxiajiantou.png");
        // An existing array is reused. Entry i holds "/shenqi" + (i + 2) + ".png", so entry 0 is
        // shenqi2 and entry 7 is shenqi9.
        if (imageArray == null) {
            imageArray = new Image[8];
        }
        for (int i = 0; i < imageArray.length; i++) {
            imageArray[i] = Image.load(new StringBuffer().append("/shenqi").append(i + 2).append(".png").toString());
        }
    }

    public static void releaseImages() {
        background = null;
        mainUiText = null;
        attributeTextAlt = null;
        iconFrames = null;
        moneyImage = null;
        backgroundDark = null;
        numberFont = null;
        frameImage = null;
        questionMarkImage = null;
        attributeText = null;
        cursorImage = null;
        attrIconOne = null;
        attrIconTwo = null;
        keyImage = null;
        attributeIcon = null;
        attrIconThree = null;
        gemImageSmall = null;
        goodImages = null;
        selectionImage = null;
        badImages = null;
        iconSprite = null;
        insetEmpty = null;
        greenNumberFont = null;
        redNumberFont = null;
        arrowIcon = null;
        if (imageArray != null) {
            for (int i = 0; i < 7; i++) {
                imageArray[i] = null;
            }
            imageArray = null;
        }
    }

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
                drawGemGrid(g, 32, 105, 20, 19, 18, 18);
                return;
            default:
                return;
        }
    }

    public static void drawDescription(TranslatedGraphics g, int index) {
        drawTitledPanel(g, 10, 25, 155, 70, true, describeEntry(index));
    }

    public static void drawPriceInfo(TranslatedGraphics g, int slot, int row, int mode) {
        drawTitledPanel(g, 14, 29, 140, 40, true, buildItemDescription(getSlotItemId(mode, slot, row), mode));
    }

    static void drawBorderedBox(TranslatedGraphics g, int x, int y, int w, int h) {
        g.fillRectBorderColored(x, y, w, h, 2, 4732984);
        g.drawRectOutlineColored(1, x, y, w, h, 14200936);
        g.drawRectInset(x, y, w, h, 1, 14200936);
        g.drawRectOutlineColored(1, x + 1, y + 1, w - 2, h - 2, 7558456);
    }

    static void drawItemGrid(TranslatedGraphics g, int originX, int originY, int cellW, int cellH, int boxW, int boxH) {
        // Shows the same four-row window as the weapon grid, with the same bounds on cursorColumn.
        for (int row = cursorColumn - 3; row < cursorColumn + 1; row++) {
            for (int col = 0; col < armorGrid[row].length; col++) {
                if (armorGrid[row][col] != null) {
                    // Ids up to 16 take their icon from attrIconTwo and higher ids from
                    // attrIconThree. Both use the frame id modulo 8.
                    if (armorGrid[row][col].id <= 16) {
                        g.drawImageAt(attrIconTwo, 8, armorGrid[row][col].id % 8, false, false, cellW * col + originX + 1, cellH * row + originY + 1 - (cursorColumn - 3) * cellH, 0);
                    } else {
                        g.drawImageAt(attrIconThree, 8, armorGrid[row][col].id % 8, false, false, cellW * col + originX + 1, cellH * row + originY + 1 - (cursorColumn - 3) * cellH, 0);
                    }
                    drawInsetBox(g, cellW * col + originX, cellH * row + originY - (cursorColumn - 3) * cellH, boxW, boxH);
                }
            }
        }
    }

    public static void showTextPanel(String title, String text) {
        int panelWidth = GameCanvas.getCanvasWidth();
        int panelHeight = GameCanvas.getCanvasWidth();
        int bodyTop = 25;
        int bodyHeight = (GameCanvas.getCanvasHeight() - 25) - 30;
        String[] lines = Tools.splitText(text, '|', GameCanvas.getCanvasWidth() - 26);
        String[] altLines = Tools.splitText("打包信息", '|', GameCanvas.getCanvasWidth() - 26);
        int lineHeight = TextMetrics.getInstance().getLineHeight() + 7;
        int scrollY = bodyTop;
        boolean loop = true;
        int[] sequence = {1, 1, 16, 16, 64, 4, 64, 4, 128, 2, 128, 2};
        int sequenceIndex = 0;
        int timeout = 0;
        while (loop) {
            int newScrollY = scrollY;
            TranslatedGraphics g = GameLoop.nextFrame();
            if (GameCanvas.isKeyDown(1)) {
                // Scrolling up stops at bodyTop, so the first line never moves below the top of
                // the body.
                if (scrollY + 10 < bodyTop) {
                    newScrollY = scrollY + 10;
                } else {
                    newScrollY = bodyTop;
                }
            } else if (GameCanvas.isKeyDown(16)) {
                if (lines.length > 5) {
                    // Scrolling down stops once the last five lines are in view. For example, 8
                    // lines of height 20 give a limit of 25 - 160 + 100 = -35. With five lines or
                    // fewer, the text never scrolls down.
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
                // Once all twelve keys are matched, the text is swapped, the view jumps back to
                // the top and the sequence starts over.
                if (sequenceIndex > sequence.length - 1) {
                    lines = altLines;
                    newScrollY = 25;
                    timeout = 0;
                    sequenceIndex = 0;
                }
            } else {
                // Every frame without the expected key counts toward a timeout. The 12th such
                // frame in a row sends the sequence back to its first key.
                int timeout2 = timeout + 1;
                if (timeout > 10) {
                    sequenceIndex = 0;
                    timeout = 0;
                } else {
                    timeout = timeout2;
                }
            }
            g.setColor(0);
            g.fillRect(0, 0, GameCanvas.getCanvasWidth(), GameCanvas.getCanvasHeight());
            g.setColor(65535);
            g.drawStringCentered(title, 0, 0, panelWidth, bodyTop);
            int visibleHeight = bodyHeight;
            g.setColor(16777215);
            // The body is clipped to the area below the title. The clip returned here is passed
            // back after the lines are drawn.
            int[] clip = g.setClipRect(0, 25, panelHeight, visibleHeight);
            int yOffset = newScrollY;
            for (int i = 0; i < lines.length; i++) {
                int yPos = i * lineHeight + yOffset;
                // Only lines whose top lies inside the canvas are drawn. The clip trims anything
                // that spills past the body.
                if (yPos > 0 && yPos < GameCanvas.getCanvasHeight()) {
                    g.drawString(lines[i], 13, yPos, 20);
                }
            }
            g.fillRectSaveClip(clip);
            g.setColor(16777215);
            g.drawTitles(null, "返回");
            GameLoop.finishFrame();
            // scrollY takes the new value only after drawing, so each key press moves the view one
            // step per frame.
            scrollY = newScrollY;
        }
    }

    static void addToStorageSlots(UnitData unit) {
        for (int row = 0; row < consumableGrid.length; row++) {
            for (int col = 0; col < consumableGrid[row].length; col++) {
                if (consumableGrid[row][col] == null) {
                    consumableGrid[row][col] = unit;
                    return;
                }
            }
        }
        growItemGrid(armorGrid);
        addToStorageSlots(unit);
    }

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
        // If no cell is empty, the result is {grid.length, 0}, a row past the end. Callers must
        // check row against grid.length before indexing.
        result[0] = row;
        result[1] = col;
        return result;
    }

    /**
     * Up decrements and down increments. Both are checked, so pressing both in one frame leaves
     * the value as it was. Either press resets scrollOffset. The result is wrapped or clamped into
     * 0..max-1.
     */
    public static int clampScroll(int value, int max, boolean wrap) {
        if (GameCanvas.isActionDown(1)) {
            scrollOffset = 0;
            value--;
        }
        if (GameCanvas.isActionDown(16)) {
            scrollOffset = 0;
            value++;
        }
        return wrap ? Tools.wrapInt(value, 0, max - 1) : Tools.clampInt(value, 0, max - 1);
    }

    public static void drawInfoText(TranslatedGraphics g, int index) {
        drawTitledPanel(g, 10, 130, 155, 70, true, describeEntry(index));
    }

    public static void drawSlotContents(TranslatedGraphics g, int col, int row) {
        drawGemTabs(g, 1);
        drawSlotsB(g);
        drawSlotCell(g, col, row);
        drawTitleBar(g);
        // A state of -1 draws the backdrop; any other state is shown as a hint.
        if (armorStates[row][col] != -1) {
            drawHintBox(g, armorStates[row][col], 1);
        } else {
            drawBackdrop(g);
        }
    }

    /**
     * All four tab frames are drawn 20 px apart, then the selected one is drawn again on top.
     */
    public static void drawTabIcons(TranslatedGraphics g, int x, int y, int selected) {
        int i = 0;
        while (i < 4) {
            g.drawImageAt(frameImage, 4, i, false, false, x, y + (i * 20), 0);
            i++;
        }
        g.drawImageAt(frameImage, 4, selected, false, false, x, y + (selected * 20), 0);
    }

    /**
     * The same outline as drawBorderedBox but without the fill, so the icon under it stays
     * visible.
     */
    static void drawInsetBox(TranslatedGraphics g, int x, int y, int w, int h) {
        g.drawRectOutlineColored(1, x, y, w, h, 14200936);
        g.drawRectInset(x, y, w, h, 1, 14200936);
        g.drawRectOutlineColored(1, x + 1, y + 1, w - 2, h - 2, 7558456);
    }
}
