/*
 * Consumes every key event sent to the dialog by always returning true, so no key reaches the
 * dialog's own key handling.
 */
package com.jalrorel.sdk.android;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DialogKeyListener implements DialogInterface.OnKeyListener {

    DialogKeyListener(GameActivity host) {
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return true;
    }
}
