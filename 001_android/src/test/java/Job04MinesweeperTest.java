import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// Minesweeper from the program's start: main menu -> its submenu -> beginner, then a flag and an opened cell by keys.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Job04MinesweeperTest {
    @After
    public void stop() {
        Phone.stop();
    }

    @Test
    public void beginnerBoardIsReachedAndPlayedByKeys() {
        Phone.start();
        for (String key : "fire fire fire".split(" ")) {
            Phone.play(key);
        }
        assertEquals(4, MenuScreen.instance.lastAction);
        Phone.play("fire");
        assertTrue(Phone.until(() -> BaseScreen.noAction == 2, 5000));
        MineSweeperScreen game = (MineSweeperScreen) MenuScreen.instance.panel;
        boolean[][] mines = (boolean[][]) GameTestBase.get(game, "mines");
        int count = 0;
        for (boolean[] row : mines) {
            for (boolean mine : row) {
                count += mine ? 1 : 0;
            }
        }
        assertEquals(10, mines.length);
        assertEquals(10, mines[0].length);
        assertEquals(12, count);

        byte[][] states = (byte[][]) GameTestBase.get(game, "cellStates");
        int row = (Integer) GameTestBase.get(game, "cursorRow"), col = (Integer) GameTestBase.get(game, "cursorCol");
        Phone.play("star");
        assertEquals(3, states[row][col]);
        assertEquals(11, GameTestBase.get(game, "flagsLeft"));

        boolean flagOnMine = mines[row][col];
        Phone.play("right");
        col = (Integer) GameTestBase.get(game, "cursorCol");
        Phone.play("fire");
        Phone.run(1000);
        int opened = 0;
        for (byte[] r : states) {
            for (byte s : r) {
                opened += s == 1 ? 1 : 0;
            }
        }
        if (mines[row][col]) {
            assertTrue(game.isOver());
        } else {
            assertEquals(1, states[row][col]);
            // every cell is counted as left until it is opened or a flag covers its mine
            assertEquals(100 - opened - (flagOnMine ? 1 : 0), GameTestBase.get(game, "safeCellsLeft"));
        }
    }
}
