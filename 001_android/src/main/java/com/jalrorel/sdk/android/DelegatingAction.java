package com.jalrorel.sdk.android;

public final class DelegatingAction implements Action
{
	private Screen command;
	private ScreenManager dispatcher;

	public DelegatingAction(NativeUi ui, ScreenManager dispatcher, Screen command) {
		this.dispatcher = dispatcher;
		this.command = command;
	}

	@Override
	public final void dispose() {
		dispatcher.popScreen(command);
	}
}
