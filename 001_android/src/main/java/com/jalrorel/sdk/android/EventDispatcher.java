package com.jalrorel.sdk.android;

/** Hands the activity's state changes to the running MIDlet. */
final class EventDispatcher {

	/** 1 starts or resumes the MIDlet, 2 pauses it */
	static void postEvent(int state) {
		AppBase owner = UiTask.owner;
		if (owner != null) {
			owner.changeState(state);
		}
	}

	static void shutdown(boolean unconditional) {
		try {
			UiTask.owner.recover(unconditional);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
