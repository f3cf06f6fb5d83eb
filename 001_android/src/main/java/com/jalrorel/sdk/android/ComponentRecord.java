package com.jalrorel.sdk.android;

import java.io.IOException;

final class ComponentRecord {
    public String url = null;
    public String cache = null;
    public int width = 0;
    public int height = 0;
    private ImageData image = null;

    public ComponentRecord(String url, int width, int height, String cache) {
        this.url = url;
        this.width = width;
        this.height = height;
        this.cache = cache;
    }

    public static ComponentRecord read(DataReader dis) throws IOException {
        return new ComponentRecord(dis.readNullableString(), dis.readInt(), dis.readInt(), dis.readNullableString());
    }

    public void write(DataWriter dos) throws IOException {
        dos.writeString(url);
        dos.writeInt(width);
        dos.writeInt(height);
        dos.writeString(cache);
    }

    // image bytes come from the library record named by cache, else from url (then kept in that record)
    public void prepare() {
        if (image != null) {
            return;
        }
        String name = cache == null ? null : LicenseCache.getStorePath() + cache;
        byte[] data = null;
        try {
            DataReader reader = SdkUtils.openRecordReader(name);
            data = reader.readAllBytes();
            SdkUtils.closeReader(reader);
        } catch (Exception e) {
            try {
                data = SdkUtils.httpRequest(url, "", null);
                if (data != null && name != null) {
                    SdkUtils.writeRecord(name, data);
                }
            } catch (Exception ex) {
            }
        }
        try {
            if (data != null) {
                image = ImageData.createImage(data, 0, data.length);
            }
        } catch (Exception e) {
            image = null;
        }
    }

    public ImageData getImage() {
        return image;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public final boolean equals(Object obj) {
        boolean result = false;

        if (obj instanceof ComponentRecord) {
            ComponentRecord spec = (ComponentRecord) obj;

            result = (url == null ? spec.url == null : url.equals(spec.url)) && width == spec.width && height == spec.height &&
                (cache == null ? spec.cache == null : cache.equals(spec.cache));
        }

        return result;
    }
}
