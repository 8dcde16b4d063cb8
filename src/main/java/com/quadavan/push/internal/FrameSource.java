/*
 * Decodes a GIF stream into a list of fully composited frame bitmaps, with per-frame delays and
 * the NETSCAPE loop count. read drives a block loop: image descriptors go to readImage, extensions
 * go to readExtension, and any other byte ends decoding. A graphic control extension sets the
 * dispose, transparency and delay fields, which the next readImage uses and then resets. readImage
 * LZW-decodes the colour indices, applies the previous frame's disposal to a shared canvas, draws
 * over it and snapshots the canvas into a new bitmap. Each frame therefore holds the whole
 * picture, not just its changed rectangle.
 */
package com.quadavan.push.internal;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes a GIF (87a/89a) into full-size frames with their delays and the loop count.
 */
public class FrameSource {

    /**
     * GIF LZW codes are at most 12 bits wide, so the prefix and suffix tables never need more than
     * 4096 entries.
     */
    private static final int MAX_CODES = 4096;

    private InputStream in;
    private int width;
    private int height;
    private int[] globalColorTable;
    private int backgroundIndex;
    /**
     * Stays 1 when the file has no NETSCAPE2.0 application extension carrying a loop count.
     */
    private int loopCount = 1;
    private final List<Bitmap> frames = new ArrayList<Bitmap>();
    private final List<Integer> delays = new ArrayList<Integer>();

    // graphic control extension of the next image
    private int dispose;
    private boolean transparency;
    private int transparentIndex;
    private int delay;

    /**
     * The current composited picture, width*height ARGB pixels stored row by row. It exists only
     * while read runs.
     */
    private int[] canvas;
    /**
     * A copy of the canvas taken before drawing a frame whose disposal is 3; it is restored before
     * the next frame is drawn.
     */
    private int[] savedCanvas;
    /**
     * The disposal method and rectangle of the previous image, applied at the start of the next
     * readImage.
     */
    private int lastDispose;
    private int lastX, lastY, lastWidth, lastHeight;
    /**
     * A data sub-block's size is a single byte, so 256 bytes always hold one whole sub-block.
     */
    private final byte[] block = new byte[256];

    /** Reads the whole GIF; on bad data the frames read so far are kept (none if the header is bad). */
    public void read(InputStream stream) {
        // Clearing the lists makes a second read on a new stream start from no frames instead of
        // appending.
        frames.clear();
        delays.clear();
        loopCount = 1;
        in = new BufferedInputStream(stream);
        try {
            if (!readHeader()) {
                return;
            }
            boolean done = false;
            while (!done) {
                int code = readByte();
                switch (code) {
                    case 0x2C:
                        readImage();
                        break;
                    case 0x21:
                        readExtension();
                        break;
                    default:
                        // 0x3B trailer, or bad data
                        done = true;
                        break;
                }
            }
        } catch (IOException e) {
            // Truncated data, an LZW code size over 11 and a missing colour table all end up here,
            // and the frames added so far are kept.
            e.printStackTrace();
        } finally {
            // The canvases are released after decoding; each frame already holds its own copy of
            // the pixels.
            canvas = null;
            savedCanvas = null;
        }
    }

    public int getFrameCount() {
        return frames.size();
    }

    /** Times to play the frames; 0 means forever. */
    public int getLoopCount() {
        return loopCount;
    }

    public Bitmap getFrame(int index) {
        // An index outside 0..frameCount-1 gives null instead of throwing.
        return index >= 0 && index < frames.size() ? frames.get(index) : null;
    }

    /** The frame's delay in ms as the file gives it. */
    public int getDelay(int index) {
        // An out-of-range index gives 0, which getFrameDelay turns into 100.
        return index >= 0 && index < delays.size() ? delays.get(index) : 0;
    }

    /** The delay to show the frame for, in ms: as browsers do, 100 when the file gives 10 or less. */
    public int getFrameDelay(int index) {
        int d = getDelay(index);
        // Delays are already in ms here. A stored 0 or 10 becomes 100, while 20 stays 20.
        return d <= 10 ? 100 : d;
    }

