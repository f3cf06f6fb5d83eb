import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.android.RecordStore;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

// Job 10: starting a game counts it as played in the settings record, and the game's
// statistics panel shows that count.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Job10StatisticsTest {
    @After
    public void stop() {
        Phone.stop();
    }

    // value i of the settings record (the library's record whose name ends in "set")
    static int stored(int i) throws Exception {
        for (String f : AppCtrl.context.fileList()) {
            if (f.endsWith("set.datrms")) {
                byte[] data = RecordStore.openRecordStore(f.substring(0, f.length() - 7), false).getRecord(1);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                in.skipBytes(4 * i);
                return in.readInt();
            }
        }
        return -1;
    }

    @Test
    public void playedBeginnerGameIsCountedKeptAndShown() throws Exception {
        HttpServer server = Job09SaveContinueTest.adCheckServer();
        Phone.start();
        Job09SaveContinueTest.input("fire fire fire down down down down fire"); // ... Minesweeper: statistics
        assertEquals(10, MenuScreen.instance.lastAction);
        assertTrue(MenuScreen.instance.menuItems.contains("Played: 0"));

        Job09SaveContinueTest.input("fire fire"); // OK, beginner
        assertTrue(Phone.until(() -> BaseScreen.noAction == 2, 5000));
        assertEquals(1, stored(4));
        Job09SaveContinueTest.input("menu down down down down down fire"); // back to the submenu
        Job09SaveContinueTest.skipAd();
        assertTrue(Phone.until(() -> MenuScreen.instance.lastAction == 4, 5000));
        Job09SaveContinueTest.input("down down down down down fire"); // statistics, below "Continue"
        assertEquals(10, MenuScreen.instance.lastAction);
        assertTrue(MenuScreen.instance.menuItems.contains("Played: " + stored(4)));
        server.stop(0);
    }
}
