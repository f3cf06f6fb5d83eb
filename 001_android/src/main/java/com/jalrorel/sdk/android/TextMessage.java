package com.jalrorel.sdk.android;

/** Notice with an OK button that only closes it. */
public final class TextMessage extends LabeledBox implements Task {
    private final String text;

    public TextMessage(String title, String text) {
        super(title);
        this.text = text == null ? "" : text;
    }

    @Override
    public final int layoutContents(int w, int h) {
        super.layoutContents(w, h);
        BoxLayout body = new BoxLayout(0, 0, this.width, 0, 1);
        body.addChild(this.createLabel(this.text));
        BoxLayout buttons = new BoxLayout(0, 0, this.width, 0, 1);
        buttons.addChild(new BoxButton(this.width, Localizer.get(Localizer.OK), this));
        return this.addBody(body, buttons);
    }

    @Override
    public final boolean execute() {
        ScreenManager.instance.popScreen(this);
        return true;
    }

    @Override
    public final boolean isAsync() {
        return this.execute();
    }

    @Override
    public final void onClose() {
    }
}