    private boolean readHeader() throws IOException {
        StringBuilder id = new StringBuilder();
        // Reads the 6-byte signature. Only the "GIF" prefix is checked, so the 87a/89a version
        // part is not compared.
        for (int i = 0; i < 6; i++) {
            id.append((char) readByte());
        }
        if (!id.toString().startsWith("GIF")) {
            return false;
        }
        // Logical screen size, little-endian. Every frame bitmap has this size.
        width = readShort();
        height = readShort();
        int packed = readByte();
        backgroundIndex = readByte();
        readByte(); // pixel aspect ratio
        if (width <= 0 || height <= 0) {
            return false;
        }
        if ((packed & 0x80) != 0) {
            // A size field n means 2^(n+1) entries: n = 7 gives 2<<7 = 256, and n = 0 gives 2.
            globalColorTable = readColorTable(2 << (packed & 7));
        }
        canvas = new int[width * height];
        return true;
    }

    private int[] readColorTable(int size) throws IOException {
        // The table always has 256 slots, so any 8-bit pixel index stays in bounds. Slots past the
        // declared size stay 0 (fully transparent).
        int[] table = new int[256];
        for (int i = 0; i < size; i++) {
            int r = readByte();
            int g = readByte();
            int b = readByte();
            // Alpha is forced to 0xff, so every table colour is opaque.
            table[i] = 0xff000000 | (r << 16) | (g << 8) | b;
        }
        return table;
    }

    private void readExtension() throws IOException {
        int label = readByte();
        // Graphic control extension: block[0] holds the packed flags, block[1..2] the delay in
        // hundredths of a second (little-endian) and block[3] the transparent index. Delay bytes
        // 0x0A 0x00 give 10 * 10 = 100 ms.
        if (label == 0xF9) {
            readBlock();
            int packed = block[0] & 0xff;
            // Bits 2–4 hold the disposal method. Only 2 (restore the rectangle to background) and
            // 3 (restore the previous canvas) are acted on in readImage.
            dispose = (packed >> 2) & 7;
            transparency = (packed & 1) != 0;
            delay = ((block[1] & 0xff) | ((block[2] & 0xff) << 8)) * 10;
            transparentIndex = block[3] & 0xff;
            // Consumes whatever sub-blocks remain up to the zero-size terminator.
            skipBlocks();
        } else if (label == 0xFF) {
            // The first sub-block of an application extension holds the 8-byte identifier and
            // 3-byte authentication code, compared together as one 11-character string.
            int size = readBlock();
            String app = new String(block, 0, Math.min(size, 11), "ISO-8859-1");
            if (app.equals("NETSCAPE2.0")) {
                while ((size = readBlock()) > 0) {
                    // A NETSCAPE sub-block starting with id 1 carries a 16-bit little-endian loop
                    // count. Bytes 1, 0, 0 give 0, which getLoopCount reports as forever.
                    if (size >= 3 && block[0] == 1) {
                        loopCount = (block[1] & 0xff) | ((block[2] & 0xff) << 8);
                    }
                }
            } else {
                skipBlocks();
            }
        } else {
            skipBlocks();
        }
    }

