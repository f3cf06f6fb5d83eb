package com.jalrorel.sdk.android;

/**
 * General purpose container that exposes a single-axis
 * layout.
 */
public final class BoxLayout extends SceneNode {

	private int direction;
	private int mode;

	public BoxLayout(int x, int y, int w, int h, int align) {
		this(x, y, w, h, 1, 0);
	}

	public BoxLayout(int x, int y, int w, int h, int layout, int mode) {
		super(w, h);
		setPosition(x, y);
		direction = layout;
		this.mode = mode;
	}

	private void layoutChildren() {
		SceneNode uiItems[] = getChildren();
		if (uiItems.length == 0) {
			return;
		}
		removeAllChildren();
		int cellWidth = width / uiItems.length;
		int cellHeight = height / uiItems.length;
		int x = 0;
		int y = 0;

		for (int i = 0; i < uiItems.length; i++) {
			if (direction == 0) {
				uiItems[i].setSize2(cellWidth, uiItems[i].height);
			} else if (direction == 1) {
				uiItems[i].setSize2(width, uiItems[i].height);
			}
			uiItems[i].setPosition(x, y);

			if (direction == 0) {
				x += cellWidth;
			} else if (direction == 1) {
				y += cellHeight;
			}
			super.addChild(uiItems[i]);
		}
		uiItems = getChildren();
	}

	@Override
	public final void addChild(SceneNode item) {
		super.addChild(item);
		if (mode == 0) {
			if (direction == 0) {
				item.setPosition(width, item.getHeight());
				width += item.getWidth2();
			} else if (direction == 1) {
				item.setPosition(item.getWidth(), height);
				height += item.getHeight2();
			}
		} else if (mode == 1) {
			layoutChildren();
		}
	}

	@Override
	public final void setSize2(int w, int h) {
		if (mode == 1) {
			super.setSize2(w, h);
			layoutChildren();
		}
	}

	@Override
	public final boolean isSelectable() {
		return this.state.visible;
	}

	@Override
	public final String toString() {
		return "layout" + mode;
	}
}
