/*
 * Loads a bitmap font from numbered resource pages and draws text with it. load walks the pages
 * prefix+0, prefix+1 and so on, reads each page's metrics and its packed images through PngSheet,
 * and collects every glyph except the space into parallel vectors. It then copies them into three
 * parallel arrays (chars, glyphMetrics, glyphImages) sorted by character, and records where the
 * ASCII symbol, Latin and Cyrillic ranges sit. With those positions, findGlyphIndex can map
 * characters inside a range by arithmetic and binary search only the slice between ranges.
 * getStringWidth and drawString both walk the text through findGlyphIndex and add each glyph's
 * advance; drawString also draws the glyph image.
 */
package com.jalrorel.sdk.android;

import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.Vector;

/**
 * Bitmap font assembled from numbered pages of glyph metrics and packed glyph images.
 *
 * <p>For each page {@code prefix + index} (0-based) the loader reads:
 * <ul>
 *   <li>{@code ".dat"}: glyph characters and metrics (x offset, y offset, advance).</li>
 *   <li>{@code ".dti"}: used instead of {@code ".dat"} once a {@code ".dat"} page is missing;
 *       its characters are mapped into the 0xFF00 range.</li>
 *   <li>{@code ".pak"}: the glyph images.</li>
 * </ul>
 * Loading stops at the first page that cannot be found.
 */
public final class BitmapFont {

    private static char separator = 94; // '^'

    static {
        String separatorText = "" + separator;
    }

    /**
     * Sorted ascending after load. Entry i belongs with glyphMetrics[i] and glyphImages[i], and
     * every swap moves all three together.
     */
    private char[] chars;
    /**
     * Three signed bytes per glyph: [0] x offset and [1] y offset, added to the pen position when
     * drawing, and [2] the horizontal advance.
     */
    private byte[][] glyphMetrics;
    private ImageData[] glyphImages;

    /**
     * Read from the last byte of each metrics page, so the page loaded last sets it.
     */
    private int lineHeight;
    /**
     * Advance of the space glyph. The space itself is never stored in chars, so measuring and
     * drawing add this width directly for each ' '.
     */
    private int spaceWidth;

    /**
     * Sorted positions of '!' and '@' (codes 33 and 64), or -1 when absent. The pairs below do the
     * same for 'A'..'Z', 'a'..'z' and the Cyrillic upper (1040..1071) and lower (1072..1103)
     * letters.
     */
    private int symbolStart = -1;
    private int symbolEnd = -1;
    private int upperStart = -1;
    private int upperEnd = -1;
    private int lowerStart = -1;
    private int lowerEnd = -1;
    private int cyrillicUpperStart = -1;
    private int cyrillicUpperEnd = -1;
    private int cyrillicLowerStart = -1;
    private int cyrillicLowerEnd = -1;

