package com.jalrorel.sdk.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Activity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Localizer on the shipped files: the bundled lib.dat and the game's res.dat, both readUTF "key: value" records.
@RunWith(RobolectricTestRunner.class)
public class LocalizerTest {

    @Before
    public void setUp() throws Exception {
        AppCtrl.context = Robolectric.buildActivity(Activity.class).setup().get();
        Localizer.setTextMode(true);
        Field loaded = Localizer.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        loaded.set(null, false);
    }

    @Test
    public void startLoadsTheBundledSettingsThenTheStringsOfTheLanguage() {
        Localizer.initialize("/res.dat", false);

        // the bundled file up to its "" key: the library settings, not yet any string
        String language = Localizer.get("LANG_ID");
        assertNotNull(language);
        assertArrayEquals(new String[] { language }, Localizer.getLanguageCodes());
        assertNull(Localizer.get(Localizer.KEY_WAIT_LABEL));
        assertNull(Localizer.get(Localizer.OK));

        Localizer.setLanguage(-1);

        // the bundled strings after the "" key, then the whole res.dat of the single language
        assertNotNull(Localizer.get(Localizer.KEY_WAIT_LABEL));
        assertNotNull(Localizer.get(Localizer.OK));
        assertNotNull(Localizer.get("_eop_"));
        assertNotNull(Localizer.get("GAME_1"));
    }

    @Test
    public void settingsStopAtTheirEndKeyAndTheFilterKeepsOnlySuffixedKeys() {
        Localizer.getTable().clear();
        Localizer.loadFile("/res.dat", null, null, "_eop_");
        assertNotNull(Localizer.get("FRMMVR"));
        assertNull(Localizer.get(Localizer.OK));

        Localizer.loadFile("/res.dat", null, null, null);
        String suffixed = Localizer.get("GAME_HLP_1_HS");
        assertNotNull(suffixed);

        Localizer.getTable().clear();
        Localizer.loadFile("/res.dat", "_HS", null, null);
        assertEquals(suffixed, Localizer.get("GAME_HLP_1"));
        assertNull(Localizer.get("GAME_HLP_1_HS"));
        assertNull(Localizer.get(Localizer.OK));

        try {
            Localizer.loadFile("/missing.dat", null, null, null);
            fail();
        } catch (RuntimeException e) {
        }
    }
}
