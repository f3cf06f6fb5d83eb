/*
 * When run, builds and shows the text-input dialog: one EditText limited to maxLength, optionally
 * masked as a password. Its OK button, negative button and Done key each report through
 * DialogHost. The dialog is stored in DialogHost.dialog so those listeners can close it.
 */
package com.jalrorel.sdk.android;

import android.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

final class TextInputDialog implements Runnable 
{
	TextInputDialog(DialogHost owner, String title, int maxLength, String initialText, boolean isPassword, String[] buttons)
	{
		this.owner = owner;
		this.title = title;
		this.maxLength = maxLength;
		this.initialText = initialText;
		this.password = isPassword;
		this.buttons = buttons;
	}
	
	public final void run()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(AppCtrl.context);
		if (title!=null) builder.setTitle(title);
		LinearLayout group = new LinearLayout(AppCtrl.context);
		group.setOrientation(LinearLayout.VERTICAL);
		
		EditText editText = new EditText(group.getContext());
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
		editText.setText(initialText);
		// Password mode keeps the text class and adds the password variation flag.
		editText.setInputType(password ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_CLASS_TEXT);
		editText.setOnEditorActionListener(new EditorActionListener(this, editText));
		group.addView(editText);
		builder.setView(group);

		builder.setOnCancelListener(new TextInputCancelListener(this, editText));

		// buttons needs at least two entries, and a null entry omits that button. With both null,
		// only the Done key closes the dialog here.
		if (buttons[0] != null) builder.setPositiveButton(buttons[0], new TextInputOkListener(this, editText));
		if (buttons[1] != null) builder.setNegativeButton(buttons[1], new NegativeClickListener(this));
		
		((InputMethodManager)AppCtrl.context.getSystemService("input_method")).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);						 // for keyboard
		
		DialogHost.dialog = builder.create();
		// Back presses and outside touches cannot dismiss it, so it closes through the listeners'
		// cancel() calls.
		DialogHost.dialog.setCancelable(false); 
		DialogHost.dialog.show();
	
	}
	
	/**
	 * Package-visible so the listeners can pass it to DialogHost.finish.
	 */
	final DialogHost owner;
	private String title;
	private String initialText;
	private int maxLength;
	private boolean password;
	private String[] buttons;

}; // TextInputDialog
