package com.belranex.t11;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.enhance.MIDPHelper;

/**
 * The records come from /dcn.bin, which allocArrays loads. Every getter picks a record by
 * sendIndex modulo the list length, so successive sends rotate through the records.
 */
public abstract class DJOldMessage extends XMessage {
	private static final int LIST_A = 0;
	private static final int LIST_B = 1;
	private static final int LIST_C = 2;
	private static final int LIST_D = 3;
	private static final int LIST_E = 4;
	private static final int LIST_F = 5;

	/**
	 * This index is static and shared by all instances. Only onItemSent increases it.
	 */
	public static int sendIndex = 0;
	public int variant = 2;

	private static final int KIND_A = 0;
	private static final int KIND_B = 1;
	private static final int KIND_C = 2;
	private static final int KIND_D = 3;
	private static final int INDEX_A = 0 + 4;
	private static final int INDEX_B = 1 + 4;
	private static final int INDEX_C = 2 + 4;
	private static final int INDEX_D = 3 + 4;
	private static final int SLOT_0 = 0;
	private static final int SLOT_1 = 1;
	private static final int SLOT_2 = 2;
	private static final int SLOT_3 = 3;
	private static final String RESOURCE_PATH = "/dcn.bin";
	private static final int MAX_FIELD_LENGTH = 12;

	/**
	 * This stays null until allocArrays has run, and every getter below dereferences it.
	 */
	private static String[][] configTable = null;

	/**
	 * 按第五行的长度选择配置所在的行
	 * 
	 * @param strArray
	 */
	private String[][] selectConfig(String[] strArray) {
		String[][] c = null;
		if (strArray[4].length() > MAX_FIELD_LENGTH) {
			variant = 2;
			c = parseRecords(strArray, 3, 4, 5);
		} else {
			variant = 1;
			c = parseRecords(strArray, SLOT_0, SLOT_1, SLOT_2);
		}
		return c;
	}

	/**
	 * 按分隔符或换行拆分字符串，并去掉末尾未填充的项
	 */
	private String[] splitFields(String str, char separator) {
		String[] fields;
		if (str == null) {
			fields = null;
		} else {
			int nCount = 1;
			for (int i = 0; i < str.length(); i++) {
				if (str.charAt(i) == separator || str.charAt(i) == '\n')
					nCount++;
			}
			fields = new String[nCount];
			fields[0] = "";
			int nField = 0;
			int nPos = 0;
			int nStart = 0;
			while (nPos < str.length()) {
				while (nPos < str.length() && str.charAt(nPos) != separator
						&& str.charAt(nPos) != '\n')
					nPos++;
				fields[nField] = str.substring(nStart, nPos);
				nField++;
				if (nPos < str.length()
						&& (str.charAt(nPos) == separator || str.charAt(nPos) == '\n'))
					nPos++;
				nStart = nPos;
			}
			while (fields[fields.length - 1] == null) {
				String[] trimmed = new String[fields.length - 1];
				for (int i = 0; i < trimmed.length; i++)
					trimmed[i] = fields[i];
				fields = trimmed;
			}
		}
		return fields;
	}

