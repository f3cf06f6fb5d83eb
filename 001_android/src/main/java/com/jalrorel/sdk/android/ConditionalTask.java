package com.jalrorel.sdk.android;

final class ConditionalTask implements Task {

	ConditionalTask(InputBox modal, int itemIndex,
			InputBox invokingPanel, ButtonSpec[] dest) {
		this.modal = modal;
		this.itemIndex = itemIndex;
		this.caller = invokingPanel;
		this.dest = dest;
	}

	@Override
	public final boolean execute() {
		StringCollector collector = new StringCollector(modal, itemIndex);
		caller.broadcast(collector);

		if (collector.allValid) {
			ButtonSpec[] dst = dest;
			String[] src = collector.values;
			for (int i = 0; i < src.length; i++)
			dst[i].value = src[i];
			NativeUi.dispatchEvent(5, dest);
			ScreenManager.instance.popScreen(caller);
		} else {
			String[] message = null;
			if (!ViewUtils.isEmpty(collector.firstValue)) {
				message = new String[] {collector.firstLabel, collector.firstValue};
			}
			if (message != null) {
				NativeUi.postMessage(message[0], message[1]);
			}
		}
		return true;
	}

	@Override
	public final boolean isAsync() {
		return false;
	}

	private InputBox modal;
	private int itemIndex;
	private InputBox caller;
	private ButtonSpec[] dest;
}
