/*
 * Wraps a MIDP Graphics object and keeps its own translation offset, which every drawing call adds
 * to its coordinates before reaching the native Graphics, while the clip getters subtract it so
 * callers work in translated space throughout. Anchors are resolved here: each anchored method
 * checks the anchor, shifts the point by the size of the image, region or text measured by the
 * current TextMetrics, and then draws top-left. Most setters return the previous value, or the
 * previous translation or clip as an array, so callers can restore it, and saveState and
 * restoreState hold one snapshot at a time. Composite helpers build borders, frames, tiles,
 * bitmap-font text, soft-key labels and outlined text from these primitives, and a static cache of
 * frames drives a stepped full-screen transition.
 */
package game.render;

import app.sms.Tools;
import javax.microedition.lcdui.Graphics;

public class TranslatedGraphics {

    /**
     * These six values equal the MIDP Graphics anchor constants (HCENTER 1, VCENTER 2, LEFT 4,
     * RIGHT 8, TOP 16, BOTTOM 32), so the combined anchors below are valid native anchors too.
     */
    private static final int TOP = 16;

    private static final int BOTTOM = 32;

    private static final int VCENTER = 2;

    private static final int LEFT = 4;

    private static final int RIGHT = 8;

    private static final int HCENTER = 1;

    /**
     * SOLID and DOTTED match the MIDP stroke style values taken by setStrokeStyle.
     */
    public static final int SOLID = 0;

    public static final int DOTTED = 1;

    /**
     * Shared by all instances: when set, drawString moves its text 5 pixels down.
     */
    public static boolean textOffsetEnabled = false;

    /**
     * Bitwise OR does not depend on order, so each pair such as ANCHOR_TOP_LEFT and
     * ANCHOR_LEFT_TOP holds the same value, here 16 | 4 = 20.
     */
    public static final int ANCHOR_TOP_LEFT = TOP | LEFT;

    public static final int ANCHOR_BOTTOM_LEFT = BOTTOM | LEFT;

    public static final int ANCHOR_VCENTER_LEFT = VCENTER | LEFT;

    public static final int ANCHOR_LEFT_TOP = LEFT | TOP;

    public static final int ANCHOR_LEFT_BOTTOM = LEFT | BOTTOM;

    public static final int ANCHOR_LEFT_VCENTER = LEFT | VCENTER;

    public static final int ANCHOR_TOP_RIGHT = TOP | RIGHT;

    public static final int ANCHOR_BOTTOM_RIGHT = BOTTOM | RIGHT;

    public static final int ANCHOR_VCENTER_RIGHT = VCENTER | RIGHT;

    public static final int ANCHOR_RIGHT_TOP = RIGHT | TOP;

    public static final int ANCHOR_RIGHT_BOTTOM = RIGHT | BOTTOM;

    public static final int ANCHOR_RIGHT_VCENTER = RIGHT | VCENTER;

    /**
     * Selects the horizontal bits, 1 | 8 | 4 = 13, of which isValidAnchor requires exactly one.
     */
    private static final int ANCHOR_HORIZONTAL_MASK = HCENTER | RIGHT | LEFT;

    public static final int ANCHOR_TOP_HCENTER = TOP | HCENTER;

    public static final int ANCHOR_BOTTOM_HCENTER = BOTTOM | HCENTER;

    public static final int ANCHOR_VCENTER_HCENTER = VCENTER | HCENTER;

    public static final int ANCHOR_HCENTER_TOP = HCENTER | TOP;

    public static final int ANCHOR_HCENTER_BOTTOM = HCENTER | BOTTOM;

    public static final int ANCHOR_HCENTER_VCENTER = HCENTER | VCENTER;

    /**
     * Single-bit tests used when resolving anchors; they equal HCENTER, RIGHT and BOTTOM.
     */
    private static final int ANCHOR_HCENTER_BIT = 1;

    private static final int ANCHOR_RIGHT_BIT = 8;

    private static final int ANCHOR_BOTTOM_BIT = 32;

    private static final int ANCHOR_BOTTOM_MASK = 32;

    /**
     * The native target; every draw reaches it with the translation already added and a top-left
     * anchor.
     */
    private Graphics graphics;
    /**
     * Supplies string and character widths, line height and top offset for anchoring text;
     * replaced through setFont.
     */
    private TextMetrics font;

    /**
     * Transition frames shared by all instances, built lazily by buildFrames and dropped when a
     * run ends.
     */
    private static Image[] cachedFrames = null;

    /**
     * Index of the frame animateFrames draws next; it counts up for an in-transition and down for
     * an out one.
     */
    private static int frameIndex = 0;

    /**
     * Calls since the last frame step; reset to 0 whenever a step happens.
     */
    private static int frameTick = 0;

    /**
     * True when no transition run is under way, so the next animateFrames call picks the starting
     * frame.
     */
    private static boolean frameAtStart = true;

    /**
     * Offset added to every coordinate before it reaches the native Graphics; the native
     * translation is not changed.
     */
    private int translateX = 0, translateY = 0;

    /**
     * Counts constructed instances across the program; only toString reports it.
     */
    private static int instanceCount = 0;

    /**
     * Fails at once on a null target, then installs the default TextMetrics so text anchoring has
     * metrics from the first call.
     */
    public TranslatedGraphics(Graphics graphics) {
        if (graphics == null) {
            throw new NullPointerException();
        }

        this.graphics = graphics;
        setFont(TextMetrics.getInstance());
        instanceCount++;
    }

    // Maps the flip flags to the transform value used for region drawing.
    private int flipTransform(boolean flipX, boolean flipY) {
        // In the MIDP Sprite transform values, 2 is a horizontal mirror, 1 is a mirror turned 180
        // degrees, which flips vertically, and 3 is a 180-degree turn, which equals both flips at
        // once.
        return (flipX ? (flipY ? 3 : 2) : (flipY ? 1 : 0));
    }

    /**
     * Builds the 14 transition frames once, and only when full-screen mode is on; otherwise
     * cachedFrames stays null and animateFrames draws nothing. The buffer holds 8 * 8 * 4 * 4 =
     * 1024 values, one 32 by 32 image, refilled by Tools.fillWithAlpha for each frame before that
     * frame is made from it. The color only takes effect while the cache is empty.
     */
    private static void buildFrames(int color) {
        if (GameCanvas.isFullScreenEnabled()) {
            if (cachedFrames == null) {
                int[] rgba = new int[8 * 8 * 4 * 4];
                cachedFrames = new Image[14];
                for (int i = 0; i < cachedFrames.length; i++) {
                    Tools.fillWithAlpha(rgba, i * 8, color);
                    cachedFrames[i] = Image.createRGBImage(rgba, 32, 32, true);
                }
            }
        }
    }

