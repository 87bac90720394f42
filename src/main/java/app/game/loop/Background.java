package app.game.loop;

import app.sms.Tools;
import game.render.Image;
import game.render.TranslatedGraphics;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * 游戏层类.
 */
public class Background {
    
    public int width;
    public int height;
    public int tileWidth;
    public int tileHeight;
    public int bgColor;
    public int mapColumns;
    public int mapRows;
    public int itemCount;
    public byte type;
    public int viewX;
    public int viewY;
    public TileObject[] items;
    public TileObject shadeItem;
    public int frameCount = 0;
    public boolean dirty = true;
    public boolean buffered = false;
    private Image buffer;
    private TranslatedGraphics bufferCanvas;
    private int bufferWidth;
    private int bufferHeight;
    private int cachedMinCol;
    private int cachedMinRow;
    private int cachedMaxCol;
    private int cachedMaxRow;

    private Background(int arg0, int arg1)
    {
        this.width = arg0;
        this.height = arg1;
    }

    private void redrawDirty(TranslatedGraphics var1, int arg1, int arg2, int arg3, int arg4)
    {
        // This is the inclusive tile range touched by the view. Example: tile 16, width 176 and
        // viewX 37 give columns 2 to 13.
        int var6 = arg3 / this.tileWidth;
        int var7 = arg4 / this.tileHeight;
        int var8 = (this.width + arg3) / this.tileWidth;
        int var9 = (this.height + arg4) / this.tileHeight;

        // A full redraw also seeds the cached tile range that the incremental path compares
        // against.
        if (this.dirty)
        {
            this.dirty = false;
            this.drawCells(arg1, arg2, var6, var7, var8, var9);
            this.cachedMinCol = var6;
            this.cachedMinRow = var7;
            this.cachedMaxCol = var8;
            this.cachedMaxRow = var9;
        }
        else
        {
            //只重绘视口移动后新露出的列和行
            int var10;
            int var11;

            if (this.cachedMinCol != var6 || this.cachedMaxCol != var8)
            {
                // If the view moved toward lower indices, the new strip runs from the new minimum
                // to just before the old minimum; otherwise it runs from after the old maximum to
                // the new maximum. Column strips cover the new row range, and row strips below
                // cover the new column range.
                if (this.cachedMinCol >= var6 && this.cachedMaxCol >= var8)
                {
                    var10 = this.cachedMinCol - 1;
                    var11 = var6;
                }
                else
                {
                    var10 = var8;
                    var11 = this.cachedMaxCol + 1;
                }

                this.drawCells(arg1, arg2, var11, var7, var10, var9);
                this.cachedMinCol = var6;
                this.cachedMaxCol = var8;
            }

            if (this.cachedMinRow != var7 || this.cachedMaxRow != var9)
            {
                if (this.cachedMinRow >= var7 && this.cachedMaxRow >= var9)
                {
                    var10 = this.cachedMinRow - 1;
                    var11 = var7;
                }
                else
                {
                    var10 = var9;
                    var11 = this.cachedMaxRow + 1;
                }

                this.drawCells(arg1, arg2, var6, var11, var8, var10);
                this.cachedMinRow = var7;
                this.cachedMaxRow = var9;
            }
        }

        //把环形Buffer中的内容按回绕位置分块绘制到目标
        int var10 = arg3 % this.bufferWidth;
        int var11 = arg4 % this.bufferHeight;
        var8 = (this.width + arg3) % this.bufferWidth;
        var9 = (this.height + arg4) % this.bufferHeight;

        // When the right-edge offset is not past the left-edge offset, the view wraps around the
        // buffer edge and is copied in pieces, starting with the part up to the buffer end.
        // Example: buffer 192, width 176, viewX 100 gives source 100 and right edge 84. That means
        // 92 pixels from x 100, then 84 pixels from x 0 placed at x 92. Rows split the same way,
        // so wrapping both ways takes four pieces.
        if (var8 > var10)
        {
            if (var9 > var11)
            {
                this.blitTile(var1, var10, var11, this.width, this.height, 0, 0);
            }
            else
            {
                this.blitTile(var1, var10, var11, this.width, this.height - var9, 0, 0);
                this.blitTile(var1, var10, 0, this.width, var9, 0, this.height - var9);
            }
        }
        else if (var9 > var11)
        {
            this.blitTile(var1, var10, var11, this.width - var8, this.height, 0, 0);
            this.blitTile(var1, 0, var11, var8, this.height, this.width - var8, 0);
        }
        else
        {
            this.blitTile(var1, var10, var11, this.width - var8, this.height - var9, 0, 0);
            this.blitTile(var1, var10, 0, this.width - var8, var9, 0, this.height - var9);
            this.blitTile(var1, 0, var11, var8, this.height - var9, this.width - var8, 0);
            this.blitTile(var1, 0, 0, var8, var9, this.width - var8, this.height - var9);
        }
    }

