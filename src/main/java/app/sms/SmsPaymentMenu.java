/*
 * Runs a blocking SMS purchase screen on top of the game's frame loop. runPurchase checks a
 * per-item purchase limit, then shows the scrollable fee text. On confirmation it calls tryCharge,
 * which either spends credit from messages already sent or sends one more through the subclass's
 * trySendSms. Each screen is its own nextFrame/finishFrame loop, so every call returns only when
 * its screen ends. sentCount and purchaseCounts persist as record 1 of a record store: the
 * constructor takes item data from the subclass getters, then loads that record, or writes a fresh
 * one when the store is empty.
 */
package app.sms;

import game.render.GameCanvas;
import game.render.TranslatedGraphics;
import app.game.loop.GameLoop;

import javax.microedition.rms.RecordStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class SmsPaymentMenu {
    public int[] itemCodes;
    public String[] descriptions;
    public String[] messages;
    /**
     * Per-item purchase limits; 0 means the item has no limit.
     */
    public int[] costThresholds;
    public int[] costs;
    /**
     * Indexed like itemCodes; counts completed purchases per item and is checked against
     * costThresholds.
     */
    public int[] purchaseCounts;
    public int selectedIndex;

    public String titleText;
    public String subTitle;

    public String serviceCode;
    public String merchantCode;
    public String extraInfo;

    public int version;
    public int pageIndex;
    /**
     * Price of one message. Costs are turned into message counts by dividing by this.
     */
    public int unitPrice;

    public int itemsPerPage;
    public int lineCount;

    /**
     * Messages sent but not yet spent on a purchase; carried over between purchases and saved with
     * the store.
     */
    public int sentCount;
    public int backgroundColor;
    public int textColor;

    public byte[] reservedBytes;
    private String[] buttonLabels;

    public static final int RESULT_DONE = 0;
    public static final int RESULT_FAILED = 1;
    public static final int RESULT_PENDING = 2;

    public static final int PURCHASE_GET = 0;
    public static final int PURCHASE_CANCEL = 1;

    protected abstract int[] getItemCodes();
    protected abstract String[] getDescriptions();
    protected abstract String[] getMessages();
    protected abstract int[] getCostThresholds();
    protected abstract int[] getCosts();

    protected abstract String getTitle();
    protected abstract String getSubTitle();

    protected abstract String getServiceCode();
    protected abstract String getMerchantCode();
    protected abstract String getExtraInfo();

    /**
     * textIndent is the left margin and INTERVAL the gap between lines, in pixels. pauseFrames is
     * how long the timed screens stay up; at the default 80 ms frame time, 30 frames is about 2.4
     * seconds.
     */
    public static int textIndent = 5;
    public static int INTERVAL = 5;
    public static int pauseFrames = 30;

    protected abstract int getVersion();
    protected abstract int getBackgroundColor();
    protected abstract int getTextColor();
    protected abstract int getItemsPerPage();
    protected abstract int getLineCount();
    protected abstract void onStateLoaded();
    protected abstract boolean trySendSms(int itemIndex);

    public abstract String getStoreName();

    /**
     * Returns itemsPerPage unchanged only when unitsPerPage is 1; 0 or any other value gives 1.
     * For example, clampStep(1, 8) is 8 and clampStep(3, 8) is 1. runSelectionList passes
     * selectedIndex as the first argument and uses the result as its scroll step.
     */
    public int clampStep(int unitsPerPage, int itemsPerPage)
    {
        switch (unitsPerPage) {
            case 0:
                itemsPerPage = 1;
                break;
            case 1:
                break;
            default:
                itemsPerPage = 1;
        }
        return itemsPerPage;
    }

    public int ceilDiv(int value, int divisor)
    {
        // Rounds up: (5, 2) gives 3 and (4, 2) gives 2. A divisor of 0 throws ArithmeticException.
        return value % divisor == 0 ? value / divisor : value / divisor + 1;
    }

    public void applyBackground(TranslatedGraphics g)
    {
        g.fillScreen(this.getBackgroundColor());
    }

    public void drawMessage(TranslatedGraphics g, String[] lines, String[] buttonLabels)
    {
        this.applyBackground(g);
        g.setColor(this.getTextColor());
        for (int i = 0; i < lines.length && i < lines.length; i++) {
            // Centres the block around mid-height. The first line sits lines.length/2 rows
            // (integer division) above the middle; for example, 3 lines with line height 15 on a
            // 320-pixel canvas land at 140, 160 and 180.
            g.drawString(lines[i], GameCanvas.getCanvasWidth() / 2, GameCanvas.getCanvasHeight() / 2 - lines.length / 2 * (g.getFont().getLineHeight() + INTERVAL) + i * (g.getFont().getLineHeight() + INTERVAL), TranslatedGraphics.ANCHOR_VCENTER_HCENTER);
        }
        // The labels come from the field set by setButtonLabels, which each screen calls before
        // its loop.
        g.drawSoftKeys(this.buttonLabels[0], this.buttonLabels[1]);
    }

    public void drawPage(TranslatedGraphics g, String[] lines, int startIndex, int pageSize, String[] buttonLabels, boolean rightSoftOnActive)
    {
        this.applyBackground(g);
        this.drawList(g, lines, startIndex, pageSize, buttonLabels, rightSoftOnActive);
    }

    public void drawList(TranslatedGraphics g, String[] lines, int startIndex, int pageSize, String[] buttonLabels, boolean rightSoftOnActive)
    {
        g.setColor(this.getTextColor());
        for (int i = startIndex; i < startIndex + pageSize; i++) {
            if (i >= lines.length) {
                break;
            } else {
                // Row y is INTERVAL plus the row number times (INTERVAL + line height), counted
                // from startIndex. The loop stops at the end of lines, so a short last page is
                // fine.
                g.drawString(lines[i], textIndent, (INTERVAL + g.getFont().getLineHeight()) * (i - startIndex) + INTERVAL, 0);
            }
        }
        // When the flag is false, the left label is drawn empty; runSelectionList passes atEnd
        // here.
        if (rightSoftOnActive) {
            g.drawSoftKeys(buttonLabels[0], buttonLabels[1]);
        } else {
            g.drawSoftKeys("", buttonLabels[1]);
        }
    }

    public void setButtonLabels(String[] buttonLabels)
    {
        this.buttonLabels = buttonLabels;
    }

    public SmsPaymentMenu()
    {
        this.itemCodes = new int[0];
        this.purchaseCounts = new int[0];
        this.costThresholds = new int[0];
        this.costs = new int[0];
        this.descriptions = new String[0];
        this.messages = new String[0];
        this.reservedBytes = new byte[2];
        this.buttonLabels = new String[]{"获取", "取消"};
        this.selectedIndex = 0;
        this.titleText = "";
        this.subTitle = "";
        this.serviceCode = null;
        this.merchantCode = "888";
        this.extraInfo = null;
        this.itemsPerPage = 40;
        this.lineCount = 10;
        this.version = 100;
        this.pageIndex = 0;
        this.sentCount = 0;
        this.unitPrice = 1;
        this.backgroundColor = 16777215;
        this.textColor = 0;

        this.initFields();
        this.loadFromStore();
    }

    public void initFields()
    {
        this.itemCodes = this.getItemCodes();
        this.titleText = this.getTitle();
        this.descriptions = this.getDescriptions();
        this.subTitle = this.getSubTitle();
        this.messages = this.getMessages();
        this.costThresholds = this.getCostThresholds();
        this.costs = this.getCosts();
        this.serviceCode = this.getServiceCode();
        this.merchantCode = this.getMerchantCode();
        this.extraInfo = this.getExtraInfo();
        this.itemsPerPage = this.getItemsPerPage();
        this.lineCount = this.getLineCount();
        this.version = this.getVersion();
        this.backgroundColor = this.getBackgroundColor();
        this.textColor = this.getTextColor();
        // Sized to the item list; loadFromStore may later replace it with the stored length.
        this.purchaseCounts = new int[this.itemCodes.length];
        this.pageIndex = 0;
        // This replaces the constructor's 1, so the fee text and the charge arithmetic work with 2
        // per message.
        this.unitPrice = 2;
        this.sentCount = 0;
        this.setButtonLabels(new String[]{"获取", "取消"});
    }

    public boolean runSelectionList(int selectionType)
    {
        boolean purchasing = true;
        // Lines break at each '|' and wrap to the canvas width minus both margins.
        String[] infoLines = Tools.splitText(this.buildCostText(selectionType), '|', GameCanvas.getCanvasWidth() - textIndent * 2);
        // Rows that fit, less one. For example, a 320-pixel canvas with line height 15 and
        // INTERVAL 5 gives 320/20-1 = 15.
        int visibleLines = GameCanvas.getCanvasHeight() / (GameCanvas.getRenderer().getFont().getLineHeight() + INTERVAL) - 1;
        int pageStep = this.clampStep(this.selectedIndex, visibleLines);
        int scrollIndex = 0;
        boolean atEnd = false;

        // Text that fits on one screen can be accepted straight away.
        if (0 + visibleLines >= infoLines.length) {
            atEnd = true;
        }

        this.setButtonLabels(new String[]{"获取", "取消"});

        while (true) {
            TranslatedGraphics g = GameLoop.nextFrame();

            // Accepting is honoured only once the last line is on screen, which is also when the
            // left soft key label is drawn.
            if (GameCanvas.isMenuPressed() && atEnd) {
                return purchasing;
            }

            // Cancel leaves the loop and returns false.
            if (GameCanvas.isRightSoftPressed()) {
                purchasing = false;
                break;
            }

            if (GameCanvas.isKeyDown(GameCanvas.keyBitUp)) {
                scrollIndex -= pageStep;
                if (scrollIndex < 0) {
                    scrollIndex = 0;
                }

                atEnd = (scrollIndex + visibleLines >= infoLines.length);
            } else if (GameCanvas.isKeyDown(GameCanvas.keyBitDown)) {
                scrollIndex += pageStep;
                // Keeps the last screen full. The clamp to 0 then covers text shorter than one
                // screen, where the subtraction is negative.
                if (scrollIndex > infoLines.length - visibleLines) {
                    scrollIndex = infoLines.length - visibleLines;
                }

                if (scrollIndex < 0) {
                    scrollIndex = 0;
                }

                atEnd = (scrollIndex + visibleLines >= infoLines.length);
            }

            this.drawPage(g, infoLines, scrollIndex, visibleLines, this.buttonLabels, atEnd);
            GameLoop.finishFrame();
        }
        return false;
    }

    public String buildCostText(int itemIndex)
    {
        // A '|' in any of the three parts forces a line break once the text is split.
        String fullText = this.getTitleFor(itemIndex) + this.getDescriptionFor(itemIndex) + this.getFeeText(itemIndex);
        return fullText;
    }

    public String getTitleFor(int itemIndex)
    {
        return this.titleText;
    }

    public String getDescriptionFor(int itemIndex)
    {
        return this.descriptions[itemIndex];
    }

    public String getFeeText(int itemIndex)
    {
        // Message count is the cost divided by unitPrice, rounded up. For example, a cost of 5 at
        // 2 per message states 3 messages.
        String feeInfo = "需支付信息费" + this.costs[itemIndex] + "元，需发送" + this.ceilDiv(this.costs[itemIndex], this.unitPrice) + "条短信，" + this.unitPrice + "元/条（不含通信费）。目前已发送" + this.sentCount + "条。";
        return feeInfo;
    }

    protected boolean checkThreshold(int itemIndex)
    {
        boolean atLimit = false;
        // Example: a threshold of 1 blocks the item after its first purchase, while 0 never
        // blocks.
        if (this.costThresholds[itemIndex] != 0 && this.purchaseCounts[itemIndex] >= this.costThresholds[itemIndex]) {
            atLimit = true;
            this.showThresholdError(itemIndex);
        }

        return atLimit;
    }

    protected void showThresholdError(int itemIndex)
    {
        // Shows the limit message with no soft keys and ignores input until pauseFrames frames
        // have passed.
        int elapsedFrames = 0;
        String limitMessage = "该计费点不能付费";
        String[] messageLines = Tools.splitText(limitMessage, '|', GameCanvas.getCanvasWidth() - textIndent * 2);

        this.setButtonLabels(new String[]{"", ""});

        do {
            TranslatedGraphics g = GameLoop.nextFrame();
            this.drawMessage(g, messageLines, this.buttonLabels);
            if (elapsedFrames >= pauseFrames) {
                return;
            }

            ++elapsedFrames;
            GameLoop.finishFrame();
        } while (true);
    }

    public boolean runPurchase(int itemIndex)
    {
        boolean success = true;
        if (!this.checkThreshold(itemIndex)) {
            // Each accept attempts one charge. When the cost still needs more messages, a sent
            // message shows the success screen and loops back to the fee list. Cancelling the list
            // or a failed send shows the failure screen and returns false.
            while (this.runSelectionList(itemIndex)) {
                switch (this.tryCharge(itemIndex)) {
                    case RESULT_DONE:
                        this.showConfirm(itemIndex);
                        return success;
                    case RESULT_FAILED:
                        this.showFailure(itemIndex);
                        return false;
                    case RESULT_PENDING:
                        this.showSuccess(itemIndex);
                        continue;
                    default:
                        continue;
                }
            }
            this.showFailure(itemIndex);
            success = false;
        }

        return success;
    }

    public int tryCharge(int itemIndex)
    {
        int result = RESULT_DONE;
        // Credit first: enough sent messages pay for the item without sending. The leftover value
        // goes back to whole messages by integer division. For example, sentCount 3, unitPrice 2
        // and cost 4 leave (6-4)/2 = 1.
        if (this.sentCount * this.unitPrice >= this.costs[itemIndex]) {
            this.sentCount = (this.sentCount * this.unitPrice - this.costs[itemIndex]) / this.unitPrice;
            this.purchaseCounts[itemIndex]++;
        } else {
            // The sending screen runs its full pauseFrames before the send is attempted.
            this.showSending();
            if (this.trySendSms(itemIndex)) {
                // Example with cost 4 and unitPrice 2: from sentCount 0, a send makes 1, which is
                // 2 < 4, so the result is PENDING. The next send makes 2, which is 4 >= 4, so the
                // purchase completes and sentCount returns to 0.
                this.sentCount++;
                if (this.sentCount * this.unitPrice >= this.costs[itemIndex]) {
                    this.sentCount = (this.sentCount * this.unitPrice - this.costs[itemIndex]) / this.unitPrice;
                    this.purchaseCounts[itemIndex]++;
                    // Saved after every successful send, so credit already paid for survives a
                    // restart.
                    this.saveToStore();
                } else {
                    result = RESULT_PENDING;
                    this.saveToStore();
                }
            } else {
                // A failed send changes no counts and does not save.
                result = RESULT_FAILED;
            }
        }
        return result;
    }
    public void showConfirm(int itemIndex)
    {
        int elapsedFrames = 0;
        // The text shown is the item's own message from getMessages. The screen closes on the menu
        // key or after pauseFrames frames.
        String confirmText = this.messages[itemIndex];
        String[] confirmLines = Tools.splitText(confirmText, '|', GameCanvas.getCanvasWidth() - textIndent * 2);
        this.setButtonLabels(new String[]{"确定", ""});

        do {
            TranslatedGraphics g = GameLoop.nextFrame();
            this.drawMessage(g, confirmLines, this.buttonLabels);
            if (GameCanvas.isMenuPressed()) {
                return;
            }

            if (elapsedFrames >= pauseFrames) {
                return;
            }

            ++elapsedFrames;
            GameLoop.finishFrame();
        } while (true);
    }

    public void showFailure(int itemIndex)
    {
        int elapsedFrames = 0;
        String failText = "功能开启失败！";
        String[] messageLines = Tools.splitText(failText, '|', GameCanvas.getCanvasWidth() - textIndent * 2);
        this.setButtonLabels(new String[]{"确定", ""});

        do {
            TranslatedGraphics g = GameLoop.nextFrame();
            this.drawMessage(g, messageLines, this.buttonLabels);
            if (GameCanvas.isMenuPressed()) {
                return;
            }

            if (elapsedFrames >= pauseFrames) {
                return;
            }

            ++elapsedFrames;
            GameLoop.finishFrame();
        } while (true);
    }

    public void showSuccess(int itemIndex)
    {
        int elapsedFrames = 0;
        String successText = "信息发送成功！";
        String[] messageLines = Tools.splitText(successText, '|', GameCanvas.getCanvasWidth() - textIndent * 2);
        this.setButtonLabels(new String[]{"确定", ""});

        do {
            TranslatedGraphics g = GameLoop.nextFrame();
            this.drawMessage(g, messageLines, this.buttonLabels);
            if (GameCanvas.isMenuPressed()) {
                return;
            }

            if (elapsedFrames >= pauseFrames) {
                return;
            }

            ++elapsedFrames;
            GameLoop.finishFrame();
        } while (true);
    }

    /**
     * Has no soft keys and ignores input; it always lasts pauseFrames frames.
     */
    public void showSending()
    {
        int elapsedFrames = 0;
        String sendingText = "短信发送中...";
        String[] sendingLines = Tools.splitText(sendingText, '|', GameCanvas.getCanvasWidth() - textIndent * 2);
        this.setButtonLabels(new String[]{"", ""});

        do {
            TranslatedGraphics g = GameLoop.nextFrame();
            this.drawMessage(g, sendingLines, this.buttonLabels);
            if (elapsedFrames >= pauseFrames) {
                return;
            }

            ++elapsedFrames;
            GameLoop.finishFrame();
        } while (true);
    }

    public void loadFromStore()
    {
        try {
            RecordStore recordStore = RecordStore.openRecordStore(this.getStoreName(), true);
            // An empty store gets the initial state written at once. On any exception the fields
            // keep the values from initFields.
            if (recordStore.getNumRecords() > 0) {
                byte[] record = recordStore.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(record);
                DataInputStream dis = new DataInputStream(bais);
                this.loadState(dis);
                dis.close();
                bais.close();
            } else {
                this.saveToStore();
            }

            recordStore.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void saveToStore()
    {
        try {
            RecordStore recordStore = RecordStore.openRecordStore(this.getStoreName(), true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            this.saveState(dos);
            dos.flush();
            byte[] record = baos.toByteArray();
            // Same record-1 scheme as GameLoop.saveToStore: add on an empty store, then overwrite.
            if (recordStore.getNumRecords() < 1) {
                recordStore.addRecord(record, 0, record.length);
            } else {
                recordStore.setRecord(1, record, 0, record.length);
            }

            recordStore.closeRecordStore();
            dos.close();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void loadState(DataInputStream dataInputStream) throws IOException
    {
        // Record layout: sentCount, then the number of purchase counts, then each count, all as
        // ints. purchaseCounts takes the stored length, not the item count.
        sentCount = dataInputStream.readInt();
        purchaseCounts = new int[dataInputStream.readInt()];
        for (int i = 0; i < purchaseCounts.length; i++) {
            purchaseCounts[i] = dataInputStream.readInt();
        }
        onStateLoaded();
    }

    protected void saveState(DataOutputStream dataOutputStream) throws IOException
    {
        // Writes fields in the order loadState reads them; both must change together.
        dataOutputStream.writeInt(sentCount);
        dataOutputStream.writeInt(purchaseCounts.length);
        for (int i = 0; i < purchaseCounts.length; i++) {
            dataOutputStream.writeInt(purchaseCounts[i]);
        }
        onStateLoaded();
    }

}
