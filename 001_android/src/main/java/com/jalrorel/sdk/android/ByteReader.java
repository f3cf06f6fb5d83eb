package com.jalrorel.sdk.android;

import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.Vector;

/** List of choices of a form (J2ME ChoiceGroup): 1 exclusive, 2 multiple. */
public class ByteReader extends BaseAd {
    private final int type;
    private final LinearLayout group;
    private final Vector buttons = new Vector();
    private boolean[] flags = new boolean[0];

    public ByteReader(String label, int type) {
        this.type = type;
        setLabel(label);
        group = type == 1 ? new RadioGroup(AppCtrl.context) : new LinearLayout(AppCtrl.context);
        group.setOrientation(LinearLayout.VERTICAL);
        attachView(group);
    }

    public int append(String text, ImageData image) {
        CompoundButton button = type == 1 ? new RadioButton(AppCtrl.context) : new android.widget.CheckBox(AppCtrl.context);
        button.setId(buttons.size() + 1);
        button.setText(text);
        button.setOnCheckedChangeListener(new ToggleListener(this));
        buttons.addElement(button);
        group.addView(button);
        refresh();
        return buttons.size() - 1;
    }

    public void setSelected(int index, boolean selected) {
        ((CompoundButton) buttons.elementAt(index)).setChecked(selected);
        refresh();
    }

    /** keeps the flags in step with the buttons */
    void refresh() {
        boolean[] state = new boolean[buttons.size()];
        for (int i = 0; i < state.length; i++) {
            state[i] = ((CompoundButton) buttons.elementAt(i)).isChecked();
        }
        flags = state;
    }

    public int getSelectedIndex() {
        if (type != 1) {
            return -1;
        }
        for (int i = 0; i < flags.length; i++) {
            if (flags[i]) {
                return i;
            }
        }
        return -1;
    }

    public int size() {
        return buttons.size();
    }

    public int getSelectedFlags(boolean[] selected) {
        int count = 0;
        for (int i = 0; i < flags.length; i++) {
            selected[i] = flags[i];
            if (flags[i]) {
                count++;
            }
        }
        return count;
    }

    String readString() {
        return getName();
    }

    Object readValue(Object key, Object value) {
        return null;
    }
}
