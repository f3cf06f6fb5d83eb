/*
 * Plain event record holding a type code, target, consumed flag, position, delta and one extra
 * int, built through three constructors that chain into the full one.
 */
package com.jalrorel.sdk.android;

public final class UiEvent {
    public int type;
    public EventTarget target;
    public boolean consumed;
    // context dependent value, e.g. key value
    public int extra;
    public int x;
    public int y;
    public int dx;
    public int dy;

    public UiEvent(EventTarget t, Screen originScene, EventTarget targetNode, boolean consumed, int type, int x, int y, int dx, int dy, int keyValue) {
        // The first argument and originScene are not stored, and type's initial 0 is overwritten
        // by the parameter.
        this.type = 0;
        target = targetNode;
        this.consumed = consumed;
        this.type = type;
        this.x = x;
        this.y = y;
        this.dx = dx;
        this.dy = dy;
        extra = keyValue;
    }

    public UiEvent(Screen component, int animTick, int keyCode) {
        // Builds a type 5 event with no target, zero coordinates and keyCode in extra.
        this(null, component, null, false, 5, 0, 0, 0, 0, keyCode);
    }

    public UiEvent(EventTarget t, Screen component, EventTarget targetNode, boolean consumed, int type, int x, int y, int keyValue) {
        // dx and dy are set to 0 and originScene to null.
        this(t, null, targetNode, consumed, type, x, y, 0, 0, keyValue);
    }
}
