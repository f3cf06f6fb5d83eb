package com.jalrorel.sdk.android;

public interface LayoutItem {
    public void draw(DrawContext ctx);

    public boolean isSelectable();

    public int getWidth();

    public int getHeight();
}
