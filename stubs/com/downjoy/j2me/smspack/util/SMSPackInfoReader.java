package com.downjoy.j2me.smspack.util;

/**
 * Stand-in for the Downjoy SMS-pack SDK's reader. b(a, b, c, d, count) describes the pack named
 * by the pieces of a pack code (DJMessage splits it 3, 3, 2 and the rest) in its count-message
 * form: the charge message's text is the pack code followed by the form. The SDK's table of
 * gateway numbers is not here, so the pack has no number (nothing can be sent: unpaid) and no
 * free message; each message is billed at 1 yuan, so a form of count messages costs count yuan.
 */
public class SMSPackInfoReader {

    public static SMSPackInfoVO b(String a, String b, String c, String d, String count) {
        SMSPackInfoVO info = new SMSPackInfoVO();
        info.content = a + b + c + d + count;
        info.number = null;
        info.unitPrice = 1;
        info.freeContent = null;
        info.freeNumber = null;
        info.notice = "本次订购共" + count + "条短信，每条1元。";
        return info;
    }
}
