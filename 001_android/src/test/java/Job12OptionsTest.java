import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.android.Localizer;
import com.jalrorel.sdk.android.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

// Job 12: the system menu: sound off, card back and table chosen and kept in the settings record, about with the
// version and its support question.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Job12OptionsTest {

    @After
    public void stop() {
        Phone.stop();
    }

    // moves the highlight down to the row and chooses it
    private static void choose(String label) {
        MenuScreen menu = MenuScreen.instance;
        int row = menu.menuItems.indexOf(label);
        for (int i = 0; i < 9 && menu.offsetX != row; i++) {
            Phone.play("down");
        }
        assertEquals(row, menu.offsetX);
        Phone.play("fire");
    }

    // the settings record as GameSettings wrote it: 28 ints, [2] table, [3] card back
    private static int[] settingsRecord() throws Exception {
        for (String file : AppCtrl.context.fileList()) {
            if (file.endsWith("set.datrms")) {
                byte[] data = RecordStore.openRecordStore(file.substring(0, file.length() - 7), false).getRecord(1);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                return new int[] {in.readInt(), in.readInt(), in.readInt(), in.readInt()};
            }
        }
        throw new AssertionError("no settings record");
    }

    private static void setDebug(boolean debug) throws Exception {
        java.lang.reflect.Field f = Class.forName("com.jalrorel.sdk.android.LicenseCache").getDeclaredField("debug");
        f.setAccessible(true);
        f.setBoolean(null, debug);
    }

    @Test
    public void soundCardBackTableAndAbout() throws Exception {
        Phone.start();
        MenuScreen menu = MenuScreen.instance;
        Phone.play("fire");
        Phone.play("fire");
        setDebug(true); // a debug build without the more-games entry: the rows shown are still the rows chosen
        Phone.play("menu");
        assertEquals(3, menu.lastAction);
        // sound off stops the music
        choose(Localizer.get("SND") + " " + Localizer.get("ON"));
        setDebug(false);
        assertFalse(SoundPlayer.enabled);
        assertFalse(MenuScreen.soundController.isPlaying());
        assertTrue(menu.menuItems.contains(Localizer.get("SND") + " " + Localizer.get("OFF")));

        int[] values = GameSettings.instance.getValues();
        int back = values[3], table = values[2];
        choose(Localizer.get("SYS_CARD_BACK"));
        assertEquals(16, menu.lastAction);
        Phone.play("fire");
        Phone.play("fire");
        Phone.play("back");
        assertEquals((back + 2) % 7, settingsRecord()[3]);
        choose(Localizer.get("SYS_GAME_BACK"));
        assertEquals(14, menu.lastAction);
        Phone.play("fire");
        Phone.play("back");
        assertEquals((table + 1) % 5, settingsRecord()[2]);

        // about shows the package's version
        choose(Localizer.get("MENU_ABOUT"));
        assertEquals(9, menu.lastAction);
        String version = AppCtrl.context.getPackageManager().getPackageInfo(AppCtrl.context.getPackageName(), 0).versionName;
        assertTrue(String.join(" ", menu.menuItems).contains(version));
    }
}
