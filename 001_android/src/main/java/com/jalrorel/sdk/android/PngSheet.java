/*
 * Decodes a packed sheet of images into platform images by rebuilding a complete PNG byte stream
 * for each frame. The constructor reads a shared list of palette chunks with optional transparency
 * chunks, then per-frame chunk indices, sizes and compressed data. For each frame it splices
 * together a fixed header template, the chosen palette and transparency, the frame data and a
 * fixed closing chunk, patching in the dimensions and the header CRC. recolorRows separately
 * rebuilds the palette chunks into pixelRows: it round-trips every palette entry through HSL in
 * 16.16 fixed point and recomputes each chunk's CRC. The fixed-point helpers and the lazily built
 * crcTable are shared static state.
 */
package com.jalrorel.sdk.android;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a packed image archive: shared palette (PLTE) and transparency (tRNS) chunks
 * plus per-frame image data, and assembles each frame into an indexed PNG image.
 *
 * <p>Used internally by BitmapFont to load glyph images.
 */
public final class PngSheet {

    private int frameCount;
    /**
     * Palette chunks used when frames are assembled. The constructor points it at imageChunks;
     * recolorRows replaces it with recoloured copies.
     */
    private byte[][] pixelRows;
    /**
     * Optional transparency bytes per palette chunk, null when the stored length is 0. Like the
     * palettes, each ends with the chunk's 4-byte CRC.
     */
    private byte[][] alphaChunks;
    /**
     * Stored palette chunks: palette bytes followed by a 4-byte CRC. Left unmodified, so each
     * recolorRows call starts from the original colours.
     */
    private byte[][] imageChunks;
    public ImageData[] frames;

    /**
     * Holds only the current frame's compressed data, with its trailing CRC, while that frame is
     * assembled.
     */
    private byte[] frameData;
    /**
     * The palette chunk each frame uses. A negative value means no palette, and the header is then
     * written for a non-indexed image. As a signed byte it can address chunks 0..127.
     */
    private byte[] frameChunkIndex;
    /**
     * Only 16 bits per dimension are kept, matching the two header bytes patched for each.
     */
    private short[] frameWidths;
    private short[] frameHeights;

    private static int pixelTotal = 0;

    /**
     * Start of every frame: 33 bytes ending in a 4-byte CRC slot. The constructor patches the
     * width, the height, one format byte and the CRC.
     */
    private static final byte[] pngHeader = new byte[]{(byte)-119,
            80,78,71,
            13,10,26,10, 0,0,0,13,
            73,72,68,82, 0,0,0,13,
            0,0,0,13, 8,3, 0,0,0, 0,0,0,0};
    /**
     * Closing chunk, copied unchanged after the image data: a zero length, a tag and a CRC.
     */
    private static final byte[] pngTrailer = new byte[]{0,0,0,0, 73,69,78,68,
            -82,66,96,-126};
    /**
     * 16.16 fixed point, where ONE_FIXED (65536) is 1.0 and the HUE_ constants are degrees times
     * 65536. Example: divideFixed(65536, 131072) gives 32768, which is 0.5.
     */
    private static final int ONE_HALF_FIXED = divideFixed(65536, 131072);
    private static final int ONE_THIRD_FIXED = divideFixed(65536, 196608);
    private static final int ONE_SIXTH_FIXED = divideFixed(65536, 393216);
    private static final int TWO_THIRDS_FIXED = divideFixed(131072, 196608);
    private static final int ONE_FIXED = 65536;
    private static final int TWO_FIXED = 131072;
    private static final int SIX_FIXED = 393216;
    private static final int HUE_60_FIXED = 3932160;
    private static final int HUE_120_FIXED = 7864320;
    private static final int HUE_240_FIXED = 15728640;
    private static final int HUE_360_FIXED = 23592960;
    /**
     * Tag bytes fed into the palette CRC ahead of the recoloured entries.
     */
    private static final byte[] paletteTag = new byte[]{80,76,84,69};
    /**
     * Built on first use by computeCrc or recolorRows.
     */
    private static int[] crcTable;

