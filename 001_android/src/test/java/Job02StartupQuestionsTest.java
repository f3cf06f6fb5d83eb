import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalrorel.sdk.android.Localizer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// Job 2: the ad notice, then (one language here, so no language list) the sound question; the answer takes effect.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Job02StartupQuestionsTest {

    @After
    public void stop() {
        Phone.stop();
    }

    @Test
    public void adNoticeThenSoundQuestionWhoseAnswerTakesEffect() {
        Phone.start();
        MenuScreen menu = MenuScreen.instance;
        assertEquals(21, menu.lastAction);
        Phone.play("fire");
        assertFalse(Localizer.isMultiLanguage());
        assertEquals(0, menu.lastAction);
        // "Yes": sound on, and the main menu's music (clip 12) is the one playing
        Phone.play("fire");
        assertEquals(1, menu.lastAction);
        assertTrue(SoundPlayer.enabled);
        assertEquals(12, MenuScreen.soundController.currentIndex());
        assertTrue(MenuScreen.soundController.isPlaying());
        // the Android Back key now works as the right soft key
        assertTrue(GameMidlet.debugMode);
    }
}
