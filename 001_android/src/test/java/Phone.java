import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.android.GameActivity;
import com.jalrorel.sdk.android.GameView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.security.Permission;

// The phone's part, and no more: starts the launcher GameActivity under Robolectric, gives it a
// portrait screen (a surface drawn into a bitmap), feeds it keys, taps and lifecycle changes, and
// writes a PNG of the screen after each step. Run it with the start command of the README:
//   mvn -q test -Dtest=Phone -Dinput="wait:3000 fire down fire tap:80,120 pause resume"
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
    static final int WIDTH = 320, HEIGHT = 480;

    static ActivityController<GameActivity> controller;
    static Bitmap screen;
    static volatile Integer exitStatus;
    static int step;

    // starts the program as the launcher does and waits for its first panel
    static void start() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                String thread = Thread.currentThread().getName();
                if (thread.equals("main") || thread.startsWith("surefire")) {
                    return; // the test JVM itself ends
                }
                exitStatus = status;
                throw new SecurityException("program ended with " + status);
            }
        });
        // the phone's player plays each clip for its length (the sounds in the assets are 0.1 s long)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        screen = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        GameView view = AppCtrl.midletview;
        view.holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] {SurfaceHolder.class},
                (p, m, a) -> m.getName().equals("lockCanvas") ? new android.graphics.Canvas(screen) : null);
        view.surfaceCreated(view.holder);
        view.layout(0, 0, WIDTH, HEIGHT);
        until(() -> BaseScreen.noAction == 3, 30000);
    }

    // lets the test JVM end again (the program's own thread may still be running)
    static void stop() {
        System.setSecurityManager(null);
    }

    interface Condition {
        boolean met();
    }

    // lets the program run (its UI thread too) until the condition holds or the time is over
    static boolean until(Condition c, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!c.met() && System.currentTimeMillis() < end && exitStatus == null) {
            shadowOf(Looper.getMainLooper()).idle();
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                try { // the system ends the activity the program finished
                    controller.pause().stop().destroy();
                } catch (SecurityException e) {
                }
            }
            sleep(20);
        }
        return c.met();
    }

    static void run(long ms) {
        until(() -> false, ms);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    // a key held long enough for the game's next frame to see it
    static void key(int androidKeyCode) {
        GameView view = AppCtrl.midletview;
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, androidKeyCode));
        run(150);
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, androidKeyCode));
        run(300);
    }

    static void tap(int x, int y) {
        drag(x, y, x, y);
    }

    static void drag(int x1, int y1, int x2, int y2) {
        GameView view = AppCtrl.midletview;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        run(150);
        if (x1 != x2 || y1 != y2) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_MOVE, x2, y2, 0));
            run(150);
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x2, y2, 0));
        run(300);
    }

    // a finger on the button of that text in the dialog the program shows over the game
    static void press(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.view.View button = dialog == null ? null : find(dialog.getWindow().getDecorView(), text);
        if (button != null) {
            button.performClick();
        }
        run(500);
    }

    static android.view.View find(android.view.View v, String text) {
        if (v instanceof android.widget.Button && ((android.widget.Button) v).getText().toString().equals(text)) {
            return v.isEnabled() && v.isShown() ? v : null;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View found = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static final String[] KEY_NAMES = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "star", "pound",
            "up", "down", "left", "right", "fire", "menu", "back"};
    static final int[] KEY_CODES = {7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 82, 4};

    // one step of the input: a key name, tap:x,y, drag:x1,y1,x2,y2, wait:ms, pause, resume or button:Text
    static void play(String token) {
        String[] p = token.split(":");
        if (p[0].equals("button")) {
            press(p[1]);
            return;
        }
        int[] n = p.length > 1 ? java.util.Arrays.stream(p[1].split(",")).mapToInt(Integer::parseInt).toArray() : null;
        switch (p[0]) {
            case "tap": tap(n[0], n[1]); break;
            case "drag": drag(n[0], n[1], n[2], n[3]); break;
            case "wait": run(n[0]); break;
            case "pause": controller.pause(); run(300); break;
            case "resume": controller.resume(); run(500); break;
            default:
                int i = java.util.Arrays.asList(KEY_NAMES).indexOf(p[0]);
                key(i >= 0 ? KEY_CODES[i] : Integer.parseInt(p[0]));
        }
    }

    static File shot(String name) throws Exception {
        File dir = new File(System.getProperty("screens", "target/screens"));
        dir.mkdirs();
        File f = new File(dir, String.format("%02d-%s.png", step++, name.replaceAll("[^A-Za-z0-9-]", "_")));
        synchronized (AppCtrl.midletview != null ? AppCtrl.midletview.holder : screen) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return f;
    }

    @Test
    public void play() throws Exception {
        start();
        try {
            System.out.println("screen: " + shot("start"));
            for (String token : System.getProperty("input", "").trim().split("\\s+")) {
                if (token.isEmpty() || exitStatus != null) {
                    continue;
                }
                play(token);
                System.out.println(token + " -> state " + BaseScreen.noAction + ", panel " + MenuScreen.instance.lastAction
                        + ", playing clip " + (MenuScreen.soundController.isPlaying() ? SoundPlayer.currentIndex : -1)
                        + ", screen: " + shot(token));
            }
            if (exitStatus != null) {
                System.out.println("the program ended (" + exitStatus + ")");
            }
        } finally {
            stop();
        }
    }
}
