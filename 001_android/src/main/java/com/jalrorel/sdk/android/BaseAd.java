package com.jalrorel.sdk.android;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Item of a form (J2ME Item): its label above its own view. */
public abstract class BaseAd {
    private String label = null;
    private int layout = 0;
    private View view = null;
    private LinearLayout container = null;

    public BaseAd() {
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getName() {
        return label;
    }

    public void setPadding(int layout) {
        this.layout = layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    protected void attachView(View view) {
        this.view = view;
    }

    public View getView() {
        if (container == null) {
            container = new LinearLayout(AppCtrl.context);
            container.setOrientation(LinearLayout.VERTICAL);
            if (label != null) {
                TextView caption = new TextView(AppCtrl.context);
                caption.setText(label);
                container.addView(caption);
            }
            if (view != null) {
                container.addView(view);
            }
        }
        return container;
    }

    protected int xorBytes(byte a, byte b) {
        return a ^ b;
    }

    protected byte[] encode(String text) {
        return text.getBytes();
    }

    public void onProgress(int count) {
    }

    public void onError(String message) {
    }

    Object lookupValues(String key) {
        return null;
    }

    Object buildName(Object names) {
        return null;
    }
}
