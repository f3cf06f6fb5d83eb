import android.app.Activity;

import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.android.BasicView;
import com.jalrorel.sdk.android.Localizer;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

// Brings up MenuScreen as GameMidlet.start and MenuScreen.run do, without the game thread;
// a test then drives the game panels with key codes and ticks, like runLoop.
abstract class GameTestBase {
    MenuScreen menu;

    @Before
    public void bootMenu() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppCtrl.context = activity;
        AppCtrl.midletview = new BasicView(activity);
        ScreenLayout.applyResolution(320);
        BaseScreen.noAction = -1;
        BaseScreen.pendingAction = 999999;
        MenuScreen.hasSavedFreeCell = MenuScreen.hasSavedKlondike = MenuScreen.hasSavedSuit = MenuScreen.hasSavedMines = false;
        MenuScreen.pointerHandled = false;
        SoundPlayer.paused = false;
        SpriteAnimator.registry.clear();
        menu = new MenuScreen();
        menu.setSize(320, 480);
        MenuScreen.screenWidth = menu.getWidth();
        MenuScreen.screenHeight = menu.getHeight();
        MenuScreen.noAdsMode = true; // no interstitial when a game returns to its submenu
        Localizer.loadFile("/res.dat", null, null, null);
        new GameSettings().h();
        MenuScreen.font = GameMidlet.loadFont("font");
        MenuScreen.smallFont = MenuScreen.font;
        menu.loadAssets();
        SoundPlayer.enabled = false;
    }

    // Chooses a row of a game's submenu (state 4, 5, 6 or 13), as the OK soft key does.
    AbstractView open(int submenu, int row) {
        menu.lastAction = submenu;
        menu.offsetX = row;
        menu.onSoftKey(-1);
        return menu.panel;
    }

    // One key press followed by ticks until the game's animations are over.
    void press(int keyCode) {
        tick(200);
        BaseScreen.pendingAction = keyCode;
        tick(1);
        tick(200);
    }

    void tick(int n) {
        for (int i = 0; i < n && BaseScreen.noAction == 2; i++) {
            menu.panel.tick();
        }
    }

    static Object get(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Object call(Object o, String name) {
        try {
            java.lang.reflect.Method m = o.getClass().getDeclaredMethod(name);
            m.setAccessible(true);
            return m.invoke(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Object o, String name, Object value) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(o, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
