import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Vector;

// FreeCell (SolitaireGame) from the program's start: main menu -> its submenu -> new deal, then a card to a free cell by keys.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Job05FreeCellTest {
    @After
    public void stop() {
        Phone.stop();
    }

    @Test
    public void newDealIsReachedAndACardGoesToAFreeCellByKeys() {
        Phone.start();
        for (String key : "fire fire right fire".split(" ")) {
            Phone.play(key);
        }
        assertEquals(5, MenuScreen.instance.lastAction);
        Phone.play("fire");
        assertTrue(Phone.until(() -> BaseScreen.noAction == 2, 5000));
        SolitaireGame game = (SolitaireGame) MenuScreen.instance.panel;
        Vector[] columns = (Vector[]) GameTestBase.get(game, "columns");
        SpriteAnimator[] cells = (SpriteAnimator[]) GameTestBase.get(game, "tableauCells");
        Phone.run(2000);
        // 7, 7, 7, 7, 6, 6, 6, 6 cards dealt; aces (and what follows them) at a column's bottom go to the foundations
        int cards = 0;
        for (int i = 0; i < 8; i++) {
            cards += columns[i].size();
            cards += cells[i] == null ? 0 : i < 4 ? 1 : cells[i].y + 1;
        }
        assertEquals(52, cards);

        int column = (Byte) GameTestBase.get(game, "cursorColumn");
        int size = columns[column].size();
        SpriteAnimator picked = (SpriteAnimator) columns[column].lastElement();
        Phone.play("fire");
        Phone.play("up");
        Phone.play("fire");
        Phone.run(1500);
        assertTrue(java.util.Arrays.asList(cells).contains(picked));
        assertTrue(columns[column].size() < size);
    }
}