    // An anchor is valid when it holds exactly one vertical and one horizontal flag.
    private static boolean isValidAnchor(int anchor) {
        boolean isValid = true;
        // 0 and top-left pass at once. Otherwise x & (x - 1) is zero only when x has at most one
        // bit set, so each group must be nonzero with a single bit: for TOP | LEFT | RIGHT (28)
        // the vertical bits give 16, which passes, but the horizontal bits give 12, and 12 & 11 =
        // 8, so the anchor fails.
        if (anchor != ANCHOR_TOP_LEFT && anchor != 0) {
            boolean isValidY = ((anchor & (BOTTOM | VCENTER | TOP)) != 0) && (((anchor & (BOTTOM | VCENTER | TOP)) & ((anchor & (BOTTOM | VCENTER | TOP)) - 1)) == 0);
            if (isValidY) {
                isValid = ((anchor & ANCHOR_HORIZONTAL_MASK) != 0) && (((anchor & ANCHOR_HORIZONTAL_MASK) & ((anchor & ANCHOR_HORIZONTAL_MASK) - 1)) == 0);
            } else {
                isValid = isValidY;
            }
        }
        return isValid;
    }

    /**
     * Returns the clip as {x, y, width, height} relative to the current translation, the form
     * setClipFrom and setClipRect take back.
     */
    private int[] getClipRect() {
        return new int[]{getClipX(), getClipY(), getClipWidth(), getClipHeight()};
    }

    /**
     * Drops the cache so the next animateFrames run rebuilds it with the color given then.
     */
    private static void clearFrames() {
        cachedFrames = null;
    }

    /**
     * Adds to the translation and returns the previous {x, y}, which setTranslationFrom can put
     * back.
     */
    public int[] translate(int dx, int dy) {
        int[] oldXY = getTranslation();
        translateX += dx;
        translateY += dy;
        return oldXY;
    }

    /**
     * Replaces the translation outright and returns the previous {x, y}.
     */
    public int[] setTranslation(int x, int y) {
        int[] oldXY = getTranslation();
        translateX = x;
        translateY = y;
        return oldXY;
    }

    /**
     * A zero-length line, which draws the single pixel at the point.
     */
    public void drawPoint(int x, int y) {
        drawLine(x, y, x, y);
    }

    /**
     * Leaves the new color set and returns the one it replaced so the caller can restore it; the
     * other Colored methods that return an int follow the same pattern.
     */
    public int drawCharColored(char ch, int x, int y, int anchor, int color) {
        int oldColor = setColor(color);
        drawChar(ch, x, y, anchor);
        return oldColor;
    }

    public int drawStringColored(String str, int x, int y, int anchor, int color) {
        int oldColor = setColor(color);
        drawString(str, x, y, anchor);
        return oldColor;
    }

    public int drawCharsColored(char[] data, int ofs, int len, int x, int y, int anchor, int color) {
        int oldColor = setColor(color);
        drawChars(data, ofs, len, x, y, anchor);
        return oldColor;
    }

    /**
     * A TextMetrics without a native font still becomes the metrics used for anchoring, while the
     * native font stays as it was. A null argument throws NullPointerException at the getFont
     * call. The previous metrics are returned.
     */
    public TextMetrics setFont(TextMetrics font) {
        TextMetrics oldFont = getFont();
        if (font.getFont() != null) {
            graphics.setFont(font.getFont());
        }
        this.font = font;

        return oldFont;
    }

    /**
     * Draws the four sides of a w by h box whose far edges are x + w - 1 and y + h - 1, each side
     * shortened by width at both ends. colors holds top, right, bottom, left; a side whose color
     * is 0 or negative is skipped. The color of the last side drawn stays set.
     */
    public void drawBorderLines(int width, int x, int y, int w, int h, int[] colors) {
        int x2 = x + w - 1;
        int y2 = y + h - 1;

        if (colors[0] > 0)
            drawLineColored(x + width, y, x2 - width, y, colors[0]);
        if (colors[1] > 0)
            drawLineColored(x2, y + width, x2, y2 - width, colors[1]);
        if (colors[2] > 0)
            drawLineColored(x2 - width, y2, x + width, y2, colors[2]);
        if (colors[3] > 0)
            drawLineColored(x, y2 - width, x, y + width, colors[3]);
    }

    /**
     * With width 0 the four sides meet at the corners.
     */
    public void drawBorder(int x, int y, int w, int h, int[] colors) {
        drawBorderLines(0, x, y, w, h, colors);
    }

    public void drawImageCentered(Image img) {
        // Halving by shift puts the image centre on the canvas centre; a 176 by 208 canvas gives
        // (88, 104).
        drawImage(img, GameCanvas.getCanvasWidth() >> 1, GameCanvas.getCanvasHeight() >> 1, ANCHOR_VCENTER_HCENTER);
    }

    public void drawImage(Image image, int x, int y, int anchor) {
        drawImageWithAnchor(image, false, false, x, y, anchor);
    }

    /**
     * An odd size rounds the centre down, so w = 15 places the centre at x + 7.
     */
    public void drawImageCenteredAt(Image image, int x, int y, int width, int height) {
        drawImage(image, (width >> 1) + x, (height >> 1) + y, ANCHOR_VCENTER_HCENTER);
    }

    /**
     * With a positive b, tiles tex over the four edge strips and the middle, leaving the four b by
     * b corner squares uncovered; for x = 0, w = 20 and b = 4 the top strip covers x 4 through 15.
     * A b of 0 or less tiles the whole rectangle.
     */
    public void drawImageFrame(Image tex, int x, int y, int w, int h, int b) {
        if (b > 0) {
            drawImageRect(tex, x + b, y, w - (b << 1), b);
            drawImageRect(tex, x + b, (y + h) - b, w - (b << 1), b);
            drawImageRect(tex, x, y + b, b, h - (b << 1));
            drawImageRect(tex, (x + w) - b, y + b, b, h - (b << 1));
            drawImageRect(tex, x + b, y + b, w - (b << 1), h - (b << 1));
        } else {
            drawImageRect(tex, x, y, w, h);
        }
    }


    /**
     * w and h are the width and height of the area, not its far corner.
     */
    public void drawImageInRect(Image image, int x, int y, int w, int h, boolean isClipEnabled) {
        int oldClip[] = null;

        // The clip is narrowed only when asked, and the previous clip is kept so it can be put
        // back after the image is drawn.
        if (isClipEnabled) {
            oldClip = setClipRect(x, y, w, h);
        }

        drawImageCenteredAt(image, x, y, w, h);

        if (isClipEnabled) {
            setClipFrom(oldClip);
        }
    }

