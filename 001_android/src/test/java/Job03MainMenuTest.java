import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// Job 3: the main menu's 2x2 grid of games, moved over and chosen by keys and by touch; the left soft key opens the
// system menu, the right one the quit question.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Job03MainMenuTest {

    @After
    public void stop() {
        Phone.stop();
    }

    @Test
    public void gridIsMovedAndChosenByKeysAndTouch() {
        Phone.start();
        MenuScreen menu = MenuScreen.instance;
        Phone.play("fire");
        Phone.play("fire");
        assertEquals(1, menu.lastAction);
        // right and down move by one and by a row of two: the bottom-right game, Klondike (submenu 13)
        Phone.play("right");
        Phone.play("down");
        assertEquals(3, menu.offsetX);
        Phone.play("left");
        assertEquals(2, menu.offsetX);
        Phone.play("fire");
        assertEquals(6, menu.lastAction);
        Phone.play("back");
        assertEquals(1, menu.lastAction);
        // a tap on the top-left quadrant chooses Minesweeper
        Phone.tap(80, 130);
        assertEquals(4, menu.lastAction);
        Phone.play("back");
        Phone.play("menu");
        assertEquals(3, menu.lastAction);
        Phone.play("back");
        Phone.play("back");
        assertEquals(2, menu.lastAction);
    }
}