    private void readImage() throws IOException {
        // Image descriptor: left, top, width and height relative to the logical screen.
        int ix = readShort();
        int iy = readShort();
        int iw = readShort();
        int ih = readShort();
        int packed = readByte();
        boolean interlaced = (packed & 0x40) != 0;
        // A local colour table applies to this image only; otherwise the global one is used.
        int[] colorTable = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : globalColorTable;
        if (colorTable == null) {
            throw new IOException("no color table");
        }
        // The image data follows the descriptor and any local table in the stream, so it is
        // decoded before the canvas is touched.
        byte[] pixels = decodeImageData(iw * ih);

        // dispose of the previous frame
        if (lastDispose == 2) {
            // Disposal 2 clears the previous rectangle. It uses 0 (transparent) when the current
            // image has transparency or there is no global table, and the background colour
            // otherwise.
            fillRect(lastX, lastY, lastWidth, lastHeight, transparency || globalColorTable == null ? 0 : globalColorTable[backgroundIndex]);
        } else if (lastDispose == 3 && savedCanvas != null) {
            // Disposal 3 puts back the canvas as it was before the previous frame was drawn.
            System.arraycopy(savedCanvas, 0, canvas, 0, canvas.length);
        }
        if (dispose == 3) {
            // The snapshot is taken before drawing, so the next frame can undo this one.
            savedCanvas = canvas.clone();
        }

        // draw this frame's pixels
        int pass = 1;
        // Interlaced rows are stored in four passes: every 8th row from 0, every 8th from 4, every
        // 4th from 2, then every 2nd from 1. line and inc track the next row of the current pass.
        // With ih = 5 the stored rows map to 0, 4, 2, 1, 3.
        int inc = 8;
        int line = 0;
        for (int i = 0; i < ih; i++) {
            int row = i;
            if (interlaced) {
                // Using while rather than if skips passes that have no rows in short images. With
                // ih = 2, the second stored row jumps from pass 1 past passes 2 and 3 straight to
                // row 1.
                while (line >= ih) {
                    pass++;
                    line = pass == 2 ? 4 : pass == 3 ? 2 : 1;
                    inc = pass == 2 ? 8 : pass == 3 ? 4 : 2;
                }
                row = line;
                line += inc;
            }
            int y = iy + row;
            // Rows below the screen are skipped and columns past the right edge are cut off. The
            // source index still uses i and j, so the decoded data stays aligned.
            if (y >= height) {
                continue;
            }
            for (int j = 0; j < iw; j++) {
                int x = ix + j;
                if (x >= width) {
                    break;
                }
                // i is the stored row order; the de-interlaced row only decides y.
                int index = pixels[i * iw + j] & 0xff;
                // A transparent pixel leaves the canvas showing what earlier frames left there.
                if (!transparency || index != transparentIndex) {
                    canvas[y * width + x] = colorTable[index];
                }
            }
        }
        // createBitmap copies the int array, so later drawing on the canvas does not change frames
        // already added.
        frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
        delays.add(delay);

        // Graphic control values apply to one image only. Resetting them gives a following image
        // without its own extension disposal 0, no transparency and delay 0.
        lastDispose = dispose;
        lastX = ix;
        lastY = iy;
        lastWidth = iw;
        lastHeight = ih;
        dispose = 0;
        transparency = false;
        delay = 0;
    }

    private void fillRect(int x0, int y0, int w, int h, int color) {
        // The rectangle is clipped at the right and bottom screen edges.
        for (int y = y0; y < Math.min(y0 + h, height); y++) {
            for (int x = x0; x < Math.min(x0 + w, width); x++) {
                canvas[y * width + x] = color;
            }
        }
    }

