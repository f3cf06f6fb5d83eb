/*
 * Draws a horizontal three-piece strip from row 0 of a frame table, then its children. It uses the
 * per-instance frames when set, otherwise the shared defaults.
 */
package com.jalrorel.sdk.android;

// Scene node that draws a left piece, a tiled middle piece and a right piece,
// then draws its children on top.
public abstract class RepeatingFrame extends SceneNode implements Sizable, LayoutItem {
    
    /**
     * Shared defaults until setDefaultFrames replaces them; while row 0 is null, only the children
     * are drawn.
     */
    private static ImageRef[][] frameSets = {null, null, null};
    
    private ImageRef[][] frames;
    private boolean hasCustomFrames;
    private int cachedWidth;
    
    public RepeatingFrame(final int width, final int height) {
        super(width, height);
        this.frames = null;
        this.hasCustomFrames = false;
        this.cachedWidth = 0;
    }
    
    public static void setDefaultFrames(final ImageRef[][] frameSets) {
        RepeatingFrame.frameSets = frameSets;
    }
    
    @Override
    public final void draw(final DrawContext drawContext) {
        final ImageRef[] array = (this.frames != null) ? this.frames[0] : RepeatingFrame.frameSets[0];
        if (array != null) {
            int i = array[0].getWidth();
            // The left piece starts at 0 and the right piece ends flush with the width; the strip
            // is as tall as the left piece.
            final int rightEdge = this.width - array[2].getWidth();
            final int tileHeight = array[0].getHeight();
            drawContext.drawWith(array[0], 0, 0);
            // The clip keeps the last middle tile off the right piece: with width 100, ends of 10
            // and a 15-wide tile, tiles start at 10 through 85 and are cut at 90.
            drawContext.saveClip(i, 0, rightEdge - i, tileHeight);
            // The middle piece needs a positive width for this loop to advance.
            while (i < rightEdge) {
                drawContext.drawWith(array[1], i, 0);
                i += array[1].getWidth();
            }
            drawContext.restoreClip();
            drawContext.drawWith(array[2], rightEdge, 0);
        }
        super.draw(drawContext);
    }
    
    @Override
    public final void setSize2(final int n, final int n2) {
        super.setSize2(n, n2);
    }
    
    protected final void setFrames(final ImageRef[][] frames) {
        this.frames = frames;
    }
    
    @Override
    public final boolean isSelectable() {
        return this.state.visible;
    }
}
