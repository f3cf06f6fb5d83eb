package com.jalrorel.sdk.android;

public final class OptionGroup
extends SceneNode {
    public OptionGroup(String[] options) {
        super(0, 0);
        CheckBox[] boxes = new CheckBox[options.length];
        int maxWidth = 0;
        int i = 0;
        while (i < options.length) {
            boxes[i] = new CheckBox(options[i], new PageStepAction(this, i, this), 28, (byte) 0);
            maxWidth = Math.max(boxes[i].getWidth2(), maxWidth);
            ++i;
        }
        boxes[0].setChecked(true);
        BoxLayout layout = new BoxLayout(0, 0, maxWidth, 0, 1);
        i = 0;
        while (i < boxes.length) {
            layout.addChild(boxes[i]);
            ++i;
        }
        this.addChild(layout);
        this.width = layout.getWidth2();
        this.height = layout.getHeight2();
    }

    @Override
    public final boolean isSelectable() {
        return this.state.visible;
    }
}
