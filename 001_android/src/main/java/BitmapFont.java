/*
 * Draws text either from per-page bitmap glyph sheets or, when useNativeFont is set, with a system
 * TextFont given a dark outline. Loading reads an image and a data asset for each page, listing
 * glyph characters and widths, and builds running x offsets into each sheet. Measuring and drawing
 * upper-case the text and look each character up page by page in order. wrapText breaks text into
 * lines using getStringWidth, and format fills {n} placeholders from an argument array.
 */
import com.jalrorel.sdk.android.AppBase;
import com.jalrorel.sdk.android.Canvas;
import com.jalrorel.sdk.android.ImageData;
import com.jalrorel.sdk.android.TextFont;

import java.io.DataInputStream;
import java.util.Vector;

public final class BitmapFont {

    /**
     * Shared by every instance; set only when a font is created while native mode is on.
     */
    private static TextFont nativeFont;
    public static boolean useNativeFont = false;
    public static boolean nativeLoading = false;
    private ImageData[] images;
    private String[] glyphs;
    /**
     * Per page, the pixel width of glyph i. Slot 0 of page 0 also serves as the base width of a
     * space.
     */
    private byte[][] glyphWidths;
    /**
     * Per page, the x where glyph i starts in the sheet, kept as a running sum of earlier widths
     * with one extra entry for the end.
     */
    private int[][] glyphOffsets;
    public int maxGlyphWidth = 0;
    private int charSpacing = 0;
    private int spaceWidth = 0;
    /**
     * A separator in the text forces a line break in wrapText, just as a space may.
     */
    private String separator = "$";

    private BitmapFont() {
    }

    public static BitmapFont create(AppBase context, String name, int charSpacing, int pages) {
        return createWithOffset(context, name, charSpacing, pages, -1);
    }