    public void drawImageTiled(Image image, int x, int y, int w, int h, boolean flipX, boolean flipY) {
        // This is the rounded-up tile count. With w = 50 and a 16-wide image, 49 / 16 + 1 = 4
        // columns are drawn and the clip trims the last one. An image of width or height 0 throws
        // ArithmeticException.
        int columns = (w - 1) / image.getWidth() + 1;
        int rows = (h - 1) / image.getHeight() + 1;

        // w and h serve as the clip width and height. The previous clip is restored after the
        // loop.
        int[] oldClip = setClipRect(x, y, w, h);

        // Tiles start at (x, y) and step by the image size; each goes through drawImageWithAnchor,
        // so with a flip every tile is mirrored in place rather than the pattern as a whole.
        for (int i = 0; i < columns; i++) {
            for (int j = 0; j < rows; j++) {
                drawImageWithAnchor(image, flipX, flipY, x + image.getWidth() * i, y + image.getHeight() * j, ANCHOR_TOP_LEFT);
            }
        }
        setClipFrom(oldClip);
    }

    /**
     * Splits the image into an even grid by integer division and draws one cell: a 96 by 32 image
     * with 4 columns and 1 row has 24 by 32 cells, and column 2 starts at x 48. Pixels left over
     * by the division are never drawn, and 0 columns or rows throws ArithmeticException. The
     * anchor works on the cell's size.
     */
    public void drawImageCell(Image image, int columns, int rows, int columnIndex, int rowIndex, boolean flipX, boolean flipY, int x, int y, int anchor) {
        int singleCellWidth = image.getWidth() / columns;
        int singleCellHeight = image.getHeight() / rows;

        int startOfElementInX = columnIndex * singleCellWidth;
        int startOfElementInY = rowIndex * singleCellHeight;

        drawImageRegion(image, startOfElementInX, startOfElementInY, singleCellWidth, singleCellHeight, flipX, flipY, x, y, anchor);
    }

    /**
     * Treats the image as one horizontal strip of totalFrames equal frames. The frameIndex
     * parameter shadows the static field of the same name.
     */
    public void drawImageAt(Image image, int totalFrames, int frameIndex, boolean flipX, boolean flipY, int x, int y, int anchor) {
        drawImageCell(image, totalFrames, 1, frameIndex, 0, flipX, flipY, x, y, anchor);
    }

    /**
     * Each non-null image is drawn at the left corner and mirrored at the right one; the top image
     * hangs from y and the bottom image sits on y + h.
     */
    public void drawImageGrid(Image topCorner, Image bottomCorner, int x, int y, int w, int h) {
        if (topCorner != null) {
            drawImageWithAnchor(topCorner, false, false, x, y, ANCHOR_TOP_LEFT);
            drawImageWithAnchor(topCorner, true, false, x + w, y, ANCHOR_TOP_RIGHT);
        }

        if (bottomCorner != null) {
            drawImageWithAnchor(bottomCorner, false, false, x, y + h, ANCHOR_BOTTOM_LEFT);
            drawImageWithAnchor(bottomCorner, true, false, x + w, y + h, ANCHOR_BOTTOM_RIGHT);
        }
    }

    public void drawImageText(Image image, String string, int[] metadata, int x, int y, int anchor) {
        if (anchor == 0) {
            anchor = ANCHOR_TOP_LEFT;
        } else {
            if (!isValidAnchor(anchor)) {
                throw new IllegalArgumentException();
            }
        }

        // metadata holds the glyph frame width in the source image, the frame height and the
        // advance per character; glyph frames sit side by side in row 0.
        int frameWidth = metadata[0];
        int frameHeight = metadata[1];
        int characterWidth = metadata[2];

        // Each entry picks a glyph frame by its index; Tools.charsToSymbolIndexes decides the
        // mapping from characters.
        int frames[] = Tools.charsToSymbolIndexes(string);

        // The width comes from glyph count times a fixed advance, not from TextMetrics: 5 glyphs
        // with an advance of 8 give 40, so RIGHT moves x left by 40 and HCENTER by 20. Vertical
        // anchoring uses the frame height.
        int totalWidth = frames.length * characterWidth;

        if ((anchor & LEFT) != LEFT) {
            if ((anchor & ANCHOR_RIGHT_BIT) == ANCHOR_RIGHT_BIT) {
                x -= totalWidth;
            } else if ((anchor & ANCHOR_HCENTER_BIT) == ANCHOR_HCENTER_BIT) {
                x -= totalWidth >> 1;
            }
        }

        if ((anchor & TOP) != TOP) {
            if ((anchor & ANCHOR_BOTTOM_BIT) == ANCHOR_BOTTOM_BIT) {
                y -= frameHeight;
            } else if ((anchor & VCENTER) == VCENTER) {
                y = y - (frameHeight >> 1);
            }
        }

        // A frame wider than the advance overlaps the next glyph; one narrower leaves a gap.
        for (int i = 0; i < frames.length; i++) {
            drawImageRegion(image, frames[i] * frameWidth, 0, frameWidth, frameHeight, false, false, x + (i * characterWidth), y, ANCHOR_TOP_LEFT);
        }
    }

    public void drawImageTextSpaced(Image image, String text, int[] data, int x, int y, int anchor, int w) {
        int frameWidth = data[0];
        int frameHeight = data[1];
        int characterWidth = data[2];

        int[] frames = Tools.charsToSymbolIndexes(text);
        // The horizontal anchor bits are not consulted: x always moves left by half an advance
        // plus w + 1 advances, so an advance of 8 with w = 3 moves it 4 + 32 = 36 pixels.
        x -= (characterWidth >> 1);
        x -= (w + 1) * characterWidth;
        // TOP takes priority over BOTTOM, which takes priority over VCENTER; with none of them
        // set, y is used as the top. The anchor is not validated here.
        int startY = (anchor & TOP) == TOP ? y : (anchor & BOTTOM) == BOTTOM ? y - frameHeight : (anchor & VCENTER) == VCENTER ? y - (frameHeight >> 1) : y;

        for (int i = 0; i < frames.length; i++) {
            drawImageRegion(image, frames[i] * frameWidth, 0, frameWidth, frameHeight, false, false, x + (i * characterWidth), startY, ANCHOR_TOP_LEFT);
        }
    }

    public void drawImageWithAnchor(Image image, boolean flipX, boolean flipY, int x, int y, int anchor) {

        // 0 is taken as top-left; any other invalid anchor throws IllegalArgumentException before
        // anything is drawn.
        if (anchor == 0) {
            anchor = ANCHOR_TOP_LEFT;
        } else if (!isValidAnchor(anchor)) {
            throw new IllegalArgumentException();
        }

        // Shifts the point to the image's top-left corner: a 20 by 10 image anchored VCENTER |
        // RIGHT at (100, 50) is drawn from (80, 45).
        if ((anchor & LEFT) != LEFT) {
            if ((anchor & ANCHOR_RIGHT_BIT) == ANCHOR_RIGHT_BIT) {
                x -= image.getWidth();
            } else if ((anchor & ANCHOR_HCENTER_BIT) == ANCHOR_HCENTER_BIT) {
                x -= image.getWidth() >> 1;
            }
        }
        if ((anchor & TOP) != TOP) {
            if ((anchor & ANCHOR_BOTTOM_BIT) == ANCHOR_BOTTOM_BIT) {
                y -= image.getHeight();
            } else if ((anchor & VCENTER) == VCENTER) {
                y = y - (image.getHeight() >> 1);
            }
        }
        // The flipped path passes the already shifted point with top-left, so drawImageRegion does
        // not shift it again; the unflipped path adds the translation itself.
        if (flipX || flipY) {
            drawImageRegion(image, 0, 0, image.getWidth(), image.getHeight(), flipX, flipY, x, y, ANCHOR_TOP_LEFT);
        } else {
            graphics.drawImage(image.getNativeImage(), translateX + x, translateY + y, ANCHOR_TOP_LEFT);
        }
    }

