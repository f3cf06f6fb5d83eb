package com.jalrorel.sdk.android;

import android.view.Gravity;

public class LabeledInput extends BaseScreen {

    private static final ResetFlagListener defaultBackground = new ResetFlagListener();

    private Callback callback = null;

    private Config label = null;
    private ImageBox inputField = null;
    public static final Command emptyStyle = new Command("", 4, 0);


    public LabeledInput(String title, String label, ImageData inputImage, Callback callback) {
        super(true, true);
        setLabel(title);
        layout.setGravity(Gravity.CENTER);
        this.inputField = new ImageBox(null, inputImage, 51, null);

        layout.addView(this.inputField.getView());
        this.label = new Config(null, label,0);
        this.label.setAlignment(3);

        layout.addView(this.label.getView());
        this.callback = callback;
        addChild(emptyStyle);
        setBackground(defaultBackground);
    }


    public void onIndex(int index) {
    }

    // the placeholder command is shown only while no other command is present
    @Override
    public void addChild(Command child) {
        if (commandBar.getChildCount() == 1) {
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
        if (commandBar.getChildCount() == 0) {
            super.addChild(emptyStyle);
        }
    }


}
