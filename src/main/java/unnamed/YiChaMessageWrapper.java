/*
 * Adapts the YiChaMessage base class by answering each overridden callback with a call to a static
 * ShopData method, with no fields of its own. Every value is read from ShopData when the base
 * class asks, so ShopData's current key state, sizes, colors and strings are what it sees. reset,
 * getMainMidlet and getItemType carry no @Override and are not checked against the base class by
 * the compiler.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import com.belranex.t11.YiChaMessage;

import java.io.IOException;

import javax.microedition.midlet.MIDlet;

// Forwards every message callback to ShopData.
public class YiChaMessageWrapper extends YiChaMessage {

    /**
     * Because of this throws clause, any code that creates the wrapper must catch or declare
     * IOException.
     */
    public YiChaMessageWrapper() throws IOException {
    }

    @Override
    public String getRecordName() {
        return ShopData.getRecordStoreName();
    }

    @Override
    public String[] getButtonLabels() {
        return ShopData.getButtonLabels();
    }

    /**
     * The bottom-bar height is ShopData's message code, so the two change together.
     */
    @Override
    public int getBottomBarHeight() {
        return ShopData.getMessageCode();
    }

    @Override
    public int getItemFontSize() {
        return ShopData.getItemFontSize();
    }

    @Override
    public String getHeaderText() {
        return ShopData.getPrefix();
    }

    @Override
    public String getFooterText() {
        return ShopData.getSuffix();
    }

    /**
     * The caption is ShopData's product code, while getChannelCode below is ShopData's title; the
     * pairing does not follow the names.
     */
    @Override
    public String getCaption() {
        return ShopData.getProductCode();
    }

    @Override
    public String getChannelCode() {
        return ShopData.getTitle();
    }

    @Override
    public String getServiceName() {
        return ShopData.getServiceNumber();
    }

    @Override
    public void loadData() {
        ShopData.initDialogs();
    }

    /**
     * Hands the button array straight to ShopData.reset; it is used only where it is called by
     * name.
     */
    public void reset(String[] buttons) {
        ShopData.reset(buttons);
    }

    /**
     * maxWidth passes through unchanged as the limit for ShopData.splitWithLimit, which alone
     * decides the breaks at the delimiter.
     */
    @Override
    public String[] wrapText(String text, char delimiter, int maxWidth) {
        return ShopData.splitWithLimit(text, delimiter, maxWidth);
    }

    @Override
    public int getAccentColor() {
        return ShopData.getAccentColor();
    }

    @Override
    public String[] getDefaultButtons() {
        return ShopData.getDefaultButtons();
    }

    @Override
    public String getSubtitle() {
        return ShopData.getSubtitle();
    }

    @Override
    public String getFooterLabel() {
        return ShopData.getFooterLabel();
    }

    @Override
    public String getHelpLabel() {
        return ShopData.getHelpLabel();
    }

    @Override
    public int getItemColor() {
        return ShopData.getItemColor();
    }

    @Override
    public int getHeight() {
        return ShopData.getCanvasHeight();
    }

    @Override
    public int getWidth() {
        return ShopData.getCanvasWidth();
    }

    /**
     * beginFrame returns ShopData.getCanvasGraphics, a different source from ShopData.getGraphics
     * used by getGraphics below.
     */
    @Override
    public Graphics beginFrame() {
        return ShopData.getCanvasGraphics();
    }

    @Override
    public void repaint() {
        ShopData.repaintCanvas();
    }

    @Override
    public int getLineHeight() {
        return ShopData.getLineHeight();
    }

    /**
     * OK maps to ShopData's left soft key and back to its right soft key.
     */
    @Override
    public boolean isOkPressed() {
        return ShopData.isLeftSoftPressed();
    }

    @Override
    public boolean isBackPressed() {
        return ShopData.isRightSoftPressed();
    }

    @Override
    public boolean isSwapped() {
        return ShopData.isLandscape();
    }

    @Override
    public int getUpKey() {
        return ShopData.getUpKey();
    }

    @Override
    public int getDownKey() {
        return ShopData.getDownKey();
    }

    @Override
    public int getSoftKeyLeft() {
        return ShopData.getLeftKey();
    }

    @Override
    public int getSoftKeyRight() {
        return ShopData.getRightKey();
    }

    @Override
    public int getScreenMode() {
        return ShopData.getScreenMode();
    }

    @Override
    public void onDataChanged() {
        ShopData.clearCache();
    }

    @Override
    public int getBackgroundColor() {
        return ShopData.getBackgroundColor();
    }

    @Override
    public int getTextColor() {
        return ShopData.getTextColor();
    }

    /**
     * The price is ShopData's vertical offset, and isRepeating below is ShopData's menu-key state.
     */
    @Override
    public int getPrice() {
        return ShopData.getOffsetY();
    }

    @Override
    public boolean isRepeating() {
        return ShopData.isMenuPressed();
    }

    /**
     * Returns ShopData.getMainMidlet, separate from ShopData.getMIDlet used by getMIDlet below.
     */
    public MIDlet getMainMidlet() {
        return ShopData.getMainMidlet();
    }

    @Override
    public int getHighlightColor() {
        return ShopData.getHighlightColor();
    }

    @Override
    public Font getFont() {
        return ShopData.getFont();
    }

    @Override
    public Graphics getGraphics() {
        return ShopData.getGraphics();
    }

    @Override
    public MIDlet getMIDlet() {
        return ShopData.getMIDlet();
    }

    @Override
    public int getVersion() {
        return ShopData.getVersion();
    }

    /**
     * getUnitPrice returns ShopData.getTextByIndex for the item id.
     */
    @Override
    public int getUnitPrice(int itemId) {
        return ShopData.getTextByIndex(itemId);
    }

    @Override
    public boolean isKeyPressed(int keyCode) {
        return ShopData.isKeyPressed(keyCode);
    }

    /**
     * Returns ShopData.getItemType for the id; it is used only where called by name.
     */
    public int getItemType(int itemId) {
        return ShopData.getItemType(itemId);
    }

    /**
     * Each count query runs ShopData.setRewardMode with the item id and returns its result, so
     * that method runs on every query.
     */
    @Override
    public int getItemCount(int itemId) {
        return ShopData.setRewardMode(itemId);
    }

    @Override
    public void setFullScreenMode(boolean enable) {
        ShopData.setFullScreenMode(enable);
    }

    @Override
    public String[] splitString(String text, char delimiter) {
        return ShopData.splitString(text, delimiter);
    }
}
