package com.jalrorel.sdk.android;

public interface Bridge
{
	public Action createTexture(int index, int removedSlot, int difficulty, int removedTypeConfirmed, int removedEngine, ResultListener onSuccess, ResultListener onError);
	public Action createItems(int removedOpt2, SerializableRecord[] records, ResultListener callback);
	public Action createDialog(String action, String title, ButtonSpec[] buttons, Endpoint success, Endpoint failure, ResultListener onResult);
	public Action createMenu(String removedDescription, String title, Endpoint[] items, int difficulty, ResultListener onSelect);
	public Action createOverlay(String type, String title, Endpoint[] items, boolean removedFiles, Endpoint description, Endpoint seek, ResultListener listener);
	public void setSize(int width, int height);
	public void setListener(Canvas listener);
	public void setEnabled(boolean enabled);
	public boolean isReady();
	public boolean hasFlag(int flag, int status, int mask);
	public boolean isPaused();
	public boolean canSpend(int removedSlot, int difficulty);
	public boolean isRunning();
	public void release();
	public boolean isActive();
}
