package me.gall.verdandi;

import javax.microedition.lcdui.Display;

/**
 * 设备内容接口
 */
public interface IDevice {

	/**
	 * 设备是 JME 虚拟机
	 */
	int TYPE_JME_DEVICE = 0;

	/**
	 * 设备是 Android 虚拟机
	 */
	int TYPE_ANDROID_DEVICE = 1;

	/**
	 * Carrier display names, with CARRIER_OTHER and CARRIER_UNKNOWN kept as distinct values.
	 * Compare them with equals, because a name built at run time is a different instance.
	 */
	String CARRIER_CMCC = "中国移动";
	String CARRIER_TELECOM = "中国电信";
	String CARRIER_UNICOM = "中国联通";
	String CARRIER_OTHER = "其他运营商";
	String CARRIER_UNKNOWN = "未知运营商";

	/**
	 * 获取设备类型
	 * 
	 * @return 设备类型 0 表示 JME 设备，1 表示 Android 设备
	 */
	int getDeviceType();

	/**
	 * 获取设备的制造厂商
	 */
	String getDeviceManufacturer();

	/**
	 * 获取设备型号
	 */
	String getDeviceModel();

	/**
	 * 获取设备名
	 * 
	 * @return 设备名
	 */
	String getDeviceName();

	/**
	 * 获取设备屏幕的宽度
	 * 
	 * @return 屏幕宽度
	 */
	int getDeviceWidth();

	/**
	 * 获取设备屏幕的高度
	 * 
	 * @return 屏幕高度
	 */
	int getDeviceHeight();

	/**
	 * 获取设备版本
	 * 
	 * @return 设备版本
	 */
	String getDeviceVersion();

	/**
	 * 获取屏幕像素密度
	 * 
	 * @return 像素密度
	 */
	int getDeviceDensity();

	/**
	 * 获取 IMEI
	 * 
	 * @return IMEI
	 */
	String getDeviceIMEI();

	/**
	 * 获取 IMSI
	 * 
	 * @return IMSI
	 */
	String getDeviceIMSEI();

	/**
	 * 获取手机号码
	 * 
	 * @return 手机号码
	 */
	String getDevicePhoneNum();

	/**
	 * 获取当前 SIM 卡所属的运营商名称
	 * 
	 * @return 运营商名称
	 */
	String getCarrierName();

	String getAndroidID();

	/**
	 * 显示一个关于对话框
	 * 
	 * @param display
	 */
	void showAbout(Display display);

	/**
	 * Answers as a boolean only. A caller that needs the carrier or device details queries them
	 * separately.
	 */
	boolean isNetworkEnable();

	String getDeviceMAC();

	void showBarcode(String type);

	String gainBarcode();

}