    /**
     * Centres the text in the rectangle and leaves the given color set.
     */
    public void drawStringAnchored(String string, int x, int y, int w, int h, int color) {
        setColor(color);
        drawStringCentered(string, x, y, w, h);
    }

    /**
     * With inset true the text is clipped to the rectangle itself, an inset of 0; otherwise it is
     * drawn unclipped.
     */
    public void drawStringMaybeInset(String string, int x, int y, int w, int h, int color, boolean inset) {
        if (inset) {
            drawStringInset(string, x, y, w, h, color, 0);
        } else {
            drawStringAnchored(string, x, y, w, h, color);
        }
    }

    /**
     * The clip is the rectangle shrunk by inset on each side while the text is still centred on
     * the full rectangle; inset 2 with w 40 gives a clip 36 wide. The previous clip is restored
     * afterwards.
     */
    public void drawStringInset(String string, int x, int y, int w, int h, int color, int inset) {
        int[] clip = setClipRect(x + inset, y + inset, w - (inset << 1), h - (inset << 1));
        drawStringAnchored(string, x, y, w, h, color);
        setClipFrom(clip);
    }

    // Draws the string at every offset pair in the outline color, then once in the main color.
    public void drawStringOutlined(String string, int x, int y, int anchor, int color, int outlineColor, int[] offsets) {
        setColor(outlineColor);
        // Every pair of offsets is used, including (0, 0), so n offsets give n squared outline
        // passes, nine for three offsets. The main color stays set at the end.
        for (int i = 0; i < offsets.length; i++) {
            for (int j = 0; j < offsets.length; j++) {
                drawString(string, offsets[i] + x, offsets[j] + y, anchor);
            }
        }
        drawStringColored(string, x, y, anchor, color);
    }

    public void drawStringCenteredOutlined(String string, int x, int y, int w, int h, int[] colors) {
        // colors[0] is the text color and colors[1] the outline color, as drawStringOutlinedColors
        // reads them.
        drawStringOutlinedColors(string, x + (w >> 1), y + (h >> 1), ANCHOR_VCENTER_HCENTER, colors);
    }

    /**
     * With inset true the outlined text is clipped to the rectangle itself; otherwise it is drawn
     * unclipped.
     */
    public void drawStringMaybeInsetOutlined(String string, int x, int y, int w, int h, int[] outlineColors, boolean inset) {
        if (inset) {
            drawStringInsetOutlined(string, x, y, w, h, outlineColors, 0);
        } else {
            drawStringCenteredOutlined(string, x, y, w, h, outlineColors);
        }
    }

    public void drawStringInsetOutlined(String string, int x, int y, int w, int h, int[] outlineColors, int inset) {
        // Clips to the rectangle shrunk by inset on each side, centres on the full rectangle, then
        // restores the previous clip.
        int[] clip = setClipRect(x + inset, y + inset, w - (inset << 1), h - (inset << 1));
        drawStringCenteredOutlined(string, x, y, w, h, outlineColors);
        setClipFrom(clip);
    }

    public void drawStringOutlinedColors(String string, int x, int y, int anchor, int[] colors) {
        drawStringOutlinedColored(string, x, y, anchor, colors[0], colors[1]);
    }

    public void drawSoftKeysInRect(String rightLabel, String leftLabel, int x, int y, int w, int h) {
        // Uses a margin of 5 pixels from the rectangle's edges.
        drawSoftKeysWithMargin(rightLabel, leftLabel, x, y, w, h, 5);
    }

    public void drawSoftKeysWithMargin(String rightLabel, String leftLabel, int x, int y, int w, int h, int margin) {
        // The sides are swapped unless the normal soft key order is in use.
        if (!GameCanvas.isSoftKeyOrderNormal()) {
            String swap = leftLabel;
            leftLabel = rightLabel;
            rightLabel = swap;
        }
        // Both labels sit with their bottom on y + h - margin, held in from the left and right
        // edges by margin; a null label is skipped, which leaves that side empty.
        if (leftLabel != null) {
            drawString(leftLabel, x + margin, y + h - margin, ANCHOR_BOTTOM_LEFT);
        }
        if (rightLabel != null) {
            drawString(rightLabel, x + w - margin, y + h - margin, ANCHOR_BOTTOM_RIGHT);
        }
    }

    public void drawSoftKeyBar(String rightLabel, String centerLabel, String leftLabel) {
        // Covers the whole canvas from the translated origin.
        drawSoftKeyBarInRect(rightLabel, centerLabel, leftLabel, 0, 0, GameCanvas.getCanvasWidth(), GameCanvas.getCanvasHeight());
    }

    public void drawSoftKeyBarInRect(String rightLabel, String centerLabel, String leftLabel, int x, int y, int w, int h) {
        drawSoftKeyBarWithMargin(rightLabel, centerLabel, leftLabel, x, y, w, h, 5);
    }

    public void drawSoftKeyBarWithMargin(String rightLabel, String centerLabel, String leftLabel, int x, int y, int w, int h, int margin) {
        drawSoftKeysWithMargin(rightLabel, leftLabel, x, y, w, h, margin);
        // The centre label shares the bottom line of the side labels and is centred on the
        // rectangle's horizontal middle.
        if (centerLabel != null) {
            drawString(centerLabel, (w >> 1) + x, y + h - margin, ANCHOR_BOTTOM_HCENTER);
        }
    }

    // Corner images in order: top left, top right, bottom right, bottom left.
    public void drawCornerImages(Image[] corners, int x, int y, int w, int h) {
        // Each image is anchored so it lies inside its corner of the rectangle; null entries are
        // skipped, but the array needs four slots.
        if (corners[0] != null) {
            drawImage(corners[0], x, y, ANCHOR_TOP_LEFT);
        }
        if (corners[1] != null) {
            drawImage(corners[1], x + w, y, ANCHOR_TOP_RIGHT);
        }
        if (corners[2] != null) {
            drawImage(corners[2], x + w, y + h, ANCHOR_BOTTOM_RIGHT);
        }
        if (corners[3] != null) {
            drawImage(corners[3], x, y + h, ANCHOR_BOTTOM_LEFT);
        }
    }

