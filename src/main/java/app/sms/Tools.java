/*
 * Static helpers for a MIDP game. They load resources from the classpath: raw files, and named
 * string or byte entries from an info file whose path setInfoPath can change before any load. They
 * also scale and mask images, split text for the screen font, give fixed-point sine and cosine
 * from two tables, and test arrays, vectors and rectangles. Every failure to open or read a file
 * goes through showError, which takes over the frame loop until the left soft key is pressed. One
 * MIDI Player is shared through the static fields player, preSoundIndex and soundLoop: playSound
 * loads it through loadMusic, and stopSound closes it.
 */
package app.sms;

import game.render.Image;
import game.render.TextMetrics;
import game.render.TranslatedGraphics;
import game.render.GameCanvas;

import app.game.loop.GameLoop;

import javax.microedition.lcdui.Font;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.enhance.MIDPHelper;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * All members are static; the protected constructor keeps code outside the package and subclasses
 * from creating instances.
 */
public class Tools
{
    //////////////////////////////////////////////////////////////////////////
    // 常量

    private static final String INFO_START_MARKER = "X6InfoStart";
    private static final String INFO_END_MARKER = "X6InfoEnd";

    /**
     * Type tags are compared with the byte in front of each entry name in the info file, and they
     * pick the branch in readValue and skipValue.
     */
    public static final int TYPE_STRING = 1;
    public static final int TYPE_BYTES = 2;

    public static final byte BYTE_TYPE_STRING = 1;
    public static final byte BYTE_TYPE_BYTES = 2;

    public static final boolean FLAG_ENABLED = true;

    /**
     * Track file read by loadMusic: an int count, then count int offsets, then the track bytes one
     * after another, starting right after the offset table.
     */
    private static final String SOUND_DATA_PATH = "/s.bin";

    protected Tools()
    {
    }

    //////////////////////////////////////////////////////////////////////////
    // 公共

    public static int randomBetween(int min, int max)
    {
        // The range is inclusive on both ends, and min == max returns min. For min 3 and max 5,
        // the remainder by 3 gives 0 to 2, so the result is 3, 4 or 5.
        if(max < min)
            throw new IllegalArgumentException();
        return Math.abs(random.nextInt()) % (max - min + 1) + min;
    }

    public static boolean isBlank(String s)
    {
        // Trimming first means a string of only spaces counts as blank.
        return s == null || "".equals(s.trim());
    }

    public static boolean isNotBlank(String s)
    {
        return s != null && !"".equals(s.trim());
    }

    public static void showErrorMessage(String msg)
    {
        // Blocks exactly like showError, because it calls it with no throwable.
        showError(msg, null);
    }

    /**
     * Returns one index per character: digits map to 0–9, '/' to 10, '+' to 11, '-' to 12, ':' to
     * 17 and space to 18. Any other character keeps the array default 0, the same as '0'. For
     * example, "1:2" gives {1, 17, 2}.
     */
    public static int[] charsToSymbolIndexes(String s)
    {
        int result[] = new int[s.length()];

        for(int i = 0; i < result.length; i++)
        {
            switch(s.charAt(i))
            {
            default:
                break;

            case 32: // ' '
                result[i] = 18;
                break;

            case 43: // '+'
                result[i] = 11;
                break;

            case 45: // '-'
                result[i] = 12;
                break;

            case 47: // '/'
                result[i] = 10;
                break;

            case 48: // '0'
            case 49: // '1'
            case 50: // '2'
            case 51: // '3'
            case 52: // '4'
            case 53: // '5'
            case 54: // '6'
            case 55: // '7'
            case 56: // '8'
            case 57: // '9'
                result[i] = s.charAt(i) - 48;
                break;

            case 58: // ':'
                result[i] = 17;
                break;
            }
        }

        return result;
    }

    public static DataInputStream openStream(String path)
    {

        // A bad path only shows the error screen, and opening is still tried with it afterwards.
        if(isBlank(path) || !path.startsWith("/"))
            showErrorMessage("Tools.createStream() path error. path = " + path);
        DataInputStream stream = null;
        try
        {
            stream = new DataInputStream(MIDPHelper.d(path.getClass(), path));
        }
        catch(Throwable t)
        {
            showError("Tools.createStream() throw exception. path = " + path, t);
            stream = null;
        }
        // On failure the caller gets null, but only after a second error screen has been
        // dismissed.
        if(stream == null)
            showErrorMessage("DataInputStream = null. path = " + path);
        return stream;

    }

    /**
     * Reads the whole stream in 10240-byte chunks into a growing buffer until read returns -1.
     * Returns the full contents, or null after an IOException is shown on the error screen.
     */
    public static byte[] readFileBytes(String path)
    {
        byte result[];

        result = null;
        try
        {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            int onceReadSize = 10240;
            InputStream in = openStream(path);
            byte[] b = new byte[onceReadSize];
            while(true)
            {
                int bytesRead = in.read(b);
                if(bytesRead == -1)
                    break;
                buffer.write(b, 0, bytesRead);
            }

            result = buffer.toByteArray();

            // The streams are closed only when reading completes; after an IOException they are
            // left open.
            in.close();
            buffer.close();
        }
        catch(IOException ioe)
        {
            showError("XTools.getByteArrayFromFile() throw IOException. path = " + path, ioe);
        }

        return result;
    }

