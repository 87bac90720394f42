package unnamed;

import game.render.GameCanvas;
import game.render.Image;
import game.render.TranslatedGraphics;
import app.game.loop.GameLoop;

public class GameData
{

	private static Image resimZ;

	static int changeCount;

	private static Image jewImage4;

	private static Image jewImage1;

	private static Image jewImage2;

	private static Image resim21;

	private static Image magImage2;

	private static Image jewImage3;

	static HeroActor game;

	public static short[][] levelLimits;

	public static byte[] skillLevels;

	public static short[][] nodePositions;

	static UnitData[][] weaponSlots;

	static UnitData[][] armorGrid;

	static UnitData[][] consumableGrid;

	static UnitData[][] cells;

	static String[] listALabels;

	static String[] listBLabels;

	private static int scrollOffset;

	static byte[][] mask2;

	static byte[][] maskC;

	static byte[][] altSlotMap;

	static final int[] frameColorsB;

	static int cursorColumn;

	static int menuStyle;



	/**
	 * Each grid cell is 20 px wide and 19 px tall. Rows shift up by 19 px for every step
	 * cursorColumn is above 3. For example, cursorColumn 5 and row 2 give y = 105 + 38 + 1 - 38 =
	 * 106.
	 */
	public static void drawSlotsA(final TranslatedGraphics g)
	{
		for(int i = 0; i < mask2.length; i++)
		{
			for(int j = 0; j < mask2[i].length; j++)
			{
				if(mask2[i][j] != -1)
				{
					// Ids below 17 take one of 8 frames from magImage2, and larger ids take one of
					// 8 frames from jewImage3. Both frames are picked by id % 8.
					if(mask2[i][j] < 17)
					{
						g.drawImageAt(magImage2, 8, mask2[i][j] % 8, false, false, 32 + j * 20 + 1, 105 + i * 19 + 1 - (cursorColumn - 3) * 19, 0);
					}
					else
					{
						g.drawImageAt(jewImage3, 8, mask2[i][j] % 8, false, false, 32 + j * 20 + 1, 105 + i * 19 + 1 - (cursorColumn - 3) * 19, 0);
					}
				}
			}
		}
	}



	public static void drawSlotsB(final TranslatedGraphics g)
	{
		for(int i = 0; i < maskC.length; i++)
		{
			for(int j = 0; j < maskC[i].length; j++)
			{
				if(maskC[i][j] != -1)
				{
					// The frame is the value mod 4 minus one, so a value of 6 draws frame 1.
					g.drawImageAt(jewImage4, 4, maskC[i][j] % 4 - 1, false, false, 32 + j * 20 + 1, 105 + i * 19 + 1 - (cursorColumn - 3) * 19, 0);
				}
			}
		}
	}

	static void fillTileIndexBytes()
	{
		// The grids have to be allocated before skillLevels is filled from levelLimits.
		allocateGrids();
		// Counts down from the last index to 0. levelLimits needs at least as many rows as
		// skillLevels, and column 6 of each row is cut to a byte.
		for(int i = skillLevels.length; --i > -1;)
		{
			skillLevels[i] = (byte)levelLimits[i][6];
		}
		animateIntro();
	}



	public static void drawSlotsC(final TranslatedGraphics g)
	{
		for(int i = 0; i < altSlotMap.length; i++)
		{
			for(int j = 0; j < altSlotMap[i].length; j++)
			{
				if(altSlotMap[i][j] != -1)
				{
					// Values 0 to 4 pick one of five frames in jewImage1, and anything larger
					// picks one of four frames in jewImage2.
					if(altSlotMap[i][j] < 5)
					{
						g.drawImageAt(jewImage1, 5, altSlotMap[i][j] % 5, false, false, 32 + j * 20 + 1, 105 + i * 19 + 1 - (cursorColumn - 3) * 19, 0);
					}
					else if(altSlotMap[i][j] == 5)
					{
						// value 5 is reset to 0 in the map before drawing
						altSlotMap[i][j] = 0;
						g.drawImageAt(jewImage2, 4, altSlotMap[i][j] % 4, false, false, 32 + j * 20 + 1, 105 + i * 19 + 1 - (cursorColumn - 3) * 19, 0);
					}
					else
					{
						g.drawImageAt(jewImage2, 4, altSlotMap[i][j] % 4, false, false, 32 + j * 20 + 1, 105 + i * 19 + 1 - (cursorColumn - 3) * 19, 0);
					}
				}
			}
		}
	}

