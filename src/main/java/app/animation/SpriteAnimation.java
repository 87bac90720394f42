/*
 * Reads a sprite animation from a binary stream (source rectangles, frames built from positioned
 * parts, and frame sequences), then derives a bounding box for each sequence. Drawing walks a
 * frame's parts, looks up each part's rectangle in the sheet image, clips it to the image size,
 * combines whole-frame and per-part flips, and blits it either straight to the target or into an
 * offscreen buffer for an effect. The image comes either from an indexed loader keyed by name and
 * effect or from a bank loader keyed by the bank fields, and must be loaded before any draw call.
 */
package app.animation;

import game.render.Image;
import game.render.TranslatedGraphics;
import app.game.loop.GameLoop;
import app.sms.Tools;

import java.io.DataInputStream;
import java.io.IOException;

public class SpriteAnimation {
    /**
     * drawFrameEffect tests effectMode against the literals 1 and 2, which equal EFFECT_BLEND and
     * EFFECT_SCALE.
     */
    public static final byte EFFECT_NONE = 0;
    public static final byte EFFECT_BLEND = 1;
    public static final byte EFFECT_SCALE = 2;
    /**
     * Per-sequence bounds filled by computeBounds, relative to the canvas point passed to the draw
     * methods.
     */
    public short[] maxX;
    public short[] maxY;
    /**
     * Two bytes per sequence, each the high byte of a big-endian short read by readFrameSequences.
     */
    public byte[] flags;
    private int reserved;
    public int spriteSize;
    /**
     * Parallel to bankValues with the same length; both are read only when hasBank is true and are
     * passed unchanged to the bank loader and remover.
     */
    public int[] bankKeys;
    public int[] bankValues;
    /**
     * Flat array of four shorts per rectangle (x, y, width, height), so rectangle r starts at
     * index r * 4.
     */
    private short[] sourceRects;
    /**
     * One array per frame holding four shorts per part: rectangle index, flag bits (bit 0 flips X,
     * bit 1 flips Y), x offset and y offset.
     */
    private short[][] frameParts;
    /**
     * Each entry's low 10 bits give a frame index, as computeBounds reads them.
     */
    public short[][] frameSequences;
    public short[] minX;
    public short[] minY;
    public int id;
    public boolean hasBank = false;
    /**
     * Stays -1 unless readData reads a bank section.
     */
    public byte sheetIndex = -1;
    private int unusedLimit = 6;
    public int effect;
    public String imageName;
    public Image image;
    /**
     * Cached image size; the draw methods clip every part's rectangle against it, so it must match
     * the current image.
     */
    public short imageWidth;
    public short imageHeight;

    /**
     * Leaves every field unset; readData fills the animation from an open stream.
     */
    public SpriteAnimation() {
    }

    /**
     * Opens fileName + ".bin"; the stream begins with a UTF image name, which gets ".png"
     * appended, followed by the rectangle, frame and sequence sections. On an IOException the
     * error goes to Tools.showError and the object is left partly filled.
     */
    public SpriteAnimation(String fileName, int effect, boolean loadImg) {
        DataInputStream dis = null;
        try {
            dis = Tools.openStream(new StringBuffer().append(fileName).append(".bin").toString());
            StringBuffer sb = new StringBuffer().append(dis.readUTF()).append(".png");
            this.effect = effect;
            this.imageName = sb.toString();
            // With loadImg false, image and its size stay unset until loadImage or setEffect is
            // called.
            if (loadImg) {
                this.image = GameLoop.loadImageIndexed(this.imageName, this.effect);
                this.imageWidth = (short) this.image.getWidth();
                this.imageHeight = (short) this.image.getHeight();
            }

            // The sections sit back to back in the stream, so they must be read in this order, and
            // computeBounds needs the bound arrays that readFrameSequences allocates.
            this.readSourceRects(dis);
            this.readFrameParts(dis);
            this.readFrameSequences(dis);
            this.computeBounds();
        } catch (IOException ioexception) {
            Tools.showError(new StringBuffer().append("XAnimation.XAnimation() throw exception. file = ").append(fileName).append("effect = ").append(effect).append("loadImg = ").append(loadImg).toString(), ioexception);
        } finally {
            try {
                if (dis != null) dis.close();
            } catch (IOException e) {
            }
        }

    }

