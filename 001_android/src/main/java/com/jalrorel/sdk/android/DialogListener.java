package com.jalrorel.sdk.android;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** Keys and buttons of the dialog UiTask shows. */
final class DialogListener implements DialogInterface.OnKeyListener, DialogInterface.OnClickListener {

    @Override
    public final boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        UiTask.dialog = null;
        UiTask.pending = false;
    }
}
