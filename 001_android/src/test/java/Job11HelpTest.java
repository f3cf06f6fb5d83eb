import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// Job 11: the help panel opens from a game's submenu and from the in-game menu, shows that
// game's help text, and OK returns to where it was opened.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Job11HelpTest {
    @After
    public void stop() {
        Phone.stop();
    }

    @Test
    public void helpOpensFromSubmenuAndGameAndReturnsThere() {
        Phone.start();
        Job09SaveContinueTest.input("fire fire fire up fire"); // ... Minesweeper submenu: help (last row)
        MenuScreen menu = MenuScreen.instance;
        assertEquals(11, menu.lastAction);
        String text = String.valueOf(menu.menuItems);
        assertTrue(text, text.contains("Open every cell"));
        Job09SaveContinueTest.input("fire"); // OK: the submenu again
        assertEquals(4, menu.lastAction);

        Job09SaveContinueTest.input("fire"); // beginner, then help from the in-game menu
        assertTrue(Phone.until(() -> BaseScreen.noAction == 2, 5000));
        AbstractView game = menu.panel;
        Job09SaveContinueTest.input("menu down down down down fire");
        assertEquals(11, menu.lastAction);
        assertEquals(text, String.valueOf(menu.menuItems));
        Job09SaveContinueTest.input("fire"); // OK: back into the same game
        assertTrue(Phone.until(() -> BaseScreen.noAction == 2, 5000));
        assertSame(game, menu.panel);
    }
}
