package com.jalrorel.sdk.android;

/**
 * Basic text node.  Serves as a wrapper for a text model.
 */
public final class TextItem extends SceneNode {
	TextBlock textModel;

	public TextItem(TextBlock tm) {
		super(tm.getTotalWidth(), tm.getTotalHeight());
		this.textModel = tm;
	}

	public TextItem(CharMappedRenderer fnt, int w, String text, int align) {
		super(w, 0);
		textModel = new TextBlock(text, fnt, w, align);
		height = textModel.getTotalHeight();
	}

	/**
	 * Convenience constructor that works with a default alignment.
	 */
	public TextItem(CharMappedRenderer fnt, int w, String text) {
		super(w, 0);
		textModel = new TextBlock(text, fnt, w, 10);
		height = textModel.getTotalHeight();
	}

	@Override
	public final void draw(DrawContext c) {
		c.drawItem(textModel);
	}

	@Override
	public final void setSize2(int w, int h) {
		textModel.reflow(w, h);
	}

	@Override
	public final boolean isSelectable() {
		return this.state.visible;
	}

	@Override
	public final int getWidth2() {
		return textModel.getTotalWidth();
	}

	@Override
	public final int getHeight2() {
		return textModel.getTotalHeight();
	}

	@Override
	public final String toString() {
		return "gtext";
	}
}
