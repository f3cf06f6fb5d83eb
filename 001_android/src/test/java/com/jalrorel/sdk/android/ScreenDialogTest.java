package com.jalrorel.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.JsResult;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenDialogTest {

    @Test
    public void alertMadeCurrentShowsAsDialogAndHandsItsCommandBack() {
        AppCtrl.context = Robolectric.buildActivity(Activity.class).setup().get();
        LabeledInput alert = new LabeledInput("Title", "Text", null, null);
        Command yes = new Command("Yes", 4, 1);
        alert.addChild(yes);
        final List<Object> got = new ArrayList<>();
        alert.setBackground((c, d) -> got.addAll(Arrays.asList(c, d)));

        DisplayManager display = DisplayManager.getInstance(null);
        display.setDisplayable(alert);
        assertTrue(alert.dialog.isShowing());
        // the placeholder command gave way to the real one
        assertEquals(1, alert.buttonBar.getChildCount());
        Button button = (Button) alert.buttonBar.getChildAt(0);
        assertEquals("Yes", button.getText().toString());

        button.performClick();
        assertEquals(Arrays.asList(yes, alert), got);

        display.setDisplayable(null);
        assertFalse(alert.dialog.isShowing());
    }

    // runs the UI thread's posted work until done holds or 5 s have passed
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void requestOnTheUiThreadWhileAnotherThreadsRequestIsPostedDoesNotHang() throws Exception {
        AppCtrl.context = Robolectric.buildActivity(Activity.class).setup().get();
        final BaseScreen screen = new BaseScreen();
        final Command yes = new Command("Yes", 4, 1);
        Command no = new Command("No", 3, 2);
        Thread poster = new Thread(() -> screen.addChild(yes));
        poster.start();
        while (poster.isAlive() && poster.getState() != Thread.State.WAITING) {
            Thread.sleep(5);
        }
        // a hung UI thread is woken after 5 s
        final Thread ui = Thread.currentThread();
        final boolean[] hung = { false };
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(5000);
                hung[0] = true;
                ui.interrupt();
            } catch (InterruptedException e) {
            }
        });
        watchdog.start();
        screen.addChild(no);
        watchdog.interrupt();
        watchdog.join();
        Thread.interrupted();
        idleUntil(() -> !poster.isAlive());

        assertFalse(hung[0]);
        assertEquals(2, screen.buttonBar.getChildCount());
        assertEquals(yes, screen.buttonBar.getChildAt(0).getTag());
        assertEquals(no, screen.buttonBar.getChildAt(1).getTag());
    }

    @Test
    public void requestEndingUnderItsNestedRequestLetsBothEnd() throws Exception {
        AppCtrl.context = Robolectric.buildActivity(Activity.class).setup().get();
        final Field active = RequestThread.class.getDeclaredField("activeThread");
        active.setAccessible(true);
        RequestThread bridge = new RequestThread(new GameState());
        final RequestThread outer = (RequestThread) bridge.createMenu("Outer", "a", null, -1, null);
        idleUntil(() -> get(active) == outer);
        final RequestThread nested = (RequestThread) bridge.createMenu("Nested", "b", null, -1, null);
        idleUntil(() -> get(active) == nested);

        outer.dispose();
        Thread.sleep(200); // the outer request now waits to put its screen back
        nested.dispose();
        idleUntil(() -> !outer.isAlive() && !nested.isAlive());

        assertFalse(outer.isAlive());
        assertFalse(nested.isAlive());
        assertNull(active.get(null));
    }

    private static Object get(Field f) {
        try {
            return f.get(null);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void alertWithoutTheClickMarkerIsAnswered() {
        AppCtrl.context = Robolectric.buildActivity(Activity.class).setup().get();
        HtmlView view = new HtmlView(AppCtrl.context, "ad", (byte) 0, 60);
        final boolean[] answered = { false };
        new JsAlertHandler(view).onJsAlert(view, "", "hello", new JsResult(r -> answered[0] = true));
        assertTrue(answered[0]);
    }

    @Test
    public void pageNamingItsContentEncodingIsShown() throws Exception {
        AppCtrl.context = Robolectric.buildActivity(Activity.class).setup().get();
        final String page = "<html><body>caf\u00e9</body></html>";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = page.getBytes("UTF-8");
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            exchange.getResponseHeaders().add("Content-Encoding", "identity");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            HtmlView view = new HtmlView(AppCtrl.context, "ad", (byte) 0, 60);
            view.pageUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            new PageLoader(view).run();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, shadowOf(view).getLastLoadDataWithBaseURL().data);
        } finally {
            server.stop(0);
        }
    }
}