    /**
     * Example: canvasX 100, part offset 10, width 20, flipX true and part bit 0 clear gives drawX
     * 100 - 10 - 20 = 70, so the part covers 70..90, the mirror of 110..130.
     */
    public void drawFrame(TranslatedGraphics g, int canvasX, int canvasY, boolean flipX, boolean flipY, int frameIndex) {
        short[] frameData = this.frameParts[frameIndex];
        for (int i = 0; i < frameData.length; i += 4) {
            // Masking with 0xffff reads the stored short as unsigned, so indices above 32767 stay
            // positive before the multiply by 4.
            int rectId = (frameData[i] & 0xffff) << 2;
            int partFlags = frameData[i + 1] & 0xffff;
            short regionX = this.sourceRects[rectId + 0];
            short regionY = this.sourceRects[rectId + 1];
            short regionW = this.sourceRects[rectId + 2];
            short regionH = this.sourceRects[rectId + 3];
            // Example: imageWidth 64, regionX 60, regionW 10 clips regionW to 4; a regionX past
            // the edge makes it negative and the part is skipped.
            if ((regionX + regionW) > this.imageWidth) {
                regionW = (short) (this.imageWidth - regionX);
            }

            if ((regionY + regionH) > this.imageHeight) {
                regionH = (short) (this.imageHeight - regionY);
            }

            if (regionW > 0 && regionH > 0) {
                // XOR lets a part's own flip bit cancel the whole-frame flip.
                boolean partFlipX = flipX ^ ((partFlags & 0x1) != 0);
                boolean partFlipY = flipY ^ ((partFlags & 0x2) != 0);
                // A whole-frame flip mirrors the part offset around the canvas point.
                int drawX = (flipX ? (canvasX - frameData[i + 2]) : (canvasX + frameData[i + 2]));
                int drawY = (flipY ? (canvasY - frameData[i + 3]) : (canvasY + frameData[i + 3]));
                // A mirrored part's offset marks its far edge, so it moves back by its width to
                // keep the top-left anchor.
                if (partFlipX) {
                    drawX -= regionW;
                }

                if (partFlipY) {
                    drawY -= regionH;
                }

                g.drawImageRegion(this.image, regionX, regionY, regionW, regionH, partFlipX, partFlipY, drawX, drawY, TranslatedGraphics.ANCHOR_TOP_LEFT);
            }
        }

    }

    /**
     * effectMode 0 draws like drawFrame; a nonzero mode draws the parts into a key-coloured buffer
     * sized to the bounds of the given sequence, then hands it to the effect.
     */
    public void drawFrameEffect(TranslatedGraphics g, int canvasX, int canvasY, boolean flipX, boolean flipY, int frameIndex, int effectMode, int sequence, int effectParam2, int effectParam3, int effectParam4) {
        short[] frameData = this.frameParts[frameIndex];
        TranslatedGraphics g2d = null;
        Image image = null;
        int bufferX = 0;
        int bufferY = 0;
        int bufferW = 0;
        int bufferH = 0;
        if (effectMode != 0) {
            // The buffer covers the sequence's bounds, placed at the canvas point plus its min
            // corner.
            bufferW = this.getWidth(sequence);
            bufferH = this.getHeight(sequence);
            bufferX = canvasX + this.getMinX(sequence);
            bufferY = canvasY + this.getMinY(sequence);
            // A sequence with no visible part keeps the sentinels from computeBounds, for example
            // width -9999 - 9999 = -19998, so nothing is drawn.
            if (bufferW < 0 || bufferH < 0) {
                return;
            }

            // offscreen buffer filled with the key colour, masked out afterwards
            image = Tools.createFilledImage(bufferW, bufferH, 16777214);
            g2d = image.getGraphics();
        }

        for (int i = 0; i < frameData.length; i += 4) {
            int rectId = (frameData[i] & 0xffff) << 2;
            int partFlags = frameData[i + 1] & 0xffff;
            short regionX = this.sourceRects[rectId + 0];
            short regionY = this.sourceRects[rectId + 1];
            short regionW = this.sourceRects[rectId + 2];
            short regionH = this.sourceRects[rectId + 3];
            if ((regionX + regionW) > this.imageWidth) {
                regionW = (short) (this.imageWidth - regionX);
            }

            if ((regionY + regionH) > this.imageHeight) {
                regionH = (short) (this.imageHeight - regionY);
            }

            if (regionW > 0 && regionH > 0) {
                boolean partFlipX = flipX ^ ((partFlags & 0x1) != 0);
                boolean partFlipY = flipY ^ ((partFlags & 0x2) != 0);
                int drawX = (flipX ? (canvasX - frameData[i + 2]) : (canvasX + frameData[i + 2]));
                int drawY = (flipY ? (canvasY - frameData[i + 3]) : (canvasY + frameData[i + 3]));
                if (partFlipX) {
                    drawX -= regionW;
                }

                if (partFlipY) {
                    drawY -= regionH;
                }

                if (effectMode == 0) {
                    g.drawImageRegion(this.image, regionX, regionY, regionW, regionH, partFlipX, partFlipY, drawX, drawY, TranslatedGraphics.ANCHOR_TOP_LEFT);
                } else {
                    // Shifts into buffer space; example: canvasX 100 and minX -15 give bufferX 85,
                    // so a part at drawX 90 lands at 5.
                    g2d.drawImageRegion(this.image, regionX, regionY, regionW, regionH, partFlipX, partFlipY, drawX - bufferX, drawY - bufferY, TranslatedGraphics.ANCHOR_TOP_LEFT);
                }
            }
        }

        if (effectMode == 1) {
            // Limits the effect to the buffer rectangle and restores the previous clip afterwards.
            int[] oldClip = g.setClipIntersect(bufferX, bufferY, bufferW, bufferH);
            Tools.drawSpinner(g, effectParam2, effectParam3, effectParam4, Tools.maskImagePixels(image, 16777214), bufferX, bufferY, 3);
            g.setClipFrom(oldClip);
        } else if (effectMode == 2) {
            // Key-colour pixels are masked before scaling by effectParam2 / effectParam3; example:
            // ratio 3/2 and minX -20 place the image at canvasX - 30. effectParam3 of zero throws
            // ArithmeticException.
            image = Tools.maskImagePixels(image, 16777214);
            image = Tools.scaleImage(image, effectParam2, effectParam3, true);
            g.drawImage(image, canvasX + this.getMinX(sequence) * effectParam2 / effectParam3, canvasY + this.getMinY(sequence) * effectParam2 / effectParam3, 0);
        }

    }