	static void runGridScreen()
	{
		boolean flag = false;
		int i = 0;
		int j = 0;
		int k = 0;
		for(boolean flag1 = true; flag1;)
		{
			TranslatedGraphics g = GameLoop.nextFrame();
			if(GameCanvas.isRightSoftPressed())
				flag1 = false;
			else if(GameCanvas.isMenuPressed())
			{
				// flag and i still hold the previous frame's values here, so a press acts on the
				// slot the player saw highlighted.
				if(flag)
					runSlotMenu(i);
				else
					runSubMenu(i);
			}
			else
			{
				// Columns cycle through 0 to 3 and rows scroll through 0 to 4. Row 4 holds a
				// single entry below the 4x4 grid.
				j = cycleIndex(j, 4, true);
				k = clampScroll(k, 5, true);
			}
			// Maps the cursor to a slot id. Any id past 15 is the bottom entry, so k = 4 with j =
			// 2 gives 18, which becomes 16.
			i = k * 4 + j;
			if(i > 15)
				i = 16;
			flag = isValidId(i);
			drawCommonLayer(g);
			// The bottom entry has a fixed cursor position, while grid cells are spaced 32 px
			// apart and offset by half the cursor image.
			if(k == 4)
			{
				g.drawImage(resim21, 88, 184, 0);
			}
			else
			{
				g.drawImage(resim21, 27 + j * 32 + (resim21.getWidth() >> 1), 35 + k * 32 + (resim21.getHeight() >> 1), 0);
			}
			// Ids below 8 show info text, and the rest show a description.
			if(i < 8)
				drawInfoText(g, i);
			else
				drawDescription(g, i);
			if(flag)
			{
				int l = indexOfValidId(i);
				if(i != 1)
				{
					// Widens the clip to the full 176x208 screen for the frame drawing, then
					// restores the saved clip. Slot 1 never draws this frame.
					int ai[] = g.setClipRect(0, 0, 176, 208);
					drawGameFrame(g, 90, 126, l);
					g.fillRectSaveClip(ai);
				}
			}
			GameLoop.finishFrame();
		}

	}

	static boolean runScreenLoop()
	{
		for(;;)
		{
			TranslatedGraphics g = GameLoop.nextFrame();
			if(GameCanvas.isRightSoftPressed())
				return false;
			if(GameCanvas.isMenuPressed() || GameCanvas.isActionDown(16))
			{
				runGridScreen();
			}
			else
			{
				// Takes a snapshot of changeCount so the loop can end with true as soon as
				// adjustSelectedIndex changes the selection. The right soft key returns false.
				int i = changeCount;
				adjustSelectedIndex();
				if(changeCount != i)
					return true;
			}
			drawCommonLayer(g);
			GameLoop.finishFrame();
		}
	}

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

	static void resetAllGrids()
	{
		resetGrid(weaponSlots);
		resetGrid(armorGrid);
		resetGrid(consumableGrid);
		resetGrid(cells);
	}

	/**
	 * Fills entries 0 to 15 as a 4x4 grid with 32 px spacing, starting at (41, 51), and puts entry
	 * 16 at (91, 186). nodePositions needs at least 17 rows. For example, entry 5 sits at (73,
	 * 83).
	 */
	static void initSlotPositions()
	{
		int k = 0;
		for(int i = 0; i < 4; i++)
		{
			for(int j = 0; j < 4; j++)
			{
				nodePositions[k][0] = (short)(j * 32 + 41);
				nodePositions[k][1] = (short)(i * 32 + 51);
				k++;
			}

		}

		nodePositions[k][0] = 91;
		nodePositions[k][1] = 186;
	}

	private static boolean runSelectScreen()
	{
		boolean flag = false;
		for(;;)
		{
			TranslatedGraphics g = GameLoop.nextFrame();
			// Returns true if any selection change happened first, because a change returns early
			// with true.
			if(GameCanvas.isRightSoftPressed())
				return flag;
			if(GameCanvas.isMenuPressed() || GameCanvas.isActionDown(16))
			{
				runShopLoop();
			}
			else
			{
				int i = changeCount;
				adjustSelectedIndex();
				if(changeCount != i)
					return true;
			}
			drawMainMenu(g, 0, 0, false);
			GameLoop.finishFrame();
		}
	}

