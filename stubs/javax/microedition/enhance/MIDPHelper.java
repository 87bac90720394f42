package javax.microedition.enhance;

import java.io.InputStream;

/**
 * Stand-in for the resource helper of the Android J2ME runtime the game was packed with.
 * d(Class, String) opens a resource of the game; the class handed in is often String's, whose
 * loader does not see the game, so the resource is looked up on the game's own class path.
 */
public class MIDPHelper {

    public static InputStream d(Class cls, String path) {
        InputStream is = MIDPHelper.class.getResourceAsStream(path);
        if (is == null && cls != null)
            is = cls.getResourceAsStream(path);
        return is;
    }
}
