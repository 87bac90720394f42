/*
 * Represents one item of a background layer as read from a level record: a sprite, a repeating
 * backdrop, a tile grid, or a shade grid of one byte per map cell. The owning Background supplies
 * tile and view sizes and the frame counter, so read needs the owner's map size already set and
 * drawing needs loadImage to have run. update moves sprites each tick in a straight line or a
 * circle. draw applies blinking and chooses the drawing routine for the type, while drawClipped
 * paints sprites into the owner's ring buffer.
 */
package app.game.loop;

import app.sms.Tools;
import game.render.Image;
import game.render.TranslatedGraphics;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * 游戏层中的游戏对象.
 */
public class TileObject {
    
    /**
     * Item kinds stored in the record's first byte; they decide what read reads into attrs or
     * cells.
     */
    public static final byte TYPE_SPRITE = 0;
    public static final byte TYPE_REPEAT = 1;
    public static final byte TYPE_GRID = 2;
    public static final byte TYPE_SHADE = 3;
    public static final byte ORIENT_0 = 0;
    public static final byte ORIENT_90 = 1;
    public static final byte ORIENT_180 = 2;
    public static final byte ORIENT_270 = 3;
    public static final byte LAYER_BACK = 0;
    public static final byte LAYER_MID = 1;
    public static final byte LAYER_FRONT = 2;
    public static final byte LAYER_MAX = 6;
    /**
     * Values of attrs[1] for sprites, checked by update and by the owner's buffered drawing.
     */
    public static final byte MOVE_NONE = 0;
    public static final byte MOVE_LINEAR = 1;
    public static final byte MOVE_CIRCULAR = 2;
    public static final byte LOOP_NONE = 0;
    public static final byte LOOP_REPEAT = 1;
    public static final byte LOOP_REVERSE = 2;
    public static final byte LOOP_HOLD = 3;
    public static final byte LOOP_SKIP = 4;
    public static final byte LOOP_STOP = 5;
    /**
     * Starting position from the record; linear and circular motion are computed from it, not from
     * the current position.
     */
    public int originX;
    public int originY;
    public String imageName;
    public Image image;
    /**
     * Equal-length arrays read from the record and passed with imageName to the image-set loader
     * when usePalette is set.
     */
    public int[] paletteFrom;
    public int[] paletteTo;
    /**
     * Per-type data. Sprites hold 6 values: [0] flip bits, [1] movement, [2] x step or radius, [3]
     * y step, [4] step count or angle increment, [5] end behaviour. Repeating items hold 2: [0]
     * repeat bits, [1] scale percent. Grids hold one cell code per map cell in row-major order.
     */
    public short[] attrs;
    /**
     * Used only by shade items: one byte per map cell.
     */
    public byte[] cells;
    public byte type;
    public int x;
    public int y;
    /**
     * Movement counter: the steps taken for linear motion, or the angle passed to Tools.sinStep
     * and cosStep for circular motion.
     */
    public int step;
    public int spriteSize;
    public boolean usePalette = false;
    public byte sheetIndex = -1;
    /**
     * Direction of linear motion; when false, the offset is measured back from the far end.
     */
    public boolean forward = true;
    /**
     * Blink timing in ticks, counted against the owner's frameCount; see draw.
     */
    public int periodOn;
    public int periodOff;
    public Background owner;

    public TileObject(Background owner)
    {
        this.owner = owner;
    }

    /**
     * Shade items get no image. Palette items go through the image-set loader with their palette
     * pairs, and all others load by name.
     */
    public void loadImage()
    {
        if (this.type != TYPE_SHADE)
        {
            if (this.usePalette)
            {
                this.image = GameLoop.loadImageSet(this.imageName, this.sheetIndex, this.spriteSize,
                                                   this.paletteFrom, this.paletteTo);
            }
            else
            {
                this.image = GameLoop.loadImage(this.imageName);
            }
        }
    }

