package com.jalrorel.sdk.android;

/** Message with one button per answer; reports the index of the pressed button. */
public final class MessageBox extends LabeledBox {
    private final String text;
    private final String[] labels;
    private final int focused;

    public MessageBox(String title, String text, String[] labels, int focused) {
        super(title);
        this.text = text == null ? "" : text;
        this.labels = labels;
        this.focused = focused;
    }

    @Override
    public final int layoutContents(int w, int h) {
        super.layoutContents(w, h);
        BoxLayout body = new BoxLayout(0, 0, this.width, 0, 1);
        body.addChild(this.createLabel(this.text));
        BoxLayout buttons = new BoxLayout(0, 0, this.width, 0, 1);
        for (int i = 0; i < this.labels.length; ++i) {
            buttons.addChild(new BoxButton(this.width, this.labels[i], new Answer(this, i)));
        }
        return this.addBody(body, buttons);
    }

    @Override
    public final void onClose() {
        NativeUi.destroyListener(3);
    }

    /** button i; Back presses the focused one */
    static final class Answer implements Task {
        private final MessageBox box;
        private final int index;

        Answer(MessageBox box, int index) {
            this.box = box;
            this.index = index;
        }

        @Override
        public final boolean execute() {
            NativeUi.dispatchEvent(3, new Integer(this.index));
            ScreenManager.instance.popScreen(this.box);
            return true;
        }

        @Override
        public final boolean isAsync() {
            return this.index == this.box.focused && this.execute();
        }
    }
}
