/*
 * White-button XMessage whose sendItem returns SMSChargeProxy.sendSms for its caption and service
 * name; subclasses also supply a MIDlet.
 */
package com.belranex.t11;

import javax.microedition.midlet.MIDlet;

public abstract class QQCMSMessage extends XMessage {

	public abstract MIDlet getMainMidlet();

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