    /**
     * Looks up a TYPE_BYTES entry by name in the info file at appInfoPath. An IOException is
     * printed, and the method returns null.
     */
    public static byte[] loadBytes(String entry)
    {
        byte result[];

        result = null;
        try
        {
            // Null when no entry matches or reading fails.
            result = (byte[])readEntry(TYPE_BYTES, entry);
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }

        return result;
    }

    public static Image loadImage(String entry)
    {
        Image image = null;
        byte data[] = loadBytes(entry);
        // No image is built when the entry is missing, so callers must handle a null result.
        if(data != null)
            image = Image.createImage(data, 0, data.length);
        return image;
    }

    public static String loadText(String entry)
    {
        String result;

        result = null;
        try
        {
            // Same lookup as loadBytes, but for a TYPE_STRING entry. The cast holds because
            // readValue returns a String for that type.
            result = (String)readEntry(TYPE_STRING, entry);
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        return result;
    }

    private static void clearScreen(TranslatedGraphics g)
    {
        g.fillScreen(0);
    }

    public static void setInfoPath(String s)
    {
        // Affects every later loadBytes, loadImage and loadText call. Each call reopens the file,
        // so nothing is cached from the old path.
        appInfoPath = s;
    }

    public static long packBytes3(byte byte0, byte byte1, byte byte2)
    {
        // Big-endian unsigned combine: masking with 0xff makes byte -1 count as 255. For example,
        // 0x01, 0x02, 0x03 gives 0x010203 = 66051.
        return ((byte0 & 0xff) << 16) + ((byte1 & 0xff) << 8) + (byte2 & 0xff);
    }

    public static long packBytes4(byte byte0, byte byte1, byte byte2, byte byte3)
    {
        // The first byte is widened to long before the 24-bit shift, so a high bit stays positive.
        // For example, 0xFF, 0, 0, 0 gives 4278190080, not a negative int.
        return ((long)(byte0 & 0xff) << 24) + ((byte1 & 0xff) << 16) + ((byte2 & 0xff) << 8) + (byte3 & 0xff);
    }

    /**
     * Nearest-neighbour scaling on the ARGB pixel array. Integer stepping first builds a table
     * mapping each destination row and each destination column to a source row or column. Rows are
     * then filled from those tables, and the result is built as an RGB image with alpha.
     */
    public static Image scaleNearest(Image image, int destWidth, int destHeight)
    {
        int srcWidth = image.getWidth();
        int srcHeight = image.getHeight();
        int pixels[] = new int[srcWidth * srcHeight];
        image.getRGB(pixels, 0, srcWidth, 0, 0, srcWidth, srcHeight);
        int sourceRows[] = new int[destHeight];
        int sourceColumns[] = new int[destWidth];
        int n = 0;
        int d = 0;
        int srct = 0;
        int srci = 0;
        int limit = srcHeight <= destHeight ? destHeight : srcHeight;
        // Stepping loop over limit = max(source, destination) ticks: d moves the source row and n
        // the destination row each time they pass limit, so sourceRows[y] ends as the source row
        // for destination row y. srcHeight 2 and destHeight 4 give rows 0, 0, 1, 1.
        for(int i = 0; i <= limit; i++)
        {
            sourceRows[srct] = srci;
            d += srcHeight;
            n += destHeight;
            if(d > limit)
            {
                d -= limit;
                srci++;
            }
            if(n > limit)
            {
                n -= limit;
                srct++;
            }
        }

        d = 0;
        n = 0;
        srct = 0;
        srci = 0;
        limit = srcWidth <= destWidth ? destWidth : srcWidth;
        // Same stepping for columns; sourceColumns[x] holds the source column for destination
        // column x.
        for(int i = 0; i <= limit; i++)
        {
            sourceColumns[srct] = (short)srci;
            d += srcWidth;
            n += destWidth;
            if(d > limit)
            {
                d -= limit;
                srci++;
            }
            if(n > limit)
            {
                n -= limit;
                srct++;
            }
        }

        int scanlineStride = srcWidth;
        int result[] = new int[destWidth * destHeight];
        int last = -1;
        int dest = 0;
        srct = 0;
        for(int y = 0; y < destHeight; y++)
        {
            // A destination row that maps to the same source row as the row above is copied whole
            // instead of being sampled again. Because last starts at -1, the first row is always
            // sampled, so the copy never reads before the array.
            if(last == sourceRows[y])
            {
                System.arraycopy(result, dest - destWidth, result, dest, destWidth);
            } else
            {
                for(int x = 0; x < destWidth; x++)
                {
                    result[dest + x] = pixels[sourceColumns[x] + srct];
                }

                // Moves srct by the source rows passed since the last sampled row; last starts at
                // -1, so after the first row srct has moved sourceRows[0] + 1 strides.
                srct += (sourceRows[y] - last) * scanlineStride;
            }
            last = sourceRows[y];
            dest += destWidth;
        }

        // Passing true keeps the alpha channel read by getRGB, so transparent pixels stay
        // transparent.
        image = Image.createRGBImage(result, destWidth, destHeight, true);
        return image;
    }

    /**
     * Both sides are scaled by numerator/denominator with integer division. For example, 50x30 at
     * 2/3 becomes 33x20. A zero denominator throws ArithmeticException.
     */
    public static final Image scaleImage(Image original, int numerator, int denominator, boolean nearest)
    {
        Image image;

        image = null;
        if(nearest)
            image = scaleNearest(original, original.getWidth() * numerator / denominator, original.getHeight() * numerator / denominator);
        else
            image = scaleImageSmooth(original, original.getWidth() * numerator / denominator, original.getHeight() * numerator / denominator);
        return image;
    }

    /**
     * Info file layout: an 11-byte header is skipped, then comes an unsigned byte count (0–255
     * entries). Each entry is a type byte, a readUTF name and a value. Entries are walked in
     * order, and every non-matching value is skipped so the next type byte lines up. Returns null
     * when nothing matches both the type and the name.
     */
    private static Object readEntry(int requestType, String entry)
            throws IOException
    {
        Object ret = null;
        DataInputStream stream = openStream(appInfoPath);
        stream.skip(11L);
        int entryCount = stream.readUnsignedByte();
        for(int i = 0; i < entryCount; i++)
        {
            byte type = stream.readByte();
            String entryName = stream.readUTF();
            if(type == requestType && entry.equals(entryName))
            {
                ret = readValue(stream, type);
                // readValue returns non-null for both known types, so in practice the first match
                // ends the scan.
                if(ret != null)
                    break;
            } else
            {
                skipValue(stream, type);
            }
        }

        // Reached only on the normal path; an IOException goes up to loadBytes or loadText, which
        // print it.
        stream.close();
        return ret;
    }

    private static void skipValue(DataInputStream stream, int type)
            throws IOException
    {
        // A type other than TYPE_STRING or TYPE_BYTES consumes nothing, so the next type byte is
        // read straight after the name.
        switch(type)
        {
        case TYPE_STRING:
        {
            // TYPE_STRING values are readUTF data: an unsigned short byte length, then the bytes.
            int length = stream.readUnsignedShort();
            stream.skip(length);
            break;
        }

        case TYPE_BYTES:
        {
            // TYPE_BYTES values are a four-byte length, then that many bytes.
            int length = stream.readInt();
            stream.skip(length);
            break;
        }
        }
    }

    /**
     * The stream must sit right after the entry name. Bytes are read with readFully, so the array
     * is either fully filled or an EOFException is thrown. An unknown type reads nothing and
     * yields null.
     */
    private static Object readValue(DataInputStream stream, int type)
            throws IOException
    {
        Object value = null;
        switch(type)
        {
        case TYPE_STRING:
            value = stream.readUTF();
            break;

        case TYPE_BYTES:
            byte data[] = new byte[stream.readInt()];
            value = data;
            stream.readFully(data);
            break;
        }
        return value;
    }

    /**
     * Changes container in place and returns it, comparing elements with equals. Mode 0 keeps only
     * the elements that are also in subSet. Mode 1 removes the first occurrence of each subSet
     * element. Mode 2 appends the subSet elements that are not yet present, and any other mode
     * changes nothing. For example, with [a,b,c] and [b,d], mode 0 gives [b], mode 1 gives [a,c]
     * and mode 2 gives [a,b,c,d].
     */
    public static Vector combineVectors(Vector container, Vector subSet, int mode)
    {
        switch(mode)
        {
        default:
            break;

        case 0: // '\0'
            for(int i = 0; i < container.size(); i++)
            {
                boolean missing = true;
                for(int j = 0; j < subSet.size(); j++)
                {
                    if(!container.elementAt(i).equals(subSet.elementAt(j)))
                        continue;
                    missing = false;
                    break;
                }

                if(!missing)
                    continue;
                container.removeElementAt(i);
                // Stepping back after a removal makes the element that shifted into slot i get
                // tested too.
                i--;
            }

            break;

        case 1: // '\001'
            for(int i = 0; i < subSet.size(); i++)
            {
                int j = container.indexOf(subSet.elementAt(i));
                if(j != -1)
                    container.removeElementAt(j);
            }

            break;

        case 2: // '\002'
            for(int i = 0; i < subSet.size(); i++)
            {
                if(container.indexOf(subSet.elementAt(i)) == -1)
                    container.addElement(subSet.elementAt(i));
            }

            break;
        }
        return container;
    }

    /**
     * Draws the image as one-pixel strips: rows when type is 0, columns otherwise. Each strip is
     * clipped to a centred span w = ow*current/times and shifted by dx, taken from sinCoarse of an
     * angle that grows by rotate*360/spinNum per strip. times must not be zero. When current
     * reaches times, w equals ow and the shift amplitude is 0, so the image is drawn whole and
     * unshifted.
     */
    public static void drawSpinner(TranslatedGraphics g, int current, int times, int type, Image image, int dstX, int dstY, int rotate)
    {
        int ow = 0;
        int oh = 0;
        if(type == 0)
        {
            ow = image.getWidth();
            oh = image.getHeight();
        } else
        {
            oh = image.getWidth();
            ow = image.getHeight();
        }
        // One strip for every pixel along the strip axis: the image height for type 0, the width
        // otherwise.
        int spinNum = oh / 1;
        int w = ow * current / times;
        int centerX = ow / 2;
        int maxW = ow;
        int minW = 0;
        int diffW = maxW - minW;
        // The shift amplitude shrinks as current nears times. For example, ow 40, times 10 and
        // current 5 give changeW 5, and sinCoarse's 256 scale is undone by the shift of 8. So dx
        // stays within ±5 pixels.
        int changeW = diffW * (times - current) / (times * 4);
        int entryAngle = rotate * 360 / spinNum;
        int angle = current * 360 / times;
        for(int i = 0; i < spinNum; i++)
        {
            int dx = changeW * sinCoarse(angle) >> 8;
            if(type == 0)
            {
                // The array returned by setClipRect is passed back to setClipFrom after each
                // strip, so the caller's clip is back in place when the method returns.
                int clip[] = g.setClipRect(centerX + dstX - w / 2 + dx, i * 1 + dstY, w, 1);
                g.drawImage(image, dx + dstX, dstY, TranslatedGraphics.ANCHOR_TOP_LEFT);
                g.setClipFrom(clip);
            } else
            {
                int clip[] = g.setClipRect(i * 1 + dstX, centerX + dstY - w / 2 + dx, 1, w);
                g.drawImage(image, dstX, dx + dstY, TranslatedGraphics.ANCHOR_TOP_LEFT);
                g.setClipFrom(clip);
            }
            angle += entryAngle;
        }

    }

    /**
     * Lines start 5 pixels from the top-left and are spaced by the font's line height plus 3. A
     * fixed label is anchored at the bottom-left of the canvas.
     */
    private static void drawErrorLines(TranslatedGraphics g, String result[])
    {
        g.setColor(0xffffff);
        for(int i = 0; i < result.length; i++)
            g.drawString(result[i], 5, 5 + i * (3 + g.getFont().getLineHeight()), TranslatedGraphics.ANCHOR_TOP_LEFT);

        g.drawString("\u8FD4\u56DE", 5, GameCanvas.getCanvasHeight() - 5, TranslatedGraphics.ANCHOR_BOTTOM_LEFT);
    }

    /**
     * The lines are built once, then each frame gets graphics from GameLoop.nextFrame, clears,
     * draws and ends with finishFrameSkip. It returns only after the left soft key is seen down.
     * Because openStream and readFileBytes call it, resource loading pauses until the player
     * dismisses the message. The frame in which the key is seen is still drawn.
     */
    public static void showError(String errorDesc, Throwable throwable)
    {
        String result[] = buildErrorLines(errorDesc, throwable);
        boolean playing = true;
        while(playing) 
        {
            TranslatedGraphics g = GameLoop.nextFrame();
            if(GameCanvas.isActionDown(GameCanvas.keyBitSoftLeft))
                playing = false;
            clearScreen(g);
            drawErrorLines(g, result);
            GameLoop.finishFrameSkip();
        }
    }

    public static Image maskImagePixels(Image image, int pixelMask)
    {
        int imgHeight = (short)image.getHeight();
        int imgWidth = (short)image.getWidth();
        int pixels[] = new int[imgHeight * imgWidth];
        image.getRGB(pixels, 0, imgWidth, 0, 0, imgWidth, imgHeight);
        // Only pixels holding every bit of pixelMask are reduced to exactly those bits; the rest
        // stay as they were. For example, with mask 0xFF000000, 0xFF123456 becomes opaque black
        // 0xFF000000, while 0x80123456 is left alone.
        for(int i = 0; i < pixels.length; i++)
            if((pixels[i] & pixelMask) == pixelMask)
                pixels[i] = pixels[i] & pixelMask;

        image = Image.createRGBImage(pixels, imgWidth, imgHeight, true);
        return image;
    }

    public static void fillWithAlpha(int color[], int alpha, int rgb)
    {
        // alpha is a percentage turned into the top byte, and rgb is ORed under it. For example,
        // alpha 50 with rgb 0xFF0000 gives 127 → 0x7FFF0000. Alpha bits already in rgb would merge
        // with it.
        int val = alphaFromPercent(alpha);
        val |= rgb;
        fillArray(color, val);
    }

    public static boolean rectsOverlap(int left1, int top1, int right1, int bottom1, int left2, int top2, int right2, 
            int bottom2)
    {
        // Edges are inclusive, so rectangles that only touch count as overlapping. For example,
        // (0,0,10,10) and (10,5,20,15) give true. The test is the same as rectsIntersect.
        return left1 <= right2 && right1 >= left2 && top1 <= bottom2 && bottom1 >= top2;
    }

    public static boolean containsInt(int value, int values[])
    {
        // Linear scan that stops at the first equal value; an empty array gives false.
        boolean exists = false;
        for(int i = 0; i < values.length; i++)
        {
            if(value != values[i])
                continue;
            exists = true;
            break;
        }

        return exists;
    }

    public static boolean containsShort(short value, short values[])
    {
        boolean exists = false;
        for(int i = 0; i < values.length; i++)
        {
            if(value != values[i])
                continue;
            exists = true;
            break;
        }

        return exists;
    }

    public static String[] splitText(String str, char sepa, int width)
    {
        // Widths below 20 are raised to 20.
        if(width < 20)
            width = 20;
        TextMetrics font = GameCanvas.getRenderer().getFont();
        int used = 0;
        int count = 0;
        // First pass: only counts line breaks so the result array can be sized. It breaks at sepa
        // or '\n', and when the summed character width reaches width. The overflowing character is
        // counted again at the start of the next line.
        for(int i = 0; i < str.length(); i++)
        {
            if(str.charAt(i) == sepa || str.charAt(i) == '\n')
            {
                count++;
                used = 0;
            } else
            {
                used += font.charWidth(str.charAt(i));
                if(used >= width)
                {
                    count++;
                    i--;
                    used = 0;
                }
            }
        }

        String result[] = new String[count + 1];
        int offset = 0;
        int line = 0;
        used = 0;
        // Second pass repeats the same breaks to fill the lines. Separators are dropped, and the
        // tail after the last break always becomes the final element. So "ab|cd" with '|' gives
        // {"ab","cd"}, and text ending in a separator gets an empty last line.
        for(int i = 0; i < str.length(); i++)
            if(str.charAt(i) == sepa || str.charAt(i) == '\n')
            {
                result[line] = str.substring(offset, i);
                offset = i + 1;
                line++;
                used = 0;
            } else
            {
                used += font.charWidth(str.charAt(i));
                if(used >= width)
                {
                    result[line] = str.substring(offset, i);
                    line++;
                    used = 0;
                    // offset takes the current index and the index then steps back, so the loop's
                    // increment visits the overflowing character again as the first character of
                    // the new line.
                    offset = i--;
                }
            }

        result[result.length - 1] = str.substring(offset);
        return result;
    }

    /**
     * Single-pass wrapper using the font of the renderer's Graphics. It returns null for null
     * text, and width 0 or less turns off wrapping by width. '@' takes no width and is kept only
     * when preserveTag is set. Unlike splitText, an empty final line is not added. For example,
     * "ab\ncd\n" gives {"ab","cd"}.
     */
    public static String[] splitWrapped(String str, char sepa, int width, boolean preserveTag)
    {
        String result[] = null;
        if(str != null)
        {
            Vector vector = new Vector();
            vector.removeAllElements();
            Font font = GameCanvas.getRenderer().getGraphics().getFont();
            StringBuffer line = new StringBuffer();
            int used = 0;
            for(int i = 0; i < str.length(); i++)
            {
                char c = str.charAt(i);
                if(c == sepa || c == '\n')
                {
                    vector.addElement(line.toString());
                    line.delete(0, line.length());
                    used = 0;
                } else
                if(c == '#')
                {
                    // '#'开头的7个字符为标记，不占宽度
                    if(preserveTag)
                        line.append(new String(str.substring(i, i + 7)));
                    // Together with the loop increment this skips all seven tag characters,
                    // whether or not they were kept. With preserveTag set, a '#' needs six
                    // characters after it or substring throws.
                    i += 6;
                } else
                if(c == '@')
                {
                    if(preserveTag)
                        line.append(c);
                } else
                if(width > 0 && font.charWidth(c) + used > width)
                {
                    vector.addElement(line.toString());
                    line.delete(0, line.length());
                    used = 0;
                    i--;
                } else
                {
                    used += font.charWidth(c);
                    line.append(c);
                }
            }

            if(line.length() > 0)
                vector.addElement(line.toString());
            result = new String[vector.size()];
            vector.copyInto(result);
        }
        return result;
    }

    /**
     * Works on a copy, so the input is untouched, and exchange-sorts it ascending in O(n²). With
     * removeDup set, it keeps each value once by checking every value kept so far. For example,
     * {3,1,3,2} gives {1,2,3,3}, or {1,2,3} with removeDup.
     */
    public static short[] sortedCopy(short arrays[], boolean removeDup)
    {
        short finalArrays[] = new short[arrays.length];
        System.arraycopy(arrays, 0, finalArrays, 0, arrays.length);
        for(int i = 0; i < finalArrays.length; i++)
        {
            for(int j = i + 1; j < finalArrays.length; j++)
                if(finalArrays[i] > finalArrays[j])
                {
                    short tmp = finalArrays[i];
                    finalArrays[i] = finalArrays[j];
                    finalArrays[j] = tmp;
                }

        }

        if(removeDup)
        {
            short noDupArrays[] = new short[arrays.length];
            int distinctCount = 0;
            int i = 0;
            while(i < finalArrays.length) 
            {
                boolean isDup = false;
                for(int j = 0; j < distinctCount; j++)
                {
                    if(finalArrays[i] != noDupArrays[j])
                        continue;
                    isDup = true;
                    break;
                }

                if(!isDup)
                {
                    noDupArrays[distinctCount] = finalArrays[i];
                    distinctCount++;
                }
                i++;
            }
            finalArrays = new short[distinctCount];
            System.arraycopy(noDupArrays, 0, finalArrays, 0, distinctCount);
        }
        return finalArrays;
    }

    public static short[] concatSorted(short arraysInt1[], short arraysInt2[])
    {
        short concat[] = new short[arraysInt1.length + arraysInt2.length];
        System.arraycopy(arraysInt1, 0, concat, 0, arraysInt1.length);
        System.arraycopy(arraysInt2, 0, concat, arraysInt1.length, arraysInt2.length);
        // The result is sorted and has no duplicates. For example, {5,1} and {1,4} give {1,4,5}.
        return sortedCopy(concat, true);
    }

    /**
     * The array is read as records of step ints, sorted by each record's first int. It returns the
     * array index of the matching key, a multiple of step, or -1. For example, {10,x,20,y,30,z}
     * with step 2 and expected 20: max = 2, mid = 1, so it returns index 2. A trailing partial
     * record is never searched.
     */
    public static int binarySearchStride(int arrays[], int expected, int step)
    {
        int min = 0;
        int max = arrays.length / step - 1;
        while(min <= max) 
        {
            // Addition binds tighter than >>>, so this halves min + max; the unsigned shift keeps
            // a sum past Integer.MAX_VALUE non-negative.
            int mid = min + max >>> 1;
            int index = mid * step;
            if(arrays[index] < expected)
                min = mid + 1;
            else
            if(arrays[index] > expected)
                max = mid - 1;
            else
                return index;
        }
        return -1;
    }

    /**
     * Two clipped passes through a dw x sh intermediate image. Destination column x shows source
     * column x*sw/dw, because the original is drawn at x - x*sw/dw through a one-pixel clip. Rows
     * are then picked the same way from the intermediate image. For example, sw 100 and dw 50 put
     * source column 20 in column 10.
     */
    public static final Image scaleImageSmooth(Image original, int dw, int dh)
    {
        int sw = original.getWidth();
        int sh = original.getHeight();
        Image scaleW = Image.createMutableImage(dw, sh);
        TranslatedGraphics g = scaleW.getGraphics();
        for(int x = 0; x < dw; x++)
        {
            g.setClipRect(x, 0, 1, sh);
            g.drawImage(original, x - x * sw / dw, 0, TranslatedGraphics.ANCHOR_TOP_LEFT);
        }

        Image image = Image.createMutableImage(dw, dh);
        TranslatedGraphics finalGraphics = image.getGraphics();
        for(int y = 0; y < dh; y++)
        {
            finalGraphics.setClipRect(0, y, dw, 1);
            finalGraphics.drawImage(scaleW, 0, y - y * sh / dh, TranslatedGraphics.ANCHOR_TOP_LEFT);
        }

        return image;
    }

    public static void fillArray(int dest[], int color)
    {
        for(int i = 0; i < dest.length; i++)
            dest[i] = color;

    }

    public static boolean rectsIntersect(int left1, int top1, int right1, int bottom1, int left2, int top2, int right2, 
            int bottom2)
    {
        // Inclusive on all edges, exactly like rectsOverlap.
        return left1 <= right2 && right1 >= left2 && top1 <= bottom2 && bottom1 >= top2;
    }

    /**
     * The parts are joined with '|' so that splitText gives each part its own line, and long parts
     * wrap to the canvas width minus 15. When there is an exception, its toString and message are
     * added and its stack trace is printed.
     */
    private static String[] buildErrorLines(String errorDesc, Throwable e)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[error]|");
        buffer.append(errorDesc);
        if(e != null)
        {
            buffer.append("|[exception]|");
            buffer.append(e);
            buffer.append("|[message]|");
            buffer.append(e.getMessage());
            e.printStackTrace();
        }
        String lines[] = splitText(buffer.toString(), '|', GameCanvas.getCanvasWidth() - 15);
        return lines;
    }