    public void drawStringLines(String[] lines, int x, int y, int width, int height, int scrollOffset, int paddingX, int paddingY, int color) {
        // Always clips the text to the padded area.
        drawStringLinesClipped(lines, x, y, width, height, scrollOffset, paddingX, paddingY, color, true);
    }

    public void drawStringLinesClipped(String[] lines, int x, int y, int width, int height, int scrollOffset, int paddingX, int paddingY, int color, boolean clipText) {

        int oldClip[] = null;
        if (clipText) {
            // The clip is the rectangle less the padding on each side, while the visibility test
            // below uses the unpadded rectangle.
            oldClip = setClipRect(x + paddingX, y + paddingY, width - (paddingX << 1), height - (paddingY << 1));
        }

        setColor(color);
        // Adds 3 pixels between lines, so each line advances by the line height plus 3.
        int margin = 3;
        for (int i = 0; i < lines.length; i++) {
            int offsetY = y + (scrollOffset + ((font.getLineHeight() + margin) * i));
            // only lines that can reach the visible area are drawn
            if (offsetY >= y - font.getLineHeight() && offsetY <= y + height) {
                drawString(lines[i], x + paddingX, offsetY, ANCHOR_TOP_LEFT);
            }
        }

        if (clipText) {
            setClipFrom(oldClip);
        }
    }

    /**
     * Returns the previous style so it can be restored; setGrayScale and setColor work the same
     * way.
     */
    public int setStrokeStyle(int style) {
        int oldStyle = getStrokeStyle();
        graphics.setStrokeStyle(style);
        return oldStyle;
    }

    public int setGrayScale(int value) {
        int oldValue = getGrayScale();
        graphics.setGrayScale(value);
        return oldValue;
    }

    public int setColor(int value) {
        int oldColor = getColor();
        graphics.setColor(value);
        return oldColor;
    }

    /**
     * Moves only the x translation and returns its previous value, suitable for setTranslateX.
     */
    public int advanceTranslateX(int dx) {
        int oldTranslateX = translateX;
        translateX += dx;
        return oldTranslateX;
    }

    public void drawStringCentered(String string, int x, int y, int w, int h) {
        // Anchors the text's centre on the rectangle's centre and keeps the color already set.
        drawString(string, (w >> 1) + x, (h >> 1) + y, ANCHOR_VCENTER_HCENTER);
    }

    public void drawStringOutlinedColored(String string, int x, int y, int anchor, int color, int outlineColor) {
        // The offsets -1, 0 and 1 give a one-pixel outline in all eight directions.
        drawStringOutlined(string, x, y, anchor, color, outlineColor, new int[]{-1, 0, 1});
    }

    public int drawSubstringColored(String string, int x, int y, int w, int h, int anchor, int color) {
        int oldColor = setColor(color);
        drawSubstring(string, x, y, w, h, anchor);
        return oldColor;
    }

    /**
     * Tiles the image over the canvas size starting at the translated origin.
     */
    public void drawImageFullScreen(Image tex) {
        drawImageRect(tex, 0, 0, GameCanvas.getCanvasWidth(), GameCanvas.getCanvasHeight());
    }

    public void drawImageRect(Image image, int x, int y, int w, int h) {
        // Tiles the image without flipping, clipped to the rectangle.
        drawImageTiled(image, x, y, w, h, false, false);
    }

    public void drawImageRegion(Image image, int x, int y, int w, int h, boolean flipX, boolean flipY, int tx, int ty, int anchor) {

        if (anchor == 0) {
            anchor = ANCHOR_TOP_LEFT;
        } else if (!isValidAnchor(anchor)) {
            throw new IllegalArgumentException();
        }

        // Unlike drawImageWithAnchor, the shift uses the region's size rather than the image's: a
        // 16 by 16 region anchored BOTTOM | HCENTER at (50, 50) is drawn from (42, 34).
        if ((anchor & LEFT) != LEFT) {
            if ((anchor & ANCHOR_RIGHT_BIT) == ANCHOR_RIGHT_BIT) {
                tx -= w;
            } else if ((anchor & ANCHOR_HCENTER_BIT) == ANCHOR_HCENTER_BIT) {
                tx = tx - (w >> 1);
            }
        }

        if ((anchor & TOP) != TOP) {
            if ((anchor & ANCHOR_BOTTOM_BIT) == ANCHOR_BOTTOM_BIT) {
                ty -= h;
            } else if ((anchor & VCENTER) == VCENTER) {
                ty = ty - (h >> 1);
            }
        }

        // drawRegion is used when flipping or when the region is only part of the image; the whole
        // unflipped image goes through drawImage. Both get the translation added and a top-left
        // anchor.
        if (flipX || flipY || x != 0 || y != 0 || w != image.getWidth() || h != image.getHeight()) {
            graphics.drawRegion(image.getNativeImage(), x, y, w, h, flipTransform(flipX, flipY), tx + translateX, ty + translateY, ANCHOR_TOP_LEFT);
        } else {
            graphics.drawImage(image.getNativeImage(), translateX + tx, translateY + ty, ANCHOR_TOP_LEFT);
        }

    }

    public void drawRectOutlineColored(int width, int x, int y, int w, int h, int color) {
        // Sets the color, leaves it set, and draws the outline with sides shortened by width.
        setColor(color);
        drawRectOutline(width, x, y, w, h);
    }

    /**
     * coords[0] and coords[1] are added to the translation; the previous {x, y} is returned.
     */
    public int[] translateBy(int[] coords) {
        int[] oldXY = getTranslation();
        translateX += coords[0];
        translateY += coords[1];
        return oldXY;
    }

    /**
     * Replaces only the x translation and returns its previous value.
     */
    public int setTranslateX(int value) {
        int oldValue = translateX;
        translateX = value;
        return oldValue;
    }

    /**
     * @return previous translateY value
     */
    public int advanceTranslateY(int dy) {
        int oldTranslateY = translateY;
        translateY += dy;
        return oldTranslateY;
    }

    /**
     * @return previous translateY value
     */
    public int setTranslateY(int value) {
        int oldValue = translateY;
        translateY = value;
        return oldValue;
    }

    /**
     * Fills the canvas size from the translated origin, so a nonzero translation shifts the fill;
     * the color stays set.
     */
    public void fillScreen(int color) {
        setColor(color);
        fillRect(0, 0, GameCanvas.getCanvasWidth(), GameCanvas.getCanvasHeight());
    }

    public int drawLineColored(int x1, int y1, int x2, int y2, int color) {
        int oldColor = setColor(color);
        drawLine(x1, y1, x2, y2);
        return oldColor;
    }

    public void fillInsetRectColored(int x, int y, int w, int h, int inset, int color) {
        // Sets the color directly, so the previous color is not returned; inset trims each side,
        // so w 20 with inset 3 fills 14 pixels wide.
        graphics.setColor(color);
        fillRect(x + inset, y + inset, w - (inset << 1), h - (inset << 1));
    }

