package com.jalrorel.sdk.android;

public final class Spacer
extends SceneNode {
    public Spacer(int w, int h) {
        super(w, h);
    }

    @Override
    public final void draw(DrawContext ctx) {
    }

    @Override
    public final boolean isSelectable() {
        return false;
    }
}
