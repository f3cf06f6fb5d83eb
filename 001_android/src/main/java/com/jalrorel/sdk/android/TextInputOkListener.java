/*
 * Positive button of the text-input dialog: stores the typed text in DialogHost.inputText, closes
 * the dialog and calls DialogHost.finish.
 */
package com.jalrorel.sdk.android;

import android.content.DialogInterface;
import android.widget.EditText;

final class TextInputOkListener implements DialogInterface.OnClickListener 
{
	TextInputOkListener(TextInputDialog owner, EditText editText)
	{
		this.owner = owner;
		this.editText = editText;
	}
    public final void onClick(DialogInterface dialog, int which)
    {
    	// Any exception is caught and dropped, so steps after the failing one do not run and
    	// nothing is reported.
    	try {
    		DialogHost.inputText = editText.getText().toString();
        	dialog.cancel();
        	DialogHost.finish(owner.owner, false);
    	} catch (Exception e)
    	{
    		
    	}
    }
	private TextInputDialog owner;
	private EditText editText;
}
