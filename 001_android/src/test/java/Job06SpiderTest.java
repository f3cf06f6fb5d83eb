import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Vector;

// Spider from the program's start: main menu -> its submenu -> one suit; '0' deals a row from the stock, '*' takes it back.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Job06SpiderTest {
    @After
    public void stop() {
        Phone.stop();
    }

    private static String table(SpiderGameScreen game) {
        StringBuilder sb = new StringBuilder();
        for (Vector column : (Vector[]) GameTestBase.get(game, "columns")) {
            for (Object card : column) {
                sb.append(((SpriteAnimator) card).key).append(' ');
            }
            sb.append('|');
        }
        return sb.toString();
    }

    private static int onTable(SpiderGameScreen game) {
        int n = 0;
        for (Vector column : (Vector[]) GameTestBase.get(game, "columns")) {
            n += column.size();
        }
        return n;
    }

    // the dealt cards have landed (their flight starts the tick after the last is placed): the game takes keys again
    private static boolean settled(SpiderGameScreen game, int cards) {
        Phone.until(() -> onTable(game) == cards, 10000);
        Phone.run(500);
        return Phone.until(() -> !(Boolean) GameTestBase.get(game, "pendingSettle"), 10000) && onTable(game) == cards;
    }

    @Test
    public void oneSuitDealIsReachedAndTheStockDealsAndIsUndoneByKeys() {
        Phone.start();
        for (String key : "fire fire down fire".split(" ")) {
            Phone.play(key);
        }
        assertEquals(6, MenuScreen.instance.lastAction);
        Phone.play("fire");
        assertTrue(Phone.until(() -> BaseScreen.noAction == 2, 5000));
        SpiderGameScreen game = (SpiderGameScreen) MenuScreen.instance.panel;
        SpriteAnimator[] deck = (SpriteAnimator[]) GameTestBase.get(game, "deck");
        assertEquals(104, deck.length);
        for (SpriteAnimator card : deck) {
            assertEquals(deck[0].x, card.x);
        }
        assertTrue(settled(game, 54));
        String dealt = table(game);

        Phone.play("0");
        assertTrue(settled(game, 64));
        assertEquals(2, GameTestBase.get(game, "dealRound"));
        Phone.play("star");
        assertTrue(Phone.until(() -> table(game).equals(dealt), 10000));
        assertEquals(1, GameTestBase.get(game, "dealRound"));
    }
}
