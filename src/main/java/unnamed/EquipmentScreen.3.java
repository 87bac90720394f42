package unnamed;

import game.render.GameCanvas;
import game.render.Image;
import game.render.TranslatedGraphics;
import app.game.loop.GameLoop;
import app.sms.Tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * All state is static and shared by every screen. Saving assumes each grid row is six cells wide.
 */
public class EquipmentScreen
{
    private static Image numberFont;
    private static Image frameImage;
    private static Image selectedFrameImage;
    static int previewMode;
    private static Image gemImageSmall;
    private static Image goodImages;
    private static Image badImages;
    static HeroActor game;
    /**
     * Three state bytes, saved in this order after the gem grid.
     */
    static byte[] itemStates = {
        0, 0, 0
    };
    public static short[][] levelLimits;
    public static byte[] skillLevels;
    public static final byte[] slotKinds;
    static UnitData[][] weaponSlots;
    static UnitData[][] armorGrid;
    static UnitData[][] consumableGrid;
    static UnitData[][] cells;
    static StringBuffer numberText;
    static String[] addPointMenuA;
    static String[] addPointMenuB;
    static String[][] cellTextA;
    static String[][] cellTextB;
    static short[][] cellShortsA;
    static short[][] cellShortsB;
    static int[] textColors;
    static int selectedIndex;
    private static int scrollOffset;
    public static int dialogX;
    public static int dialogY;
    static byte[][] itemSlots;
    static byte[][] armorStates;
    static byte[][] maskC;
    static byte[][] altSlotMap;
    static int changeCount;
    static int menuStyle;

    // Draws the four visible rows ending at changeCount, each item with its count.
    static void drawConsumables(TranslatedGraphics g, int i, int j, int k, int l, int i1, int j1)
    {
        // Draws rows changeCount - 3 through changeCount, so changeCount must be at least 3 and
        // below consumableGrid.length. Subtracting (changeCount - 3) * l puts the top visible row
        // at y = j.
        for (int l1 = changeCount - 3; l1 < changeCount + 1; l1++)
        {
            for (int k1 = 0; k1 < consumableGrid[l1].length; k1++)
            {
                if (consumableGrid[l1][k1] == null)
                {
                    continue;
                }

                // The frame is (id - 5) % 4, so ids 5 to 8 map to frames 0 to 3 and the pattern
                // repeats every four ids.
                g.drawImage(gemImageSmall, 4, (consumableGrid[l1][k1].id - 5) % 4,
                        false, false, k * k1 + i + 1, l * l1 + j + 1 - (changeCount - 3) * l, 0);
                drawRectA(g, k * k1 + i, l * l1 + j - (changeCount - 3) * l, i1, j1);
                setNumberText(consumableGrid[l1][k1].count);
                // The count is drawn at the icon's lower-right corner, offset by the icon height
                // in both directions.
                g.drawImageText(numberFont, numberText.toString(), textColors, (k * k1 + i + 1)
                        + gemImageSmall.getHeight(), (l * l1 + j + 1)
                        + gemImageSmall.getHeight() - (changeCount - 3) * l, 40);
            }

        }

    }