	private static void runMainMenu()
	{
		for(boolean flag = true; flag;)
		{
			TranslatedGraphics g = GameLoop.nextFrame();
			if(GameCanvas.isRightSoftPressed())
				flag = false;
			else if(GameCanvas.isMenuPressed())
			{
				// menuStyle 0 to 6 picks the submenu. Styles 1 and 2 share list B, and styles 3 to
				// 5 open grid screens that use menuStyle - 3 as the grid index.
				if(menuStyle == 0)
					runListA();
				else if(menuStyle == 1 || menuStyle == 2)
					runListB();
				else if(menuStyle == 3)
					runEquipScreen();
				else if(menuStyle == 4)
					runDetailView();
				else if(menuStyle == 5)
					runTargetList();
				else if(menuStyle == 6)
					browseSlots();
			}
			else
			{
				menuStyle = clampScroll(menuStyle, 7, flag);
				// Any frame without a press puts the grid scroll back at its top position (3), so
				// every submenu opens unscrolled.
				cursorColumn = 3;
			}
			drawStageBar(g, menuStyle);
			if(menuStyle < 3)
				drawItemName(g, menuStyle);
			GameLoop.finishFrame();
		}

	}

	private static void runListA()
	{
		boolean flag = true;
		int i = 0;
		while (flag)
		{
			TranslatedGraphics g = GameLoop.nextFrame();
			if(GameCanvas.isRightSoftPressed())
				flag = false;
			else if(GameCanvas.isMenuPressed())
			{
				// Entry 0 opens the chooser for slot 0 and entry 1 opens its gem slot. Any other
				// entry closes the list.
				if(i == 0)
					runChooseLoop(HeroActor.unitSlots[0]);
				else if(i == 1)
					chooseGemSlot(HeroActor.unitSlots[0]);
				else
					flag = false;
			}
			else
			{
				i = clampScroll(i, listALabels.length, true);
			}
			drawStageBar(g, menuStyle);
			drawChoiceDialog(g, null, listALabels, i, false);
			GameLoop.finishFrame();
		}
	}

	private static void runListB()
	{
		boolean flag = true;
		int i = 0;
		while (flag)
		{
			TranslatedGraphics g = GameLoop.nextFrame();
			if(GameCanvas.isRightSoftPressed())
				flag = false;
			else if(GameCanvas.isMenuPressed())
			{
				if(i == 0)
				{
					// Style 1 edits slot 1 and style 2 edits slot 2.
					if(menuStyle == 1)
						runChooseLoop(HeroActor.unitSlots[1]);
					else
						runChooseLoop(HeroActor.unitSlots[2]);
				}
				else
					flag = false;
			}
			else
			{
				i = clampScroll(i, listBLabels.length, true);
			}
			drawStageBar(g, menuStyle);
			drawChoiceDialog(g, null, listBLabels, i, false);
			GameLoop.finishFrame();
		}
	}

	private static void runEquipScreen()
	{
		// menuStyle 3 gives grid 0. k is the visible row (0 to 3), and cursorColumn is the scroll
		// position, where 3 means the top.
		int i = menuStyle - 3;
		boolean flag = true;
		int j = 0;
		int k = 0;
		while (flag)
		{
			TranslatedGraphics g = GameLoop.nextFrame();
			if(GameCanvas.isRightSoftPressed())
				flag = false;
			else if(GameCanvas.isActionDown(1))
			{
				scrollOffset = 0;
				k--;
				// Moving up past row 0 scrolls back one row while cursorColumn is above 3. At the
				// top it wraps to the last row with the grid scrolled fully down.
				if(k == -1)
				{
					UnitData[][] unitDataarray = getGrid(i);
					int k2 = cursorColumn - 3;
					if(k2 > 0)
					{
						cursorColumn--;
						k = 0;
					}
					else if(k2 == 0)
					{
						// wrap from the top to the last row
						cursorColumn = unitDataarray.length - 1;
						k = 3;
					}
				}
			}
			else if(GameCanvas.isActionDown(16))
			{
				scrollOffset = 0;
				k++;
				// Moving down past row 3 scrolls forward until the grid's last row. From there it
				// wraps back to the top.
				if(k == 4)
				{
					UnitData[][] unitDataarray1 = getGrid(i);
					int l2 = unitDataarray1.length - 1;
					if(cursorColumn < l2)
					{
						cursorColumn++;
						k = 3;
					}
					else if(cursorColumn == l2)
					{
						// wrap from the bottom back to the first rows
						cursorColumn = 3;
						k = 0;
					}
				}
			}
			else if(GameCanvas.isMenuPressed())
			{
				if(getSlotItemId(i, k, j) != -1)
					runWeaponMenu(k, j);
			}
			else
			{
				j = cycleIndex(j, 6, true);
			}
			drawStageBar(g, menuStyle);
			drawCellFrame(g, 32 + j * 20, 119 + k * 19, 18);
			drawSkillInfo(g, k, j, i);
			UnitData unitData = getGridItem(k, j);
			if(unitData != null)
			{
				// Stats are reset to their base values so the preview adds the highlighted item to
				// the other equipped slots. refreshStats puts the live values back before drawing.
				HeroActor.resetStats();
				int i1 = HeroActor.strength + unitData.attack() + HeroActor.unitSlots[1].attackAtLevel(0) + HeroActor.unitSlots[2].attackAtLevel(0);
				int j1 = HeroActor.defense + unitData.defense() + HeroActor.unitSlots[1].defense() + HeroActor.unitSlots[2].defense();
				int k1 = HeroActor.critical + unitData.cooldown() + HeroActor.unitSlots[1].cooldown() + HeroActor.unitSlots[2].cooldown();
				HeroActor.refreshStats();
				drawStatBars(g, HeroActor.hp, i1, j1, k1);
			}
			GameLoop.finishFrame();
		}
	}

