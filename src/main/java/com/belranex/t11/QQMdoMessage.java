/*
 * White-button XMessage whose sendItem returns SMSChargeProxy.sendSms for caption and service
 * name; subclasses give each item id a type.
 */
package com.belranex.t11;

public abstract class QQMdoMessage extends XMessage {

	public abstract int getItemType(int itemId);

	@Override
	public int getButtonColor() {
		return 0xffffff;
	}

	// 计费短信：内容为产品代码，发往服务号码
	@Override
	public boolean sendItem(int choice) {
		return SMSChargeProxy.sendSms(getCaption(), getServiceName());
	}
}
