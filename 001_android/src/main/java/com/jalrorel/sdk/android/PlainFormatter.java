package com.jalrorel.sdk.android;

final class PlainFormatter extends TextFormatter {
    PlainFormatter(int kind, boolean flag) {
    }

    @Override
    public String format(String text) {
        return text;
    }
}
