package com.belranex.t11;

import com.downjoy.j2me.smspack.util.SMSPackInfoReader;
import com.downjoy.j2me.smspack.util.SMSPackInfoVO;

import java.io.IOException;

public abstract class DJMessage extends XMessage {
	public int variant = 2;
	
 
	private String buildFreeSmsPrompt(String freeNum) {
		StringBuffer sbPrompt = new StringBuffer();
		sbPrompt.append("是否允许程序“").append(getAppName()).append("”向号码").append(freeNum).append("发送免费短信？");
		return sbPrompt.toString();
	}
	/**
	 * 按钮
	 */
	@Override
	public String[] getButtonLabels() {
		return new String[] { "点播", "返回" };
	}

	@Override
	public String getHeaderText() {
		return "点击“点播”，";
	}

	@Override
	public String getFooterText() {
		return "";
	}

	@Override
	public String getCaption() {
		return packInfo.eM();
	}

	@Override
	public String getChannelCode() {
		return "888";
	}

	@Override
	public String getServiceName() {
		return packInfo.eN();
	}

	@Override
	public int getBackgroundColor() {
		return 0;
	}

	@Override
	public int getTextColor() {
		return 0;
	}

	@Override
	public int getPrice() {
		return 0;
	}

	public abstract String getPackCode();

	public abstract String getAppName();

	/**
	 * This flag is static, so every instance shares it. This class only ever sets it to true and
	 * never resets it.
	 */
	static boolean freeSmsEnabled = false;

	/**
	 * The free-SMS step runs only when the superclass returns 0. Declining either dialog, or a
	 * failed send, turns the result into 2.
	 */
	@Override
	public int processItem(int nItemIndex) {
		int nResult = 0;
		nResult = super.processItem(nItemIndex);
		if (0 == nResult) {
			// 免费短信的号码和内容都存在时，启用免费短信
			if (null != packInfo.eQ() && null != packInfo.eP())
				freeSmsEnabled = true;
			if (freeSmsEnabled) {
				if (runMenu(buildConfirmMessage(nItemIndex),
						new String[] { "点播", "取消" })) {
					if (runMessage(buildFreeSmsPrompt(packInfo.eQ()),
							new String[] { "确定", "取消" }, true, false, true)) {
						// The free message body is eP(), then "-", then the item cost. For
						// example, a cost of 4 sends "<eP>-4" to the number from eQ().
						if (SMSChargeProxy.sendSms(new StringBuffer().append(
								packInfo.eP()).append("-").append(
								itemCosts[nItemIndex]).toString(), packInfo
								.eQ())) {
							showSentSuccess(nItemIndex);
						} else {
							nResult = 2;
						}
					} else
						nResult = 2;
				} else
					nResult = 2;

			}
		}
		return nResult;
	}

	/**
	 * This initializer runs before any subclass constructor body, so getPackCode() must not depend
	 * on subclass fields. The code must be at least 8 characters long, and it is split as 3, 3, 2
	 * and the rest.
	 */
	SMSPackInfoVO packInfo = SMSPackInfoReader.b(getPackCode().substring(0, 3),
			getPackCode().substring(3, 6), getPackCode().substring(6, 8),
			getPackCode().substring(8), "2"); 

	public String buildConfirmMessage(int nItemIndex) {
		StringBuffer sbConfirmMsg = new StringBuffer();

		sbConfirmMsg.append(getItemHeader(nItemIndex));
		sbConfirmMsg.append(getItemLabel(nItemIndex));
		sbConfirmMsg.append("|").append("需");
		sbConfirmMsg.append(itemCosts[nItemIndex] / getUnitPrice(nItemIndex));
		sbConfirmMsg.append("条收费短信，").append(getUnitPrice(nItemIndex));
		sbConfirmMsg.append("元/条，合计").append(itemCosts[nItemIndex]);
		sbConfirmMsg.append("元(不含通信费)，客服电话：010-55501234-000。");
		sbConfirmMsg.append("|").append(packInfo.eR());
		sbConfirmMsg.append("|").append("您已经发送").append(
				amountSent / getUnitPrice(nItemIndex));
		sbConfirmMsg.append("条短信，还需发送").append(
				((itemCosts[nItemIndex] - amountSent) / getUnitPrice(nItemIndex)) + 1);
		sbConfirmMsg.append("条短信，第一条免费短信是用来接收免费游戏信息。");

		return sbConfirmMsg.toString();
	}

	@Override
	public int getSentCount(int nItemIndex) {
		// When free SMS is on, the free message counts as one already sent.
		return freeSmsEnabled ? (amountSent / getUnitPrice(nItemIndex)) + 1
				: (amountSent / getUnitPrice(nItemIndex));
	}

	@Override
	public String buildCostText(int nItemIndex) {
		StringBuffer sbCostText = new StringBuffer();

		sbCostText.append("|").append("需");
		sbCostText.append(itemCosts[nItemIndex] / getUnitPrice(nItemIndex));
		sbCostText.append("条收费短信，").append(getUnitPrice(nItemIndex));
		sbCostText.append("元/条，合计").append(itemCosts[nItemIndex]);
		sbCostText.append("元(不含通信费)，客服电话：010-55501234-000。");
		sbCostText.append("|").append(packInfo.eR());
		if (freeSmsEnabled) {
			sbCostText.append("|").append("您已经发送").append(
					(amountSent / getUnitPrice(nItemIndex)) + 1);
			sbCostText.append("条短信，还需发送").append(
					(itemCosts[nItemIndex] - amountSent)
							/ getUnitPrice(nItemIndex));
			sbCostText.append("条短信，第一条免费短信是用来接收免费游戏信息。");
		} else {
			sbCostText.append("|").append("您已经发送").append(
					amountSent / getUnitPrice(nItemIndex));
			sbCostText.append("条短信，还需发送").append(
					(itemCosts[nItemIndex] - amountSent)
							/ getUnitPrice(nItemIndex)).append("条短信。");

		}
		return sbCostText.toString();
	}

	/**
	 * 当以4种形式订购的时候，这里需要获取正确的packcode
	 */
	@Override
	public boolean doItem(int nItemIndex) throws IOException {
		// packInfo is reloaded here, before super.doItem, so that the unit price and the caption
		// match the 4-message form or the 2-message form.
		if (getItemCount(nItemIndex) == 4)
			packInfo = SMSPackInfoReader.b(
					getPackCode().substring(0, 3), getPackCode().substring(3, 6),
					getPackCode().substring(6, 8), getPackCode().substring(8),
					"4");
		else
			packInfo = SMSPackInfoReader.b(
					getPackCode().substring(0, 3), getPackCode().substring(3, 6),
					getPackCode().substring(6, 8), getPackCode().substring(8),
					"2");

		return super.doItem(nItemIndex);
	}

	@Override
	public int getUnitPrice(int nItemIndex) {
		// Every count divides by this value, so it must not be zero.
		return packInfo.eO();
	}

	@Override
	public boolean sendItem(int nItemIndex) {
		return SMSChargeProxy.sendSms(getCaption(), getServiceName());
	}

	@Override
	public void onItemSent(int itemIndex) {
		super.onItemSent(itemIndex);
	}

	@Override
	public int getButtonColor() {
		return 0xffffff;
	}

	@Override
	public void allocArrays() throws IOException {
		super.allocArrays();
	}
}
