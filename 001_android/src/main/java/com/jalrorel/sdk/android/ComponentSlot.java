package com.jalrorel.sdk.android;

/**
 * Holds a component together with its origin and visibility flag.
 */
public final class ComponentSlot {
    public SceneNode component;
    public int originX;
    public int originY;

    public boolean visible = true;
    public boolean active;

	public ComponentSlot(SceneNode node, int align, int valign, String name) {
        component = node;
        originX = 0;
        originY = 0;
    }
}
