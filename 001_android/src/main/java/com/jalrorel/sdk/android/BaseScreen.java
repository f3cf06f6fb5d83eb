package com.jalrorel.sdk.android;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Screen shown as an Android dialog (J2ME Screen).
 * Every change of the dialog is a request that DialogUpdater runs on the UI thread.
 */
public class BaseScreen extends Component {

    public static String[] settingValues = null;

    Dialog dialog = null;
    Drawable icon = null;
    String title = null;
    ScrollView scrollView = null;
    LinearLayout rootLayout = null;
    LinearLayout buttonBar = null;
    LinearLayout contentLayout = null;
    int requestType = 0;
    Object requestArg = null;
    byte requestState = 0;

    public BaseScreen() {
        this(true, false);
    }

    public BaseScreen(boolean hasTitle, boolean hasInBack) {
        request(1, new Boolean[] { Boolean.valueOf(hasTitle), Boolean.valueOf(hasInBack) });
    }

    final synchronized void setRequestState(byte state) {
        requestState = state;
        notifyAll();
    }

    private synchronized void waitIdle() {
        while (requestState != 0) {
            try {
                wait();
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** runs a request on the UI thread and waits until it is done */
    protected final void request(int type, Object arg) {
        synchronized (this) {
            if (requestState != 0 && Looper.myLooper() == Looper.getMainLooper()) {
                // the UI thread can't wait for an updater posted to itself: run the pending request here
                new DialogUpdater(this, this).run();
            }
            waitIdle();
            requestType = type;
            requestArg = arg;
            requestState = 1;
        }
        DialogUpdater updater = new DialogUpdater(this, this);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            updater.run();
            return;
        }
        AppCtrl.context.runOnUiThread(updater);
        waitIdle();
    }

    protected void onDialogCreated() {
    }

    protected void handleRequest(int type, Object arg) {
    }

    @Override
    public void setLabel(String s) {
        super.setLabel(s);
        title = s;
        if (dialog != null) {
            request(4, s);
        }
    }

    public void addChild(Command c) {
        request(5, c);
    }

    public void removeChild(Command c) {
        request(6, c);
    }

    public void setBackground(Background l) {
        setStyle(l);
    }

    @Override
    protected void onFocusGained() {
        request(2, null);
    }

    @Override
    protected void onFocusLost() {
        request(3, null);
    }
}
