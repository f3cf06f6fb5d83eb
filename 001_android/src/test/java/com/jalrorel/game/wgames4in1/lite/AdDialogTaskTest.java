package com.jalrorel.game.wgames4in1.lite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.android.Localizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.net.ServerSocket;

// The lite package's "update SMS purchase parameters" step.
@RunWith(RobolectricTestRunner.class)
public class AdDialogTaskTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppCtrl.context = activity;
        Localizer.putString("SMS_OFFLINE", "offline");
        Localizer.putString("SMS_TPL01", "Send %TEXT_SMS% to %PHONE_NUMBER% for %PRICE_SMS%");
        // a port of this machine nobody listens on
        ServerSocket socket = new ServerSocket(0);
        Localizer.putString("SMS_SRV", "http://localhost:" + socket.getLocalPort() + "/info");
        socket.close();
    }

    private static String shownText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void withoutCachedParametersAndServerTheStepEndsOffline() {
        AdDialogTask step = new AdDialogTask();
        step.init();
        step.proceed();
        assertEquals(10, step.state);
        step.keyPressed(-1);
        assertEquals(11, step.state);
        step.update();
        assertEquals("offline", shownText());
    }

    @Test
    public void cachedParametersFillTheTemplate() throws Exception {
        FileOutputStream os = activity.openFileOutput("pCKMXb", Context.MODE_PRIVATE);
        os.write("5556|UNLOCK 227|1 EUR".getBytes("UTF-8"));
        os.close();
        AdDialogTask step = new AdDialogTask();
        step.init();
        step.proceed();
        assertEquals("Send UNLOCK 227 to 5556 for 1 EUR", shownText());
    }
}
