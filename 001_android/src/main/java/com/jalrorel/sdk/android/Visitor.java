package com.jalrorel.sdk.android;

public interface Visitor {
	public void visit(MaskedTextField maskedTextField);
	public void visit(CheckBox checkBox);
}
