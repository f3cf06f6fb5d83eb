package com.jalrorel.sdk.android;

public final class DelegatingAction implements Action
{
	private Screen screen;
	private ScreenManager dispatcher;

	public DelegatingAction(NativeUi ui, ScreenManager dispatcher, Screen screen) {
		this.dispatcher = dispatcher;
		this.screen = screen;
	}

	@Override
	public final void dispose() {
		dispatcher.popScreen(screen);
	}
}