    /**
     * Returns the assembled font, or null if reading any metrics page throws. Each index is tried
     * as .dat first; when that is missing, the loader switches to .dti for good and retries the
     * same index. Example: with font0.dat, font1.dat and font2.dti present, it loads pages 0 and 1
     * as .dat, misses font2.dat, loads font2.dti, then stops when font3.dti is missing.
     */
    public static BitmapFont load(String fontPrefix, int hue, int saturation, int lightness,
                                   boolean colorize, boolean saturationOnly) {
        BitmapFont font = new BitmapFont();
        Vector pngVector = new Vector();
        Vector metricsVector = new Vector();
        boolean hasUpperI = false;
        boolean hasLowerI = false;
        boolean finished = false;
        int pageIndex = 0;
        String charSequence = "";
        // Never reset, so once a .dat page is missing, all later pages are read only as .dti.
        boolean useDti = false;
        while (!finished) {
            String resourceName = fontPrefix + pageIndex;
            String metricsResource = resourceName + ".dti";
            if (!useDti) {
                metricsResource = resourceName + ".dat";
            }
            InputStream metricsStream = SdkUtils.openStream(metricsResource);
            // A missing page does not advance pageIndex. The first miss retries the same index as
            // .dti and the second ends loading; the message is printed only when page 0 exists in
            // neither form.
            if (metricsStream == null) {
                if (useDti) {
                    if (pageIndex == 0) {
                        System.out.print("Font not found: " + resourceName + "\n");
                    }
                    finished = true;
                } else {
                    useDti = true;
                }
                continue;
            }
            int[] dimensions = new int[2];
            DataInputStream stream = new DataInputStream(metricsStream);
            int entryCount;
            char[] glyphChars;
            byte[][] glyphMetrics;
            try {
                // The entry count is one unsigned byte, so a page holds at most 255 glyphs. Each
                // entry is a two-byte char followed by three metric bytes.
                entryCount = stream.readByte() & 0xFF;
                glyphChars = new char[entryCount];
                dimensions[0] = entryCount;
                dimensions[1] = 3;
                glyphMetrics = (byte[][])Array.newInstance(byte.class, dimensions);

                for (int k = 0; k < entryCount; k++) {
                    if (useDti) {
                        // ORing with 0xFF00 forces the high byte, so .dti characters land in
                        // 0xFF00..0xFFFF whatever high byte was stored.
                        glyphChars[k] = (char)(stream.readChar() | 0xFF00);
                    } else {
                        glyphChars[k] = stream.readChar();
                    }

                    // Only the first 'I' and the first 'i' are kept; later ones are disabled.
                    if (hasUpperI) {
                        if (glyphChars[k] == 'I') {
                            glyphChars[k] = '\uffff';
                        }
                    } else if (glyphChars[k] == 'I') {
                        hasUpperI = true;
                    }

                    if (hasLowerI) {
                        if (glyphChars[k] == 'i') {
                            glyphChars[k] = '\uffff';
                        }
                    } else if (glyphChars[k] == 'i') {
                        hasLowerI = true;
                    }

                    glyphMetrics[k][0] = stream.readByte();
                    glyphMetrics[k][1] = stream.readByte();
                    glyphMetrics[k][2] = stream.readByte();
                }

                font.lineHeight = stream.readByte();
                stream.close();
            } catch (Exception ex) {
                return null;
            }
            // Frame k of this sheet is paired with metrics entry k below, so the .pak and metrics
            // files must list glyphs in the same order.
            InputStream pakStream = SdkUtils.openStream(resourceName + ".pak");
            PngSheet pngSheet = new PngSheet(pakStream);
            pngSheet.recolorRows(hue, saturation, lightness, colorize);

            for (int k = 0; k < entryCount; k++) {
                // The space glyph is dropped from the tables and only its advance is kept. Every
                // other entry appends its char, metrics and image at the same vector position.
                if (glyphChars[k] != 32) {
                    charSequence = charSequence + glyphChars[k];
                    metricsVector.addElement(glyphMetrics[k]);
                    pngVector.addElement(pngSheet.frames[k]);
                } else {
                    font.spaceWidth = glyphMetrics[k][2];
                }
            }
            pageIndex++;

            try {
                pakStream.close();
            } catch (Exception ex) {
            }
            // Drops the sheet's reference to its frames; from here the images are held only by
            // pngVector.
            pngSheet.frames = null;
        }

        int charCount = charSequence.length();
        font.chars = new char[charCount];
        charSequence.getChars(0, charCount, font.chars, 0);
        font.glyphImages = new ImageData[metricsVector.size()];
        pngVector.copyInto(font.glyphImages);
        font.glyphMetrics = new byte[metricsVector.size()][];
        metricsVector.copyInto(font.glyphMetrics);

        // Sort glyphs by character and remember where the contiguous ranges start and end.
        for (int i = 0; i < charCount; i++) {
            // Selection sort: position i receives the smallest remaining character, at O(n²)
            // comparisons. Position i is final once swapped, so the switch below can record range
            // boundaries in the same pass.
            char minChar = font.chars[i];
            int minIndex = i;
            for (int glyphIndex = i + 1; glyphIndex < charCount; glyphIndex++) {
                if (minChar > font.chars[glyphIndex]) {
                    minChar = font.chars[glyphIndex];
                    minIndex = glyphIndex;
                }
            }
            // Char, image and metrics are swapped together to keep the three arrays aligned.
            if (i != minIndex) {
                char tempChar = font.chars[i];
                ImageData tempImage = font.glyphImages[i];
                byte[] tempMetrics = font.glyphMetrics[i];
                font.chars[i] = font.chars[minIndex];
                font.glyphImages[i] = font.glyphImages[minIndex];
                font.glyphMetrics[i] = font.glyphMetrics[minIndex];
                font.chars[minIndex] = tempChar;
                font.glyphImages[minIndex] = tempImage;
                font.glyphMetrics[minIndex] = tempMetrics;
            }
            // Only the boundary characters are recorded. The lookups take each range between a
            // start and its end to be complete, with one glyph per code.
            switch (font.chars[i]) {
                case 33:
                    font.symbolStart = i;
                    break;
                case 64:
                    font.symbolEnd = i;
                    break;
                case 65:
                    font.upperStart = i;
                    break;
                case 90:
                    font.upperEnd = i;
                    break;
                case 97:
                    font.lowerStart = i;
                    break;
                case 122:
                    font.lowerEnd = i;
                    break;
                case 1040:
                    font.cyrillicUpperStart = i;
                    break;
                case 1071:
                    font.cyrillicUpperEnd = i;
                    break;
                case 1072:
                    font.cyrillicLowerStart = i;
                    break;
                case 1103:
                    font.cyrillicLowerEnd = i;
                    break;
                default:
                    break;
            }
        }
        return font;
    }

