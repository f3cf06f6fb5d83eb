/*
 * Static integer helpers for percentages, rectangle hits, name lookup and off-screen painting. An
 * instance tied to a LabeledBox fills that box's whole area with sprite frame 0 as its background.
 */
package com.jalrorel.sdk.android;

public class ViewUtils implements ResponseListener {
    
    private LabeledBox owner;
    
    public ViewUtils() {
    }
    
    ViewUtils(final LabeledBox owner) {
        this.owner = owner;
    }
    
    public static int percent(final int total, final int part) {
        // Truncates, e.g. part 3 of a total of 8 gives 37; a zero total gives 0, and the mask
        // clears the sign bit.
        return (total == 0) ? 0 : ((int)(part / (float)total * 100.0f)) & 0x7FFFFFFF;
    }
    
    public static ImageRef createAndPaint(final int width, final int height, final ResponseListener responseListener) {
        final ImageRef image = ImageRef.create(width, height);
        responseListener.onResult(new DrawContext(image.getCanvas()));
        return image;
    }
    
    public static Endpoint findByName(final String name, final Endpoint[] array) {
        Endpoint endpoint = null;
        if (array != null) {
            for (int i = 0; i < array.length; ++i) {
                // Returns the first match; a null array or no match gives null.
                if (array[i].name.equals(name)) {
                    return array[i];
                }
            }
            endpoint = null;
        }
        return endpoint;
    }
    
    public static boolean contains(final int px, final int py, final int x, final int y, final int width, final int height) {
        // Half-open: x 10 with width 20 holds the points 10 to 29.
        return px >= x && py >= y && px < x + width && py < y + height;
    }
    
    public static boolean isEmpty(final String s) {
        return s == null || s.length() == 0;
    }
    
    public static int fractionOf(final int total, final int percent) {
        // Inverse of percent: a total of 200 at 25 percent gives 200 / 4 = 50.
        return (percent == 0) ? 0 : ((int)(total / (100.0f / percent))) & 0x7FFFFFFF;
    }
    
    @Override
    public final void onResult(final DrawContext drawContext) {
        SpriteRenderer.drawFrameArea(drawContext, 0, 0, 0, 0, this.owner.width, this.owner.height, 20);
    }
}
