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
    public static final byte MOVE_NONE = 0;
    public static final byte MOVE_LINEAR = 1;
    public static final byte MOVE_CIRCULAR = 2;
    public static final byte LOOP_NONE = 0;
    public static final byte LOOP_REPEAT = 1;
    public static final byte LOOP_REVERSE = 2;
    public static final byte LOOP_HOLD = 3;
    public static final byte LOOP_SKIP = 4;
    public static final byte LOOP_STOP = 5;
    public int originX;
    public int originY;
    public String imageName;
    public Image image;
    public int[] paletteFrom;
    public int[] paletteTo;
    public short[] attrs;
    public byte[] cells;
    public byte type;
    public int x;
    public int y;
    public int step;
    public int paletteId;
    public boolean usePalette = false;
    public byte paletteAlpha = -1;
    public boolean forward = true;
    public int periodOn;
    public int periodOff;
    public Background owner;

    public TileObject(Background var1)
    {
        this.owner = var1;
    }

    public void loadImage()
    {
        // Shade items hold only a cell array and never load an image.
        if (this.type != 3)
        {
            if (this.usePalette)
            {
                this.image = GameLoop.loadImageSet(this.imageName, this.paletteAlpha, this.paletteId,
                                                   this.paletteFrom, this.paletteTo);
            }
            else
            {
                this.image = GameLoop.loadImage(this.imageName);
            }
        }
    }

    public void unloadImage()
    {
        if (this.usePalette)
        {
            GameLoop.removeImageSet(this.imageName, this.paletteAlpha, this.paletteId,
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
        if (this.type == 0)
        {
            if (this.attrs[1] == 1)
            {
                ++this.step;

                // attrs[4] is the step count and attrs[5] the end rule. Rule 0 holds at the last
                // step, rule 1 restarts and reverses direction, and rule 2 restarts from the
                // origin. Example with rule 1, attrs[4] 4 and dx 2: offsets 2, 4, 6, then 8, 6, 4,
                // 2, then 0, because going backward measures from the far end.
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
            else if (this.attrs[1] == 2)
            {
                // Non-positive angles get 360 added, so 0 becomes 360. The origin is shifted up 8
                // bits and the sum shifted back down, so the radius times the table value is taken
                // in 1/256 units. The result is cut to 16 bits.
                int var1 = this.step > 0 ? this.step : this.step + 360;
                this.x = (short)((this.originX << 8) + this.attrs[2] * Tools.sinStep(var1) >> 8);
                this.y = (short)((this.originY << 8) + this.attrs[2] * Tools.cosStep(var1) >> 8);
                this.step += this.attrs[4];
            }
        }
    }

    public void drawFrame(TranslatedGraphics var1, int arg1, int arg2, int arg3)
    {
        boolean var4 = (arg3 & 16384) != 0;
        boolean var5 = (arg3 & 8192) != 0;
        int var6 = arg3 & 4095;
        int var7 = this.image.getWidth() / this.owner.tileWidth;
        int var8 = var6 / var7;
        int var9 = var6 % var7;
        var1.drawImageRegion(this.image, var9 * this.owner.tileWidth,
                             var8 * this.owner.tileHeight, this.owner.tileWidth,
                             this.owner.tileHeight, var4, var5, arg1, arg2, 20);
    }

    public void drawClipped(TranslatedGraphics var1, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6)
    {
        // This converts the world position into the buffer position of the strip being drawn. The
        // clip confines drawing to that strip, and the previous clip returned by setClipRect is
        // passed back afterward.
        int var7 = this.x - arg3 + arg1;
        int var8 = this.y - arg4 + arg2;
        boolean var9 = (this.attrs[0] & 1) != 0;
        boolean var10 = (this.attrs[0] & 2) != 0;
        int[] var11 = var1.setClipRect(arg1, arg2, arg5, arg6);
        var1.drawImageWithAnchor(this.image, var9, var10, var7, var8, 20);
        var1.setClipFrom(var11);
    }

    public void read(DataInputStream var1) throws IOException
    {
        this.type = var1.readByte();
        this.imageName = var1.readUTF();
        this.usePalette = var1.readBoolean();
        int var3;
        int var4;

        if (this.usePalette)
        {
            this.paletteAlpha = var1.readByte();
            this.paletteId = var1.readInt();
            // The stored count covers both tables, so each array gets half. Example: 6 gives three
            // source and three target colours.
            var3 = var1.readShort() / 2;
            this.paletteFrom = new int[var3];
            this.paletteTo = new int[var3];

            for (var4 = 0; var4 < var3; ++var4)
            {
                this.paletteFrom[var4] = var1.readInt();
            }

            for (var4 = 0; var4 < var3; ++var4)
            {
                this.paletteTo[var4] = var1.readInt();
            }
        }

        switch (this.type)
        {
            case 0:
            case 1:
                this.x = (short)var1.readShort();
                this.y = (short)var1.readShort();
                this.originX = this.x;
                this.originY = this.y;
                this.periodOn = (short)var1.readShort();
                this.periodOff = (short)var1.readShort();
                // Sprites carry six attrs: flags, move mode, dx or radius, dy, step count or angle
                // step, and end rule. Repeat items carry two: flags and scale percent.
                var3 = this.type == 0 ? 6 : 2;
                this.attrs = new short[var3];

                for (var4 = 0; var4 < var3; ++var4)
                {
                    this.attrs[var4] = (short)var1.readShort();
                }

                break;

            case 2:
                // The grid size comes from the owner, so the owner's mapColumns and mapRows must
                // already be set before read.
                this.attrs = new short[this.owner.mapColumns * this.owner.mapRows];

                for (var4 = 0; var4 < this.attrs.length; ++var4)
                {
                    this.attrs[var4] = (short)var1.readShort();
                }

                break;

            case 3:
                this.cells = new byte[this.owner.mapColumns * this.owner.mapRows];

                for (var4 = 0; var4 < this.cells.length; ++var4)
                {
                    this.cells[var4] = (byte)var1.readByte();
                }
        }
    }

    public void draw(TranslatedGraphics var1, int arg1, int arg2)
    {
        // When either period is zero or less, the object is always drawn. Otherwise it is drawn
        // during the first periodOff frames of each periodOn + periodOff cycle. Example: periodOn
        // 10 and periodOff 5 draw frames 0 to 4 of every 15.
        if (this.periodOn <= 0 || this.periodOff <= 0
            || this.owner.frameCount % (this.periodOn + this.periodOff) < this.periodOff)
        {
            if (this.type == 0)
            {
                this.drawAt(var1, arg1, arg2);
            }
            else if (this.type == 1)
            {
                this.drawTiled(var1, arg1, arg2);
            }
            else if (this.type == 2)
            {
                this.drawGrid(var1, arg1, arg2);
            }
        }
    }

    public void drawAt(TranslatedGraphics var1, int arg1, int arg2)
    {
        int var3 = this.x - arg1;
        int var4 = this.y - arg2;

        // The sprite is skipped when its bounds miss the view rectangle.
        if (Tools.rectsIntersect(this.x, this.y, this.x + this.image.getWidth(),
                                      this.y + this.image.getHeight(), arg1, arg2, arg1 + this.owner.width,
                                      arg2 + this.owner.height))
        {
            boolean var5 = (this.attrs[0] & 1) != 0;
            boolean var6 = (this.attrs[0] & 2) != 0;
            var1.drawImageWithAnchor(this.image, var5, var6, var3, var4, 20);
        }
    }

    public void dispose()
    {
        this.unloadImage();
        this.imageName = null;
        this.attrs = null;
        this.cells = null;
    }

    public void drawTiled(TranslatedGraphics var1, int arg1, int arg2)
    {
        // Here the two attrs[0] bits select horizontal and vertical repetition, not the flips they
        // mean in drawAt.
        boolean var3 = (this.attrs[0] & 1) != 0;
        boolean var4 = (this.attrs[0] & 2) != 0;
        short var5 = this.attrs[1];
        int var6 = this.image.getWidth();
        int var7 = this.image.getHeight();

        if (!var3 && !var4)
        {
            this.drawAt(var1, arg1, arg2);
        }
        else
        {
            int var8;
            int var9;

            if (var3)
            {
                // The tiling period is the image size scaled by attrs[1] percent. If that product
                // is below 100, the modulus is zero and throws ArithmeticException.
                var8 = -((arg1 - this.x) % (var6 * var5 / 100));

                for (var9 = -((arg2 - this.y) % (var5 * var7 / 100)); var8 < this.owner.width; var8 += var6)
                {
                    var1.drawImage(this.image, var8, var9, 0);

                    if (var4)
                    {
                        for (int var10 = var9 + var7; var10 < this.owner.height; var10 += var7)
                        {
                            var1.drawImage(this.image, var8, var10, 0);
                        }
                    }
                }
            }
            else if (!var3 && var4)
            {
                var8 = -((arg1 - this.x) % (var6 * var5 / 100));

                for (var9 = -((arg2 - this.y) % (var7 * var5 / 100)); var9 < this.owner.height; var9 += var7)
                {
                    var1.drawImage(this.image, var8, var9, 0);
                }
            }
        }
    }

    public void drawGrid(TranslatedGraphics var1, int arg1, int arg2)
    {
        // A partial first tile starts left of the screen edge. Example: tile 16 and arg1 37 start
        // column 2 at x -5.
        int var4 = arg1 % this.owner.tileWidth != 0 ? -(arg1 % this.owner.tileWidth) : 0;
        int var5 = arg2 % this.owner.tileHeight != 0 ? -(arg2 % this.owner.tileHeight) : 0;
        int var6 = arg2 / this.owner.tileHeight;

        while (true)
        {
            if (var6 <= (this.owner.height + arg2) / this.owner.tileHeight)
            {
                if (var6 < this.owner.mapRows)
                {
                    // The x offset is reset at the start of every row.
                    var4 = arg1 % this.owner.tileWidth != 0 ? -(arg1 % this.owner.tileWidth) : 0;

                    for (int var7 = arg1 / this.owner.tileWidth;
                            var7 <= (this.owner.width + arg1) / this.owner.tileWidth;
                            ++var7)
                    {
                        if (var7 >= this.owner.mapColumns)
                        {
                            break;
                        }

                        short var8 = this.attrs[this.owner.mapColumns * var6 + var7];

                        if (var8 != -1)
                        {
                            boolean var9 = (var8 & 16384) != 0;
                            boolean var10 = (var8 & 8192) != 0;
                            short var11 = (short)(var8 & 4095);
                            int var12 = this.image.getWidth() / this.owner.tileWidth;
                            int var13 = var11 % var12 * this.owner.tileWidth;
                            int var14 = var11 / var12 * this.owner.tileHeight;
                            var1.drawImageRegion(this.image, var13, var14, this.owner.tileWidth,
                                                 this.owner.tileHeight, var9, var10, var4, var5, 20);
                        }

                        var4 += this.owner.tileWidth;
                    }

                    var5 += this.owner.tileHeight;
                    ++var6;
                    continue;
                }
            }

            return;
        }
    }
}
