/*
 * Runs a solitaire card screen. It shuffles 52 card sprites into seven tableau columns of one to
 * seven cards, and the rest go into a stock list; a top row of eight slots holds the stock
 * position (0), dealt cards (1 to 3) and foundations (4 to 7). tick polls touch through onPointer
 * and turns the pending key into undo, redo, cursor moves, picks, drops or deals. Picks and drops
 * go through pickColumn and placeSelection, which push TreeNode records that undoMove and redoMove
 * later replay with the replaying flag set. While sprites animate, busy blocks input; when they
 * stop, tick files cards into the foundations, runs canAutoFinish and lays the tableau out again.
 * saveState writes the whole game, undo chain included, to a RecordStore record, and loadState
 * reads it back in the same order.
 */
import com.jalrorel.sdk.android.Canvas;
import com.jalrorel.sdk.android.ImageData;
import com.jalrorel.sdk.android.LicenseCache;
import com.jalrorel.sdk.android.Localizer;
import com.jalrorel.sdk.android.RecordStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class FreeCellScreen extends AbstractView {

    /**
     * Record store for the running game. close and newGame save here, newGame(0, false) loads it,
     * and reset deletes it, so a won game is not resumed.
     */
    public static String SAVE_SLOT = "Solitaire2";
    /**
     * Backup store that newGame writes right after each fresh deal and that newGame(0, true)
     * reads, so restart can replay a deal from its start; reset leaves it in place.
     */
    public static String SAVE_SLOT_ALT = "Solitaire20";

    private static final int CARD_TOTAL = 52;
    private static final int COLUMN_COUNT = 7;
    private static final int SLOT_TOTAL = 8;       // stock, three dealt cards and four foundations
    private static final int FOUNDATION_ROLE = 4; // index of the first foundation slot
    /**
     * Action ids stored in TreeNode.id by pushUndo. For each id, detail holds the count of moved
     * cards for column moves, 1 for slot-to-column, the foundation offset card.x for foundation
     * moves, and the number of recycled dealt cards for a deal.
     */
    private static final int ACTION_COLUMN_TO_COLUMN = 0;
    private static final int ACTION_SLOT_TO_COLUMN = 2;
    private static final int ACTION_COLUMN_TO_FOUNDATION = 4;
    private static final int ACTION_SLOT_TO_FOUNDATION = 5;
    private static final int ACTION_DEAL = 7;

    final int columnCount;
    /**
     * Y of the first card in every tableau column; it lies below the slot row.
     */
    private int topY;
    /**
     * Left x of column 0 and of the stock slot; column c starts at tableauStartX + columnSpacing *
     * c.
     */
    private int tableauStartX;
    private int columnSpacing;
    /**
     * Vertical step between stacked cards; layoutCards recomputes it from the longest column.
     */
    private int fanStep;
    /**
     * Left x of each of the eight top-row slots, set once in the constructor and shared by every
     * move and hit test.
     */
    private int slotX[];
    private int slotY;
    /**
     * resetCounts sets both to CARD_TOTAL; markSelection blocks a drop target when dragCount
     * exceeds cardsRemaining.
     */
    private int cardsOnTable;
    private int cardsRemaining;
    /**
     * True while the cursor is on the top slot row and false while it is on the tableau; cursor
     * movement, drops and pointer handling all branch on it.
     */
    private boolean keyboardMode;
    private byte cursorColumn;
    private byte cursorSlot;
    /**
     * Screen position of the card under the last press. render draws the marker only while both
     * are above zero, and a release in the play area resets them.
     */
    private int hitX, hitY;
    /**
     * True while any sprite is animating; tick and onPointer ignore game actions until tick sees
     * the animation end.
     */
    private boolean busy;
    /**
     * True when the current selection holds more than one card; onPointer then skips slot hit
     * tests and cursorAction(0) will not move up.
     */
    private boolean dragging;
    /**
     * Undo and redo chains of TreeNode records. A new top-level record clears redo, and undoMove
     * and redoMove move the head node between the two.
     */
    private TreeNode undoHead;
    private TreeNode redoHead;
    /**
     * Cards sent toward a foundation. tick stores each one in slot card.x + FOUNDATION_ROLE only
     * after the animation ends, so the slot keeps its previous card while the move runs.
     */
    private Vector foundationCards;
    /**
     * Set by the first press event of a touch so later press events of the same touch are ignored;
     * a release clears it.
     */
    private boolean touchHeld;
    /**
     * Set when a press near the bottom bar starts a selection resize, so the following release is
     * not read as a bottom-bar button.
     */
    private boolean skipNextRelease;
    /**
     * Set when a press itself makes the selection, so the matching release is not taken as a
     * second tap that would deselect.
     */
    private boolean columnJustPicked;
    private boolean slotJustPicked;
    /**
     * All 52 sprites indexed by key; loadState, cardBelow and the foundation branch of pickColumn
     * look cards up here by key.
     */
    private SpriteAnimator deck[];
    private Vector tableau[];
    /**
     * Index 0 is the stock position, 1 to 3 hold dealt cards, and 4 to 7 hold the top card of each
     * foundation; null means empty.
     */
    private SpriteAnimator slots[];
    /**
     * Together with flipped, decides whether the keyboard cursor may stop on a slot; after
     * clearPairFlags only the rightmost dealt card keeps it true.
     */
    private boolean slotFaceUp[];
    private ImageData freeCellImage;
    private ImageData cardMarkerImage;
    /**
     * Source of the current selection, or -1 for none: a tableau column index when draggingStack
     * is true, otherwise a slot index.
     */
    private byte selectedColumn;
    /**
     * Undealt cards in deal order. Dealing takes from the front and returns the replaced dealt
     * cards to the back, so the stock cycles.
     */
    private Vector wastePile;
    /**
     * Index in the selected column of the first selected card; the selection runs from here to the
     * column's end.
     */
    private byte dragStart;
    /**
     * The card.y a card must have for canAutoFinish to play it.
     */
    private int autoFinishRank;
    /**
     * True when the selection came from a tableau column, false when it came from a slot.
     */
    private boolean draggingStack;
    private boolean won;
    /**
     * deckType - 1 from newGame; 0 deals one card each time, and any other value deals up to
     * three.
     */
    private int level;
    /**
     * Number of selected cards: 1 for a slot selection, otherwise the column size minus dragStart.
     */
    private int dragCount;
    /**
     * Highest dealt slot holding the playable card, or 0 when no dealt card is left. Every move
     * off a dealt slot decrements it, and reaching 0 starts a new deal.
     */
    private int firstOpenCell;

    /**
     * Builds the 52 card sprites and works out the screen geometry; the board stays empty until
     * start or newGame deals or loads a game.
     */
    public FreeCellScreen(MenuScreen menu, String title) {
        super(menu, title);
        columnCount = 7;
        selectedColumn = -1;
        undoHead = null;
        redoHead = null;
        busy = false;
        won = false;
        foundationCards = new Vector();
        touchHeld = false;
        skipNextRelease = false;
        columnJustPicked = false;
        slotJustPicked = false;
        hitX = 0;
        hitY = 0;

        SpriteAnimator.loadFrames();
        freeCellImage = MenuScreen.loadImage("free_cell");
        cardMarkerImage = MenuScreen.loadImage("card_marker");

        // state is the value passed to engine.showHelp from the bottom bar.
        state = 3;
        deck = new SpriteAnimator[CARD_TOTAL];
        // Each card gets a group counter, a position 0 to 12 within that group and its index i;
        // after 13 cards the position wraps and the group advances, so index 13 gets group 1,
        // position 0, and keys within a group are consecutive.
        int idx = 0, suit = 0;
        for (int i = 0; i < CARD_TOTAL; i++) {
            deck[i] = new SpriteAnimator();
            deck[i].moveTo(suit, idx, i);
            idx++;
            if (idx > 12) {
                idx = 0;
                suit++;
            }
        }

        slots = new SpriteAnimator[SLOT_TOTAL];
        wastePile = new Vector();
        tableau = new Vector[COLUMN_COUNT];

        for (int i = 0; i < COLUMN_COUNT; i++) {
            tableau[i] = new Vector();
        }

        // ScreenLayout.fontSize serves as the card box width throughout. Example: a width of 480
        // and fontSize 50 leave 130, about 19 per column; the first column then starts 9 in, and
        // columnSpacing becomes the 69-pixel pitch.
        columnSpacing = MenuScreen.layoutBounds[2] - ScreenLayout.fontSize * COLUMN_COUNT;
        columnSpacing = SpriteAnimator.divRound(columnSpacing, COLUMN_COUNT);
        tableauStartX = MenuScreen.layoutBounds[0] + (columnSpacing >> 1);
        columnSpacing += ScreenLayout.fontSize;
        // Slot row cards start half a cellDivisor below the top; the tableau starts a card height
        // plus one and a half cellDivisor further down.
        topY = MenuScreen.layoutBounds[1] + ScreenLayout.screenHeight + ScreenLayout.cellDivisor + (ScreenLayout.cellDivisor >> 1);
        slotY = MenuScreen.layoutBounds[1] + (ScreenLayout.cellDivisor >> 1);
        slotX = new int[SLOT_TOTAL];
        slotFaceUp = new boolean[SLOT_TOTAL];
        // Dealt cells 1 to 3 start two pixels right of the stock slot and each step right by
        // fontSize / 2 + ScreenLayout.zeroValue.
        int cellX = tableauStartX + ScreenLayout.fontSize + 2;

        slotX[0] = tableauStartX;
        for (int i = 1; i < FOUNDATION_ROLE; i++) {
            slotX[i] = cellX;
            cellX += ScreenLayout.fontSize / 2 + ScreenLayout.zeroValue;
        }

        // Foundations are right-aligned: the left margin cancels, so with the numbers above slot 7
        // sits at 480 - 9 - 50 = 421 and each earlier foundation sits 52 further left.
        int foundX = MenuScreen.layoutBounds[0] + MenuScreen.layoutBounds[2] - tableauStartX - ScreenLayout.fontSize;
        for (int i = SLOT_TOTAL - 1; i > FOUNDATION_ROLE - 1; i--) {
            slotX[i] = foundX;
            foundX -= ScreenLayout.fontSize + 2;
        }

        if (!MenuScreen.musicOnly) {
            MenuScreen.soundController.stopCurrent();
        }
    }

    /**
     * Records a move. A top-level record becomes the new undo head and clears the redo chain; with
     * asChild the record is attached to the current head through TreeNode.newChild, so undoing
     * that head also undoes it.
     */
    private void pushUndo(int actionId, byte toIndex, byte fromIndex, byte detail, boolean asChild) {
        TreeNode node;
        if (!asChild) {
            node = TreeNode.push(undoHead);
        } else {
            node = TreeNode.newChild(undoHead);
        }

        node.toIndex = toIndex;
        node.fromIndex = fromIndex;
        node.detail = detail;
        node.id = actionId;

        if (!asChild) {
            undoHead = node;
            redoHead = null;
        }

        if (undoHead != null) {
        }
    }

    /**
     * Recycles the dealt cells 1 to 3 to the back of the stock and then deals fresh cards from the
     * front into cell 1 upward. replaying suppresses the undo record, for use during redo.
     */
    private void dealFromStock(boolean replaying) {
        byte moveCount = 0;
        int i;

        for (i = 1; i < FOUNDATION_ROLE; i++) {
            if (slots[i] != null) {
                slots[i].visible = false;
                slots[i].setPosition(slotX[0], slotY);
                wastePile.addElement(slots[i]);
                slots[i] = null;
                moveCount++;
            }
        }

        // A record is made only when cards were recycled, so a deal into empty cells (the first
        // deal of a game, or one after all dealt cards were played) records nothing.
        if (moveCount > 0 && !replaying) {
            pushUndo(ACTION_DEAL, (byte) -1, (byte) -1, moveCount, false);
        }

        // With an empty stock nothing is dealt and firstOpenCell keeps its value.
        if (!wastePile.isEmpty()) {
            // level 0 deals one card from the stock, otherwise up to three
            int maxFill = (level == 0) ? 2 : FOUNDATION_ROLE;
            // Example: at level 1 with two cards in the stock, cells 1 and 2 are filled, the loop
            // breaks at i 3, and firstOpenCell becomes 2.
            for (i = 1; i < maxFill; i++) {
                if (wastePile.isEmpty()) {
                    break;
                }

                slots[i] = ((SpriteAnimator) wastePile.elementAt(0));
                wastePile.removeElementAt(0);
                slots[i].setPosition(slotX[0], slotY);
                slots[i].setTarget(slotX[i], slotY, i - 1);
                slots[i].visible = true;
                slots[i].flipped = false;
                slots[i].mirrored = false;
                slotFaceUp[i] = false;
            }

            firstOpenCell = i - 1; // i is one past the last dealt card
            slots[firstOpenCell].flipped = true;
            slotFaceUp[firstOpenCell] = true;

            // If the slot cursor sits left of the new playable card, it is moved left, wrapping
            // from the right end, onto a selectable slot.
            if (keyboardMode && MenuScreen.cursorX < slotX[firstOpenCell]) {
                cycleCursor(2, false);
            }
        }
    }

    /**
     * Marks the selection and sets flipped on every possible target to say whether it is blocked.
     * With selecting false, the same passes clear the flags. anchor is the first selected card and
     * must be non-null when selecting. The non-keyboard path returns early when selectedColumn is
     * -1, so callers that only want to clear flags switch keyboardMode on first.
     */
    private void markSelection(boolean selecting, SpriteAnimator anchor) {
        if (keyboardMode) {
            dragCount = 1;
        } else {
            if (selectedColumn < 0) {
                return;
            }

            Vector pile = tableau[selectedColumn];
            int pileSize = pile.size();
            dragCount = pileSize - dragStart;

            // Sets mirrored on every card from dragStart to the end of the column, which marks
            // them as selected.
            for (int i = dragStart; i < pileSize; i++) {
                ((SpriteAnimator) pile.elementAt(i)).mirrored = selecting;
            }
        }

        boolean multiCard;

        if (!selecting) {
            dragging = false;
            multiCard = false;
        } else {
            if (dragCount > 1) {
                multiCard = true;
            } else {
                multiCard = false;
            }

            dragging = dragCount > 1;
        }

        int i;

        // While selecting, empty slots get slotFaceUp true only for a single card. Dealt cells
        // (index below 4) are always blocked, and a foundation is open only to a single card with
        // the same card.x and card.y one higher. Example: an anchor with x 2 and y 5 opens only
        // the foundation whose top has x 2 and y 4.
        for (i = 0; i < SLOT_TOTAL; i++) {
            if (slots[i] == null) {
                slotFaceUp[i] = !multiCard;
            } else if (!slots[i].mirrored) {
                if (selecting) {
                    if (selecting && i < FOUNDATION_ROLE) {
                        slots[i].flipped = true;
                    } else {
                        slots[i].flipped = dragCount > 1 || anchor.x != slots[i].x
                                || anchor.y != slots[i].y + 1;
                    }
                } else {
                    slots[i].flipped = multiCard;
                }
            }
        }

        // Every non-empty column except the source is checked; in keyboard mode the source column
        // is checked as well.
        for (i = 0; i < COLUMN_COUNT; i++) {
            Vector col = tableau[i];

            if (col.size() != 0 && (i != selectedColumn || keyboardMode)) {
                SpriteAnimator top = (SpriteAnimator) col.lastElement();
                boolean blocked = false;

                if (selecting) {
                    // A column accepts the selection only if its last card and the anchor pass
                    // isDescendingAlternate.
                    blocked = !isDescendingAlternate(top, anchor)
                            || dragCount > cardsRemaining;
                }

                // The flag spreads down from the last card and stops at the first invisible card.
                for (int j = col.size() - 1; j >= 0; j--) {
                    SpriteAnimator card = (SpriteAnimator) col.elementAt(j);

                    if (!card.visible) {
                        break;
                    }

                    card.flipped = blocked;
                }
            }
        }
    }

    /**
     * True when elder is visible, one card has card.x below 2 while the other has 2 or above, and
     * elder.y is exactly one more than younger.y. Example: elder x 0 y 7 with younger x 3 y 6
     * passes, while younger x 1 y 6 fails.
     */
    private boolean isDescendingAlternate(SpriteAnimator elder, SpriteAnimator younger) {
        if (!elder.visible) {
            return false;
        }
        if ((elder.x < 2 && younger.x < 2) || (elder.x >= 2 && younger.x >= 2)) {
            return false;
        } else {
            return (elder.y - younger.y == 1);
        }
    }

    /**
     * Moves the cursor one stop left (dir 2) or right (dir 3) along the slot row or the tableau,
     * depending on keyboardMode. Without retrying, a failed scan wraps once around the far end. A
     * slot stop needs a card with slotFaceUp and no flipped; a column stop needs an unflipped last
     * card.
     */
    private void cycleCursor(int dir, boolean retrying) {
        boolean found = false;
        switch (dir) {
            case 2: // LEFT
                if (keyboardMode) {
                    for (int i = cursorSlot - 1; i >= firstOpenCell; i--) {
                        if (slots[i] != null && slotFaceUp[i] && !slots[i].flipped) {
                            cursorSlot = (byte) i;
                            engine.setCursorPosition(slotX[i] + (ScreenLayout.fontSize >> 1),
                                    slotY + (ScreenLayout.screenHeight >> 1));
                            found = true;
                            break;
                        }
                    }
                } else if (cursorColumn > 0) {
                    int i;
                    for (i = cursorColumn - 1; i >= 0; i--) {
                        // An empty column is a stop only when the card to be moved has card.y 12:
                        // either the selected dealt card at firstOpenCell, or the column
                        // selection's first card at size - dragCount. Example: a selection of 3 in
                        // a column of 8 checks index 5.
                        if (tableau[i].size() == 0) {
                            if (firstOpenCell > 0 && slots[firstOpenCell].y == 12
                                    && slots[firstOpenCell].mirrored) {
                                found = true;
                                break;
                            }
                            if (selectedColumn != -1 && tableau[selectedColumn].size() > 0
                                    && ((SpriteAnimator) tableau[selectedColumn].elementAt(
                                            tableau[selectedColumn].size() - dragCount))
                                            .y == 12) {
                                found = true;
                                break;
                            }
                        } else if (!((SpriteAnimator) tableau[i].lastElement()).flipped) {
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        cursorColumn = (byte) i;
                        moveCursorToPile();
                    }
                }

                // Wrap: the index is set just past the far end and the scan runs once more with
                // retrying true, so it can not recurse again.
                if (!found && !retrying) {
                    if (keyboardMode) {
                        cursorSlot = SLOT_TOTAL;
                    } else {
                        cursorColumn = COLUMN_COUNT;
                    }
                    cycleCursor(2, true);
                }
                break;

            case 3: // RIGHT
                if (keyboardMode) {
                    for (int i = cursorSlot + 1; i < SLOT_TOTAL; i++) {
                        if (i >= firstOpenCell && slots[i] != null && slotFaceUp[i] && !slots[i].flipped) {
                            cursorSlot = (byte) i;
                            engine.setCursorPosition(slotX[i] + (ScreenLayout.fontSize >> 1),
                                    slotY + (ScreenLayout.screenHeight >> 1));
                            found = true;
                            break;
                        }
                    }
                } else if (cursorColumn < 6) {
                    int i;
                    for (i = cursorColumn + 1; i < COLUMN_COUNT; i++) {
                        if (tableau[i].size() == 0) {
                            if (firstOpenCell > 0 && slots[firstOpenCell].y == 12
                                    && slots[firstOpenCell].mirrored) {
                                found = true;
                                break;
                            }
                            if (selectedColumn != -1 && tableau[selectedColumn].size() > 0
                                    && ((SpriteAnimator) tableau[selectedColumn].elementAt(
                                            tableau[selectedColumn].size() - dragCount))
                                            .y == 12) {
                                found = true;
                                break;
                            }
                        } else if (!((SpriteAnimator) tableau[i].lastElement()).flipped) {
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        cursorColumn = (byte) i;
                        moveCursorToPile();
                    }
                }

                if (!found && !retrying) {
                    if (keyboardMode) {
                        cursorSlot = -1;
                    } else {
                        cursorColumn = -1;
                    }
                    cycleCursor(3, true);
                }
                break;
        }
    }

    /**
     * Restores a game written by saveState, reading fields in exactly the order saveState writes
     * them, so the two methods must change together. Slot entries start with a card key or -1; the
     * stock and each column start with a byte count. Cards are appended to the existing column
     * Vectors, so the caller must empty them first.
     */
    private void loadState(boolean useBackup) {
        RecordStore rs = null;
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        TreeNode[] treeData;

        try {
            rs = RecordStore.openRecordStore(!useBackup ? SAVE_SLOT : SAVE_SLOT_ALT, false);
            bais = new ByteArrayInputStream(rs.getRecord(1));
            dis = new DataInputStream(bais);

            level = dis.readByte();
            dragging = dis.readBoolean();
            keyboardMode = dis.readBoolean();
            cursorColumn = dis.readByte();
            cursorSlot = dis.readByte();
            selectedColumn = dis.readByte();
            dragStart = dis.readByte();
            dragCount = dis.readInt();
            cardsOnTable = dis.readInt();
            cardsRemaining = dis.readInt();
            autoFinishRank = dis.readInt();
            draggingStack = dis.readBoolean();
            firstOpenCell = dis.readInt();

            for (int i = 0; i < SLOT_TOTAL; i++) {
                byte cardKey = dis.readByte(); // card key, -1 for an empty slot
                if (cardKey == -1) {
                    slots[i] = null;
                } else {
                    slots[i] = deck[cardKey];
                    slots[i].setPosition(slotX[i], slotY);
                    slots[i].visible = dis.readBoolean();
                    slots[i].flipped = dis.readBoolean();
                    // The backup is read with flipped cleared on every slot card.
                    if (useBackup) {
                        slots[i].flipped = false;
                    }
                    slots[i].mirrored = dis.readBoolean();
                }
            }

            wastePile.removeAllElements();
            byte wasteCount = dis.readByte();

            for (int i = 0; i < wasteCount; i++) {
                byte cardKey = dis.readByte();
                wastePile.addElement(deck[cardKey]);
                deck[cardKey].visible = dis.readBoolean();
                deck[cardKey].flipped = dis.readBoolean();
                deck[cardKey].mirrored = dis.readBoolean();
            }

            for (int i = 0; i < SLOT_TOTAL; i++) {
                slotFaceUp[i] = dis.readBoolean();
            }

            for (int col = 0; col < COLUMN_COUNT; col++) {
                Vector pile = tableau[col];
                byte pileSize = dis.readByte();
                for (int i = 0; i < pileSize; i++) {
                    byte cardKey = dis.readByte();
                    pile.addElement(deck[cardKey]);
                    deck[cardKey].visible = dis.readBoolean();
                    deck[cardKey].flipped = dis.readBoolean();
                    deck[cardKey].mirrored = dis.readBoolean();
                }
            }

            // The last part of the record is the undo and redo chains; loadTree returns them as a
            // pair, in that order.
            treeData = TreeNode.loadTree(dis);
            undoHead = treeData[0];
            redoHead = treeData[1];
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                    if (dis != null) {
                        dis.close();
                    }
                    if (bais != null) {
                        bais.close();
                    }
                } catch (Exception e) {
                }
            }
            System.gc();
        }
    }

    /**
     * Serialises the whole game into one record in the layout loadState reads. Card keys, the
     * stock size and column sizes are written as bytes, which is enough for 52 cards. Exceptions
     * are swallowed, so a failed save passes silently.
     */
    private void saveState(boolean useBackup) {
        RecordStore rs = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;

        try {
            // A LicenseCache check can replace both store names with one fixed name, in which case
            // normal and backup saves share a store.
            rs = RecordStore.openRecordStore(LicenseCache.isNookDevice() ? "svgm" : (!useBackup ? SAVE_SLOT : SAVE_SLOT_ALT), true);
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);

            dos.writeByte(level);
            dos.writeBoolean(dragging);
            dos.writeBoolean(keyboardMode);
            dos.writeByte(cursorColumn);
            dos.writeByte(cursorSlot);
            dos.writeByte(selectedColumn);
            dos.writeByte(dragStart);
            dos.writeInt(dragCount);
            dos.writeInt(cardsOnTable);
            dos.writeInt(cardsRemaining);
            dos.writeInt(autoFinishRank);
            dos.writeBoolean(draggingStack);
            dos.writeInt(firstOpenCell);

            for (int i = 0; i < SLOT_TOTAL; i++) {
                if (slots[i] == null) {
                    dos.writeByte(-1);
                } else {
                    dos.writeByte(slots[i].key);
                    dos.writeBoolean(slots[i].visible);
                    dos.writeBoolean(slots[i].flipped);
                    dos.writeBoolean(slots[i].mirrored);
                }
            }

            int wasteCount = wastePile.size();
            dos.writeByte(wasteCount);
            for (int i = 0; i < wasteCount; i++) {
                SpriteAnimator card = (SpriteAnimator) wastePile.elementAt(i);
                dos.writeByte((byte) card.key);
                dos.writeBoolean(card.visible);
                dos.writeBoolean(card.flipped);
                dos.writeBoolean(card.mirrored);
            }

            for (int i = 0; i < SLOT_TOTAL; i++) {
                dos.writeBoolean(slotFaceUp[i]);
            }

            for (int col = 0; col < COLUMN_COUNT; col++) {
                Vector pile = tableau[col];
                int pileSize = pile.size();
                dos.writeByte(pileSize);
                for (int i = 0; i < pileSize; i++) {
                    SpriteAnimator card = (SpriteAnimator) pile.elementAt(i);
                    dos.writeByte((byte) card.key);
                    dos.writeBoolean(card.visible);
                    dos.writeBoolean(card.flipped);
                    dos.writeBoolean(card.mirrored);
                }
            }

            TreeNode.saveTree(dos, undoHead, redoHead);
            byte[] data = baos.toByteArray();

            // An empty store gets its first record; otherwise record 1, the one loadState reads,
            // is overwritten.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                    if (dos != null) {
                        dos.close();
                    }
                    if (baos != null) {
                        baos.close();
                    }
                } catch (Exception e) {
                }
            }
            System.gc();
        }
    }

    /**
     * Moves the cursor between the tableau and the slot row: verb 0 goes up and verb 1 goes down.
     * Each verb acts only from the opposite mode. The result is true only for verb 1 when the
     * current column is itself a valid stop.
     */
    private boolean cursorAction(int verb) {
        boolean result = false;
        switch (verb) {
            case 0: // move the cursor up to the cells
                if (!keyboardMode && !dragging) {
                    // With a column selection, the cursor first tries the foundations from slot 7
                    // down to 4 and stops on the first one markSelection left unflipped, meaning
                    // it accepts the card; if none does, the general path below runs.
                    if (selectedColumn != -1 && draggingStack) {
                        keyboardMode = false;
                        for (int i = SLOT_TOTAL - 1; i > FOUNDATION_ROLE - 1; i--) {
                            if (slots[i] != null && !slots[i].flipped) {
                                keyboardMode = true;
                                cursorSlot = (byte) i;
                                engine.setCursorPosition(
                                        slotX[cursorSlot] + (ScreenLayout.fontSize >> 1),
                                        slotY + (ScreenLayout.screenHeight >> 1));
                                break;
                            }
                        }
                        if (keyboardMode) {
                            break;
                        }
                    }
                    keyboardMode = true;
                    if (firstOpenCell > 0) {
                        cursorSlot = (byte) firstOpenCell;
                    } else {
                        // With no dealt card in play, a leftward scan runs from past the end. If
                        // the on-screen cursor did not move, nothing in the row is selectable, so
                        // the old slot index comes back and the cursor stays on the tableau.
                        int oldX = MenuScreen.cursorX;
                        int oldY = MenuScreen.cursorY;
                        byte oldSlot = cursorSlot;
                        cursorSlot = SLOT_TOTAL;
                        cycleCursor(2, true);
                        if (oldX == MenuScreen.cursorX && oldY == MenuScreen.cursorY) {
                            cursorSlot = (byte) oldSlot;
                            keyboardMode = false;
                        }
                    }
                    if (keyboardMode) {
                        engine.setCursorPosition(slotX[cursorSlot] + (ScreenLayout.fontSize >> 1),
                                slotY + (ScreenLayout.screenHeight >> 1));
                    }
                }
                break;

            case 1: // move the cursor down to the tableau
                // The current column is kept if it is a valid stop under the rules cycleCursor
                // uses. Otherwise a rightward scan from -1 looks for one, and if the cursor does
                // not move the old column comes back and the cursor stays on the slot row.
                if (keyboardMode) {
                    keyboardMode = false;
                    if (tableau[cursorColumn].size() == 0) {
                        if (firstOpenCell > 0 && slots[firstOpenCell].y == 12) {
                            result = true;
                        }
                        if (selectedColumn != -1 && tableau[selectedColumn].size() > 0
                                && ((SpriteAnimator) tableau[selectedColumn].elementAt(
                                        tableau[selectedColumn].size() - dragCount))
                                        .y == 12) {
                            result = true;
                        }
                    } else if (!((SpriteAnimator) tableau[cursorColumn].lastElement()).flipped) {
                        result = true;
                    }

                    if (result) {
                        moveCursorToPile();
                    } else {
                        int oldX = MenuScreen.cursorX;
                        int oldY = MenuScreen.cursorY;
                        byte oldColumn = cursorColumn;
                        cursorColumn = -1;
                        cycleCursor(3, true);
                        if (oldX == MenuScreen.cursorX && oldY == MenuScreen.cursorY) {
                            cursorColumn = (byte) oldColumn;
                            keyboardMode = true;
                        }
                    }
                }
                break;
        }
        return result;
    }

    /**
     * Grows (dir 0) or shrinks (dir 1) a column selection by one card at its upper end, then
     * reruns markSelection with the new first card so targets are recomputed. selectedColumn must
     * be a tableau column with an active selection.
     */
    private void nudgeStack(int dir) {
        Vector pile = tableau[selectedColumn];
        SpriteAnimator prev;
        SpriteAnimator curr;
        switch (dir) {
            case 0: // expand: grab higher card
                if (dragStart == 0) {
                    return;
                }
                // Example: with dragStart 2, where index 1 has x 2 y 8 and index 2 has x 1 y 7,
                // the selection grows to index 1, because the x values lie on opposite sides of 2
                // and the y values differ by one.
                curr = (SpriteAnimator) pile.elementAt(dragStart);
                dragStart--;
                prev = (SpriteAnimator) pile.elementAt(dragStart);

                if (isDescendingAlternate(prev, curr)) {
                    markSelection(true, prev);
                    backdropDirty = true;
                    cursorColumn = selectedColumn;
                    moveCursorToPile();
                } else {
                    // A card that does not chain undoes the decrement, so the selection never
                    // spans a break in the run.
                    dragStart++;
                }
                break;

            case 1: // shrink: release lower card
                // The column's last card can not be released, so at least one card stays selected.
                if (dragStart == pile.size() - 1) {
                    return;
                }
                curr = (SpriteAnimator) pile.elementAt(dragStart);
                // Only the released card's mark is cleared here; markSelection re-marks from the
                // new dragStart to the end.
                curr.mirrored = false;
                dragStart++;
                curr = (SpriteAnimator) pile.elementAt(dragStart);
                markSelection(true, curr);
                backdropDirty = true;
                cursorColumn = selectedColumn;
                moveCursorToPile();
                break;
        }
    }

    /**
     * Handles the action key while the cursor is on slot cursorSlot. On an occupied dealt cell it
     * selects or deselects that card; on an occupied foundation it sends the selected card there;
     * on an empty slot it places the selected card directly. Undo records are pushed only for
     * foundation moves, and only when replaying is false.
     */
    private void placeSelection(boolean replaying) {
        SpriteAnimator card;
        if (slots[cursorSlot] == null) {
            if (selectedColumn == -1) {
                return;
            }
            // For a column source only the column's last card moves, whatever dragCount is;
            // undoMove uses this branch, with cursorSlot set to an emptied dealt cell, to carry a
            // card back out of a column.
            if (draggingStack) {
                card = (SpriteAnimator) tableau[selectedColumn].lastElement();
                tableau[selectedColumn].removeElementAt(tableau[selectedColumn].size() - 1);
                slots[cursorSlot] = card;
                card.moveToward(slotX[cursorSlot], slotY);
                card.mirrored = false;
            } else {
                slots[selectedColumn].mirrored = false;
                slots[selectedColumn].moveToward(slotX[cursorSlot], slotY);
                slots[cursorSlot] = slots[selectedColumn];
                slots[selectedColumn] = null;
                firstOpenCell--;

                if (firstOpenCell == 0) {
                    dealRemaining();
                } else {
                    slots[firstOpenCell].flipped = true;
                    slotFaceUp[firstOpenCell] = true;
                }
            }

            backdropDirty = true;
            selectedColumn = -1;
        } else {
            // Only dealt cells from firstOpenCell to 3 can start a selection; foundations and
            // covered dealt cards are ignored.
            if (selectedColumn == -1) {
                if (cursorSlot > FOUNDATION_ROLE - 1 || cursorSlot < firstOpenCell) {
                    return;
                }
                selectedColumn = cursorSlot;
                slots[cursorSlot].mirrored = true;
                draggingStack = false;
                markSelection(true, slots[cursorSlot]);
            } else if (cursorSlot == selectedColumn && !draggingStack) {
                slots[cursorSlot].mirrored = false;
                markSelection(false, null);
                selectedColumn = -1;
            } else if (cursorSlot > FOUNDATION_ROLE - 1) {
                if (draggingStack) {
                    card = (SpriteAnimator) tableau[selectedColumn].lastElement();

                    if (!replaying) {
                        // detail holds card.x, so undo can find foundation slot card.x +
                        // FOUNDATION_ROLE again.
                        pushUndo(ACTION_COLUMN_TO_FOUNDATION, (byte) -1,
                                selectedColumn, (byte) card.x, false);
                    }

                    tableau[selectedColumn].removeElementAt(tableau[selectedColumn].size() - 1);
                    card.moveToward(slotX[cursorSlot], slotY);
                    card.mirrored = false;
                    // The foundation slot itself is filled later by tick, after the animation
                    // ends.
                    foundationCards.addElement(card);
                    selectedColumn = -1;
                } else {
                    if (!replaying) {
                        pushUndo(ACTION_SLOT_TO_FOUNDATION, (byte) -1,
                                selectedColumn, (byte) slots[selectedColumn].x, false);
                    }

                    slots[selectedColumn].mirrored = false;
                    slots[selectedColumn].moveToward(slotX[cursorSlot], slotY);
                    foundationCards.addElement(slots[selectedColumn]);
                    slots[selectedColumn] = null;
                    firstOpenCell--;

                    if (firstOpenCell == 0) {
                        dealRemaining();
                    } else {
                        slots[firstOpenCell].flipped = true;
                        slotFaceUp[firstOpenCell] = true;
                    }

                    selectedColumn = -1;
                }
            }
            backdropDirty = true;
        }
    }

    /**
     * Handles the action key on tableau column cursorColumn. With no selection it selects a run
     * from that column; with a column selection it moves the run there or deselects; with a slot
     * selection it moves that card there. Both move branches push undo records unless replaying,
     * which lets undoMove and redoMove reuse them.
     */
    private void pickColumn(boolean replaying) {
        byte start = 2;
        Vector pile = tableau[cursorColumn];

        if (selectedColumn == -1) {
            int size = pile.size();
            if (size == 0) {
                return;
            }

            SpriteAnimator card = (SpriteAnimator) pile.lastElement();

            if (size == 1) {
                card.mirrored = true;
                dragStart = 0;
            } else {
                // When the foundation for card.x already shows the card one key lower, only the
                // top card is selected, so it can go straight there. With MenuScreen.musicFlagOne
                // set, the full run is selected anyway and trimmed below to the touched card.
                boolean fitsFoundation = false;
                if (slots[card.x + FOUNDATION_ROLE] != null
                        && slots[card.x + FOUNDATION_ROLE].key == card.key - 1) {
                    size = pile.size() - 2;
                    fitsFoundation = true;
                }

                if (!fitsFoundation || MenuScreen.musicFlagOne) {
                    size = pile.size() - 2;
                    // Walks up while each card chains onto the one below it; card ends as the
                    // first card of the run.
                    while (size >= 0) {
                        SpriteAnimator entry = (SpriteAnimator) pile.elementAt(size);
                        if (!isDescendingAlternate(entry, card)) {
                            break;
                        }
                        card = entry;
                        size--;
                    }
                }
                // Example: in a column of 6 whose top three cards chain, size stops at 2, so
                // dragStart is 3 and three cards are selected; the foundation case gives dragStart
                // 5.
                dragStart = (byte) (size + 1);
            }

            selectedColumn = cursorColumn;
            draggingStack = true;
            markSelection(true, card);
            if (MenuScreen.musicFlagOne && pile.size() > 1) {
                // shrink the selection until it starts at the touched card
                SpriteAnimator upper = (SpriteAnimator) pile.elementAt(0);
                SpriteAnimator lower = (SpriteAnimator) pile.elementAt(1);
                // Walks adjacent pairs from index 0 and shrinks the selection while the touch y
                // lies outside the current pair's range, so the selection starts at the touched
                // card; it stops when the pairs run out.
                while (TouchInput.curY < upper.curY || TouchInput.curY > lower.curY) {
                    if (upper.mirrored) {
                        nudgeStack(1);
                    }
                    if (start >= pile.size()) {
                        break;
                    }
                    upper = lower;
                    lower = (SpriteAnimator) pile.elementAt(start);
                    start++;
                }
            }
            backdropDirty = true;
        } else if (draggingStack) {
            // Acting on the selected column again deselects it.
            if (cursorColumn == selectedColumn) {
                markSelection(false, null);
                selectedColumn = -1;
            } else {
                Vector source = tableau[selectedColumn];
                // The run lands below the target's last card, or at topY on an empty column, each
                // card half a card height lower; layoutCards snaps them to fanStep spacing once
                // the animation ends.
                int anchorY = topY;
                int anchorX = tableauStartX + columnSpacing * cursorColumn;

                if (pile.size() > 0) {
                    anchorY = ((SpriteAnimator) pile.lastElement()).curY
                            + (ScreenLayout.screenHeight >> 1);
                }

                if (!replaying) {
                    pushUndo(ACTION_COLUMN_TO_COLUMN, cursorColumn,
                            selectedColumn,
                            (byte) (tableau[selectedColumn].size() - dragStart), false);
                }

                int delay = 0;
                // Each card starts 3 later than the one before, so the run animates one card after
                // another.
                for (int i = dragStart; i < source.size(); i++, delay += 3) {
                    SpriteAnimator mover = (SpriteAnimator) source.elementAt(i);
                    mover.mirrored = false;
                    mover.setTarget(anchorX, anchorY, delay);
                    tableau[cursorColumn].addElement(mover);
                    anchorY += ScreenLayout.screenHeight >> 1;
                }

                // Cutting the source back to dragStart removes exactly the cards copied above.
                tableau[selectedColumn].setSize(dragStart);
            }
            backdropDirty = true;
        } else {
            if (!replaying) {
                // A slot-to-column move always carries one card, so detail is 1.
                pushUndo(ACTION_SLOT_TO_COLUMN, cursorColumn, selectedColumn, (byte) 1, false);
            }

            int anchorY = topY;
            int anchorX = tableauStartX + columnSpacing * cursorColumn;

            if (pile.size() > 0) {
                anchorY = ((SpriteAnimator) pile.lastElement()).curY + (ScreenLayout.screenHeight >> 1);
            }

            SpriteAnimator mover = slots[selectedColumn];
            mover.mirrored = false;
            slots[selectedColumn] = null;
            pile.addElement(mover);
            mover.setTarget(anchorX, anchorY, 0);

            // A dealt source shrinks the dealt cells the same way placeSelection does. A source at
            // FOUNDATION_ROLE or above gets the deck entry one key lower.
            if (selectedColumn < FOUNDATION_ROLE) {
                firstOpenCell--;
                if (firstOpenCell == 0) {
                    dealRemaining();
                } else {
                    slots[firstOpenCell].flipped = true;
                    slotFaceUp[firstOpenCell] = true;
                }
            } else {
                slots[selectedColumn] = deck[mover.key - 1];
            }
            backdropDirty = true;
        }
    }

    /**
     * Moves the cursor onto column col by starting at its neighbour on the side nearer the middle
     * and scanning toward col without wrapping. The result tells whether col itself is a valid
     * stop. In slot mode the scan runs over slots instead (and can move cursorSlot), leaving
     * cursorColumn on the neighbour, so the result is false. Example: col 1 starts at 2 and scans
     * left.
     */
    private boolean moveCursorTo(int col) {
        boolean ok = true;
        if (col < COLUMN_COUNT / 2) {
            cursorColumn = (byte) (col + 1);
            cycleCursor(2, true);
        } else {
            cursorColumn = (byte) (col - 1);
            cycleCursor(3, true);
        }

        ok = (cursorColumn == col);
        return ok;
    }

    /**
     * Takes the head of the undo chain, moves it to the head of the redo chain and reverses it.
     * Callers first run cancelDrag and afterwards clearPairFlags, which tidies the dealt-cell
     * flags this leaves behind.
     */
    private void undoMove() {
        TreeNode node;
        int moved;
        SpriteAnimator animator;

        if (undoHead == null) {
            return;
        }

        node = undoHead;
        undoHead = undoHead.pushBack(redoHead);
        redoHead = node;

        // Child records are the automatic foundation moves canAutoFinish attached to this move.
        // They happened after it, so they are reversed last-first before the move itself.
        if (node.children.length > 0) {
            for (int i = node.children.length - 1; i >= 0; i--) {
                TreeNode child = node.children[i];
                SpriteAnimator entry;
                switch (child.id) {
                    case ACTION_COLUMN_TO_FOUNDATION:
                        // The card leaves foundation slot detail + FOUNDATION_ROLE, which
                        // cardBelow refills with the card one key lower, or empties when the card
                        // had y 0.
                        entry = slots[child.detail + FOUNDATION_ROLE];
                        slots[child.detail + FOUNDATION_ROLE] = cardBelow(entry);

                        int targetY = topY;
                        int targetX = tableauStartX + columnSpacing * child.fromIndex;

                        if (tableau[child.fromIndex].size() > 0) {
                            targetY = ((SpriteAnimator) tableau[child.fromIndex].lastElement()).curY
                                    + (ScreenLayout.screenHeight >> 1);
                        }

                        entry.moveToward(targetX, targetY);
                        tableau[child.fromIndex].addElement(entry);
                        break;

                    case ACTION_SLOT_TO_FOUNDATION:
                        entry = slots[child.detail + FOUNDATION_ROLE];
                        slots[child.detail + FOUNDATION_ROLE] = cardBelow(entry);

                        // At level 0 the card now in the single dealt cell goes back to the front
                        // of the stock before the foundation card returns to that cell.
                        if (slots[child.fromIndex] != null && level == 0) {
                            slots[child.fromIndex].visible = false;
                            slots[child.fromIndex].setPosition(slotX[0], slotY);
                            wastePile.insertElementAt(slots[child.fromIndex], 0);
                            entry.visible = true;
                        }

                        // At level 1, taking a card from cell 1 emptied the dealt cells and set
                        // off a fresh deal. Those cards go back to the stock front from cell 3
                        // down to 1, which restores the order they were dealt in, and
                        // firstOpenCell is rebuilt by counting up.
                        if (level == 1) {
                            if (child.fromIndex == 1) {
                                for (int cell = 3; cell > 0; cell--) {
                                    if (slots[cell] != null) {
                                        slots[cell].visible = false;
                                        slots[cell].setPosition(slotX[0], slotY);
                                        wastePile.insertElementAt(slots[cell], 0);
                                        slots[cell] = null;
                                    }
                                }
                                firstOpenCell = 0;
                            }
                            firstOpenCell++;
                        }

                        entry.setPosition(slotX[child.fromIndex], slotY);
                        slots[child.fromIndex] = entry;
                        break;
                }
            }
        }

        switch (node.id) {
            case ACTION_COLUMN_TO_COLUMN: // stack moved between columns
                draggingStack = true;
                cursorColumn = node.fromIndex;
                selectedColumn = node.toIndex;
                for (int i = 0; i < tableau[selectedColumn].size(); i++) {
                    ((SpriteAnimator) tableau[selectedColumn].elementAt(i)).mirrored = false;
                }
                // Example: 3 cards moved onto a column that now holds 8 give dragStart 5, and
                // pickColumn(true) carries indexes 5 to 7 back to column fromIndex.
                dragStart = (byte) (tableau[selectedColumn].size() - node.detail);
                pickColumn(true);
                break;

            case ACTION_SLOT_TO_COLUMN: // dealt card moved to a column
                draggingStack = true;
                cursorSlot = node.fromIndex;
                selectedColumn = node.toIndex;

                for (int i = 0; i < tableau[selectedColumn].size(); i++) {
                    ((SpriteAnimator) tableau[selectedColumn].elementAt(i)).mirrored = false;
                }

                // The move back goes through placeSelection's column branch, which needs slot
                // cursorSlot empty; at level 0 the card now in that cell is returned to the stock
                // front first.
                if (level == 0) {
                    if (slots[cursorSlot] != null) {
                        slots[cursorSlot].visible = false;
                        slots[cursorSlot].setPosition(slotX[0], slotY);
                        wastePile.insertElementAt(slots[cursorSlot], 0);
                        slots[cursorSlot] = null;
                    }
                    placeSelection(true);
                } else {
                    if (cursorSlot == 1) {
                        int i;
                        for (i = 3; i > 0; i--) {
                            if (slots[i] != null) {
                                slots[i].visible = false;
                                slots[i].moveToward(slotX[0], slotY);
                                wastePile.insertElementAt(slots[i], 0);
                                slots[i] = null;
                            }
                        }
                        firstOpenCell = 0;
                    }
                    placeSelection(true);
                    // The cell taken back counts as dealt again, so firstOpenCell grows by one.
                    firstOpenCell++;
                }
                break;

            case ACTION_COLUMN_TO_FOUNDATION: // column card moved to a foundation
                // The card goes back to the end of its column, at topY if the column is empty, and
                // cardBelow uncovers the foundation card beneath it.
                animator = slots[node.detail + FOUNDATION_ROLE];
                slots[node.detail + FOUNDATION_ROLE] = cardBelow(animator);

                animator.moveToward(tableauStartX + columnSpacing
                        * node.fromIndex, tableau[node.fromIndex].size() > 0
                                ? (((SpriteAnimator) tableau[node.fromIndex].lastElement()).curY
                                + (ScreenLayout.screenHeight >> 1)) : topY);
                tableau[node.fromIndex].addElement(animator);
                break;

            case ACTION_SLOT_TO_FOUNDATION: // dealt card moved to a foundation
                animator = slots[node.detail + FOUNDATION_ROLE];
                slots[node.detail + FOUNDATION_ROLE] = cardBelow(animator);

                if (slots[node.fromIndex] != null && level == 0) {
                    slots[node.fromIndex].visible = false;
                    slots[node.fromIndex].setPosition(slotX[0], slotY);
                    wastePile.insertElementAt(slots[node.fromIndex], 0);
                    slots[node.fromIndex] = null;
                }

                if (level == 1) {
                    if (node.fromIndex == 1) {
                        int i;
                        for (i = 3; i > 0; i--) {
                            if (slots[i] != null) {
                                slots[i].visible = false;
                                slots[i].moveToward(slotX[0], slotY);
                                wastePile.insertElementAt(slots[i], 0);
                                slots[i] = null;
                            }
                        }
                        firstOpenCell = 0;
                    }
                    firstOpenCell++;
                }

                animator.moveToward(slotX[node.fromIndex], slotY);
                slots[node.fromIndex] = animator;
                break;

            // Undoing a deal first returns the newly dealt cards to the stock front. It then takes
            // detail cards from the stock's end, where dealFromStock appended the recycled ones,
            // back into cells detail down to 1. Example: with detail 3 the last stock card goes to
            // cell 3, the one before it to cell 2, the next to cell 1.
            case ACTION_DEAL:
                for (int i = 3; i > 0; i--) {
                    if (slots[i] != null) {
                        slots[i].visible = false;
                        slots[i].setPosition(slotX[0], slotY);
                        wastePile.insertElementAt(slots[i], 0);
                        slots[i] = null;
                    }
                }

                firstOpenCell = 0;

                if (node.detail > 0 && wastePile.size() > 0) {
                    firstOpenCell = node.detail;
                    int cellIndex = firstOpenCell;
                    for (moved = 0; moved < firstOpenCell; moved++) {
                        animator = (SpriteAnimator) wastePile.lastElement();
                        animator.setPosition(slotX[cellIndex], slotY);
                        wastePile.removeElement(animator);
                        animator.visible = true;
                        slots[cellIndex] = animator;
                        cellIndex--;
                    }
                }

                backdropDirty = true;
                break;
        }
    }

    /**
     * Replays the head of the redo chain: the main move first, then its child foundation moves in
     * their original order. Every helper runs with replaying true, so no new records are pushed,
     * and foundation moves go through foundationCards so that tick files them after the animation.
     */
    private void redoMove() {
        TreeNode node;
        SpriteAnimator entry;

        if (redoHead == null) {
            return;
        }
        node = redoHead;
        redoHead = redoHead.popBack(undoHead);
        undoHead = node;

        switch (node.id) {
            case ACTION_COLUMN_TO_COLUMN:
                draggingStack = true;
                selectedColumn = node.fromIndex;
                cursorColumn = node.toIndex;
                // dragStart again counts detail cards back from the end of the source column.
                dragStart = (byte) (tableau[selectedColumn].size() - node.detail);
                pickColumn(true);
                break;
            case ACTION_SLOT_TO_COLUMN:
                // With draggingStack false, pickColumn takes its slot branch and moves the card in
                // slot fromIndex.
                draggingStack = false;
                selectedColumn = node.fromIndex;
                cursorColumn = node.toIndex;
                pickColumn(true);
                break;

            case ACTION_COLUMN_TO_FOUNDATION:
                entry = (SpriteAnimator) tableau[node.fromIndex].lastElement();
                tableau[node.fromIndex].removeElement(entry);
                entry.moveToward(slotX[node.detail + FOUNDATION_ROLE], slotY);
                foundationCards.addElement(entry);
                break;

            case ACTION_SLOT_TO_FOUNDATION: {
                entry = slots[node.fromIndex];

                // The card in the cell to the left is shown again, because it becomes the playable
                // one.
                if (node.fromIndex > 1) {
                    slots[node.fromIndex - 1].visible = true;
                }

                entry.moveToward(slotX[node.detail + FOUNDATION_ROLE], slotY);
                foundationCards.addElement(entry);
                slots[node.fromIndex] = null;
                firstOpenCell--;

                // Emptying the last dealt cell deals again without a record, matching the deal the
                // original move set off.
                if (firstOpenCell == 0) {
                    dealFromStock(true);
                } else {
                    slots[firstOpenCell].flipped = true;
                    slotFaceUp[firstOpenCell] = true;
                }
                break;
            }

            case ACTION_DEAL:
                dealFromStock(true);
                break;
        }

        if (node.children.length > 0) {
            for (int i = 0; i < node.children.length; i++) {
                TreeNode child = node.children[i];
                switch (child.id) {
                    case ACTION_COLUMN_TO_FOUNDATION:
                        entry = (SpriteAnimator) tableau[child.fromIndex].lastElement();
                        tableau[child.fromIndex].removeElement(entry);
                        entry.moveToward(slotX[child.detail + FOUNDATION_ROLE], slotY);
                        foundationCards.addElement(entry);
                        break;

                    case ACTION_SLOT_TO_FOUNDATION:
                        entry = slots[child.fromIndex];

                        if (child.fromIndex > 1) {
                            slots[child.fromIndex - 1].visible = true;
                        }

                        entry.moveToward(slotX[child.detail + FOUNDATION_ROLE], slotY);
                        foundationCards.addElement(entry);
                        slots[child.fromIndex] = null;

                        firstOpenCell--;
                        if (firstOpenCell == 0) {
                            dealFromStock(true);
                        } else {
                            slots[firstOpenCell].flipped = true;
                            slotFaceUp[firstOpenCell] = true;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Deals with undo recording on; every deal made during normal play goes through here.
     */
    private void dealRemaining() {
        dealFromStock(false);
    }

    /**
     * Recomputes fanStep and snaps every tableau card to its resting position. tick calls it after
     * each animation and cancelDrag calls it on undo or redo, so moves can animate to rough
     * targets and still end up aligned.
     */
    private void layoutCards() {
        int i, j;
        int maxColSize = maxStackLength();
        if (maxColSize > 0) {
            // Example: (layoutBounds[3] - topY) of 300 and a longest column of 12 give a step of
            // 25 before clamping; an empty tableau uses halfHeight.
            fanStep = (MenuScreen.layoutBounds[3] - topY) / maxColSize;
        } else {
            fanStep = ScreenLayout.halfHeight;
        }

        if (fanStep > ScreenLayout.halfHeight) {
            fanStep = ScreenLayout.halfHeight;
        }
        // The lower clamp comes last, so it wins if cellDivisor is larger than halfHeight.
        if (fanStep < ScreenLayout.cellDivisor) {
            fanStep = ScreenLayout.cellDivisor;
        }

        int xPos = tableauStartX;
        for (j = 0; j < COLUMN_COUNT; j++) {
            int colSize = tableau[j].size();
            if (colSize != 0) {
                Vector pile = tableau[j];
                int yPos = topY;
                for (i = 0; i < colSize; i++) {
                    SpriteAnimator card = (SpriteAnimator) pile.elementAt(i);
                    card.setPosition(xPos, yPos);
                    card.visible = true;
                    yPos += fanStep;
                }
            }
            xPos += columnSpacing;
        }
    }

    private int maxStackLength() {
        int maxSize = 0;
        for (int i = 0; i < COLUMN_COUNT; i++) {
            if (maxSize < tableau[i].size()) {
                maxSize = tableau[i].size();
            }
        }
        return maxSize;
    }

    /**
     * In tableau mode, puts the screen cursor at the centre of the last card of cursorColumn, or
     * of an empty column's first position. In slot mode it does nothing, so when it is paired with
     * moveCursorToSelected exactly one of the two acts.
     */
    private void moveCursorToPile() {
        if (!keyboardMode) {
            if (tableau[cursorColumn].size() == 0) {
                engine.setCursorPosition(
                        tableauStartX + columnSpacing * cursorColumn + (ScreenLayout.fontSize >> 1),
                        topY + (ScreenLayout.screenHeight >> 1));
            } else {
                SpriteAnimator top = (SpriteAnimator) tableau[cursorColumn].lastElement();
                engine.setCursorPosition(top.curX + (ScreenLayout.fontSize >> 1),
                        top.curY + (ScreenLayout.screenHeight >> 1));
            }
        }
    }

    /**
     * Counterpart of moveCursorToPile for the slot row; acts only in slot mode.
     */
    private void moveCursorToSelected() {
        if (keyboardMode) {
            engine.setCursorPosition(slotX[cursorSlot] + (ScreenLayout.fontSize >> 1),
                    slotY + (ScreenLayout.screenHeight >> 1));
        }
    }

    /**
     * Drops any selection and clears every selection and blocking flag, then lays the board out
     * again; undo, redo and deal call it first so they start from a neutral board.
     */
    private void cancelDrag() {
        int i, j;

        for (i = 0; i < tableau.length; i++) {
            if (tableau[i].size() > 0) {
                for (j = 0; j < tableau[i].size(); j++) {
                    SpriteAnimator card = (SpriteAnimator) tableau[i].elementAt(j);
                    if (card.mirrored) {
                        card.mirrored = false;
                    }
                }
            }
        }

        // Only dealt cells and the stock position can carry a selection mark, so foundations are
        // skipped.
        for (i = 0; i < 4; i++) {
            SpriteAnimator card = slots[i];
            if (card != null && card.mirrored) {
                card.mirrored = false;
            }
        }

        selectedColumn = -1;
        // keyboardMode is forced on for the call because markSelection's tableau path returns
        // early when nothing is selected; the keyboard path still runs the slot and column passes
        // that clear flipped.
        boolean keyboard = keyboardMode;
        keyboardMode = true;
        markSelection(false, null);
        keyboardMode = keyboard;
        layoutCards();
        resetCounts();
        moveCursorToPile();
    }

    /**
     * Clears flipped and slotFaceUp on each dealt cell that has a filled cell to its right, so
     * only the rightmost dealt card stays selectable. It expects dealt cells to be filled from
     * cell 1 upward, so the cell left of a filled one holds a card.
     */
    private void clearPairFlags() {
        int i;
        for (i = 2; i < FOUNDATION_ROLE; i++) {
            if (slots[i] == null) {
                continue;
            }
            slots[i - 1].flipped = false;
            slotFaceUp[i - 1] = false;
        }
    }

    /**
     * dropSelected and dropOnColumn run the two action-key handlers with undo recording on.
     */
    private void dropSelected() {
        placeSelection(false);
    }

    private void dropOnColumn() {
        pickColumn(false);
    }

    /**
     * cardsRemaining is the limit markSelection compares dragCount against; both counters restart
     * at CARD_TOTAL after every settled move.
     */
    private void resetCounts() {
        cardsOnTable = CARD_TOTAL;
        cardsRemaining = CARD_TOTAL;
    }

    // moves playable cards to the foundations; true once no dealt or tableau card is left
    private boolean canAutoFinish() {
        // autoFinishRank is 0 while any foundation is empty; otherwise it is the smallest i whose
        // value some foundation top's y falls below, which is one more than the lowest top.
        // Example: tops with y 3, 5, 2 and 4 stop at i 3. If every top has y 12, no i matches and
        // the old value stays.
        if (slots[4] == null || slots[5] == null || slots[6] == null || slots[7] == null) {
            autoFinishRank = 0;
        } else {
            int i;
            for (i = 1; i <= 12; i++) {
                if (slots[FOUNDATION_ROLE].y < i || slots[FOUNDATION_ROLE + 1].y < i
                        || slots[FOUNDATION_ROLE + 2].y < i || slots[FOUNDATION_ROLE + 3].y < i) {
                    autoFinishRank = i;
                    break;
                }
            }
        }

        boolean finished;
        // At most one dealt card moves per call, the playable one at firstOpenCell; the card it
        // uncovers is tried on a later call.
        if (firstOpenCell > 0 && slots[firstOpenCell] != null) {
            finished = false;
            if (slots[firstOpenCell].y == autoFinishRank) {
                SpriteAnimator card = slots[firstOpenCell];
                card.moveToward(slotX[card.x + FOUNDATION_ROLE], slotY);
                foundationCards.addElement(card);
                // Automatic moves become children of the current undo head, so one undo reverses
                // the player's move together with everything it set off.
                pushUndo(ACTION_SLOT_TO_FOUNDATION, (byte) -1, (byte) firstOpenCell, (byte) card.x,
                        true);
                slots[firstOpenCell] = null;
                firstOpenCell--;

                if (firstOpenCell == 0) {
                    dealRemaining();
                    backdropDirty = true;
                } else {
                    slots[firstOpenCell].flipped = true;
                    slotFaceUp[firstOpenCell] = true;
                }
            }
        } else {
            finished = true;
        }

        // Each column whose last card has the matching y gives up that card. Any non-empty column
        // makes the result false, even if its last card just moved, so the win shows only on a
        // later call that finds every column empty.
        for (int i = 0; i < COLUMN_COUNT; i++) {
            if (tableau[i].size() > 0) {
                SpriteAnimator card = (SpriteAnimator) tableau[i].lastElement();
                if (card.y == autoFinishRank) {
                    card.moveToward(slotX[card.x + FOUNDATION_ROLE], slotY);
                    foundationCards.addElement(card);
                    tableau[i].removeElementAt(tableau[i].size() - 1);
                    pushUndo(ACTION_COLUMN_TO_FOUNDATION, (byte) -1, (byte) i,
                            (byte) card.x, true);
                }
                finished = false;
            }
        }

        return finished;
    }

    /**
     * Returns the card one key lower, to show under src when src leaves a foundation. That card is
     * made visible at src's current position, or the result is null when src.y is 0. It relies on
     * the constructor giving consecutive keys to the 13 cards of a group.
     */
    SpriteAnimator cardBelow(SpriteAnimator src) {
        SpriteAnimator result;
        if (src.y == 0) {
            result = null;
        } else {
            result = deck[src.key - 1];
            result.visible = true;
            result.curX = src.curX;
            result.curY = src.curY;
        }
        return result;
    }

    /**
     * Saves the game to SAVE_SLOT and then drops boards and images. When the game was won, reset
     * deletes that save straight away, so the finished game is not resumed.
     */
    @Override
    public void close() {
        saveState(false);

        for (int i = 0; i < COLUMN_COUNT; i++) {
            tableau[i].removeAllElements();
            tableau[i] = null;
        }

        tableau = null;
        slots = null;
        slotFaceUp = null;
        deck = null;
        SpriteAnimator.unloadFrames();
        freeCellImage = null;

        if (won) {
            reset();
        }

        System.gc();
        GameMidlet.releaseResources();
    }

    @Override
    public void start(int deckType) {
        // start always deals or loads through newGame with fromMenu false.
        newGame(deckType, false);
    }

    /**
     * deckType 0 resumes from a save: the normal one, or with fromMenu true the backup made right
     * after the deal. Any other value deals a fresh game at level deckType - 1. Both paths end
     * with canAutoFinish, which may already start moving playable cards.
     */
    public void newGame(int deckType, boolean fromMenu) {
        if (!MenuScreen.musicOnly) {
            MenuScreen.soundController.stopAll();
        }
        won = false;
        // loadState appends cards to the columns, so they are emptied first.
        if (deckType == 0) {
            for (byte i = 0; i < COLUMN_COUNT; i++) {
                tableau[i].removeAllElements();
            }
            loadState(fromMenu);
            byte wasteSize = (byte) wastePile.size();
            // Stock cards that are not shown are placed at the stock slot position.
            for (byte i = 0; i < wasteSize; i++) {
                SpriteAnimator card = ((SpriteAnimator) wastePile.elementAt(i));
                if (!card.visible) {
                    card.setPosition(slotX[0], slotY);
                }
            }
            layoutCards();
            // cursorAction only acts from the opposite mode, so the saved mode is flipped first. A
            // saved slot-row cursor is then moved up again by verb 0, and a tableau cursor down by
            // verb 1.
            if (keyboardMode) {
                keyboardMode = false;
                cursorAction(0);
            } else {
                keyboardMode = true;
                cursorAction(1);
            }
        } else {
            // A fresh deal drops the undo history, every slot and all three card lists before
            // shuffling.
            undoHead = null;
            redoHead = null;
            TreeNode.resetCounts();

            for (byte i = 0; i < SLOT_TOTAL; i++) {
                slots[i] = null;
                slotFaceUp[i] = true;
            }

            dragging = false;
            wastePile.removeAllElements();

            for (byte i = 0; i < COLUMN_COUNT; i++) {
                tableau[i].removeAllElements();
            }

            for (byte i = 0; i < CARD_TOTAL; i++) {
                deck[i].markPending();
                deck[i].mirrored = false;
            }

            System.gc();

            // flipped marks cards already dealt while shuffling
            byte cardIndex;
            byte pileIdx;
            int totalCards = 0;
            // Column i receives i + 1 cards, 28 in all. A random index that is already taken is
            // replaced by the next free index above it, or by the first free one from 0 when none
            // is free above.
            for (byte i = 0; i < COLUMN_COUNT; i++) {
                for (pileIdx = 0; pileIdx <= i; pileIdx++) {
                    cardIndex = (byte) GameMidlet.randomInt(0, CARD_TOTAL - 1);
                    if (deck[cardIndex].flipped) {
                        for (int j = cardIndex; j < CARD_TOTAL; j++) {
                            if (!deck[j].flipped) {
                                cardIndex = (byte) (j + 0);
                                break;
                            }
                        }
                        if (deck[cardIndex].flipped) {
                            for (int j = 0; j < CARD_TOTAL; j++) {
                                if (!deck[j].flipped) {
                                    cardIndex = (byte) (j + 0);
                                    break;
                                }
                            }
                        }
                    }
                    tableau[i].addElement(deck[cardIndex]);
                    deck[cardIndex].flipped = true;
                    totalCards++;
                }
            }

            // The other 24 cards go to the stock in random order, hidden at the stock slot, using
            // the same probing.
            for (byte i = 0; i < (byte) (CARD_TOTAL - totalCards); i++) {
                cardIndex = (byte) GameMidlet.randomInt(0, CARD_TOTAL - 1);
                if (deck[cardIndex].flipped) {
                    for (int k = cardIndex; k < CARD_TOTAL; k++) {
                        if (!deck[k].flipped) {
                            cardIndex = (byte) (k + 0);
                            break;
                        }
                    }
                    if (deck[cardIndex].flipped) {
                        for (int k = 0; k < CARD_TOTAL; k++) {
                            if (!deck[k].flipped) {
                                cardIndex = (byte) (k + 0);
                                break;
                            }
                        }
                    }
                }
                deck[cardIndex].visible = false;
                deck[cardIndex].setPosition(slotX[0], slotY);
                deck[cardIndex].flipped = true;
                wastePile.addElement(deck[cardIndex]);
            }

            // The dealing marks are cleared, because the rest of the class reads flipped as a
            // blocking flag.
            for (byte i = 0; i < CARD_TOTAL; i++) {
                deck[i].flipped = false;
            }

            // Example: deckType 1 gives level 0 with one card per deal; deckType 2 gives level 1
            // with up to three.
            level = deckType - 1;

            // This first deal recycles nothing, so no undo record is made.
            dealRemaining();
            cursorColumn = 0;
            cursorSlot = 0;
            selectedColumn = -1;
            layoutCards();
            resetCounts();
            // Setting keyboardMode first makes cursorAction(1) drop the cursor onto the first
            // valid tableau column.
            keyboardMode = true;
            cursorAction(1);
            // The backup is written before the normal save, so restart can replay this exact deal.
            saveState(true);
            saveState(false);

            if (level == 0) {
                MenuScreen.incrementSetting(24);
            } else {
                MenuScreen.incrementSetting(26);
            }
        }
        backdropDirty = true;
        canAutoFinish();
    }

    /**
     * Rebuilds the cached backdrop only when backdropDirty is set or a drag is in progress, then
     * copies it to the screen every frame and adds the cursor and soft key, or the touch bar, on
     * top.
     */
    @Override
    public void render(Canvas g) {
        if (backdropDirty || TouchInput.isDragged()) {
            backdropDirty = false;

            Canvas bg = MenuScreen.menuBackdrop.getGraphics();
            bg.drawImage(MenuScreen.backBuffer, 0, 0, 20);
            int ty;

            // On screens at least 480 wide the title is centred vertically in the top bar;
            // otherwise it sits at the top edge.
            if (MenuScreen.screenWidth >= 480) {
                MenuScreen.font.drawString(
                        bg, name, MenuScreen.screenWidth >> 1,
                        (MenuScreen.topBarHeight >> 1) - (MenuScreen.font.getImageHeight() >> 1), 17
                );
            } else {
                MenuScreen.font.drawString(bg, name, MenuScreen.screenWidth >> 1, 0, 17);
            }

            ty = slotY;
            int i;
            if (!wastePile.isEmpty()) {
                SpriteAnimator.drawFrame(bg, slotX[0], slotY);  // draw deck stack at leftmost slot
            }

            // Dealt and column cards in motion are skipped here; SpriteAnimator.drawAll runs after
            // all the static cards.
            for (i = 1; i < FOUNDATION_ROLE; i++) {
                if (slots[i] == null) {
                    continue;
                }
                if (slots[i] == null || !slots[i].isMoving()) {
                    slots[i].draw(bg);
                }
            }

            for (i = FOUNDATION_ROLE; i < SLOT_TOTAL; i++) {
                if (slots[i] != null && !slots[i].isMoving()) {
                    slots[i].draw(bg);
                } else {
                    // empty foundation: clip and draw its frame from the free_cell strip
                    bg.setClip(slotX[i], ty, ScreenLayout.fontSize, ScreenLayout.screenHeight);
                    // Each foundation shows its own fontSize-wide section of freeCellImage: slot 4
                    // shifts the strip left by 2 card widths and slot 7 by 5. A moving foundation
                    // card also takes this path, so the empty frame appears while it travels.
                    bg.drawImage(freeCellImage, slotX[i] - ScreenLayout.fontSize * (i + 2 - FOUNDATION_ROLE), ty, 20);
                    bg.setClip(0, 0, MenuScreen.screenWidth, MenuScreen.screenHeight);
                }
            }

            for (i = 0; i < COLUMN_COUNT; i++) {
                int colSize = tableau[i].size();

                if (colSize != 0) {
                    Vector pile = tableau[i];
                    for (int j = 0; j < colSize; j++) {
                        SpriteAnimator card = (SpriteAnimator) pile.elementAt(j);
                        if (!card.isMoving()) {
                            card.draw(bg);
                        }
                    }
                }
            }

            SpriteAnimator.drawAll(bg);

            // While a drag shows the marker, backdropDirty stays set so the next frame redraws it
            // at the new touch point.
            if (TouchInput.isDragged() && hitX > 0 && hitY > 0) {
                bg.drawImage(cardMarkerImage, TouchInput.curX, TouchInput.curY, 3);
                backdropDirty = true;
            }
        }

        g.drawImage(MenuScreen.menuBackdrop, 0, 0, 20);

        // Without touch, the cursor and a MENU soft key are drawn; with touch, the touch bar is
        // drawn, plus the cursor when musicFlagTwo is set and a pointer action is in progress.
        if (!engine.touchEnabled) {
            engine.drawCursorTrail(g);
            engine.drawLeftSoftKey(g, Localizer.get("MENU"), null);
        } else {
            engine.drawTouchBar(g);
            if (MenuScreen.musicFlagTwo && MenuScreen.pointerHandled) {
                engine.drawCursorTrail(g);
            }
        }
    }

    /**
     * Turns touch events into cursor moves and key presses through engine.onKeyPress. A press
     * picks up a card or resizes a selection; a release drops, deselects or presses a bottom-bar
     * button. Returns true when the event was consumed.
     */
    @Override
    public boolean onPointer(int mx, int my) {
        // tap is half the gap between two columns and is added on both sides of a column's hit
        // box, so the gap counts too. Example: columnSpacing 69 and fontSize 50 give 9.
        int tap = (columnSpacing - ScreenLayout.fontSize) / 2;

        if (super.onPointer(mx, my)) {
            return true;
        }

        if (TouchInput.isJustReleased()) {
            // The release that ends a resize press near the bar is swallowed here.
            if (skipNextRelease) {
                skipNextRelease = false;
                touchHeld = false;
                return false;
            }

            int d, idx;
            // A release over the bottom bar is split into four equal parts from the left: game
            // menu, help, undo and redo, each ignored while cards animate. Example: on a 480-wide
            // screen x 130 is help and x 400 is redo.
            if (TouchInput.curY >= MenuScreen.screenHeight
                    - engine.getDownHeight()) {
                int quarterWidth = MenuScreen.screenWidth >> 2;
                d = MenuScreen.screenWidth >> 1;
                touchHeld = false;

                if (TouchInput.curX <= quarterWidth) {
                    if (busy) {
                        return false;
                    }

                    engine.showGameMenu();
                    return true;
                } else if (TouchInput.curX <= d) {
                    if (busy) {
                        return false;
                    }

                    engine.showHelp(state);
                    return true;
                } else if (TouchInput.curX <= quarterWidth + d) {
                    if (busy) {
                        return false;
                    }

                    cancelDrag();
                    undoMove();
                    clearPairFlags();
                    return true;
                } else {
                    if (busy) {
                        return false;
                    }

                    cancelDrag();
                    redoMove();
                    clearPairFlags();
                    return true;
                }
            } else {
                // Any release in the play area ends the drag marker.
                hitX = 0;
                hitY = 0;
                touchHeld = false;

                if (busy) {
                    return false;
                }

                for (byte col = 0; col < COLUMN_COUNT; col++) {
                    Vector pile = tableau[col];
                    if (pile.size() == 0) {
                        // An empty column's box spans the column plus tap on each side, from topY
                        // down.
                        if (mx >= tableauStartX + columnSpacing * col - tap
                                && mx <= tableauStartX + columnSpacing * col + ScreenLayout.fontSize + tap
                                && my >= topY) {
                            // The empty column must be a valid stop under cycleCursor's rules;
                            // alternatively, in slot mode, the playable dealt card must have y 12.
                            if (moveCursorTo(col) || (keyboardMode && firstOpenCell > 0
                                    && slots[firstOpenCell].y == 12)) {
                                // With a selection from another source the cursor moves to this
                                // column and the key is sent; with no selection nothing is sent,
                                // and for the same column it is sent only in slot mode.
                                if (selectedColumn <= -1 || col == selectedColumn) {
                                    if (col == selectedColumn && keyboardMode) {
                                        keyboardMode = false;
                                        cursorColumn = col;
                                        engine.onKeyPress(53);
                                    }
                                } else {
                                    keyboardMode = false;
                                    cursorColumn = col;
                                    engine.onKeyPress(53);
                                }
                                return true;
                            }
                            return false;
                        }
                    } else {
                        SpriteAnimator top = (SpriteAnimator) pile.lastElement();
                        if (mx >= top.curX - tap && mx < top.curX + ScreenLayout.fontSize + tap) {
                            d = topY;

                            // With MenuScreen.musicFlagOne the box reaches up to topY, so a touch
                            // anywhere along the column counts; otherwise only the top card does.
                            if (!MenuScreen.musicFlagOne) {
                                d = top.curY;
                            }

                            if (my >= d
                                    && my <= top.curY + ScreenLayout.screenHeight) {
                                if (!top.flipped) {
                                    // On release, the key is sent when dropping a selection from
                                    // another source, when an already selected column is tapped
                                    // again without this touch having picked it, or when its index
                                    // matches selectedColumn in slot mode.
                                    if (selectedColumn > -1 && col != selectedColumn
                                            || (col == selectedColumn && top.mirrored && !columnJustPicked)
                                            || (col == selectedColumn && keyboardMode)) {
                                        keyboardMode = false;
                                        cursorColumn = col;
                                        engine.onKeyPress(53);
                                    }
                                    columnJustPicked = false;
                                    return true;
                                } else {
                                    columnJustPicked = false;
                                    return false;
                                }
                            } else if (col == selectedColumn) {
                                columnJustPicked = false;
                            }
                        } else if (col == selectedColumn) {
                            columnJustPicked = false;
                        }
                    }
                }

                d = slotY;

                // When a single card is selected, slots are tested too: empty stock and foundation
                // areas swallow the release, and dealt cards count only from firstOpenCell up.
                if (!dragging) {
                    idx = 0;
                    for (; idx < SLOT_TOTAL; idx++) {
                        if (slots[idx] == null) {
                            if (mx < slotX[idx] || mx > slotX[idx] + ScreenLayout.fontSize
                                    || my < d || my > ScreenLayout.screenHeight + d) {
                                continue;
                            }

                            if (idx >= FOUNDATION_ROLE) {
                                return true;
                            }
                            if (idx == 0) {
                                return true;
                            }
                        } else {
                            SpriteAnimator card = slots[idx];
                            if (mx < slotX[idx] || mx > slotX[idx] + ScreenLayout.fontSize
                                    || my < d || my > ScreenLayout.screenHeight + d) {
                                if (idx == selectedColumn) {
                                    slotJustPicked = false;
                                }

                                continue;
                            }

                            if (!card.flipped) {
                                // Same rules as for columns: drop from another source, deselect on
                                // a second tap, or act on the selected slot from tableau mode.
                                if (idx >= firstOpenCell) {
                                    if (selectedColumn > -1 && idx != selectedColumn
                                            || (idx == selectedColumn
                                            && card.mirrored && !slotJustPicked)
                                            || (idx == selectedColumn && !keyboardMode)) {
                                        keyboardMode = true;
                                        cursorSlot = (byte) idx;
                                        engine.onKeyPress(53);
                                    }
                                    slotJustPicked = false;
                                    return true;
                                }
                            } else if (idx >= firstOpenCell) {
                                slotJustPicked = false;
                                return false;
                            }
                        }
                    }
                }
            }
        } else {
            int d2;
            if (TouchInput.isPressed()) {
                // Only the first press event of a touch is handled.
                if (touchHeld) {
                    return false;
                }

                touchHeld = true;
                slotJustPicked = false;

                if (busy) {
                    return false;
                }

                for (byte col = 0; col < COLUMN_COUNT; col++) {
                    Vector pile = tableau[col];
                    if (pile.size() == 0) {
                        if (mx >= tableauStartX + columnSpacing * col - tap
                                && mx <= tableauStartX + columnSpacing * col + ScreenLayout.fontSize + tap
                                && my >= topY) {
                            if (moveCursorTo(col) || (keyboardMode && firstOpenCell > 0
                                    && slots[firstOpenCell].y == 12)) {
                                // On press, an empty column takes a drop only when nothing is
                                // selected or it is the selected column.
                                if (selectedColumn == -1 || col == selectedColumn) {
                                    keyboardMode = false;
                                    cursorColumn = col;
                                    engine.onKeyPress(53);
                                }
                                return true;
                            }
                            return false;
                        } else {
                            continue;
                        }
                    }
                    SpriteAnimator top = (SpriteAnimator) pile.lastElement();
                    if (mx >= top.curX - tap && mx < top.curX + ScreenLayout.fontSize + tap) {
                        d2 = topY;

                        if (!MenuScreen.musicFlagOne) {
                            d2 = top.curY;
                        }

                        if (my >= d2 && my <= top.curY + ScreenLayout.screenHeight) {
                            if (!top.flipped) {
                                // A press on an unblocked top card selects its column when nothing
                                // is selected, or when it is the same column not yet marked;
                                // columnJustPicked keeps the matching release from deselecting it.
                                if ((selectedColumn == -1 || col == selectedColumn) && !top.mirrored) {
                                    keyboardMode = false;
                                    cursorColumn = col;
                                    engine.onKeyPress(53);
                                    columnJustPicked = true;
                                }
                                hitX = top.curX;
                                hitY = top.curY;
                                return true;
                            } else {
                                if (top.mirrored) {
                                    hitX = top.curX;
                                    hitY = top.curY;
                                }
                                return false;
                            }
                        } else if (top.mirrored) {
                            if (my > slotY + ScreenLayout.screenHeight || cursorColumn < 3) {
                                if (my <= top.curY) {
                                    nudgeStack(0);
                                } else {
                                    nudgeStack(1);
                                }
                            }
                            // If the press is in the bottom bar area and the column reaches within
                            // three card heights of it, the release is marked to be ignored.
                            if (TouchInput.curY >= MenuScreen.screenHeight
                                    - engine.getDownHeight() && top.curY
                                    + ScreenLayout.screenHeight * 3 >= MenuScreen.screenHeight
                                    - engine.getDownHeight()) {
                                skipNextRelease = true;
                            }
                        }
                    }
                }

                d2 = slotY;

                if (!dragging) {
                    for (int i = 0; i < SLOT_TOTAL; i++) {
                        if (slots[i] == null) {
                            if (mx < slotX[i] || mx > slotX[i] + ScreenLayout.fontSize
                                    || my < d2 || my > ScreenLayout.screenHeight + d2) {
                                continue;
                            }
                            if (i >= FOUNDATION_ROLE) {
                                return true;
                            }
                            // A press on an empty stock position sends key code 48 and is
                            // consumed.
                            if (i == 0) {
                                engine.onKeyPress(48);
                                return true;
                            }
                        } else {
                            SpriteAnimator card = slots[i];
                            if (mx < slotX[i] || mx > slotX[i] + ScreenLayout.fontSize
                                    || my < d2 || my > ScreenLayout.screenHeight + d2) {
                                continue;
                            }
                            if (i >= FOUNDATION_ROLE) {
                                return true;
                            }
                            // A press on the playable dealt card selects it under the same rules
                            // as a column, and slotJustPicked protects that selection from the
                            // release.
                            if (!card.flipped) {
                                if (i >= firstOpenCell) {
                                    if ((selectedColumn == -1 || i == selectedColumn)
                                            && !card.mirrored) {
                                        keyboardMode = true;
                                        cursorSlot = (byte) i;
                                        engine.onKeyPress(53);
                                        slotJustPicked = true;
                                    }
                                    hitX = card.curX;
                                    hitY = card.curY;
                                    return true;
                                }
                            } else if (i >= firstOpenCell) {
                                hitX = card.curX;
                                hitY = card.curY;
                                return false;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Runs each frame unless sound playback is paused: first the animation and its aftermath, then
     * win handling, otherwise one pending input action. While busy, every action that changes the
     * game is skipped.
     */
    @Override
    public void tick() {
        if (!SoundPlayer.paused) {
            if (dirty) {
                dirty = false;
                engine.showGameMenu();
            } else {
                if (SpriteAnimator.updateAll()) {
                    busy = true;
                    backdropDirty = true;
                } else if (busy) {
                    if (foundationCards.size() > 0) {
                        for (int i = 0; i < foundationCards.size(); i++) {
                            SpriteAnimator card = (SpriteAnimator) foundationCards.elementAt(i);
                            slots[card.x + FOUNDATION_ROLE] = card;
                        }
                        foundationCards.removeAllElements();
                    }
                    // A true result means the board is empty: the normal save is deleted right
                    // away and the win is flagged.
                    if (canAutoFinish()) {
                        reset();
                        won = true;
                        backdropDirty = true;
                        busy = false;
                        return;
                    }
                    // The same flag reset cancelDrag performs, with keyboardMode forced on so
                    // markSelection does not return early.
                    selectedColumn = -1;
                    boolean keyboard = keyboardMode;
                    keyboardMode = true;
                    markSelection(false, null);
                    keyboardMode = keyboard;
                    layoutCards();
                    resetCounts();
                    moveCursorToPile();
                    // canAutoFinish may have started new moves; they keep updateAll true, so busy
                    // stays set and this block runs again when they end, repeating auto-play until
                    // no card qualifies.
                    if (!SpriteAnimator.updateAll()) {
                        busy = false;
                    }
                    backdropDirty = true;
                }
                // A won game can not be undone.
                if (won) {
                    undoHead = null;
                    redoHead = null;
                    TreeNode.resetCounts();
                }

                if (won && !busy) {
                    if (!MenuScreen.musicOnly) {
                        MenuScreen.soundController.playIndex(13, 1);
                    }

                    engine.showListPanel(8, null,
                            MenuScreen.font.wrapText(Localizer.get("WIN_MSG"), MenuScreen.layoutBounds[4]),
                            new String[]{Localizer.get("OK")});

                    if (level == 0) {
                        MenuScreen.incrementSetting(25);
                    } else {
                        MenuScreen.incrementSetting(27);
                    }
                } else {
                    // fromButton is true when no pointer action was in progress before this tick.
                    boolean fromButton = !MenuScreen.pointerHandled;

                    // 999999 means no pending action; the value is written back after every pass.
                    if (MenuScreen.pendingAction != 999999) {
                        MenuScreen.pointerHandled = true;
                    }

                    // Touch is polled here every tick.
                    if (engine.touchEnabled) {
                        onPointer(TouchInput.curX, TouchInput.curY);
                    }
                    // Actions 0 and 1 undo and redo, 2 to 5 move the cursor, 6 to 9 grow or shrink
                    // a column selection, 10 picks or drops, 11 deals and 12 or 13 open the menu.
                    switch (engine.keyToAction(MenuScreen.pendingAction)) {
                        case 0:
                            if (!busy) {
                                cancelDrag();
                                undoMove();
                                clearPairFlags();
                            }
                            break;
                        case 1:
                            if (!busy) {
                                cancelDrag();
                                redoMove();
                                clearPairFlags();
                            }
                            break;
                        case 2:
                            if (!busy) {
                                // In touch mode with MenuScreen.musicFlagTwo, the cursor is
                                // re-snapped first, and when no pointer action was in progress
                                // before this tick the action ends there.
                                if (MenuScreen.musicFlagTwo && engine.touchEnabled && MenuScreen.pointerHandled) {
                                    moveCursorToPile();
                                    moveCursorToSelected();
                                    if (fromButton) {
                                        break;
                                    }
                                }
                                cursorAction(0);
                            }
                            break;
                        case 3:
                            if (!busy) {
                                if (MenuScreen.musicFlagTwo && engine.touchEnabled && MenuScreen.pointerHandled) {
                                    moveCursorToPile();
                                    moveCursorToSelected();
                                    if (fromButton) {
                                        break;
                                    }
                                }
                                cursorAction(1);
                            }
                            break;
                        case 4:
                            if (!busy) {
                                if (MenuScreen.musicFlagTwo && engine.touchEnabled && MenuScreen.pointerHandled) {
                                    moveCursorToPile();
                                    moveCursorToSelected();
                                    if (fromButton) {
                                        break;
                                    }
                                }
                                cycleCursor(2, false);
                            }
                            break;
                        case 5:
                            if (!busy) {
                                if (MenuScreen.musicFlagTwo && engine.touchEnabled && MenuScreen.pointerHandled) {
                                    moveCursorToPile();
                                    moveCursorToSelected();
                                    if (fromButton) {
                                        break;
                                    }
                                }
                                cycleCursor(3, false);
                            }
                            break;
                        case 6:
                        case 7:
                            if (!busy) {
                                if (MenuScreen.musicFlagTwo && engine.touchEnabled && MenuScreen.pointerHandled) {
                                    moveCursorToPile();
                                    moveCursorToSelected();
                                    if (fromButton) {
                                        break;
                                    }
                                }

                                // Resizing applies only to a column selection with the cursor on
                                // the tableau.
                                if (!keyboardMode && selectedColumn >= 0) {
                                    nudgeStack(0);
                                }
                            }
                            break;
                        case 8:
                        case 9:
                            if (!busy) {
                                if (MenuScreen.musicFlagTwo && engine.touchEnabled && MenuScreen.pointerHandled) {
                                    moveCursorToPile();
                                    moveCursorToSelected();
                                    if (fromButton) {
                                        break;
                                    }
                                }

                                if (!keyboardMode && selectedColumn >= 0) {
                                    nudgeStack(1);
                                }
                            }
                            break;
                        case 10:
                            if (!busy) {
                                if (MenuScreen.musicFlagTwo && engine.touchEnabled && MenuScreen.pointerHandled) {
                                    moveCursorToPile();
                                    moveCursorToSelected();
                                    if (fromButton) {
                                        break;
                                    }
                                }

                                // The action key is handled by placeSelection on the slot row and
                                // by pickColumn on the tableau.
                                if (keyboardMode) {
                                    dropSelected();
                                } else {
                                    dropOnColumn();
                                }
                            }
                            break;
                        case 11:
                            // Dealing needs a non-empty stock and clears any selection first.
                            if (!busy && !wastePile.isEmpty()) {
                                cancelDrag();
                                dealRemaining();
                                backdropDirty = true;
                            }
                            break;

                        case 12:
                        case 13:
                            if (!busy) {
                                engine.showGameMenu();
                            }
                            break;
                    }
                    MenuScreen.pendingAction = 999999;
                }
            }
        }
    }

    /**
     * Result 0 deals a new game at the current level, because start maps level + 1 back to level;
     * any other value replays the current deal from the backup store. Example: level 1 calls
     * start(2).
     */
    @Override
    public void restart(int result) {
        if (result == 0) {
            start(level + 1);
        } else {
            newGame(0, true);
            if (level == 0) {
                MenuScreen.incrementSetting(24);
            } else {
                MenuScreen.incrementSetting(26);
            }
        }
    }

    @Override
    public void update() {
        // Only one of the two calls acts, depending on keyboardMode.
        moveCursorToPile();
        moveCursorToSelected();
    }

    /**
     * Deletes only the normal save and leaves the backup; any failure is ignored.
     */
    @Override
    public void reset() {
        try {
            RecordStore.deleteRecordStore(SAVE_SLOT);
        } catch (Exception e) {
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
        // Restarts sound 14 in a loop when sound is enabled and nothing is playing.
        if (SoundPlayer.enabled && !MenuScreen.soundController.isPlaying()) {
            MenuScreen.soundController.playIndex(14, -1);
        }
    }
}