    // Each grid is written as its last row and column, then its items six to a row.
    public static void saveInventory(DataOutputStream dataoutputstream)
    {
        try
        {
            // The save layout is weapons, armor, consumables, gems, item states, then the three
            // equipped items. A reader must take fields in exactly this order. Weapons carry id,
            // level, a slot-count byte and the slot bytes; armor carries id and level; consumables
            // and gems carry id and count.
            int ai[] = findFreeSlot(weaponSlots);
            int lastRow = ai[0];
            int lastCol = ai[1];
            dataoutputstream.writeShort(lastRow);
            dataoutputstream.writeShort(lastCol);
            for (int row = 0; row < lastRow + 1; row++)
            {
                // Rows before lastRow are written as six full cells and lastRow holds lastCol
                // cells. For example, a result of (2, 1) writes 6 + 6 + 1 = 13 entries. Every cell
                // before that position must be non-null, or the write throws a
                // NullPointerException, which the IOException handler does not catch.
                int cols = row != lastRow ? 6 : lastCol;
                for (int col = 0; col < cols; col++)
                {
                    UnitData n = weaponSlots[row][col];
                    dataoutputstream.writeShort(n.id);
                    dataoutputstream.writeShort(n.level);
                    dataoutputstream.writeByte(n.slots.length);
                    for (int j5 = 0; j5 < n.slots.length; j5++)
                    {
                        dataoutputstream.writeByte(n.slots[j5]);
                    }
                }
            }
            ai = findFreeSlot(armorGrid);
            lastRow = ai[0];
            lastCol = ai[1];
            dataoutputstream.writeShort(lastRow);
            dataoutputstream.writeShort(lastCol);
            for (int row = 0; row < lastRow + 1; row++)
            {
                int cols = row != lastRow ? 6 : lastCol;
                for (int col = 0; col < cols; col++)
                {
                    UnitData n1 = armorGrid[row][col];
                    dataoutputstream.writeShort(n1.id);
                    dataoutputstream.writeShort(n1.level);
                }
            }
            ai = findFreeSlot(consumableGrid);
            lastRow = ai[0];
            lastCol = ai[1];
            dataoutputstream.writeShort(lastRow);
            dataoutputstream.writeShort(lastCol);
            for (int row = 0; row < lastRow + 1; row++)
            {
                int cols = row != lastRow ? 6 : lastCol;
                for (int col = 0; col < cols; col++)
                {
                    UnitData n2 = consumableGrid[row][col];
                    dataoutputstream.writeShort(n2.id);
                    dataoutputstream.writeShort(n2.count);
                }
            }

            ai = findFreeSlot(cells);
            lastRow = ai[0];
            lastCol = ai[1];
            dataoutputstream.writeShort(lastRow);
            dataoutputstream.writeShort(lastCol);
            for (int row = 0; row < lastRow + 1; row++)
            {
                int cols = row != lastRow ? 6 : lastCol;
                for (int col = 0; col < cols; col++)
                {
                    UnitData n3 = cells[row][col];
                    dataoutputstream.writeShort(n3.id);
                    dataoutputstream.writeShort(n3.count);
                }
            }
            // After the grids come the three itemStates bytes, then the equipped weapon with its
            // slots, then slots 1 and 2 as id and level only.
            for (int i5 = 0; i5 < itemStates.length; i5++)
            {
                dataoutputstream.writeByte(itemStates[i5]);
            }
            UnitData n4 = HeroActor.unitSlots[0];
            dataoutputstream.writeShort(n4.id);
            dataoutputstream.writeShort(n4.level);
            dataoutputstream.writeByte(n4.slots.length);
            for (int i5 = 0; i5 < n4.slots.length; i5++)
            {
                dataoutputstream.writeByte(n4.slots[i5]);
            }
            n4 = HeroActor.unitSlots[1];
            dataoutputstream.writeShort(n4.id);
            dataoutputstream.writeShort(n4.level);
            n4 = HeroActor.unitSlots[2];
            dataoutputstream.writeShort(n4.id);
            dataoutputstream.writeShort(n4.level);
        }
        catch (IOException ioexception)
        {
            // On failure the stream is left holding whatever was written before the exception.
            ioexception.printStackTrace();
        }
    }

    static void addGem(UnitData n)
    {
        for (int i = 0; i < cells.length; i++)
        {
            for (int j = 0; j < cells[i].length; j++)
            {
                if (cells[i][j] == null)
                {
                    cells[i][j] = n;
                    return;
                }
            }

        }

        // The retry ends only when a null cell can be reached through cells after the grow.
        growItemGrid(cells);
        addGem(n);
    }

    /**
     * Key 64 steps back and key 4 steps forward; pressing both in one frame cancels out. With a
     * count of 4, index 3 stepped forward becomes 0 when wrapping and stays 3 when clamping.
     */
    public static int cycleIndex(int i, int loCutoff, boolean flag)
    {
        if (GameCanvas.isActionDown(64))
        {
            scrollOffset = 0;
            i--;
        }
        if (GameCanvas.isActionDown(4))
        {
            scrollOffset = 0;
            i++;
        }
        return flag ? Tools.wrapInt(i, 0, loCutoff - 1) : Tools.clampInt(i, 0, loCutoff - 1);
    }

