/*
 * Holds one background layer of a level: its tile size, map dimensions and an array of TileObject
 * items that load reads from a level file shared by several levels. tick advances the items and
 * setViewPort moves the view, after which drawing takes one of two paths. Unbuffered, drawRange or
 * drawObject draw items straight to the screen. Buffered, initBuffer allocates an off-screen ring
 * buffer, drawRegion paints only newly exposed tile strips into it and copies the visible window
 * out, and drawMoving adds moving sprites on top. initBuffer must run before any drawing because
 * it also loads every item's image; releaseBuffer and dispose undo it.
 */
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
    
    /**
     * View size in pixels, set by load; it is also the size of the window copied out of the ring
     * buffer.
     */
    public int width;
    public int height;
    public int tileWidth;
    public int tileHeight;
    public int bgColor;
    public int mapColumns;
    public int mapRows;
    /**
     * Number of entries in items, read from the record; every loop here except drawMoving is
     * bounded by it rather than by items.length.
     */
    public int itemCount;
    public byte type;
    public int viewX;
    public int viewY;
    /**
     * Layer objects in file order; the index ranges passed to drawRange and drawRegion refer to
     * this order.
     */
    public TileObject[] items;
    /**
     * Set by load to the last TYPE_SHADE item read, or left null if the record has none.
     */
    public TileObject shadeItem;
    /**
     * Incremented by tick; TileObject.draw uses it to time blinking.
     */
    public int frameCount = 0;
    /**
     * When true, the next buffered redraw paints the whole visible tile range instead of only the
     * strips the view newly exposed; initBuffer and large view jumps set it.
     */
    public boolean dirty = true;
    /**
     * Selects the ring-buffer path. It must be set before initBuffer, since the buffer is only
     * created then, and drawRegion does nothing while it is false.
     */
    public boolean buffered = false;
    /**
     * Off-screen image where world pixel (x, y) of the cached tile range is stored at (x mod
     * bufferWidth, y mod bufferHeight).
     */
    private Image buffer;
    private TranslatedGraphics bufferCanvas;
    private int bufferWidth;
    private int bufferHeight;
    /**
     * Inclusive tile range currently painted into the buffer; it is compared with the new visible
     * range to find which strips need painting.
     */
    private int cachedMinCol;
    private int cachedMinRow;
    private int cachedMaxCol;
    private int cachedMaxRow;

    /**
     * Only load constructs layers; the tile and map fields are filled from the file afterwards.
     */
    private Background(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    /**
     * Paints into the ring buffer whatever the view at (x, y) needs from items first..last, then
     * copies the visible window to g.
     */
    private void redrawDirty(TranslatedGraphics g, int first, int last, int x, int y)
    {
        // Inclusive visible tile range. The max uses width + x so that a partly shown tile at the
        // right or bottom edge is included. Example: tile 16, width 176 and x 40 give columns 2 to
        // 13.
        int minCol = x / this.tileWidth;
        int minRow = y / this.tileHeight;
        int maxCol = (this.width + x) / this.tileWidth;
        int maxRow = (this.height + y) / this.tileHeight;

        if (this.dirty)
        {
            this.dirty = false;
            this.drawCells(first, last, minCol, minRow, maxCol, maxRow);
            // Records what the buffer now holds, so later frames draw only the difference.
            this.cachedMinCol = minCol;
            this.cachedMinRow = minRow;
            this.cachedMaxCol = maxCol;
            this.cachedMaxRow = maxRow;
        }
        else
        {
            //只重绘视口移动后新露出的列和行
            int stripEnd;
            int stripStart;

            if (this.cachedMinCol != minCol || this.cachedMaxCol != maxCol)
            {
                // If both edges moved left or stayed, the new columns lie on the left, from minCol
                // up to the old minimum; otherwise they lie on the right. Example: cached 2..13
                // and new 3..14 paints only column 14.
                if (this.cachedMinCol >= minCol && this.cachedMaxCol >= maxCol)
                {
                    stripEnd = this.cachedMinCol - 1;
                    stripStart = minCol;
                }
                else
                {
                    stripEnd = maxCol;
                    stripStart = this.cachedMaxCol + 1;
                }

                // The column strip spans the full new row range so its cells are complete; the row
                // pass below then uses the updated column range.
                this.drawCells(first, last, stripStart, minRow, stripEnd, maxRow);
                this.cachedMinCol = minCol;
                this.cachedMaxCol = maxCol;
            }

            // Rows are handled the same way as columns, with the strip spanning the new column
            // range.
            if (this.cachedMinRow != minRow || this.cachedMaxRow != maxRow)
            {
                if (this.cachedMinRow >= minRow && this.cachedMaxRow >= maxRow)
                {
                    stripEnd = this.cachedMinRow - 1;
                    stripStart = minRow;
                }
                else
                {
                    stripEnd = maxRow;
                    stripStart = this.cachedMaxRow + 1;
                }

                this.drawCells(first, last, minCol, stripStart, maxCol, stripEnd);
                this.cachedMinRow = minRow;
                this.cachedMaxRow = maxRow;
            }
        }

        //把环形Buffer中的内容按回绕位置分块绘制到目标
        int srcX = x % this.bufferWidth;
        int srcY = y % this.bufferHeight;
        int endX = (this.width + x) % this.bufferWidth;
        int endY = (this.height + y) % this.bufferHeight;

        // endX > srcX means the window does not cross the buffer's right edge; otherwise it is
        // split in two. When it wraps, width - endX equals bufferWidth - srcX, the part left
        // before the edge. Example: buffer 192, width 176 and x 100 give srcX 100 and endX 84, so
        // 92 columns come from 100..191 and 84 from 0, placed at destination 92.
        if (endX > srcX)
        {
            if (endY > srcY)
            {
                this.blitTile(g, srcX, srcY, this.width, this.height, 0, 0);
            }
            else
            {
                this.blitTile(g, srcX, srcY, this.width, this.height - endY, 0, 0);
                this.blitTile(g, srcX, 0, this.width, endY, 0, this.height - endY);
            }
        }
        else if (endY > srcY)
        {
            this.blitTile(g, srcX, srcY, this.width - endX, this.height, 0, 0);
            this.blitTile(g, 0, srcY, endX, this.height, this.width - endX, 0);
        }
        else
        {
            // Both axes wrap, so the window is copied as four quadrants, each placed where the
            // previous one ends.
            this.blitTile(g, srcX, srcY, this.width - endX, this.height - endY, 0, 0);
            this.blitTile(g, srcX, 0, this.width - endX, endY, 0, this.height - endY);
            this.blitTile(g, 0, srcY, endX, this.height - endY, this.width - endX, 0);
            this.blitTile(g, 0, 0, endX, endY, this.width - endX, this.height - endY);
        }
    }

    /**
     * Copies an unflipped rectangle of the buffer to g at (destX, destY), anchored top-left.
     */
    private void blitTile(TranslatedGraphics g, int srcX, int srcY, int w,
                          int h, int destX, int destY)
    {
        g.drawImageRegion(this.buffer, srcX, srcY, w, h, false,
                             false, destX, destY, TranslatedGraphics.ANCHOR_TOP_LEFT);
    }

    /**
     * Paints the tile range minCol..maxCol by minRow..maxRow for items index..last into the ring
     * buffer at their wrapped positions; TYPE_REPEAT and TYPE_SHADE items add nothing here.
     */
    private void drawCells(int index, int last, int minCol, int minRow, int maxCol, int maxRow)
    {
        // Buffer x of the first column; each later column advances by one tile and wraps.
        int bufferX = this.tileWidth * minCol % this.bufferWidth;

        while (index <= last)
        {
            TileObject object;

            if (this.items[index].type == TileObject.TYPE_SPRITE)
            {
                object = this.items[index];

                // Moving sprites are skipped because their position changes every tick; drawMoving
                // draws them directly each frame.
                if (object.attrs[1] != TileObject.MOVE_NONE)
                {
                    ++index;
                    continue;
                }

                // World rectangle of the tile range, used both to test overlap and to clip the
                // sprite to the cells being painted.
                int areaX = minCol * this.tileWidth;
                int areaY = minRow * this.tileHeight;
                int areaW = (maxCol - minCol) * this.tileWidth + this.tileWidth;
                int areaH = (maxRow - minRow) * this.tileHeight + this.tileHeight;
                int bufferY = this.tileHeight * minRow % this.bufferHeight;

                if (Tools.rectsIntersect(this.items[index].x, this.items[index].y,
                                              this.items[index].x + this.items[index].image.getWidth(),
                                              this.items[index].y + this.items[index].image.getHeight(), areaX,
                                              areaY, areaX + areaW, areaY + areaH))
                {
                    this.items[index].drawClipped(this.bufferCanvas, bufferX, bufferY, areaX, areaY,
                                                 areaW, areaH);
                    // The clip rectangle starts at bufferX and may run past the buffer's right or
                    // bottom edge. In that case the sprite is drawn again shifted left or up by
                    // the buffer size, clip included, so the overflow lands at the wrapped
                    // position; a fourth copy covers the corner.
                    boolean wrapsX = this.items[index].x - areaX + bufferX
                                    + this.items[index].image.getWidth() > this.bufferWidth;
                    boolean wrapsY = this.items[index].y - areaY + bufferY
                                    + this.items[index].image.getHeight() > this.bufferHeight;

                    if (wrapsX)
                    {
                        this.items[index].drawClipped(this.bufferCanvas,
                                                     bufferX - this.bufferWidth, bufferY, areaX, areaY, areaW, areaH);
                    }

                    if (wrapsY)
                    {
                        this.items[index].drawClipped(this.bufferCanvas, bufferX,
                                                     bufferY - this.bufferHeight, areaX, areaY, areaW, areaH);
                    }

                    if (wrapsX && wrapsY)
                    {
                        this.items[index].drawClipped(this.bufferCanvas,
                                                     bufferX - this.bufferWidth, bufferY - this.bufferHeight, areaX,
                                                     areaY, areaW, areaH);
                    }
                }
            }

            if (this.items[index].type == TileObject.TYPE_GRID)
            {
                for (int row = minRow; row <= maxRow; ++row)
                {
                    if (row >= this.mapRows)
                    {
                        break;
                    }

                    int cellY = this.tileHeight * row % this.bufferHeight;

                    if (cellY >= this.bufferHeight)
                    {
                        cellY -= this.bufferHeight;
                    }

                    int cellX = bufferX;

                    for (int col = minCol; col <= maxCol; ++col)
                    {
                        if (col >= this.mapColumns)
                        {
                            break;
                        }

                        object = this.items[index];
                        short cell = object.attrs[this.mapColumns * row + col];

                        // A cell of -1 is empty and the buffer keeps what it already held there.
                        // Otherwise bit 14 flips horizontally, bit 13 flips vertically and the low
                        // 12 bits pick the tile.
                        if (cell != -1)
                        {
                            boolean flipX = (cell & 16384) != 0;
                            boolean flipY = (cell & 8192) != 0;
                            short tile = (short)(cell & 4095);
                            Image sheet = this.items[index].image;
                            // Tiles are numbered row-major across the sheet. Example: a sheet 128
                            // wide with tile 16 holds 8 per row, so tile 19 comes from column 3,
                            // row 2, at (48, 32).
                            int tilesPerRow = sheet.getWidth() / this.tileWidth;
                            int tileCol = tile % tilesPerRow;
                            int tileRow = tile / tilesPerRow;
                            this.bufferCanvas.drawImageRegion(sheet, tileCol * this.tileWidth,
                                                              tileRow * this.tileHeight, this.tileWidth,
                                                              this.tileHeight, flipX, flipY, cellX, cellY, TranslatedGraphics.ANCHOR_TOP_LEFT);
                        }

                        // Wrapping column by column lets a range that starts near the right edge
                        // continue at x 0.
                        cellX += this.tileWidth;

                        if (cellX >= this.bufferWidth)
                        {
                            cellX -= this.bufferWidth;
                        }
                    }
                }
            }

            ++index;
        }
    }

    //加载
    public static Background load(int level, int viewWidth, int viewHeight, int mapsPerFile)
    {
        DataInputStream input = null;
        try {
            GameLoop.dispatchEvent(60);
            Background map = new Background(viewWidth, viewHeight);
            // Several levels share one file: level / mapsPerFile picks the file and level %
            // mapsPerFile picks the record.
            int fileIndex = level / mapsPerFile;
            GameLoop.dispatchEvent(65);
            // The resource path is "/b" followed by the file index, so file 1 opens /b1.
            input = Tools.openStream(new StringBuffer().append("/b").append(fileIndex).toString());
            GameLoop.dispatchEvent(70);
            // Record table: an unsigned short count, then one int per record. All of them are
            // read, so the stream ends up just past the table.
            int entryCount = input.readUnsignedShort();
            int offset = 0;

            for (int i = 0; i < entryCount; ++i)
            {
                int entrySize = input.readInt();

                // The int stored at table entry record - 1 becomes the number of bytes to skip
                // past the table; record 0 matches no entry and is read right after the table.
                // Example: mapsPerFile 4 and level 6 give file 1, record 2, and the value in entry
                // 1 is skipped.
                if (i == level % mapsPerFile - 1)
                {
                    offset = entrySize;
                }
            }

            input.skipBytes(offset);
            // Record header: type byte, colour int, tile width and height and map columns and rows
            // as unsigned bytes, then a signed short item count.
            map.type = input.readByte();
            map.bgColor = input.readInt();
            map.tileWidth = input.readUnsignedByte();
            map.tileHeight = input.readUnsignedByte();
            map.mapColumns = input.readUnsignedByte();
            map.mapRows = input.readUnsignedByte();
            map.itemCount = input.readShort();
            GameLoop.dispatchEvent(75);
            // The map size must already be set here, because grid and shade items size their
            // arrays from mapColumns * mapRows while reading.
            map.items = new TileObject[map.itemCount];

            for (int i = 0; i < map.itemCount; ++i)
            {
                map.items[i] = new TileObject(map);
                map.items[i].read(input);

                if (map.items[i].type == TileObject.TYPE_SHADE)
                {
                    map.shadeItem = map.items[i];
                }
            }

            return map;
        }
        catch (IOException e)
        {
            // On a read failure the error is reported and null is returned, so callers need a null
            // check; the stream is closed in both cases.
            Tools.showError(new StringBuffer().append(
                                "XBackground.loadBackground() throw exception. level = ")
                            .append(level).toString(),
                            e);
            return null;
        }
        finally
        {
            try
            {
                if (input != null) input.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    //绘制移动对象
    public void drawMoving(TranslatedGraphics g)
    {
        // Only moving sprites are drawn here. They go straight to g at view-relative positions,
        // after the buffer copy, and without the blink check that draw applies.
        for (int i = 0; i < this.items.length; ++i)
        {
            if (this.items[i].type == TileObject.TYPE_SPRITE && this.items[i].attrs[1] != TileObject.MOVE_NONE)
            {
                this.items[i].drawAt(g, this.viewX, this.viewY);
            }
        }
    }

    /**
     * Draws items first..last directly to g in order, each with blinking applied. last is clamped
     * to the final item, and nothing is drawn when last < first or first is past the end.
     */
    public void drawRange(TranslatedGraphics g, int first, int last)
    {
        if (last >= first && first < this.itemCount)
        {
            if (last >= this.itemCount)
            {
                last = this.itemCount - 1;
            }

            for (int i = first; i <= last; ++i)
            {
                this.items[i].draw(g, this.viewX, this.viewY);
            }
        }
    }

    public void initBuffer()
    {
        if (this.buffered)
        {
            this.dirty = true;
            // The buffer is the view size plus one tile, rounded up to whole tiles. Example: width
            // 176 with tile 16 gives (176 + 31) / 16 = 12 tiles, or 192 pixels; width 170 also
            // gives 192.
            this.bufferWidth = (this.width + (this.tileWidth << 1) - 1) / this.tileWidth * this.tileWidth;
            this.bufferHeight = (this.height + (this.tileHeight << 1) - 1) / this.tileHeight * this.tileHeight;
            this.buffer = Image.createImage(this.bufferWidth, this.bufferHeight);
            this.bufferCanvas = this.buffer.getGraphics();
            // Cells that are never painted, and empty grid cells, show the layer colour.
            this.bufferCanvas.fillRectColored(0, 0, this.bufferWidth, this.bufferHeight, this.bgColor);
        }

        // Images load for every item whether or not buffering is on, so this must run before any
        // draw call.
        for (int i = 0; i < this.itemCount; ++i)
        {
            this.items[i].loadImage();
        }
    }

    /**
     * Drops the buffer and releases every item's image; initBuffer must run again before the layer
     * is drawn.
     */
    public void releaseBuffer()
    {
        this.bufferCanvas = null;
        this.buffer = null;

        for (int i = 0; i < this.itemCount; ++i)
        {
            this.items[i].unloadImage();
        }
    }

    public void tick()
    {
        for (int i = 0; i < this.itemCount; ++i)
        {
            this.items[i].update();
        }

        // Each tick moves every item first and then advances the blink counter.
        ++this.frameCount;
    }

    public void drawObject(TranslatedGraphics g, int index)
    {
        if (index >= 0 && index < this.itemCount)
        {
            this.items[index].draw(g, this.viewX, this.viewY);
        }
    }

    /**
     * Buffered counterpart of drawRange. The bounds may come in either order and last is clamped;
     * nothing happens when buffering is off or first is past the end.
     */
    public void drawRegion(TranslatedGraphics g, int from, int to)
    {
        int first;
        int last;

        if (to < from)
        {
            first = to;
            last = from;
        }
        else
        {
            first = from;
            last = to;
        }

        if (first < this.itemCount && this.buffered)
        {
            if (last >= this.itemCount)
            {
                last = this.itemCount - 1;
            }

            this.redrawDirty(g, first, last, this.viewX, this.viewY);
        }
    }

    /**
     * Releases each item's image and clears all references, so the layer must not be drawn or
     * ticked afterwards.
     */
    public void dispose()
    {
        for (int i = 0; i < this.itemCount; ++i)
        {
            this.items[i].dispose();
            this.items[i] = null;
        }

        this.items = null;
        this.shadeItem = null;
        this.bufferCanvas = null;
        this.buffer = null;
    }

    public void setViewPort(int x, int y)
    {
        // A jump of more than one tile on either axis marks the buffer dirty, so the next
        // drawRegion repaints the whole visible range; smaller moves keep the strip update.
        // Example: with tile 16, a move of 17 pixels forces a full repaint and a move of 16 does
        // not.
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