    /**
     * One image serves all four corners: mirrored horizontally on the right, vertically at the
     * bottom, and both ways at bottom right.
     */
    public void drawImageCorners(Image image, int x, int y, int w, int h) {
        drawImageWithAnchor(image, false, false, x, y, ANCHOR_TOP_LEFT);
        drawImageWithAnchor(image, true, false, x + w, y, ANCHOR_TOP_RIGHT);
        drawImageWithAnchor(image, false, true, x, y + h, ANCHOR_BOTTOM_LEFT);
        drawImageWithAnchor(image, true, true, x + w, y + h, ANCHOR_BOTTOM_RIGHT);
    }

    public void drawStringCenterColored(String string, int color) {
        drawStringColored(string, GameCanvas.getCanvasWidth() >> 1, GameCanvas.getCanvasHeight() >> 1, ANCHOR_VCENTER_HCENTER, color);
    }

    /**
     * Steps the transition one frame per call. On the first call of a run the index starts at 0
     * when in is true or at the last frame otherwise; the current frame is tiled over the screen,
     * then the index moves one step. With 14 frames and in true, calls 1 to 14 draw frames 0 to 13
     * and return false until the 14th, which ends the run, clears the cache and returns true. When
     * no frames can be built the call draws nothing and returns true.
     */
    public boolean animateFrames(boolean in, int color) {
        boolean result = true;
        buildFrames(color);
        if (cachedFrames != null) {
            if (frameAtStart) {
                if (in) {
                    frameIndex = 0;
                } else {
                    frameIndex = cachedFrames.length - 1;
                }
                frameAtStart = false;
            }

            drawImageFullScreen(cachedFrames[frameIndex]);

            // The tick is reset to 0 each time it reaches 1, so a step happens on every call.
            if (++frameTick >= 1) {
                frameTick = 0;

                if (in) {
                    ++frameIndex;
                    if (frameIndex >= cachedFrames.length) {
                        frameAtStart = true;
                    }
                } else {
                    --frameIndex;
                    if (frameIndex < 0) {
                        frameAtStart = true;
                    }
                }
            }

            // Ending a run drops the cache, so the next run rebuilds the frames with its own
            // color.
            if (frameAtStart) {
                clearFrames();
            }

            result = frameAtStart;


        }
        return result;
    }

    /**
     * Puts back a translation saved as {x, y} and returns the one it replaced.
     */
    public int[] setTranslationFrom(int[] coords) {
        int[] oldXY = getTranslation();
        translateX = coords[0];
        translateY = coords[1];
        return oldXY;
    }

    /**
     * The translation is added to both source and destination; the anchor goes to the native call
     * as given, without isValidAnchor.
     */
    public void copyArea(int x, int y, int width, int height, int newX, int newY, int anchor) {
        graphics.copyArea(x + translateX, y + translateY, width, height, newX + translateX, newY + translateY, anchor);
    }

    public int drawRectColored(int x, int y, int w, int h, int color) {
        int oldColor = setColor(color);
        drawRect(x, y, w, h);
        return oldColor;
    }

    public void drawRectInset(int x, int y, int w, int h, int inset, int color) {
        graphics.setColor(color);
        // Sets the color directly and outlines the rectangle shrunk by inset on each side.
        drawRect(x + inset, y + inset, w - (inset << 1), h - (inset << 1));
    }

    /**
     * Takes {x, y, width, height}, the form the clip setters return.
     */
    public int[] intersectClip(int[] clip) {
        return setClipIntersect(clip[0], clip[1], clip[2], clip[3]);
    }

    public TextMetrics getFont() {
        return font;
    }

    /**
     * A fresh array each call, so changing it does not move the translation.
     */
    public int[] getTranslation() {
        return new int[]{translateX, translateY};
    }

    /**
     * Snapshot taken by saveState; the clip is kept relative to the translation saved with it.
     */
    private int savedClipX;
    private int savedClipY;
    private int savedClipWidth;
    private int savedClipHeight;

    private TextMetrics savedFont;
    private int savedGrayScale;
    private int savedStrokeStyle;
    private int savedColor;
    private int savedTranslateX;
    private int savedTranslateY;

    /**
     * Allows one snapshot at a time, so saveState and restoreState must alternate.
     */
    private boolean hasSavedState = false;

    public void saveState() {
        // A second save before a restore throws IllegalArgumentException instead of overwriting
        // the snapshot.
        if (hasSavedState) {
            throw new IllegalArgumentException();

        }

        savedColor = getColor();
        savedTranslateX = getTranslateX();
        savedTranslateY = getTranslateY();

        savedClipX = getClipX();
        savedClipY = getClipY();
        savedClipWidth = getClipWidth();
        savedClipHeight = getClipHeight();

        savedFont = getFont();
        savedGrayScale = getGrayScale();
        savedStrokeStyle = getStrokeStyle();

        hasSavedState = true;
    }

