import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.jalrorel.sdk.android.Localizer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

// Job 19: About -> Support -> "Yes" ends the program, which then opens the support page with an ACTION_VIEW intent.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Job19WebPagesTest {

    @After
    public void stop() {
        Phone.stop();
    }

    @Test
    public void supportPageIsOpenedAtExit() {
        Phone.start();
        MenuScreen menu = MenuScreen.instance;
        Phone.play("fire");
        Phone.play("fire");
        Phone.play("menu");
        int about = menu.menuItems.indexOf(Localizer.get("MENU_ABOUT"));
        for (int i = 0; i < 9 && menu.offsetX != about; i++) {
            Phone.play("down");
        }
        Phone.play("fire");
        Phone.tap(300, 466);
        assertEquals(15, menu.lastAction);
        Phone.play("fire");
        assertTrue(Phone.until(() -> Phone.exitStatus != null, 10000));
        Intent page = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse(GameSettings.instance.getSupportUrl()), page.getData());
    }
}
