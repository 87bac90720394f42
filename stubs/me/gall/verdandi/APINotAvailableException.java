package me.gall.verdandi;

/**
 * Stands for the exception of the Android J2ME runtime's SDK (me.gall.verdandi): thrown by
 * APIBridge when the runtime cannot hand out the asked API. Checked: callers catch it around
 * APIBridge.getDeviceUtil().
 */
public class APINotAvailableException extends Exception {
}
