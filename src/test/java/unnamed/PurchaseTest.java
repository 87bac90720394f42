/*
 * Buys through the in-level system menu and checks each grant both in memory and in record 2 of
 * the save store. Each test sets the paid flag through KeyVerifier.setPaid. The @After hook turns
 * the flag off again and backs out of any menu still open, so neither carries over into the next
 * test. All three tests share the game from newGame, so each reads its starting values before
 * buying.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.concurrent.Callable;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Purchases as the system menu runs them: applyCommand -> unlockFeature -> confirm -> KeyVerifier.submit,
 * the grant and record 2. Paid is set only by these tests' own call on the stand-in.
 */
public class PurchaseTest {

    @BeforeClass
    public static void newGame() {
        LevelRun.newGame();
    }

    @After
    public void unpaid() throws Exception {
        KeyVerifier.setPaid(false);
        // At most five presses, stopping as soon as the game thread leaves runMainMenu, so a menu
        // that will not close cannot hang the teardown.
        for (int i = 0; i < 5 && LevelRun.inGameThread("runMainMenu").call(); i++) {
            GameRun.press(-7);
        }
    }

    /** Picks system menu entry n and answers its purchase dialog with the given soft key. */
    static void buy(int n, int softKey) {
        LevelRun.pickSystemMenuEntry(n);
        // Waiting for the dialog before pressing, and for it to close afterwards, makes sure the
        // key reaches that dialog. The caller reads results only once the dialog has ended.
        LevelRun.waitIn("showTextDialog");
        GameRun.press(softKey);
        LevelRun.waitOut("showTextDialog");
    }

    static DataInputStream record2() throws Exception {
        // Opened without create, so a missing store throws here instead of giving an empty record.
        RecordStore store = RecordStore.openRecordStore(GameMenuScreen.RECORD_NAME, false);
        byte[] data = store.getRecord(2);
        store.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    @Test
    public void paidGoldPackGivesItsGoldRaisesTheNextPackAndSavesRecordTwo() throws Exception {
        final int gold = HeroActor.gold;
        final int pack = GameConstants.packCoins1;
        KeyVerifier.setPaid(true);
        buy(0, -6);
        GameRun.waitFor("the success message", LevelRun.inGameThread("showPagedMessage"));
        GameRun.press(-5);
        GameRun.waitFor("the gold given", new Callable<Boolean>() {
            public Boolean call() {
                return HeroActor.gold == gold + pack;
            }
        });
        // Each sale raises the next pack by 5000: a pack of P gold is followed by one of P + 5000.
        assertEquals(pack + 5000, GameConstants.packCoins1);
        DataInputStream in = record2();
        // Byte 0 is the flag read in doubleExpIsSoldOnlyOnce; the next pack price is the int after
        // the first five bytes.
        in.skipBytes(5);
        assertEquals("record 2 holds the next pack", pack + 5000, in.readInt());
    }

    @Test
    public void declinedPurchaseGivesNothingEvenWhenBillingWouldPay() throws Exception {
        int level = HeroActor.level;
        int step = GameConstants.upgradeLevels;
        KeyVerifier.setPaid(true);
        buy(3, -7);
        assertFalse(LevelRun.inGameThread("showPagedMessage").call());
        assertEquals(level, HeroActor.level);
        assertEquals(step, GameConstants.upgradeLevels);
    }

    @Test
    public void doubleExpIsSoldOnlyOnce() throws Exception {
        KeyVerifier.setPaid(true);
        buy(2, -6);
        GameRun.waitFor("the success message", LevelRun.inGameThread("showPagedMessage"));
        GameRun.press(-5);
        assertEquals(2, GameConstants.stateFlag);
        assertEquals("record 2 holds it", 2, record2().readByte());
        // asked again, the menu only says it is on, and no purchase dialog opens
        GameRun.press(-5);
        GameRun.waitFor("the message", LevelRun.inGameThread("showPagedMessage"));
        assertFalse(LevelRun.inGameThread("showTextDialog").call());
        GameRun.press(-5);
    }
}