    public void restoreState() {
        // Restoring without a prior save throws IllegalArgumentException.
        if (!hasSavedState) {

            throw new IllegalArgumentException();

        }

        setColor(savedColor);
        // The translation goes back before the clip because setClipRect adds the current
        // translation to the saved clip, which was stored relative to the saved translation; in
        // the other order the clip would land shifted.
        setTranslation(savedTranslateX, savedTranslateY);
        setClipRect(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
        setFont(savedFont);
        setGrayScale(savedGrayScale);
        setStrokeStyle(savedStrokeStyle);

        hasSavedState = false;
    }

    public void drawArc(int x, int y, int width, int height, int start, int arc) {
        // Only the position is translated; the size and angles pass through unchanged.
        graphics.drawArc(x + translateX, y + translateY, width, height, start, arc);
    }

    public void drawChar(char ch, int x, int y, int anchor) {
        if (anchor == 0) {
            anchor = ANCHOR_TOP_LEFT;
        } else {
            if (!isValidAnchor(anchor)) {
                throw new IllegalArgumentException();
            }
        }

        if ((anchor & LEFT) != LEFT) {
            if ((anchor & ANCHOR_RIGHT_BIT) == ANCHOR_RIGHT_BIT) {
                x -= font.charWidth(ch);
            } else if ((anchor & ANCHOR_HCENTER_BIT) == ANCHOR_HCENTER_BIT) {
                x -= font.charWidth(ch) >> 1;
            }
        }

        // The font's top offset is subtracted first; BOTTOM then moves up a full line height and
        // VCENTER half of one. With y = 100, top offset 2 and line height 12, VCENTER draws from
        // 92.
        int fixTopOffset = y - font.getTopOffset();

        if ((anchor & TOP) != TOP) {
            if ((anchor & ANCHOR_BOTTOM_BIT) == ANCHOR_BOTTOM_BIT) {
                fixTopOffset -= font.getLineHeight();
            } else if ((anchor & VCENTER) == VCENTER) {
                fixTopOffset -= font.getLineHeight() >> 1;
            }
        }

        graphics.drawChar(ch, translateX + x, fixTopOffset + translateY, ANCHOR_TOP_LEFT);
    }

    public void drawChars(char[] data, int ofs, int len, int x, int y, int anchor) {

        if (anchor == 0) {
            anchor = ANCHOR_TOP_LEFT;
        } else {
            if (!isValidAnchor(anchor)) {
                throw new IllegalArgumentException();
            }
        }

        if ((anchor & LEFT) != LEFT) {
            if ((anchor & ANCHOR_RIGHT_BIT) == ANCHOR_RIGHT_BIT) {

                // Anchors on the width of len characters from ofs, as measured by TextMetrics.
                x -= font.charsWidth(data, ofs, len);

            } else if ((anchor & ANCHOR_HCENTER_BIT) == ANCHOR_HCENTER_BIT) {

                x -= font.charsWidth(data, ofs, len) >> 1;
            }
        }

        int fixTopOffset = y - font.getTopOffset();

        if ((anchor & TOP) != TOP) {
            if ((anchor & ANCHOR_BOTTOM_BIT) == ANCHOR_BOTTOM_BIT) {

                fixTopOffset -= font.getLineHeight();
            } else if ((anchor & VCENTER) == VCENTER) {

                fixTopOffset -= font.getLineHeight() >> 1;
            }
        }

        graphics.drawChars(data, ofs, len, x + translateX, fixTopOffset + translateY, ANCHOR_TOP_LEFT);

    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(translateX + x1, translateY + y1, translateX + x2, translateY + y2);
    }

    public void drawRGB(int[] data, int offset, int scanlength, int x, int y, int w, int h, boolean alpha) {
        // The translation moves only where the pixels land; indexing into data is unchanged.
        graphics.drawRGB(data, offset, scanlength, x + translateX, y + translateY, w, h, alpha);
    }

    public void drawRect(int x, int y, int w, int h) {
        // MIDP drawRect covers width + 1 by height + 1 pixels, so passing w - 1 and h - 1 makes
        // the outline cover exactly w by h, matching fillRect.
        graphics.drawRect(translateX + x, translateY + y, w - 1, h - 1);
    }

    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {

        // The same minus one as drawRect, so the outline spans width by height pixels.
        graphics.drawRoundRect(x + translateX, y + translateY, width - 1, height - 1, arcWidth, arcHeight);
    }

    public void drawString(String str, int x, int y, int anchor) {
        if (anchor == 0) {
            anchor = ANCHOR_TOP_LEFT;
        } else {

            if (!isValidAnchor(anchor)) {
                throw new IllegalArgumentException();
            }
        }

        if ((anchor & LEFT) != LEFT) {
            if ((anchor & ANCHOR_RIGHT_BIT) == ANCHOR_RIGHT_BIT) {

                x -= font.stringWidth(str);
            } else if ((anchor & ANCHOR_HCENTER_BIT) == ANCHOR_HCENTER_BIT) {

                x -= font.stringWidth(str) >> 1;
            }
        }

        int fixTopOffset = y - font.getTopOffset();

        if ((anchor & TOP) != TOP) {
            if ((anchor & ANCHOR_BOTTOM_BIT) == ANCHOR_BOTTOM_BIT) {

                fixTopOffset -= font.getLineHeight();
            } else if ((anchor & VCENTER) == VCENTER) {

                fixTopOffset -= font.getLineHeight() >> 1;
            }
        }

        y = fixTopOffset;

        // Of the text methods, only drawString applies this shift; drawChar, drawChars and
        // drawSubstring keep the unshifted position.
        if (textOffsetEnabled) {
            y += 5;
        }

        graphics.drawString(str, translateX + x, y + translateY, ANCHOR_TOP_LEFT);
    }

    public void drawSubstring(String str, int offset, int len, int x, int y, int anchor) {

        if (anchor == 0) {
            anchor = ANCHOR_TOP_LEFT;
        } else {
            if (!isValidAnchor(anchor)) {
                throw new IllegalArgumentException();
            }
        }

        if ((anchor & LEFT) != LEFT) {
            if ((anchor & ANCHOR_RIGHT_BIT) == ANCHOR_RIGHT_BIT) {

                // Anchors on the measured width of len characters from offset.
                x -= font.measureText(str, offset, len);
            } else if ((anchor & ANCHOR_HCENTER_BIT) == ANCHOR_HCENTER_BIT) {

                x -= font.measureText(str, offset, len) >> 1;
            }
        }

        int fixTopOffset = y - font.getTopOffset();

        if ((anchor & TOP) != TOP) {
            if ((anchor & ANCHOR_BOTTOM_BIT) == ANCHOR_BOTTOM_BIT) {

                fixTopOffset -= font.getLineHeight();
            } else if ((anchor & VCENTER) == VCENTER) {
                fixTopOffset -= font.getLineHeight() >> 1;
            }
        }

        graphics.drawSubstring(str, offset, len, x + translateX, fixTopOffset + translateY, ANCHOR_TOP_LEFT);
    }

    /**
     * Each side is shortened by width at both ends: with width 1 the four corner pixels stay
     * undrawn, and with 0 the sides meet. The color already set is used.
     */
    public void drawRectOutline(int width, int x, int y, int w, int h) {
        int x2 = x + w - 1;
        int y2 = y + h - 1;
        drawLine(x + width, y, x2 - width, y);
        drawLine(x2, y + width, x2, y2 - width);
        drawLine(x2 - width, y2, x + width, y2);
        drawLine(x, y2 - width, x, y + width);
    }

    public void fillRectBorderColored(int x, int y, int w, int h, int border, int color) {
        // Sets the color, leaves it set, and fills the border shape.
        setColor(color);
        fillRectBorder(x, y, w, h, border);
    }

    public void drawSoftKeys(String rightLabel, String leftLabel) {
        // Places the soft-key labels over the whole canvas with the default margin.
        drawSoftKeysInRect(rightLabel, leftLabel, 0, 0, GameCanvas.getCanvasWidth(), GameCanvas.getCanvasHeight());
    }

    /**
     * Takes {x, y, width, height} and returns the clip it replaced, so swapping a clip in and back
     * out takes one call each way.
     */
    public int[] setClipFrom(int[] clip) {
        return setClipRect(clip[0], clip[1], clip[2], clip[3]);
    }

    public int fillRectColored(int x, int y, int w, int h, int color) {
        int oldColor = setColor(color);
        fillRect(x, y, w, h);
        return oldColor;
    }

    /**
     * Draws the three edges in turn, the last closing back to the first point.
     */
    public void drawTriangleOutline(int x1, int y1, int x2, int y2, int x3, int y3) {
        drawLine(x1, y1, x2, y2);
        drawLine(x2, y2, x3, y3);
        drawLine(x3, y3, x1, y1);
    }

    public int drawArcColored(int x, int y, int width, int height, int start, int arc, int color) {
        int oldColor = setColor(color);
        drawArc(x, y, width, height, start, arc);
        return oldColor;
    }

    public void fillArc(int x, int y, int width, int height, int start, int arc) {
        graphics.fillArc(x + translateX, y + translateY, width, height, start, arc);
    }

    public void fillRect(int x, int y, int w, int h) {
        // A fill covers exactly w by h pixels, so it needs no minus one as drawRect does.
        graphics.fillRect(translateX + x, translateY + y, w, h);
    }

    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        graphics.fillRoundRect(x + translateX, y + translateY, width, height, arcWidth, arcHeight);
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        graphics.fillTriangle(x1 + translateX, y1 + translateY, x2 + translateX, y2 + translateY, x3 + translateX, y3 + translateY);
    }

