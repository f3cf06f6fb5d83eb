package com.jalrorel.sdk.android;

import java.util.Vector;

public final class DrawContext {
    public Canvas canvas = null;
    private int stackPointer = 0;
    private Vector stack = null;

    public DrawContext(Canvas c) {
        this.canvas = c;
        this.stack = new Vector();
    }

    public final void restoreTranslation() {
        int dy = (Integer)this.stack.elementAt(--this.stackPointer);
        int dx = (Integer)this.stack.elementAt(--this.stackPointer);
        this.canvas.translate(-dx, -dy);
    }

    public final void applyClip(int clipMode) {
        this.canvas.setClipMode(clipMode);
    }

    public final void translate(int dx, int dy) {
        if (this.stack.size() <= this.stackPointer + 1) {
            this.stack.insertElementAt(new Integer(dx), this.stackPointer++);
            this.stack.insertElementAt(new Integer(dy), this.stackPointer++);
        } else {
            this.stack.setElementAt(new Integer(dx), this.stackPointer++);
            this.stack.setElementAt(new Integer(dy), this.stackPointer++);
        }
        this.canvas.translate(dx, dy);
    }

    public final void clipRect(int x, int y, int width, int height) {
        this.canvas.clipRect(x, y, width, height);
    }

    public final void drawWith(ImageRef image, int x, int y) {
        image.draw(this.canvas, x, y, 0);
    }

    public final void drawItem(LayoutItem item) {
        this.drawItemAt(item, item.getWidth(), item.getHeight());
    }

    public final void drawItemAt(LayoutItem item, int dx, int dy) {
        if (item.isSelectable()) {
            this.canvas.translate(dx, dy);
            item.draw(this);
            this.canvas.translate(-dx, -dy);
        }
    }

    public final void restoreClip() {
        int height = (Integer)this.stack.elementAt(--this.stackPointer);
        int width = (Integer)this.stack.elementAt(--this.stackPointer);
        int y = (Integer)this.stack.elementAt(--this.stackPointer);
        int x = (Integer)this.stack.elementAt(--this.stackPointer);
        this.canvas.setClip(x, y, width, height);
    }

    public final void saveClip(int x, int y, int width, int height) {
        if (this.stack.size() <= this.stackPointer + 3) {
            this.stack.insertElementAt(new Integer(this.canvas.getClipX()), this.stackPointer++);
            this.stack.insertElementAt(new Integer(this.canvas.getClipY()), this.stackPointer++);
            this.stack.insertElementAt(new Integer(this.canvas.getClipWidth()), this.stackPointer++);
            this.stack.insertElementAt(new Integer(this.canvas.getClipHeight()), this.stackPointer++);
        } else {
            this.stack.setElementAt(new Integer(this.canvas.getClipX()), this.stackPointer++);
            this.stack.setElementAt(new Integer(this.canvas.getClipY()), this.stackPointer++);
            this.stack.setElementAt(new Integer(this.canvas.getClipWidth()), this.stackPointer++);
            this.stack.setElementAt(new Integer(this.canvas.getClipHeight()), this.stackPointer++);
        }
        this.canvas.setClip(x, y, width, height);
    }
}