    /**
     * Reads everything from the stream. If the leading magic int or the last version byte does not
     * match, nothing more is read and frames stays null. An IOException part-way is swallowed, so
     * frames not yet built stay null.
     */
    public PngSheet(InputStream inputStream) {
        try {
            DataInputStream inputData = new DataInputStream(inputStream);
            if (inputData.readInt() == 1212631373) {
                byte[] version = {0, 0, 0, 0};
                inputData.read(version);
                if (version[3] == 9) {
                    // Counts, lengths and sizes are varints in the format read by readVarInt.
                    int chunkCount = readVarInt(inputData);
                    this.imageChunks = new byte[chunkCount][];
                    this.alphaChunks = new byte[chunkCount][];

                    // Each palette entry is a varint length with the palette bytes, then a varint
                    // length with the transparency bytes; a length of 0 means no transparency
                    // chunk.
                    for (int type = 0; type < chunkCount; type++) {
                        this.imageChunks[type] = new byte[readVarInt(inputData)];
                        inputData.readFully(this.imageChunks[type]);
                        int slot = readVarInt(inputData);
                        if (slot > 0) {
                            this.alphaChunks[type] = new byte[slot];
                            inputData.readFully(this.alphaChunks[type]);
                        }
                    }

                    this.frameCount = readVarInt(inputData);
                    this.frames = new ImageData[this.frameCount];
                    this.frameChunkIndex = new byte[this.frameCount];
                    this.frameWidths = new short[this.frameCount];
                    this.frameHeights = new short[this.frameCount];
                    // One signed byte per frame names the palette chunk it uses.
                    inputData.readFully(this.frameChunkIndex);

                    for (int type = 0; type < this.frameCount; type++) {
                        this.frameWidths[type] = (short)readVarInt(inputData);
                        this.frameHeights[type] = (short)readVarInt(inputData);
                        pixelTotal += this.frameWidths[type] * this.frameHeights[type];
                    }

                    // Frames below are built from whatever pixelRows holds at this point, which is
                    // the palettes as read.
                    this.pixelRows = this.imageChunks;

                    for (int type = 0; type < this.frameCount; type++) {
                        // Data is read and turned into an image one frame at a time, so only one
                        // frame's bytes are buffered.
                        this.frameData = new byte[readVarInt(inputData)];
                        inputData.readFully(this.frameData);
                        ImageData[] frameArray = this.frames;
                        ImageData img;
                        if (type >= 0) {
                            byte[] pngData = pngHeader;
                            // Buffer size: 33 header bytes, then for the palette, transparency and
                            // frame-data chunks their stored bytes (already ending in a CRC) plus
                            // 8 for length and tag, then 12 for the closing chunk. Example: a
                            // 16-byte palette, an 8-byte transparency chunk and 108 bytes of data
                            // give 33 + 24 + 16 + 116 + 12 = 201.
                            int size = 33;
                            int imgSize = this.frameChunkIndex[type] >= 0 && this.pixelRows[this.frameChunkIndex[type]] != null
                                    ? this.pixelRows[this.frameChunkIndex[type]].length : 0;
                            imgSize += 8;
                            size = imgSize + size;
                            imgSize = this.frameChunkIndex[type] >= 0 && this.alphaChunks[this.frameChunkIndex[type]] != null
                                    ? this.alphaChunks[this.frameChunkIndex[type]].length : 0;
                            imgSize += 8;
                            size = imgSize + size + (this.frameData.length + 8) + 12;
                            final byte[] fullPng = new byte[size];
                            System.arraycopy(pngData, 0, fullPng, 0, pngData.length);
                            // Writes the low two bytes of the big-endian width and height fields;
                            // their higher bytes stay as in the template.
                            fullPng[18] = (byte)(this.frameWidths[type] >> 8);
                            fullPng[19] = (byte)this.frameWidths[type];
                            fullPng[22] = (byte)(this.frameHeights[type] >> 8);
                            fullPng[23] = (byte)this.frameHeights[type];
                            // Colour type in the PNG header: 3 when the frame references a
                            // palette, otherwise 6.
                            fullPng[25] = (byte)(this.frameChunkIndex[type] >= 0 ? 3 : 6);
                            // The header CRC covers the 17 bytes from offset 12 (chunk tag and
                            // header data) and is stored big-endian in the template's last four
                            // bytes.
                            size = computeCrc(fullPng, 12, 17);
                            fullPng[29] = (byte)(size >>> 24);
                            fullPng[30] = (byte)(size >> 16);
                            fullPng[31] = (byte)(size >> 8);
                            fullPng[32] = (byte)size;
                            size = 33;
                            // Palette and transparency are written only for indexed frames. Each
                            // chunk gets its length (stored length minus the 4 CRC bytes), then
                            // its tag, then the stored bytes copied with their CRC.
                            if (this.frameChunkIndex[type] >= 0) {
                                if (this.pixelRows[this.frameChunkIndex[type]] != null) {
                                    fullPng[33] = (byte)(this.pixelRows[this.frameChunkIndex[type]].length - 4 >>> 24);
                                    fullPng[34] = (byte)(this.pixelRows[this.frameChunkIndex[type]].length - 4 >> 16);
                                    fullPng[35] = (byte)(this.pixelRows[this.frameChunkIndex[type]].length - 4 >> 8);
                                    fullPng[36] = (byte)(this.pixelRows[this.frameChunkIndex[type]].length - 4);
                                    fullPng[37] = 80;
                                    fullPng[38] = 76;
                                    fullPng[39] = 84;
                                    fullPng[40] = 69;
                                    System.arraycopy(this.pixelRows[this.frameChunkIndex[type]], 0, fullPng, 41,
                                            this.pixelRows[this.frameChunkIndex[type]].length);
                                    size = this.pixelRows[this.frameChunkIndex[type]].length + 41;
                                }

                                if (this.alphaChunks[this.frameChunkIndex[type]] != null) {
                                    fullPng[size++] = (byte)(this.alphaChunks[this.frameChunkIndex[type]].length - 4 >>> 24);
                                    fullPng[size++] = (byte)(this.alphaChunks[this.frameChunkIndex[type]].length - 4 >> 16);
                                    fullPng[size++] = (byte)(this.alphaChunks[this.frameChunkIndex[type]].length - 4 >> 8);
                                    fullPng[size++] = (byte)(this.alphaChunks[this.frameChunkIndex[type]].length - 4);
                                    fullPng[size++] = 116;
                                    fullPng[size++] = 82;
                                    fullPng[size++] = 78;
                                    fullPng[size++] = 83;
                                    System.arraycopy(this.alphaChunks[this.frameChunkIndex[type]], 0, fullPng, size,
                                            this.alphaChunks[this.frameChunkIndex[type]].length);
                                    size += this.alphaChunks[this.frameChunkIndex[type]].length;
                                }
                            }

                            // The frame data follows the same rule: its length excludes the 4 CRC
                            // bytes already at its end.
                            fullPng[size++] = (byte)(this.frameData.length - 4 >>> 24);
                            fullPng[size++] = (byte)(this.frameData.length - 4 >> 16);
                            fullPng[size++] = (byte)(this.frameData.length - 4 >> 8);
                            fullPng[size++] = (byte)(this.frameData.length - 4);
                            fullPng[size++] = 73;
                            fullPng[size++] = 68;
                            fullPng[size++] = 65;
                            fullPng[size++] = 84;
                            System.arraycopy(this.frameData, 0, fullPng, size, this.frameData.length);
                            size += this.frameData.length;
                            System.arraycopy(pngTrailer, 0, fullPng, size, pngTrailer.length);
                            img = ImageData.createImage(fullPng, 0, fullPng.length);
                        } else {
                            img = null;
                        }
                        frameArray[type] = img;
                        // Releases the buffer before the next frame is read.
                        this.frameData = null;
                    }
                }
            }
        } catch (IOException ex) {
        }
    }

