/*
 * Runs XMessage.doItem(1) on the game thread and follows the dialog by comparing the screen with
 * text the test renders itself. Instead of reading strings back, both sides are reduced to a list
 * of ink widths, one per line of dark text. The screen matches when it shows the same lines in the
 * same font. After confirming, the test checks that doItem returned false and changed neither the
 * item count nor the amount sent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.device.DeviceFactory;

import com.belranex.t11.XMessage;

import game.render.GameCanvas;

/**
 * The SMS shop dialog: XMessage.doItem(i) shows item i (1, the gold pack, here), sends through the gateway
 * stand-in and ends unpaid. It runs on the game thread from the main menu, as the game's own dialogs do,
 * and what it shows is read off the device's screen.
 */
public class SmsShopTest {

    static XMessage shop;

    @Test
    public void doItemShowsTheItemSendsAndEndsUnpaid() throws Exception {
        GameRun.start();
        GameRun.toMainMenu();
        shop = GameMenuScreen.message;
        final int bought = shop.itemCounts[1];
        final int sent = shop.amountSent;
        final GameThreadTask<Boolean> dialog = GameThreadTask.start(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shop.doItem(1);
            }
        });
        // the offer: a screen row for each wrapped line of item 1's text, as wide as that line
        final List<Integer> offer = inkWidths(shop.wrapText(shop.buildItemText(1), '|', shop.getContentWidth()));
        GameRun.waitFor("item 1's offer", new Callable<Boolean>() {
            public Boolean call() {
                return textRows().equals(offer);
            }
        });
        GameRun.press(-6);
        // confirmed, the send fails
        final List<Integer> failed = inkWidths(new String[] { shop.getOpenFailText() });
        GameRun.waitFor("the open-failed message", new Callable<Boolean>() {
            public Boolean call() {
                return textRows().equals(failed);
            }
        });
        GameRun.press(-6);
        GameRun.waitFor("the dialog to end", new Callable<Boolean>() {
            public Boolean call() {
                return dialog.done;
            }
        });
        assertNull(dialog.failure);
        assertFalse("not opened", dialog.result);
        assertEquals(bought, shop.itemCounts[1]);
        assertEquals(sent, shop.amountSent);
    }

    /** The rows of dark text on the dialog's white page, each as the width its ink spans. */
    static List<Integer> textRows() {
        int top = shop.getContentTop(), height = shop.getContentBottom() - top;
        int[] rgb = new int[360 * height];
        // Only the content band is copied, 360 pixels wide, and columns 2 to 357 are scanned,
        // matching inkWidths.
        DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(rgb, 0, 360, 0, top, 360, height);
        return inkRows(rgb, 2, 358, height);
    }

    /** The same for the lines drawn one under another in the game's font, black on white. */
    static List<Integer> inkWidths(String[] lines) {
        Font font = GameCanvas.getRenderer().getGraphics().getFont();
        // Each line gets the font height plus 4 pixels, leaving blank rows between lines so each
        // becomes its own band.
        int height = (font.getHeight() + 4) * lines.length;
        // A new mutable MIDP image starts white, so only the drawn text is dark.
        Image page = Image.createImage(360, height);
        Graphics g = page.getGraphics();
        g.setFont(font);
        g.setColor(0);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], 2, i * (font.getHeight() + 4), Graphics.TOP | Graphics.LEFT);
        }
        int[] rgb = new int[360 * height];
        page.getRGB(rgb, 0, 360, 0, 0, 360, height);
        return inkRows(rgb, 2, 358, height);
    }

    static List<Integer> inkRows(int[] rgb, int fromX, int toX, int height) {
        List<Integer> rows = new ArrayList<Integer>();
        int left = 360, right = -1;
        // Runs to y == height with the x loop skipped, so a band that reaches the bottom is still
        // closed and counted.
        for (int y = 0; y <= height; y++) {
            boolean inked = false;
            for (int x = fromX; y < height && x < toX; x++) {
                int c = rgb[y * 360 + x];
                // A pixel counts as ink when each of red, green and blue is below 0x80.
                if (((c >> 16) & 0xff) < 0x80 && ((c >> 8) & 0xff) < 0x80 && (c & 0xff) < 0x80) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    inked = true;
                }
            }
            if (!inked && right >= 0) {
                // Each band of dark rows gives one entry, spanning its leftmost to rightmost inked
                // column: ink from x 2 to 101 gives 100.
                rows.add(right - left + 1);
                left = 360;
                right = -1;
            }
        }
        return rows;
    }
}
