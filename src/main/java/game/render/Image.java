/*
 * The constructor is private, so every instance comes from a static factory: blank mutable images,
 * class-path resources, byte and RGB arrays, solid translucent fills, sprite-sheet cells,
 * recoloured copies, and PNGs with one chunk swapped. Most factories are thin aliases that funnel
 * into create, createImage(String) or createRGBImage, so a change to those three reaches all the
 * others. Pixels are always decoded by the MIDP Image factories; this class only prepares their
 * input.
 */
package game.render;

import app.sms.Tools;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.enhance.MIDPHelper;

/**
 * The game's own image: wraps a javax.microedition.lcdui.Image so that it draws through a
 * TranslatedGraphics. Resources load from the game's class path; a missing or unreadable one
 * throws a RuntimeException.
 */
public class Image {

    /**
     * Assigned only by the constructor and never replaced, so every getter sees the image the
     * factory made.
     */
    private javax.microedition.lcdui.Image image;

    private Image(javax.microedition.lcdui.Image image) {
        this.image = image;
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    // Only a mutable image (create, createImage(w, h), createMutableImage) can be drawn on.
    public TranslatedGraphics getGraphics() {
        // Each call wraps a new Graphics from MIDP, so translation and clip set through an object
        // returned earlier do not carry over.
        return new TranslatedGraphics(image.getGraphics());
    }

    public javax.microedition.lcdui.Image getNativeImage() {
        return image;
    }

    /**
     * Straight pass-through: pixel (x+i, y+j) lands at offset + j*scanLength + i, so with offset 0
     * and scanLength w the array is row-major.
     */
    public void getRGB(int[] rgb, int offset, int scanLength, int x, int y, int w, int h) {
        image.getRGB(rgb, offset, scanLength, x, y, w, h);
    }

    // A mutable image, white as MIDP makes it.
    public static Image create(int w, int h) {
        return new Image(javax.microedition.lcdui.Image.createImage(w, h));
    }

    /**
     * Alias of create, as is createMutableImage below.
     */
    public static Image createImage(int w, int h) {
        return create(w, h);
    }

    public static Image createMutableImage(int w, int h) {
        return create(w, h);
    }

    public static Image createImage(String path) {
        // A null stream becomes an IOException below, so a missing resource and a decode failure
        // leave through the same RuntimeException.
        InputStream in = MIDPHelper.d(Image.class, path);
        try {
            if (in == null) {
                throw new IOException("no resource " + path);
            }
            return new Image(javax.microedition.lcdui.Image.createImage(in));
        } catch (IOException e) {
            // Only e's text goes into the message; the IOException is not attached as a cause.
            throw new RuntimeException("Image.createImage() " + path + ": " + e);
        } finally {
            // Runs after success and failure alike; a failing close is dropped so it cannot
            // replace the returned image or the exception already thrown.
            try {
                if (in != null) in.close();
            } catch (IOException e) {
            }
        }
    }

    public static Image load(String path) {
        return createImage(path);
    }

    public static Image loadImage(String path) {
        return createImage(path);
    }

    // Every caller passes true; the image loads from the class path either way.
    public static Image loadImage(String path, boolean flag) {
        return createImage(path);
    }

    public static Image createImage(byte[] data, int offset, int length) {
        return new Image(javax.microedition.lcdui.Image.createImage(data, offset, length));
    }

    public static Image createRGBImage(int[] rgb, int w, int h, boolean processAlpha) {
        return new Image(javax.microedition.lcdui.Image.createRGBImage(rgb, w, h, processAlpha));
    }

    public static Image fromRgb(int[] rgb, int w, int h, boolean processAlpha) {
        return createRGBImage(rgb, w, h, processAlpha);
    }

    /**
     * A w x h image of one colour, alpha given in percent as Tools.fillWithAlpha takes it.
     */
    public static Image createTranslucent(int w, int h, int rgb, int alpha) {
        int[] pixels = new int[w * h];
        Tools.fillWithAlpha(pixels, alpha, rgb);
        // processAlpha is true, so the alpha the fill wrote is kept instead of being forced
        // opaque.
        return createRGBImage(pixels, w, h, true);
    }

    public static Image createShade(int w, int h, int rgb, int alpha) {
        return createTranslucent(w, h, rgb, alpha);
    }

    public static Image createFilled(int w, int h, int rgb, int alpha) {
        return createTranslucent(w, h, rgb, alpha);
    }

    /**
     * Cell index of a sheet laid out in rows of columns cells, each cellWidth x cellHeight.
     */
    public static Image createSprite(String path, int index, int cellWidth, int columns, int cellHeight) {
        // The whole sheet is decoded again on every call; nothing here caches it.
        javax.microedition.lcdui.Image sheet = createImage(path).image;
        // Cells are numbered row by row: index 7 with 3 columns of 16 x 20 cells starts at x = 7 %
        // 3 * 16 = 16, y = 7 / 3 * 20 = 40. Transform 0 copies the cell unturned.
        return new Image(javax.microedition.lcdui.Image.createImage(sheet, index % columns * cellWidth,
                index / columns * cellHeight, cellWidth, cellHeight, 0));
    }

    /**
     * The image with every pixel of colour from[i] (alpha ignored) turned into to[i], keeping its
     * alpha.
     */
    public static Image createRecolored(String path, int[] from, int[] to) {
        Image src = createImage(path);
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getRGB(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            for (int j = 0; j < from.length; j++) {
                // Only the low 24 bits are compared and replaced, and the first matching entry
                // wins, so to needs at least as many entries as from. Example: 0x80FF0000 with
                // from {0xFF0000} and to {0x00FF00} becomes 0x8000FF00.
                if ((pixels[i] & 0xFFFFFF) == (from[j] & 0xFFFFFF)) {
                    pixels[i] = (pixels[i] & 0xFF000000) | (to[j] & 0xFFFFFF);
                    break;
                }
            }
        }
        return createRGBImage(pixels, w, h, true);
    }

    /**
     * The effect (SpriteAnimation.EFFECT_*) is applied when drawing, by drawFrameEffect; it only
     * tells the cached copies apart.
     */
    public static Image createIndexed(String path, int effect) {
        return createImage(path);
    }

    /**
     * The PNG at path with its chunk of the given type (e.g. 0x504C5445, "PLTE") replaced by data,
     * which holds the chunk's content followed by its CRC.
     */
    public static Image createFromBytes(String path, int type, byte[] data) {
        byte[] png = Tools.readFileBytes(path);
        // Starts past the 8-byte PNG signature; each chunk after it is a 4-byte length, a 4-byte
        // type, length bytes of content and a 4-byte CRC.
        int pos = 8;
        // Stops once fewer than 8 bytes remain; if no chunk has the type, png is decoded
        // unchanged.
        while (pos + 8 <= png.length) {
            int len = readInt(png, pos);
            if (readInt(png, pos + 4) == type) {
                // The old chunk took 12 + len bytes and the new one takes 8 + data.length.
                // Example: a 1000-byte file, a 30-byte chunk and 52 bytes of data give 1000 - 30 +
                // 52 - 4 = 1018.
                byte[] out = new byte[png.length - len + data.length - 4];
                // Copies everything up to and including the chunk's length and type; the length is
                // overwritten just below.
                System.arraycopy(png, 0, out, 0, pos + 8);
                // data holds the content and then the CRC, so the written length leaves out its
                // last 4 bytes; data must be at least 4 bytes long.
                int newLen = data.length - 4;
                out[pos] = (byte) (newLen >> 24);
                out[pos + 1] = (byte) (newLen >> 16);
                out[pos + 2] = (byte) (newLen >> 8);
                out[pos + 3] = (byte) newLen;
                // The CRC is taken from data as given; nothing here computes it.
                System.arraycopy(data, 0, out, pos + 8, data.length);
                // The tail starts right after the old chunk's CRC, at pos + 12 + len.
                System.arraycopy(png, pos + 12 + len, out, pos + 8 + data.length, png.length - pos - 12 - len);
                png = out;
                break;
            }
            // Next chunk: 4 bytes of length, 4 of type, len of content and 4 of CRC.
            pos += 12 + len;
        }
        return createImage(png, 0, png.length);
    }

    private static int readInt(byte[] b, int i) {
        // Big-endian, with each byte masked so a byte of 0x80 or above is not sign-extended; bytes
        // 00 00 01 0D read as 269.
        return ((b[i] & 0xff) << 24) | ((b[i + 1] & 0xff) << 16) | ((b[i + 2] & 0xff) << 8) | (b[i + 3] & 0xff);
    }
}