    /**
     * Wraps a 16.16 value into 0..ONE_FIXED in whole steps of 1.0, so -0.25 (-16384) becomes 0.75
     * (49152). ONE_FIXED itself is left unchanged.
     */
    private static int normalizeFixed(int value) {
        while (value < 0) {
            value += ONE_FIXED;
        }
        while (value > ONE_FIXED) {
            value -= ONE_FIXED;
        }
        return value;
    }

    /**
     * The 64-bit product avoids overflow before the shift. Example: 0.5 * 0.5 is 32768 * 32768 >>
     * 16 = 16384, which is 0.25.
     */
    private static int multiplyFixed(int a, int b) {
        return (int)((long)a * b >> 16);
    }

    /**
     * One channel of the HSL-to-RGB step. hue is the channel's position in 0..1, channel is the
     * upper value q and low is the lower value p. The result ramps from p up to q over the first
     * sixth, holds q until one half, ramps back down until two thirds, then stays at p.
     */
    private static int adjustComponent(int hue, int channel, int low) {
        if (hue < ONE_SIXTH_FIXED) {
            channel = low + multiplyFixed(multiplyFixed(channel - low, SIX_FIXED), hue);
        } else if (hue >= ONE_SIXTH_FIXED && hue < ONE_HALF_FIXED) {
            // channel stays at its upper value
        } else if (hue >= ONE_HALF_FIXED && hue < TWO_THIRDS_FIXED) {
            channel = low + multiplyFixed(multiplyFixed(channel - low, SIX_FIXED), TWO_THIRDS_FIXED - hue);
        } else {
            channel = low;
        }
        return channel;
    }

