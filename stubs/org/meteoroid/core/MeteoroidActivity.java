package org.meteoroid.core;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;

import android.app.Activity;
import android.os.Bundle;

import org.microemu.app.Headless;
import org.microemu.util.JadMidletEntry;
import org.microemu.util.JadProperties;

/**
 * Stands for the activity of the Android J2ME runtime (Meteoroid) the game was packed with, a host
 * program not rebuilt here. On create it starts the app's MIDlet, the class named by MIDlet-1 of
 * the app's descriptor (device/xmidlet.jad on the class path), and hands the running of it on to
 * MicroEmulator as the game's own MicroEmulator start does: in-process, headless, on the 360x360
 * device (device/device.xml), with the descriptor's app properties.
 */
public class MeteoroidActivity extends Activity {

    /** The app's descriptor on its class path. */
    public static final String JAD = "/device/xmidlet.jad";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        URL jad = MeteoroidActivity.class.getResource(JAD);
        JadProperties properties = new JadProperties();
        String path;
        try {
            InputStream in = jad.openStream();
            properties.read(in);
            in.close();
            // MicroEmulator takes the properties JAD as a file path
            path = new File(jad.toURI()).getPath();
        } catch (IOException | URISyntaxException e) {
            throw new RuntimeException("cannot read " + jad, e);
        }
        String midlet = ((JadMidletEntry) properties.getMidletEntries().elementAt(0)).getClassName();
        Headless.main(new String[] { "--appclassloader", "system", "-d", "device/device.xml",
                "--propertiesjad", path, midlet });
    }
}