    private void blitTile(TranslatedGraphics var1, int arg1, int arg2, int arg3,
                          int arg4, int arg5, int arg6)
    {
        var1.drawImageRegion(this.buffer, arg1, arg2, arg3, arg4, false,
                             false, arg5, arg6, 20);
    }

    private void drawCells(int var1, int arg1, int arg2, int arg3, int arg4, int arg5)
    {
        // This is the buffer x of the first column; buffer positions are taken modulo its size, so
        // they wrap instead of growing.
        int var6 = this.tileWidth * arg2 % this.bufferWidth;

        while (var1 <= arg1)
        {
            TileObject var7;

            if (this.items[var1].type == 0)
            {
                var7 = this.items[var1];

                // Moving sprites are skipped here; drawMoving paints them over the buffer on every
                // draw.
                if (var7.attrs[1] != 0)
                {
                    ++var1;
                    continue;
                }

                int var8 = arg2 * this.tileWidth;
                int var9 = arg3 * this.tileHeight;
                int var10 = (arg4 - arg2) * this.tileWidth + this.tileWidth;
                int var11 = (arg5 - arg3) * this.tileHeight + this.tileHeight;
                int var12 = this.tileHeight * arg3 % this.bufferHeight;

                if (Tools.rectsIntersect(this.items[var1].x, this.items[var1].y,
                                              this.items[var1].x + this.items[var1].image.getWidth(),
                                              this.items[var1].y + this.items[var1].image.getHeight(), var8,
                                              var9, var8 + var10, var9 + var11))
                {
                    this.items[var1].drawClipped(this.bufferCanvas, var6, var12, var8, var9,
                                                 var10, var11);
                    boolean var13 = this.items[var1].x - var8 + var6
                                    + this.items[var1].image.getWidth() > this.bufferWidth;
                    boolean var14 = this.items[var1].y - var9 + var12
                                    + this.items[var1].image.getHeight() > this.bufferHeight;

                    // A sprite that runs past the buffer edge is drawn again one buffer width to
                    // the left, one buffer height up, or both for the corner. This puts its
                    // wrapped part where the ring buffer continues.
                    if (var13)
                    {
                        this.items[var1].drawClipped(this.bufferCanvas,
                                                     var6 - this.bufferWidth, var12, var8, var9, var10, var11);
                    }

                    if (var14)
                    {
                        this.items[var1].drawClipped(this.bufferCanvas, var6,
                                                     var12 - this.bufferHeight, var8, var9, var10, var11);
                    }

                    if (var13 && var14)
                    {
                        this.items[var1].drawClipped(this.bufferCanvas,
                                                     var6 - this.bufferWidth, var12 - this.bufferHeight, var8,
                                                     var9, var10, var11);
                    }
                }
            }

            // Only sprites (type 0) and grids (type 2) are rendered into the buffer.
            if (this.items[var1].type == 2)
            {
                for (int var15 = arg3; var15 <= arg5; ++var15)
                {
                    if (var15 >= this.mapRows)
                    {
                        break;
                    }

                    int var16 = this.tileHeight * var15 % this.bufferHeight;

                    if (var16 >= this.bufferHeight)
                    {
                        var16 -= this.bufferHeight;
                    }

                    int var17 = var6;

                    for (int var18 = arg2; var18 <= arg4; ++var18)
                    {
                        if (var18 >= this.mapColumns)
                        {
                            break;
                        }

                        var7 = this.items[var1];
                        short var19 = var7.attrs[this.mapColumns * var15 + var18];

                        if (var19 != -1)
                        {
                            // Cell word: -1 is empty, and bits 14 and 13 are passed as the two
                            // flip flags. The low 12 bits index the tile sheet row by row.
                            // Example: a sheet 128 wide with tile 16 has 8 tiles per row, so index
                            // 19 is source (48, 32).
                            boolean var20 = (var19 & 16384) != 0;
                            boolean var23 = (var19 & 8192) != 0;
                            short var25 = (short)(var19 & 4095);
                            Image var21 = this.items[var1].image;
                            int var22 = var21.getWidth() / this.tileWidth;
                            var19 = var25;
                            var25 = (short)(var19 % var22);
                            int var24 = var19 / var22;
                            this.bufferCanvas.drawImageRegion(var21, var25 * this.tileWidth,
                                                              var24 * this.tileHeight, this.tileWidth,
                                                              this.tileHeight, var20, var23, var17, var16, 20);
                        }

                        var17 += this.tileWidth;

                        if (var17 >= this.bufferWidth)
                        {
                            var17 -= this.bufferWidth;
                        }
                    }
                }
            }

            ++var1;
        }
    }

