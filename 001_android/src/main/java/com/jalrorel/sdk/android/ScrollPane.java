package com.jalrorel.sdk.android;

public final class ScrollPane
extends SceneNode {
    private SceneNode content;
    private int scrollOffset;
    private int contentHeight;
    private int lastScroll;
    private boolean dragging;

    public ScrollPane(int w, int h) {
        super(w, h);
    }

    @Override
    public final void addChild(SceneNode item) {
        if (this.content == null) {
            super.addChild(item);
            this.content = item;
            this.contentHeight = item.getHeight2();
        }
    }

    @Override
    public final void draw(DrawContext ctx) {
        ctx.saveClip(0, 0, this.width, this.height);
        super.draw(ctx);
        if (this.contentHeight > this.height && (this.lastScroll != this.scrollOffset || this.dragging)) {
            int thumbHeight = ViewUtils.fractionOf(this.height, ViewUtils.percent(this.contentHeight, this.height));
            int thumbY = this.scrollOffset != 0 ? ViewUtils.fractionOf(this.height, ViewUtils.percent(this.contentHeight, Math.abs(this.scrollOffset))) : 0;
            SpriteRenderer.drawFrameColumn(ctx, 29, 0, this.width, thumbY, thumbHeight, 20);
            this.lastScroll = this.scrollOffset;
        }
        ctx.restoreClip();
    }

    @Override
    public final boolean routeEvent(UiEvent event) {
        boolean result = true;
        if (event.type == 3) {
            if (this.contentHeight > this.height) {
                this.scrollOffset = -event.dy + this.scrollOffset;
                this.scrollOffset = Math.max(-(this.contentHeight - this.height), this.scrollOffset);
                this.scrollOffset = Math.min(0, this.scrollOffset);
                this.content.state.originY = this.scrollOffset;
            }
        } else {
            if (event.type == 1) {
                this.dragging = true;
            } else if (event.type == 2 || event.type == 11) {
                this.dragging = false;
            }
            result = super.routeEvent(event);
        }
        return result;
    }

    @Override
    public final boolean isSelectable() {
        return true;
    }

    @Override
    public final String toString() {
        return "scroll";
    }
}