    public int getMinX(int i) {
        return this.minX[i];
    }

    public int getMaxX(int i) {
        return this.maxX[i];
    }

    public int getMinY(int i) {
        return this.minY[i];
    }

    public int getMaxY(int i) {
        return this.maxY[i];
    }

    /**
     * Negative for a sequence whose frames have no visible part.
     */
    public int getWidth(int i) {
        return this.getMaxX(i) - this.getMinX(i);
    }

    public int getHeight(int i) {
        return this.getMaxY(i) - this.getMinY(i);
    }

    /**
     * Reloads the indexed image for the new effect and recaches its size for clipping.
     */
    public void setEffect(int effect) {
        this.effect = effect;
        this.image = GameLoop.loadImageIndexed(this.imageName, this.effect);
        this.imageWidth = (short) this.image.getWidth();
        this.imageHeight = (short) this.image.getHeight();
    }

    /**
     * Picks the bank loader or the indexed loader by hasBank and recaches the size the draw
     * methods clip against.
     */
    public void loadImage() {
        if(this.hasBank) {
            this.image = GameLoop.loadImageSet(this.imageName, this.sheetIndex, this.spriteSize, this.bankKeys, this.bankValues);
        } else {
            this.image = GameLoop.loadImageIndexed(this.imageName, this.effect);
        }
        this.imageWidth = (short) this.image.getWidth();
        this.imageHeight = (short) this.image.getHeight();
    }

    /**
     * Passes the same key fields as loadImage, so they must not change between loading and
     * releasing; loadImage must run again before drawing.
     */
    public void releaseImage() {
        if(this.hasBank) {
            GameLoop.removeImageSet(this.imageName, this.sheetIndex, this.spriteSize, this.bankKeys, this.bankValues);
        } else {
            GameLoop.removeImageIndexed(this.imageName, this.effect);
        }
        this.image = null;
    }

