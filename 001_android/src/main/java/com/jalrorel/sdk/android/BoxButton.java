/*
 * Fixed-height button that insets its text by half an icon width. It remembers whether a type 1
 * event arrived and runs its Task listener on the type 2 event that follows. Event types it does
 * not handle go to the parent frame.
 */
package com.jalrorel.sdk.android;

public final class BoxButton extends FrameNode {
    
    private static final int halfIconWidth;
    public static final int rowHeight;
    private boolean pressed;
    private Task listener;
    
    public BoxButton(final int buttonWidth, final String text, final Task listener) {
        super(buttonWidth, BoxButton.rowHeight, new TextBlock(text, TextRendererCache.getRenderer(DisplayProfile.getSansFontPath()), halfIconWidth, 0, buttonWidth - halfIconWidth, BoxButton.rowHeight, 96));
        this.pressed = false;
        this.setFrames(ThemeHolder.getInstance().getFrames());
        this.listener = listener;
    }
    
    /**
     * Empty, so resize requests leave the button at the size its constructor gave it.
     */
    @Override
    public final void setSize(final int w, final int h) {
    }
    
    @Override
    public final boolean routeEvent(final UiEvent uiEvent) {
        boolean handled = false;
        // A type 5 event counts only with this extra value and a listener present, and the
        // listener's isAsync result decides whether it is consumed.
        if (uiEvent.type == 5) {
            if (uiEvent.extra == 1048560 && this.listener != null) {
                handled = this.listener.isAsync();
            }
        } else if (uiEvent.type == 1) {
            this.pressed = true;
        } else if (uiEvent.type == 2) {
            // The listener runs only after a type 1 event has set pressed; pressed is cleared
            // either way.
            handled = this.pressed && this.listener != null && this.listener.execute();
            this.pressed = false;
        } else if (uiEvent.type == 13) {
            this.pressed = false;
            handled = true;
        } else {
            handled = super.routeEvent(uiEvent);
        }
        return handled;
    }
    
    @Override
    public final String toString() {
        return "boxbutton";
    }
    
    static {
        halfIconWidth = FixedSprite.create2(12, 2).getWidth() >> 1;
        rowHeight = FixedSprite.create2(13, 0).getHeight();
    }
}
