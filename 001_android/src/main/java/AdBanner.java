/*
 * Shows a blocking advertisement dialog before play. The constructor first probes the network with
 * checkOnline, and that result picks the message and button text in buildLayout. showAndWait then
 * posts an AdDialogTask to the UI thread and polls the volatile dialogOpen flag until
 * DismissClickListener clears it. When the probe failed, the button reads Exit, and closing the
 * dialog ends the application through AppCtrl.
 */
import android.app.Dialog;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrorel.sdk.android.AppCtrl;

import java.net.HttpURLConnection;
import java.net.URL;

class AdBanner {

    LinearLayout contentLayout;
    LinearLayout buttonLayout;
    Button skipButton;
    TextView messageView;
    Dialog dialog;
    /**
     * Volatile because the click listener writes it on the UI thread while showAndWait polls it
     * from the waiting thread.
     */
    volatile boolean dialogOpen;
    String gameName = "JalroRel_WinGames4in1_Android";
    boolean online = false;
    // address asked by the online check; the setting points runs and tests at another machine
    static final String CHECK_URL_SETTING = "adbanner.checkUrl";

    public AdBanner(final String gameName) {
        // Must come before buildLayout, which reads online to choose the message and button texts.
        online = checkOnline();
        buildLayout();
        // A null or blank name keeps the default gameName, which AdDialogTask later passes to the
        // banner view.
        if (gameName != null && !gameName.trim().equals("")) {
            this.gameName = gameName;
        }
    }

    private void buildLayout() {
        DisplayMetrics dm = new DisplayMetrics();
        AppCtrl.context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The margin is a seventh of the screen width; for example, 700 px gives offset 100 and a
        // content minimum width of 600.
        int offset = dm.widthPixels / 7;
        contentLayout = new LinearLayout(AppCtrl.context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setMinimumWidth(dm.widthPixels - offset);
        messageView = new TextView(AppCtrl.context);
        if (online) {
            messageView.setText("We are able to provide you with a full free version of this game thanks to our sponsors. " + "Please support us by clicking on the banner. Banners can be removed by choosing 'Remove Ads' in the game's System menu");
        } else {
            messageView.setText("You have to be online for playing this game with Ads. Ads can be removed from the game's System menu," + " after that Internet connection is not required for playing the game.");
        }
        buttonLayout = new LinearLayout(AppCtrl.context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
        skipButton = new Button(AppCtrl.context);
        if (online) {
            skipButton.setText("Skip");
        } else {
            skipButton.setText("Exit");
        }
        // The button is a quarter of the screen width wide and an eighth tall; 800 px gives 200 by
        // 100.
        skipButton.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels >> 2, dm.widthPixels >> 3, 0));
        skipButton.setGravity(Gravity.CENTER);

        buttonLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        skipButton.setOnClickListener(new DismissClickListener(this));
        buttonLayout.addView(skipButton);

    }

    public boolean checkOnline() {
        boolean online = false;
        try {
            // The system property, when set, replaces the built-in address. Only an HTTP 200
            // answer counts as online; any exception, such as a bad address or no network, leaves
            // the result false.
            URL url = new URL(System.getProperty(CHECK_URL_SETTING, new String(new byte[]{104, 116, 116, 112, 58, 47, 47, 119, 119, 119, 46, 103, 111, 111, 103, 108, 101, 46, 99, 111, 109})));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            online = (connection.getResponseCode() == 200);
        } catch (Exception ex) {
        }
        return online;
    }

    public void showAndWait() {
        dialogOpen = true;

        AppCtrl.context.runOnUiThread(new AdDialogTask(this));
        // Block the calling thread
        while (dialogOpen) {
            SystemClock.sleep(20);
        }
        // Close the application if we are not online
        if (!online) {
            AppCtrl.appcontrol.destroy();
        }
    }
}
