/*
 * ImageRef over a ComponentRecord that uses the record's image once one exists. Until then it
 * reports the record's own size and draws through one AnimatedText painter shared by all wrappers.
 */
package com.jalrorel.sdk.android;

public final class PaintWrapper extends ImageRef {
    
    private static AnimatedText sharedPainter = new AnimatedText();
    private ComponentRecord source;
    
    private PaintWrapper(final ComponentRecord source) {
        this.source = source;
    }
    
    public static PaintWrapper wrap(final ComponentRecord componentRecord) {
        // A null record yields null instead of a wrapper.
        PaintWrapper paintWrapper = null;
        if (componentRecord == null) {
            paintWrapper = null;
        } else {
            paintWrapper = new PaintWrapper(componentRecord);
            // The record is prepared before its image is fetched for the first time.
            paintWrapper.source.prepare();
            paintWrapper.image = paintWrapper.source.getImage();
        }
        return paintWrapper;
    }
    
    @Override
    public final int getWidth() {
        int width = 0;
        if (this.image != null) {
            width = this.image.getWidth();
        } else {
            width = PaintWrapper.this.source.getWidth();
        }
        return width;
    }
    
    @Override
    public final void draw(final Canvas canvas, final int x, final int y, final int anchor) {
        // Each draw without an image tries to fetch it again; this draw still goes through the
        // shared painter, and later draws use the image once it is non-null.
        if (this.image == null) {
            this.image = PaintWrapper.this.source.getImage();
            PaintWrapper.sharedPainter.drawText(canvas, x, y, anchor);
        } else {
            super.draw(canvas, x, y, anchor);
        }
    }
    
    @Override
    public final int getHeight() {
        int height = 0;
        if (this.image != null) {
            height = this.image.getHeight();
        } else {
            height = PaintWrapper.this.source.getHeight();
        }
        return height;
    }
}
