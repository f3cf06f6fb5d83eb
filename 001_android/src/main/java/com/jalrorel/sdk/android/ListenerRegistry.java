package com.jalrorel.sdk.android;

import java.util.Stack;

public final class ListenerRegistry {

	public Stack[] listeners;

	public ListenerRegistry() {
		listeners = new Stack[6];
		for (int i = 0; i < listeners.length; i++) {
			listeners[i] = new Stack();
		}
	}

	public final void addListener(int id, ResultListener l) {
		synchronized (listeners) {
			if (l != null) {
				listeners[id].push(l);
				String s = "addListener(): id = "  + id;
			}
		}
	}

	public final void callListener(int id, Object arg) {
		synchronized (listeners) {
			if (listeners[id].size() > 0) {
				((ResultListener)listeners[id].peek()).onResult(arg);
				String s = "callListener(): id = " + id + ", arg = " + arg;
			}
		}
	}
}
