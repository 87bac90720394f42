package unnamed;

import game.render.GameCanvas;
import game.render.Image;
import game.render.TextMetrics;
import game.render.TranslatedGraphics;
import app.game.loop.GameLoop;
import app.sms.Tools;
import java.io.DataInputStream;
import java.io.IOException;

public class EquipmentScreen {
	private static Image skillIcons;
	private static Image coinIcon;
	private static Image digitImage;
	private static Image tabIcons;
	private static Image selectedTabIcons;
	private static Image refineStoneIcons;
	private static Image inlayStoneIcons;
	private static Image equipIcons;
	static HeroActor hero;
	static boolean purchaseEnabled = true;
	/**
	 * One state per weapon pack, set to 2 by commands 3-5 and reloaded from saved data.
	 */
	static byte[] itemStates = { 0, 0, 0 };
	public static short[][] levelLimits;
	public static byte[] skillLevels;
	public static short[][] nodePositions;
	public static String[][] entryTexts;
	static UnitData[][] cells;
	static StringBuffer textBuffer;
	static String[][] namePairs;
	static String[][] textTable;
	static short[][] valueTable;
	static String[][] descriptions;
	static int[] textColors;
	static int backgroundColor;
	private static int scrollOffset;
	public static int dialogX;
	public static int dialogY;
	static byte[][] itemSlots;
	static byte[][] slotMap;
	static final int[] frameColors;
	static int scrollRow;
	static int currentTab;
	static byte[] settingBytes;

	public static boolean showConfirm(String text) {
		String[] lines = Tools.wrapText(text, '|', GameCanvas.getCanvasWidth());
		boolean confirmed = false;
		boolean running = true;

		while (running) {
			TranslatedGraphics gfx = GameLoop.beginFrame();
			// Soft-left confirms and soft-right cancels. The loop redraws every frame until one of
			// them is pressed.
			if (GameCanvas.isSoftLeftPressed()) {
				confirmed = true;
				running = false;
			} else if (GameCanvas.isSoftRightPressed()) {
				confirmed = false;
				running = false;
			}

			gfx.fillScreen(0);
			// Subtraction binds before the shift, so this centres the block of 25 px lines
			// vertically. For example, a 208 px canvas with 3 lines gives (208 - 75) >> 1 = 66.
			int top = GameCanvas.getCanvasHeight() - lines.length * 25 >> 1;

			for (int line = 0; line < lines.length; ++line) {
				gfx.drawStringColored(lines[line], GameCanvas.getCanvasWidth()
						>> 1, line * 25 + top, 17, -1);
			}

			gfx.drawTitles("确定", "取消");
			GameLoop.endFrame();
		}

		return confirmed;
	}

