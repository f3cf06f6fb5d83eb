import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalrorel.sdk.android.HtmlView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

// Job 15: the ad notice at start; back from a game the interstitial asks this machine whether the phone is online
// (here it answers no), shows the ad view and only "Exit", which ends the program. (Online and Skip: Job09.)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Job15AdsTest {
    @After
    public void stop() {
        Phone.stop();
    }

    static <T extends View> T find(View v, Class<T> type) {
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(v) ? type.cast(v) : null;
    }

    @Test
    public void noticeThenOfflineInterstitialEndsTheProgram() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", e -> { asked.incrementAndGet(); e.sendResponseHeaders(503, -1); e.close(); });
        server.start();
        System.setProperty(AdBanner.CHECK_URL_SETTING, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        Phone.start();
        assertEquals(21, MenuScreen.instance.lastAction); // the ad notice
        Job09SaveContinueTest.input("fire fire fire fire"); // ad notice OK, sound on, Minesweeper, beginner
        assertTrue(Phone.until(() -> BaseScreen.noAction == 2, 5000));
        assertEquals(0, asked.get());
        Job09SaveContinueTest.input("menu up up fire"); // in-game menu: back to the main menu
        assertTrue(Phone.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        assertEquals(1, asked.get());
        Dialog ad = ShadowDialog.getLatestDialog();
        assertNotNull(find(ad.getWindow().getDecorView(), HtmlView.class));
        Button exit = find(ad.getWindow().getDecorView(), Button.class);
        assertEquals("Exit", exit.getText().toString());
        exit.performClick();
        assertTrue(Phone.until(() -> Phone.exitStatus != null || Phone.controller.get().isDestroyed(), 10000));
        server.stop(0);
    }
}
