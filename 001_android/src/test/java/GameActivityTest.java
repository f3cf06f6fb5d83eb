import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.android.GameActivity;
import com.jalrorel.sdk.android.GameView;
import com.jalrorel.sdk.android.UiTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.security.Permission;

// The launcher activity through AppCtrl: the config file picks the MIDlet, and the activity's
// lifecycle starts and destroys it.
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    interface Condition {
        boolean met();
    }

    private static void await(Condition c) throws InterruptedException {
        for (int i = 0; i < 600 && !c.met(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(c.met());
    }

    @Test
    public void lifecycleStartsAndDestroysTheMidlet() throws Exception {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        assertSame(GameMidlet.class, UiTask.clazz);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, controller.get().getRequestedOrientation());

        // the phone's part: a surface of portrait size, drawn into a bitmap
        Bitmap frame = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        GameView view = AppCtrl.midletview;
        view.holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] {SurfaceHolder.class},
                (p, m, a) -> m.getName().equals("lockCanvas") ? new android.graphics.Canvas(frame) : null);
        view.surfaceCreated(view.holder);
        view.layout(0, 0, 320, 480);

        await(() -> AppCtrl.bStateReady);
        GameMidlet midlet = (GameMidlet) UiTask.owner;
        assertSame(MenuScreen.instance, AppCtrl.currentDisplayable);
        // the game thread reaches its first question
        await(() -> BaseScreen.noAction == 3);

        SecurityManager exitBlocker = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(exitBlocker);
        try {
            controller.pause().stop().destroy();
            fail();
        } catch (SecurityException e) {
        } finally {
            System.setSecurityManager(null);
        }
        Field game = GameMidlet.class.getDeclaredField("game");
        game.setAccessible(true);
        assertNull(game.get(midlet));
        assertNull(UiTask.owner);

        MenuScreen.exitRequested = true;
        MenuScreen.gameThread.join(10000);
        assertFalse(MenuScreen.gameThread.isAlive());
        MenuScreen.exitRequested = false;
    }
}