    public int fillArcColored(int x, int y, int width, int height, int start, int arc, int color) {
        int oldColor = setColor(color);
        fillArc(x, y, width, height, start, arc);
        return oldColor;
    }

    /**
     * Fills the rectangle shrunk by inset on each side with the color already set.
     */
    public void fillInsetRect(int x, int y, int w, int h, int inset) {
        fillRect(x + inset, y + inset, w - (inset << 1), h - (inset << 1));
    }


    public int[] setClipIntersect(int x, int y, int w, int h) {
        int curX = getClipX();
        int curY = getClipY();
        int curWidth = getClipWidth();
        int curHeight = getClipHeight();
        int x2;
        int y2;
        int w2;
        int h2;
        // The intersection is taken in translated coordinates: with a current clip of (0, 0, 100,
        // 100) and a request of (80, 90, 50, 50) the result is (80, 90, 20, 10). The clip before
        // the change is returned.
        x2 = Math.max(curX, x);
        y2 = Math.max(curY, y);
        w2 = Math.min(curX + curWidth, x + w) - x2;
        h2 = Math.min(curY + curHeight, y + h) - y2;
        // An empty intersection sets an empty clip, so nothing is drawn until the returned clip
        // is restored. A zero-width result is applied as it is.
        if (w2 < 0 || h2 < 0) {
            return setClipRect(x2, y2, 0, 0);
        }
        return setClipRect(x2, y2, w2, h2);
    }

    public int getBlueComponent() {
        return graphics.getBlueComponent();
    }

    /**
     * Sizes need no conversion, since the translation only moves position.
     */
    public int getClipHeight() {
        return graphics.getClipHeight();
    }

    public int getClipWidth() {
        return graphics.getClipWidth();
    }

    /**
     * Converts from absolute to translated coordinates, undoing the addition in setClipRect.
     */
    public int getClipX() {
        return graphics.getClipX() - translateX;
    }

    public int getClipY() {
        return graphics.getClipY() - translateY;
    }

    public int getColor() {
        return graphics.getColor();
    }

    public int getDisplayColor(int color) {
        return graphics.getDisplayColor(color);
    }

    /**
     * Drawing on the returned object directly skips the translation held here.
     */
    public Graphics getGraphics() {
        return graphics;
    }

    public int getGrayScale() {
        return graphics.getGrayScale();
    }

    public int getGreenComponent() {
        return graphics.getGreenComponent();
    }

    public int getRedComponent() {
        return graphics.getRedComponent();
    }

    public int getStrokeStyle() {
        return graphics.getStrokeStyle();
    }

    public int getTranslateX() {
        return translateX;
    }

    public int getTranslateY() {
        return translateY;
    }

    public int fillTriangleColored(int x1, int y1, int x2, int y2, int x3, int y3, int color) {
        int oldColor = setColor(color);
        fillTriangle(x1, y1, x2, y2, x3, y3);
        return oldColor;
    }

    /**
     * With a positive border, fills the four edge strips and the middle, which together cover
     * everything but the four border by border corner squares; a border of 0 or less fills the
     * whole rectangle.
     */
    public void fillRectBorder(int x, int y, int w, int h, int border) {
        if (border > 0) {
            fillRect(x + border, y, w - (border << 1), border);
            fillRect(x + border, y + h - border, w - (border << 1), border);
            fillRect(x, y + border, border, h - (border << 1));
            fillRect(x + w - border, y + border, border, h - (border << 1));
            fillRect(x + border, y + border, w - (border << 1), h - (border << 1));
        } else {
            fillRect(x, y, w, h);
        }
    }

    /**
     * Replaces the clip rather than narrowing it: setClip installs the rectangle, and clipping to
     * that same rectangle leaves it as set. The returned previous clip is relative to the
     * translation at the time of the call.
     */
    public int[] setClipRect(int x, int y, int w, int h) {
        int[] oldClip = getClipRect();
        int absX = translateX + x;
        int absY = translateY + y;
        graphics.setClip(absX, absY, w, h);
        graphics.clipRect(absX, absY, w, h);
        return oldClip;
    }

    public int drawTriangleColored(int x1, int y1, int x2, int y2, int x3, int y3, int color) {
        int oldColor = setColor(color);
        drawTriangleOutline(x1, y1, x2, y2, x3, y3);
        return oldColor;
    }

    // sets the colour from its red, green and blue parts
    public int setColor(int red, int green, int blue) {
        // Returns the previous color as one combined value, the form setColor(int) takes back.
        int oldColor = getColor();
        graphics.setColor(red, green, blue);
        return oldColor;
    }

    public void drawPointColored(int x, int y, int color) {
        // Draws one pixel in the given color and leaves that color set.
        drawLineColored(x, y, x, y, color);
    }

    @Override
    public String toString() {
        // Lists the color, translation, translated clip, font, gray scale, stroke style and
        // instance count for diagnostics.
        StringBuffer buffer = new StringBuffer();
        buffer.append("[Graphics] Color:");
        buffer.append(getColor());
        buffer.append(" TranslateX:");
        buffer.append(getTranslateX());
        buffer.append(" TranslateY:");
        buffer.append(getTranslateY());
        buffer.append(" ClipX:");
        buffer.append(getClipX());
        buffer.append(" ClipY:");
        buffer.append(getClipY());
        buffer.append(" ClipWidth:");
        buffer.append(getClipWidth());
        buffer.append(" ClipHeight:");
        buffer.append(getClipHeight());
        buffer.append(" Font:");
        buffer.append(getFont());
        buffer.append(" GrayScale:");
        buffer.append(getGrayScale());
        buffer.append(" StrokeStyle:");
        buffer.append(getStrokeStyle());
        buffer.append(" NumberOfInstance:");
        buffer.append(instanceCount);
        return buffer.toString();
    }


    public void drawStringCenter(String string) {
        // Centres the text on the canvas in the color already set.
        drawString(string, GameCanvas.getCanvasWidth() >> 1, GameCanvas.getCanvasHeight() >> 1, ANCHOR_VCENTER_HCENTER);
    }
}
