/*
 * Supplies the SMS shop dialog (XMessage) with its settings, texts, colors, key bits and drawing
 * surface, mostly as fixed values or by passing calls through to GameCanvas, GameLoop, XMIDlet and
 * Tools. initDialogs resets the two mode fields and then registers each shop entry on
 * GameMenuScreen.message. promptMode is read when each setItem call is made, so initFlags has to
 * run before initShopItems. Per-item type and level come from two parallel static arrays.
 */
package unnamed;

import game.render.GameCanvas;
import game.render.TranslatedGraphics;
import app.game.loop.GameLoop;
import app.sms.Tools;
import com.belranex.t11.XMessage;

import javax.microedition.midlet.MIDlet;

public class ShopData {
	/**
	 * Holds 14 entries, read by getItemType with no bounds check, so any index outside 0 to 13
	 * throws ArrayIndexOutOfBoundsException.
	 */
	static int[] itemTypes;

	/**
	 * Parallel to itemTypes and also 14 long; getItemLevel indexes it the same way.
	 */
	static int[] itemLevels;
	
	/**
	 * Passed by value into every setItem call, so a later change does not reach entries that are
	 * already registered.
	 */
	public static int promptMode = 1;
	/**
	 * Holds 2 after initFlags and 4 only after setRewardMode(6).
	 */
	public static int rewardMode = 2;
	
	static {
		// Entry i here pairs with entry i in itemLevels, so add or remove in both arrays together;
		// for example index 8 gives type 3 and level 13.
		itemTypes = new int[]
		{
			1,
			2,
			1,
			1,
			1,
			1,
			4,
			1,
			3,
			3,
			1,
			1,
			1,
			1
		};

		itemLevels = new int[]{
			0,
			6,
			3,
			4,
			4,
			4,
			1,
			2,
			13,
			15,
			0,
			0,
			0,
			0,
		};
	}
	
	
	public static int getAccentColor()
	{
		return 0;
	}
	
	public static String[] getDefaultButtons()
	{
		return null;
	}
	
	public static String getSubtitle()
	{
		return null;
	}
	
	public static String getFooterLabel()
	{
		return null;
	}
	
	public static String getHelpLabel()
	{
		return null;
	}
	
	public static int getItemColor()
	{
		return 0;
	}
	
	
	
	static int getMinLevel() {
		return 0;
	}
	
	/**
	 * Read from GameCanvas on every call rather than cached, like getCanvasWidth.
	 */
	static int getCanvasHeight() {
		return GameCanvas.getCanvasHeight();
	}
	
	static int getCanvasWidth() {
		return GameCanvas.getCanvasWidth();
	}
	
	
	/**
	 * Goes through GameLoop.nextFrame on each call, whereas getGraphics reads the renderer's
	 * current Graphics; repaintCanvas makes the matching GameLoop.finishFrame call.
	 */
	static javax.microedition.lcdui.Graphics getCanvasGraphics()
	{
		return GameLoop.nextFrame().getGraphics();
	}
	
	static void repaintCanvas()
	{
		GameLoop.finishFrame();
	}
	
	/**
	 * Takes the line height from the renderer's font object, while getFont returns the font of the
	 * renderer's Graphics.
	 */
	static int getLineHeight() {
		return GameCanvas.getRenderer().getFont().getLineHeight();
	}
	
	
	static String getRecordStoreName()
	{
		return "p54_record_SMS_RS";
	}
	
	static String getPrefix()
	{
		return "";
	}
	
	
	static int getVersion()
	{
		return 100;
	}
	
	
      static String getSuffix()
      {
		return  "";
      }

      static String getProductCode() {
		return "X875 ";
      }

      /**
       * Comes from GameConstants.channelId at call time, not from a literal.
       */
      static String getTitle() {
		return GameConstants.channelId;
      }

      static String getServiceNumber()
      {
		return "10660000";
      }

      static String getContentId()
      {
		return "YOUR_CONTENT_ID";
      }

      /**************************************
      *短信内容，用于显示
      ***************************************/
      static String getServiceDescription() {
		return "你将选择使用示例公司提供的短信互动业务，信息费1元/条，不含通信费，继续点播开始享受服务，返回则不扣费。客服电话：4000000000";
      }
      
      public static javax.microedition.lcdui.Font getFont()
      {
      	return GameCanvas.getRenderer().getGraphics().getFont();
      }
      
      
      static int getTextByIndex(int index)
      {
      	// The index goes straight into message.itemUnits. It needs a current screen and an
      	// index within that array.
      	return GameMenuScreen.message.itemUnits[index];
      }
      
