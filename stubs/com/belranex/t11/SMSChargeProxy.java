/*
 * All three senders ignore their arguments and answer with the one static flag that setPaid
 * writes.
 */
package com.belranex.t11;

/**
 * Stand-in for the SMS billing gateway the XMessage providers send their charge messages through
 * (sendSms, charge, chargeItem). No SMS can be sent here, so every send fails and nothing is
 * paid: each call answers false. Only a test's own call to setPaid(true) makes the gateway
 * report the message sent; no start, setting or property sets it.
 */
public class SMSChargeProxy {

    private static boolean paid = false;

    public static void setPaid(boolean value) {
        paid = value;
    }

    public static boolean sendSms(String content, String number) {
        return paid;
    }

    public static boolean charge(String caption, String serviceName, int gameCode, String channelCode,
            String productCode, int version, int itemType, Object listener) {
        return paid;
    }

    public static boolean chargeItem(String caption, String serviceName, int gameCode, String channelCode,
            String extraCode, int version, int itemType, Object listener) {
        return paid;
    }
}
