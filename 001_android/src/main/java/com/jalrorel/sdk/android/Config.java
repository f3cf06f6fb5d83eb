package com.jalrorel.sdk.android;

import android.widget.TextView;

/** Read-only text of a form (J2ME StringItem). */
public class Config extends BaseAd {
    public static AppBase currentApp = null;
    public static int[] m = new int[8];
    public static int mode = 0;
    public static int[] thresholds = new int[10];
    public static Object names = null;

    private final TextView textView = new TextView(AppCtrl.context);

    public Config(String label, String text) {
        this(label, text, 0);
    }

    public Config(String label, String text, int appearance) {
        setLabel(label);
        textView.setText(text);
        textView.setOnTouchListener(new TouchBlocker(this));
        attachView(textView);
    }

    public void setAlignment(int gravity) {
        textView.setGravity(gravity);
    }

    Object getKey() {
        return textView.getText().toString();
    }
}