	private static void runMainMenuPageZero()
	{
		int i = 0;
		int j = 0;
		boolean flag = true;
		while (flag)
		{
			TranslatedGraphics g = GameLoop.nextFrame();
			if(GameCanvas.isRightSoftPressed())
				flag = false;
			else if(GameCanvas.isActionDown(1))
			{
				scrollOffset = 0;
				i--;
				if(i == -1)
				{
					UnitData[][] unitDataarray = getGrid(0);
					int i3 = cursorColumn - 3;
					if(i3 > 0)
					{
						i = 0;
						cursorColumn--;
					}
					else if(i3 == 0)
					{
						i = 3;
						cursorColumn = unitDataarray.length - 1;
					}
				}
			}
			else if(GameCanvas.isActionDown(16))
			{
				scrollOffset = 0;
				i++;
				if(i == 4)
				{
					UnitData[][] unitDataarray1 = getGrid(0);
					int j2 = unitDataarray1.length - 1;
					if(cursorColumn < j2)
					{
						i = 3;
						cursorColumn++;
					}
					else if(cursorColumn == j2)
					{
						i = 0;
						cursorColumn = 3;
					}
				}
			}
			else if(GameCanvas.isActionDown(68))
			{
				// Key 68 moves the column, which cycles through 0 to 5.
				j = cycleIndex(j, 6, true);
			}
			else if(GameCanvas.isMenuPressed() && getSlotItemId(0, i, j) != -1)
				;
			drawMainScreen(g, false);
			// Each page redraws the whole screen every frame. The resimZ frame index and y
			// position mark which page (0 to 3) is showing.
			drawWeaponGrid(g, 32, 105, 20, 19, 18, 18);
			drawColorBands(g, 33 + j * 20, 105 + i * 19, 18, 18, frameColorsB);
			g.drawImageAt(resimZ, 4, 0, false, false, 10, 102, 0);
			drawPriceInfo(g, i, j, 0);
			GameLoop.finishFrame();
		}
	}

	private static void runPageOne()
	{
		int i = 0;
		int j = 0;
		boolean flag = true;
		while (flag)
		{
			TranslatedGraphics g = GameLoop.nextFrame();
			if(GameCanvas.isRightSoftPressed())
				flag = false;
			else if(GameCanvas.isActionDown(1))
			{
				scrollOffset = 0;
				i--;
				if(i == -1)
				{
					UnitData[][] unitDataarray = getGrid(1);
					int j3 = cursorColumn - 3;
					if(j3 > 0)
					{
						i = 0;
						cursorColumn--;
					}
					else if(j3 == 0)
					{
						i = 3;
						cursorColumn = unitDataarray.length - 1;
					}
				}
			}
			else if(GameCanvas.isActionDown(16))
			{
				scrollOffset = 0;
				i++;
				if(i == 4)
				{
					UnitData[][] unitDataarray1 = getGrid(1);
					int k2 = unitDataarray1.length - 1;
					if(cursorColumn < k2)
					{
						i = 3;
						cursorColumn++;
					}
					else if(cursorColumn == k2)
					{
						i = 0;
						cursorColumn = 3;
					}
				}
			}
			else if(GameCanvas.isActionDown(68))
			{
				j = cycleIndex(j, 6, true);
			}
			else if(GameCanvas.isMenuPressed() && getSlotItemId(0, i, j) != -1)
				;
			drawMainScreen(g, false);
			drawItemGrid(g, 32, 105, 20, 19, 18, 18);
			drawColorBands(g, 33 + j * 20, 105 + i * 19, 18, 18, frameColorsB);
			drawPriceInfo(g, i, j, 1);
			g.drawImageAt(resimZ, 4, 1, false, false, 10, 122, 0);
			GameLoop.finishFrame();
		}
	}