    /** LZW-decodes the image data sub-blocks into npix colour indices. */
    private byte[] decodeImageData(int npix) throws IOException {
        byte[] pixels = new byte[npix];
        short[] prefix = new short[MAX_CODES];
        byte[] suffix = new byte[MAX_CODES];
        byte[] stack = new byte[MAX_CODES + 1];

        // The LZW minimum code size. Capping it at 11 keeps the first code width, dataSize+1,
        // within 12 bits.
        int dataSize = readByte();
        if (dataSize > 11) {
            throw new IOException("bad LZW code size");
        }
        // With dataSize 8: clear is 256, end is 257, new strings start at 258, and codes begin 9
        // bits wide.
        int clear = 1 << dataSize;
        int end = clear + 1;
        int available = clear + 2;
        int oldCode = -1;
        int codeSize = dataSize + 1;
        int codeMask = (1 << codeSize) - 1;
        // Codes below clear are roots that stand for their own colour index.
        for (int code = 0; code < clear; code++) {
            suffix[code] = (byte) code;
        }

        // datum collects bits least-significant first, and bits counts how many are valid. count
        // and bi track the bytes left in the current sub-block.
        int datum = 0;
        int bits = 0;
        int count = 0;
        int bi = 0;
        int first = 0;
        int top = 0;
        int pi = 0;
        boolean terminated = false;
        while (pi < npix) {
            // While top > 0 the stack still holds pixels of the last decoded string; one is
            // emitted per iteration before another code is read.
            if (top == 0) {
                if (bits < codeSize) {
                    if (count == 0) {
                        count = readBlock();
                        // A zero-size sub-block is the terminator. terminated records that it has
                        // already been read.
                        if (count == 0) {
                            terminated = true;
                            break;
                        }
                        bi = 0;
                    }
                    datum += (block[bi] & 0xff) << bits;
                    bits += 8;
                    bi++;
                    count--;
                    continue;
                }
                int code = datum & codeMask;
                datum >>= codeSize;
                bits -= codeSize;
                // A code beyond the next free slot, or the end code, stops decoding. Pixels not
                // yet filled stay index 0.
                if (code > available || code == end) {
                    break;
                }
                // Clear resets the code width and forgets all strings added since the last clear.
                if (code == clear) {
                    codeSize = dataSize + 1;
                    codeMask = (1 << codeSize) - 1;
                    available = clear + 2;
                    oldCode = -1;
                    continue;
                }
                // The first code after a clear has no previous string, so it is output directly as
                // a root.
                if (oldCode == -1) {
                    stack[top++] = suffix[code];
                    oldCode = code;
                    first = code;
                    continue;
                }
                int inCode = code;
                // The code is not yet in the table, so its string is oldCode's string plus that
                // string's first index. That index is pushed first because the stack is popped in
                // reverse.
                if (code == available) {
                    stack[top++] = (byte) first;
                    code = oldCode;
                }
                // Follows the prefix chain down to a root, pushing suffixes, so popping the stack
                // yields the string in order.
                while (code > clear) {
                    stack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = suffix[code] & 0xff;
                stack[top++] = (byte) first;
                // The new entry is the old string plus the first index of the current one. Once
                // 4096 entries exist, the table stops growing until the next clear.
                if (available < MAX_CODES) {
                    prefix[available] = (short) oldCode;
                    suffix[available] = (byte) first;
                    available++;
                    // Widens codes when the next slot needs another bit. At width 9 (mask 511),
                    // available reaching 512 gives 512 & 511 == 0, so the width becomes 10 and the
                    // mask 511 + 512 = 1023.
                    if ((available & codeMask) == 0 && available < MAX_CODES) {
                        codeSize++;
                        codeMask += available;
                    }
                }
                oldCode = inCode;
            }
            // Pops one index per iteration until npix pixels are filled.
            top--;
            pixels[pi++] = stack[top];
        }
        // When decoding stopped before reading the terminator, skipBlocks consumes the rest of the
        // image data.
        if (!terminated) {
            skipBlocks();
        }
        return pixels;
    }

    private int readByte() throws IOException {
        // InputStream.read returns -1 at end of stream. Turning that into an IOException makes a
        // truncated file end read through its catch.
        int b = in.read();
        if (b < 0) {
            throw new IOException("unexpected end of gif");
        }
        return b;
    }

    private int readShort() throws IOException {
        // Little-endian: bytes 0x40 0x01 give 320.
        return readByte() | (readByte() << 8);
    }

    /** Reads one data sub-block into block; returns its size (0 = block terminator). */
    private int readBlock() throws IOException {
        int size = readByte();
        int n = 0;
        while (n < size) {
            // read may return fewer bytes than asked, so the loop continues until the whole
            // sub-block is in block.
            int read = in.read(block, n, size - n);
            if (read < 0) {
                throw new IOException("unexpected end of gif");
            }
            n += read;
        }
        return size;
    }

    private void skipBlocks() throws IOException {
        while (readBlock() > 0) {
            // skip
        }
    }
}
