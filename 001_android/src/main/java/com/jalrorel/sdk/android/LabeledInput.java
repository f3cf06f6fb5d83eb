/*
 * A screen that centers an image box above a text label and keeps a placeholder command in its
 * button bar whenever no other command is present. The overridden addChild and removeChild swap
 * that placeholder in and out, and setBackground substitutes a do-nothing handler for null.
 */
package com.jalrorel.sdk.android;

import android.view.Gravity;

public class LabeledInput extends BaseScreen {

    private static final Background defaultBackground = new Background() {
        public void onCommand(Command command, Component screen) {
        }
    };

    private Callback callback = null;

    private Config label = null;
    private ImageBox inputField = null;
    /**
     * One static instance is shared by the button bar of every LabeledInput.
     */
    public static final Command emptyStyle = new Command("", 4, 0);


    public LabeledInput(String title, String label, ImageData inputImage, Callback callback) {
        super(true, true);
        setLabel(title);
        contentLayout.setGravity(Gravity.CENTER);
        this.inputField = new ImageBox(null, inputImage, 51, null);

        contentLayout.addView(this.inputField.getView());
        this.label = new Config(null, label,0);
        this.label.setAlignment(3);

        contentLayout.addView(this.label.getView());
        this.callback = callback;
        addChild(emptyStyle);
        setBackground(defaultBackground);
    }


    public void onIndex(int index) {
    }

    // the placeholder command is shown only while no other command is present
    @Override
    public void addChild(Command child) {
        // A count of 1 is taken to mean only the placeholder is present, so when the bar holds
        // just the placeholder, adding OK leaves just OK; in the constructor the count is 0, so
        // the placeholder is simply added.
        if (buttonBar.getChildCount() == 1) {
            super.removeChild(emptyStyle);
        }
        super.addChild(child);
    }

    @Override
    public void setBackground(Background b) {
        if (b == null) {
            b = defaultBackground;
        }
        super.setBackground(b);
    }

    @Override
    public void removeChild(Command child) {
        super.removeChild(child);
        if (buttonBar.getChildCount() == 0) {
            super.addChild(emptyStyle);
        }
    }


}
