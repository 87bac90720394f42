package com.belranex.t11;

import com.belranex.t11.net.XNetWork;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class X6BoxNetMessage extends XMessage {

	private static final boolean DEBUG = true;
	private static final int maxRetries = 2;

	// Net work state
	public static XNetWork netWork;
	private static final int stateIdle = 0;
	private static final int stateLoading = 1;

	private static final int modeSingle = 0;
	private static final int modeDouble = 1;
	private static final int modeTriple = 2;

	// 超时时间
	private static final int timeoutTicks = 30 * 20;

	private static final String[][] loadingMessages = {
		{"网络连接中"},{".数据下载中."},{"..数据下载中.."}
	};

	public static String host = "wap.portal.example";
	public static String path = "youxi7/65531.asp";

	public boolean activated = false;

	public X6BoxNetMessage() {
		netWork = new XNetWork();
	}

	/**
	 * 执行HTTP访问 返回报文内容.(equal to html or wml or so)
	 */
	private byte[] fetch(String address, String domainName, boolean WAPMode, String requestMethod) {
		return fetchWithRetry(address, domainName, WAPMode, requestMethod, -1);
	}

	/**
	 * 执行HTTP访问 返回报文内容.(equal to html or wml or so)
	 */
	private byte[] fetchWithRetry(String address, String domainName, boolean WAPMode, String requestMethod, int maxRetries) {
		netWork.setAddress(address);
		netWork.setDomainName(domainName);
		netWork.setWapMode(WAPMode);
		netWork.setRequestMethod(requestMethod);
		netWork.setState(stateLoading);
		netWork.setMaxRetries(maxRetries);
		new Thread(netWork).start();

		int tick = 0;
		while (tick < timeoutTicks) {
			switch (netWork.getState()) {
			case stateLoading:
				beginFrame();
				drawDialog(loadingMessages[(tick / 10) % loadingMessages.length], new String[]{ "", ""});
				tick++;
				repaint();
				continue;
			case 3:
				return netWork.getResponseBody();
			case 4:
				runMessage("CODE : " + XNetWork.responseCode, buttonLabels, true, true, true);
				return null;
			default:
				continue;
			}
		}

		// 超时后终止网络访问
		netWork.setState(2);
		return null;
	}

	/**
	 * 执行HTTP访问 返回报文内容.(equal to html or wml or so)
	 */
	private byte[] fetchUrl(String url, boolean WAPMode, String requestMethod) {
		return fetchUrlWithRetry(url, WAPMode, requestMethod, -1);
	}

	/**
	 * 执行HTTP访问 返回报文内容.(equal to html or wml or so)
	 */
	private byte[] fetchUrlWithRetry(String url, boolean WAPMode, String requestMethod, int maxRetries) {
		url = url.substring(url.indexOf("http://") + 7);
		String domainName = url.substring(0, url.indexOf("/"));
		url = url.substring(url.indexOf("/") + 1);
		return fetchWithRetry(url, domainName, WAPMode, requestMethod, maxRetries);
	}

	/**
	 * 解析HTTP访问后的报文内容 取得指定头中的域名和地址
	 */
	private String[] splitHeader(byte[] data, String header) {
		String[] ret = null;
		try {
			String body = new String(data);
			body = body.substring(body.indexOf(header) + header.length());
			body = body.substring(0, body.indexOf(new String(new byte[]{13, 10}))).trim();
			// 取得安装/下载地址和通知地址
			body = body.substring(body.indexOf("http://") + 7);
			String domainName = body.substring(0, body.indexOf("/"));
			String address = body.substring(body.indexOf("/") + 1);
			ret = new String[] {domainName, address};

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return ret;
	}

	private void showMessage(String message) {
		runMessage(message, buttonLabels, true, false, true);
	}

	/**
	 * for J2ME
	 * <p>
	 * 执行安装操作
	 * <p>
	 * 从描述文件中取得JAR地址并下载, 返回描述文件中的通知地址
	 */
	private String[] installJar(String address) {
		netWork.init();
		byte[] body = fetchUrl(address, true, "GET");
		String[] jarInfo = null;
		String[] notifyInfo = null;

		if (body != null) {
			jarInfo = splitHeader(body, "MIDlet-Jar-URL: ");
			notifyInfo = splitHeader(body, "MIDlet-Install-Notify: ");

			// 安装JAR文件
			if (jarInfo != null) {
				fetchWithRetry(jarInfo[1], jarInfo[0], true, "GET", 10);
			}

			if (notifyInfo != null) {
				return notifyInfo;
			}
		}

		return null;
	}

	/**
	 * 显示HTTP访问后的报文内容
	 */
	private String[] parseResponse(byte[] data) {
		String[] ret = new String[3];

		String body = new String(data);
		showMessage(body);

		return ret;
	}

	private String[] getDefaultSource() {
		String host = "live.monternet.com";
		String path = "home/subject/olygame/po1/singlepage/20081016/16133_1020item_1.shtml";

		return new String[]{ host, path };
	}

	private String[] loadDefaultSource() {
		String[] server = getDefaultSource();
		String domainName = server[0];
		String address = server[1];
		netWork.init();
		byte[] body = fetch(address, domainName, true, "GET");
		String[] response = null;

		if (body != null) {
			response = parseResponse(body);
		} else {
			runMessage("网络连接有问题，请检查网络。", new String[]{"确定", ""}, false, true, true);
		}

		return response;
	}

	/**
	 * 通知服务器访问操作
	 * <p>
	 * 向通知地址发送成功消息
	 */
	private boolean submitPayment(String domainName, String address) {
		netWork.init();
		byte[] body = ("900 Success").getBytes();
		netWork.setRequestBody(body);
		body = fetch(address, domainName, true, "POST");

		// 通知服务器失败
		if (body == null && XNetWork.responseCode != 200) {
			runMessage("网络连接有问题，请检查网络。（通知服务器下载成功失败！）", new String[]{"确定", ""}, false, true, true);
			return false;
		}

		saveRecord();
		return true;
	}

	public abstract boolean checkLicense();

	@Override
	public String getCaption() {
		return null;
	}

	@Override
	public String getServiceName() {
		return null;
	}

	@Override
	public String buildCostText(int choice) {
		return "您将使用联网计费激活正版产品，需一次性支付" + itemCosts[choice] + "元（产品使用过程中可能会产生GPRS流量费，该费用由运营商收取。网络连接方式请选择“移动梦网”方式。），确定将开始享受服务，取消则不扣费。";
	}

	@Override
	public boolean doItem(int choice) throws IOException {
		if (activated) {
			return true;
		}
		return handleItem(choice);
	}

	@Override
	public int getButtonColor() {
		return 0xffffff;
	}

	// 下载并安装，始终返回false
	@Override
	public boolean sendItem(int choice) {
		String[] info = loadDefaultSource();
		if (info != null) {
			fetchUrlWithRetry(info[0], true, "GET", 10);
			fetchUrlWithRetry(info[1], true, "GET", 10);

			installJar(info[2]);
		}

		return false;
	}

	@Override
	public void writeState(DataOutputStream ds) throws IOException {
		super.writeState(ds);
		ds.writeBoolean(activated);
	}

	@Override
	public void readState(DataInputStream is) throws IOException {
		super.readState(is);
		activated = is.readBoolean();
	}
}