	private static void runPageTwo()
	{
		int i = 0;
		int j = 0;
		boolean flag = true;
		while (flag)
		{
			TranslatedGraphics g = GameLoop.nextFrame();
			if(GameCanvas.isRightSoftPressed())
				flag = false;
			else if(GameCanvas.isActionDown(1))
			{
				scrollOffset = 0;
				i--;
				if(i == -1)
				{
					UnitData[][] unitDataarray = getGrid(1);
					int k3 = cursorColumn - 3;
					if(k3 > 0)
					{
						i = 0;
						cursorColumn--;
					}
					else if(k3 == 0)
					{
						i = 3;
						cursorColumn = unitDataarray.length - 1;
					}
				}
			}
			else if(GameCanvas.isActionDown(16))
			{
				scrollOffset = 0;
				i++;
				if(i == 4)
				{
					UnitData[][] unitDataarray1 = getGrid(2);
					int l2 = unitDataarray1.length - 1;
					if(cursorColumn < l2)
					{
						i = 3;
						cursorColumn++;
					}
					else if(cursorColumn == l2)
					{
						i = 0;
						cursorColumn = 3;
					}
				}
			}
			else if(GameCanvas.isActionDown(68))
			{
				j = cycleIndex(j, 6, true);
			}
			else if(GameCanvas.isMenuPressed() && getSlotItemId(2, i, j) != -1)
				;
			drawMainScreen(g, false);
			drawConsumables(g, 32, 105, 20, 19, 18, 18);
			drawColorBands(g, 33 + j * 20, 105 + i * 19, 18, 18, frameColorsB);
			drawPriceInfo(g, i, j, 2);
			g.drawImageAt(resimZ, 4, 2, false, false, 10, 142, 0);
			GameLoop.finishFrame();
		}
	}

	private static void runPageThree()
	{
		int i = 0;
		int j = 0;
		boolean flag = true;
		while (flag)
		{
			TranslatedGraphics g = GameLoop.nextFrame();
			if(GameCanvas.isRightSoftPressed())
				flag = false;
			else if(GameCanvas.isActionDown(1))
			{
				scrollOffset = 0;
				i--;
				if(i == -1)
				{
					UnitData[][] unitDataarray = getGrid(1);
					int k3 = cursorColumn - 3;
					if(k3 > 0)
					{
						i = 0;
						cursorColumn--;
					}
					else if(k3 == 0)
					{
						i = 3;
						cursorColumn = unitDataarray.length - 1;
					}
				}
			}
			else if(GameCanvas.isActionDown(16))
			{
				scrollOffset = 0;
				i++;
				if(i == 4)
				{
					UnitData[][] unitDataarray1 = getGrid(3);
					int l2 = unitDataarray1.length - 1;
					if(cursorColumn < l2)
					{
						i = 3;
						cursorColumn++;
					}
					else if(cursorColumn == l2)
					{
						i = 0;
						cursorColumn = 3;
					}
				}
			}
			else if(GameCanvas.isActionDown(68))
			{
				j = cycleIndex(j, 6, true);
			}
			else if(GameCanvas.isMenuPressed() && getSlotItemId(3, i, j) != -1)
				;
			drawMainScreen(g, false);
			drawGemGrid(g, 32, 105, 20, 19, 18, 18);
			drawColorBands(g, 33 + j * 20, 105 + i * 19, 18, 18, frameColorsB);
			drawPriceInfo(g, i, j, 3);
			g.drawImageAt(resimZ, 4, 3, false, false, 10, 162, 0);
			GameLoop.finishFrame();
		}
	}

