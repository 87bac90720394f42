package com.belranex.t11;

public abstract class BeiweiM3Message extends XMessage {

	public int variant = 1;

	/**
	 * 北卫M3 的 按钮不同
	 */
	public String[] confirmLabels = { "确认", "取消" };

	@Override
	public String[] getButtonLabels() {
		return new String[] { "确认", "返回" };
	}

	@Override
	public int getButtonColor() {
		return 0xffffff;
	}

	/**
	 * The pieces are joined with '|'. The message count is the item cost divided by the unit
	 * price, with integer division. For example, a cost of 6 at 2 per message gives 3 messages,
	 * and with amountSent 2 the prompt asks for message 2.
	 */
	@Override
	public String buildCostText(int nItemIndex) {
		StringBuffer sbCostText = new StringBuffer();

		sbCostText.append("信息费").append(getUnitPrice(nItemIndex));
		sbCostText.append("元/条（共");
		sbCostText.append(itemCosts[nItemIndex] / getUnitPrice(nItemIndex));
		sbCostText.append("条，合计");
		sbCostText.append(itemCosts[nItemIndex]).append("元）");

		sbCostText.append("|");
		sbCostText.append(new StringBuffer().append("需支付")
				.append(itemCosts[nItemIndex]).append("元,共需发送")
				.append((itemCosts[nItemIndex] / getUnitPrice(nItemIndex)))
				.append("条扣费短信，请点击确认发送第")
				.append((amountSent / getUnitPrice(nItemIndex)) + 1).append("条。")
				.toString());
		sbCostText.append("|").append(getFootnote());

		return sbCostText.toString();
	}

	/**
	 * 获取备注
	 */
	public abstract String getFootnote();

	/**
	 * 计费附加代码
	 */
	public abstract String getExtraCode();

	@Override
	public boolean sendItem(int nItemIndex) {
		return SMSChargeProxy.chargeItem(getCaption(), getServiceName(),
				getBottomBarHeight(), getChannelCode(), getExtraCode(),
				getVersion(), itemTypes[nItemIndex], null);
	}
}
