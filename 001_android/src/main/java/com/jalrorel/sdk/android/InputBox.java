package com.jalrorel.sdk.android;

public final class InputBox extends LabeledBox {
    private MaskedTextField[] items;
    private String text;
    private ButtonSpec[] options;
    private String okLabel;
    private String cancelLabel;

    public InputBox(String title, String text, ButtonSpec[] options, String okLabel, String cancelLabel) {
        super(title);
        this.text = text == null ? "" : text;
        this.options = options;
        MaskedTextField[] items = new MaskedTextField[options.length];
        for (int i = 0; i < options.length; ++i) {
            ItemLookup lookup = new ItemLookup(this, options, i);
            items[i] = new MaskedTextField(-1, -1, options[i].maxSize, options[i].password, options[i].editable, options[i].label, options[i].value, lookup);
        }
        this.items = items;
        this.okLabel = okLabel;
        this.cancelLabel = cancelLabel;
    }

    @Override
    public final void onClose() {
        NativeUi.destroyListener(5);
    }

    @Override
    public final int layoutContents(int w, int h) {
        super.layoutContents(w, h);
        TextItem textLabel = this.createLabel(this.text);
        String promptText = this.okLabel;
        int width = this.width;
        int itemCount = this.items.length;
        ButtonSpec[] options = this.options;
        BoxButton promptButton = new BoxButton(width, promptText, new ConditionalTask(this, itemCount, this, options));
        BoxLayout promptLayout = new BoxLayout(0, 0, this.width, promptButton.getHeight2(), 0, 1);
        promptLayout.addChild(promptButton);
        if (this.cancelLabel != null) {
            BoxButton cancelButton = new BoxButton(this.width, this.cancelLabel, new ConfirmInputAction(this, this));
            promptLayout.addChild(cancelButton);
        }
        SceneNode fieldsLayout = new BoxLayout(0, 0, this.width, 0, 1);
        fieldsLayout.addChild(textLabel);
        fieldsLayout.addChild(new Spacer(this.width, halfRow));
        for (int i = 0; i < this.items.length; ++i) {
            this.items[i].setSize2(this.width, 0);
            fieldsLayout.addChild(this.items[i]);
        }
        fieldsLayout.addChild(new Spacer(this.width, halfRow << 1));
        int maxFieldsHeight = Math.min(fieldsLayout.getHeight2(), this.contentHeight - promptLayout.getHeight2());
        ScrollPane container = new ScrollPane(this.width, maxFieldsHeight);
        container.setPosition(0, this.height);
        container.addChild(fieldsLayout);
        this.addChild(container);
        this.height += container.getHeight2();
        BottomBar footer = new BottomBar(promptLayout.getWidth2(), promptLayout.getHeight2());
        footer.addChild(promptLayout);
        footer.setPosition(0, this.height);
        this.addChild(footer);
        this.height += footer.getHeight2();
        return this.width / this.height;
    }

    @Override
    public final String toString() {
        return "inputbox";
    }
}