    /**
     * Returns cosine scaled by 4096 for whole degrees. Negative angles are raised by 360 until
     * they are non-negative, then folded into the quarter-wave table. For example, cosFine(0) =
     * SIN_FINE[90] = 4096, and cosFine(120) = -SIN_FINE[30] = -2048.
     */
    public static int cosFine(int angle)
    {
        for(; angle < 0; angle += 360);
        angle %= 360;
        return angle >= 0 && angle < 90 ? SIN_FINE[90 - angle] : (angle >= 90 && angle < 180 ? -SIN_FINE[angle - 90] : (angle >= 180 && angle < 270 ? -SIN_FINE[270 - angle] : SIN_FINE[angle - 270]));
    }

    private static int sinCoarseQuarter(int angle)
    {
        // angle must be 0 to 90. Adding half a step rounds to the nearest 5° entry: angle = 12
        // gives index 2 (44), angle = 13 gives index 3 (66).
        return SIN_COARSE[(SIN_COARSE_STEP / 2 + angle) / SIN_COARSE_STEP];
    }

    /**
     * Returns sine scaled by 256 at 5° resolution by folding into 0–90°. Negative angles use
     * sin(-x) = -sin(x). For example, sinCoarse(200) = -sinCoarseQuarter(20) =
     * -SIN_COARSE[(2+20)/5] = -SIN_COARSE[4] = -87.
     */
    public static int sinCoarse(int angle)
    {
        int start = angle % 360;
        int ret = 0;
        if(start < 0)
            ret = -sinCoarse(-start);
        else
        if(start <= 90)
            ret = sinCoarseQuarter(start);
        else
        if(start <= 180)
            ret = sinCoarseQuarter(180 - start);
        else
        if(start <= 270)
            ret = -sinCoarseQuarter(start - 180);
        else
            ret = -sinCoarseQuarter(360 - start);
        return ret;
    }