    /**
     * Little-endian base-128: the low 7 bits come first, and bit 7 marks that more bytes follow.
     * Example: 0x96 0x01 gives 0x16 | 1 << 7 = 150. The final byte is read signed but has bit 7
     * clear, so it is 0..127.
     */
    private static int readVarInt(DataInputStream inputStream) throws IOException {
        int readByte = inputStream.readByte();
        return (readByte & 128) != 0 ? readByte & 127 | readVarInt(inputStream) << 7 : readByte;
    }

    /**
     * Table-driven CRC over data[offset, offset+length): it starts from all ones, folds in one
     * byte per step through the table, and complements the result.
     */
    private static final int computeCrc(byte[] data, int offset, int length) {
        if (crcTable == null) {
            initCrcTable();
        }

        int result = -1;
        for (int index = offset; index < offset + length; index++) {
            result = result >>> 8 ^ crcTable[(data[index] ^ result) & 0xFF];
        }

        return ~result;
    }

    /**
     * Fills the 256 entries by shifting each byte value right eight times and XOR-ing the constant
     * whenever the bit shifted out is 1.
     */
    private static final void initCrcTable() {
        crcTable = new int[256];

        for (int i = 0; i < 256; i++) {
            int value = i;

            for (int k = 0; k < 8; k++) {
                if ((value & 1) != 0) {
                    value = value >>> 1 ^ -306674912;
                } else {
                    value >>>= 1;
                }
            }

            crcTable[i] = value;
        }
    }

    /**
     * Shifting the numerator left 32 bits before dividing keeps the precision of the 16.16
     * quotient. Example: divideFixed(131072, 196608) is 2/3, which comes out as 43690.
     */
    private static int divideFixed(int numerator, int denominator) {
        return (int)(((long)numerator << 32) / denominator >> 16);
    }

