package com.downjoy.j2me.smspack.util;

/**
 * Stand-in for the Downjoy SMS-pack SDK's pack description, as SMSPackInfoReader hands it to
 * DJMessage: eM the charge message's text, eN the number it goes to, eO the price of one message
 * (yuan), eP / eQ the free message's text and number (null when the pack has none), eR the
 * pack's notice line.
 */
public class SMSPackInfoVO {

    String content;
    String number;
    int unitPrice;
    String freeContent;
    String freeNumber;
    String notice;

    public String eM() {
        return content;
    }

    public String eN() {
        return number;
    }

    public int eO() {
        return unitPrice;
    }

    public String eP() {
        return freeContent;
    }

    public String eQ() {
        return freeNumber;
    }

    public String eR() {
        return notice;
    }
}
