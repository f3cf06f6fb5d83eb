package com.jalrorel.sdk.android;

/**
 * Bar drawn from sprite frames behind its children.
 */
public final class BottomBar extends SceneNode {

	public BottomBar(int w, int h) {
		super(w, h);
	}

	@Override
	public final void draw(DrawContext c) {
		int halfHeight = height >> 1;
		SpriteRenderer.drawFrameAt(c.canvas, 0, halfHeight, 1, 0, 10);
		SpriteRenderer.drawFrameAt(c.canvas, width, halfHeight, 2, 0, 6);
		SpriteRenderer.drawFrameRow(c, 3, 0, 0, halfHeight, width, 6);
		super.draw(c);
	}

	@Override
	public final boolean isSelectable() {
		return this.state.visible;
	}

}
