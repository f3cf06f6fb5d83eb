import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Vector;

// Klondike is the class FreeCellScreen.
@RunWith(RobolectricTestRunner.class)
public class KlondikeTest extends GameTestBase {

    // Submenu state 13, nothing saved: row 0 = draw one, row 1 = draw three.
    private FreeCellScreen deal(int row) {
        FreeCellScreen game = (FreeCellScreen) open(13, row);
        tick(200);
        // keep the aces at the bottom of the stock so no dealt card goes to a foundation by itself
        Vector stock = (Vector) get(game, "wastePile");
        for (int i = stock.size() - 1; i >= 0; i--) {
            Object card = stock.elementAt(i);
            if (((SpriteAnimator) card).y == 0) {
                stock.removeElementAt(i);
                stock.addElement(card);
            }
        }
        return game;
    }

    private static String position(FreeCellScreen game) {
        StringBuilder sb = new StringBuilder();
        for (Vector column : (Vector[]) get(game, "tableau")) {
            for (Object card : column) {
                sb.append(((SpriteAnimator) card).key).append(' ');
            }
            sb.append('|');
        }
        for (SpriteAnimator card : (SpriteAnimator[]) get(game, "slots")) {
            sb.append(card == null ? "-" : String.valueOf(card.key)).append(' ');
        }
        for (Object card : (Vector) get(game, "wastePile")) {
            sb.append(((SpriteAnimator) card).key).append(',');
        }
        return sb.toString();
    }

    @Test
    public void drawOneShowsTheNextStockCardAndPutsTheShownOneUnder() {
        FreeCellScreen game = deal(0);
        SpriteAnimator[] slots = (SpriteAnimator[]) get(game, "slots");
        Vector stock = (Vector) get(game, "wastePile");
        assertEquals(1, GameSettings.instance.getValues()[24]);
        SpriteAnimator shown = slots[1];
        SpriteAnimator next = (SpriteAnimator) stock.elementAt(0);
        int size = stock.size();
        String before = position(game);

        press(48);
        assertSame(next, slots[1]);
        assertNull(slots[2]);
        assertSame(shown, stock.lastElement());
        assertEquals(size, stock.size());

        press(42);
        assertEquals(before, position(game));
        press(35);
        assertSame(next, slots[1]);
    }

    @Test
    public void leftGameIsSavedAndContinued() {
        FreeCellScreen game = deal(1);
        press(48);
        String before = position(game);
        game.close();
        assertTrue(GameMidlet.consumeRecord(FreeCellScreen.SAVE_SLOT));

        MenuScreen.hasSavedKlondike = true;
        FreeCellScreen loaded = (FreeCellScreen) open(13, 0);
        tick(200);
        assertEquals(before, position(loaded));
        assertEquals(1, get(loaded, "level"));
    }

    // Every card home but the king of suit 3, alone in column 0: its move home wins the game.
    @Test
    public void aNewGameAfterAWinIsNotWonAgain() {
        FreeCellScreen game = deal(0);
        Vector[] tableau = (Vector[]) get(game, "tableau");
        SpriteAnimator[] slots = (SpriteAnimator[]) get(game, "slots");
        SpriteAnimator[] deck = (SpriteAnimator[]) get(game, "deck");
        for (Vector column : tableau) {
            column.removeAllElements();
        }
        ((Vector) get(game, "wastePile")).removeAllElements();
        for (int suit = 0; suit < 4; suit++) {
            slots[suit] = null;
            slots[suit + 4] = deck[suit * 13 + (suit < 3 ? 12 : 11)];
        }
        set(game, "firstOpenCell", 0);
        tableau[0].addElement(deck[3 * 13 + 12]);
        call(game, "layoutCards");
        call(game, "canAutoFinish"); // the last king goes home
        tick(200);
        assertEquals(8, menu.lastAction); // the win panel
        assertEquals(1, GameSettings.instance.getValues()[25]);

        open(7, 1); // a new game on the same view, as the in-game menu's New does
        tick(200);
        assertEquals(2, BaseScreen.noAction);
        assertEquals(1, GameSettings.instance.getValues()[25]);
        game.close(); // leaving keeps the new game's save
        assertTrue(GameMidlet.consumeRecord(FreeCellScreen.SAVE_SLOT));
    }
}
