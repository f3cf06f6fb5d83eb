package com.jalrorel.sdk.android;

import java.util.Vector;

/** Screen of items (J2ME Form). */
public class SignatureChecker extends BaseScreen {
    private final Vector items = new Vector();

    public SignatureChecker(String title) {
        setLabel(title);
    }

    public int append(BaseAd item) {
        items.addElement(item);
        request(7, item);
        return items.size() - 1;
    }

    public int size() {
        return items.size();
    }

    public BaseAd get(int index) {
        return (BaseAd) items.elementAt(index);
    }

    @Override
    protected void handleRequest(int type, Object arg) {
        if (type == 7) {
            contentLayout.addView(((BaseAd) arg).getView());
        }
    }
}