    // Computes the bounding box of every frame sequence from the parts of its frames.
    public void computeBounds() {
        for (int i = 0; i < this.frameSequences.length; i++) {
            // Sentinels that any visible part replaces; with no visible part they remain as the
            // bounds.
            int left = 9999;
            int right = -9999;
            int top = 9999;
            int bottom = -9999;
            for (int count = 0; count < this.frameSequences[i].length; count++) {
                this.minX[i] = 0;
                this.maxX[i] = 0;
                this.minY[i] = 0;
                this.maxY[i] = 0;
                // Example: entry 0x0405 gives frame index 5.
                int frameIndex = this.frameSequences[i][count] & 1023;

                // A bad frame or rectangle index is printed and that frame skipped, and the other
                // frames still count toward the bounds.
                try {
                    short[] frameData = this.frameParts[frameIndex];
                    for (int index = 0; index < frameData.length; index += 4) {
                        int rectId = (frameData[index] & 0xffff) << 2;
                        int partFlags = frameData[index + 1] & 0xffff;
                        short regionX = this.sourceRects[rectId + 0];
                        short regionY = this.sourceRects[rectId + 1];
                        short regionW = this.sourceRects[rectId + 2];
                        short regionH = this.sourceRects[rectId + 3];
                        // Unlike drawing, there is no clip to the image size here, so bounds can
                        // be computed before the image is loaded.
                        if (regionW > 0) {
                            if (regionH > 0) {
                                boolean flipX = (partFlags & 1) != 0;
                                boolean flipY = (partFlags & 2) != 0;

                                // Bounds use unflipped placement; a part with its flip bit set
                                // extends left of its offset, for example offset 10 and width 20
                                // give -10..10.
                                int partX = frameData[index + 2] + 0;
                                int partY = frameData[index + 3] + 0;
                                if (flipX) {
                                    partX -= regionW;
                                }

                                if (flipY) {
                                    partY -= regionH;
                                }

                                int partRight = partX + regionW;
                                int partBottom = partY + regionH;
                                if (partX < left) {
                                    left = partX;
                                }

                                if (partRight > right) {
                                    right = partRight;
                                }

                                if (partY < top) {
                                    top = partY;
                                }

                                if (partBottom > bottom) {
                                    bottom = partBottom;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            this.minX[i] = (short) left;
            this.maxX[i] = (short) right;
            this.minY[i] = (short) top;
            this.maxY[i] = (short) bottom;
        }

    }

    public short[] getSourceRects() {
        return this.sourceRects;
    }

    public short[][] getFrameParts() {
        return this.frameParts;
    }

    /**
     * A count followed by four ints per rectangle, each truncated to a short.
     */
    public void readSourceRects(DataInputStream stream) throws IOException {
        int nb = stream.readInt();
        this.sourceRects = new short[nb * 4];
        for (int i = 0; i < nb; i++) {
            this.sourceRects[i * 4 + 0] = (short) stream.readInt();
            this.sourceRects[i * 4 + 1] = (short) stream.readInt();
            this.sourceRects[i * 4 + 2] = (short) stream.readInt();
            this.sourceRects[i * 4 + 3] = (short) stream.readInt();
        }

    }

    /**
     * Frame and part counts are single unsigned bytes, so at most 255 of each; values above 32767
     * become negative in the short cast, so offset 0xFFF6 is stored as -10, while index and flags
     * are masked back to unsigned when read.
     */
    public void readFrameParts(DataInputStream stream) throws IOException {
        int length = stream.readUnsignedByte();
        this.frameParts = new short[length][];
        for (int i = 0; i < length; i++) {
            stream.skipBytes(2);
            int partLength = stream.readUnsignedByte();
            this.frameParts[i] = new short[partLength * 4];
            for (int b = 0; b < partLength * 4; ++b)
                this.frameParts[i][b]=(short)stream.readUnsignedShort();
        }
    }

    /**
     * Also allocates the bound and flag arrays sized to the sequence count, which computeBounds
     * relies on.
     */
    public void readFrameSequences(DataInputStream stream) throws IOException {
        int length = stream.readUnsignedByte();
        this.frameSequences = new short[length][];

        this.minX = new short[length];
        this.maxX = new short[length];
        this.minY = new short[length];
        this.maxY = new short[length];
        this.flags = new byte[length * 2];

        for (int i = 0; i < length; i++) {
            stream.skipBytes(1);
            int entryCount = stream.readUnsignedByte();
            this.frameSequences[i] = new short[entryCount];

            for (int j = 0; j < entryCount; j++) {
                int low = stream.readUnsignedByte();
                int high = stream.readUnsignedByte();
                // Entries are little-endian, unlike the rest of the stream; bytes 0x05 then 0x04
                // give 1029, frame index 5.
                this.frameSequences[i][j] = (short) (low + (high << 8));
            }
            this.flags[2 * i] = (byte)(stream.readShort()>>8);
            this.flags[2 * i + 1]=(byte)(stream.readShort()>>8);
        }
    }

    /**
     * Fills the animation from an already open stream, storing the image name as read without
     * adding ".png" and without loading the image.
     */
    public void readData(DataInputStream stream) throws IOException {

        this.imageName = stream.readUTF();
        this.hasBank = stream.readBoolean();

        if(this.hasBank) {
            this.sheetIndex = stream.readByte();
            this.spriteSize = stream.readInt();

            // The stored short counts keys and values together; 6 gives 3 pairs, and an odd 7
            // rounds down to 3.
            int n = stream.readShort() / 2;
            this.bankKeys = new int[n];
            this.bankValues = new int[n];

            for (int i = 0; i < n; i++) {
                this.bankKeys[i] = stream.readInt();
            }
            for (int i = 0; i < n; i++) {
                this.bankValues[i] = stream.readInt();
            }
        }

        this.readSourceRects(stream);
        this.readFrameParts(stream);
        this.readFrameSequences(stream);
        this.computeBounds();
    }

    /**
     * releaseImage runs first because it needs imageName and the effect or bank fields that follow
     * it; the bound arrays are kept.
     */
    public void release() {

        releaseImage();
        imageName = null;

        sourceRects = null;
        if (frameParts != null) {
            for (int i = 0; i < frameParts.length; i++) {
                frameParts[i] = null;
            }
            frameParts = null;
        }
        if (frameSequences != null) {
            for (int i = 0; i < frameSequences.length; i++) {
                frameSequences[i] = null;
            }
            frameSequences = null;
        }
        flags = null;
    }
}
