package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.belranex.t11.XMessage;

/** The SMS shop dialog: XMessage.doItem(i) shows item i (1, the gold pack, here), sends through the gateway stand-in and ends unpaid. */
public class SmsShopTest {

    volatile boolean opened = true;
    volatile boolean prompted, failed;

    @Test
    public void doItemShowsTheItemSendsAndEndsUnpaid() throws Exception {
        GameRun.start();
        GameRun.waitFor("the music prompt", LevelRun.inGameThread("showMusicPrompt"));
        GameRun.press(-7);
        GameRun.waitFor("the title screen", LevelRun.inGameThread("onRunning"));
        // the cover animation, then any key, then the carousel fades and slides in
        GameRun.sleep(2000);
        GameRun.press(-5);
        GameRun.sleep(1500);
        // up twice turns the carousel to Help, whose panel takes no left soft key: the shop dialog
        // below answers it alone
        GameRun.press(-1);
        GameRun.sleep(600);
        GameRun.press(-1);
        GameRun.sleep(600);
        GameRun.press(-5);
        GameRun.waitFor("the help panel", LevelRun.inGameThread("showTextPanel"));

        final XMessage shop = GameMenuScreen.message;
        final int bought = shop.itemCounts[1];
        final int sent = shop.amountSent;
        Thread t = new Thread() {
            public void run() {
                try {
                    opened = shop.doItem(1);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        t.start();
        long end = System.currentTimeMillis() + 20000;
        while (t.isAlive() && System.currentTimeMillis() < end) {
            for (StackTraceElement f : t.getStackTrace()) {
                prompted |= f.getMethodName().equals("promptItem");
                failed |= f.getMethodName().equals("showOpenFailed");
            }
            GameRun.press(-6);
        }
        assertFalse("the dialog ends", t.isAlive());
        assertTrue("item 1 was shown", prompted);
        assertTrue("the send failed", failed);
        assertFalse("not opened", opened);
        assertEquals(bought, shop.itemCounts[1]);
        assertEquals(sent, shop.amountSent);
    }
}
