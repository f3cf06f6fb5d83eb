package com.jalrorel.sdk.android;

import java.util.Vector;

public final class TextBlock
implements LayoutItem {
    private int originX;
    private int originY;
    private CharMappedRenderer font;
    private String text;
    private int wrapWidth;
    private int maxHeight;
    private Vector lines = null;
    private int cachedHeight = -1;
    private int cachedWidth = -1;
    private int alignment;

    public TextBlock(String text, CharMappedRenderer font, int w, int alignment) {
        this(text, font, 0, 0, w, TextBlock.countLines(text, font, w), alignment);
    }

    public TextBlock(String text, CharMappedRenderer font, int x, int y, int w, int h, int alignment) {
        this.font = font;
        this.text = text;
        this.originX = x;
        this.originY = y;
        this.wrapWidth = w;
        this.maxHeight = h < font.getAscent() ? font.getAscent() : h;
        this.alignment = alignment;
        this.lines = TextBlock.wrapLines(text, font, w);
        this.cachedHeight = font.getAscent() * this.lines.size();
    }

    public static int countLines(String text, CharMappedRenderer font, int w) {
        return font.getAscent() * TextBlock.wrapLines(text, font, w).size();
    }

    private static Vector wrapLines(String text, CharMappedRenderer font, int w) {
        Vector result = new Vector();
        while (true) {
            String line = "";
            int len;
            for (len = 0; len < text.length(); ++len) {
                char ch = text.charAt(len);
                if (ch == '\n' || font.measureWidth(line + ch) >= w) break;
                line = line + ch;
            }
            if (text.length() > len + 1 && len > 4) {
                while (text.charAt(len) != ' ' && text.charAt(len) != '\n' && len != 0) {
                    --len;
                }
                if (len == 0) {
                    len = line.length();
                }
            }
            result.addElement(line.substring(0, len));
            if (len == 0 || len == text.length()) break;
            if (text.charAt(len) == '\n' || text.charAt(len) == ' ') {
                ++len;
            }
            text = text.substring(len);
        }
        return result;
    }

    public final String getText() {
        return this.text;
    }

    public final void reflow(int newWidth, int newHeight) {
        this.lines = null;
        this.cachedWidth = -1;
        this.cachedHeight = -1;
        this.wrapWidth = newWidth - this.originX;
        this.maxHeight = newHeight;
    }

    @Override
    public final void draw(DrawContext ctx) {
        int dy;
        if (this.lines == null) {
            this.lines = TextBlock.wrapLines(this.text, this.font, this.wrapWidth);
        }
        int lineCount = this.lines.size();
        int h = this.font.getAscent() * lineCount;
        if (h > this.maxHeight && lineCount > 1) {
            h = this.maxHeight;
            lineCount = Math.max(h / this.font.getAscent(), 1);
            this.lines.setSize(lineCount);
            String last = (String)this.lines.elementAt(lineCount - 1);
            String truncated = last.substring(0, Math.max(0, last.length() - 3)).concat("...");
            this.lines.removeElementAt(lineCount - 1);
            this.lines.addElement(truncated);
        }
        int maxH = this.maxHeight;
        if ((this.alignment & 8) == 8) {
            dy = 0;
        } else if ((this.alignment & 16) == 16) {
            dy = maxH - h;
        } else if ((this.alignment & 64) == 64) {
            dy = (maxH - h) / 2;
        } else {
            dy = 0;
        }
        for (int i = 0; i < lineCount; ++i) {
            String line = (String)this.lines.elementAt(i);
            int boxWidth = this.wrapWidth;
            int lineWidth = this.font.measureWidth(line);
            int dx = (this.alignment & 2) == 2 ? 0 : ((this.alignment & 4) == 4 ? boxWidth - lineWidth : ((this.alignment & 32) == 32 ? (boxWidth - lineWidth) / 2 : 0));
            this.font.drawString(ctx.canvas, line, dx, this.font.getAscent() * i + dy, 0);
        }
    }

    public final void setText(String text) {
        this.text = text;
        this.reflow(this.wrapWidth + this.originX, this.maxHeight);
    }

    @Override
    public final boolean isSelectable() {
        return true;
    }

    public final int getTotalHeight() {
        if (this.cachedHeight == -1) {
            this.cachedHeight = TextBlock.countLines(this.text, this.font, this.wrapWidth);
        }
        return this.cachedHeight;
    }

    public final int getTotalWidth() {
        if (this.cachedWidth == -1) {
            this.cachedWidth = this.font.measureWidth(this.text);
        }
        return this.cachedWidth;
    }

    @Override
    public final int getWidth() {
        return this.originX;
    }

    @Override
    public final int getHeight() {
        return this.originY;
    }

    @Override
    public final String toString() {
        return "text" + this.text;
    }
}