	static void loadNamePairs(String path) {
		int row = 0;
		DataInputStream stream = Tools.openStream(path);

		try {
			stream.readShort();

			// The leading short is read and discarded. The row count comes from namePairs.length,
			// so the file must hold at least that many pairs. If it runs short, the IOException is
			// caught and rows already filled are kept.
			for (; row < namePairs.length; ++row) {
				namePairs[row][0] = stream.readUTF();
				namePairs[row][1] = stream.readUTF();
			}

			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	static void loadTextTable(String path) {
		DataInputStream stream = Tools.openStream(path);

		try {
			// Rows come from the array length but columns come from the file. Each row must be at
			// least that wide, because only IOException is caught.
			short columns = stream.readShort();

			for (int row = 0; row < textTable.length; ++row) {
				for (int column = 0; column < columns; ++column) {
					textTable[row][column] = stream.readUTF();
				}
			}

			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static String describeEntry(int index) {
		return new StringBuffer().append(entryTexts[index][0]).append("|").append(entryTexts[index][1]).toString();
	}

	public static boolean isUnlocked(int index) {
		// A skill counts as unlocked once its level reaches column 6 of its levelLimits row.
		return skillLevels[index] >= levelLimits[index][6];
	}

	public static int scaleValue(int value) {
		// Used as a line pitch: the font height plus a gap of value pixels.
		return TextMetrics.getDefault().getHeight() + value;
	}

	/**
	 * Nothing is granted while purchaseEnabled is false, but the hero sprite is still rendered.
	 * The record is saved only after a grant.
	 */
	public static boolean applyCommand(int command) {
		boolean unlocked;
		if (purchaseEnabled) {
			unlocked = GameConstants.unlockFeature(command);
		} else {
			unlocked = false;
		}

		TranslatedGraphics gfx = GameCanvas.getRenderer();
		hero.sprite.renderFrame(gfx);
		if (unlocked) {
			switch (command) {
				case 1:
					hero.addGoldDirect(GameConstants.goldPackAmount);
					// Each purchase of this pack makes the next one worth 5000 more gold.
					GameConstants.goldPackAmount += 5000;
					break;
				case 2:
					GameScene.displayValue += GameConstants.bonusPackAmount;
					GameConstants.bonusPackAmount++;
					break;
				case 3:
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
					GameConstants.bonusFlag = 1;
					break;
				case 7:
					HeroActor.restoreHp();
					break;
				case 8:
					GameConstants.stateFlag = 2;
					break;
				case 9:
					hero.setLevel(HeroActor.level + GameConstants.upgradeLevels);
					// Each level purchase raises the next one's step by 2 levels.
					GameConstants.upgradeLevels += 2;
					break;
				default:
					break;
			}

			GameMenuScreen.saveRecord(2);
		}

		return unlocked;
	}

	static void setNumberText(int value) {
		// Reuses the shared buffer, so the text stays valid only until the next call.
		textBuffer.delete(0, textBuffer.length());
		textBuffer.append(value);
	}

	/**
	 * Actions 1 and 16 move back and forward one step, and both held in the same frame cancel out.
	 * Either move resets scrollOffset. The result is kept within 0..count-1, wrapping or clamping
	 * as chosen.
	 */
	public static int wrapIndex(int index, int count, boolean wrap) {
		if (GameCanvas.isActionDownOrRepeated(1)) {
			scrollOffset = 0;
			--index;
		}

		if (GameCanvas.isActionDownOrRepeated(16)) {
			scrollOffset = 0;
			++index;
		}

		return wrap ? Tools.wrapInt(index, 0, count - 1) : Tools.clampInt(index, 0, count - 1);
	}

	public static void drawRefineMenu(TranslatedGraphics gfx, int index) {
		drawFrame(gfx, 8, 40, 160, 120, false);
		gfx.drawStringColored("请选择炼化石", 88, TranslatedGraphics.textOffsetEnabled ? 37 : 46, 17, 0);
		// The icon row sits one font height plus 2 px below the title.
		int rowY = scaleValue(2) + 46;
		drawTiledImage(gfx, 5, 1, 30, rowY, 20, 20, 25, 2, null);

		for (int stone = 0; stone < 5; ++stone) {
			// Cells are 25 px apart, and each icon is inset 2 px inside its 20 px cell.
			gfx.drawImageAt(refineStoneIcons, 5, stone, false, false, stone * 25 + 30 + 2, rowY + 2, 0);
		}

		drawCellFrame(gfx, index * 25 + 31, rowY, 20);
		drawTitledPanel(gfx, 16, 100, 144, 40, true, getStageKey(index));
	}

	public static void drawHintBox(TranslatedGraphics gfx, int index, int level) {
		drawTitledPanel(gfx, 12, 30, 152, 64, true, buildItemDescription(index, level));
	}

	private static void runChooseLoop(UnitData unit) {
		int index = 0;
		boolean running = true;

		while (running) {
			TranslatedGraphics gfx = GameLoop.beginFrame();
			if (GameCanvas.isSoftLeftPressed()) {
				// Refining does not end this loop. Only soft-right leaves it.
				runRefineLoop(unit, index);
			} else if (GameCanvas.isSoftRightPressed()) {
				running = false;
			} else {
				index = cycleIndex(index, 5, true);
			}

			drawStageBar(gfx, currentTab);
			drawRefineMenu(gfx, index);
			GameLoop.endFrame();
		}

	}

	static void loadValueTable(String path) {
		DataInputStream stream = Tools.openStream(path);

		try {
			short columns = stream.readShort();

			for (int row = 0; row < valueTable.length; ++row) {
				for (int column = 0; column < columns; ++column) {
					valueTable[row][column] = stream.readShort();
				}
			}

			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	static void loadLevelLimits(String path) {
		DataInputStream stream = Tools.openStream(path);

		try {
			short columns = stream.readShort();

			for (int row = 0; row < levelLimits.length; ++row) {
				for (int column = 0; column < columns; ++column) {
					levelLimits[row][column] = stream.readShort();
				}
			}

			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	static void loadEntryTexts(String path) {
		DataInputStream stream = Tools.openStream(path);

		try {
			short columns = stream.readShort();

			for (int row = 0; row < entryTexts.length; ++row) {
				for (int column = 0; column < columns; ++column) {
					entryTexts[row][column] = stream.readUTF();
				}
			}

			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	static void loadDescriptions(String path) {
		DataInputStream stream = Tools.openStream(path);

		try {
			short columns = stream.readShort();

			for (int row = 0; row < descriptions.length; ++row) {
				for (int column = 0; column < columns; ++column) {
					descriptions[row][column] = stream.readUTF();
				}
			}

			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static void showMessage(String text) {
		boolean running = true;
		String[] lines = Tools.wrapText(text, '|', GameCanvas.getCanvasWidth());

		while (running) {
			TranslatedGraphics gfx = GameLoop.beginFrame();
			if (GameCanvas.isAnyKeyDown()) {
				running = false;
			}

			gfx.fillScreen(0);
			int top = GameCanvas.getCanvasHeight() - lines.length * 25 >> 1;

			for (int line = 0; line < lines.length; ++line) {
				gfx.drawStringColored(lines[line], GameCanvas.getCanvasWidth()
						>> 1, line * 25 + top, 17, -1);
			}

			GameLoop.endFrame();
		}

	}

	public static void drawMusicToggle(TranslatedGraphics gfx, int index) {
		// The saved translation is restored after drawing, so the caller's offset is unchanged.
		int[] savedTranslation = gfx.setTranslation(dialogX, dialogY);
		drawFrame(gfx, 16, 57, 138, 92, false);
		gfx.drawStringColored("音乐开关", 84, 88, 33, 0);
		gfx.setTranslationFrom(savedTranslation);
	}

	public static void drawSlotPanel(TranslatedGraphics gfx, int column, int row) {
		drawGemTabs(gfx, 3);
		drawSlotsC(gfx);
		drawSlotCell(gfx, column, row);
		drawTitleBar(gfx);
		// -1 marks an empty slot, which shows the plain backdrop instead of a description.
		if (slotMap[row][column] != -1) {
			drawHintBox(gfx, slotMap[row][column], 3);
		} else {
			drawBackdrop(gfx);
		}

	}

	private static void runTrialLoop(UnitData unit) {
		int index = 0;
		boolean running = true;

		while (running) {
			TranslatedGraphics gfx = GameLoop.beginFrame();
			if (GameCanvas.isSoftLeftPressed()) {
				// The loop ends only when confirmInlay reports success, or on soft-right.
				if (confirmInlay(unit, index)) {
					running = false;
				}
			} else if (GameCanvas.isSoftRightPressed()) {
				running = false;
			} else {
				index = cycleIndex(index, 4, true);
			}

			drawStageBar(gfx, currentTab);
			drawGemMenu(gfx, index);
			GameLoop.endFrame();
		}

	}

	private static void drawStageBar(TranslatedGraphics gfx, int index) {
		drawSlotBar(gfx);
		drawStatusScreen(gfx, false, backgroundColor);

		// Indices 0..2 are the upper slots, framed at y = 26 + 20*index. Indices from 3 up pick a
		// tab icon at y = 116 + 20*(index-3); for example, index 4 gives y 136.
		if (index > 2) {
			int tab = index - 3;
			gfx.drawImageAt(selectedTabIcons, 4, tab, false, false, 11, tab * 20 + 116, 0);
		} else {
			drawColorBands(gfx, 14, index * 20 + 26, 18, 18, frameColors);
		}

		// Which grid is drawn follows currentTab, not the index argument.
		switch (currentTab - 3) {
			case 0:
				drawEquipGrid(gfx, 32, 119, 20, 19, 18, 18);
				break;
			case 1:
				drawItemGrid(gfx, 32, 119, 20, 19, 18, 18);
				break;
			case 2:
				drawConsumables(gfx, 32, 119, 20, 19, 18, 18);
				break;
			case 3:
				drawGemGrid(gfx, 32, 119, 20, 19, 18, 18);
				break;
			default:
				break;
		}

	}

	public static void drawSlotBoard(TranslatedGraphics gfx, int column, int row) {
		drawGemTabs(gfx, 0);
		drawSlotMarkers(gfx);
		drawSlotCell(gfx, column, row);
		drawTitleBar(gfx);
		if (itemSlots[row][column] != -1) {
			drawHintBox(gfx, itemSlots[row][column], 0);
		} else {
			drawBackdrop(gfx);
		}

	}

	private static void skipRoom(UnitData unit) {
	}

	private static void drawStageRow(TranslatedGraphics gfx, int index) {
		drawSlotBar(gfx);

		for (int tab = 0; tab < 4; ++tab) {
			gfx.drawImageAt(tabIcons, 4, tab, false, false, 11, tab * 20 + 116, 0);
		}

		if (index > 2) {
			int tab = index - 3;
			gfx.drawImageAt(selectedTabIcons, 4, tab, false, false, 11, tab * 20 + 116, 0);
		} else {
			gfx.drawRectColored(14, index * 20 + 26, 18, 18, 65280);
		}

		switch (currentTab - 3) {
			case 0:
				drawEquipGrid(gfx, 32, 119, 20, 19, 18, 18);
				break;
			case 1:
				drawItemGrid(gfx, 32, 119, 20, 19, 18, 18);
				break;
			case 2:
				drawConsumables(gfx, 32, 119, 20, 19, 18, 18);
				break;
			case 3:
				drawGemGrid(gfx, 32, 119, 20, 19, 18, 18);
				break;
			default:
				break;
		}

	}

	public static void drawEquipSlots(TranslatedGraphics gfx, int column, int row) {
		// The previous Y offset is restored after drawing, so the markers use the caller's
		// translation.
		int previousY = gfx.setTranslateY(42);
		drawTeamPanel(gfx, -1, false);
		gfx.setTranslateY(previousY);
		drawSlotMarkers(gfx);
	}

	private static void drawShortcutMenu(TranslatedGraphics gfx, int index) {
		drawFrame(gfx, 9, 70, 159, 66, false);
		gfx.drawStringColored("设置快捷键", 88, 75, 17, 255);
		drawTiledImage(gfx, 4, 1, 18, 101, 25, 25, 40, 0, null);

		for (int slot = 0; slot < HeroActor.skillBindings.length; ++slot) {
		}

		// Walks the slots from last to first. A binding of -1 means the slot is empty and gets no
		// icon.
		for (int slot = HeroActor.skillBindings.length; --slot > -1; ) {
			if (HeroActor.skillBindings[slot] > -1) {
				gfx.drawImageAt(skillIcons, 17, HeroActor.skillLog[slot], false, false, slot * 40 + 18 + 2, 103, 0);
			}
		}

		drawColorBands(gfx, index * 40 + 18, 101, 25, 25, frameColors);
		drawStatNumbers(gfx, 18, 101, 40, digitImage);
	}

	public static void drawSlotCell(TranslatedGraphics gfx, int column, int row) {
		drawColorBands(gfx, column * 20 + 32, row * 19 + 105, 18, 18, frameColors);
	}

	public static UnitData readRoom(DataInputStream stream) throws IOException {
		short id = stream.readShort();
		UnitData unit = new UnitData(id);
		short level = stream.readShort();
		// The slot count comes from the stream and must not exceed unit.slots.length.
		byte slotCount = stream.readByte();

		for (int slot = 0; slot < slotCount; ++slot) {
			unit.slots[slot] = stream.readByte();
		}

		unit.level = level;
		return unit;
	}

	public static void drawGemMenu(TranslatedGraphics gfx, int index) {
		drawFrame(gfx, 8, 25, 160, 166, false);
		gfx.drawStringColored("请选择镶嵌石", 88, 29, 17, 0);
		drawTiledImage(gfx, 4, 1, 30, 60, 20, 20, 30, 0, null);

		for (int stone = 0; stone < 4; ++stone) {
			gfx.drawImageAt(inlayStoneIcons, 4, stone, false, false, stone * 30 + 30 + 2, 62, 0);
		}

		drawCellFrame(gfx, index * 30 + 31, 60, 20);
		// Inlay-stone descriptions start 8 entries into the item description set.
		drawTitledPanel(gfx, 19, 100, 140, 80, true, buildItemDescription(index + 8, 3));
	}

	static void drawLink(TranslatedGraphics gfx, int from, int to) {
		if (to != -1) {
			gfx.setColor(16711680);
			int requiredLevel;
			// Columns 0 and 2 hold the two linked node indices, and columns 1 and 3 hold the level
			// each link needs. Any other target needs level 0.
			if (levelLimits[from][0] == to) {
				requiredLevel = levelLimits[from][1];
			} else if (levelLimits[from][2] == to) {
				requiredLevel = levelLimits[from][3];
			} else {
				requiredLevel = 0;
			}

			// The line is drawn in 0xFF0000 unless the target meets the required level, which
			// switches it to the second colour.
			if (hasLevelRequirement(to, requiredLevel)) {
				gfx.setColor(39236);
			}

			gfx.drawLine(nodePositions[from][0], nodePositions[from][1], nodePositions[to][0], nodePositions[to][1]);
		}

	}

	public static void drawMiniBadge(TranslatedGraphics gfx, int x, int y) {
		gfx.fillRectColored(x, y, 123, 82, backgroundColor);
		drawTiledImage(gfx, 6, 4, x + 3, y + 5, 18, 18, 20, 19, null);
		gfx.drawRectColored(x, y, 123, 82, 0);
	}

	/**
	 * There are four sections, each opening with a page count and a last-page count. Full pages
	 * hold 6 entries; for example, 2 pages and a last count of 3 give 2*6 + 3 = 15 entries. Then
	 * come the three item-state bytes, one room and two items. A read error stops loading partway,
	 * leaving whatever the grids already received.
	 */
	public static void loadLevelData(DataInputStream stream) {
		allocateGrids();
		try {
			short equipPages = stream.readShort();
			short equipLast = stream.readShort();

			for (int page = 0; page < equipPages + 1; ++page) {
				short count = page == equipPages ? equipLast : (short) 6;

				for (int entry = 0; entry < count; ++entry) {
					addToEquipGrid(readRoom(stream));
				}
			}

			short itemPages = stream.readShort();
			short itemLast = stream.readShort();

			for (int page = 0; page < itemPages + 1; ++page) {
				short count = page == itemPages ? itemLast : (short) 6;

				for (int entry = 0; entry < count; ++entry) {
					addToItemSlots(readItem(stream));
				}
			}

			short storagePages = stream.readShort();
			short storageLast = stream.readShort();

			for (int page = 0; page < storagePages + 1; ++page) {
				short count = page == storagePages ? storageLast : (short) 6;

				for (int entry = 0; entry < count; ++entry) {
					short id = stream.readShort();
					short amount = stream.readShort();
					addToStorageSlots(new UnitData(id, amount));
				}
			}

			short gemPages = stream.readShort();
			short gemLast = stream.readShort();

			for (int page = 0; page < gemPages + 1; ++page) {
				short count = page == gemPages ? gemLast : (short) 6;

				for (int entry = 0; entry < count; ++entry) {
					short id = stream.readShort();
					short amount = stream.readShort();
					addGem(new UnitData(id, amount));
				}
			}

			for (int state = 0; state < itemStates.length; ++state) {
				itemStates[state] = stream.readByte();
			}

			// The slot array is replaced before its entries are read, so a failed read leaves it
			// holding nulls.
			HeroActor.unitSlots = null;
			HeroActor.unitSlots = new UnitData[3];
			UnitData equipped = readRoom(stream);
			UnitData first = readItem(stream);
			UnitData second = readItem(stream);
			HeroActor.unitSlots[0] = equipped;
			HeroActor.unitSlots[1] = first;
			HeroActor.unitSlots[2] = second;
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static boolean showTextDialog(String text, boolean withNo) {
		boolean result = false;
		int panelW = GameCanvas.getCanvasWidth() - 40;
		int panelH = GameCanvas.getCanvasHeight() - 50;
		int panelX = GameCanvas.getCanvasWidth() - panelW >> 1;
		int panelY = GameCanvas.getCanvasHeight() - panelH >> 1;
		int baseY = panelY + 7 + 0;
		String[] lines = Tools.wrapText(text, '|', panelW - 12);
		int scrollY = baseY;
		TranslatedGraphics renderer;

		while (true) {
			renderer = GameLoop.beginFrame();
			if (GameCanvas.isSoftLeftPressed()) {
				result = true;
				break;
			}

			if (GameCanvas.isSoftRightPressed()) {
				result = false;
				break;
			}

			int targetScroll;
			if (GameCanvas.isKeyDown(1)) {
				// Scrolling up moves 10 px at a time and never goes past baseY.
				if (scrollY + 10 < baseY) {
					scrollY += 10;
					targetScroll = scrollY;
				} else {
					targetScroll = baseY;
				}
			} else if (GameCanvas.isKeyDown(16) && lines.length > 5) {
				// lowest scroll position; the text stops there
				targetScroll = lines.length * -23 + baseY + 115;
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
				// Only lines strictly inside the panel are drawn, so partly clipped lines are
				// skipped.
				if (lineY > panelY && lineY < panelY + panelH) {
					renderer.drawString(lines[i], panelX + 6, lineY, 20);
				}
			}

			renderer.fillRectSaveClip(savedClip);
			if (withNo) {
				renderer.drawTitles("是", "否");
			} else {
				renderer.drawTitles("是", "");
			}

			GameLoop.endFrame();
			// The next frame scrolls from the position just shown.
			scrollY = targetScroll;
		}

		// Clears the whole canvas to a solid colour before returning.
		renderer.fillRectColored(0, 0, GameCanvas.getCanvasWidth(), GameCanvas.getCanvasHeight(), 4732984);
		return result;
	}

	public static void drawStatusPanel(TranslatedGraphics gfx, int row, int index) {
		drawFrame(gfx, 0, 0, 176, 208, true);
		gfx.drawStringColored("剧情值：", 3, 3, 0, 0);
		gfx.drawStringColored("场景值：", 3, scaleValue(2) + 3, 0, 0);
		gfx.drawStringColored("等级值：", 3, scaleValue(2) * 2 + 3, 0, 0);
		gfx.drawStringColored("无敌：", 3, scaleValue(2) * 3 + 3, 0, 0);
		gfx.drawStringColored("开启真实计费：", 3, scaleValue(2) * 4 + 3, 0, 0);
		gfx.drawStringColored(new StringBuffer().append("var：").append(GameLoop.frameIndexTable[1]).toString(), 3, scaleValue(2) * 5 + 3, 0, 0);

		// Each setting value is drawn right-aligned on the same row pitch as its label.
		for (int setting = 0; setting < settingBytes.length; ++setting) {
			setNumberText(settingBytes[setting]);
			gfx.drawStringColored(textBuffer.toString(), 151, scaleValue(2) * setting + 3, 24, 0);
		}

		drawColorBands(gfx, 103, scaleValue(2) * row + 1, 60, scaleValue(4), frameColors);
	}

	public static void releaseCell(int[] position) {
		int row = position[0];
		int column = position[1];
		// Cells are reference counted. The cell must be non-null, and at count 0 it is cleared so
		// the position reads as empty.
		cells[row][column].count--;
		if (cells[row][column].count == 0) {
			cells[row][column] = null;
		}

	}

	public static void drawBackdrop(TranslatedGraphics gfx) {
		drawFrame(gfx, 14, 29, 150, 65, true);
	}

	public static void drawTitleBar(TranslatedGraphics gfx) {
		drawBorderedBox(gfx, 113, 185, 48, 11);
		gfx.drawImage(coinIcon, 115, 186, 0);
		setNumberText(HeroActor.gold);
		gfx.drawImageText(digitImage, textBuffer.toString(), textColors, 159, 187, 24);
	}

	public static void drawSlotMarkers(TranslatedGraphics gfx) {
		for (int row = 0; row < itemSlots.length; ++row) {
			for (int column = 0; column < itemSlots[row].length; ++column) {
				if (itemSlots[row][column] != -1) {
					// The icon frame is the id modulo 8. Rows shift up by (scrollRow-3)*19 px, so
					// scrollRow 3 means no shift and 5 moves them up 38 px.
					gfx.drawImageAt(equipIcons, 8, itemSlots[row][column] % 8, false, false, column * 20 + 32 + 1, row * 19 + 105 + 1 - (scrollRow - 3) * 19, 0);
				}
			}
		}

	}
}
