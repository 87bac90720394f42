/*
 * Runs the game's title sequence and main menu, and saves and restores progress in an RMS record
 * store. onStart shows the logo splash, loads scene and equipment data, and asks about music.
 * onRunning then plays the cover animation, waits for a key, fades the screen, and drives a
 * rotating menu whose entries start a new game, load a save, switch sound, show help or about, or
 * quit. Game state goes to record 1 and settings to record 2, written by writeState/writeSettings
 * and read back in the same field order by readState/readSettings. createScene applies a restored
 * position once, then resets it to -1 so later scenes use their own start points.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import com.belranex.t11.XMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import game.render.GameCanvas;
import game.render.Image;
import game.render.TranslatedGraphics;
import app.game.loop.GameLoop;
import app.game.loop.Scene;
import app.sms.Tools;
import me.gall.verdandi.APIBridge;
import me.gall.verdandi.APINotAvailableException;

public class GameMenuScreen extends GameLoop {
    /**
     * Store name opened by saveRecord, loadGame and resetGame.
     */
    public static final String RECORD_NAME = "p54_record";
    /**
     * Assigned by initMessage during construction and shared through this static field.
     */
    public static XMessage message;
    /**
     * One flag byte per level. writeState and readState copy every entry in order, so changing the
     * length changes the state record layout, and records saved with the old length no longer
     * parse.
     */
    public static byte[] levelFlags = new byte[61];
    /**
     * drawDownloadMenu reads indices 2 to 4, so this must hold at least five images before that
     * menu is drawn.
     */
    static Image[] adImages;
    static String helpText;
    /**
     * Application property opened by the left soft key in showDownloadMenu.
     */
    String url = XMIDlet.getProperty("Tj1Url");
    /**
     * Cycles through 0, 1, 2 to choose which of adImages[2..4] is drawn.
     */
    int animFrame = 0;
    /**
     * Drawn centred under the ad image, one line pitch apart.
     */
    String[] adLines = { "让浪漫爆满格，", "《古剑奇缘-诛仙》", "火爆下载，", "让你一步登仙！" };

    /**
     * Loads the channel id that showJumpDialog compares, creates the shared message wrapper and
     * loads equipment images. An IOException from any step aborts construction.
     */
    public GameMenuScreen() throws IOException {
        super(80);
        GameConstants.loadChannelId();
        this.initMessage();
        EquipmentScreen.loadImages();
    }
    
    private void drawExtras(final TranslatedGraphics graphics) {
    }
    
    private void drawDownloadMenu(final TranslatedGraphics graphics) {
        // Steps the frame every 30 game frames, so frames 30, 60 and 90 give animFrame 1, 2 and
        // then 0 again.
        if (GameLoop.getFrame() % 30 == 0) {
            ++this.animFrame;
            this.animFrame %= 3;
        }
        graphics.fillRectColored(0, 0, GameCanvas.getCanvasWidth(), GameCanvas.getCanvasHeight(), 0);
        // The top margin scales with screen height, 28/320 of it, so a 240-pixel screen gives 21.
        final int top = GameCanvas.getCanvasHeight() * 28 / 320;
        // Text starts 2 pixels below the height of frame 2, and that height is also used when
        // frames 3 and 4 are showing.
        final int textTop = top + adImages[2].getHeight() + 2;
        graphics.drawImage(adImages[this.animFrame + 2], GameCanvas.getCanvasWidth() >> 1, top, TranslatedGraphics.ANCHOR_TOP_HCENTER);
        for (int i = 0; i < this.adLines.length; ++i) {
            graphics.drawStringColored(this.adLines[i], GameCanvas.getCanvasWidth() >> 1, textTop + EquipmentScreen.linePitch(2) * i, TranslatedGraphics.ANCHOR_TOP_HCENTER, -1);
        }
        // Soft-key labels are drawn in red (16711680 is 0xFF0000) in the bottom corners.
        graphics.drawStringColored("免费下载", 0, GameCanvas.getCanvasHeight(), TranslatedGraphics.ANCHOR_BOTTOM_LEFT, 16711680);
        graphics.drawStringColored("退出", GameCanvas.getCanvasWidth(), GameCanvas.getCanvasHeight(), TranslatedGraphics.ANCHOR_BOTTOM_RIGHT, 16711680);
    }
    
    /**
     * Only ids 1 (state) and 2 (settings) are parsed, and other ids read nothing. A one-byte
     * record is the placeholder saveRecord puts in slot 1 when settings are saved before any game,
     * so it is treated as no saved game and the game is reset.
     */
    private static void loadRecord(final int id, final RecordStore store) throws RecordStoreException, IOException {
        final byte[] data = store.getRecord(id);
        if (data.length == 1) {
            resetGame();
        }
        else {
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            switch (id) {
                case 1: {
                    readState(dataInputStream);
                    break;
                }
                case 2: {
                    readSettings(dataInputStream);
                    break;
                }
            }
            dataInputStream.close();
            byteArrayInputStream.close();
        }
    }
    
    private void initMessage() throws IOException {
        message = new X6M3MessageWrapper();
        message.init();
    }
    
    /**
     * State layout: every int of frameIndexTable, three shorts for position and animation, one
     * level byte, the levelFlags bytes, then inventory and hero data. readState must read the same
     * fields in the same order.
     */
    private static void writeState(final DataOutputStream dataOutputStream) throws IOException {
        for (int i = 0; i < GameLoop.frameIndexTable.length; ++i) {
            dataOutputStream.writeInt(GameLoop.frameIndexTable[i]);
        }
        // Without a player cache the triple -1 is written, and createScene treats -1 as "nothing
        // saved" and keeps the scene's own values.
        if (GameLoop.activeScene.cache != null) {
            dataOutputStream.writeShort(GameLoop.activeScene.cache.posX);
            dataOutputStream.writeShort(GameLoop.activeScene.cache.posY);
            dataOutputStream.writeShort(GameLoop.activeScene.cache.animation);
        }
        else {
            dataOutputStream.writeShort(-1);
            dataOutputStream.writeShort(-1);
            dataOutputStream.writeShort(-1);
        }
        // writeByte stores only the low 8 bits of the level.
        dataOutputStream.writeByte(GameLoop.level);
        for (int j = 0; j < GameMenuScreen.levelFlags.length; ++j) {
            dataOutputStream.writeByte(GameMenuScreen.levelFlags[j]);
        }
        EquipmentScreen.saveInventory(dataOutputStream);
        HeroActor.saveState(dataOutputStream);
    }
    
    /**
     * n = 1 saves game state and n = 2 saves settings. Any other n builds an empty buffer and
     * changes no record. Exceptions are printed and swallowed, so callers cannot tell whether the
     * save succeeded.
     */
    public static void saveRecord(int n) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(RECORD_NAME, true);
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            switch (n) {
                case 1: {
                    writeState(dataOutputStream);
                    break;
                }
                case 2: {
                    writeSettings(dataOutputStream);
                    break;
                }
            }
            dataOutputStream.flush();
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            // record 1 holds the game state, record 2 the settings;
            // a one-byte placeholder takes record 1 when the settings are saved first
            if (n == 1) {
                // In an empty store the first added record gets id 1, which is where loadRecord
                // expects the state.
                if (store.getNumRecords() < 1) {
                    store.addRecord(byteArray, 0, byteArray.length);
                }
                else {
                    store.setRecord(1, byteArray, 0, byteArray.length);
                }
            }
            else if (n == 2) {
                if (store.getNumRecords() < 1) {
                    // A one-byte placeholder fills id 1 so that the settings land at id 2.
                    store.addRecord(new byte[1], 0, 1);
                    store.addRecord(byteArray, 0, byteArray.length);
                }
                else if (store.getNumRecords() < 2) {
                    store.addRecord(byteArray, 0, byteArray.length);
                }
                else {
                    store.setRecord(2, byteArray, 0, byteArray.length);
                }
            }
            // The byte array is already copied out, so closing the store before the streams loses
            // nothing.
            store.closeRecordStore();
            dataOutputStream.close();
            byteArrayOutputStream.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            if (store != null) {
                try {
                    store.closeRecordStore();
                }
                catch (Exception ex2) {}
            }
        }
    }
    
    /**
     * Writes n into entry 1 of frameIndexTable, which writeState saves with the rest of the table.
     */
    public static void setLevelSlot(final int n) {
        GameLoop.frameIndexTable[1] = n;
    }
    
    /**
     * Settings layout: five bytes, then three ints, 17 bytes in all. writeByte keeps only the low
     * 8 bits of each of the first five values.
     */
    private static void writeSettings(final DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeByte(GameConstants.stateFlag);
        dataOutputStream.writeByte(GameConstants.counterA);
        dataOutputStream.writeByte(GameConstants.reservedSetting1);
        dataOutputStream.writeByte(GameConstants.reservedSetting2);
        dataOutputStream.writeByte(GameConstants.reservedSetting3);
        dataOutputStream.writeInt(GameConstants.packCoins1);
        dataOutputStream.writeInt(GameConstants.packGems2);
        dataOutputStream.writeInt(GameConstants.upgradeLevels);
    }
    
    /**
     * Mirrors writeState field by field. The restored level and position are then passed to
     * GameLoop.setLevelState, and the saved values stay in GameLoop for createScene to pick up.
     */
    private static void readState(final DataInputStream dataInputStream) throws IOException {
        for (int i = 0; i < GameLoop.frameIndexTable.length; ++i) {
            GameLoop.frameIndexTable[i] = dataInputStream.readInt();
        }
        // A -1 written for a scene without a cache comes back as -1, meaning "use the scene's own
        // start".
        GameLoop.savedPosX = dataInputStream.readShort();
        GameLoop.savedPosY = dataInputStream.readShort();
        GameLoop.savedAnimation = dataInputStream.readShort();
        // readByte sign-extends, so only levels 0 to 127 come back unchanged.
        GameLoop.level = dataInputStream.readByte();
        for (int j = 0; j < GameMenuScreen.levelFlags.length; ++j) {
            GameMenuScreen.levelFlags[j] = dataInputStream.readByte();
        }
        // Must consume exactly the bytes EquipmentScreen.saveInventory wrote, or
        // HeroActor.loadState starts at the wrong offset.
        EquipmentScreen.loadLevelData(dataInputStream);
        HeroActor.loadState(dataInputStream);
        GameLoop.setLevelState(GameLoop.level, GameLoop.savedPosX, GameLoop.savedPosY, GameLoop.savedAnimation, false);
    }
    
    /**
     * Reads the 17-byte layout of writeSettings in the same order.
     */
    private static void readSettings(final DataInputStream dataInputStream) throws IOException {
        GameConstants.stateFlag = dataInputStream.readByte();
        GameConstants.counterA = dataInputStream.readByte();
        GameConstants.reservedSetting1 = dataInputStream.readByte();
        GameConstants.reservedSetting2 = dataInputStream.readByte();
        GameConstants.reservedSetting3 = dataInputStream.readByte();
        GameConstants.packCoins1 = dataInputStream.readInt();
        GameConstants.packGems2 = dataInputStream.readInt();
        GameConstants.upgradeLevels = dataInputStream.readInt();
    }
    
    /**
     * Starts a fresh game: reloads the frame table, sets level 60, clears every level flag, marks
     * the hero for restore and resets equipment. It then re-applies stored settings from record 2,
     * if that record exists, so settings outlive a new game. Any failure while reading them is
     * ignored.
     */
    public static void resetGame() {
        GameLoop.loadFrameTable();
        GameLoop.level = 60;
        for (int i = 0; i < GameMenuScreen.levelFlags.length; ++i) {
            GameMenuScreen.levelFlags[i] = 0;
        }
        HeroActor.needsRestore = true;
        EquipmentScreen.resetForNewGame();
        try {
            final RecordStore store = RecordStore.openRecordStore(RECORD_NAME, true);
            // More than one record means record 2, the settings, exists.
            if (store.getNumRecords() > 1) {
                loadRecord(2, store);
            }
        }
        catch (Exception ex) {}
    }
    
    public static void setStartLevel() {
        // Debug builds start at level 4, and other builds at 60, the same level resetGame sets.
        GameLoop.level = (GameConstants.DEBUG_ENABLED ? 4 : 60);
    }
    
    public static void showSplash() {
        final String[] artwork = null;
        final int[] colors = null;
        if (artwork != null) {
            for (int i = 0; i < artwork.length; ++i) {
                final Image image = Image.loadImage(artwork[i], true);
                for (int count = 20; count-- > 0; ) {
                    final TranslatedGraphics graphics = GameLoop.nextFrame();
                    graphics.fillScreen(colors[i]);
                    graphics.drawImageCentered(image);
                    GameLoop.finishFrame();
                }
            }
        }
        // The logo is centred on black for 20 frames, with the banner 5 pixels above the bottom
        // edge.
        final String[] paths = { "/x6_logo.png", "/x6_2009.png" };
        final Image logo = Image.loadImage(paths[0], true);
        final Image banner = Image.loadImage(paths[1], true);
        // count-- > 0 runs the body 20 times, with count going from 19 down to 0.
        for (int count = 20; count-- > 0; ) {
            final TranslatedGraphics graphics = GameLoop.nextFrame();
            graphics.fillScreen(0);
            graphics.drawImageCentered(logo);
            graphics.drawImage(banner, GameCanvas.getCanvasWidth() >> 1, GameCanvas.getCanvasHeight() - 5, TranslatedGraphics.ANCHOR_BOTTOM_HCENTER);
            GameLoop.finishFrame();
        }
    }
    
    /**
     * Loops one frame at a time until the menu key or the right soft key is pressed. The prompt
     * text and the address opened depend on the channel id; channels 130, 144 and 248 share one
     * prompt but open different addresses.
     */
    public static void showJumpDialog() {
        boolean waiting = true;
        while (waiting) {
            final TranslatedGraphics graphics = GameLoop.nextFrame();
            graphics.fillScreen(0);
            if (GameConstants.channelId.equals("190")) {
                graphics.drawStringCenterColored("是否跳转至UCWEB游戏中心", 16777215);
            }
            else if (GameConstants.channelId.equals("130")) {
                graphics.drawStringCenterColored("是否跳转更多游戏", 16777215);
            }
            else if (GameConstants.channelId.equals("144")) {
                graphics.drawStringCenterColored("是否跳转更多游戏", 16777215);
            }
            else if (GameConstants.channelId.equals("248")) {
                graphics.drawStringCenterColored("是否跳转更多游戏", 16777215);
            }
            else {
                graphics.drawStringCenterColored("是否跳转ACME", 16777215);
            }
            graphics.drawSoftKeys("是", "否");
            // The dialog closes after the open attempt, whatever openUrl returns.
            if (GameCanvas.isMenuPressed()) {
                if (GameConstants.channelId.equals("190")) {
                    XMIDlet.openUrl("http://g.uc.cn/ucgame/wap/provider?id=acme&ch=acme", false);
                }
                else if (GameConstants.channelId.equals("130")) {
                    XMIDlet.openUrl("http://155.cn/com.php?id=17", false);
                }
                else if (GameConstants.channelId.equals("144")) {
                    XMIDlet.openUrl("http://wap.sjxyx.com/changshang/acme.asp", false);
                }
                else if (GameConstants.channelId.equals("248")) {
                    XMIDlet.openUrl("http://wap3.cn/?cid=1827", false);
                }
                else {
                    XMIDlet.openUrl("http://wap.acme.example", false);
                }
                waiting = false;
            }
            else if (GameCanvas.isRightSoftPressed()) {
                waiting = false;
            }
            GameLoop.finishFrame();
        }
    }
    
    /**
     * Blocks frame by frame until the player answers; the menu key turns sound on and the right
     * soft key turns it off.
     */
    public static void showMusicPrompt() {
        boolean waiting = true;
        while (waiting) {
            final TranslatedGraphics graphics = GameLoop.nextFrame();
            graphics.fillScreen(0);
            graphics.drawStringCenterColored("是否开启音乐？", 16777215);
            graphics.drawSoftKeys("是", "否");
            if (GameCanvas.isMenuPressed()) {
                Tools.soundOn = true;
                waiting = false;
            }
            else if (GameCanvas.isRightSoftPressed()) {
                Tools.soundOn = false;
                waiting = false;
            }
            GameLoop.finishFrame();
        }
    }
    
    /**
     * Returns true when record 1 was processed without an exception, even if it was the
     * placeholder that caused a reset. It returns false when the store is empty (after showing a
     * "no save" message) or when anything throws. Settings from record 2 are loaded after the
     * state.
     */
    public static boolean loadGame() {
        boolean loaded;
        RecordStore store = null;
        try {
            loaded = true;
            store = RecordStore.openRecordStore(RECORD_NAME, true);
            if (store.getNumRecords() > 0) {
                loadRecord(1, store);
                if (store.getNumRecords() > 1) {
                    loadRecord(2, store);
                }
            }
            else {
                EquipmentScreen.showPagedMessage(null, "无存档", 5, 5, false);
                loaded = false;
            }
        }
        catch (Exception exception) {
            loaded = false;
            exception.printStackTrace();
            if (store != null) {
                try {
                    store.closeRecordStore();
                }
                catch (Exception exception2) {}
            }
            // Returning here skips the second close below.
            return loaded;
        }
        // store is non-null here, because openRecordStore failing would have gone to the catch.
        try {
            store.closeRecordStore();
            return loaded;
        }
        catch (Exception exception2) {
            exception2.printStackTrace();
            return loaded;
        }
    }
    
    /**
     * Loops until the right soft key is down. While the left soft key is down, the URL is opened
     * on that frame.
     */
    private void showDownloadMenu() {
        boolean showing = true;
        while (showing) {
            final TranslatedGraphics graphics = GameLoop.nextFrame();
            if (GameCanvas.isActionDown(GameCanvas.keyBitSoftLeft)) {
                XMIDlet.openUrl(this.url, false);
            }
            else if (GameCanvas.isActionDown(GameCanvas.keyBitSoftRight)) {
                showing = false;
            }
            this.drawDownloadMenu(graphics);
            GameLoop.finishFrame();
        }
    }
    
    /**
     * The save and load code in this class opens RECORD_NAME rather than this name.
     */
    @Override
    public String getStoreName() {
        return "pxx_record";
    }
    
    @Override
    protected void onAction(final int percent) {
        final TranslatedGraphics renderer = GameCanvas.getRenderer();
        renderer.fillScreen(0);
        final int barY = GameCanvas.getCanvasHeight() * 9 / 10;
        renderer.setColor(14540253);
        renderer.drawString(percent + "%", GameCanvas.getCanvasWidth() >> 1, barY - 5, TranslatedGraphics.ANCHOR_BOTTOM_HCENTER);
        int barEnd;
        if (percent >= 100) {
            barEnd = GameCanvas.getCanvasWidth();
        }
        else {
            barEnd = GameCanvas.getCanvasWidth() * percent / 100;
        }
        renderer.setColor(7829367);
        // Two grey lines frame a dark track one pixel above and below the bar row, and the white
        // progress line is drawn over the track.
        renderer.drawLine(0, barY - 1, GameCanvas.getCanvasWidth(), barY - 1);
        renderer.drawLine(0, barY + 1, GameCanvas.getCanvasWidth(), barY + 1);
        renderer.setColor(3355443);
        renderer.drawLine(0, barY, GameCanvas.getCanvasWidth(), barY);
        renderer.setColor(16777215);
        renderer.drawLine(0, barY, barEnd, barY);
        // The current tip is drawn within the full screen area.
        renderer.drawStringAnchored(GameLoop.tipTexts[GameLoop.tipIndex], 0, 0, GameCanvas.getCanvasWidth(), GameCanvas.getCanvasHeight(), -1);
        GameCanvas.flush();
        // After flushing, the screen is held for 50 ms and then cleared for whatever draws next.
        Tools.sleep(50L);
        GameCanvas.getRenderer().fillScreen(0);
    }
    
    @Override
    protected void onStart() {
        showSplash();
        this.initSubsystems();
        showMusicPrompt();
    }
    
    @Override
    protected void onStop() {
        XMIDlet.shutdown();
    }
    
    @Override
    protected void onUpdate() {
    }
    
    @Override
    public void onRunning() {
        Tools.playSound(0, true);
        final Image[] covers = new Image[4];
        for (int j = 0; j < covers.length; ++j) {
            // cover_3 is the background, cover_0 and cover_1 are the unselected and selected row
            // frames, and cover_2 is the sheet of entry labels.
            covers[j] = Image.createImage("/cover_" + j + ".png");
        }
        boolean animating = true;
        while (animating) {
            final TranslatedGraphics graphics = GameLoop.nextFrame();
            graphics.drawImage(covers[3], 0, 0, 0);
            if (graphics.animateFrames(false, 0)) {
                animating = false;
            }
            GameLoop.finishFrame();
        }
        boolean waiting = true;
        int blink = 0;
        while (waiting) {
            final TranslatedGraphics graphics = GameLoop.nextFrame();
            graphics.drawImage(covers[3], 0, 0, 0);
            // Six-frame blink cycle: the prompt shows while blink is 0 to 2 and is hidden for 3 to
            // 5.
            if (blink < 3) {
                graphics.drawStringOutlinedColored("按任意键继续", GameCanvas.getCanvasWidth() / 2, GameCanvas.getCanvasHeight() / 2, TranslatedGraphics.ANCHOR_VCENTER_HCENTER, 16777215, 255);
            }
            ++blink;
            if (blink > 5) {
                blink = 0;
            }
            if (GameCanvas.isAnyKeyDown() || GameCanvas.isPointerValid()) {
                waiting = false;
            }
            GameLoop.finishFrame();
        }
        int fade = 0;
        Image shade = null;
        boolean fading = true;
        while (fading) {
            final TranslatedGraphics graphics = GameLoop.nextFrame();
            graphics.drawImage(covers[3], 0, 0, 0);
            // The shade darkens by 10 a frame and stops after 8 frames at 80. The last shade is
            // reused as the menu's backdrop.
            fade += 10;
            shade = Image.createShade(GameCanvas.getCanvasWidth(), GameCanvas.getCanvasHeight(), 0, fade);
            graphics.drawImage(shade, 0, 0, 0);
            if (fade >= 80) {
                fading = false;
            }
            GameLoop.finishFrame();
        }
        // menu carousel: seven rows, the middle one (row 3) is the selected entry
        final int[] entries = { 0, 1, 2, 3, 4, 5 };
        // Rows toward the middle sit further right, with the middle row at +40, which lays the
        // seven rows out as an arc.
        final int[] offsetX = { -140, -80, -20, 40, -20, -80, -140 };
        final int[] rowY = new int[7];
        // Centres five rows vertically and puts row 0 one cover height above. With height 320 and
        // covers 40 high, rowY is 20, 60, 100 and so on up to 260; the loop recomputes row 1 to
        // the same 60.
        rowY[1] = (GameCanvas.getCanvasHeight() - 5 * covers[0].getHeight()) / 2;
        rowY[0] = rowY[1] - covers[0].getHeight();
        for (int row = 1; row < rowY.length; ++row) {
            rowY[row] = rowY[row - 1] + covers[0].getHeight();
        }
        int current = 3;
        int target = 3;
        int step = 0;
        boolean idle = true;
        boolean forward = false;
        boolean running = true;
        int stepY = 10;
        int stepX = 10;
        // The menu slides in from 100 pixels left at 25 pixels a frame and reaches 0 after 4
        // frames. A selection is accepted only once slide is 0.
        int slide = -100;
        while (running) {
            final TranslatedGraphics graphics = GameLoop.nextFrame();
            graphics.drawImage(covers[3], 0, 0, 0);
            graphics.drawImage(shade, 0, 0, 0);
            for (int row = 0; row < rowY.length; ++row) {
                // Sets each row's horizontal move per step. Moving up (stepX -10) shifts rows 0-3
                // left and rows 4-6 right while all rise 10; moving down (stepX 10) shifts rows
                // 0-2 right and rows 3-6 left while all drop 10. Either way each row follows the
                // arc.
                final int baseDx = (row < 4 || !forward) ? stepX : (-stepX);
                final int dx = (row >= 3 && !forward) ? (-baseDx) : baseDx;
                // Entries wrap around, so with current 3 row 5 shows entry (3 + 5) % 6 = 2.
                final int entry = (current + row) % entries.length;
                // The highlighted frame is drawn only while the carousel is at rest. During a
                // move, the middle row uses the plain frame.
                if (row == 3 && idle) {
                    graphics.drawImage(covers[1], offsetX[row] + slide + step * dx, rowY[row] + step * stepY, 0);
                    // Label cells are indexed by entry, with unselected labels at cell entry + 10,
                    // and are drawn 21 pixels inside the frame.
                    graphics.drawImageCell(covers[2], 1, 20, 0, entries[entry], false, false, step * dx + (offsetX[row] + slide) + 21, rowY[row] + step * stepY + 21, 0);
                }
                else {
                    graphics.drawImage(covers[0], offsetX[row] + slide + step * dx, rowY[row] + step * stepY, 0);
                    graphics.drawImageCell(covers[2], 1, 20, 0, entries[entry] + 10, false, false, step * dx + (offsetX[row] + slide) + 21, rowY[row] + step * stepY + 21, 0);
                }
            }
            slide += 25;
            if (slide > 0) {
                slide = 0;
            }
            // A move draws steps 0 to 5, so up to 50 pixels of shift. On the frame after step 5
            // the rows snap back and current becomes target, which looks like one whole row of
            // rotation.
            if (!idle) {
                ++step;
                if (step > 5) {
                    step = 0;
                    idle = true;
                    current = target;
                }
            }
            // Up and Down are read only while idle, so key presses during a move are dropped. Up
            // wraps target from 5 to 0.
            if (GameCanvas.isActionDown(GameCanvas.keyBitUp) && idle) {
                idle = false;
                forward = true;
                step = 0;
                stepX = -10;
                stepY = -10;
                target = current + 1;
                if (target >= entries.length) {
                    target = 0;
                }
            }
            else if (GameCanvas.isActionDown(GameCanvas.keyBitDown) && idle) {
                idle = false;
                forward = false;
                target = current - 1;
                if (target < 0) {
                    target = entries.length - 1;
                    stepX = 10;
                    step = 0;
                    stepY = 10;
                }
                else {
                    stepX = 10;
                    step = 0;
                    stepY = 10;
                }
            }
            else if (GameCanvas.isMenuPressed() && idle && slide >= 0) {
                // The chosen entry is whatever sits in the middle row, (current + 3) % 6.
                switch (entries[(current + 3) % entries.length]) {
                    case 7:
                        GameCanvas.resetInputState();
                        if (XMIDlet.openUrl(XMIDlet.getProperty("GameCenterUrl"), false)) {
                            running = false;
                        }
                        GameCanvas.resetInputState();
                        break;
                    case 6:
                        GameCanvas.resetInputState();
                        XMIDlet.getInstance().destroyApp(true);
                        GameCanvas.resetInputState();
                        break;
                    case 0: {
                        // Order matters here: resetGame sets the level to 60, and setStartLevel
                        // then replaces it. The -1 values make the first scene use its own start
                        // position.
                        running = false;
                        resetGame();
                        setStartLevel();
                        GameLoop.savedPosX = -1;
                        GameLoop.savedPosY = -1;
                        GameLoop.savedAnimation = -1;
                        GameLoop.savedMirrorX = false;
                        GameLoop.setStatus(GameLoop.STATE_ACTIVE);
                        break;
                    }
                    // The menu ends whether or not loading works. Only a successful load makes the
                    // game active.
                    case 1: {
                        running = false;
                        if (loadGame()) {
                            GameLoop.setStatus(GameLoop.STATE_ACTIVE);
                            break;
                        }
                        break;
                    }
                    case 4: {
                        // Choice 0 turns sound on and restarts looping track 0. Any other return
                        // value turns sound off and stops playback.
                        if (EquipmentScreen.selectFromMenu("游戏设置", new String[] { "音乐开启", "音乐关闭" }, false) == 0) {
                            Tools.soundOn = true;
                            Tools.playSound(0, true);
                            break;
                        }
                        Tools.soundOn = false;
                        Tools.stopSound();
                        break;
                    }
                    case 2: {
                        EquipmentScreen.showHelpText();
                        break;
                    }
                    case 3: {
                        // If the device API is unavailable, the error is only printed and the menu
                        // keeps running.
                        try {
                            APIBridge.getDeviceUtil().showAbout(XMIDlet.getDisplay());
                        }
                        catch (APINotAvailableException ex) {
                            ex.printStackTrace();
                        }
                        break;
                    }
                    case 5: {
                        // Leaves the menu and hands shutdown to GameLoop.destroy.
                        running = false;
                        GameLoop.destroy();
                        break;
                    }
                }
            }
            else if (GameCanvas.isActionDown(GameCanvas.keyBitSoftRight)) {
            }
            this.drawExtras(graphics);
            GameLoop.finishFrame();
        }
    }
    
    @Override
    protected void saveState(final DataOutputStream dataOutputStream) {
    }
    
    @Override
    protected void loadState(final DataInputStream dataInputStream) {
    }
    
    @Override
    protected Scene createScene(final int sceneId, final int paramX, final int paramY) {
        // Restored position, position and animation values are applied once each and then reset to
        // -1, so only the first scene built after a load or new game uses them. Mirroring is
        // applied only together with the animation.
        final Scene scene = new GameScene(sceneId, paramX, paramY);
        if (scene.cache != null) {
            if (GameLoop.savedPosX != -1) {
                scene.cache.posX = GameLoop.savedPosX;
                GameLoop.savedPosX = -1;
            }
            if (GameLoop.savedPosY != -1) {
                scene.cache.posY = GameLoop.savedPosY;
                GameLoop.savedPosY = -1;
            }
            if (GameLoop.savedAnimation != -1) {
                scene.cache.setAnimation(GameLoop.savedAnimation, true);
                scene.cache.mirrorX = GameLoop.savedMirrorX;
                GameLoop.savedAnimation = -1;
            }
        }
        return scene;
    }
    
    public void initSubsystems() {
        // Called from onStart between the splash and the music prompt.
        GameScene.loadImages();
        EquipmentScreen.loadData();
    }
    
    protected XMessage getMessage() {
        return null;
    }
    
    static {
        // Help and about text, split into segments by '|'.
        GameMenuScreen.helpText = "帮助关于, |【操作说明】|方向键（上、下、左、右）：|控制菜单指令或角色移动。|方向键（中）：|确定/对话/攻击。|点击屏幕左下角：|确定/游戏中调出系统菜单。|点击屏幕右下角：|返回/游戏中调出角色属性菜单。|点击屏幕下方1、3、7、9施放技能。|或点击虚拟键盘A、B、C、D施放技能。||《狂斩三国之笑问苍天》|版本：1.0.0|ACME工作室 |客服电话：|000-00000000-000";
    }
}
