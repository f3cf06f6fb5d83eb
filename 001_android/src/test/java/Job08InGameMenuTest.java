import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// Job 8: the soft key in a game opens the in-game menu; restart keeps the deal (the mines),
// new makes another, quit asks first, continue goes back to the same game.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Job08InGameMenuTest {
    @After
    public void stop() {
        Phone.stop();
    }

    static String mines() {
        return java.util.Arrays.deepToString((Object[]) GameTestBase.get(MenuScreen.instance.panel, "mines"));
    }

    static byte cell00() {
        return ((byte[][]) GameTestBase.get(MenuScreen.instance.panel, "cellStates"))[0][0];
    }

    @Test
    public void menuRestartsStartsNewAsksToQuitAndContinues() {
        Phone.start();
        Job09SaveContinueTest.input("fire fire fire fire"); // ad notice, sound on, Minesweeper, beginner
        assertTrue(Phone.until(() -> BaseScreen.noAction == 2, 5000));
        AbstractView game = MenuScreen.instance.panel;
        String deal = mines();
        Job09SaveContinueTest.input("star menu"); // flag the corner, open the menu
        assertEquals(3, cell00());
        assertEquals(7, MenuScreen.instance.lastAction);
        assertEquals(3, BaseScreen.noAction);

        Job09SaveContinueTest.input("down down fire"); // restart: same mines, marks cleared
        assertTrue(Phone.until(() -> BaseScreen.noAction == 2, 5000));
        assertEquals(deal, mines());
        assertEquals(0, cell00());

        Job09SaveContinueTest.input("menu down fire"); // new: other mines
        assertTrue(Phone.until(() -> BaseScreen.noAction == 2, 5000));
        assertNotEquals(deal, mines());

        Job09SaveContinueTest.input("menu up fire"); // quit (last row): the quit question
        assertEquals(2, MenuScreen.instance.lastAction);
        Job09SaveContinueTest.input("back fire"); // no: the menu again, then continue
        assertTrue(Phone.until(() -> BaseScreen.noAction == 2, 5000));
        assertSame(game, MenuScreen.instance.panel);
    }
}