    /**
     * Reads the offset table, then skips the earlier tracks by their length differences and reads
     * track index into memory. It creates a MIDI Player from those bytes and realizes and
     * prefetches it into the shared player field. An exception is printed and player is left
     * unchanged.
     */
    private static void loadMusic(int index)
    {
        try
        {
            DataInputStream indexDIS = openStream(SOUND_DATA_PATH);
            int count = indexDIS.readInt();
            int offset[] = new int[count];
            for(int i = 0; i < count; i++)
                offset[i] = indexDIS.readInt();

            byte musicBytes[];
            int len;
            for(int i = 0; i < count;)
            {
                len = offset[i + 1] - offset[i];
                if(i < index)
                    indexDIS.skip(len);
                else
                {
                    musicBytes = new byte[len];
                    indexDIS.read(musicBytes);
                    ByteArrayInputStream bais = new ByteArrayInputStream(musicBytes);
                    player = Manager.createPlayer(bais, "audio/midi");
                    bais.close();
                    // Realizing and prefetching here means playSound's start call begins from a
                    // prefetched player.
                    player.realize();
                    player.prefetch();
                    indexDIS.close();
                    return;
                }
                i++;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Clamps to 0–100, with 1 or less treated as 0, then scales to 0–255 in the top byte. For
     * example, 100 gives 0xFF000000, and 40 gives 102 → 0x66000000.
     */
    public static int alphaFromPercent(int percent)
    {
        if(percent >= 100)
            percent = 100;
        else
        if(percent <= 1)
            percent = 0;
        int a = percent * 255 / 100;
        return (a & 0xff) << 24;
    }

    /**
     * Angle is in 5° steps, 72 per turn, and the result uses SIN_COARSE's 256 scale. For example,
     * sinStep(20) is 100° and folds to SIN_COARSE[16] = 252. The angle must not be negative,
     * because the remainder would then be negative and index below the table.
     */
    public static int sinStep(int angle)
    {
        int plainAngle = angle %= 72;
        int ret = 0;
        if(plainAngle <= 18)
            ret = SIN_COARSE[plainAngle];
        else
        if(plainAngle <= 36)
            ret = SIN_COARSE[36 - plainAngle];
        else
        if(plainAngle <= 54)
            ret = -SIN_COARSE[plainAngle - 36];
        else
            ret = -SIN_COARSE[72 - plainAngle];
        return ret;
    }

    public static int cosStep(int angle)
    {
        // Adding 18 steps is a 90° shift, so cosine comes from the sine table.
        return sinStep(angle + 18);
    }

    public static int sinFine(int angle)
    {
        for(; angle < 0; angle += 360);
        angle %= 360;
        // Returns sine scaled by 4096 at 1° resolution. For example, sinFine(210) = -SIN_FINE[30]
        // = -2048.
        return angle >= 0 && angle < 90 ? SIN_FINE[angle] : (angle >= 90 && angle < 180 ? SIN_FINE[180 - angle] : (angle >= 180 && angle < 270 ? -SIN_FINE[angle - 180] : -SIN_FINE[360 - angle]));
    }

    /**
     * Binary search on an array sorted ascending. It returns the index of one matching element
     * (any one, if there are duplicates) or -1.
     */
    public static int indexOfSorted(int arrays[], int expected)
    {
        int min = 0;
        int max = arrays.length - 1;
        while(min <= max) 
        {
            int mid = min + max >>> 1;
            if(arrays[mid] < expected)
                min = mid + 1;
            else
            if(arrays[mid] > expected)
                max = mid - 1;
            else
                return mid;
        }
        return -1;
    }

    private static int partition(int arrays[], int low, int high)
    {
        // Hoare-style partition around the middle value. It returns the first index of the right
        // part: everything before it is <= pivot, and everything from it on is >= pivot.
        int pivot = arrays[(low + high) / 2];
        while(low <= high)
        {
            for(; arrays[low] < pivot; low++);
            for(; arrays[high] > pivot; high--);
            if(low <= high)
            {
                int tmp = arrays[low];
                arrays[low] = arrays[high];
                arrays[high] = tmp;
                low++;
                high--;
            }
        }

        return low;
    }

    /**
     * Sorts arrays[low..high] inclusive in place, ascending. low and high must be valid indexes,
     * for example 0 and length-1, since partition reads them straight away.
     */
    public static void quickSort(int arrays[], int low, int high)
    {
        int index = partition(arrays, low, high);
        if(low < index - 1)
            quickSort(arrays, low, index - 1);
        if(index < high)
            quickSort(arrays, index, high);
    }

    public static void playSound(int index, boolean loop)
    {
        // With sound off or index -1, the request is only recorded in preSoundIndex and soundLoop,
        // and nothing starts.
        if(!soundOn || index == -1)
        {
            preSoundIndex = index;
            soundLoop = loop;
            return;
        }
        // Asking again for the track already playing returns here, so a change of loop flag is
        // ignored while it plays.
        if(preSoundIndex == index && player != null && player.getState() == Player.STARTED)
            return;
        try
        {
            // A different track closes the current player through stopSound, so the null check
            // below loads the new track. The same track reuses the loaded player.
            if(preSoundIndex != index)
                stopSound();
            preSoundIndex = index;
            soundLoop = loop;
            // If loadMusic leaves player null, the next getState call throws, and the catch below
            // prints it.
            if(player == null)
                loadMusic(preSoundIndex);
            if(player.getState() == Player.STARTED)
                player.stop();
            // A loop count of -1 repeats without end; 1 plays once.
            if(loop)
                player.setLoopCount(-1);
            else
                player.setLoopCount(1);
            player.start();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void stopSound()
    {
        // Nothing happens when no track has been requested or no player is loaded.
        if(preSoundIndex == -1 || player == null)
            return;
        try
        {
            // Stops a started player and releases a prefetched one before closing. preSoundIndex
            // keeps the last index.
            if(player.getState() == Player.STARTED)
                player.stop();
            if(player.getState() == Player.PREFETCHED)
                player.deallocate();
            player.close();
            player = null;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public static boolean pointInRect(int x, int y, int left, int top, int right, int bottom)
    {
        // Edges are inclusive, so a point on the border counts as inside.
        return x <= right && x >= left && y <= bottom && y >= top;
    }

    public static Image createFilledImage(int width, int height, int rgb)
    {
        // The whole mutable image is filled with rgb, using the same width and height it was
        // created with.
        Image img = Image.createMutableImage(width, height);
        TranslatedGraphics g = img.getGraphics();
        g.setColor(rgb);
        g.fillRect(0, 0, width, height);
        return img;
    }

    public static int clampInt(int input, int min, int max)
    {
        if(min > max)
            throw new IllegalArgumentException();
        // For example, clampInt(15, 0, 10) gives 10 and clampInt(-3, 0, 10) gives 0. min greater
        // than max throws.
        return input <= max ? input >= min ? input : min : max;
    }

    public static int wrapInt(int input, int min, int max)
    {
        if(min > max)
            throw new IllegalArgumentException();
        // Wraps by a single range length only. In 0..9, -1 gives 9 and 12 gives 2, but 25 gives
        // 15, which is still outside the range.
        if(input > max)
            input -= max - min + 1;
        else
        if(input < min)
            input += max - min + 1;
        return input;
    }

    public static void sleep(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch(InterruptedException e)
        {
            // An interrupt is printed, and the sleep ends early without restoring the interrupt
            // flag.
            e.printStackTrace();
        }
    }

    //////////////////////////////////////////////////////////////////////////
    // 成员

    private static String appInfoPath = "/info.bin";

    public static final int DEFAULT_MODE = 0;

    //////////////////////////////////////////////////////////////////////////
    // 公共成员

    public static boolean initialized = false;

    //////////////////////////////////////////////////////////////////////////
    // 正弦表。
    // 0 <= t <= 90，共19项，每项间隔PTISIN_ANGLE_STEP（5°）。
    // P.S. 0 <= sin(t) <= 256。

    private final static int SIN_COARSE[] = {
        0, 22, 44, 66, 87, 108, 127, 146, 164, 181, 
        196, 209, 221, 232, 240, 247, 252, 255, 256
    };
    
    //////////////////////////////////////////////////////////////////////////
    // 精细正弦表。
    // 0 <= t <= 90，共91项，每项间隔1°。
    // P.S. 0 <= sin(t) <= 4096。

    private final static short SIN_FINE[] = {
        0, 72, 143, 215, 286, 357, 429, 500, 571, 641, 
        712, 782, 852, 922, 991, 1061, 1130, 1198, 1266, 1334, 
        1401, 1468, 1535, 1601, 1666, 1732, 1796, 1860, 1923, 1986, 
        2048, 2110, 2171, 2231, 2291, 2350, 2408, 2466, 2522, 2578, 
        2633, 2688, 2741, 2794, 2846, 2897, 2947, 2996, 3044, 3092, 
        3138, 3184, 3228, 3272, 3314, 3356, 3396, 3436, 3474, 3511, 
        3548, 3583, 3617, 3650, 3682, 3713, 3742, 3771, 3798, 3824, 
        3849, 3873, 3896, 3918, 3938, 3957, 3975, 3992, 4007, 4021, 
        4034, 4046, 4057, 4066, 4074, 4081, 4087, 4091, 4094, 4096, 
        4096
    };
    
    /**
     * 90 / 18 = 5 degrees per SIN_COARSE entry, which sinCoarseQuarter uses both to divide and to
     * round.
     */
    private static final int SIN_COARSE_STEP = 90 / (SIN_COARSE.length - 1);

    //////////////////////////////////////////////////////////////////////////
    // 音乐设置。

    public static boolean soundOn = true;
    /**
     * Index of the last requested track, or -1 before any request. stopSound keeps it, so
     * playSound can tell a repeat request from a new track.
     */
    public static int preSoundIndex = -1;
    public static boolean soundLoop = true;
    /**
     * The single shared player; it is null until loadMusic succeeds and again after stopSound
     * closes it.
     */
    public static Player player = null;

    //////////////////////////////////////////////////////////////////////////
    // 随机生成器。

    private static Random random = new Random(System.currentTimeMillis());

}
