package com.jalrorel.sdk.android;

/** News articles, title and text of each; closing reports them as read. */
public final class ArticleList extends LabeledBox implements Task {
    private SerializableRecord[] items = new SerializableRecord[0];

    public ArticleList() {
        super(null);
    }

    public final void setItems(SerializableRecord[] items) {
        this.items = items;
    }

    @Override
    public final int layoutContents(int w, int h) {
        super.layoutContents(w, h);
        BoxLayout body = new BoxLayout(0, 0, this.width, 0, 1);
        for (int i = 0; i < this.items.length; ++i) {
            body.addChild(this.createLabel(this.items[i].label == null ? "" : this.items[i].label));
            if (this.items[i].url != null) {
                body.addChild(this.createLabel(this.items[i].url));
            }
            body.addChild(new Spacer(this.width, this.halfRow));
        }
        BoxLayout buttons = new BoxLayout(0, 0, this.width, 0, 1);
        buttons.addChild(new BoxButton(this.width, Localizer.get(Localizer.OK), this));
        return this.addBody(body, buttons);
    }

    @Override
    public final boolean execute() {
        NativeUi.dispatchEvent(0, this.items);
        ScreenManager.instance.popScreen(this);
        return true;
    }

    @Override
    public final boolean isAsync() {
        return this.execute();
    }

    @Override
    public final void onClose() {
        NativeUi.destroyListener(0);
    }
}
