/*
 * Measures a font's vertical ink extent once, by rendering sample text into a small image, and
 * answers text width queries. A shared instance is built at class load with the small plain system
 * font, and its constructor runs measureGlyphBounds, whose top and bottom rows give getLineHeight.
 * The width methods use that default font whatever font an instance holds.
 */
package game.render;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextMetrics {

    private int top;
    private int bottom;
    private int height;
    private Font font;
    private static Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static TextMetrics instance = new TextMetrics(defaultFont);

    protected TextMetrics(Font font) {
        this.font = font;
        if (font != null) {
            this.measureGlyphBounds(font);
        }

    }

    // 在 50x30 的图像上绘制样例文字，按非白色像素行确定字形上下边界
    private void measureGlyphBounds(Font font) {
        try {
            // 50 by 30 pixels, one int per pixel.
            int[] pixels = new int[1500];
            Image image = Image.createImage(50, 30);
            Graphics graphics = image.getGraphics();
            graphics.setFont(font);
            graphics.setColor(16711680);
            graphics.drawString("我是谁", 0, 0, 0);
            image.getRGB(pixels, 0, 50, 0, 0, 50, 30);
            int maxRow = 0;
            int minRow = 30;

            for (int row = 0; row < 30; ++row) {
                for (int col = 0; col < 50; ++col) {
                    // A new mutable image starts white, so any non-white pixel is ink; example:
                    // ink on rows 2 to 14 gives top 2, bottom 14, height 13.
                    if ((pixels[row * 50 + col] & 0xFFFFFF) != 16777215) {
                        if (row < minRow) {
                            minRow = row;
                        }

                        if (row > maxRow) {
                            maxRow = row;
                        }
                    }
                }
            }

            // No ink, or ink on a single row, falls back to rows 0 to 17, height 18.
            if (minRow >= maxRow) {
                maxRow = 17;
                minRow = 0;
            }

            this.top = minRow;
            this.bottom = maxRow;
            this.height = this.bottom - this.top + 1;
        } catch (Throwable e) {
            e.printStackTrace();
            // Any failure, image creation included, falls back to rows 0 to 11, height 12.
            this.top = 0;
            this.bottom = 11;
            this.height = this.bottom - this.top + 1;
        }

    }

    public static TextMetrics getInstance() {
        return instance;
    }

    public int measureText(String text, int offset, int length) {
        return defaultFont.substringWidth(text, offset, length);
    }

    public int charWidth(char ch) {
        return defaultFont.charWidth(ch);
    }

    public int charsWidth(char[] chars, int offset, int length) {
        return defaultFont.charsWidth(chars, offset, length);
    }

    protected Font getFont() {
        return this.font;
    }

    public boolean hasFont() {
        return this.font != null;
    }

    public int getLineHeight() {
        return this.height;
    }

    protected int getTopOffset() {
        return this.top;
    }

    protected int getBottomOffset() {
        return this.bottom;
    }

    public int stringWidth(String text) {
        return defaultFont.stringWidth(text);
    }
}
