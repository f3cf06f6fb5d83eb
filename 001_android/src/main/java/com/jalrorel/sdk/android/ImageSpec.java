package com.jalrorel.sdk.android;

final class ImageSpec {
    public String url = null;
    public String cache = null;
    public int width = 0;
    public int height = 0;

    public ImageSpec(PurchaseTracker diff) {
        
    }

    public ImageSpec(PurchaseTracker diff, String url, String cache, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
        this.cache = cache;
    }

    public final boolean equals(Object obj) {
        boolean result = false;

        if (obj instanceof ImageSpec) {
            ImageSpec spec = (ImageSpec) obj;

            result = (url == null ? spec.url == null : url.equals(spec.url)) && width == spec.width && height == spec.height &&
                (cache == null ? spec.cache == null : cache.equals(spec.cache));
        }

        return result;
    }
}