    public static void drawGemTabs(TranslatedGraphics g, int i)
    {
        drawPanelBorder(g);
        drawSlotBar(g);
        // setTranslateY returns the previous offset, which is restored so only the team panel is
        // shifted down by 62.
        int j = g.setTranslateY(62);
        drawTeamPanel(g, selectedIndex, false);
        g.setTranslateY(j);
        for (int k = 0; k < 4; k++)
        {
            g.drawImage(frameImage, 4, k, false, false, 10, 20 * k + 102, 0);
        }
        // The selected frame is drawn over tab i, so i is expected to be in 0..3.
        g.drawImage(selectedFrameImage, 4, i, false, false, 10, 20 * i + 102, 0);
    }

    public static void drawBuyDialog(TranslatedGraphics g, int i, int j)
    {
        drawStageBar(g, menuStyle);
        drawFrame(g, 4, 45, 166, 90, false);
        if (j == 0)
        {
            g.drawStringColored("炼化石不足", 88, 54, 17, 0);
        } else
        {
            g.drawStringColored("镶嵌石不足", 88, 54, 17, 0);
        }
        g.drawStringColored("是否购买?", 88, 54 + scaleValue(2), 17, 0);
        int k = 54 + (scaleValue(2) * 2) - (2);
        scaleValue(4);
        g.drawSoftKeys("确定", "取消", 4, 45, 166, 90);
    }

