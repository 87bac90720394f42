package com.belranex.t11;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

public abstract class X6M3Message extends XMessage {

	private static final int channelFirst = 0;
	private static final int channelSecond = 1;
	private static final int channelThird = 2;
	private static final int channelFourth = 3;
	private static final int channelFifth = 4;
	private static final int channelCount = 5;

	private static final int flagOn = 1;
	private static final int flagOff = 0;

	private static final String[][] smsCodes = {
		{ "X875 ", "10661098" },
		{ "8827 ", "106698812" },
		{ "8086 ", "10660122036" },
		{ "X875 ", "10661098" },
		{ "6811 ", "10669516" },
	};
	// {每日上限, 每月上限}
	private static final int[][] dailyLimits = {
		{ 100, 100 },
		{ 15, 30 },
		{ 30, 40 },
		{ 15, 30 },
		{ 100, 100 },
	};
	private static final String[][] operatorInfo = {
		{ "星河互娱", "短信互动", "4000000001" },
		{ "云帆网络", "咨询中心", "010-00000002" },
		{ "晨光数码", "游戏风云榜", "4000000003" },
		{ "星河互娱", "短信互动", "4000000001" },
		{ "远景信息", "短信互动", "4000000001" },
	};

	private static int lastYear = 0;
	private static int lastMonth = 0;
	private static int lastDay = 0;
	private static int[] dailyCounts = new int[5];
	private static int[] monthlyCounts = new int[5];

	private static int[] providerOrder = { 1, 2, 0 };

	public int price = 1;
	public String[] buttons = new String[]{ "点播", "返回" };
	private int currentIndex = 0;

	boolean sent = false;

	private int[] routesFor(String smsc) {
		int[] route = null;

		if (smsc != null && !smsc.equals("")) {
			if (parseNumberPrefix(smsc) == 138) {
				route = routesForSmsc(smsc);
			} else {
				route = defaultRoutes(smsc);
			}
		} else {
			route = new int[]{ 2 };
		}

		return route;
	}

	private int[] defaultRoutes(String smsc) {
		return new int[]{4};
	}

	/**
	* 根据SMSC代码取得通道线路.
	*/
	private int[] routesForSmsc(String smsc) {
		int[] ret;
		switch (parseCodeSuffix(smsc)) {
			case 1:
				ret = new int[]{1, 2, 0};
				break;
			case 10:
			case 22:
			case 23:
			case 28:
			case 31:
			case 33:
			case 37:
			case 39:
			case 70:
			case 77:
			case 79:
			case 81:
			case 82:
			case 83:
			case 95:
				ret = new int[]{1};
				break;
			case 20:
			case 25:
			case 29:
			case 51:
			case 52:
			case 66:
			case 75:
			case 76:
			case 91:
			case 93:
			case 94:
				ret = new int[]{0};
				break;
			case 21:
			case 47:
			case 48:
			case 69:
			case 73:
			case 74:
			case 87:
			case 88:
				ret = new int[]{2};
				break;
			case 27:
			case 71:
			case 72:
				ret = new int[]{3};
				break;
			case 34:
			case 35:
			case 45:
			case 55:
			case 56:
			case 85:
				ret = new int[]{0, 1, 2};
				break;
			case 53:
			case 54:
			case 63:
				switch (parseCodeMiddle(smsc)) {
					case 634:
						ret = new int[]{1, 2};
						break;
					default:
						ret = new int[]{0, 1, 2};
						break;
				}
				break;
			case 57:
			case 58:
				ret = new int[]{0, 2};
				break;
			case 89:
				switch (parseSingleDigit(smsc)) {
					case 1:
						ret = new int[]{0, 2};
						break;
					case 8:
						ret = new int[]{0, 1, 2};
						break;
					default:
						ret = new int[]{0, 2};
						break;
				}
				break;
			case 90:
			case 99:
				ret = new int[]{1, 0};
				break;
			default:
				ret = new int[]{1, 2};
				break;
		}

		return ret;
	}

	/**
	* 根据SMSC取得号码段代码.
	*/
	private int parseNumberPrefix(String smsc) {
		int ret = 0;
		try {
			ret = Integer.parseInt(smsc.substring(smsc.length() - 11, smsc.length() - 8));
			System.out.println(smsc + " " + ret);
		} catch (Exception e) {
		}

		return ret;
	}

	/**
	* 根据SMSC取得倒数第六、五位.
	*/
	private int parseCodeSuffix(String smsc) {
		int ret = 0;
		try {
			ret = Integer.parseInt(smsc.substring(smsc.length() - 6, smsc.length() - 4));
			System.out.println(smsc + " " + ret);
		} catch (Exception e) {
		}

		return ret;
	}

	/**
	* 根据SMSC取得倒数第四位.
	*/
	private int parseSingleDigit(String smsc) {
		int ret = 0;
		try {
			ret = Integer.parseInt(smsc.substring(smsc.length() - 4, smsc.length() - 3));
			System.out.println(smsc + " " + ret);
		} catch (Exception e) {
		}

		return ret;
	}

