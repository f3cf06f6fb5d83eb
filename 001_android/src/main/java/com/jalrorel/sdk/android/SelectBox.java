package com.jalrorel.sdk.android;

/** List of choices with OK and Cancel; reports the chosen index (exclusive) or the flags, null on Cancel. */
public final class SelectBox extends LabeledBox implements Task {
    private final String text;
    private final String[] items;
    private final boolean exclusive;
    private final String okLabel;
    private final String cancelLabel;
    private SceneNode choices;

    public SelectBox(String title, String text, String[] items, boolean exclusive, String okLabel, String cancelLabel) {
        super(title);
        this.text = text;
        this.items = items;
        this.exclusive = exclusive;
        this.okLabel = okLabel;
        this.cancelLabel = cancelLabel;
    }

    @Override
    public final int layoutContents(int w, int h) {
        super.layoutContents(w, h);
        BoxLayout body = new BoxLayout(0, 0, this.width, 0, 1);
        if (this.text != null) {
            body.addChild(this.createLabel(this.text));
        }
        if (this.exclusive) {
            this.choices = new OptionGroup(this.items);
        } else {
            BoxLayout boxes = new BoxLayout(0, 0, this.width, 0, 1);
            for (int i = 0; i < this.items.length; ++i) {
                boxes.addChild(new CheckBox(this.items[i], null));
            }
            this.choices = boxes;
        }
        body.addChild(this.choices);
        BoxLayout buttons = new BoxLayout(0, 0, this.width, BoxButton.rowHeight, 0, 1);
        buttons.addChild(new BoxButton(this.width, this.okLabel, this));
        buttons.addChild(new BoxButton(this.width, this.cancelLabel, new Cancel(this)));
        return this.addBody(body, buttons);
    }

    /** OK */
    @Override
    public final boolean execute() {
        Flags flags = new Flags(this.items.length);
        this.choices.broadcast(flags);
        Object result = flags.checked;
        if (this.exclusive) {
            int index = 0;
            while (index < flags.checked.length && !flags.checked[index]) {
                ++index;
            }
            result = new Integer(index);
        }
        NativeUi.dispatchEvent(4, result);
        ScreenManager.instance.popScreen(this);
        return true;
    }

    @Override
    public final boolean isAsync() {
        return false;
    }

    @Override
    public final void onClose() {
        NativeUi.destroyListener(4);
    }

    /** Cancel, also on Back */
    static final class Cancel implements Task {
        private final SelectBox box;

        Cancel(SelectBox box) {
            this.box = box;
        }

        @Override
        public final boolean execute() {
            NativeUi.dispatchEvent(4, null);
            ScreenManager.instance.popScreen(this.box);
            return true;
        }

        @Override
        public final boolean isAsync() {
            return this.execute();
        }
    }

    static final class Flags implements Visitor {
        final boolean[] checked;
        private int count = 0;

        Flags(int size) {
            this.checked = new boolean[size];
        }

        @Override
        public final void visit(CheckBox checkBox) {
            this.checked[this.count++] = checkBox.isChecked();
        }

        @Override
        public final void visit(MaskedTextField item) {
        }
    }
}