    /**
     * A spaceWidthOverride above zero replaces the width stored in slot 0 of page 0; create passes
     * -1 to keep the loaded value. In native mode no sheets load and the returned font has no
     * glyph arrays.
     */
    public static BitmapFont createWithOffset(AppBase context, String name, int charSpacing, int pages, int spaceWidthOverride) {
        BitmapFont font = null;
        font = new BitmapFont();
        font.charSpacing = charSpacing;
        if (!useNativeFont) {
            try {
                font.glyphs = new String[pages];
                font.images = new ImageData[pages];
                font.glyphOffsets = new int[pages][];
                font.glyphWidths = new byte[pages][];
                for (int page = 0; page < pages; page++) {
                    // Each page uses two assets built from the base name and page number; for
                    // example, "font" page 1 gives "font_1.png" and "font_1".
                    font.images[page] = ImageData.createImage(name + "_" + page + ".png");
                    StringBuffer glyphBuffer = new StringBuffer();
                    DataInputStream input = new DataInputStream(GameMidlet.openAsset(name + "_" + page));
                    try {
                        // The data layout is a glyph count byte, a byte used as spaceWidth, then
                        // for each glyph a UTF string and a width byte.
                        byte glyphCount = input.readByte();
                        if (page == 0) {
                            // Only page 0's second byte sets spaceWidth; later pages read it and
                            // drop it.
                            font.spaceWidth = input.readByte();
                        } else {
                            input.readByte();
                        }
                        font.glyphOffsets[page] = new int[glyphCount + 1];
                        font.glyphWidths[page] = new byte[glyphCount + 1];
                        for (int i = 0; i < glyphCount; i++) {
                            glyphBuffer.append(input.readUTF());
                            font.glyphWidths[page][i] = input.readByte();
                            if (font.maxGlyphWidth < font.glyphWidths[page][i]) {
                                font.maxGlyphWidth = font.glyphWidths[page][i];
                            }
                            // For example, widths 5, 7 and 4 give offsets 0, 5, 12 and 16.
                            font.glyphOffsets[page][i + 1] = font.glyphOffsets[page][i] + font.glyphWidths[page][i];
                        }
                        input.close();
                        font.glyphs[page] = glyphBuffer.toString();
                        if (spaceWidthOverride > 0) {
                            font.glyphWidths[0][0] = (byte) spaceWidthOverride;
                        }
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
                // A failure outside a single page keeps the font only if page 0's image loaded.
                if (font.images == null || font.images[0] == null) {
                    font = null;
                }
            }
        } else {
            nativeFont = TextFont.getFont(0, 0, 8);
        }

        return font;
    }

    /**
     * Replaces {n} with args[n]; an index past the array adds nothing. Tracing with args {"X"}:
     * "a{0}b" gives "aXb", "{x}" is copied as is because parsing fails, and "{3" with no closing
     * brace stays "{3".
     */
    public static String format(String source, Object[] args) {
        StringBuffer result = new StringBuffer();
        int len = source.length();
        boolean readingIndex = false;
        for (int i = 0; i < len; i++) {
            if (readingIndex) {
                int closeIndex = source.indexOf('}', i);
                if (closeIndex > -1) {
                    try {
                        int index = Integer.parseInt(source.substring(i, closeIndex));
                        if (index < args.length) {
                            result.append(args[index]);
                        }
                    } catch (Exception e) {
                        result.append('{').append(source.charAt(i));
                        closeIndex = i;
                    }
                } else {
                    result.append('{').append(source.charAt(i));
                    closeIndex = i;
                }
                i = closeIndex;
                readingIndex = false;
            } else {
                if (source.charAt(i) == '{') {
                    int subOpenIndex = source.indexOf('{', i + 1);
                    int subCloseIndex = source.indexOf('}', i);
                    // When another { comes before the next }, this brace is copied literally and
                    // the later one is tried; "{{0}" gives "{X".
                    if (subOpenIndex > -1 && subOpenIndex < subCloseIndex) {
                        result.append(source.charAt(i));
                    } else {
                        readingIndex = true;
                    }
                } else {
                    result.append(source.charAt(i));
                }
            }
        }
        return result.toString();
    }

    public int getImageHeight() {
        // In bitmap mode, the line height is the height of page 0's sheet.
        return useNativeFont ? TextFont.getDefaultFont().getFontHeight() : images[0].getHeight();
    }

    public int getStringWidth(String text) {
        int totalWidth = 0;

        if (useNativeFont) {
            totalWidth = TextFont.getDefaultFont().stringWidth(text);
        } else {
            // Glyph strings are matched against upper-case characters, so lower-case input is
            // measured with upper-case glyphs.
            text = text.toUpperCase();
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == ' ') {
                    // A space adds slot 0's width plus spaceWidth but no charSpacing. Any other
                    // glyph adds its width plus both; width 6, charSpacing 1 and spaceWidth 2 give
                    // 9. A character on no page adds nothing.
                    totalWidth += glyphWidths[0][0] + spaceWidth;
                } else {
                    for (int page = 0; page < glyphs.length; page++) {
                        if (glyphs[page] != null) {
                            int index = glyphs[page].indexOf(text.charAt(i));
                            if (index != -1) {
                                totalWidth += (glyphWidths[page][index] + charSpacing) + spaceWidth;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return totalWidth;
    }

    /**
     * cut marks the break that ends the line so far. Each pass stretches the line to the next
     * space or separator and measures it from lineStart; once it is too wide, the line ends at the
     * last break that fit. The character at a break is dropped, since the next line starts at cut
     * + 1. Trace "AA BB CC", with every character and space measuring 10 and maxWidth 50: "AA" and
     * "AA BB" (50) fit, "AA BB CC" (80) doesn't, so the lines are "AA BB" and "CC".
     */
    public Vector wrapText(String text, int maxWidth) {
        int cut = -1;
        Vector lines = new Vector();
        do {
            int lineStart = cut + 1;
            while (true) {
                int spaceIndex = text.indexOf(" ", cut + 1);
                if (spaceIndex == -1) {
                    spaceIndex = text.length();
                }
                int separatorIndex = text.indexOf(separator, cut + 1);
                if (separatorIndex == -1) {
                    separatorIndex = text.length();
                }
                if (separatorIndex < spaceIndex) {
                    spaceIndex = separatorIndex;
                }
                int width = getStringWidth(text.substring(lineStart, spaceIndex));
                if (width > maxWidth) {
                    if (cut < lineStart) {
                        // a single word wider than the line stays whole
                        cut = spaceIndex;
                    } else if (useNativeFont && !nativeLoading) {
                        cut = spaceIndex;
                        while (width > maxWidth) {
                            cut--;
                            width = getStringWidth(text.substring(lineStart, cut));
                        }
                        // a word cut in two goes on with its letter at the cut on the next line
                        if (text.charAt(cut) != ' ') {
                            text = text.substring(0, cut) + " " + text.substring(cut);
                        }
                    }
                    break;
                }
                // A separator closes the line even if more would fit. At the end of the text both
                // indices equal the length, so the end is handled here as well.
                if (spaceIndex == separatorIndex) {
                    cut = spaceIndex;
                    break;
                }
                if (spaceIndex == text.length()) {
                    cut = spaceIndex;
                    break;
                }
                cut = spaceIndex;
            }
            if (lines != null) {
                lines.addElement(text.substring(lineStart, cut));
            }
        } while (cut < text.length());

        return lines;
    }

    public void drawString(Canvas surface, String text, int x, int y, int anchor) {
        drawStringAligned(surface, text, x, y, anchor, false);

    }

    /**
     * Anchor bits move the start point. Bit 1 shifts left by half the text width, bit 8 by the
     * full width, bit 0x40 up by half the image height, and bit 0x20 up by the full height. For
     * example, 60 px of text with bit 1 at x = 100 starts at 70.
     */
    public void drawStringAligned(Canvas surface, String text, int x, int y, int anchor, boolean stroke) {
        if (useNativeFont) {
            try {
                surface.setFont(nativeFont);
                surface.setColor(0);
                // Four black copies offset diagonally by one pixel make the outline, then the text
                // is drawn on top in the fill colour.
                surface.drawString(text, x - 1, y - 1, anchor);
                surface.drawString(text, x - 1, y + 1, anchor);
                surface.drawString(text, x + 1, y - 1, anchor);
                surface.drawString(text, x + 1, y + 1, anchor);
                surface.setColor(0xFADC8A);
                surface.drawString(text, x, y, anchor);
            } catch (Exception e) {
            }
        } else {
            // The caller's clip is saved so it can be put back after each glyph.
            int clipX = surface.getClipX();
            int clipY = surface.getClipY();
            int clipWidth = surface.getClipWidth();
            int clipHeight = surface.getClipHeight();
            int indexFound = -1;
            if ((anchor & 1) == 1) {
                x -= getStringWidth(text) >> 1;
            }
            if ((anchor & 8) == 8) {
                x -= getStringWidth(text);
            }
            if ((anchor & 0x40) == 64) {
                y -= getImageHeight() >> 1;
            }
            if ((anchor & 0x20) == 32) {
                y -= getImageHeight();
            }
            text = text.toUpperCase();
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) != ' ') {
                    for (int page = 0; page < glyphs.length; page++) {
                        if (glyphs[page] != null) {
                            if (stroke) {
                                // With stroke, the clip is reset to the caller's horizontal span
                                // from y = 0 and then intersected with the glyph box. Without it,
                                // the glyph box replaces the clip outright.
                                surface.setClip(clipX, 0, clipWidth, clipHeight);
                            }
                            indexFound = glyphs[page].indexOf(text.charAt(i));
                            if (indexFound != -1) {
                                if (stroke) {
                                    surface.clipRect(x, y, glyphWidths[page][indexFound], images[page].getHeight());
                                } else {
                                    surface.setClip(x, y, glyphWidths[page][indexFound], images[page].getHeight());
                                }
                                // The whole sheet is shifted left by the glyph's offset so its
                                // slice lands at x, and the clip hides the rest.
                                surface.drawImage(images[page], x - glyphOffsets[page][indexFound], y, 20);
                                x += (glyphWidths[page][indexFound] + charSpacing) + spaceWidth;
                                break;
                            }
                        }
                    }
                    surface.setClip(clipX, clipY, clipWidth, clipHeight);
                    // A character found on no page draws nothing, leaves x unchanged and is
                    // logged.
                    if (indexFound == -1) {
                        System.out.println("Not_found: " + text.charAt(i));
                    }
                } else {
                    // Uses the same space width as getStringWidth, so measured and drawn widths
                    // agree.
                    x += glyphWidths[0][0] + spaceWidth;
                }
            }
        }
    }
}