      static int getMessageCode()
      {
		return 54;
      }
      
      // XMessage.loadSettings copies this into itemFontSize; 10 is the value XMessage starts with.
      static int getItemFontSize()
      {
		return 10;
      }
      
      // DJ pack code: DJMessage splits it as 3, 3, 2 and the rest, so it needs at least 8 characters.
      static String getPhoneNumber()
      {
		return "YOUR_DJ_PACK_CODE";
      }
      
      static int getLeftKey()
      {
      	return GameCanvas.keyBitLeft;
      }
      
      static int getRightKey()
      {
      	return GameCanvas.keyBitRight;
      }
      
      static int getScreenMode()
      {
      	return 0;
      }
      
      /**
       * Same index range and out-of-range behaviour as getItemType.
       */
      static int getItemLevel(int index)
      {
      	return itemLevels[index];
      }
      
      static int getItemType(int index)
      {
      	return itemTypes[index];
      }
      
      /**
       * The body is empty, so any array, null included, is ignored; clearCache and stopAll are
       * likewise no-ops.
       */
      static void reset(String[] values)
	{
	}
      
	
	static int getRetryLimit()
	{
		return 18;
	}
	
	
	static void clearCache()
	{

	}
	
	/**
	 * Passes keyCode straight to GameCanvas.isKeyDown; the key getters here return GameCanvas key
	 * bits for this use.
	 */
	static boolean isKeyPressed(int keyCode)
	{
		return GameCanvas.isKeyDown(keyCode);
	}
	
	static int getBackgroundColor()
	{
		return 0;
	}
	
	static int getTextColor()
	{
		return 0;
	}
	
	static int getOffsetY()
	{
		return 0;
	}
	
	static int getDownKey()
	{
		return GameCanvas.keyBitDown;
	}
	
	

	static boolean isMenuPressed()
	{
		return GameCanvas.isMenuPressed();
	}
	
	static void stopAll()
	{
	}
	
	
	/**
	 * Builds a new array on each call, so a caller that edits it does not affect later calls.
	 */
	static String[] getButtonLabels()
	{	
		return new String[]{"确认", "取消"};
	}
	
	public static int getHighlightColor()
	{
		return 0;
	}
	
	static String getGameName()
	{
		return "狂斩三国之笑问苍天";
	}
	
	// The game's name in the shop's title bar, where XMessage draws its logo.
	static void drawLogo()
	{
		// Draws on the renderer's Graphics, not the one from getCanvasGraphics.
		javax.microedition.lcdui.Graphics g = getGraphics();
		g.setColor(0xffffff);
		// Centres the text vertically with integer division: a 30-pixel bar and a 16-pixel font
		// give y = 7, and a font taller than the bar gives a negative y.
		g.drawString(getGameName(), 5, (XMessage.titleBarHeight - g.getFont().getHeight()) / 2, TranslatedGraphics.ANCHOR_TOP_LEFT);
	}
	
	static boolean isLeftSoftPressed()
	{
		return GameCanvas.isLeftSoftPressed();
	}
	
	static boolean isRightSoftPressed()
	{
		return GameCanvas.isRightSoftPressed();	
	}
	
	static boolean isLandscape()
	{
		return GameCanvas.isLandscape();
	}
	
	/**
	 * Returns the same XMIDlet.getInstance() object as getMainMidlet.
	 */
	public static MIDlet getMIDlet()
	{
		return XMIDlet.getInstance();
	}
	
	static MIDlet getMainMidlet()
	{
		return XMIDlet.getInstance();
	}
	
	static javax.microedition.lcdui.Graphics getGraphics()
	{
		return GameCanvas.getRenderer().getGraphics();
	}
	
	
	
	static void initDialogs()
	{
		// Runs first so promptMode is back to 1 before initShopItems passes it into each entry.
		initFlags();
		initShopItems();
	}
	
	static void setFullScreenMode(boolean mode)
	{
		GameCanvas.setFullScreen(mode);
	}
	
	static int getUpKey()
	{
		return GameCanvas.keyBitUp;
	}
	
	/**
	 * 设置奖励模式
	 * @param sceneType 为6时奖励模式为4，否则为2
	 * @return 奖励模式值
	 */
	public static int setRewardMode(int sceneType)
	{
		// Only exactly 6 selects 4; any other value, negatives included, selects 2, and the result
		// is both stored and returned.
		if (sceneType == 6) {
			rewardMode = 4;
		} else {
			rewardMode = 2;
		}
		return rewardMode;
	}
	
	private static void initFlags()
	{
		// Restores the same values the field initializers give.
		promptMode = 1;
		rewardMode = 2;
	}
	
