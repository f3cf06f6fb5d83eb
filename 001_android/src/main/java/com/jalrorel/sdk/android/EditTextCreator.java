package com.jalrorel.sdk.android;

import android.widget.EditText;

final class EditTextCreator implements Runnable
{
    
    private TextInputForm form;
    
    EditTextCreator(final TextInputForm form) {
        super();
        this.form = form;
    }
    
    @Override
    public final void run() {
        this.form.editText = new EditText(AppCtrl.context);
    }
}