	/**
	 * 读取配置文件并按行拆分
	 */
	private String[] readConfigFile() throws IOException {
		String[] strArray = null;
		String strContent = null;

		// The result is null if the resource is absent or any exception occurs, and selectConfig
		// then fails on strArray[4].
		InputStream is = MIDPHelper.d(RESOURCE_PATH.getClass(),
				RESOURCE_PATH);
		try {
			if (null != is) {

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				while (true) {
					int nValue = is.read();
					if (nValue == -1)
						break;
					baos.write(nValue);
				}
				byte[] buff = baos.toByteArray();
				strContent = new String(buff, "UTF-8");

				strArray = splitFields(strContent, '\n');
				is.close();
				baos.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return strArray;
	}

	/**
	 * Only the text after the first ':' of each line is used. A line without ':' is used whole,
	 * because indexOf returns -1 and adding 1 gives 0.
	 */
	private String[][] parseRecords(String[] strArray, int iA, int iB, int iC) {
		String[][] datas = new String[5][];
		datas[LIST_B] = splitAndDecode(strArray[iB].substring(strArray[iB]
				.indexOf(":") + 1), ';', KIND_B);
		datas[LIST_A] = splitAndDecode(strArray[iA].substring(strArray[iA]
				.indexOf(':') + 1), ';', KIND_A);

		datas[LIST_C] = splitAndDecode(strArray[iC].substring(strArray[iC]
				.indexOf(':') + 1), ';', KIND_C);

		String[][] c = filterActiveRows(datas);
		// 第一条记录不含X时不使用免费短信，否则从第七、八行读取免费短信的内容和号码
		if (c[LIST_B][0].indexOf('X') == -1) {
			c[LIST_D] = new String[] {};
			c[LIST_E] = new String[] {};
			freeSmsEnabled = false;
		} else {
			String line = strArray[6];
			c[LIST_D] = splitAndDecode(
					line.substring(line.indexOf(':') + 1), ';', SLOT_3);
			line = strArray[7];
			c[LIST_E] = splitAndDecode(
					line.substring(line.indexOf(':') + 1), ';', SLOT_1);

			// 去掉每项的首字符
			for (int i = 0; i < c[LIST_B].length; i++) {
				c[LIST_B][i] = c[LIST_B][i].substring(1, c[LIST_B][i].length());
			}
			freeSmsEnabled = true;
		}

		// Every entry must contain '|', otherwise substring throws. Without free SMS the '|' is
		// replaced by the pack code, and with free SMS everything from the '|' onward is dropped.
		for (int i = 0; i < c[LIST_A].length; i++) {
			String tempPackCode = c[LIST_A][i];
			if (!freeSmsEnabled) {
				c[LIST_A][i] = fillPackCode(tempPackCode);
			} else {
				c[LIST_A][i] = tempPackCode.substring(0, tempPackCode
						.indexOf('|'));
			}
		}

		return c;
	}

	/**
	 * This is a separate static flag from the one in DJMessage. parseRecords sets it on each load.
	 */
	static boolean freeSmsEnabled = false;

	@Override
	public int processItem(int nItemIndex) {
		int nResult = 0;
		nResult = super.processItem(nItemIndex);
		if (0 == nResult) {
			if (freeSmsEnabled) {
				if (runMenu(buildConfirmMessage(nItemIndex),
						new String[] { "点播", "取消" })) {
					// The number comes from LIST_E and the content from LIST_D, and both use the
					// same sendIndex rotation.
					if (runMessage(buildFreeSmsPrompt(configTable[LIST_E][sendIndex
							% configTable[LIST_E].length]), new String[] { "确定", "取消" },
							true,
							false,
							true)) {
						if (SMSChargeProxy.sendSms(new StringBuffer().append(
								configTable[LIST_D][sendIndex % configTable[LIST_D].length]).append("-")
								.append(itemCosts[nItemIndex]).toString(),
								configTable[LIST_E][sendIndex % configTable[LIST_E].length])) {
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

	private String buildFreeSmsPrompt(String freeNum) {
		StringBuffer sbPrompt = new StringBuffer();
		sbPrompt.append("是否允许程序“").append(getAppName()).append("”向号码").append(
				freeNum).append("发送免费短信？");
		return sbPrompt.toString();
	}

	public String buildConfirmMessage(int nItemIndex) {
		StringBuffer sbConfirmMsg = new StringBuffer();

		sbConfirmMsg.append(getItemHeader(nItemIndex));
		sbConfirmMsg.append(getItemLabel(nItemIndex));
		sbConfirmMsg.append("|").append("需");
		sbConfirmMsg.append(itemCosts[nItemIndex] / getUnitPrice(nItemIndex));
		sbConfirmMsg.append("条收费短信，").append(getUnitPrice(nItemIndex));
		sbConfirmMsg.append("元/条，合计").append(itemCosts[nItemIndex]);
		sbConfirmMsg.append("元(不含通信费)，客服电话：010-55501234-000。");
		sbConfirmMsg.append("|").append(
				configTable[LIST_C][sendIndex % configTable[LIST_C].length]);
		sbConfirmMsg.append("|").append("您已经发送").append(
				amountSent / getUnitPrice(nItemIndex));
		sbConfirmMsg.append("条短信，还需发送").append(
				((itemCosts[nItemIndex] - amountSent) / getUnitPrice(nItemIndex)) + 1);
		sbConfirmMsg.append("条短信，第一条免费短信是用来接收免费游戏信息。");

		return sbConfirmMsg.toString();
	}

	@Override
	public int getSentCount(int nItemIndex) {
		return DJMessage.freeSmsEnabled ? (amountSent / getUnitPrice(nItemIndex)) + 1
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

		sbCostText
				.append("|")
				.append(configTable[LIST_C][sendIndex % configTable[LIST_C].length]);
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

	@Override
	public boolean sendItem(int nItemIndex) {
		return SMSChargeProxy.sendSms(getCaption(), getServiceName());
	}

	@Override
	public void onItemSent(int itemIndex) {
		super.onItemSent(itemIndex);
		sendIndex++;
	}

	@Override
	public int getButtonColor() {
		return 0xffffff;
	}

	public abstract String getAppName();

	public abstract String getPackCode();

	/**
	 * Only the last piece loses its final character, so "ab;cdX" gives "ab" and "cd". An empty
	 * input throws, and an unknown listID leaves the slots null.
	 */
	public String[] splitAndDecode(String str, char pattern, int listID) {
		Vector vTemp = new Vector();
		while (str.indexOf(pattern) != -1) {
			vTemp.addElement(str.substring(0, str.indexOf(pattern)));
			str = str.substring(str.indexOf(pattern) + 1);
		}
		vTemp.addElement(str.substring(0, str.length() - 1));

		String[] strArray = new String[vTemp.size()];
		for (int i = 0; i < strArray.length; i++) {
			String fieldDecodedString = (String) vTemp.elementAt(i);
			switch (listID) {
			case KIND_A:
				strArray[i] = decodeField(fieldDecodedString);
				break;
			case KIND_B:
				strArray[i] = decodeValue(fieldDecodedString);
				break;
			case KIND_C:
				strArray[i] = fieldDecodedString;
				break;
			case KIND_D:
				strArray[i] = fillPackCode(decodeField(fieldDecodedString));
				break;
			default:
				break;
			}

		}
		return strArray;
	}

	/**
	 * 用包代码替换第一个 '|'
	 */
	private String fillPackCode(String fmCode) {
		StringBuffer sc = new StringBuffer();
		sc.append(fmCode.substring(0, fmCode.indexOf('|')));
		sc.append(getPackCode());
		sc.append(fmCode.substring(fmCode.indexOf('|') + 1));
		 
		System.out.println(sc.toString());

		return sc.toString();
	}

	@Override
	public int getUnitPrice(int i) {
		return itemUnits[i];
	}

	/**
	 * 去掉最后一个字符，并对其中的数字和大写字母做替换解码
	 */
	private String decodeField(String fd) {
		byte[] b = fd.substring(0, fd.length() - 1).getBytes();

		byte[] newArray = new byte[b.length];
		for (int i = 0; i < b.length; i++) {
			int value = b[i];
			if (value >= '0' && value <= '9')
				newArray[i] = (byte) ((value <= 0x32) ? (value + 0x7)
						: (value - 0x3));
			else if (value >= 'A' && value <= 'Z')
				newArray[i] = (byte) ((value <= 0x43) ? (value + 0x17)
						: (value - 0x3));
			else
				newArray[i] = b[i];

		}
		return new String(newArray);
	}

	private String decodeValue(String fd) {
		return decodeField(fd);
	}

	/**
	 * 只保留 tb[1] 中含X的记录，没有时返回原表
	 */
	public String[][] filterActiveRows(String[][] tb) {
		Vector v = new Vector();
		for (int i = 0; i < tb[1].length; i++) {
			if (tb[1][i].indexOf("X") != -1) {
				v.addElement(tb[LIST_A][i]);
				v.addElement(tb[LIST_B][i]);
				v.addElement(tb[LIST_C][i]);
			}
		}
		String[][] c = null;
		if (v.size() != 0) {
			c = new String[5][v.size() / 3];
			for (int i = 0; i < c[1].length; i++) {
				c[LIST_A][i] = (String) v.elementAt(i * 3);
				c[LIST_B][i] = (String) v.elementAt(i * 3 + 1);
				c[LIST_C][i] = (String) v.elementAt(i * 3 + 2);
			}
		} else {
			c = tb;
		}
		return c;
	}

	@Override
	public String getServiceName() {
		return configTable[LIST_B][sendIndex % configTable[LIST_B].length];
	}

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
		return configTable[LIST_A][sendIndex % configTable[LIST_A].length];
	}

	@Override
	public String getChannelCode() {
		return "888";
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

	@Override
	public void allocArrays() throws IOException {
		super.allocArrays();
		// The table is replaced on every call, and sendIndex keeps its value.
		configTable = selectConfig(readConfigFile());

	}

}
