package com.belranex.t11;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.midlet.MIDlet;

public abstract class XMessage {
	public static final int MODE_BY_LINE = 0;
	public static final int MODE_BY_PAGE = 1;
	public static final int TYPE_NONE = 0;
	public static final int TYPE_SINGLE = 1;
	public static final int TYPE_MULTI = 2;
	public static final int MAX_ITEMS = 20;
	public static final int KIND_PLAIN = 0;
	public static final int KIND_LINK = 1;
	public static final int KIND_BUTTON = 2;
	public static final int KIND_ICON = 0;
	public static final int KIND_TOGGLE = 1;
	public static final int KIND_INPUT = 2;
	public static final int KIND_HEADER = 3;
	public static final int KIND_FOOTER = 4;
	public static final boolean SHOW_BORDER = true;
	public static final boolean HIDE_BORDER = false;
	public static final boolean ALLOW_REPEAT = true;
	public static final boolean NO_REPEAT = false;
	public static final boolean ENABLE_AUTO_CLOSE = true;
	public static final boolean DISABLE_AUTO_CLOSE = false;
	public int layoutMode = MODE_BY_LINE;
	public int[] itemTypes = new int[0];
	public int[] itemCounts = new int[0];
	public String headerText;
	public String footerText;
	public String[][] itemLabels;
	public String[][] itemValues;
	public int[] itemLimits = new int[0];
	public int[] itemCosts = new int[0];
	public int[] itemUnits = new int[0];
	public String[] itemMessages;
	public String caption;
	public String channelCode;
	public String serviceName;
	public int itemFontSize;
	public int version;
	public int amountSent;
	public int backgroundColor;
	public int textColor;
	public int highlightColor;
	public int accentColor;
	public String[] buttonLabels;
	public String[] defaultButtons;
	private static final int LEFT = 4;
	private static final int RIGHT = 8;
	private static final int TOP = 16;
	private static final int BOTTOM = 32;
	private static final int HCENTER = 1;
	private static final int VCENTER = 2;
	public static Graphics offscreenGraphics;

	public XMessage() {
		headerText = "";
		itemLabels = new String[0][0];
		footerText = "";
		itemValues = new String[0][0];
		itemMessages = new String[0];
		caption = null;
		channelCode = "888";
		serviceName = null;
		itemFontSize = 10;
		version = 100;
		amountSent = 0;
		backgroundColor = 0xffffff;
		textColor = 0;
		highlightColor = 0;
		accentColor = 0;
	}

	public abstract String getRecordName();

	public abstract String[] getButtonLabels();

	public abstract int getBottomBarHeight();

	public abstract int getItemFontSize();

	public abstract String getHeaderText();

	public abstract String getFooterText();

	public abstract String getCaption();

	public abstract String getChannelCode();

	public abstract String getServiceName();

	public int getScrollStep(int mode, int visibleCount) {
		switch (mode) {
			case MODE_BY_LINE:
				return 1;
			case MODE_BY_PAGE:
				return visibleCount;
			default:
				return 1;
		}
	}

	public abstract void loadData();

	public int ceilDiv(int value, int divisor) {
		if (value % divisor == 0) {
			return value / divisor;
		} else {
			return value / divisor + 1;
		}
	}

	public void setItem(int index, int kind, String[] labels, String[] values, int limit, int cost, int unit, String limitMessage) {
		itemTypes[index] = kind;
		itemLabels[index] = labels;
		itemValues[index] = values;
		itemMessages[index] = limitMessage;
		itemLimits[index] = limit;
		itemCosts[index] = cost;
		itemUnits[index] = unit;
	}

	public void drawText(Graphics g, int x, int y, String text) {
		drawColoredText(g, x, y, text, false);
	}

