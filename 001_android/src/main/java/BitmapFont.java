import com.jalrorel.sdk.android.jq;

import java.io.DataInputStream;
import java.util.Vector;

public final class BitmapFont {

    private static com.jalrorel.sdk.android.g nativeFont;
    public static boolean useNativeFont = false;
    public static boolean nativeLoading = false;
    private jq[] images;
    private String[] glyphs;
    private byte[][] glyphWidths;
    private int[][] glyphOffsets;
    public int maxGlyphWidth = 0;
    private int charSpacing = 0;
    private int spaceWidth = 0;
    private String separator = "$";

    private BitmapFont() {
    }

    public static BitmapFont create(com.jalrorel.sdk.android.k context, String name, int charSpacing, int pages) {
        return createWithOffset(context, name, charSpacing, pages, -1);
    }

    public static BitmapFont createWithOffset(com.jalrorel.sdk.android.k context, String name, int charSpacing, int pages, int spaceWidthOverride) {
        BitmapFont font = null;
        font = new BitmapFont();
        font.charSpacing = charSpacing;
        if (!useNativeFont) {
            try {
                font.glyphs = new String[pages];
                font.images = new jq[pages];
                font.glyphOffsets = new int[pages][];
                font.glyphWidths = new byte[pages][];
                for (int page = 0; page < pages; page++) {
                    font.images[page] = jq.a(name + "_" + page + ".png");
                    StringBuffer glyphBuffer = new StringBuffer();
                    DataInputStream input = new DataInputStream(GameMidlet.openAsset(name + "_" + page));
                    try {
                        byte glyphCount = input.readByte();
                        if (page == 0) {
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
                if (font.images == null || font.images[0] == null) {
                    font = null;
                }
            }
        } else {
            nativeFont = com.jalrorel.sdk.android.g.a(0, 0, 8);
        }

        return font;
    }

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
        return useNativeFont ? com.jalrorel.sdk.android.g.a().b() : images[0].b();
    }

    public int getStringWidth(String text) {
        int totalWidth = 0;

        if (useNativeFont) {
            totalWidth = com.jalrorel.sdk.android.g.a().a(text);
        } else {
            text = text.toUpperCase();
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == ' ') {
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

    public Vector wrapText(String text, int maxWidth) {
        int cut = -1;
        Vector lines = new Vector();
        do {
            int cutBackup = cut + 1;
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
                int width = getStringWidth(text.substring(cutBackup, spaceIndex));
                if (width > maxWidth) {
                    if (cut < cutBackup) {
                        // a single word wider than the line stays whole
                        cut = spaceIndex;
                    } else if (useNativeFont && !nativeLoading) {
                        cut = spaceIndex;
                        while (width > maxWidth) {
                            cut--;
                            width = getStringWidth(text.substring(cutBackup, cut));
                        }
                    }
                    break;
                }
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
                lines.addElement(text.substring(cutBackup, cut));
            }
        } while (cut < text.length());

        return lines;
    }

    public void drawString(com.jalrorel.sdk.android.v surface, String text, int x, int y, int anchor) {
        drawStringAligned(surface, text, x, y, anchor, false);

    }

    public void drawStringAligned(com.jalrorel.sdk.android.v surface, String text, int x, int y, int anchor, boolean stroke) {
        if (useNativeFont) {
            try {
                surface.a(nativeFont);
                surface.a(0);
                surface.a(text, x - 1, y - 1, anchor);
                surface.a(text, x - 1, y + 1, anchor);
                surface.a(text, x + 1, y - 1, anchor);
                surface.a(text, x + 1, y + 1, anchor);
                surface.a(0xFADC8A);
                surface.a(text, x, y, anchor);
            } catch (Exception e) {
            }
        } else {
            int clipX = surface.a();
            int clipY = surface.b();
            int clipWidth = surface.c();
            int clipHeight = surface.d();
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
                                surface.b(clipX, 0, clipWidth, clipHeight);
                            }
                            indexFound = glyphs[page].indexOf(text.charAt(i));
                            if (indexFound != -1) {
                                if (stroke) {
                                    surface.a(x, y, glyphWidths[page][indexFound], images[page].b());
                                } else {
                                    surface.b(x, y, glyphWidths[page][indexFound], images[page].b());
                                }
                                surface.a(images[page], x - glyphOffsets[page][indexFound], y, 20);
                                x += (glyphWidths[page][indexFound] + charSpacing) + spaceWidth;
                                break;
                            }
                        }
                    }
                    surface.b(clipX, clipY, clipWidth, clipHeight);
                    if (indexFound == -1) {
                        System.out.println("Not_found: " + text.charAt(i));
                    }
                } else {
                    x += glyphWidths[0][0] + spaceWidth;
                }
            }
        }
    }
}
