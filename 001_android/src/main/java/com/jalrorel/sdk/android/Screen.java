/*
 * Base for full screens run by the shared ScreenManager. A new screen starts hidden. show asks the
 * manager to resize it, sends menuItems and marks it active. hide makes the manager drop focus,
 * sends pendingItems and marks it inactive. Subclasses supply onResize.
 */
package com.jalrorel.sdk.android;

public abstract class Screen extends SceneNode implements Closable, Sizable,
		LayoutItem {

	public Screen() {
		super(1, 1);
		// allocated and not kept
		new OrderedTable();
		manager = ScreenManager.instance;
		focusable = true;
		// hide calls into manager, so the manager must be assigned before this call.
		this.hide();
	}

	@Override
	public final void show() {
		manager.resizeScreen(this);
		dispatchMessage(menuItems, null);
		state.active = true;
	}

	@Override
	public final void forward(UiEvent evt) {
		if (evt.consumed) {
			if (this.manager != null) {
				evt.target = this.manager;
			}
		} else {
			routeToChild(evt);
		}
	}

	@Override
	public final void hide() {
		manager.detachScreen(this);
		dispatchMessage(pendingItems, null);
		state.active = false;
	}

	public boolean onPointerDrag(int deltaX, int deltaY) {
		return false;
	}

	public abstract void onResize(int w, int h);

	public ScreenManager manager = null;
	public OrderedTable menuItems = new OrderedTable();
	private OrderedTable pendingItems = new OrderedTable();
	public boolean focusable;
}
