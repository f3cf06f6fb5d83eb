/*
 * Declares what a UI backend must supply. Factories build an Action for textures, item lists,
 * dialogs, menus and overlays, and each reports back through ResultListener callbacks. The rest
 * are size, listener and enable setters, state queries such as isReady, isPaused, isRunning and
 * isActive, and release.
 */
package com.jalrorel.sdk.android;

public interface Bridge
{
	public Action createTexture(int slot, int x, int y, int anchor, int count, ResultListener pressListener, ResultListener closeListener);
	public Action createItems(int slot, SerializableRecord[] records, ResultListener callback);
	public Action createDialog(String title, String text, ButtonSpec[] buttons, Endpoint ok, Endpoint cancel, ResultListener onResult);
	public Action createMenu(String title, String text, Endpoint[] items, int focusedIndex, ResultListener onSelect);
	public Action createOverlay(String title, String text, Endpoint[] items, boolean exclusive, Endpoint ok, Endpoint cancel, ResultListener listener);
	public void setSize(int width, int height);
	public void setListener(Canvas canvas);
	public void setEnabled(boolean enabled);
	public boolean isReady();
	public boolean hasFlag(int type, int x, int y);
	public boolean isPaused();
	public boolean canSpend(int type, int keyCode);
	public boolean isRunning();
	public void release();
	public boolean isActive();
}