	// Alternative set of shop entries; not called from initDialogs
	private static void initAlternativeShopItems()
	{
		// This needs a non-null GameMenuScreen.message, the same as initShopItems.
		XMessage screen = GameMenuScreen.message;
		
		// Uses the same ids 1 to 14 as initShopItems, each once, but a different second argument
		// for each and larger gold amounts in the money text.
		screen.setItem(8, 13, new String[]{"开启双倍经验。当前为1倍经验。"}, new String[]{"获取双倍经验成功|该功能已储存"}, 1, 2, promptMode, "当前经验为双倍|已经达到上限|不能重复购买");
		
		// GameConstants.packCoins1 is joined into the string when this runs, so a later change to
		// it does not alter the registered text.
		screen.setItem(1, 6, new String[]{"超惊喜金钱购买！第一次购买立即获得10000金！第二次购买立即获得15000金！第三次购买立即获得20000金！以此类推！本次购买将获得" + GameConstants.packCoins1 + "金钱。"}, new String[]{"您获得了" + GameConstants.packCoins1 + "金|请您注意即时存档"}, 0, 2, promptMode, "");
		
		screen.setItem(7, 2, new String[]{"复活主角，生命、战气全满，并额外获赠复活石2块。"}, new String[]{"您已复活"}, 0, 2, promptMode, "");  
		screen.setItem(3, 4, new String[]{"是否购买神器（虎威雁翎枪，+400攻）？神器在手，势如破竹！"}, new String[]{"获得神器|请您注意即时存档"}, 0, 2, promptMode, "已获得神兵|无需重复购买");
		screen.setItem(13, 4, new String[]{"是否购买神器？神器在手，势如破竹！"}, new String[]{"获得神器|请您注意即时存档"}, 0, 2, promptMode, "已获得神兵|无需重复购买");   
		screen.setItem(4, 4, new String[]{"是否购买神器（虎头湛金枪，+1200攻）？神器在手，势如破竹！"}, new String[]{"获得神器|请您注意即时存档"}, 0, 2, promptMode, "已获得神兵|无需重复购买");   
		screen.setItem(10, 4, new String[]{"是否购买神器？神器在手，势如破竹！"}, new String[]{"获得神器|请您注意即时存档"}, 0, 2, promptMode, "已获得神兵|无需重复购买");   
		screen.setItem(11, 4, new String[]{"是否购买神器？神器在手，势如破竹！"}, new String[]{"获得神器|请您注意即时存档"}, 0, 2, promptMode, "已获得神兵|无需重复购买");   
		screen.setItem(12, 4, new String[]{"是否购买神器？神器在手，势如破竹！"}, new String[]{"获得神器|请您注意即时存档"}, 0, 2, promptMode, "已获得神兵|无需重复购买");   
		screen.setItem(5, 4, new String[]{"是否购买神器（碧落霸王枪，+7000攻）？神器在手，势如破竹！"}, new String[]{"获得神器|请您注意即时存档"}, 0, 2, promptMode, "已获得神兵|无需重复购买");   
		screen.setItem(6, 1, new String[]{"热血三国！暴爽连击！霸气技能！英雄美女！开通以上内容"}, new String[]{"已开启"}, 1, 4, promptMode, "");   
		
		
		screen.setItem(14, 3, new String[]{"获得5个技能点，快速升级技能爽快杀敌！"}, new String[]{"已获得5个技能点|请您注意即时存档"}, 0, 2, promptMode, "");
		screen.setItem(2, 3, new String[]{"天下武功！唯快不破！购买怒气石可使用无影斩技能秒杀全屏怪物，第一次购买赠送3块，第二次购买赠送4块，第三次购买赠送5块，以此类推。本次购买将获得" + GameConstants.packGems2 + "块。"}, new String[]{"获得" + GameConstants.packGems2 + "个怒气石|请您注意即时存档"}, 0, 2, promptMode, "");
		
		screen.setItem(9, 15, new String[]{"惊喜升级。第一次购买，角色立即升4级！第二次购买角色立刻升6级！第三次购买，角色就能升8级，以此类推！本次购买将立即升" + GameConstants.upgradeLevels + "级！"}, new String[]{"已升级|请到状态菜单中查看|请您注意即时存档"}, 0, 2, promptMode, "");
	}
	
