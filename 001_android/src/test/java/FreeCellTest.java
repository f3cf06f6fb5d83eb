import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Vector;

// FreeCell is the class SolitaireGame.
@RunWith(RobolectricTestRunner.class)
public class FreeCellTest extends GameTestBase {

    private SolitaireGame game;
    private SpriteAnimator[] deck;
    private SpriteAnimator[] cells;
    private Vector[] columns;

    // A new deal from the FreeCell submenu (state 5, row 1 when nothing is saved).
    private void newDeal() {
        game = (SolitaireGame) open(5, 0);
        tick(200);
        deck = (SpriteAnimator[]) get(game, "deck");
        cells = (SpriteAnimator[]) get(game, "tableauCells");
        columns = (Vector[]) get(game, "columns");
    }

    private SpriteAnimator card(int suit, int rank) {
        return deck[suit * 13 + rank];
    }

    // Kings in the four free cells; column 0: ace of suit 3 under a red 8, black 7, red 6;
    // column 1: black 9 on an ace; every other card spread over columns 2-7, aces and the
    // other black 9 at the bottom, so no top fits the run and no ace is free.
    private void runPosition() {
        newDeal();
        for (Vector column : columns) {
            column.removeAllElements();
        }
        for (int suit = 0; suit < 4; suit++) {
            cells[suit] = card(suit, 12);
            cells[suit + 4] = null;
        }
        SpriteAnimator[] col0 = {card(3, 0), card(0, 7), card(2, 6), card(0, 5)};
        SpriteAnimator[] col1 = {card(2, 0), card(2, 8)};
        Vector rest = new Vector();
        rest.addElement(card(0, 0));
        rest.addElement(card(1, 0));
        rest.addElement(card(3, 8));
        for (SpriteAnimator c : deck) {
            if (!rest.contains(c) && c.y != 12 && !java.util.Arrays.asList(col0).contains(c) && !java.util.Arrays.asList(col1).contains(c)) {
                rest.addElement(c);
            }
        }
        for (SpriteAnimator c : col0) {
            columns[0].addElement(c);
        }
        for (SpriteAnimator c : col1) {
            columns[1].addElement(c);
        }
        for (int i = 0; i < rest.size(); i++) {
            columns[2 + i % 6].addElement(rest.elementAt(i));
        }
        set(game, "inHandMode", false);
        set(game, "cursorColumn", (byte) 0);
        set(game, "selectedColumn", (byte) -1);
        set(game, "undoHistory", null);
        set(game, "redoHistory", null);
        call(game, "layoutCards");
        call(game, "updateLimits");
    }

    @Test
    public void runLongerThanFreeCellsAllowIsNotMoved() {
        runPosition();
        press(53);
        assertEquals(3, get(game, "selectedCount"));
        press(54);
        assertEquals((byte) 0, get(game, "cursorColumn"));
        press(53);
        assertEquals(4, columns[0].size());
        assertEquals(2, columns[1].size());
    }

    @Test
    public void runMovesWithTwoFreeCellsThenTheFreedAceGoesHomeAndUndoRedoReplayIt() {
        runPosition();
        columns[2].insertElementAt(cells[0], 0);
        columns[3].insertElementAt(cells[1], 0);
        cells[0] = null;
        cells[1] = null;
        call(game, "layoutCards");
        call(game, "updateLimits");

        press(53);
        press(54);
        assertEquals((byte) 1, get(game, "cursorColumn"));
        press(53);
        tick(200);
        assertEquals(5, columns[1].size());
        assertSame(card(0, 5), columns[1].lastElement());
        assertEquals(0, columns[0].size());
        assertSame(card(3, 0), cells[7]);

        press(42);
        tick(200);
        assertEquals(4, columns[0].size());
        assertEquals(2, columns[1].size());
        assertNull(cells[7]);

        press(35);
        tick(200);
        assertEquals(5, columns[1].size());
        assertSame(card(3, 0), cells[7]);
    }

    @Test
    public void leftGameIsSavedAndContinued() {
        newDeal();
        StringBuilder before = new StringBuilder();
        for (Vector column : columns) {
            for (Object c : column) {
                before.append(((SpriteAnimator) c).key).append(' ');
            }
            before.append('|');
        }
        assertEquals(1, GameSettings.instance.getValues()[13]);
        game.close();
        assertTrue(GameMidlet.consumeRecord(SolitaireGame.saveName));

        MenuScreen.hasSavedFreeCell = true;
        SolitaireGame loaded = (SolitaireGame) open(5, 0);
        tick(200);
        StringBuilder after = new StringBuilder();
        for (Vector column : (Vector[]) get(loaded, "columns")) {
            for (Object c : column) {
                after.append(((SpriteAnimator) c).key).append(' ');
            }
            after.append('|');
        }
        assertEquals(before.toString(), after.toString());
    }

    // Every card home but the king of suit 3, alone in column 0: its move home wins the game.
    @Test
    public void aNewDealAfterAWinIsNotWonAgain() {
        newDeal();
        for (Vector column : columns) {
            column.removeAllElements();
        }
        for (int suit = 0; suit < 4; suit++) {
            cells[suit] = null;
            cells[suit + 4] = card(suit, suit < 3 ? 12 : 11);
        }
        columns[0].addElement(card(3, 12));
        call(game, "layoutCards");
        call(game, "sendToFoundation"); // the last king goes home
        tick(200);
        assertEquals(8, menu.lastAction); // the win panel
        assertEquals(1, GameSettings.instance.getValues()[14]);

        open(7, 1); // a new deal on the same view, as the in-game menu's New does
        tick(200);
        assertEquals(2, BaseScreen.noAction);
        assertEquals(1, GameSettings.instance.getValues()[14]);
        game.close(); // leaving keeps the new game's save
        assertTrue(GameMidlet.consumeRecord(SolitaireGame.saveName));
    }
}
