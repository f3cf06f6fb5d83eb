/*
 * A toggle widget made of a sprite frame from SpriteRenderer followed by a text label, sized in
 * the constructor from the frame and label metrics. Input arrives as a press and release pair
 * through routeEvent. The armed flag links the two, so only a release that follows a press toggles
 * the state and fires the listener. draw reads the checked flag to pick the frame, so changes from
 * setChecked or routeEvent show on the next draw.
 */
package com.jalrorel.sdk.android;

public final class CheckBox extends SceneNode implements Sizable, LayoutItem {
    private boolean checked;
    private TextItem labelView;
    private Task listener;
    private int flags;
    private boolean armed;

    public CheckBox(final String text, final Task callback) {
        this(text, callback, 16);
    }

    /**
     * The gap between frame and label is a third of the frame width. With a 30-pixel frame the
     * margin is 10, the label starts at x 40 and is centred vertically on half the frame height,
     * and the box height is the taller of label and frame.
     */
    private CheckBox(String label, Task listener, int flags) {
        super(0, 0);
        labelView = null;
        this.listener = null;
        this.flags = 0;
        armed = false;
        final int widgetWidth = SpriteRenderer.getFrameWidth(flags, 0);
        final int widgetHeight = SpriteRenderer.getFrameHeight(flags, 0);
        final int margin = widgetWidth / 3;
        CharMappedRenderer font = TextRendererCache.getRenderer(DisplayProfile.getMainFontPath());
        int labelWidth = font.measureWidth(label) + margin;
        labelView = new TextItem(new TextBlock(label, font, labelWidth, 10));
        width = widgetWidth + margin + labelView.width;
        labelView.alignTo(widgetWidth + margin, widgetHeight >> 1, 8);
        height = Math.max(labelView.getHeight2(), widgetHeight);
        setPosition(0, 0);
        this.listener = listener;
        this.flags = flags;
    }

    public CheckBox(String label, Task listener, int flags, byte variant) {
        this(label, listener, 28);
    }

    @Override
    public final void setSize(int width, int height) {
        checked = !checked;
    }

    @Override
    public final void broadcast(Visitor visitor) {
        visitor.visit(this);
    }

    @Override
    public final void draw(DrawContext context) {
        // Frame part 0 is drawn while unchecked and part 1 while checked.
        SpriteRenderer.drawFrameParts(context.canvas, 0, 0, flags, !checked ? 0 : 1);
        context.drawItem(labelView);
    }

    public final void setChecked(final boolean checked) {
        this.checked = checked;
    }

    public final boolean isChecked() {
        return checked;
    }

    @Override
    public final boolean routeEvent(UiEvent event) {
        boolean handled = true;
        // Event type 1 only arms the box and returns false, so the caller still sees the event as
        // unhandled.
        if (event.type == 1) {
            armed = true;
            handled = false;
        } else if (event.type == 2) {
            if (armed) {
                checked = !checked;
                if (listener != null) {
                    listener.execute();
                }
            } else {
                handled = false;
            }
            armed = false;
        } else if (event.type == 13) {
            armed = false;
        } else {
            handled = super.routeEvent(event);
        }
        return handled;
    }

    @Override
    public final boolean isSelectable() {
        // Selection follows visibility, so a hidden box cannot be selected.
        return state.visible;
    }

    @Override
    public final String toString() {
        return "checkbox";
    }
}
