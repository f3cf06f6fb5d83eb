/*
 * When run, creates an EditText with the app context and stores it in the given form's editText
 * field.
 */
package com.jalrorel.sdk.android;

import android.widget.EditText;

final class EditTextCreator implements Runnable
{
    
    private Cache2 form;
    
    EditTextCreator(final Cache2 form) {
        super();
        this.form = form;
    }
    
    @Override
    public final void run() {
        this.form.editText = new EditText(AppCtrl.context);
    }
}
