import android.app.Dialog;
import android.os.Looper;
import android.util.Log;

import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.android.cf;
import com.jalrorel.sdk.android.ew;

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
            owner.dialog.setCancelable(false);
            owner.dialog.setContentView(owner.contentLayout);
            owner.dialog.show();

            owner.contentLayout.addView(owner.messageView);

            cf behaviorView = ew.a(AppCtrl.context, owner.gameName, (byte) 0, 60);

            owner.contentLayout.addView(behaviorView);
            owner.contentLayout.addView(owner.buttonLayout);
            owner.dialog.setOnKeyListener(new KeyBlocker(this));
            Log.i("IA_CONTENT_NAME", owner.gameName);
            Timer t = new Timer();
            t.schedule(new UiTimerTask(this), 5000);
            Looper.loop();
        }

}
