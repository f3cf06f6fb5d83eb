import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.jalrorel.sdk.android.ImageData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class MineSweeperTest extends GameTestBase {

    // Beginner board (submenu row 1 when nothing is saved) with the 12 mines at the given cells.
    private MineSweeperScreen beginner(int[][] mineCells) {
        MenuScreen.hasSavedMines = false;
        MineSweeperScreen game = (MineSweeperScreen) open(4, 0);
        boolean[][] mines = (boolean[][]) get(game, "mines");
        for (boolean[] row : mines) {
            java.util.Arrays.fill(row, false);
        }
        for (int[] cell : mineCells) {
            mines[cell[0]][cell[1]] = true;
        }
        return game;
    }

    private static int[][] cells(int[]... c) {
        return c;
    }

    @Test
    public void floodFillOpensTheEmptyAreaUpToItsNumberedBorder() {
        // a wall of mines down column 5, plus two more in column 9
        int[][] wall = new int[12][];
        for (int r = 0; r < 10; r++) {
            wall[r] = new int[]{r, 5};
        }
        wall[10] = new int[]{8, 9};
        wall[11] = new int[]{9, 9};
        MineSweeperScreen game = beginner(wall);
        press(53);
        byte[][] states = (byte[][]) get(game, "cellStates");
        byte[][] counts = (byte[][]) get(game, "neighbourCounts");
        for (int r = 0; r < 10; r++) {
            for (int c = 0; c < 10; c++) {
                assertEquals("cell " + r + "," + c, c <= 4 ? 1 : 0, states[r][c]);
            }
        }
        assertEquals(0, counts[5][3]);
        assertEquals(2, counts[0][4]);
        assertEquals(3, counts[5][4]);
        assertEquals(50, get(game, "safeCellsLeft"));
        assertFalse(game.isOver());
    }

    @Test
    public void openingEverySafeCellWinsAndCountsTheWin() {
        int[][] bottom = new int[12][];
        for (int c = 0; c < 10; c++) {
            bottom[c] = new int[]{9, c};
        }
        bottom[10] = new int[]{8, 0};
        bottom[11] = new int[]{8, 1};
        MineSweeperScreen game = beginner(bottom);
        press(53);
        tick(5);
        assertTrue(game.isOver());
        assertEquals(8, menu.lastAction);
        int[] values = GameSettings.instance.getValues();
        assertEquals(1, values[4]);
        assertEquals(1, values[7]);
        menu.onSoftKey(-1);
        assertFalse(MenuScreen.hasSavedMines);
        assertFalse(GameMidlet.consumeRecord(MineSweeperScreen.recordName));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void openingAMineLosesAndShowsMinesAndWrongFlags() {
        MineSweeperScreen game = beginner(cells(new int[]{0, 0}, new int[]{2, 2}, new int[]{2, 3}, new int[]{2, 4},
                new int[]{2, 5}, new int[]{2, 6}, new int[]{2, 7}, new int[]{2, 8}, new int[]{2, 9}, new int[]{3, 0},
                new int[]{3, 1}, new int[]{3, 2}));
        press(54);
        press(42);
        press(52);
        press(53);
        tick(20);
        byte[][] states = (byte[][]) get(game, "cellStates");
        assertTrue(game.isOver());
        assertEquals(5, states[0][0]);
        assertEquals(5, states[3][2]);
        assertEquals(4, states[0][1]);
        assertEquals(0, states[5][5]);
        // each cell is drawn from its own frame: the covered cell left of the mine at 2,2 stays covered
        MenuScreen.menuBackdrop = ImageData.createImage(320, 480);
        ImageData screen = ImageData.createImage(320, 480);
        game.name = "";
        game.render(screen.getGraphics());
        int x = (Integer) get(game, "boardX") + 44 + 22, y = (Integer) get(game, "boardY") + 2 * 44 + 22;
        assertEquals(0xFFB0B0B0, ((Bitmap) get(screen, "bitmap")).getPixel(x, y));
    }

    @Test
    public void aQuestionMarkedCellIsOpenedByTheRevealKey() {
        int[][] bottom = new int[12][];
        for (int c = 0; c < 10; c++) {
            bottom[c] = new int[]{9, c};
        }
        bottom[10] = new int[]{8, 0};
        bottom[11] = new int[]{8, 1};
        MineSweeperScreen game = beginner(bottom);
        press(42);
        press(42);
        byte[][] states = (byte[][]) get(game, "cellStates");
        assertEquals(2, states[0][0]);
        press(53);
        assertEquals(1, states[0][0]);
        assertEquals(1, states[7][9]);
    }

    @Test
    public void aRandomBoardOfNineByNineGetsFewerMinesThanCells() throws Exception {
        MineSweeperScreen game = beginner(cells());
        set(game, "level", 4);
        java.lang.reflect.Field random = GameMidlet.class.getDeclaredField("random");
        random.setAccessible(true);
        ((java.util.Random) random.get(null)).setSeed(4); // the old 30..100 range gives 91 here
        Thread board = new Thread(() -> game.setupBoard(9, 9, 10, false));
        board.setDaemon(true);
        board.start();
        board.join(20000);
        assertFalse(board.isAlive());
        assertTrue((Integer) get(game, "mineCount") < 81);
    }

    @Test
    public void aDragQueuedRightAfterThePressIsKept() {
        // a finger put down and moved (to pan the board) before the game thread takes the press
        TouchInput.queueEvent(100, 100, 1);
        TouchInput.queueEvent(160, 100, 2);
        TouchInput.processQueue();
        TouchInput.processQueue();
        assertTrue(TouchInput.isDragged());
        TouchInput.queueEvent(160, 100, 0);
        TouchInput.processQueue();
    }
}
