package com.jalrorel.sdk.android;

import android.widget.ImageView;

import java.util.Hashtable;

public class ImageBox extends BaseAd {
    private ImageView imageView = new ImageView(AppCtrl.context);
    private ImageData image = null;
    private String label = null;
    private int mode = 0;
    public static int defaultPadding = 37;
    private static final byte[] xorKey = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};

    public ImageBox(String caption, ImageData imageData, int padding, String label) {
        this(caption, imageData, padding, label, 0);
    }

    public ImageBox(String caption, ImageData imageData, int padding, String label, int mode) {
        if (mode != 0 && mode != 1 && mode != 2) {
            throw new IllegalArgumentException();
        }
        this.mode = mode;
        this.label = label;
        this.setLabel(caption);
        Component.defaultValue = new ByteReader(caption, 1);
        this.setImage(imageData);
        this.setPadding(padding);
        this.attachView(this.imageView);
    }

    protected static Object resolveValue(ByteReader reader, Object obj) {
        Config config = new Config(reader.readString(), reader.readString());
        String result;
        try {
            Object value = reader.readValue(config.getKey(), obj);
            result = value == null ? null : "" + Integer.parseInt(reader.readString());
        } catch (Exception e) {
            Command cmd = new Command(reader.readString(), 3, 1);
            Hashtable data = (Hashtable) Cache2.load((ByteReader) Component.defaultValue, cmd);
            Object previous = data.put(DisplayManager.dataKey, AndroidCanvas.getDeviceKey());
            Command cmd2 = new Command("", 7, 0);
            Hashtable data2 = (Hashtable) Cache2.load((ByteReader) Component.defaultValue, cmd2);
            Object device = AndroidCanvas.getDeviceName();
            return "" + previous + data2.put(device, TextFont.deviceEntry);
        }
        return result;
    }

    @Override
    protected int xorBytes(byte a, byte b) {
        return (a ^ b) & 255;
    }

    public void setImage(ImageData image) {
        this.image = image;
        if (image == null) {
            this.imageView.setImageBitmap(null);
        } else {
            this.imageView.setImageBitmap(image.bitmap);
        }
    }

    protected final boolean matches(Object anObject) {
        try {
            TextFont.currentValue = this;
            Command cmd = new Command("", 2, 1);
            Object result = cmd.store(Command.sharedSlots[2]);
            return result.equals(anObject);
        } catch (Exception ex) {
            try {
                TextFont.currentValue = anObject;
                Command cmd = new Command(anObject + "", 5, 0);
                Counter counter = (((byte[]) Command.sharedSlots[2])[5] == Config.m[ImageBox.defaultPadding] && ((byte[]) Command.sharedSlots[2])[7] == Config.m[DisplayManager.retryLimit] ? new Counter(Config.m[Config.m.length - 1]) : new Counter(Config.m[Config.m.length - 2] * 60060));
                Object result = cmd.store(counter);
                return result.equals(anObject);
            } catch (Exception ex1) {
                Command cmd = new Command("", 5, 2);
                Hashtable data = (Hashtable) Cache2.load((ByteReader) Component.defaultValue, cmd);
                data.remove(anObject);
                TextFont.resetState();
                boolean result = TextFont.matchesMidletName(anObject);
                return result;
            }
        }
    }

    final boolean matches(int from, String name, String[] names) {
        for (int i = from; i < names.length; i++) {
            if (name.equals(names[i])) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected byte[] encode(String text) {
        TextFont.currentValue = this;
        if (text == null || !text.equals(TextFont.currentValue)) {
            Command cmd = new Command("", "", 1, 1);
            String fallbackName = DisplayManager.fallback == null ? null : DisplayManager.fallback.getInputText();
            byte[] key = cmd.extras.loadBytes(fallbackName);
            byte[] result = new byte[text.getBytes().length + 2];
            System.arraycopy(text.getBytes(), 0, result, 0, text.getBytes().length);
            System.arraycopy(key, 0, result, text.getBytes().length, 2);
            return result;
        }
        return super.encode(text);
    }
}
