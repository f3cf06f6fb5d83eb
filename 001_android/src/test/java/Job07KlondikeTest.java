import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Vector;

// Klondike (FreeCellScreen) from the program's start: main menu -> its submenu -> draw three; '0' deals three from the stock.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Job07KlondikeTest {
    @After
    public void stop() {
        Phone.stop();
    }

    @Test
    public void drawThreeIsReachedAndTheStockDealsThreeByKeys() {
        Phone.start();
        for (String key : "fire fire down right fire down".split(" ")) {
            Phone.play(key);
        }
        assertEquals(13, MenuScreen.instance.lastAction);
        Phone.play("fire");
        assertTrue(Phone.until(() -> BaseScreen.noAction == 2, 5000));
        FreeCellScreen game = (FreeCellScreen) MenuScreen.instance.panel;
        Phone.run(2000);
        assertEquals(1, GameTestBase.get(game, "level"));
        Vector[] tableau = (Vector[]) GameTestBase.get(game, "tableau");
        Vector stock = (Vector) GameTestBase.get(game, "wastePile");
        SpriteAnimator[] slots = (SpriteAnimator[]) GameTestBase.get(game, "slots");
        int cards = stock.size();
        for (int i = 0; i < 7; i++) {
            // column i is dealt i + 1 cards; an ace at its bottom goes to a foundation by itself
            assertTrue(tableau[i].size() == i + 1 || tableau[i].size() == i);
            cards += tableau[i].size();
        }
        for (int i = 1; i < 8; i++) {
            cards += slots[i] == null ? 0 : i < 4 ? 1 : slots[i].y + 1;
        }
        assertEquals(52, cards);

        SpriteAnimator[] next = {(SpriteAnimator) stock.elementAt(0), (SpriteAnimator) stock.elementAt(1),
                (SpriteAnimator) stock.elementAt(2)};
        Phone.play("0");
        Phone.run(1500);
        assertSame(next[0], slots[1]);
        assertSame(next[1], slots[2]);
        // the last dealt card is the playable one: an ace goes on to its foundation
        assertSame(next[2], next[2].y == 0 ? slots[4 + next[2].x] : slots[3]);
    }
}
