package javax.microedition.enhance;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the resource helper of the Android J2ME runtime the game was packed with.
 * d(Class, String) opens a resource of the game; the class handed in is often String's, whose
 * loader does not see the game, so the resource is looked up on the game's own class path. As the
 * runtime's resource streams do, the stream is held in memory, so skip(n) skips the full count.
 */
public class MIDPHelper {

    public static InputStream d(Class cls, String path) {
        InputStream is = MIDPHelper.class.getResourceAsStream(path);
        if (is == null && cls != null)
            is = cls.getResourceAsStream(path);
        if (is == null)
            return null;
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = is.read(buffer)) > 0; )
                data.write(buffer, 0, n);
            is.close();
            return new ByteArrayInputStream(data.toByteArray());
        } catch (IOException e) {
            return null;
        }
    }
}
