package com.jalrorel.sdk.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.IOException;
import java.io.InputStream;

// J2ME Image on an android.graphics.Bitmap; GlBitmapTexture is the OpenGL one
public class ImageData {
    Bitmap bitmap = null;
    String name = null;
    boolean uploadPending = false;

    protected ImageData() {
    }

    private static ImageData wrap(Bitmap b, String name) {
        ImageData image = AppCtrl.midletview instanceof GameSurfaceView ? new GlBitmapTexture() : new ImageData();
        image.bitmap = b;
        image.name = name;
        image.uploadToGl();
        return image;
    }

    protected void uploadToGl() {
        uploadPending = true;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public Canvas getGraphics() {
        return new Canvas(new android.graphics.Canvas(bitmap), this);
    }


    public static ImageData createImage(int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFFFFFFFF);
        return wrap(b, null);
    }

    public static ImageData createImage(String path) throws IOException {
        InputStream in = UiTask.openStream(path);
        if (in == null) {
            throw new IOException(path);
        }
        try {
            Bitmap b = BitmapFactory.decodeStream(in);
            if (b == null) {
                throw new IOException(path);
            }
            return wrap(b, path);
        } finally {
            in.close();
        }
    }

    public static ImageData createImage(byte[] data, int offset, int length) {
        Bitmap b = BitmapFactory.decodeByteArray(data, offset, length);
        if (b == null) {
            throw new IllegalArgumentException();
        }
        return wrap(b, null);
    }

    public static ImageData decode(byte[] data, int offset, int length) {
        return createImage(data, offset, length);
    }

    public static ImageData createRGBImage(int[] argb, int width, int height, boolean processAlpha) {
        int[] pixels = argb;
        if (!processAlpha) {
            pixels = new int[width * height];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = argb[i] | 0xFF000000;
            }
        }
        return wrap(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888), null);
    }

    public static ImageData fromPixels(int[] argb, int width, int height, boolean processAlpha) {
        return createRGBImage(argb, width, height, processAlpha);
    }

    public static ImageData createImage(ImageData src, int x, int y, int width, int height, int transform) {
        Matrix m = new Matrix();
        UiTask.applyExifOrientation(m, transform, width / 2, height / 2);
        return wrap(Bitmap.createBitmap(src.bitmap, x, y, width, height, m, false), src.name);
    }

}
