package com.jalrorel.sdk.android;

import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import java.util.Hashtable;

/** Text input of a form (J2ME TextField); its EditText is made on the UI thread. */
public class Cache2 extends BaseAd {
    private static final Hashtable table = new Hashtable();

    volatile EditText editText = null;
    private int maxSize;

    public Cache2(String label, String text, int maxSize, int constraints) {
        this.maxSize = maxSize;
        setLabel(label);
        EditTextCreator creator = new EditTextCreator(this);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            creator.run();
        } else {
            AppCtrl.context.runOnUiThread(creator);
            while (editText == null) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxSize) });
        editText.setInputType((constraints & 0x10000) != 0
                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_CLASS_TEXT);
        editText.setEnabled((constraints & 0x20000) == 0);
        if (text != null) {
            editText.setText(text);
        }
        attachView(editText);
    }

    public String getString() {
        return editText.getText().toString();
    }

    public String getText() {
        return getString();
    }

    public int getLimit() {
        return maxSize;
    }

    static Object load(ByteReader reader, Command command) {
        return table;
    }

    static Object lookup(ByteReader reader, Command command) {
        return table;
    }
}
