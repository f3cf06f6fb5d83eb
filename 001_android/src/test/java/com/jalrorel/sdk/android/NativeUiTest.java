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

    @Test
    public void pressMissedByOneChildReachesTheNext() {
        BottomBar root = new BottomBar(100, 100);
        BottomBar first = new BottomBar(50, 50);
        first.setPosition(10, 10);
        final List<Integer> got = new ArrayList<>();
        SceneNode second = new SceneNode(20, 20) {
            @Override
            public boolean isSelectable() {
                return true;
            }

            @Override
            public boolean routeEvent(UiEvent uiEvent) {
                got.add(uiEvent.x);
                got.add(uiEvent.y);
                return true;
            }
        };
        second.setPosition(20, 20);
        root.addChild(first);
        root.addChild(second);
        assertTrue(root.routeEvent(new UiEvent(null, null, null, false, 1, 25, 25, 0)));
        assertEquals(Arrays.asList(25, 25), got);
    }

    @Test
    public void emptyStretchedLayoutTakesANewSize() {
        BoxLayout layout = new BoxLayout(0, 0, 100, 20, 0, 1);
        layout.setSize2(120, 20);
        assertEquals(120, layout.getWidth2());
    }
}