    /**
     * Returns the index of value in chars, or -1. For each known range it either answers by offset
     * from the range start or narrows the window: below the range the top becomes start-1, above
     * it the bottom becomes end+1. Example: with all ranges present, '{' (123) leaves the window
     * between lowerEnd+1 and cyrillicUpperStart-1, and only that slice is searched.
     */
    private int findGlyphIndex(char value) {
        int lo = 0;
        int glyphIndex = this.chars.length - 1;
        if (this.symbolStart != -1) {
            if (value >= 33 && value <= 64) {
                // Precondition: all 32 codes from '!' to '@' are present, so the glyph sits
                // exactly value-33 places after '!'. The same holds for the letter ranges below.
                return this.symbolStart + (value - 33);
            }
            if (value < 33) {
                glyphIndex = this.symbolStart - 1;
            } else {
                lo = this.symbolEnd + 1;
            }
        }
        if (this.upperStart != -1) {
            if (value >= 65 && value <= 90) {
                return this.upperStart + (value - 65);
            }
            if (value < 65) {
                glyphIndex = this.upperStart - 1;
            } else {
                lo = this.upperEnd + 1;
            }
        }
        if (this.lowerStart != -1) {
            if (value >= 97 && value <= 122) {
                return this.lowerStart + (value - 97);
            }
            if (value < 97) {
                glyphIndex = this.lowerStart - 1;
            } else {
                lo = this.lowerEnd + 1;
            }
        }
        if (this.cyrillicUpperStart != -1) {
            if (value >= 1040 && value <= 1071) {
                return this.cyrillicUpperStart + (value - 1040);
            }
            if (value < 1040) {
                glyphIndex = this.cyrillicUpperStart - 1;
            } else {
                lo = this.cyrillicUpperEnd + 1;
            }
        }
        if (this.cyrillicLowerStart != -1) {
            if (value >= 1072 && value <= 1103) {
                return this.cyrillicLowerStart + (value - 1072);
            }
            if (value < 1072) {
                glyphIndex = this.cyrillicLowerStart - 1;
            } else {
                lo = this.cyrillicLowerEnd + 1;
            }
        }
        // An empty window, such as an empty font where the top index is -1, means the character is
        // absent.
        if (lo > glyphIndex) {
            return -1;
        } else {
            int hi = glyphIndex;
            int low;
            // If the top slot matches, the loop is skipped. Otherwise low and hi close in until
            // they are adjacent or equal, and chars[low] decides the result.
            if (this.chars[hi] == value) {
                low = hi;
            } else {
                low = lo;
            }
            while (hi - low > 1) {
                // Shifts bind looser than +, so this is (hi + low) / 2.
                int midIndex = hi + low >> 1;
                if (this.chars[midIndex] > value) {
                    hi = midIndex;
                } else if (this.chars[midIndex] < value) {
                    low = midIndex;
                } else {
                    low = midIndex;
                    hi = midIndex;
                }
            }
            if (value != this.chars[low]) {
                low = -1;
            }
            return low;
        }
    }

    public final int getLineHeight() {
        return this.lineHeight;
    }

    /**
     * Adds the advances of found glyphs and spaceWidth for each space; characters with no glyph
     * add nothing. Example: space width 4 and 'A' advance 7 make "A A" measure 7 + 4 + 7 = 18.
     */
    public final int getStringWidth(String text) {
        int totalWidth = 0;
        int spaceWidth = this.spaceWidth;
        int textLength = text.length();

        for (int index = 0; index < textLength; index++) {
            char currentChar = text.charAt(index);
            if (currentChar == 32) {
                totalWidth += spaceWidth;
            }
            int glyphIndex = this.findGlyphIndex(currentChar);
            if (glyphIndex != -1) {
                totalWidth += this.glyphMetrics[glyphIndex][2];
            }
        }
        return totalWidth;
    }

    /**
     * Anchor bits move the start point before drawing: bit 1 shifts left by half the text width,
     * bit 8 by the full width, bit 64 up by half the line height and bit 32 up by a full line.
     * Example: a width of 40 with bit 1 starts 20 pixels left of x. Advances match getStringWidth,
     * so a string anchored with bit 8 ends at the given x.
     */
    public final void drawString(Canvas target, String text, int x, int y, int anchor) {
        if ((anchor & 1) == 1) {
            x -= getStringWidth(text) >> 1;
        }
        if ((anchor & 8) == 8) {
            x -= getStringWidth(text);
        }
        if ((anchor & 64) == 64) {
            y -= this.lineHeight >> 1;
        }
        if ((anchor & 32) == 32) {
            y -= this.lineHeight;
        }
        int spaceWidth = this.spaceWidth;

        for (int index = 0; index < text.length(); index++) {
            char currentChar = text.charAt(index);
            if (currentChar == 32) {
                x += spaceWidth;
            }
            int glyphIndex = this.findGlyphIndex(currentChar);
            if (glyphIndex != -1) {
                // The image is placed at the pen position plus the glyph's signed x and y offsets;
                // the pen then moves by the advance.
                target.drawImage(this.glyphImages[glyphIndex], this.glyphMetrics[glyphIndex][0] + x,
                        this.glyphMetrics[glyphIndex][1] + y, 20);
                x += this.glyphMetrics[glyphIndex][2];
            }
        }
    }

    /**
     * A plain space reports false, because the space glyph is never stored in chars.
     */
    public final boolean hasGlyph(char c) {
        return this.findGlyphIndex(c) != -1;
    }
}
