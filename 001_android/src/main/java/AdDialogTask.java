/*
 * Builds and shows the ad dialog on the UI thread for an AdBanner: a non-cancelable dialog holding
 * the message, an HtmlView banner for the game name, and the button row. When online, the skip
 * button starts disabled. A one-shot Timer runs a UiTimerTask after 5000 ms, and RefreshTask,
 * reached through that task, turns the button back on.
 */
import android.app.Dialog;
import android.util.Log;

import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.android.HtmlView;
import com.jalrorel.sdk.android.WebViewFactory;

import java.util.Timer;

class AdDialogTask implements Runnable {

        final AdBanner owner;

        AdDialogTask(AdBanner owner) {
            this.owner = owner;
        }

        public void run() {
            owner.dialog = new Dialog(AppCtrl.context);
            owner.dialog.setTitle("Advertisement");
            owner.dialog.getWindow().setFlags(256, 256);
            // Back and outside touches can't close it; KeyBlocker also receives the dialog's key
            // events.
            owner.dialog.setCancelable(false);
            owner.dialog.setContentView(owner.contentLayout);
            owner.dialog.show();

            owner.contentLayout.addView(owner.messageView);

            HtmlView bannerView = WebViewFactory.createView(AppCtrl.context, owner.gameName, (byte) 0, 60);

            owner.contentLayout.addView(bannerView);
            // on the UI thread: a button's state animator can't start on the game thread
            if (owner.online) {
                owner.skipButton.setEnabled(false);
            }
            owner.contentLayout.addView(owner.buttonLayout);
            owner.dialog.setOnKeyListener(new KeyBlocker(this));
            Log.i("IA_CONTENT_NAME", owner.gameName);
            final Timer t = new Timer();
            t.schedule(new UiTimerTask(this) {
                public void run() {
                    super.run();
                    // Cancelling after the single run ends the Timer's background thread.
                    t.cancel();
                }
            }, 5000);
        }

}