	/**
	* 根据SMSC取得倒数第六至第四位.
	*/
	private int parseCodeMiddle(String smsc) {
		int ret = 0;
		try {
			ret = Integer.parseInt(smsc.substring(smsc.length() - 6, smsc.length() - 3));
			System.out.println(smsc + " " + ret);
		} catch (Exception e) {
		}

		return ret;
	}

	private void resetDailyCounts() {
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		if (year != lastYear || month != lastMonth) {
			for (int i = 0; i < dailyCounts.length; i++) {
				dailyCounts[i] = 0;
				monthlyCounts[i] = 0;
			}
		} else if (day != lastDay) {
			for (int i = 0; i < dailyCounts.length; i++) {
				dailyCounts[i] = 0;
			}
		}

		lastYear = year;
		lastMonth = month;
		lastDay = day;
	}

	private int nextProvider(int[] providers) {
		int startIndex = currentIndex;
		do {
			currentIndex++;
			currentIndex %= providers.length;
			if (startIndex == currentIndex) {
				break;
			}
		} while (monthlyCounts[providers[currentIndex]] >= dailyLimits[providers[currentIndex]][1]
				|| dailyCounts[providers[currentIndex]] >= dailyLimits[providers[currentIndex]][0]);

		return currentIndex;
	}

	@Override
	public String[] getButtonLabels() {
		return new String[]{ "点播", "返回" };
	}

	@Override
	public String getCaption() {
		return smsCodes[providerOrder[currentIndex]][0];
	}

	@Override
	public String getServiceName() {
		return smsCodes[providerOrder[currentIndex]][1];
	}

	@Override
	public String buildCostText(int choice) {

		StringBuffer buffer = new StringBuffer();
		buffer.append("需支付");
		buffer.append(itemCosts[choice]);
		if (amountSent < itemCosts[choice]) {
			buffer.append("元，共需要发送");
			buffer.append(itemCosts[choice] / getUnitPrice(choice));
			buffer.append("条扣费短信，信息费");
			buffer.append(getUnitPrice(choice));
			buffer.append("元/条（共");
			buffer.append(itemCosts[choice] / getUnitPrice(choice));
			buffer.append("条，合计");
			buffer.append(itemCosts[choice]);
			buffer.append("元，不含通信费）请点击点播发送第");
			buffer.append(amountSent / getUnitPrice(choice) + 1);
			buffer.append("条。|");
			buffer.append(providerNotice());
		} else {
			buffer.append("元。您本游戏中短信账户余额为");
			buffer.append(amountSent);
			buffer.append("元。点击确认无需发送短信即可完成本次支付，费用在本游戏短信账户余额中扣除。");
		}

		return buffer.toString();
	}

	@Override
	public boolean sendItem(int choice) {
		sent = SMSChargeProxy.charge(getCaption(), getServiceName(), getBottomBarHeight(), getChannelCode(), getProductCode(), getVersion(), itemTypes[choice], null);
		if (sent) {
			resetDailyCounts();
			dailyCounts[providerOrder[currentIndex]] += price;
			monthlyCounts[providerOrder[currentIndex]] += price;
			currentIndex = nextProvider(providerOrder);
		}

		return sent;
	}

	@Override
	public void writeState(DataOutputStream ds) throws IOException {
		super.writeState(ds);
		ds.writeInt(currentIndex);
		ds.writeInt(lastYear);
		ds.writeInt(lastMonth);
		ds.writeInt(lastDay);
		for (int index = 0; index < dailyCounts.length; index++) {
			ds.writeInt(dailyCounts[index]);
			ds.writeInt(monthlyCounts[index]);
		}
	}

	@Override
	public void loadRecord() {
		super.loadRecord();
		resetDailyCounts();
	}

	@Override
	public int getButtonColor() {
		return 0xffffff;
	}

	@Override
	public void allocArrays() throws IOException {
		super.allocArrays();

		String smsc = System.getProperty("wireless.messaging.sms.smsc");
		providerOrder = routesFor(smsc);
	}

	/**
	 * 计费产品代码
	 */
	public abstract String getProductCode();

	public String providerNotice() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("您将选择使用由");
		buffer.append(operatorInfo[providerOrder[currentIndex]][0]);
		buffer.append("公司提供的");
		buffer.append(operatorInfo[providerOrder[currentIndex]][1]);
		buffer.append("业务，信息费");
		buffer.append(price);
		buffer.append("元/条，不含通信费，继续点播开始享受服务，返回则不扣费。客服电话：");
		buffer.append(operatorInfo[providerOrder[currentIndex]][2]);

		return buffer.toString();
	}

	@Override
	public void readState(DataInputStream is) throws IOException {
		super.readState(is);
		currentIndex = is.readInt();
		lastYear = is.readInt();
		lastMonth = is.readInt();
		lastDay = is.readInt();
		for (int index = 0; index < dailyCounts.length; index++) {
			dailyCounts[index] = is.readInt();
			monthlyCounts[index] = is.readInt();
		}
	}
}
