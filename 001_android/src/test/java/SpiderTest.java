import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class SpiderTest extends GameTestBase {

    // One-suit deal, chosen in the Spider submenu (row 1 when nothing is saved).
    private SpiderGameScreen oneSuit() {
        SpiderGameScreen game = (SpiderGameScreen) open(6, 0);
        tick(200);
        return game;
    }

    private static int onTable(SpiderGameScreen game) {
        int n = 0;
        for (Vector column : (Vector[]) get(game, "columns")) {
            n += column.size();
        }
        return n;
    }

    private static String keys(SpiderGameScreen game) {
        StringBuilder sb = new StringBuilder();
        for (Vector column : (Vector[]) get(game, "columns")) {
            for (Object card : column) {
                sb.append(((SpriteAnimator) card).key).append(((SpriteAnimator) card).visible ? '+' : '-').append(' ');
            }
            sb.append('|');
        }
        return sb.toString();
    }

    @Test
    public void undoneDealIsRedoneAndTheStockDealsNoRowWhileAColumnIsEmpty() {
        SpiderGameScreen game = oneSuit();
        assertEquals(1, GameSettings.instance.getValues()[15]);

        press(48);
        press(42);
        press(35);
        assertEquals(64, onTable(game));

        Vector[] columns = (Vector[]) get(game, "columns");
        int removed = columns[0].size();
        columns[0].removeAllElements();
        press(48);
        assertEquals(64 - removed, onTable(game));
        assertEquals(2, get(game, "dealRound"));
    }

    @Test
    public void completedRunIsRemovedForAHundredPointsAndUndoPutsItBack() {
        SpiderGameScreen game = oneSuit();
        Vector[] columns = (Vector[]) get(game, "columns");
        // column 0: a face-down card under King..2; column 1: the Ace
        Vector pool = new Vector(java.util.Arrays.asList((SpriteAnimator[]) get(game, "deck")));
        for (Vector column : columns) {
            column.removeAllElements();
        }
        SpriteAnimator hidden = (SpriteAnimator) pool.remove(0);
        hidden.visible = false;
        columns[0].addElement(hidden);
        for (int rank = 12; rank >= 1; rank--) {
            columns[0].addElement(take(pool, rank));
        }
        columns[1].addElement(take(pool, 0));
        for (int i = 0; !pool.isEmpty(); i++) {
            SpriteAnimator card = (SpriteAnimator) pool.remove(0);
            card.visible = true;
            columns[2 + i % 8].addElement(card);
        }
        String before = keys(game);
        int score = (Integer) get(game, "score");
        set(game, "selectedColumn", (byte) 1);

        press(53);
        press(52);
        press(53);
        tick(400);
        assertEquals(1, get(game, "completedSets"));
        assertEquals(score - 1 + 100, get(game, "score"));
        assertEquals(1, columns[0].size());
        assertTrue(((SpriteAnimator) columns[0].elementAt(0)).visible);
        assertEquals(0, columns[1].size());

        press(42);
        tick(400);
        assertEquals(0, get(game, "completedSets"));
        assertEquals(score, get(game, "score"));
        assertEquals(before, keys(game));
    }

    private static SpriteAnimator take(Vector pool, int rank) {
        for (int i = 0; i < pool.size(); i++) {
            SpriteAnimator card = (SpriteAnimator) pool.elementAt(i);
            if (card.y == rank) {
                pool.removeElementAt(i);
                card.visible = true;
                return card;
            }
        }
        throw new AssertionError("no card of rank " + rank);
    }

    @Test
    public void leftGameIsSavedAndContinued() {
        SpiderGameScreen game = oneSuit();
        press(48);
        String position = keys(game);
        int score = (Integer) get(game, "score");
        game.close();
        assertTrue(GameMidlet.consumeRecord(SpiderGameScreen.saveName));

        MenuScreen.hasSavedSuit = true;
        SpiderGameScreen loaded = (SpiderGameScreen) open(6, 0);
        tick(200);
        assertEquals(position, keys(loaded));
        assertEquals(2, get(loaded, "dealRound"));
        assertEquals(score, get(loaded, "score"));
    }
}
