/*
 * Hides the soft keyboard for the edit field whenever the text-input dialog is cancelled,
 * including the cancel() calls made by its button and Done handlers.
 */
package com.jalrorel.sdk.android;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class TextInputCancelListener implements DialogInterface.OnCancelListener 
{
	TextInputCancelListener(TextInputDialog owner, EditText editText)
	{
		this.editText = editText;
	}
	
	public final void onCancel(DialogInterface dialog)
	{
		((InputMethodManager)AppCtrl.context.getSystemService("input_method")).hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
	
	private EditText editText;
}
