package com.jalrorel.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
}
