import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

// Job 13: in a game the Activity's pause stops the sound and the clock, resume opens the in-game menu; "Quit" and
// "Yes" save the game and end the program. (The config has no ESW key, so no screen width counts as wrong.)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Job13QuitPauseResumeTest {

    @After
    public void stop() {
        Phone.stop();
    }

    private static int field(String name) {
        return (Integer) GameTestBase.get(MenuScreen.instance.panel, name);
    }

    @Test
    public void pauseResumeInAGameThenQuitSavesAndEnds() throws Exception {
        Phone.start();
        Job09SaveContinueTest.input("fire fire fire fire"); // ad notice, sound on, Minesweeper, beginner
        assertTrue(Phone.until(() -> BaseScreen.noAction == 2, 5000));
        // open a cell without a mine, so the clock runs
        boolean[][] mines = (boolean[][]) GameTestBase.get(MenuScreen.instance.panel, "mines");
        for (int i = 0; i < 9 && mines[field("cursorRow")][field("cursorCol")]; i++) {
            Phone.play("right");
        }
        int row = field("cursorRow"), col = field("cursorCol");
        Phone.play("fire");
        Phone.run(1500);
        assertTrue((Boolean) GameTestBase.get(MenuScreen.instance.panel, "timerRunning"));
        assertTrue(MenuScreen.soundController.isPlaying()); // its sound (music plays only in menus here: no MUS_ONLY)

        Phone.play("pause");
        assertEquals(-1, BaseScreen.noAction);
        assertFalse(MenuScreen.soundController.isPlaying());
        long counted = field("seconds") * 1000L + (Long) GameTestBase.get(MenuScreen.instance.panel, "msAccumulated");
        Phone.run(3000);
        long resumed = System.currentTimeMillis();
        Phone.play("resume");
        assertEquals(7, MenuScreen.instance.lastAction);
        assertEquals(3, BaseScreen.noAction);
        Phone.play("fire"); // continue
        Phone.run(500);
        assertEquals(2, BaseScreen.noAction);
        Job09SaveContinueTest.input("menu up fire"); // quit (last row): the quit question
        // the clock counted the game time after the resume, and none of the pause
        counted = field("seconds") * 1000L + (Long) GameTestBase.get(MenuScreen.instance.panel, "msAccumulated") - counted;
        assertTrue(counted >= 0 && counted <= System.currentTimeMillis() - resumed);
        assertEquals(2, MenuScreen.instance.lastAction);
        Phone.play("fire");
        assertTrue(Phone.until(() -> Phone.exitStatus != null, 10000));
        // the save holds this board: level 1, its mines, and the opened cell
        File save = new File(RuntimeEnvironment.getApplication().getFilesDir(), MineSweeperScreen.recordName + ".datrms_1");
        try (DataInputStream in = new DataInputStream(new FileInputStream(save))) {
            assertEquals(1, in.readInt());
            in.skipBytes(4 * 5);
            for (int i = 0; i < 100; i++) {
                assertEquals(mines[i / 10][i % 10], in.readBoolean());
            }
            in.skipBytes(8 + 100 + 8 + row * 10 + col);
            assertEquals(1, in.readByte());
        }
    }
}