	private static void runTargetList()
	{
		// menuStyle 5 gives grid 2. Navigation works the same as in runEquipScreen, without a stat
		// preview.
		int i = menuStyle - 3;
		boolean flag = true;
		int j = 0;
		int k = 0;
		while (flag)
		{
			TranslatedGraphics g = GameLoop.nextFrame();
			if(GameCanvas.isRightSoftPressed())
				flag = false;
			else if(GameCanvas.isActionDown(1))
			{
				scrollOffset = 0;
				k--;
				if(k == -1)
				{
					UnitData[][] unitDataarray = getGrid(i);
					int k2 = cursorColumn - 3;
					if(k2 > 0)
					{
						cursorColumn--;
						k = 0;
					}
					else if(k2 == 0)
					{
						cursorColumn = unitDataarray.length - 1;
						k = 3;
					}
				}
			}
			else if(GameCanvas.isActionDown(16))
			{
				scrollOffset = 0;
				k++;
				if(k == 4)
				{
					UnitData[][] unitDataarray1 = getGrid(i);
					int l2 = unitDataarray1.length - 1;
					if(cursorColumn < l2)
					{
						cursorColumn++;
						k = 3;
					}
					else if(cursorColumn == l2)
					{
						cursorColumn = 3;
						k = 0;
					}
				}
			}
			else if(GameCanvas.isMenuPressed())
			{
				if(getSlotItemId(i, k, j) != -1)
					runArmorMenu(k, j);
			}
			else
			{
				j = cycleIndex(j, 6, true);
			}
			drawStageBar(g, menuStyle);
			drawCellFrame(g, 32 + j * 20, 119 + k * 19, 18);
			drawSkillInfo(g, k, j, i);
			GameLoop.finishFrame();
		}
	}

	private static void runDetailView()
	{
		int i = menuStyle - 3;
		boolean flag = true;
		int j = 0;
		int k = 0;
		while (flag)
		{
			TranslatedGraphics g = GameLoop.nextFrame();
			if(GameCanvas.isRightSoftPressed())
				flag = false;
			else if(GameCanvas.isActionDown(1))
			{
				scrollOffset = 0;
				k--;
				if(k == -1)
				{
					UnitData[][] unitDataarray = getGrid(i);
					int k2 = cursorColumn - 3;
					if(k2 > 0)
					{
						cursorColumn--;
						k = 0;
					}
					else if(k2 == 0)
					{
						cursorColumn = unitDataarray.length - 1;
						k = 3;
					}
				}
			}
			else if(GameCanvas.isActionDown(16))
			{
				scrollOffset = 0;
				k++;
				if(k == 4)
				{
					UnitData[][] unitDataarray1 = getGrid(i);
					int l2 = unitDataarray1.length - 1;
					if(cursorColumn < l2)
					{
						cursorColumn++;
						k = 3;
					}
					else if(cursorColumn == l2)
					{
						cursorColumn = 3;
						k = 0;
					}
				}
			}
			else if(GameCanvas.isMenuPressed())
			{
				if(getSlotItemId(i, k, j) != -1)
					runRingMenu(k, j);
			}
			else
			{
				j = cycleIndex(j, 6, true);
			}
			drawStageBar(g, menuStyle);
			drawCellFrame(g, 32 + j * 20, 119 + k * 19, 18);
			drawSkillInfo(g, k, j, i);
			UnitData unitData = getGridItem(k, j);
			if(unitData != null)
			{
				// strength is taken before the stats are reset
				int l = HeroActor.strength;
				HeroActor.resetStats();
				int i1;
				int j1;
				// Ids up to 16 take the place of slot 1 in the preview, and higher ids take the
				// place of slot 2.
				if(unitData.id <= 16)
				{
					i1 = HeroActor.baseDefense + unitData.defense() + HeroActor.unitSlots[0].defense() + HeroActor.unitSlots[2].defense();
					j1 = HeroActor.baseCrit + unitData.cooldown() + HeroActor.unitSlots[0].cooldown() + HeroActor.unitSlots[2].cooldown();
				}
				else
				{
					i1 = HeroActor.baseDefense + unitData.defense() + HeroActor.unitSlots[0].defense() + HeroActor.unitSlots[1].defense();
					j1 = HeroActor.baseCrit + unitData.cooldown() + HeroActor.unitSlots[0].cooldown() + HeroActor.unitSlots[1].cooldown();
				}
				HeroActor.refreshStats();
				drawStatBars(g, HeroActor.hp, l, i1, j1);
			}
			GameLoop.finishFrame();
		}
	}

}
