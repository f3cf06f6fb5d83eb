/*
 * Lets the user pick a contact's phone number off the UI thread and writes it into the form's edit
 * text. doInBackground launches a PICK intent on phone entries through AppCtrl.getActivityResult,
 * queries the returned URI and reads the first row; onPostExecute then sets the text.
 */
package com.jalrorel.sdk.android;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

final class PickPhoneTask extends AsyncTask
{
    
    private ContactPickHandler handler;
    
    PickPhoneTask(final ContactPickHandler handler) {
        super();
        this.handler = handler;
    }
    
    private static String pickPhoneNumber() {
        String number = null;
        try {
            final Intent result = AppCtrl.getActivityResult(new Intent("android.intent.action.PICK", ContactsContract.CommonDataKinds.Phone.CONTENT_URI));
            if (result != null) {
                final Cursor query = AppCtrl.context.getContentResolver().query(result.getData(), null, null, null, null);
                if (query != null && query.moveToFirst()) {
                    // data1 is the column that ContactsContract's Phone.NUMBER names.
                    number = query.getString(query.getColumnIndex("data1"));
                }
                else {
                    number = null;
                }
                query.close();
            }
        }
        catch (Exception ex) {
            // Failures are printed and give null; a null result, as when no intent comes back,
            // leaves the text field unchanged.
            ex.printStackTrace();
        }
        return number;
    }
    
    @Override
    protected final Object doInBackground(final Object[] array) {
        return pickPhoneNumber();
    }
    
    @Override
    protected final void onPostExecute(final Object o) {
        final String s = (String)o;
        if (s != null) {
            try {
                // Errors here, such as editText not yet created, are ignored.
                this.handler.form.editText.setText(s);
            }
            catch (Exception ex) {}
        }
    }
}
