package com.jalrorel.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeUiTest {

    @Test
    public void panelTakesKeysBeforeTheGame() {
        AppCtrl.context = Robolectric.buildActivity(Activity.class).setup().get();
        NativeUi ui = new NativeUi();
        ui.setSize(240, 320);
        assertFalse(ui.canSpend(0, 50));

        final List<Object> got = new ArrayList<>();
        ui.createMenu("Title", "Text", new Endpoint[] {new Endpoint("Yes", null, null, null), new Endpoint("No", null, null, null)}, 1, got::add);
        assertTrue(ui.canSpend(0, 50));
        assertTrue(got.isEmpty());
        // Back answers with the focused button and closes the panel
        ui.canSpend(1, 7);
        assertEquals(Arrays.asList(1), got);
        assertFalse(ui.canSpend(0, 50));
    }
}