	// '#', '*' and '@' switch the colour of the following characters; the last marker is kept between calls.
	public void drawColoredText(Graphics g, int x, int y, String text, boolean markersOnly) {
		int xPos = 0;
		int yPos = 0;
		g.setColor(getTextColor());
		Font font = getFont();
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch == '#') {
				g.setColor(getHighlightColor());
				colorMarker = '#';
			} else if (ch == '*') {
				g.setColor(getTextColor());
				colorMarker = '*';
			} else if (ch == '@') {
				g.setColor(getAccentColor());
				colorMarker = '@';
			} else {
				if (colorMarker == '#') {
					g.setColor(getHighlightColor());
				} else if (colorMarker == '@') {
					g.setColor(getAccentColor());
				} else if (colorMarker == '*') {
					g.setColor(getTextColor());
				}
				if (!markersOnly) {
					g.drawChar(ch, xPos + x, yPos + y, 0);
					xPos += font.charWidth(ch);
				}
			}
		}
	}

	public void drawButtons(String leftText, String rightText, int leftColor, int rightColor) {
		int screenWidth = getWidth();
		int screenHeight = getHeight();
		if (!isSwapped()) {
			String temp = rightText;
			rightText = leftText;
			leftText = temp;
			int tempColor = rightColor;
			rightColor = leftColor;
			leftColor = tempColor;
		}
		if (rightText != null) {
			getGraphics().setColor(rightColor);
			getGraphics().drawString(rightText, 5, screenHeight - 5, LEFT | BOTTOM);
		}
		if (leftText != null) {
			getGraphics().setColor(leftColor);
			getGraphics().drawString(leftText, screenWidth - 5, screenHeight - 5, RIGHT | BOTTOM);
		}
	}

	public void drawItemList(String[] items, int scrollOffset, int visibleCount) {
		int yPos = 0;
		boolean isScrollableList = items.length > visibleCount;
		int indent = (getWidth() - getContentWidth()) / 5;
		int startX = getContentLeft() + indent;
		int startY = getContentTop();
		int lineHeight = getPadding() + getLineHeight();
		int margin = getPadding();
		if (isScrollableList) {
			int scrollbarX = getContentLeft() + getContentWidth();
			scrollbarX += 1;
			drawScrollbar(getScrollOffsetX() + (scrollbarX + indent), getContentTop() + indent,
				2 + indent, getContentHeight() - indent * 2, scrollOffset, visibleCount, items.length);
		}
		if (offscreenGraphics == null) {
			offscreenGraphics = getGraphics();
		}
		// Lines above the visible part are only walked so that their colour markers carry over.
		for (int i = 0; i < scrollOffset; i++) {
			drawColoredText(offscreenGraphics, 1000, 1000, items[i], true);
		}
		for (int i = scrollOffset; i < scrollOffset + visibleCount && i < items.length; i++) {
			if (!isScrollableList) {
				drawText(offscreenGraphics, getContentLeft() + indent * 2, startY + (margin + getLineHeight()) * (i - scrollOffset) + margin, items[i]);
			} else {
				yPos = (i - scrollOffset) * lineHeight;
				drawText(offscreenGraphics, startX, startY + yPos + margin, items[i]);
			}
		}
	}

	public void showList(String[] items, int scrollOffset, int visibleCount, String[] buttons, boolean scrollable) {
		drawFrame();
		drawItems(items, scrollOffset, visibleCount, buttons, scrollable);
	}

	public void showColoredList(String[][] items, int scrollOffset, int visibleCount, String[] buttons, boolean scrollable) {
		drawFrame();
		drawColoredItems(items, scrollOffset, visibleCount, buttons, scrollable);
	}

	public void drawDialog(String[] items, String[] buttons) {
		drawFrame();
		getGraphics().setColor(getTextColor());
		for (int i = 0; i < items.length && i < items.length; i++) {
			getGraphics().drawString(
				items[i],
				getContentLeft() + (getWidth() - getContentWidth()) / 2 + getContentWidth() / 2,
				getContentTop()
					+ getContentHeight()
					/ 2
					- (items.length / 2 - i)
					* (getLineHeight() + getPadding())
					- getLineHeight()
					/ 2, HCENTER | TOP);
		}
		drawButtonLabels(buttons[0], buttons[1]);
	}

	public boolean runMenu(String info, String[] buttons) {
		boolean result = true;
		String[] infoLines = null;
		if (getHighlightColor() == getTextColor() && getTextColor() == getAccentColor()) {
			infoLines = wrapText(info, '|', getContentWidth());
		}
		int visibleItems = getContentHeight() / (getLineHeight() + getPadding());
		int scrollStep = getScrollStep(layoutMode, visibleItems);
		int scrollOffset = 0;
		boolean isLastPage = false;
		if (isNoItems()) {
			isLastPage = true;
		} else if (getHighlightColor() == getTextColor() && getTextColor() == getAccentColor()) {
			if (scrollOffset + visibleItems >= infoLines.length) {
				isLastPage = true;
			}
		} else {
			String[][] parsedItems = parseItems(splitItems(info));
			if (scrollOffset + visibleItems >= parsedItems.length) {
				isLastPage = true;
			}
		}
		while (true) {
			beginFrame();
			if (isOkPressed() && isLastPage) {
				return result;
			}
			if (isBackPressed()) {
				break;
			}
			if (isKeyPressed(getUpKey())) {
				scrollOffset -= scrollStep;
				if (scrollOffset < 0) {
					scrollOffset = 0;
				}
				if (!isNoItems()) {
					if (getHighlightColor() == getTextColor() && getTextColor() == getAccentColor()) {
						if (scrollOffset + visibleItems >= infoLines.length) {
							isLastPage = true;
						} else {
							isLastPage = false;
						}
					} else {
						if (scrollOffset + visibleItems >= parseItems(splitItems(info)).length) {
							isLastPage = true;
						} else {
							isLastPage = false;
						}
					}
				}
			} else if (isKeyPressed(getDownKey()) || isRepeating()) {
				scrollOffset += scrollStep;
				if (getHighlightColor() == getTextColor() && getTextColor() == getAccentColor()) {
					if (scrollOffset + visibleItems - scrollStep >= infoLines.length) {
						scrollOffset -= scrollStep;
					}
				} else {
					if (scrollOffset + visibleItems - scrollStep >= parseItems(splitItems(info)).length) {
						scrollOffset -= scrollStep;
					}
				}
				if (!isNoItems()) {
					if (getHighlightColor() == getTextColor() && getTextColor() == getAccentColor()) {
						if (scrollOffset + visibleItems >= infoLines.length) {
							isLastPage = true;
						} else {
							isLastPage = false;
						}
					} else {
						if (scrollOffset + visibleItems >= parseItems(splitItems(info)).length) {
							isLastPage = true;
						} else {
							isLastPage = false;
						}
					}
				}
			}
			if (getHighlightColor() == getTextColor() && getTextColor() == getAccentColor()) {
				showList(infoLines, scrollOffset, visibleItems, buttons, isLastPage);
			} else {
				showColoredList(parseItems(splitItems(info)), scrollOffset, visibleItems, buttons, isLastPage);
			}
			repaint();
		}
		result = false;
		return result;
	}

	public boolean runMessage(String info, String[] buttons, boolean backCancels, boolean autoClose, boolean okAccepts) {
		boolean result = false;
		String[] wrappedLines = wrapText(info, '|', getContentWidth());
		int frames = 0;
		while (true) {
			beginFrame();
			drawDialog(wrappedLines, buttons);
			if (autoClose && frames >= autoCloseFrames || okAccepts && isOkPressed()) {
				result = true;
				return result;
			}
			if (backCancels && isBackPressed()) {
				break;
			}
			frames++;
			repaint();
		}
		return result;
	}

	public abstract String[] wrapText(String input, char delimiter, int width);

	public abstract int getAccentColor();

	public abstract String[] getDefaultButtons();

	public abstract String getSubtitle();

	public abstract String getFooterLabel();

	public abstract String getHelpLabel();

	public abstract int getItemColor();

	public int getMargin() {
		return 5;
	}

	public abstract int getHeight();

	public abstract int getWidth();

	public abstract Graphics beginFrame();

	public abstract void repaint();

	public abstract int getLineHeight();

	public abstract boolean isOkPressed();

	public abstract boolean isBackPressed();

	public abstract boolean isSwapped();

	public abstract int getUpKey();

	public abstract int getDownKey();

	public abstract int getSoftKeyLeft();

	public abstract int getSoftKeyRight();

	public abstract int getScreenMode();

	public abstract void onDataChanged();

	public abstract int getBackgroundColor();

	public abstract int getTextColor();

	public String[] splitItems(String itemString) {
		return splitString(itemString, '|');
	}

	public abstract int getPrice();

	public void sendSms(String message) {
		if (getScreenMode() == 2) {
			setFullScreenMode(false);
		}
		try {
			getMIDlet().platformRequest(message);
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
			return;
		} finally {
			if (getScreenMode() == 2) {
				setFullScreenMode(true);
			}
		}
	}

	public abstract boolean isRepeating();

	public void drawLogo() {
		if (logoImage == null) {
			try {
				logoImage = Image.createImage("/xsms_logo.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		int offset = (titleBarHeight - logoImage.getHeight()) / 2;
		getGraphics().drawImage(logoImage, offset, offset, 0);
	}

	public abstract int getHighlightColor();

	public void showScrollText(String info, String[] buttons, boolean scrollable) {
		int scrollOffset = 0;
		int scrollStep = 0;
		int visibleItems = getContentHeight() / (getLineHeight() + getPadding());
		String[] wrappedLines = wrapText(info, '|', getContentWidth());
		boolean continueLoop = true;
		scrollStep = getScrollStep(layoutMode, visibleItems);
		while (continueLoop) {
			beginFrame();
			if (isBackPressed()) {
				continueLoop = false;
			} else if (isKeyPressed(getUpKey())) {
				scrollOffset -= scrollStep;
				if (scrollOffset < 0) {
					scrollOffset = 0;
				}
			} else if (isKeyPressed(getDownKey())) {
				scrollOffset += scrollStep;
				if (scrollOffset + visibleItems - scrollStep >= wrappedLines.length) {
					scrollOffset -= scrollStep;
				}
			}
			showItemsPage(wrappedLines, scrollOffset, visibleItems, buttons, scrollable);
			repaint();
		}
	}

	public void drawItems(String[] items, int scrollOffset, int visibleCount, String[] buttons, boolean scrollable) {
		int xPos = 0;
		int yPos = 0;
		boolean isScrollableList = items.length > visibleCount;
		getGraphics().setColor(getTextColor());
		int indent = (getWidth() - getContentWidth()) / 5;
		for (int i = scrollOffset; i < scrollOffset + visibleCount && i < items.length; i++) {
			if (!isScrollableList) {
				xPos = indent;
				yPos = getPadding();
				getGraphics().drawString(items[i], getContentLeft() + xPos * 2,
					getContentTop() + (getPadding() + getLineHeight()) * (i - scrollOffset) + yPos, TOP | LEFT);
			} else {
				xPos = indent;
				yPos = getPadding();
				int scrollbarX = getContentLeft() + getContentWidth();
				scrollbarX += 1;
				drawScrollbar(scrollbarX + indent + getScrollOffsetX(), getContentTop() + indent,
					2 + indent, getContentHeight() - indent * 2, scrollOffset, visibleCount, items.length);
				getGraphics().drawString(items[i], getContentLeft() + xPos,
					getContentTop() + (getPadding() + getLineHeight()) * (i - scrollOffset) + yPos, TOP | LEFT);
			}
		}
		if (scrollable) {
			drawButtons(buttons[0], buttons[1], 0xff0000, getButtonColor());
		} else {
			drawButtonLabels("", buttons[1]);
		}
	}

	public void drawColoredItems(String[][] items, int scrollOffset, int visibleCount, String[] buttons, boolean scrollable) {
		int xPos = 0;
		int yPos = 0;
		boolean isScrollableList = items.length > visibleCount;
		getGraphics().setColor(getTextColor());
		int indent = (getWidth() - getContentWidth()) / 5;
		for (int i = scrollOffset; i < scrollOffset + visibleCount && i < items.length; i++) {
			if (!isScrollableList) {
				xPos = indent;
				yPos = getPadding();
				getGraphics().setColor(Integer.parseInt(items[i][1]));
				getGraphics().drawString(items[i][0], getContentLeft() + xPos * 2,
					getContentTop() + (getPadding() + getLineHeight()) * (i - scrollOffset) + yPos, TOP | LEFT);
			} else {
				xPos = indent;
				yPos = getPadding();
				int scrollbarX = getContentLeft() + getContentWidth();
				scrollbarX += 1;
				drawScrollbar(scrollbarX + indent + getScrollOffsetX(), getContentTop() + indent,
					2 + indent, getContentHeight() - indent * 2, scrollOffset, visibleCount, items.length);
				getGraphics().setColor(Integer.parseInt(items[i][1]));
				getGraphics().drawString(items[i][0], getContentLeft() + xPos,
					getContentTop() + (getPadding() + getLineHeight()) * (i - scrollOffset) + yPos, TOP | LEFT);
			}
		}
		if (scrollable) {
			drawButtons(buttons[0], buttons[1], 0xff0000, getButtonColor());
		} else {
			drawButtonLabels("", buttons[1]);
		}
	}

	public void loadSettings() throws IOException {
		initResources();
		headerText = getHeaderText();
		footerText = getFooterText();
		caption = getCaption();
		channelCode = getChannelCode();
		serviceName = getServiceName();
		bottomBarHeight = getBottomBarHeight();
		itemFontSize = getItemFontSize();
		version = getVersion();
		backgroundColor = getBackgroundColor();
		textColor = getTextColor();
		highlightColor = getHighlightColor();
		accentColor = getAccentColor();
		buttonLabels = getButtonLabels();
		defaultButtons = getDefaultButtons();
		itemCounts = new int[itemTypes.length];
		amountSent = 0;
	}

	public int processItem(int selectedIndex) {
		int exitCode = 0;
		if (selectedIndex < 0) {
			showItemMessage(-selectedIndex);
			exitCode = 2;
		} else if (itemLimits[selectedIndex] != 0 && itemCounts[selectedIndex] >= itemLimits[selectedIndex]) {
			showItemMessage(selectedIndex);
			exitCode = 2;
		} else if (getPrice() != 0) {
			int totalCost = 0;
			for (int i = 0; i < itemCounts.length; i++) {
				totalCost += itemCounts[i] * itemUnits[i];
			}
			if (totalCost >= getPrice()) {
				showPayPrompt(selectedIndex);
				exitCode = 1;
			}
		}
		return exitCode;
	}

	public int getSentCount(int selectedIndex) {
		return amountSent / getUnitPrice(selectedIndex);
	}

	public void updateAltColorSet(int selectedIndex) {
		if (getHighlightColor() != getTextColor() || getTextColor() != getAccentColor()) {
			if ((getItemHeader(selectedIndex) != null && !getItemHeader(selectedIndex).equals(""))
				|| getItemFooter(selectedIndex) == null || getItemFooter(selectedIndex).equals("")) {
				if ((getItemHeader(selectedIndex) != null && !getItemHeader(selectedIndex).equals(""))
					&& (getItemFooter(selectedIndex) == null || getItemFooter(selectedIndex).equals(""))) {
					altColorSet = true;
				}
			} else {
				altColorSet = false;
			}
		}
	}

	public String getItemFooter(int selectedIndex) {
		return footerText;
	}

	public void showPayPrompt(int selectedIndex) {
		runMessage(getPaidMessage(), new String[] { "\u786e\u5b9a", "" }, false, false, true);
	}

	public boolean handleItem(int selectedIndex) throws IOException {
		int actionResult = 0;
		boolean doOpen = false;
		while (promptItem(selectedIndex)) {
			actionResult = payForItem(selectedIndex);
			switch (actionResult) {
				case 0:
					onItemSent(selectedIndex);
					doOpen = true;
					return doOpen;
				case 1:
					showOpenFailed(selectedIndex);
					return doOpen;
				case 2:
					showSentSuccess(selectedIndex);
					break;
			}
		}
		showOpenFailed(selectedIndex);
		return doOpen;
	}

	public String getItemMessage(int selectedIndex) {
		return itemLimits[selectedIndex] == 0 ? itemValues[selectedIndex][0]
				: itemValues[selectedIndex][itemCounts[selectedIndex] - 1];
	}

	public boolean promptItem(int selectedIndex) {
		String infoText = buildItemText(selectedIndex);
		updateAltColorSet(selectedIndex);
		return runMenu(infoText, buttonLabels);
	}

	public String buildItemText(int selectedIndex) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getItemHeader(selectedIndex));
		if ((getHighlightColor() != getTextColor() || getTextColor() != getAccentColor())
			&& getItemHeader(selectedIndex) != null && !getItemHeader(selectedIndex).equals("")) {
			buffer.append('|');
		}
		buffer.append(getItemLabel(selectedIndex));
		buffer.append(buildCostText(selectedIndex));
		if ((getHighlightColor() != getTextColor() || getTextColor() != getAccentColor())
			&& getItemFooter(selectedIndex) != null && !getItemFooter(selectedIndex).equals("")) {
			buffer.append('|');
		}
		buffer.append(getItemFooter(selectedIndex));
		return buffer.toString();
	}

	public String getItemHeader(int selectedIndex) {
		return headerText;
	}

	public String getItemLabel(int selectedIndex) {
		return itemLimits[selectedIndex] == 0 ? itemLabels[selectedIndex][0]
				: itemLabels[selectedIndex][itemCounts[selectedIndex]];
	}

	public String buildCostText(int selectedIndex) {
		return "\u9700\u652f\u4ed8\u4fe1\u606f\u8d39"
			+ itemCosts[selectedIndex]
			+ "\u5143\uff0c\u9700\u53d1\u9001"
			+ ceilDiv(itemCosts[selectedIndex], getUnitPrice(selectedIndex))
			+ "\u6761\u77ed\u4fe1\uff0c"
			+ getUnitPrice(selectedIndex)
			+ "\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\u3002|\u76ee\u524d\u5df2\u53d1\u9001"
			+ getSentCount(selectedIndex)
			+ "\u6761\uff0c\u8fd8\u9700\u53d1\u9001"
			+ (itemCosts[selectedIndex] / getUnitPrice(selectedIndex) - amountSent / getUnitPrice(selectedIndex))
			+ "\u6761\u77ed\u4fe1\u3002";
	}

	public void showItemMessage(int selectedIndex) {
		runMessage(itemMessages[selectedIndex], new String[] { "\u786e\u5b9a", "" }, false, false, true);
	}

	public boolean doItem(int selectedIndex) throws IOException {
		int actionResult = processItem(selectedIndex);
		boolean doOpen = false;
		switch (actionResult) {
			case 0:
				doOpen = handleItem(selectedIndex);
				break;
			case 1:
				onItemSent(selectedIndex);
				doOpen = true;
				break;
			case 2:
				showOpenFailed(selectedIndex);
				break;
		}
		return doOpen;
	}

	public int payForItem(int selectedIndex) throws IOException {
		int resultCode = 0;
		if (amountSent >= itemCosts[selectedIndex]) {
			amountSent -= itemCosts[selectedIndex];
		} else {
			showSending();
			if (getScreenMode() == 2) {
				sleep(100);
				setFullScreenMode(false);
			}
			boolean sendResult = sendItem(selectedIndex);
			if (sendResult) {
				amountSent += getUnitPrice(selectedIndex);
				if (amountSent >= itemCosts[selectedIndex]) {
					amountSent -= itemCosts[selectedIndex];
				} else {
					saveRecord();
					resultCode = 2;
				}
			} else {
				resultCode = 1;
			}
			if (getScreenMode() == 2) {
				sleep(100);
				setFullScreenMode(true);
			}
		}
		return resultCode;
	}

	public abstract boolean sendItem(int selectedIndex) throws IOException;

	public void onItemSent(int selectedIndex) {
		itemCounts[selectedIndex]++;
		saveRecord();
		runMessage(getItemMessage(selectedIndex), new String[] { "\u786e\u5b9a", "" }, false, false, true);
	}

	public void showOpenFailed(int selectedIndex) {
		runMessage(getOpenFailText(), new String[] { "\u786e\u5b9a", "" }, false, false, true);
	}

	public void showSentSuccess(int selectedIndex) {
		runMessage(getSuccessText(), new String[] { "\u786e\u5b9a", "" }, false, false, true);
	}

	public void showItemsPage(String[] items, int scrollOffset, int visibleCount, String[] buttons, boolean scrollable) {
		drawFrame();
		drawPage(items, scrollOffset, visibleCount, buttons, scrollable);
	}

	public String[][] parseItems(String[] sourceItems) {
		int[] colors;
		String[][] results;
		int totalCount;
		int itemIndex;
		int j;
		if (sourceItems.length == 3) {
			colors = new int[] { getHighlightColor(), getTextColor(), getAccentColor() };
			String[] leadingItems = wrapText(sourceItems[0], '|', getContentWidth());
			String[] mainItems = wrapText(sourceItems[1], '|', getContentWidth());
			String[] trailingItems = wrapText(sourceItems[2], '|', getContentWidth());
			totalCount = leadingItems.length + mainItems.length + trailingItems.length;
			results = new String[totalCount][2];
			itemIndex = 0;
			for (j = 0; j < leadingItems.length; j++) {
				results[itemIndex][1] = Integer.toString(colors[0]);
				results[itemIndex][0] = leadingItems[j];
				itemIndex++;
			}
			for (j = 0; j < mainItems.length; j++) {
				results[itemIndex][1] = Integer.toString(colors[1]);
				results[itemIndex][0] = mainItems[j];
				itemIndex++;
			}
			for (j = 0; j < trailingItems.length; j++) {
				results[itemIndex][1] = Integer.toString(colors[2]);
				results[itemIndex][0] = trailingItems[j];
				itemIndex++;
			}
		} else if (sourceItems.length == 2) {
			if (altColorSet) {
				colors = new int[] { getHighlightColor(), getTextColor() };
			} else {
				colors = new int[] { getTextColor(), getAccentColor() };
			}
			String[] leadingItems = wrapText(sourceItems[0], '|', getContentWidth());
			String[] trailingItems = wrapText(sourceItems[1], '|', getContentWidth());
			totalCount = leadingItems.length + trailingItems.length;
			results = new String[totalCount][2];
			itemIndex = 0;
			for (j = 0; j < leadingItems.length; j++) {
				results[itemIndex][1] = Integer.toString(colors[0]);
				results[itemIndex][0] = leadingItems[j];
				itemIndex++;
			}
			for (j = 0; j < trailingItems.length; j++) {
				results[itemIndex][1] = Integer.toString(colors[1]);
				results[itemIndex][0] = trailingItems[j];
				itemIndex++;
			}
		} else {
			colors = new int[] { getTextColor() };
			String[] mainItems = wrapText(sourceItems[0], '|', getContentWidth());
			totalCount = mainItems.length;
			results = new String[totalCount][2];
			itemIndex = 0;
			for (j = 0; j < mainItems.length; j++) {
				results[itemIndex][1] = Integer.toString(colors[0]);
				results[itemIndex][0] = mainItems[j];
				itemIndex++;
			}
		}
		return results;
	}

	public void drawPage(String[] items, int scrollOffset, int visibleCount, String[] buttons, boolean centered) {
		int xPos = 0;
		int yPos = 0;
		getGraphics().setColor(getItemColor());
		int indent = (getWidth() - getContentWidth()) / 5;
		for (int i = scrollOffset; i < scrollOffset + visibleCount && i < items.length; i++) {
			if (centered) {
				xPos = getWidth() >> 1;
				yPos = getPadding();
				getGraphics().drawString(items[i], xPos, getContentTop()
					+ (getPadding() + getLineHeight()) * (i - scrollOffset) + yPos, HCENTER | TOP);
			} else {
				xPos = indent;
				yPos = getPadding();
				getGraphics().drawString(items[i], getContentLeft() + xPos * 2,
					getContentTop() + (getPadding() + getLineHeight()) * (i - scrollOffset) + yPos, TOP | LEFT);
			}
		}
		drawButtons(buttons[0], buttons[1], 0xff0000, getButtonColor());
	}

	public void writeState(DataOutputStream dataStream) throws IOException {
		dataStream.writeInt(amountSent);
		dataStream.writeInt(itemCounts.length);
		for (int i = 0; i < itemCounts.length; i++) {
			dataStream.writeInt(itemCounts[i]);
		}
		onDataChanged();
	}

	public void drawButtonLabels(String leftLabel, String rightLabel) {
		drawButtons(leftLabel, rightLabel, getButtonColor(), getButtonColor());
	}

	public void showDialog(String message, boolean timed) {
		showScrollText(message, defaultButtons, timed);
	}

	public void saveRecord() {
		try {
			RecordStore recordStore = RecordStore.openRecordStore(getRecordName(), true);
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream dataStream = new DataOutputStream(byteStream);
			writeState(dataStream);
			dataStream.flush();
			byte[] data = byteStream.toByteArray();
			if (recordStore.getNumRecords() < 1) {
				recordStore.addRecord(data, 0, data.length);
			} else {
				recordStore.setRecord(1, data, 0, data.length);
			}
			recordStore.closeRecordStore();
			dataStream.close();
			byteStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showSending() {
		runMessage(getSendingText(), new String[] { "", "" }, false, true, false);
	}

	public void loadRecord() {
		try {
			RecordStore recordStore = RecordStore.openRecordStore(getRecordName(), true);
			if (recordStore.getNumRecords() > 0) {
				byte[] data = recordStore.getRecord(1);
				ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
				DataInputStream dataStream = new DataInputStream(byteStream);
				readState(dataStream);
				dataStream.close();
				byteStream.close();
			} else {
				saveRecord();
			}
			recordStore.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getPaidMessage() {
		return "\u60a8\u5df2\u7ecf\u4ed8\u8d39" + getPrice() + "\u5143\uff0c\u672c\u529f\u80fd\u70b9\u5c06\u514d\u8d39\u5f00\u542f\u3002";
	}

	public String getSendingText() {
		return "\u77ed\u4fe1\u53d1\u9001\u4e2d...";
	}

	public String getOpenFailText() {
		return "\u529f\u80fd\u5f00\u542f\u5931\u8d25\uff01";
	}

	public String getSuccessText() {
		return "\u4fe1\u606f\u53d1\u9001\u6210\u529f\uff01";
	}

	public void initResources() throws IOException {
		allocArrays();
		loadData();
	}

	public int getPadding() {
		return 5;
	}

	public abstract int getButtonColor();

	public void allocArrays() throws IOException {
		itemTypes = new int[MAX_ITEMS];
		itemLabels = new String[MAX_ITEMS][];
		itemValues = new String[MAX_ITEMS][];
		itemMessages = new String[MAX_ITEMS];
		itemLimits = new int[MAX_ITEMS];
		itemCosts = new int[MAX_ITEMS];
		itemUnits = new int[MAX_ITEMS];
	}

	public int getContentTop() {
		return barMargin + titleBarHeight;
	}

	public int getContentBottom() {
		return getHeight() - titleBarHeight - barMargin;
	}

	public int getContentWidth() {
		return getWidth() - getMargin() * 5;
	}

	public int getContentHeight() {
		return getContentBottom() - getContentTop();
	}

	public int getContentLeft() {
		return 0;
	}

	public boolean isNoItems() {
		return false;
	}

	public void drawFrame() {
		getGraphics().setColor(0);
		getGraphics().fillRect(0, 0, getWidth(), getContentTop() - barMargin);
		getGraphics().fillRect(0, getContentBottom() + barMargin, getWidth(), getHeight() - getContentBottom() - barMargin);
		drawLogo();
		getGraphics().setColor(197, 197, 197);
		getGraphics().fillRect(0, getContentTop() - barMargin, getWidth(), barMargin);
		getGraphics().fillRect(0, getContentBottom(), getWidth(), barMargin);
		getGraphics().setColor(65, 78, 70);
		getGraphics().drawLine(0, getContentTop() - barMargin + 2, getWidth(), getContentTop() - barMargin + 2);
		getGraphics().drawLine(0, getContentBottom() + barMargin - 2, getWidth(), getContentBottom() + barMargin - 2);
		getGraphics().setColor(140, 139, 138);
		getGraphics().drawLine(0, getContentTop() - barMargin + 4, getWidth(), getContentTop() - barMargin + 4);
		getGraphics().drawLine(0, getContentBottom() + barMargin - 4, getWidth(), getContentBottom() + barMargin - 4);
		getGraphics().setColor(0xffffff);
		getGraphics().fillRect(0, getContentTop(), getWidth(), getContentHeight());
		getGraphics().setColor(0);
		getGraphics().drawRect(0, 0, getWidth() - 1, getHeight() - 1);
	}

	public int getScrollOffsetX() {
		return 0;
	}

	public void readState(DataInputStream dataStream) throws IOException {
		amountSent = dataStream.readInt();
		itemCounts = new int[dataStream.readInt()];
		for (int i = 0; i < itemCounts.length; i++) {
			itemCounts[i] = dataStream.readInt();
		}
		onDataChanged();
	}

	public abstract Font getFont();

	public abstract Graphics getGraphics();

	public abstract MIDlet getMIDlet();

	public abstract int getVersion();

	public void init() throws IOException {
		loadSettings();
		loadRecord();
	}

	public abstract int getUnitPrice(int selectedIndex);

	public abstract boolean isKeyPressed(int keyCode);

	public void drawScrollbar(int xPos, int yPos, int width, int height, int scrollOffset, int visibleCount, int totalCount) {
		getGraphics().setColor(getTextColor());
		getGraphics().drawRect(xPos - 1, yPos - 1, width + 1, height + 1);
		int visibleHeight;
		int offsetPosition;
		switch (layoutMode) {
			case MODE_BY_LINE:
				visibleHeight = Math.min(visibleCount, totalCount - scrollOffset) * height / totalCount;
				offsetPosition = scrollOffset * height / totalCount;
				offsetPosition++;
				break;
			case MODE_BY_PAGE:
				visibleHeight = height / (totalCount % visibleCount == 0 ? totalCount / visibleCount : totalCount / visibleCount + 1);
				offsetPosition = (scrollOffset / visibleCount) * visibleHeight;
				break;
			default:
				visibleHeight = height;
				offsetPosition = height;
				break;
		}
		getGraphics().fillRect(xPos + 1, offsetPosition + yPos, width - 2, visibleHeight - 1);
	}

	public abstract int getItemCount(int selectedIndex);

	public abstract void setFullScreenMode(boolean fullScreen);

	public void sleep(long milliseconds) {
		try {
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public abstract String[] splitString(String source, char delimiter);

	public static int barMargin = 8;
	public static int titleBarHeight = 36;
	public static Image logoImage = null;
	public static int autoCloseFrames = 10;
	public static int bottomBarHeight = 40;
	public boolean altColorSet = false;
	char colorMarker = '\u0000';
}