    /**
     * Releases through the same path that loadImage used; unlike loadImage, it does not skip shade
     * items.
     */
    public void unloadImage()
    {
        if (this.usePalette)
        {
            GameLoop.removeImageSet(this.imageName, this.sheetIndex, this.spriteSize,
                                    this.paletteFrom, this.paletteTo);
        }
        else
        {
            GameLoop.removeCachedImage(this.imageName);
        }

        this.image = null;
    }

    public void update()
    {
        if (this.type == TYPE_SPRITE)
        {
            if (this.attrs[1] == MOVE_LINEAR)
            {
                ++this.step;

                // At the end of the run, attrs[5] decides what happens: 0 holds the last step, 1
                // restarts and reverses direction, and 2 restarts in the same direction. Example:
                // attrs[4] 10, x step 2 and origin 100 move from 100 to 118, then with 1 jump to
                // 120 on turning and walk back toward 100.
                if (this.step == this.attrs[4])
                {
                    if (this.attrs[5] == 0)
                    {
                        --this.step;
                    }
                    else if (this.attrs[5] == 1)
                    {
                        this.step = 0;
                        this.forward = !this.forward;
                    }
                    else if (this.attrs[5] == 2)
                    {
                        this.step = 0;
                    }
                }

                this.x = this.originX
                              + (this.forward
                                 ? this.step * this.attrs[2]
                                 : (this.attrs[4] - this.step) * this.attrs[2]);
                this.y = this.originY
                              + (this.forward
                                 ? this.step * this.attrs[3]
                                 : (this.attrs[4] - this.step) * this.attrs[3]);
            }
            else if (this.attrs[1] == MOVE_CIRCULAR)
            {
                // A step of zero or below is shifted up by 360. The origin is shifted left 8 bits
                // to match the scale of radius times sinStep, and the sum is shifted back and cast
                // to short.
                int angle = this.step > 0 ? this.step : this.step + 360;
                this.x = (short)((this.originX << 8) + this.attrs[2] * Tools.sinStep(angle) >> 8);
                this.y = (short)((this.originY << 8) + this.attrs[2] * Tools.cosStep(angle) >> 8);
                // The angle grows by attrs[4] each tick.
                this.step += this.attrs[4];
            }
        }
    }

    /**
     * Draws one tile of the image at (x, y), chosen by a grid cell code, with the same flip bits
     * and row-major tile numbering as the grid drawers.
     */
    public void drawFrame(TranslatedGraphics g, int x, int y, int cell)
    {
        boolean flipX = (cell & 16384) != 0;
        boolean flipY = (cell & 8192) != 0;
        int tile = cell & 4095;
        int tilesPerRow = this.image.getWidth() / this.owner.tileWidth;
        int tileRow = tile / tilesPerRow;
        int tileCol = tile % tilesPerRow;
        g.drawImageRegion(this.image, tileCol * this.owner.tileWidth,
                             tileRow * this.owner.tileHeight, this.owner.tileWidth,
                             this.owner.tileHeight, flipX, flipY, x, y, TranslatedGraphics.ANCHOR_TOP_LEFT);
    }

    public void drawClipped(TranslatedGraphics g, int bufferX, int bufferY, int areaX, int areaY, int areaW, int areaH)
    {
        // Shifts the world position so that the area origin maps to (bufferX, bufferY). The sprite
        // is clipped to the area's size there and the previous clip is restored afterwards.
        int drawX = this.x - areaX + bufferX;
        int drawY = this.y - areaY + bufferY;
        boolean flipX = (this.attrs[0] & 1) != 0;
        boolean flipY = (this.attrs[0] & 2) != 0;
        int[] oldClip = g.setClipRect(bufferX, bufferY, areaW, areaH);
        g.drawImageWithAnchor(this.image, flipX, flipY, drawX, drawY, TranslatedGraphics.ANCHOR_TOP_LEFT);
        g.setClipFrom(oldClip);
    }

