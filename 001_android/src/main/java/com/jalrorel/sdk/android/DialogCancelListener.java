/*
 * Cancels the dialog held in GameActivity's shared static field when a dialog button is clicked,
 * then clears that field and marks dialogs as hidden.
 */
package com.jalrorel.sdk.android;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {

    DialogCancelListener(GameActivity host) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        GameActivity.activeDialog.cancel();
        GameActivity.activeDialog = null;
        GameActivity.setDialogVisible(false);
    }
}
