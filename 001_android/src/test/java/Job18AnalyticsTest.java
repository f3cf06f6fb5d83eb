import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.jalrorel.sdk.android.AppCtrl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

// Job 18: the first start sends its event through the analytics stand-in and closes that session, and keeps a
// note that it was sent; with no account id in the strings the tracker is then dropped, so the end sends nothing.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Job18AnalyticsTest {
    @After
    public void stop() {
        Phone.stop();
    }

    @Test
    public void firstStartIsTrackedOnce() throws Exception {
        Phone.start();
        List<String> calls = new ArrayList<>(GoogleAnalyticsTracker.calls);
        String version = AppCtrl.context.getPackageManager().getPackageInfo(AppCtrl.context.getPackageName(), 0).versionName;
        assertEquals("getInstance", calls.get(0));
        assertTrue(calls.get(1).startsWith("startNewSession"));
        assertEquals("trackEvent AppFirstStart " + AppCtrl.context.getPackageName() + " " + version + " 0", calls.get(2));
        assertEquals("dispatch", calls.get(3));
        assertEquals("stopSession", calls.get(4));
        assertEquals(5, calls.size());
        assertTrue(AppCtrl.context.getPreferences(Context.MODE_PRIVATE).getBoolean("GA_INST", false));

        Job09SaveContinueTest.input("fire fire back fire"); // ad notice, sound, quit question, yes
        assertTrue(Phone.until(() -> Phone.exitStatus != null, 10000));
        assertEquals(calls, GoogleAnalyticsTracker.calls);
    }
}