    public static void drawGameFrame(TranslatedGraphics g, int x, int y, int k)
    {
        // The actor's position is saved and restored so drawing the preview does not move it in
        // the world.
        int oldX = game.posX;
        int oldY = game.posY;
        game.setMirrorX(false);
        if (previewMode == 2)
        {
            game.useSkill(k);
        } else
            if (previewMode == 0)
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
    static void drawGemGrid(TranslatedGraphics g, int i, int j, int k, int l, int i1, int j1)
    {
        for (int k1 = changeCount - 3; k1 < changeCount + 1; k1++)
        {
            for (int l1 = 0; l1 < cells[k1].length; l1++)
            {
                if (cells[k1][l1] == null)
                {
                    continue;
                }
                if (cells[k1][l1].id < 8)
                {
                    g.drawImage(goodImages, 5, cells[k1][l1].id % 5, false, false, k * l1 + i + 1, l * k1 + j + 1 - (changeCount - 3) * l, 0);
                } else
                {
                    g.drawImage(badImages, 4, cells[k1][l1].id % 4, false, false, k * l1 + i + 1, l * k1 + j + 1 - (changeCount - 3) * l, 0);
                }
                drawRectA(g, k * l1 + i, l * k1 + j - (changeCount - 3) * l, i1, j1);
                setNumberText(cells[k1][l1].count);
                // The count is offset by goodImages' height for both images.
                g.drawImageText(numberFont, numberText.toString(), textColors, (k * l1 + i + 1) + goodImages.getHeight(), (l * k1 + j + 1) + goodImages.getHeight() - (changeCount - 3) * l, 40);
            }

        }

    }

    private static void chooseGemSlot(UnitData n)
    {
        // Id 0 has no gem slots, so it only shows a message.
        if (n.id == 0)
        {
            drawCenteredText(GameCanvas.getRenderer(), null, "武器无镶嵌槽。", 5, 5, false);
            return;
        }
        boolean flag = true;
        for (int i = 0; flag;)
        {
            TranslatedGraphics g = GameLoop.nextFrame();
            if (GameCanvas.isRightSoftPressed())
            {
                flag = false;
            } else
            if (GameCanvas.isMenuPressed()) {
                // A slot of -1 is empty and takes the first branch; a filled slot takes the other.
                if (n.slots[i] == -1) {
                    runTrialLoop(n);
                } else {
                    skipRoom(n);
                }
            } else {
                i = cycleIndex(i, n.slots.length, true);
            }
            drawStageBar(g, menuStyle);
            drawHeroPanel(g, n, i);
            GameLoop.finishFrame();
        }

    }

    /**
     * Same as cycleIndex, but it also steps while a key is held and repeating.
     */
    public static int cycleIndexAlt(int i, int loCutoff, boolean flag) {
        if (GameCanvas.isActionDownOrRepeated(64)) {
            scrollOffset = 0;
            i--;
        }
        if (GameCanvas.isActionDownOrRepeated(4)) {
            scrollOffset = 0;
            i++;
        }
        return flag ? Tools.wrapInt(i, 0, loCutoff - 1) : Tools.clampInt(i, 0, loCutoff - 1);
    }

      public static UnitData readItem(DataInputStream dataInputStream) throws IOException{
          
          short id = dataInputStream.readShort();
          UnitData n = new UnitData(id);
          // Reads the same id/level pair that saveInventory writes for armor, then derives stats
          // from the level.
          n.level = dataInputStream.readShort();
          n.defenseAtLevel(n.level);
          return n;
      }

    public static void drawItemInfo(TranslatedGraphics g, int i) {
        System.out.println("id  " + i);
        // Callers pass an id two below its row in unitDefs and cellTextA.
        i += 2;
        drawTiledImage(g, 1, 1, 60, 30, 94, 60, 0, 0, null);
        int unitDef = HeroActor.unitDefs[i][7];
        drawWeaponIcon(g, 60, 0 + 30, 94, 60, i);
        g.drawStringColored(cellTextA[i][0], 94 + 15, 93 + 33, 33, -1);
    }

    public static void drawSlotDetail(TranslatedGraphics g, int i, int j) {
        drawGemTabs(g, 2);
        drawSlotsB(g);
        drawSlotCell(g, i, j);
        drawTitleBar(g);
        // maskC is indexed row first (j), then column (i); -1 marks an empty cell.
        if (maskC[j][i] != -1) {
            drawHintBox(g, maskC[j][i], 2);
        } else {
            drawBackdrop(g);
        }
    }

    public static void usePotion(UnitData n)
    {
        // Heals a percentage of maxHp. The multiply comes before the divide so the percentage is
        // not truncated to zero, e.g. maxHp 200 and power 25 give +50.
        HeroActor.hp += HeroActor.maxHp * n.power / 100;
        HeroActor.hp = Tools.clampInt(HeroActor.hp, 0, HeroActor.maxHp);
        if (--n.count == 0)
        {
        }
    }

    static void addWeapon(int i)
    {
        for (int j = 0; j < weaponSlots.length; j++)
        {
            for (int k = 0; k < weaponSlots[j].length; k++)
            {
                if (weaponSlots[j][k] == null)
                {
                    UnitData n = new UnitData(i);
                    weaponSlots[j][k] = n;
                    return;
                }
            }

        }

        // Same rule as addGem: the recursion ends only when the grow leaves a null cell reachable
        // through weaponSlots.
        growItemGrid(weaponSlots);
        addWeapon(i);
    }

    static void addArmor(int i)
    {
        for (int j = 0; j < armorGrid.length; j++)
        {
            for (int k = 0; k < armorGrid[j].length; k++)
            {
                if (armorGrid[j][k] == null)
                {
                    UnitData n = new UnitData(i);
                    armorGrid[j][k] = n;
                    return;
                }
            }

        }

        // The recursion ends only when the grow leaves a null cell reachable through armorGrid.
        growItemGrid(armorGrid);
        addArmor(i);
    }

    /**
     * Returns null for any kind outside 0..3.
     */
    public static UnitData[][] getGrid(int i)
    {
        UnitData ai[][] = (UnitData[][])null;
        switch (i)
        {
        case 0:
            ai = weaponSlots;
            break;

        case 1:
            ai = armorGrid;
            break;

        case 2:
            ai = consumableGrid;
            break;

        case 3:
            ai = cells;
            break;

        default:
            break;
        }
        return ai;
    }

    /**
     * Uses the same kind numbers as getGrid; returns null outside 0..3.
     */
    public static byte[][] getStates(int i)
    {
        byte ai[][] = (byte[][])null;
        switch (i)
        {
        case 0:
            ai = itemSlots;
            break;

        case 1:
            ai = armorStates;
            break;

        case 2:
            ai = maskC;
            break;

        case 3:
            ai = altSlotMap;
            break;

        default:
            break;
        }
        return ai;
    }

    static String getStageKey(int i)
    {
        // Joins the two texts with "|", e.g. "a" and "b" give "a|b".
        return (new StringBuffer()).append(cellTextB[i][0]).append("|").append(cellTextB[i][1]).toString();
    }

    public static int wrapSlot(int i)
    {
        // Java's % keeps the sign of i, so the result ranges from -7 to 7.
        return i % 8;
    }

    public static int wrapSlotA(int i)
    {
        return i % 8;
    }

    public static int wrapSlotB(int i)
    {
        return i % 8;
    }

    // Binds skill i to one of the four shortcut keys.
    private static void useSkill(int i)
    {
        int j = 0;
        boolean flag = true;
        do
        {
            if (!flag)
            {
                break;
            }
            TranslatedGraphics g = GameLoop.nextFrame();
            if (GameCanvas.isRightSoftPressed())
            {
                flag = false;
            } else
            if (GameCanvas.isMenuPressed())
            {
                // Translation is reset to the origin so the message draws in screen space, then
                // restored.
                int ai[] = g.setTranslation(0, 0);
                // The skill is bound only if it has been learned; either way the loop stays open
                // until the right soft key is pressed.
                if (skillLevels[i] > 0)
                {
                    showPagedMessage(game.world, "操作成功", 5, 5, false);
                    game.bindSkill(i, j);
                } else
                {
                    showPagedMessage(game.world, "该技能尚未学习", 5, 5, false);
                }
                g.setTranslationFrom(ai);
            } else
            {
                // j picks one of the four shortcut keys and wraps.
                j = cycleIndex(j, 4, true);
            }
            drawSkillGrid(g);
            drawShortcutMenu(g, j);
            GameLoop.finishFrame();
        } while (true);
    }

    private static int[] findGemType4(int i)
    {
        for (int j = 0; j < cells.length; j++)
        {
            for (int k = 0; k < cells[j].length; k++)
            {
                UnitData n = cells[j][k];
                // Returns the first matching {row, column} in row-major order, or null when none
                // matches.
                if (n == null || n.type != 4 || n.id != i)
                {
                    continue;
                }
                return (new int[] {
                    j, k
                });
            }

        }

        return null;
    }

    private static int[] findGemType5(int i)
    {
        for (int j = 0; j < cells.length; j++)
        {
            for (int k = 0; k < cells[j].length; k++)
            {
                UnitData n = cells[j][k];
                // Upgrade stones are stored under id i + 8, matching buyUpgrade.
                if (n == null || n.type != 5 || n.id != i + 8)
                {
                    continue;
                }
                return (new int[] {
                    j, k
                });
            }

        }

        return null;
    }

    private static void buyGem(int i)
    {
        int j = getGemCost(i);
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
                addForgeItem(i, 1);
                HeroActor.gold -= 1 * j;
                flag1 = false;
            }
            drawBuyDialog(g, k, 0);
            GameLoop.finishFrame();
        }
    }

    // Upgrade stones are stored under id i + 8.
    private static void buyUpgrade(int i)
    {
        int j = getUpgradeCost(i);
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
            drawBuyDialog(g, k, 1);
            GameLoop.finishFrame();
        }
    }

    private static void runSubMenu(int i)
    {
        int j = 0;
        boolean flag = true;
        while (flag)
        {
            TranslatedGraphics g = GameLoop.nextFrame();
            if (GameCanvas.isRightSoftPressed())
            {
                flag = false;
            } else
                if (GameCanvas.isMenuPressed())
                {
                    // Only entry 0 acts, and any confirmed choice closes the menu.
                    if (j == 0)
                    {
                        upgradeSkill(i, g, false);
                    }
                    flag = false;
                } else
                {
                    j = clampScroll(j, addPointMenuB.length, true);
                }
            drawSkillGrid(g);
            drawChoiceDialog(g, null, addPointMenuB, j, false);
            GameLoop.finishFrame();
        }
    }

    private static void runMainMenu(int i)
    {
        int j = 0;
        boolean flag = true;
        while (flag)
        {
            TranslatedGraphics g = GameLoop.nextFrame();
            if (GameCanvas.isRightSoftPressed())
            {
                flag = false;
            } else
                if (GameCanvas.isMenuPressed())
                {
                    // Entry 0 upgrades and closes, entry 1 binds a shortcut and keeps the menu
                    // open, and any other entry closes.
                    if (j == 0)
                    {
                        upgradeSkill(i, g, true);
                        flag = false;
                    } else
                        if (j == 1)
                        {
                            useSkill(i);
                        } else
                            {
                                flag = false;
                            }
                } else
                {
                    j = clampScroll(j, addPointMenuA.length, true);
                }
            drawSkillGrid(g);
            drawChoiceDialog(g, null, addPointMenuA, j, false);
            GameLoop.finishFrame();
        }
    }

    private static boolean isValidId(int i)
    {
        boolean flag = false;
        int index = slotKinds.length;
        while (--index > -1)
        {
            if (i == slotKinds[index])
            {
                flag = true;
                break;
            }
        }
        return flag;
    }

    // Returns 0 when the id is not found.
    private static int indexOfValidId(int i)
    {
        int index = slotKinds.length;
        while (--index > -1)
        {
            if (i == slotKinds[index])
            {
                return index;
            }
        }
        index = 0;
        return index;
    }

    private static int getGemCost(int i)
    {
        return cellShortsA[i][0];
    }

    private static int getUpgradeCost(int i)
    {
        return cellShortsB[i][0];
    }

    private static void idleLoop(int i)
    {
        // Never returns; it keeps pumping frames.
        while (true)
        {
            GameLoop.nextFrame();
            GameLoop.finishFrame();
        }
    }

    private static int getSkillPower(int i)
    {
        return HeroActor.unitDefs[i][6];
    }

    // The file holds the column count, then that many shorts for every row.
    static void loadUpgradeCosts(String s)
    {
        DataInputStream datainputstream = Tools.openStream(s);
        try
        {
            short columns = datainputstream.readShort();
            // The row count comes from cellShortsB, not the file, and each row must hold at least
            // columns entries. A read failure leaves the table partly filled.
            for (int row = 0; row < cellShortsB.length; row++)
            {
                for (int col = 0; col < columns; col++)
                {
                    cellShortsB[row][col] = datainputstream.readShort();
                }
            }
            datainputstream.close();
        }
        catch (IOException ioexception)
        {
            ioexception.printStackTrace();
        }
    }

    private static int getGemCostB(int i)
    {
        return cellShortsA[i][0];
    }

    private static int getAnyCost(int i)
    {
        return (int)((i >= 5) ?  (cellShortsB[i - 8][0]) : (cellShortsA[i][0]));
    }

    public static boolean confirmDialog(String s)
    {
        boolean flag = false;
        boolean flag1 = true;
        while (flag1)
        {
            TranslatedGraphics g = GameLoop.nextFrame();
            // Blocks until the menu key (true) or the right soft key (false) is pressed.
            if (GameCanvas.isMenuPressed())
            {
                flag = true;
                flag1 = false;
            } else
                if (GameCanvas.isRightSoftPressed())
                {
                    flag = false;
                    flag1 = false;
                }
            drawFrame(g, dialogX, dialogY, 176, 208, false);
            g.drawStringAnchored(s, dialogX, dialogY, 176, 208, 0);
            g.drawStringColored("确定", dialogX + 4, (dialogY + 208) - 5, 36, 0);
            g.drawString("取消", (dialogX + 176) - 4, (dialogY + 208) - 5, 40);
            GameLoop.finishFrame();
        }
        return flag;
    }

    // Each row holds up to two required skills with their minimum levels; -1 means none.
    private static boolean canMeetRequirement(int i)
    {
        boolean flag = true;
        int j = levelLimits[i][0];
        int k = levelLimits[i][2];
        if (j != -1)
        {
            if (k == -1)
            {
                if (skillLevels[j] < levelLimits[i][1])
                {
                    flag = false;
                }
            } else
            {
                int l = skillLevels[j];
                int i1 = skillLevels[k];
                if (l < levelLimits[i][1] || i1 < levelLimits[i][3])
                {
                    flag = false;
                }
            }
        }
        return flag;
    }
}
