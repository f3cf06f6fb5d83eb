package com.jalrorel.game.wgames4in1.lite;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.android.Localizer;
import com.jalrorel.sdk.android.SdkUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * SMS purchase wizard of the lite package. Its dialogs answer here: the positive
 * button is key -1, the negative one key -2.
 * States: 3 offer ready, 1 offer shown, 4 SMS sent, 6 final text, 5 no purchase
 * parameters, 0 closed (10 and 11 belong to the parameters step).
 */
abstract class DismissClickListener implements DialogInterface.OnClickListener {
    String smsText;
    String phoneNumber;
    String dialogText;
    String messageText;
    String offlineText;
    String dialogButtonText;
    String finalText;
    String loadingText;
    int state;

    void init() {
        Platform.appContext = AppCtrl.context;
        Platform.listener = this;
        offlineText = Localizer.get("SMS_OFFLINE");
        dialogButtonText = Localizer.get("SMS_SEND");
        finalText = Localizer.get("SMS_FINAL");
        loadingText = Localizer.get("SMS_WAIT");
    }

    // Goes on to the purchase offer.
    void proceed() {
        state = 3;
        keyPressed(0);
    }

    // Returns whether the wizard is still open.
    boolean update() {
        return state != 0 && state != 5;
    }

    void keyPressed(int keyCode) {
        if (state == 1 && keyCode == -1) {
            SdkUtils.performAction(phoneNumber, smsText);
            state = 4;
            keyPressed(0);
        } else {
            state = 0;
        }
    }

    // The offer is confirmed in a dialog when the device sends the SMS itself,
    // else the message tells the user what to send.
    boolean isDialogMode() {
        return ((Context) Platform.appContext).getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    Object openConnection(String url) {
        try {
            return new URL(url).openConnection();
        } catch (Exception ex) {
            return null;
        }
    }

    InputStream openInputStream(Object connection) {
        try {
            return ((URLConnection) connection).getInputStream();
        } catch (Exception ex) {
            return null;
        }
    }

    void closeConnection(Object connection) {
        if (connection instanceof HttpURLConnection) {
            ((HttpURLConnection) connection).disconnect();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        keyPressed(which);
    }
}