    //加载
    public static Background load(int level, int arg1, int arg2, int arg3)
    {
        DataInputStream var6 = null;
        try {
            GameLoop.dispatchEvent(60);
            Background var4 = new Background(arg1, arg2);
            // Several levels share one file: level / arg3 picks the file and level % arg3 picks
            // the record.
            int var5 = level / arg3;
            GameLoop.dispatchEvent(65);
            var6 = Tools.openStream(new StringBuffer().append("/b").append(var5).toString());
            GameLoop.dispatchEvent(70);
            int var7 = var6.readUnsignedShort();
            int var8 = 0;

            for (int var9 = 0; var9 < var7; ++var9)
            {
                int var10 = var6.readInt();

                // Remainder r selects table entry r - 1. A remainder of 0 matches no entry and
                // keeps offset 0, which is the first record. Offsets count from the end of the
                // table, because every entry is read before skipBytes.
                if (var9 == level % arg3 - 1)
                {
                    var8 = var10;
                }
            }

            var6.skipBytes(var8);
            var4.type = var6.readByte();
            var4.bgColor = var6.readInt();
            var4.tileWidth = var6.readUnsignedByte();
            var4.tileHeight = var6.readUnsignedByte();
            var4.mapColumns = var6.readUnsignedByte();
            var4.mapRows = var6.readUnsignedByte();
            var4.itemCount = var6.readShort();
            GameLoop.dispatchEvent(75);
            // The map size is read before the items because grid and shade items size their arrays
            // from mapColumns and mapRows.
            var4.items = new TileObject[var4.itemCount];

            for (int var11 = 0; var11 < var4.itemCount; ++var11)
            {
                var4.items[var11] = new TileObject(var4);
                var4.items[var11].read(var6);

                // If several type 3 items exist, the last one read becomes shadeItem.
                if (var4.items[var11].type == 3)
                {
                    var4.shadeItem = var4.items[var11];
                }
            }

            return var4;
        }
        catch (IOException var12)
        {
            // On a read failure the error is reported and null is returned, so callers must check
            // the result.
            Tools.showError(new StringBuffer().append(
                                "XBackground.loadBackground() throw exception. level = ")
                            .append(level).toString(),
                            var12);
            return null;
        }
        finally
        {
            try
            {
                if (var6 != null) var6.close();
            }
            catch (IOException var13)
            {
            }
        }
    }

    //绘制移动对象
    public void drawMoving(TranslatedGraphics var1)
    {
        for (int var2 = 0; var2 < this.items.length; ++var2)
        {
            if (this.items[var2].type == 0 && this.items[var2].attrs[1] != 0)
            {
                this.items[var2].drawAt(var1, this.viewX, this.viewY);
            }
        }
    }