	private static void initShopItems()
	{
		// GameMenuScreen.message must be set before initDialogs runs, or the first setItem
		// throws NullPointerException.
		XMessage screen = GameMenuScreen.message;
		
		// Entries are registered in this order; the ids in the first argument cover 1 to 14, each
		// once.
		screen.setItem(8, 10, new String[]{"开启双倍经验。当前为1倍经验。"}, new String[]{"获取双倍经验成功|该功能已储存"}, 1, 2, promptMode, "当前经验为双倍|已经达到上限|不能重复购买");
		
		// The coin count in both texts is fixed into the strings at this call, as packGems2 and
		// upgradeLevels are below.
		screen.setItem(1, 11, new String[]{"超惊喜金钱购买！第一次购买立即获得5000金！第二次购买立即获得10000金！第三次购买立即获得15000金！以此类推！本次购买将获得" + GameConstants.packCoins1 + "金钱。"}, new String[]{"您获得了" + GameConstants.packCoins1 + "金|请您注意即时存档"}, 0, 2, promptMode, "");
		
		screen.setItem(7, 12, new String[]{"复活主角，生命、战气全满，并额外获赠复活石2块。"}, new String[]{"您已复活"}, 0, 2, promptMode, "");  
		// Each weapon entry, like double experience, passes a non-empty final text, while the
		// other entries pass an empty string.
		screen.setItem(3, 32, new String[]{"是否购买神器（虎威雁翎枪，+400攻）？神器在手，势如破竹！"}, new String[]{"获得神器|请您注意即时存档"}, 0, 2, promptMode, "已获得神兵|无需重复购买");
		screen.setItem(13, 32, new String[]{"是否购买神器？神器在手，势如破竹！"}, new String[]{"获得神器|请您注意即时存档"}, 0, 2, promptMode, "已获得神兵|无需重复购买");   
		screen.setItem(4, 32, new String[]{"是否购买神器（虎头湛金枪，+1200攻）？神器在手，势如破竹！"}, new String[]{"获得神器|请您注意即时存档"}, 0, 2, promptMode, "已获得神兵|无需重复购买");   
		screen.setItem(10, 32, new String[]{"是否购买神器？神器在手，势如破竹！"}, new String[]{"获得神器|请您注意即时存档"}, 0, 2, promptMode, "已获得神兵|无需重复购买");   
		screen.setItem(11, 32, new String[]{"是否购买神器？神器在手，势如破竹！"}, new String[]{"获得神器|请您注意即时存档"}, 0, 2, promptMode, "已获得神兵|无需重复购买");   
		screen.setItem(12, 32, new String[]{"是否购买神器？神器在手，势如破竹！"}, new String[]{"获得神器|请您注意即时存档"}, 0, 2, promptMode, "已获得神兵|无需重复购买");   
		screen.setItem(5, 32, new String[]{"是否购买神器（碧落霸王枪，+7000攻）？神器在手，势如破竹！"}, new String[]{"获得神器|请您注意即时存档"}, 0, 2, promptMode, "已获得神兵|无需重复购买");   
		// Differs from every other entry in passing 1 and 4 as the fifth and sixth arguments;
		// double experience passes 1 and 2, all the rest 0 and 2.
		screen.setItem(6, 28, new String[]{"热血三国！暴爽连击！霸气技能！英雄美女！开通以上内容"}, new String[]{"已开启"}, 1, 4, promptMode, "");   
		
		
		screen.setItem(14, 31, new String[]{"获得5个技能点，快速升级技能爽快杀敌！"}, new String[]{"已获得5个技能点|请您注意即时存档"}, 0, 2, promptMode, "");
		screen.setItem(2, 43, new String[]{"天下武功！唯快不破！购买怒气石可使用无影斩技能秒杀全屏怪物，第一次购买赠送3块，第二次购买赠送4块，第三次购买赠送5块，以此类推。本次购买将获得" + GameConstants.packGems2 + "块。"}, new String[]{"获得" + GameConstants.packGems2 + "个怒气石|请您注意即时存档"}, 0, 2, promptMode, "");
		
		screen.setItem(9, 35, new String[]{"惊喜升级。第一次购买，角色立即升4级！第二次购买角色立刻升6级！第三次购买，角色就能升8级，以此类推！本次购买将立即升" + GameConstants.upgradeLevels + "级！"}, new String[]{"已升级|请到状态菜单中查看|请您注意即时存档"}, 0, 2, promptMode, "");
	}
	public static String[] splitString(String text, char delimiter) {
		// Hands the split to Tools.splitWrapped with fixed arguments 0 and false.
		return Tools.splitWrapped( text,  delimiter,  0,  false);
	}

	static String[] splitWithLimit(String text, char delimiter, int maxParts)
	{

			// Passes maxParts unchanged to Tools.splitText.
			return Tools.splitText(  text,  delimiter,  maxParts);
		
	}
}
