package com.jalrorel.sdk.android;

public class ViewUtils implements ResponseListener {
    
    private LabeledBox owner;
    
    public ViewUtils() {
    }
    
    ViewUtils(final LabeledBox owner) {
        this.owner = owner;
    }
    
    public static int percent(final int n, final int n2) {
        return (n == 0) ? 0 : ((int)(n2 / (float)n * 100.0f)) & 0x7FFFFFFF;
    }
    
    public static ImageRef createAndPaint(final int n, final int n2, final ResponseListener responseListener) {
        final ImageRef image = ImageRef.create(n, n2);
        responseListener.onResult(new DrawContext(image.getCanvas()));
        return image;
    }
    
    public static Endpoint findByName(final String s, final Endpoint[] array) {
        Endpoint endpoint = null;
        if (array != null) {
            for (int i = 0; i < array.length; ++i) {
                if (array[i].name.equals(s)) {
                    return array[i];
                }
            }
            endpoint = null;
        }
        return endpoint;
    }
    
    public static boolean contains(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        return n >= n3 && n2 >= n4 && n < n3 + n5 && n2 < n4 + n6;
    }
    
    public static boolean isEmpty(final String s) {
        return s == null || s.length() == 0;
    }
    
    public static int fractionOf(final int n, final int n2) {
        return (n2 == 0) ? 0 : ((int)(n / (100.0f / n2))) & 0x7FFFFFFF;
    }
    
    @Override
    public final void onResult(final DrawContext drawContext) {
        SpriteRenderer.drawFrameRow(drawContext, 0, 0, 0, 0, this.owner.width, this.owner.height, 20);
    }
}