    /**
     * Rebuilds the palette chunks: each entry is converted to HSL, shifted by the given
     * hue, saturation and lightness, converted back, and the chunk CRC is recomputed.
     */
    final void recolorRows(int baseHue, int saturation, int lightness, boolean forcePixels) {
        // Writes fresh arrays into pixelRows and only reads imageChunks, so repeated calls do not
        // compound; each starts from the original palette.
        this.pixelRows = new byte[this.imageChunks.length][];

        for (int chunkIndex = 0; chunkIndex < this.imageChunks.length; chunkIndex++) {
            byte[] originalRow = this.imageChunks[chunkIndex];
            byte[] newRow = new byte[originalRow.length];
            // The last 4 bytes of each stored chunk are its CRC; the 3-byte colours come before
            // them.
            int end = originalRow.length - 4;

            for (int index = 0; index < end; index += 3) {
                // Each byte b becomes b/255 in 16.16, because 16711680 is 255 << 16. For example,
                // 255 gives 65536 and 128 gives 32896.
                int red = divideFixed((originalRow[index] & 255) << 16, 16711680);
                int green = divideFixed((originalRow[index + 1] & 255) << 16, 16711680);
                int blue = divideFixed((originalRow[index + 2] & 255) << 16, 16711680);
                byte[] rgb = new byte[3];
                // After these checks chroma holds the largest and otherChroma the smallest of the
                // three components.
                int chroma = red >= green && red >= blue ? red : red;
                if (green >= red && green >= blue) {
                    chroma = green;
                }
                if (blue >= red && blue >= green) {
                    chroma = blue;
                }
                int otherChroma = red <= green && red <= blue ? red : red;
                if (green <= red && green <= blue) {
                    otherChroma = green;
                }
                if (blue <= red && blue <= green) {
                    otherChroma = blue;
                }
                int hue = 0;
                // Hue in 16.16 degrees, 0..360. It is 60 times the difference of the other two
                // components over (max - min), offset by 0, 360, 120 or 240 for the sector of the
                // largest component; grey gets hue 0.
                if (chroma == otherChroma) {
                    hue = 0;
                } else if (chroma == red && green >= blue) {
                    hue = multiplyFixed(HUE_60_FIXED, divideFixed(green - blue, chroma - otherChroma));
                } else if (chroma == red && green < blue) {
                    hue = multiplyFixed(HUE_60_FIXED, divideFixed(green - blue, chroma - otherChroma)) + HUE_360_FIXED;
                } else if (chroma == green) {
                    hue = multiplyFixed(HUE_60_FIXED, divideFixed(blue - red, chroma - otherChroma)) + HUE_120_FIXED;
                } else if (chroma == blue) {
                    hue = multiplyFixed(HUE_60_FIXED, divideFixed(red - green, chroma - otherChroma)) + HUE_240_FIXED;
                }

                // Lightness is (max + min) / 2. Saturation divides max - min by 2L when L is at
                // most 0.5, and by 2 - 2L above that.
                int light = chroma + otherChroma >> 1;
                int sat;
                if (light == 0 || chroma == otherChroma) {
                    sat = 0;
                } else if (light <= ONE_HALF_FIXED) {
                    sat = divideFixed(chroma - otherChroma, light << 1);
                } else if (light > ONE_HALF_FIXED) {
                    sat = divideFixed(chroma - otherChroma, TWO_FIXED - (light << 1));
                } else {
                    sat = 0;
                }

                // baseHue is whole degrees, shifted into 16.16. With forcePixels it replaces the
                // hue; otherwise it is added. The result is then wrapped into 0..360 degrees.
                int targetHue = !forcePixels ? (baseHue << 16) + hue : baseHue << 16;
                while (targetHue < 0) {
                    targetHue += HUE_360_FIXED;
                }
                while (targetHue > HUE_360_FIXED) {
                    targetHue -= HUE_360_FIXED;
                }

                // Percent adjustments: negative values scale toward 0 and positive values move
                // toward 1.0. Example: light 0.4 (26214) with lightness 50 gives (65536 - 26214) *
                // 50 / 100 + 26214 = 45875, about 0.7.
                int adjustedLight = lightness < 0 ? light * lightness / 100 + light : (ONE_FIXED - light) * lightness / 100 + light;
                int adjustedSat;
                if (!forcePixels) {
                    adjustedSat = saturation < 0 ? sat * saturation / 100 + sat : (ONE_FIXED - sat) * saturation / 100 + sat;
                } else {
                    // With forcePixels the result depends only on saturation: ONE_FIXED *
                    // saturation / 200, so 100 gives 0.5.
                    adjustedSat = (ONE_FIXED - sat + sat) * saturation / 200;
                }

                // Back-conversion: upper is q = L(1+S) below L 0.5 and L + S - LS otherwise; lower
                // is p = 2L - q.
                int upper = adjustedLight < ONE_HALF_FIXED ? multiplyFixed(adjustedLight, adjustedSat + ONE_FIXED)
                        : adjustedLight + adjustedSat - multiplyFixed(adjustedLight, adjustedSat);
                int lower = multiplyFixed(TWO_FIXED, adjustedLight) - upper;
                // Hue as a 0..1 fraction. Red, green and blue sample it at +1/3, 0 and -1/3, each
                // wrapped back into range.
                int hueIndex = divideFixed(targetHue, HUE_360_FIXED);
                int redChannel = normalizeFixed(ONE_THIRD_FIXED + hueIndex);
                int greenChannel = normalizeFixed(hueIndex);
                int blueChannel = normalizeFixed(hueIndex - ONE_THIRD_FIXED);
                // Channels of 0..1.0 scale back to 0..255 through * 255 >> 16, so 65536 becomes
                // 255.
                rgb[0] = (byte)(adjustComponent(redChannel, upper, lower) * 255 >> 16);
                rgb[1] = (byte)(adjustComponent(greenChannel, upper, lower) * 255 >> 16);
                rgb[2] = (byte)(adjustComponent(blueChannel, upper, lower) * 255 >> 16);
                newRow[index] = rgb[0];
                newRow[index + 1] = rgb[1];
                newRow[index + 2] = rgb[2];
            }

            if (crcTable == null) {
                initCrcTable();
            }

            // CRC over the "PLTE" tag followed by the palette bytes.
            int crcValue = -1;
            // Offsets -4..-1 read the four tag bytes from paletteTag, then 0..end-1 read the
            // recoloured entries.
            int crcSourceOffset = -4;
            int crcIndex = 0;

            while (crcSourceOffset < end) {
                int crcByte = crcSourceOffset < 0 ? paletteTag[crcIndex] : newRow[crcSourceOffset];
                crcValue = crcValue >>> 8 ^ crcTable[(crcByte ^ crcValue) & 0xFF];
                crcSourceOffset++;
                crcIndex++;
            }

            crcValue = ~crcValue;
            // Stored big-endian in the 4 bytes after the entries, so the new row keeps the layout
            // of the original chunk.
            newRow[end] = (byte)(crcValue >> 24);
            newRow[end + 1] = (byte)(crcValue >>> 16);
            newRow[end + 2] = (byte)(crcValue >>> 8);
            newRow[end + 3] = (byte)crcValue;
            this.pixelRows[chunkIndex] = newRow;
        }
    }
}
