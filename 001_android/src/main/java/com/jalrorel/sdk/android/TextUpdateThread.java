package com.jalrorel.sdk.android;

final class TextUpdateThread extends Thread {

	private MaskedTextField owner;

	TextUpdateThread(MaskedTextField owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		String newText = new DialogHost().showInput(owner.text,
			owner.labelItem.textModel.getText(),
			owner.mode, owner.masked);
		owner.setText(newText);
	}

}
