package me.gall.verdandi;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;

/**
 * Stands for the SDK of the Android J2ME runtime the game was packed with (me.gall.verdandi), a
 * host library not rebuilt here. getDeviceUtil() hands out a plain IDevice that answers from what
 * this machine and its MIDP host (MicroEmulator) can tell; what it cannot tell (phone numbers,
 * SIM, carrier) is answered as unknown.
 */
public class APIBridge {

    private static IDevice device;

    public static IDevice getDeviceUtil() throws APINotAvailableException {
        if (device == null) {
            device = new Device();
        }
        return device;
    }

    private static class Device implements IDevice {

        public int getDeviceType() {
            return "Dalvik".equals(System.getProperty("java.vm.name")) ? TYPE_ANDROID_DEVICE : TYPE_JME_DEVICE;
        }

        public String getDeviceManufacturer() {
            return System.getProperty("java.vm.vendor");
        }

        public String getDeviceModel() {
            return System.getProperty("os.arch");
        }

        public String getDeviceName() {
            return System.getProperty("microedition.platform");
        }

        public int getDeviceWidth() {
            return DeviceFactory.getDevice().getDeviceDisplay().getFullWidth();
        }

        public int getDeviceHeight() {
            return DeviceFactory.getDevice().getDeviceDisplay().getFullHeight();
        }

        public String getDeviceVersion() {
            return System.getProperty("os.version");
        }

        public int getDeviceDensity() {
            // dots per inch of the screen; a machine with no screen has none to tell
            return GraphicsEnvironment.isHeadless() ? 0 : Toolkit.getDefaultToolkit().getScreenResolution();
        }

        // no phone, SIM or Android ID on this machine
        public String getDeviceIMEI() {
            return null;
        }

        public String getDeviceIMSEI() {
            return null;
        }

        public String getDevicePhoneNum() {
            return null;
        }

        public String getCarrierName() {
            return CARRIER_UNKNOWN;
        }

        public String getAndroidID() {
            return null;
        }

        /**
         * Shows the game's name, version and vendor from its app properties; the alert's dismiss
         * command (a soft key) goes back to what was shown before.
         */
        public void showAbout(Display display) {
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            String name = midlet.getAppProperty("MIDlet-Name");
            Alert about = new Alert(name, name + " " + midlet.getAppProperty("MIDlet-Version") + "\n"
                    + midlet.getAppProperty("MIDlet-Vendor"), null, AlertType.INFO);
            about.setTimeout(Alert.FOREVER);
            display.setCurrent(about, display.getCurrent());
        }

        public boolean isNetworkEnable() {
            return getNetworkInterface() != null;
        }

        public String getDeviceMAC() {
            NetworkInterface nif = getNetworkInterface();
            byte[] mac = null;
            try {
                mac = nif == null ? null : nif.getHardwareAddress();
            } catch (SocketException e) {
                e.printStackTrace();
            }
            if (mac == null) {
                return null;
            }
            StringBuffer text = new StringBuffer();
            for (int i = 0; i < mac.length; i++) {
                text.append(i == 0 ? "" : ":").append(Integer.toHexString((mac[i] & 0xff) | 0x100).substring(1));
            }
            return text.toString();
        }

        // no barcode scanner on this machine: nothing is shown and nothing is scanned
        public void showBarcode(String type) {
        }

        public String gainBarcode() {
            return null;
        }

        /** The first network interface that is up and not the loopback, or null. */
        private static NetworkInterface getNetworkInterface() {
            try {
                Enumeration e = NetworkInterface.getNetworkInterfaces();
                while (e != null && e.hasMoreElements()) {
                    NetworkInterface nif = (NetworkInterface) e.nextElement();
                    if (nif.isUp() && !nif.isLoopback()) {
                        return nif;
                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
