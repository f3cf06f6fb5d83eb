/*
 * Base node of the scene tree. Its state slot holds the origin and visibility while width and
 * height hold the size, so getWidth and getHeight return the origin and getWidth2 and getHeight2
 * return the size. Children kept in a synchronized Vector are drawn, resized and offered events in
 * insertion order. Separately, deliver and routeToChild walk the hitChildren slots for pointer
 * events and finally dispatch to the MessageHandlers in handlers.
 */
package com.jalrorel.sdk.android;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class SceneNode implements EventTarget, LayoutItem {

    public OrderedTable hitChildren = new OrderedTable();
    private SceneNode parent = null;
    public OrderedTable handlers = new OrderedTable();
    public ComponentSlot state;
    private Vector children;
    protected int width;
    protected int height;

    public SceneNode(int w, int h) {
        new OrderedTable();
        this.state = new ComponentSlot(this, 0, 0, "ROOT");
        this.children = new Vector();
        this.width = w;
        this.height = h;
    }

    /**
     * Bits combine: 1 centres and 2 right-aligns on x, and 8 centres and 32 bottom-aligns on y. A
     * node 200 by 100 with alignment 9 at (240,160) is placed at (140,110).
     */
    public final void alignTo(int x, int y, int alignment) {
        if ((alignment & 1) == 1) {
            x -= this.getWidth2() >> 1;
        }
        if ((alignment & 2) == 2) {
            x -= this.getWidth2();
        }
        if ((alignment & 8) == 8) {
            y -= this.getHeight2() >> 1;
        }
        if ((alignment & 32) == 32) {
            y -= this.getHeight2();
        }
        this.setPosition(x, y);
    }

    public void addChild(final SceneNode node) {
        synchronized (this.children) {
            this.children.addElement(node);
        }
    }

    public void broadcast(final Visitor visitor) {
        synchronized (this.children) {
            final Enumeration elements = this.children.elements();
            while (elements.hasMoreElements()) {
                ((SceneNode) elements.nextElement()).broadcast(visitor);
            }
        }
    }

    @Override
    public void draw(final DrawContext drawContext) {
        synchronized (this.children) {
            final Enumeration elements = this.children.elements();
            while (elements.hasMoreElements()) {
                final SceneNode sceneNode = (SceneNode) elements.nextElement();
                // Each child is drawn shifted by its own origin, and the shift is undone before
                // the next child.
                drawContext.translate(sceneNode.getWidth(), sceneNode.getHeight());
                sceneNode.draw(drawContext);
                drawContext.restoreTranslation();
            }
        }
    }

    public final void dispatchMessage(final OrderedTable orderedTable, final Hashtable hashtable) {
        final Enumeration elements = orderedTable.values().elements();
        while (elements.hasMoreElements()) {
            ((MessageHandler) elements.nextElement()).handleMessage(this, hashtable);
        }
    }

    public boolean routeEvent(final UiEvent uiEvent) {
        synchronized (this.children) {
            final Enumeration elements = this.children.elements();
            // The event is made local to this node by subtracting its origin; children then test
            // it against their own origin and size in these coordinates.
            uiEvent.x -= this.getWidth();
            uiEvent.y -= this.getHeight();
            while (elements.hasMoreElements()) {
                final SceneNode sceneNode = (SceneNode) elements.nextElement();
                boolean handled;
                switch (uiEvent.type) {
                    case 1:
                    case 2:
                    case 3:
                    case 9:
                    case 11:
                        // Types 1, 2, 3, 9 and 11 go only to children whose rectangle holds the
                        // point; 4, 5, 6 and 13 go to each child in turn; other types reach none.
                        handled = (ViewUtils.contains(uiEvent.x, uiEvent.y, sceneNode.getWidth(), sceneNode.getHeight(), sceneNode.getWidth2(), sceneNode.getHeight2())) && sceneNode.routeEvent(uiEvent);
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 13:
                        handled = sceneNode.routeEvent(uiEvent);
                        break;
                    default:
                        handled = false;
                        break;
                }
                // The first child that handles the event ends the walk and the local coordinates
                // are kept; only an unhandled event has its coordinates restored.
                if (handled) {
                    return true;
                }
            }
            uiEvent.x += this.getWidth();
            uiEvent.y += this.getHeight();
            return false;
        }
    }

    public void setSize2(int width, int height) {
        // Every child gets this node's width and height, recursively.
        this.width = width;
        this.height = height;
        synchronized (this.children) {
            final Enumeration elements = this.children.elements();
            while (elements.hasMoreElements()) {
                ((SceneNode) elements.nextElement()).setSize2(width, height);
            }
        }
    }

    public final void deliver(final UiEvent uiEvent) {
        // An event aimed at this node is wrapped under ARG_MSG and passed to every registered
        // handler; anything else goes down through forward.
        if (uiEvent.target == this) {
            final Hashtable<String, UiEvent> dispatchTable = new Hashtable<String, UiEvent>();
            dispatchTable.put("ARG_MSG", uiEvent);
            this.dispatchMessage(this.handlers, dispatchTable);
            return;
        }
        this.forward(uiEvent);
    }

    public void show() {
        this.state.visible = true;
    }

    public final void setPosition(int originX, int originY) {
        this.state.originX = originX;
        this.state.originY = originY;
    }

    public void forward(final UiEvent uiEvent) {
        this.routeToChild(uiEvent);
    }

    public void hide() {
        this.state.visible = false;
    }

    public final void routeToChild(final UiEvent uiEvent) {
        final Vector values = this.hitChildren.values();
        // For types 1, 2 and 3 the slots are scanned from last to first, so later slots are hit
        // first; the first visible one that contains the point gets the event in its own
        // coordinates, which are restored afterwards.
        if (uiEvent.type == 1 || uiEvent.type == 2 || uiEvent.type == 3) {
            int i = values.size() - 1;
            while (i >= 0) {
                final ComponentSlot componentSlot = (ComponentSlot) values.elementAt(i);
                if (componentSlot.component != null && componentSlot.component.state.visible && ViewUtils.contains(uiEvent.x, uiEvent.y, componentSlot.originX, componentSlot.originY, componentSlot.component.getWidth2(), componentSlot.component.getHeight2())) {
                    uiEvent.x -= componentSlot.originX;
                    uiEvent.y -= componentSlot.originY;
                    componentSlot.component.deliver(uiEvent);
                    uiEvent.x += componentSlot.originX;
                    uiEvent.y += componentSlot.originY;
                    return;
                }
                --i;
            }
        }
        // No slot took the event, so this node becomes the target and its own handlers receive it.
        uiEvent.target = this;
        this.deliver(uiEvent);
    }

    public int getWidth2() {
        return this.width;
    }

    @Override
    public int getWidth() {
        return this.state.originX;
    }

    @Override
    public int getHeight() {
        return this.state.originY;
    }

    public int getHeight2() {
        return this.height;
    }

    public final void removeAllChildren() {
        synchronized (this.children) {
            this.children.removeAllElements();
        }
    }

    public final SceneNode[] getChildren() {
        synchronized (this.children) {
            // Returns a copy, so callers can iterate without holding the lock.
            final SceneNode[] array = new SceneNode[this.children.size()];
            this.children.copyInto(array);
            return array;
        }
    }

    @Override
    public String toString() {
        return "gnode";
    }
}