    public void read(DataInputStream input) throws IOException
    {
        // Record layout: type byte, UTF image name, palette flag, the palette block if the flag is
        // set, then type-specific data.
        this.type = input.readByte();
        this.imageName = input.readUTF();
        this.usePalette = input.readBoolean();
        int count;
        int i;

        if (this.usePalette)
        {
            this.sheetIndex = input.readByte();
            this.spriteSize = input.readInt();
            // The stored short counts the ints in both arrays together, so it is halved. Example:
            // 6 means three ints for paletteFrom followed by three for paletteTo.
            count = input.readShort() / 2;
            this.paletteFrom = new int[count];
            this.paletteTo = new int[count];

            for (i = 0; i < count; ++i)
            {
                this.paletteFrom[i] = input.readInt();
            }

            for (i = 0; i < count; ++i)
            {
                this.paletteTo[i] = input.readInt();
            }
        }

        switch (this.type)
        {
            case TYPE_SPRITE:
            case TYPE_REPEAT:
                this.x = input.readShort();
                this.y = input.readShort();
                // The read position also serves as the origin from which movement is measured.
                this.originX = this.x;
                this.originY = this.y;
                this.periodOn = input.readShort();
                this.periodOff = input.readShort();
                count = this.type == TYPE_SPRITE ? 6 : 2;
                this.attrs = new short[count];

                for (i = 0; i < count; ++i)
                {
                    this.attrs[i] = input.readShort();
                }

                break;

            case TYPE_GRID:
                // Grid and shade sizes come from the owner, so its mapColumns and mapRows must be
                // set before read is called.
                this.attrs = new short[this.owner.mapColumns * this.owner.mapRows];

                for (i = 0; i < this.attrs.length; ++i)
                {
                    this.attrs[i] = input.readShort();
                }

                break;

            case TYPE_SHADE:
                this.cells = new byte[this.owner.mapColumns * this.owner.mapRows];

                for (i = 0; i < this.cells.length; ++i)
                {
                    this.cells[i] = input.readByte();
                }
        }
    }

    public void draw(TranslatedGraphics g, int viewX, int viewY)
    {
        // Blinking applies only when both periods are positive: in each cycle of periodOn +
        // periodOff ticks, the item shows for the first periodOff. Example: on 10 and off 20 show
        // frames 0 to 19 of every 30. Shade items draw nothing.
        if (this.periodOn <= 0 || this.periodOff <= 0
            || this.owner.frameCount % (this.periodOn + this.periodOff) < this.periodOff)
        {
            if (this.type == TYPE_SPRITE)
            {
                this.drawAt(g, viewX, viewY);
            }
            else if (this.type == TYPE_REPEAT)
            {
                this.drawTiled(g, viewX, viewY);
            }
            else if (this.type == TYPE_GRID)
            {
                this.drawGrid(g, viewX, viewY);
            }
        }
    }

    public void drawAt(TranslatedGraphics g, int viewX, int viewY)
    {
        int screenX = this.x - viewX;
        int screenY = this.y - viewY;

        // Draws only when the image rectangle overlaps the view rectangle in world coordinates;
        // the flip bits come from attrs[0].
        if (Tools.rectsIntersect(this.x, this.y, this.x + this.image.getWidth(),
                                      this.y + this.image.getHeight(), viewX, viewY, viewX + this.owner.width,
                                      viewY + this.owner.height))
        {
            boolean flipX = (this.attrs[0] & 1) != 0;
            boolean flipY = (this.attrs[0] & 2) != 0;
            g.drawImageWithAnchor(this.image, flipX, flipY, screenX, screenY, TranslatedGraphics.ANCHOR_TOP_LEFT);
        }
    }

    /**
     * Releases the image and drops the data arrays.
     */
    public void dispose()
    {
        this.unloadImage();
        this.imageName = null;
        this.attrs = null;
        this.cells = null;
    }