    public void drawRange(TranslatedGraphics var1, int arg1, int arg2)
    {
        // The range is inclusive and its end is clamped to the last item; a start at or past
        // itemCount draws nothing.
        if (arg2 >= arg1 && arg1 < this.itemCount)
        {
            if (arg2 >= this.itemCount)
            {
                arg2 = this.itemCount - 1;
            }

            for (int var3 = arg1; var3 <= arg2; ++var3)
            {
                this.items[var3].draw(var1, this.viewX, this.viewY);
            }
        }
    }

    public void initBuffer()
    {
        // A new buffer starts dirty and filled with bgColor. releaseBuffer drops it, so this must
        // run again before a buffered draw. Item images are loaded either way.
        if (this.buffered)
        {
            this.dirty = true;
            // The buffer is one tile larger than the tiles needed to cover the view, so a view
            // that straddles tile edges still fits. Example: width 176 and tile 16 give
            // (176+31)/16*16 = 192 pixels, which is twelve columns.
            this.bufferWidth = (this.width + (this.tileWidth << 1) - 1) / this.tileWidth * this.tileWidth;
            this.bufferHeight = (this.height + (this.tileHeight << 1) - 1) / this.tileHeight * this.tileHeight;
            this.buffer = Image.createImage(this.bufferWidth, this.bufferHeight);
            this.bufferCanvas = this.buffer.getGraphics();
            this.bufferCanvas.fillRectColored(0, 0, this.bufferWidth, this.bufferHeight, this.bgColor);
        }

        for (int var1 = 0; var1 < this.itemCount; ++var1)
        {
            this.items[var1].loadImage();
        }
    }

    public void releaseBuffer()
    {
        this.bufferCanvas = null;
        this.buffer = null;

        for (int var1 = 0; var1 < this.itemCount; ++var1)
        {
            this.items[var1].unloadImage();
        }
    }

    public void tick()
    {
        for (int var1 = 0; var1 < this.itemCount; ++var1)
        {
            this.items[var1].update();
        }

        // frameCount drives the on/off cycle in TileObject.draw.
        ++this.frameCount;
    }

    public void drawObject(TranslatedGraphics var1, int arg1)
    {
        if (arg1 >= 0 && arg1 < this.itemCount)
        {
            this.items[arg1].draw(var1, this.viewX, this.viewY);
        }
    }

    public void drawRegion(TranslatedGraphics var1, int arg1, int arg2)
    {
        int var3;
        int var4;

        // The item bounds may come in either order. The range is inclusive and clamped to the last
        // item, and nothing is drawn unless buffered.
        if (arg2 < arg1)
        {
            var3 = arg2;
            var4 = arg1;
        }
        else
        {
            var3 = arg1;
            var4 = arg2;
        }

        if (var3 < this.itemCount && this.buffered)
        {
            if (var4 >= this.itemCount)
            {
                var4 = this.itemCount - 1;
            }

            this.redrawDirty(var1, var3, var4, this.viewX, this.viewY);
        }
    }

    public void dispose()
    {
        for (int var1 = 0; var1 < this.itemCount; ++var1)
        {
            this.items[var1].dispose();
            this.items[var1] = null;
        }

        // After this the item array is null, so the object cannot be drawn or ticked again.
        this.items = null;
        this.shadeItem = null;
        this.bufferCanvas = null;
        this.buffer = null;
    }

    public void setViewPort(int x, int y)
    {
        // A jump of more than one tile marks the buffer dirty, so the next buffered draw repaints
        // every visible cell instead of only the exposed strips. A move of exactly one tile stays
        // incremental.
        if (Math.abs(x - this.viewX) > this.tileWidth)
        {
            this.dirty = true;
        }

        if (Math.abs(y - this.viewY) > this.tileHeight)
        {
            this.dirty = true;
        }

        this.viewX = x;
        this.viewY = y;
    }
}
