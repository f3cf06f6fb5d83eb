/*
 * Handles the keyboard Done action in the text-input dialog. It stores the text in
 * DialogHost.inputText, hides the keyboard, closes DialogHost.dialog and reports through
 * DialogHost.finish.
 */
package com.jalrorel.sdk.android;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

final class EditorActionListener implements TextView.OnEditorActionListener
{
	EditorActionListener(TextInputDialog owner, EditText editText)
	{
		this.owner = owner;
		this.editText = editText;
	}
	
	public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) 
	{
		if (actionId == EditorInfo.IME_ACTION_DONE)
		{
			DialogHost.inputText = editText.getText().toString();
			((InputMethodManager)AppCtrl.context.getSystemService("input_method")).hideSoftInputFromWindow(editText.getWindowToken(), 0);
			DialogHost.dialog.cancel();
			DialogHost.finish(owner.owner, false);
		}
		// Returning false lets the system also apply its default handling for the action.
		return false;
	}	
	
	private TextInputDialog owner;
	private EditText editText;
}
