package com.jalrorel.sdk.android;

public abstract class TextFormatter {
    public abstract String format(String text);

    public static final TextFormatter create(int kind, boolean flag) {
        return new PlainFormatter(kind, flag);
    }
}
