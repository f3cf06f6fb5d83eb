import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;
import android.view.View;
import android.view.ViewGroup;

import com.jalrorel.sdk.android.RecordStore;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

// Job 9: a game left through the in-game menu is saved to its record store, and "Continue"
// in its submenu brings back the same position; a lost game's save is deleted.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Job09SaveContinueTest {
    @After
    public void stop() {
        Phone.stop();
    }

    static void input(String keys) {
        for (String k : keys.split(" ")) {
            Phone.play(k);
        }
    }

    // the interstitial shown when a game returns to the menu (ads on) asks this server whether the
    // phone is online; the user then waits for Skip and presses it
    static HttpServer adCheckServer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", e -> { e.sendResponseHeaders(200, -1); e.close(); });
        server.start();
        System.setProperty(AdBanner.CHECK_URL_SETTING, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return server;
    }

    static void skipAd() {
        assertTrue(Phone.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        Dialog ad = ShadowDialog.getLatestDialog();
        Button skip = find(ad.getWindow().getDecorView());
        assertTrue(Phone.until(skip::isEnabled, 10000));
        skip.performClick();
        assertTrue(Phone.until(() -> !ad.isShowing(), 5000));
    }

    static Button find(View v) {
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Button b = find(((ViewGroup) v).getChildAt(i));
            if (b != null) {
                return b;
            }
        }
        return v instanceof Button ? (Button) v : null;
    }

    static String board(AbstractView game) {
        return Arrays.deepToString((Object[]) GameTestBase.get(game, "mines"))
                + Arrays.deepToString((Object[]) GameTestBase.get(game, "cellStates"));
    }

    @Test
    public void leftGameIsSavedAndContinued() throws Exception {
        HttpServer server = adCheckServer();
        Phone.start();
        input("fire fire fire fire"); // ad notice, sound on, Minesweeper, beginner
        assertTrue(Phone.until(() -> BaseScreen.noAction == 2, 5000));
        input("right star"); // flag the cell right of the corner
        AbstractView game = MenuScreen.instance.panel;
        String position = board(game);
        assertEquals(3, ((byte[][]) GameTestBase.get(game, "cellStates"))[0][1]);

        input("menu down down down down down fire"); // in-game menu: back to the main menu
        skipAd();
        assertTrue(Phone.until(() -> MenuScreen.instance.lastAction == 4, 5000));
        assertTrue(MenuScreen.hasSavedMines);
        assertTrue(RecordStore.openRecordStore(MineSweeperScreen.recordName, false).getNumRecords() > 0);

        input("fire"); // Continue
        assertTrue(Phone.until(() -> BaseScreen.noAction == 2, 5000));
        assertNotSame(game, MenuScreen.instance.panel);
        AbstractView loaded = MenuScreen.instance.panel;
        assertEquals(position, board(loaded));

        // lose: walk the cursor to a mine and open it; leaving then deletes the save
        boolean[][] mines = (boolean[][]) GameTestBase.get(loaded, "mines");
        int mine = 10;
        while (!mines[mine / 10][mine % 10]) {
            mine++;
        }
        input("down ".repeat(mine / 10) + "left " + "right ".repeat(mine % 10) + "fire"); // from the flag at 0,1
        assertTrue(Phone.until(() -> ((MineSweeperScreen) loaded).isOver() && !(Boolean) GameTestBase.get(loaded, "animating")
                && ((java.util.Vector<?>) GameTestBase.get(loaded, "animQueue")).isEmpty(), 5000)); // the mines are shown
        input("menu"); // after a first return from a game, every menu brings the interstitial
        skipAd();
        input("down down down down down fire");
        skipAd();
        assertTrue(Phone.until(() -> MenuScreen.instance.lastAction == 4, 5000));
        assertFalse(MenuScreen.hasSavedMines);
        assertFalse(GameMidlet.consumeRecord(MineSweeperScreen.recordName));
        server.stop(0);
    }
}
