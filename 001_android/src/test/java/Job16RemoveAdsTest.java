import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.android.Localizer;
import com.jalrorel.sdk.android.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;
import java.util.Vector;

// Job 16: the restore at start finds no purchase; "Remove ads" in the system menu goes through the library's
// Amazon billing code to the store stand-in, which sells nothing: the store's answer reopens the menu, ads stay.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Job16RemoveAdsTest {
    @After
    public void stop() {
        Phone.stop();
    }

    @Test
    public void restoreFindsNothingAndRemoveAdsStaysUnpaid() throws Exception {
        Phone.start();
        Job09SaveContinueTest.input("fire fire menu"); // ad notice OK, sound on, system menu
        MenuScreen menu = MenuScreen.instance;
        assertEquals(3, menu.lastAction);
        // the restore the store ran at start kept this customer's purchases: none
        assertTrue(Phone.until(() -> Arrays.asList(AppCtrl.context.fileList()).contains("j681nfnl.datrms"), 10000));
        DataInputStream restored = new DataInputStream(new ByteArrayInputStream(
                RecordStore.openRecordStore("j681nfnl", false).getRecord(1)));
        assertEquals(1, restored.readInt());
        restored.readUTF(); // customer
        restored.readUTF(); // offset
        restored.readUTF(); // customer
        assertEquals(0, restored.readInt()); // receipts

        assertEquals(Localizer.get("NO_ADV"), menu.menuItems.elementAt(0));
        Vector before = menu.menuItems;
        Phone.play("fire"); // Remove ads
        assertTrue(Phone.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000)); // the store says it has nothing to sell
        Dialog answer = ShadowDialog.getLatestDialog();
        assertTrue(Phone.until(() -> menu.menuItems != before, 10000)); // the answer reached the game
        ((AlertDialog) answer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Phone.until(() -> !answer.isShowing(), 5000));
        assertFalse(MenuScreen.noAdsMode);
        assertEquals(3, menu.lastAction);
        assertEquals(Localizer.get("NO_ADV"), menu.menuItems.elementAt(0));
    }
}
