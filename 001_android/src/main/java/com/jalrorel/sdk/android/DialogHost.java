package com.jalrorel.sdk.android;

import android.app.AlertDialog;

/** Asks for a text in a dialog and waits for the answer (called off the UI thread). */
final class DialogHost {
    static AlertDialog dialog = null;
    static String inputText = null;
    private boolean done = false;

    static void finish(DialogHost host, boolean unused) {
        synchronized (host) {
            host.done = true;
            host.notifyAll();
        }
    }

    String showInput(String text, String title, int maxLength, boolean password) {
        inputText = null;
        AppCtrl.context.runOnUiThread(new TextInputDialog(this, title, maxLength, text, password, new String[] { "OK", "Cancel" }));
        synchronized (this) {
            while (!done) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        return inputText != null ? inputText : text;
    }
}
