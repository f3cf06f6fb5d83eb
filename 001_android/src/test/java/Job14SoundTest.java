import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

// Job 14: the 15 clips load from the assets into the program's players; "sound on" plays the
// main-menu music, a game's submenu switches to that game's music, and music loops.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Job14SoundTest {
    @After
    public void stop() {
        Phone.stop();
    }

    @Test
    public void clipsLoadAndMusicPlaysAndLoopsPerScreen() {
        Phone.start();
        LoopingPlayer[] clips = MenuScreen.soundController.clips;
        assertEquals(15, clips.length);
        for (LoopingPlayer clip : clips) {
            assertNotNull(clip);
        }

        Job09SaveContinueTest.input("fire fire"); // ad notice, sound on: main menu music
        assertTrue(Phone.until(() -> clips[12].isPlaying(), 3000));
        assertEquals(12, SoundPlayer.currentIndex);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000)); // past its end
        Phone.run(200);
        assertTrue(clips[12].isPlaying());

        Job09SaveContinueTest.input("fire"); // Minesweeper's submenu: its music instead
        assertTrue(Phone.until(() -> clips[8].isPlaying(), 3000));
        assertFalse(clips[12].isPlaying());
        assertEquals(8, SoundPlayer.currentIndex);

        // the first clip, stopped last, is resumed with its own player (not a second one loaded over it)
        LoopingPlayer first = clips[0];
        MenuScreen.soundController.playIndex(0, 1);
        MenuScreen.soundController.stopCurrent();
        MenuScreen.soundController.resumeLast();
        assertSame(first, clips[0]);
    }
}
