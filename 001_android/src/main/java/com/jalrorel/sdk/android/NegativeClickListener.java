/*
 * Negative button of the text-input dialog: sets DialogHost.inputText to null, closes the dialog
 * and calls DialogHost.finish.
 */
package com.jalrorel.sdk.android;

import android.content.DialogInterface;

final class NegativeClickListener implements DialogInterface.OnClickListener 
{
	NegativeClickListener(TextInputDialog owner)
	{
		this.owner = owner;
	}
	
    public final void onClick(DialogInterface dialog, int which) 
    {
		DialogHost.inputText = null;			
    	dialog.cancel();
    	DialogHost.finish(owner.owner, false);
    }
	private TextInputDialog owner;
};