    public void drawTiled(TranslatedGraphics g, int viewX, int viewY)
    {
        boolean repeatX = (this.attrs[0] & 1) != 0;
        boolean repeatY = (this.attrs[0] & 2) != 0;
        short scale = this.attrs[1];
        int imageWidth = this.image.getWidth();
        int imageHeight = this.image.getHeight();

        // With neither repeat bit set, the item is drawn once, like a sprite.
        if (!repeatX && !repeatY)
        {
            this.drawAt(g, viewX, viewY);
        }
        else
        {
            int drawX;
            int drawY;

            if (repeatX)
            {
                // The start offset is the view's distance from the item modulo the scaled image
                // size, so the pattern shifts at the scaled rate while tiles stay one full image
                // apart. Example: width 64, scale 50 and distance 70 give 70 % 32 = 6, so the
                // first tile starts at x -6.
                drawX = -((viewX - this.x) % (imageWidth * scale / 100));

                for (drawY = -((viewY - this.y) % (scale * imageHeight / 100)); drawX < this.owner.width; drawX += imageWidth)
                {
                    g.drawImage(this.image, drawX, drawY, 0);

                    // With both bits set, each column is also filled downward to the owner's
                    // height.
                    if (repeatY)
                    {
                        for (int rowY = drawY + imageHeight; rowY < this.owner.height; rowY += imageHeight)
                        {
                            g.drawImage(this.image, drawX, rowY, 0);
                        }
                    }
                }
            }
            else if (!repeatX && repeatY)
            {
                // Vertical-only repeat keeps a single column at the scaled horizontal offset.
                drawX = -((viewX - this.x) % (imageWidth * scale / 100));

                for (drawY = -((viewY - this.y) % (imageHeight * scale / 100)); drawY < this.owner.height; drawY += imageHeight)
                {
                    g.drawImage(this.image, drawX, drawY, 0);
                }
            }
        }
    }

    public void drawGrid(TranslatedGraphics g, int viewX, int viewY)
    {
        // A partial first tile starts left of the screen edge. Example: tile 16 and viewX 37 start
        // column 2 at x -5.
        int drawX = viewX % this.owner.tileWidth != 0 ? -(viewX % this.owner.tileWidth) : 0;
        int drawY = viewY % this.owner.tileHeight != 0 ? -(viewY % this.owner.tileHeight) : 0;
        // Draws the visible cells straight to g, row by row from the top visible row; the loop
        // stops at the first row past either the view's bottom or the map.
        int row = viewY / this.owner.tileHeight;

        while (true)
        {
            if (row <= (this.owner.height + viewY) / this.owner.tileHeight)
            {
                if (row < this.owner.mapRows)
                {
                    // Each row starts again at the left-edge offset.
                    drawX = viewX % this.owner.tileWidth != 0 ? -(viewX % this.owner.tileWidth) : 0;

                    for (int col = viewX / this.owner.tileWidth;
                            col <= (this.owner.width + viewX) / this.owner.tileWidth;
                            ++col)
                    {
                        if (col >= this.owner.mapColumns)
                        {
                            break;
                        }

                        // Uses the same cell code as the buffered path: -1 is empty, bits 14 and
                        // 13 flip, and the low 12 bits pick a tile numbered row-major across the
                        // sheet.
                        short cell = this.attrs[this.owner.mapColumns * row + col];

                        if (cell != -1)
                        {
                            boolean flipX = (cell & 16384) != 0;
                            boolean flipY = (cell & 8192) != 0;
                            short tile = (short)(cell & 4095);
                            int tilesPerRow = this.image.getWidth() / this.owner.tileWidth;
                            int srcX = tile % tilesPerRow * this.owner.tileWidth;
                            int srcY = tile / tilesPerRow * this.owner.tileHeight;
                            g.drawImageRegion(this.image, srcX, srcY, this.owner.tileWidth,
                                                 this.owner.tileHeight, flipX, flipY, drawX, drawY, TranslatedGraphics.ANCHOR_TOP_LEFT);
                        }

                        drawX += this.owner.tileWidth;
                    }

                    drawY += this.owner.tileHeight;
                    ++row;
                    continue;
                }
            }

            return;
        }
    }
}
