/*
 * Runs a ten-column Spider solitaire game. The 104-card deck is split into six stock rows of ten,
 * and the other 44 cards go face-down into the columns, where the player picks up descending runs
 * and moves them with keys or touch. tick drives play: it advances SpriteAnimator motion, settles
 * the columns once nothing moves, detects finished 13-card runs, and steps the animated phases (0
 * deal a stock row, 1 remove a run, 3 undo a deal, 4 undo a removal) before the idle phase 2 reads
 * input. Moves, deals and removals are pushed as TreeNode entries onto undoState, and undo and
 * redo replay them by moving entries between undoState and redoState. saveGame writes the whole
 * state, history included, to a RecordStore, and loadGame reads it back field by field in the same
 * order.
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

/**
 * Builds on AbstractView's inherited engine, name, state, dirty and backdropDirty fields.
 * backdropDirty is the repaint request that render consumes, so code that changes card positions
 * or card flags sets it.
 */
public class SpiderGameScreen extends AbstractView {
    /**
     * Name of the RecordStore that holds the game in progress; loadGame(false), reset and, on most
     * devices, saveGame(false) use it.
     */
    public static String saveName = "Spider";
    /**
     * Snapshot written by startGame right after a fresh shuffle, while dealRound is still 0;
     * restart with a non-zero mode loads it back to replay the same deal, and reset does not
     * delete it.
     */
    public static String backupSaveName = "Spider0";

    /**
     * Game phase: 0 deals a stock row one card at a time, 1 moves a finished run to a completed
     * pile, 2 is idle and accepts input, 3 pulls a dealt row back into the stock, 4 puts a removed
     * run back into its column.
     */
    private byte phase;
    /**
     * Cursor and target column in phase 2. Phases 0 and 3 use it as the deal counter, which runs
     * through 0..10, and phase 1 uses it as the column losing its run, so it only means the cursor
     * column while phase is 2.
     */
    private byte selectedColumn;
    /**
     * Column to restore the cursor to once a deal or deal-undo ends. In phase 1 it holds the index
     * of the next card to remove, and in phase 4 it counts from 12 down to 0 as the 13 cards go
     * back.
     */
    private byte pendingColumn;
    /**
     * Column holding the currently selected run, or -1 when nothing is picked up; markRunFlags,
     * shiftRunCursor and moveCards all read it.
     */
    private byte dragColumn;
    /**
     * Index in columns[dragColumn] of the first (topmost) card of the selected run; the run covers
     * this index up to the column's last element.
     */
    private byte dragIndex;
    /**
     * Countdown of ticks for the warning rectangle drawn around flashColumn when a deal is refused
     * because that column is empty; while it is positive, tick reads no keys.
     */
    private int flashTicks;
    private int flashColumn;
    /**
     * Number of stock rows already dealt, 0..6. Row dealRound is the next to deal, and rows
     * dealRound..5 are still drawn as stock.
     */
    private int dealRound;
    /**
     * Number of runs already removed; it is also the index of the next free slot in
     * completedPiles.
     */
    private int completedSets;
    /**
     * Column x is originX + columnSpacing * column. startGame computes both values, and render,
     * onPointer, updateCursor and the deal phases all use them.
     */
    private int columnSpacing;
    private int originX;
    /**
     * Position of the rightmost stock row; row r is drawn at dealStartX - (5 - r) * cardGapX and
     * dealY, so row 5 sits furthest right.
     */
    private int dealStartX;
    private int dealY;
    /**
     * Deal mode 1, 2 or 3 as passed to initDeck. It is also the offset into GameSettings slots
     * 15-17 (new deals), 18-20 (wins) and 21-23 (best score).
     */
    private int difficulty;
    /**
     * Starts at 500 on a new deal; moveCards takes 1 per move and gives it back on undo, and a
     * removed run adds 100.
     */
    private int score;
    private int moveCount;
    /**
     * One eighth of ScreenLayout.screenHeight. It is the vertical step between stacked cards and
     * the gap from the layout top to the first card.
     */
    private int stackGapY;
    /**
     * Horizontal offset between stacked stock rows and between completed piles.
     */
    private int cardGapX;
    /**
     * y of the first card in every column; startGame moves it down by layoutBounds[1].
     */
    private int stackTopY;
    /**
     * Set once a win is shown, so that close deletes the main save through reset rather than
     * leaving a finished game to reload.
     */
    private boolean reloadPending;
    private final byte modeIdle;
    private final byte modeMove;
    private final byte modeDeal;
    private final byte modeUndo;
    private final byte modeRedo;
    /**
     * Top of the history the next undo consumes; pushState makes a new entry the top and drops
     * redoState, so any new action discards the redo branch.
     */
    private TreeNode undoState;
    private TreeNode redoState;
    /**
     * Set by redo of a deal, so that the first card phase 0 deals does not overwrite the stock
     * position already stored in the history entry.
     */
    private boolean skipNextCapture;
    /**
     * True while a move is being redone. The settle code in tick then replays a run removal that
     * follows through redo, instead of recording a fresh entry.
     */
    private boolean redoing;
    private SpriteAnimator heldCard;
    /**
     * True while SpriteAnimator.updateAll reports motion; input handlers and phases 0, 3 and 4
     * wait until it clears.
     */
    private boolean pendingSettle;
    /**
     * Reset to 0 whenever a phase starts or ends; the phase steps in tick act only when it is a
     * multiple of 4.
     */
    private int animTicks;
    /**
     * Latch so that one press is handled once: the press branch of onPointer sets it, and a
     * release clears it.
     */
    private boolean touchHandled;
    /**
     * Marks a press that just picked up a run, so that releasing over that same column does not
     * send a second select that would drop the selection again.
     */
    private boolean dragStarted;
    /**
     * Position of the card under the current press; while both values are positive and the pointer
     * is dragged, render draws cardMarkerImage at the pointer.
     */
    private int pressX;
    private int pressY;
    private ImageData cardMarkerImage;
    /**
     * All 104 cards. Every other structure holds references into this array, and saved games refer
     * to cards by their key byte, which loadGame uses as an index here.
     */
    private SpriteAnimator[] deck;
    /**
     * One Vector of SpriteAnimator per column. Element 0 is the deepest card and lastElement the
     * exposed one. visible marks face-up cards, mirrored marks cards of the selected run, and
     * flipped marks face-up cards that cannot take the run.
     */
    private Vector[] columns;
    /**
     * Stock as [row][column]: row r supplies one card to each of the ten columns when it is dealt.
     * Entries stay filled after dealing, because undoing a deal sends the same cards back.
     */
    private SpriteAnimator[][] dealPiles;
    /**
     * One card per removed run; eight runs of 13 use all 104 cards, so a full array is the win
     * condition in checkWinAndShow.
     */
    private SpriteAnimator[] completedPiles;
    private String scoreLabel;
    private String movesLabel;
    private ImageData scoreImage;
    /**
     * labelY is also the lower limit for spreading a column in layoutColumn and, halved, for
     * empty-column taps in onPointer.
     */
    private int labelX;
    private int labelY;
    private int labelLineGap;

    public SpiderGameScreen(MenuScreen menu, String name) {
        super(menu, name);
        // This class uses ScreenLayout.screenHeight as the card height and ScreenLayout.fontSize
        // as the card width, in hit boxes, cursor offsets and drawRect.
        this.stackGapY = ScreenLayout.screenHeight >> 3;
        this.cardGapX = ScreenLayout.fontSize >> 2;
        this.stackTopY = this.stackGapY;
        this.reloadPending = false;
        this.modeIdle = 0;
        this.modeMove = 1;
        this.modeDeal = 2;
        this.modeUndo = 3;
        this.modeRedo = 4;
        this.undoState = null;
        this.redoState = null;
        this.skipNextCapture = false;
        this.redoing = false;
        this.heldCard = null;
        this.pendingSettle = false;
        this.animTicks = 0;
        this.touchHandled = false;
        this.dragStarted = false;
        this.pressX = 0;
        this.pressY = 0;
        // Card frames must be loaded before any SpriteAnimator is drawn; close unloads them again.
        SpriteAnimator.loadFrames();
        // This state value is what onPointer passes to engine.showHelp.
        this.state = 2;
        this.cardMarkerImage = MenuScreen.loadImage("card_marker");
        this.deck = new SpriteAnimator[104];
        this.columns = new Vector[10];
        for (int col = 0; col < 10; col++) {
            this.columns[col] = new Vector();
        }
        this.dealPiles = new SpriteAnimator[6][10];
        this.completedPiles = new SpriteAnimator[8];
        this.scoreLabel = Localizer.get("LBL_SCORE") + ": ";
        this.movesLabel = Localizer.get("LBL_MOVES") + ": ";
        this.scoreImage = MenuScreen.loadImage("score");
        this.labelX = MenuScreen.screenWidth >> 1;
        // With touch, labelY sits one card height higher than the drawn labels, because render
        // adds ScreenLayout.screenHeight back when drawing. Columns therefore stop spreading a
        // card height above the touch bar, while without touch they run down to one pixel above
        // the score image.
        if (menu.touchEnabled) {
            this.labelY = (MenuScreen.layoutBounds[1] + MenuScreen.layoutBounds[3]) - this.scoreImage.getHeight() - ScreenLayout.screenHeight;
        } else {
            this.labelY = ((MenuScreen.layoutBounds[1] + MenuScreen.layoutBounds[3]) - this.scoreImage.getHeight()) - 1;
        }
        // Vertical distance from labelY to the score and move lines: the native font's height plus
        // 1, or half the score image's height.
        if (BitmapFont.useNativeFont) {
            this.labelLineGap = MenuScreen.font.getImageHeight() + 1;
        } else {
            this.labelLineGap = this.scoreImage.getHeight() >> 1;
        }
    }

    // History entry ids: 0 = card move, 6 = deal from stock, 8 = completed run removed.
    private void pushState(int id, byte toIndex, byte fromIndex, byte detail, boolean flagged) {
        // The new entry comes from TreeNode.push given the current top, and becomes the new top.
        // Phase 0 and phase 1 in tick later write the card positions, source column and card keys
        // into it.
        TreeNode entry = TreeNode.push(this.undoState);
        entry.toIndex = toIndex;
        entry.fromIndex = fromIndex;
        entry.detail = detail;
        entry.id = id;
        entry.flagged = flagged;
        this.undoState = entry;
        // Recording a new action makes the redo branch meaningless, so it is dropped.
        this.redoState = null;
        if (this.undoState != null) {
        }
    }

    /**
     * Reads the fields in exactly the order saveGame writes them; any change to one method must be
     * mirrored in the other. It assumes the columns are empty, as after construction or restart,
     * because cards are appended.
     */
    private void loadGame(boolean backup) {
        RecordStore store = null;
        ByteArrayInputStream byteStream = null;
        DataInputStream stream = null;
        try {
            store = RecordStore.openRecordStore(backup ? backupSaveName : saveName, false);
            byteStream = new ByteArrayInputStream(store.getRecord(1));
            stream = new DataInputStream(byteStream);
            this.difficulty = stream.readInt();
            // The deck has to be rebuilt before any card index below is resolved, since every
            // later read is an index into deck.
            initDeck(this.difficulty);
            this.score = stream.readInt();
            this.moveCount = stream.readInt();
            this.dealRound = stream.readInt();
            // completedSets is restored here, but startGame repositions only the first
            // completedSets piles, so this count and the non-null pile slots read next have to
            // agree.
            this.completedSets = stream.readInt();
            this.selectedColumn = stream.readByte();
            this.dragColumn = stream.readByte();
            this.phase = stream.readByte();
            this.dragIndex = stream.readByte();
            int pileCount = this.completedPiles.length;
            for (int pile = 0; pile < pileCount; pile++) {
                byte cardIndex = stream.readByte();
                // -1 is the byte saveGame writes for an empty pile slot.
                if (cardIndex != -1) {
                    for (int slot = 0; slot < this.completedPiles.length; slot++) {
                        this.completedPiles[pile] = this.deck[cardIndex];
                        this.completedPiles[pile].visible = true;
                    }
                } else {
                    this.completedPiles[pile] = null;
                }
            }
            // All 60 stock cards are read, including rows already dealt, because undoing a deal
            // needs them; their place in a column is restored separately below.
            for (int round = 0; round < 6; round++) {
                for (int col = 0; col < 10; col++) {
                    byte cardIndex = stream.readByte();
                    this.dealPiles[round][col] = this.deck[cardIndex];
                }
            }
            for (int col = 0; col < 10; col++) {
                Vector column = this.columns[col];
                // Each column is a count byte followed, per card, by its key and its visible,
                // flipped and mirrored flags, so a selected run and the blocked marks survive a
                // reload.
                byte height = stream.readByte();
                for (int idx = 0; idx < height; idx++) {
                    byte cardIndex = stream.readByte();
                    column.addElement(this.deck[cardIndex]);
                    this.deck[cardIndex].visible = stream.readBoolean();
                    this.deck[cardIndex].flipped = stream.readBoolean();
                    this.deck[cardIndex].mirrored = stream.readBoolean();
                }
            }
            // The history tree comes back as a two-element array: the undo top, then the redo top.
            TreeNode[] trees = TreeNode.loadTree(stream);
            this.undoState = trees[0];
            this.redoState = trees[1];
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The streams are closed only when the store was opened, inside the same try as
            // closeRecordStore.
            if (store != null) {
                try {
                    store.closeRecordStore();
                    if (stream != null) {
                        stream.close();
                    }
                    if (byteStream != null) {
                        byteStream.close();
                    }
                } catch (Exception e) {
                }
            }
            System.gc();
        }
    }

    /**
     * Refreshes the selection marks for the run starting at dragIndex. With selected true, the
     * run's cards get mirrored, and each other column's exposed face-up cards get flipped when its
     * top card's y is not exactly one more than anchor's. Example: anchor y 4, a column topped by
     * y 5 stays unflipped and open, while one topped by y 7 is flipped. With selected false, the
     * same cards are unmarked. Empty columns and columns whose top card is face-down are left
     * alone.
     */
    private void markRunFlags(boolean selected, SpriteAnimator anchor) {
        // Without a held run there is nothing to mark; moveCards sets dragColumn before calling
        // this.
        if (this.dragColumn < 0) {
            return;
        }
        Vector source = this.columns[this.dragColumn];
        int len = source.size();
        for (int i = this.dragIndex; i < len; i++) {
            ((SpriteAnimator) source.elementAt(i)).mirrored = selected;
        }
        for (int c = 0; c < 10; c++) {
            Vector drop = this.columns[c];
            if (drop.size() != 0 && c != this.dragColumn) {
                SpriteAnimator top = (SpriteAnimator) drop.lastElement();
                if (top.visible) {
                    boolean blocked = false;
                    if (selected) {
                        blocked = top.y - anchor.y != 1;
                    }
                    // Walks up the column and stops at the first face-down card, so only the
                    // exposed face-up cards carry the mark that selectAdjacentColumn and onPointer
                    // test.
                    for (int j = drop.size() - 1; j >= 0; j--) {
                        SpriteAnimator card = (SpriteAnimator) drop.elementAt(j);
                        if (!card.visible) {
                            break;
                        }
                        card.flipped = blocked;
                    }
                }
            }
        }
    }

    /**
     * One entry point for three actions, chosen by dragColumn. With no run held, it picks up a run
     * from selectedColumn. If selectedColumn is the held column, it drops the selection. Otherwise
     * it moves the run onto selectedColumn. fromHistory stops it from recording a new history
     * entry, and undoing reverses the move and score counters.
     */
    private void moveCards(boolean fromHistory, boolean undoing) {
        Vector dest = this.columns[this.selectedColumn];
        if (this.dragColumn == -1) {
            int size = dest.size();
            if (size != 0) {
                SpriteAnimator last = (SpriteAnimator) dest.lastElement();
                // A single card is the whole run by itself.
                if (size == 1) {
                    last.mirrored = true;
                    this.dragIndex = 0;
                } else {
                    // walk up while the cards form a visible descending run
                    int idx = dest.size() - 2;
                    while (idx >= 0) {
                        SpriteAnimator cur = (SpriteAnimator) dest.elementAt(idx);
                        // Example: face-up y values 8, 6, 5, 4 with 4 on top. The walk accepts 5
                        // and 6, stops at 8 because 8 - 6 is 2, and dragIndex becomes the index of
                        // the 6, so the run is 6, 5, 4. Suits are not compared here.
                        if (cur.y - last.y != 1 || !cur.visible) {
                            break;
                        }
                        idx--;
                        last = cur;
                    }
                    this.dragIndex = (byte) (idx + 1);
                }
                // dragColumn must be set before markRunFlags and shiftRunCursor, because both read
                // columns[dragColumn].
                this.dragColumn = this.selectedColumn;
                markRunFlags(true, last);
                // Shortens the new run toward the touch point. It walks down consecutive card
                // pairs until TouchInput.curY falls between the two cards' curY, and for each
                // passed pair whose upper card is in the run, shiftRunCursor(1) drops the run's
                // top card.
                if (MenuScreen.musicFlagOne && dest.size() > 1) {
                    SpriteAnimator topBound = (SpriteAnimator) dest.elementAt(0);
                    SpriteAnimator bottomBound = (SpriteAnimator) dest.elementAt(1);
                    int scan = 2;
                    while (TouchInput.curY < topBound.curY || TouchInput.curY > bottomBound.curY) {
                        if (topBound.mirrored) {
                            shiftRunCursor(1);
                        }
                        if (scan >= dest.size()) {
                            break;
                        }
                        topBound = bottomBound;
                        bottomBound = (SpriteAnimator) dest.elementAt(scan);
                        scan++;
                    }
                }
                this.backdropDirty = true;
            }
        } else if (this.selectedColumn == this.dragColumn) {
            // Tapping or committing on the run's own column cancels the pick-up and clears the
            // marks.
            markRunFlags(false, null);
            this.dragColumn = -1;
            this.backdropDirty = true;
        } else {
            Vector source = this.columns[this.dragColumn];
            int destY = this.stackTopY;
            int destX = this.originX + this.columnSpacing * this.selectedColumn;
            if (dest.size() > 0) {
                // Each stacked face-up card sits half a card height below the one before; a column
                // that was empty starts at stackTopY.
                destY = ((SpriteAnimator) dest.lastElement()).curY + (ScreenLayout.screenHeight >> 1);
            }
            // topVisible is true when the run started at the column bottom or the card above it
            // was already face-up. The entry's flag is its inverse, so undo knows to turn that
            // card face-down again. detail stores the run length, from which undo and redo rebuild
            // dragIndex.
            if (!fromHistory) {
                boolean topVisible = this.dragIndex == 0;
                if (!topVisible) {
                    topVisible = ((SpriteAnimator) source.elementAt(this.dragIndex - 1)).visible;
                }
                pushState(0, this.selectedColumn, this.dragColumn, (byte) (this.columns[this.dragColumn].size() - this.dragIndex), !topVisible);
            }
            int stagger = 0;
            // Ranks are not compared here. Cards are appended in order with stagger delays 0, 3, 6
            // and so on, passed to setTarget, and then the source is truncated at dragIndex. The
            // card the move uncovers is turned face-up later, by finishDrag during the settle in
            // tick.
            for (int idx = this.dragIndex; idx < source.size(); idx++) {
                SpriteAnimator card = (SpriteAnimator) source.elementAt(idx);
                card.mirrored = false;
                card.setTarget(destX, destY, stagger);
                this.columns[this.selectedColumn].addElement(card);
                destY += ScreenLayout.screenHeight >> 1;
                stagger += 3;
            }
            this.columns[this.dragColumn].setSize(this.dragIndex);
            if (!undoing) {
                this.moveCount++;
                this.score--;
            } else {
                this.moveCount--;
                this.score++;
            }
        }
    }

    /**
     * Serializes every field loadGame reads, in the same order, into record 1. The first save adds
     * the record, and later saves overwrite it.
     */
    private void saveGame(boolean backup) {
        RecordStore store = null;
        ByteArrayOutputStream byteStream = null;
        DataOutputStream stream = null;
        try {
            // When LicenseCache.isNookDevice() is true, the store name is fixed, so the backup and
            // the main save write the same store.
            store = RecordStore.openRecordStore(LicenseCache.isNookDevice() ? "svgm" : backup ? backupSaveName : saveName, true);
            byteStream = new ByteArrayOutputStream();
            stream = new DataOutputStream(byteStream);
            stream.writeInt(this.difficulty);
            stream.writeInt(this.score);
            stream.writeInt(this.moveCount);
            stream.writeInt(this.dealRound);
            stream.writeInt(this.completedSets);
            stream.writeByte(this.selectedColumn);
            stream.writeByte(this.dragColumn);
            stream.writeByte(this.phase);
            stream.writeByte(this.dragIndex);
            int pileCount = this.completedPiles.length;
            for (int pile = 0; pile < pileCount; pile++) {
                if (this.completedPiles[pile] == null) {
                    stream.writeByte(-1);
                } else {
                    // Cards are stored as their key byte, which loadGame uses directly as an index
                    // into deck.
                    stream.writeByte((byte) this.completedPiles[pile].key);
                }
            }
            for (int round = 0; round < 6; round++) {
                for (int col = 0; col < 10; col++) {
                    stream.writeByte((byte) this.dealPiles[round][col].key);
                }
            }
            for (int col = 0; col < 10; col++) {
                Vector column = this.columns[col];
                int height = column.size();
                // The column height is written as a single byte, followed by the per-card records
                // in the order loadGame expects.
                stream.writeByte(height);
                for (int idx = 0; idx < height; idx++) {
                    SpriteAnimator card = (SpriteAnimator) column.elementAt(idx);
                    stream.writeByte((byte) card.key);
                    stream.writeBoolean(card.visible);
                    stream.writeBoolean(card.flipped);
                    stream.writeBoolean(card.mirrored);
                }
            }
            TreeNode.saveTree(stream, this.undoState, this.redoState);
            byte[] output = byteStream.toByteArray();
            if (store.getNumRecords() == 0) {
                store.addRecord(output, 0, output.length);
            } else {
                store.setRecord(1, output, 0, output.length);
            }
        } catch (Exception e) {
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                    if (stream != null) {
                        stream.close();
                    }
                    if (byteStream != null) {
                        byteStream.close();
                    }
                } catch (Exception e) {
                }
            }
            System.gc();
        }
    }

    /**
     * Creates fresh SpriteAnimator objects for all 104 cards, passing a suit value, a rank value
     * and the index to moveTo. Mode 1 uses suit 0 with ranks 0..12 repeated 8 times. Mode 2
     * alternates blocks of 13 between suits 0 and 3, so i = 13 starts suit 3 and i = 26 returns to
     * suit 0. Mode 3 cycles suits 0..3 twice. Any other mode leaves the array unchanged.
     */
    private void initDeck(int mode) {
        int suit;
        int rank;
        switch (mode) {
            case 1:
                rank = 0;
                for (int i = 0; i < 104; i++) {
                    this.deck[i] = new SpriteAnimator();
                    this.deck[i].moveTo(0, rank, i);
                    rank++;
                    if (rank > 12) {
                        rank = 0;
                    }
                    this.deck[i].mirrored = false;
                }
                break;
            case 2:
                rank = 0;
                suit = 0;
                for (int i = 0; i < 104; i++) {
                    this.deck[i] = new SpriteAnimator();
                    this.deck[i].moveTo(suit, rank, i);
                    rank++;
                    if (rank > 12) {
                        suit = suit == 0 ? 3 : 0;
                        rank = 0;
                    }
                    this.deck[i].mirrored = false;
                }
                break;
            case 3:
                rank = 0;
                suit = 0;
                for (int i = 0; i < 104; i++) {
                    this.deck[i] = new SpriteAnimator();
                    this.deck[i].moveTo(suit, rank, i);
                    rank++;
                    if (rank > 12) {
                        suit++;
                        if (suit > 3) {
                            suit = 0;
                            rank = 0;
                        } else {
                            rank = 0;
                        }
                    }
                    this.deck[i].mirrored = false;
                }
                break;
        }
    }

    /**
     * Spreads the face-up part of a column evenly and snaps each card's curY directly, without
     * animation; x is not touched. Leading face-down cards keep their positions, and the first
     * face-up card goes one stackGapY below the last of them, or at stackTopY when the column has
     * none. A column that is entirely face-down returns early.
     */
    private void layoutColumn(int column) {
        Vector stack = this.columns[column];
        if (stack.size() == 0) {
            return;
        }
        int startY = this.stackTopY;
        int startIdx = 0;
        for (int i = 0; i < stack.size(); i++) {
            SpriteAnimator card = (SpriteAnimator) stack.elementAt(i);
            if (!card.visible) {
                startY = card.curY;
                startIdx = i + 1;
            } else {
                startIdx = i;
                if (i > 0) {
                    startY += this.stackGapY;
                }
                break;
            }
        }
        int count = stack.size() - startIdx;
        if (count < 1) {
            return;
        }
        // spread the face-up cards over the free height, clamped to the allowed step range
        int step = (this.labelY - this.stackTopY) / count;
        if (step > ScreenLayout.halfHeight) {
            step = ScreenLayout.halfHeight;
        }
        if (step < ScreenLayout.cellDivisor) {
            step = ScreenLayout.cellDivisor;
        }
        for (int i = startIdx; i < stack.size(); i++) {
            ((SpriteAnimator) stack.elementAt(i)).curY = startY;
            startY += step;
        }
    }

    /**
     * Moves the cursor left (direction 2) or right (direction 3) to the nearest column the held
     * state allows. An empty column qualifies only while a run is held. A non-empty column
     * qualifies when its top card is face-up and not flipped, or, with no run held, when its top
     * card is face-down. Other direction values do nothing.
     */
    private void selectAdjacentColumn(int direction) {
        boolean located;
        switch (direction) {
            case 2:
                located = false;
                for (int c = this.selectedColumn - 1; c >= 0; c--) {
                    if (this.columns[c].size() == 0) {
                        if (this.dragColumn != -1) {
                            this.selectedColumn = (byte) c;
                            updateCursor();
                            located = true;
                            break;
                        }
                    } else {
                        SpriteAnimator anchor = (SpriteAnimator) this.columns[c].lastElement();
                        if ((!anchor.flipped && anchor.visible) || (this.dragColumn == -1 && !anchor.visible)) {
                            this.selectedColumn = (byte) c;
                            updateCursor();
                            located = true;
                            break;
                        }
                    }
                }
                if (!located) {
                    // wrap around and search again from the right edge
                    this.selectedColumn = 10;
                    selectAdjacentColumn(2);
                    return;
                }
                break;
            case 3:
                located = false;
                for (int c = this.selectedColumn + 1; c < 10; c++) {
                    if (this.columns[c].size() == 0) {
                        if (this.dragColumn != -1) {
                            this.selectedColumn = (byte) c;
                            updateCursor();
                            located = true;
                            break;
                        }
                    } else {
                        SpriteAnimator anchor = (SpriteAnimator) this.columns[c].lastElement();
                        if ((!anchor.flipped && anchor.visible) || (this.dragColumn == -1 && !anchor.visible)) {
                            this.selectedColumn = (byte) c;
                            updateCursor();
                            located = true;
                            break;
                        }
                    }
                }
                if (!located) {
                    // wrap around and search again from the left edge
                    this.selectedColumn = -1;
                    selectAdjacentColumn(3);
                    return;
                }
                break;
        }
    }

    /**
     * Direction 0 grows the run by one card upward, but only when the card above is face-up and
     * exactly one higher in y; otherwise dragIndex is put back. Direction 1 shrinks the run from
     * the top, but never below its last card. A change redoes the marks with the new head card, so
     * the allowed targets follow the run, and moves the cursor to the held column. Callers must
     * have a run held.
     */
    private void shiftRunCursor(int dir) {
        Vector source = this.columns[this.dragColumn];
        switch (dir) {
            case 0:
                if (this.dragIndex != 0) {
                    SpriteAnimator current = (SpriteAnimator) source.elementAt(this.dragIndex);
                    this.dragIndex = (byte) (this.dragIndex - 1);
                    SpriteAnimator previous = (SpriteAnimator) source.elementAt(this.dragIndex);
                    if (previous.visible && previous.y - current.y == 1) {
                        markRunFlags(true, previous);
                        this.backdropDirty = true;
                        this.selectedColumn = this.dragColumn;
                        updateCursor();
                        break;
                    }
                    this.dragIndex = (byte) (this.dragIndex + 1);
                }
                break;
            case 1:
                if (this.dragIndex != source.size() - 1) {
                    ((SpriteAnimator) source.elementAt(this.dragIndex)).mirrored = false;
                    this.dragIndex = (byte) (this.dragIndex + 1);
                    markRunFlags(true, (SpriteAnimator) source.elementAt(this.dragIndex));
                    this.backdropDirty = true;
                    this.selectedColumn = this.dragColumn;
                    updateCursor();
                    break;
                }
                break;
        }
    }

    /**
     * Checks whether the column ends in a full run. The top card must have y 0, and going upward
     * each face-up card must share its x and be exactly one higher in y, until a card with y 12
     * closes 13 cards. A face-down card or a different x before that point returns false.
     */
    private boolean hasCompleteRun(int column) {
        Vector stack = this.columns[column];
        int height = stack.size();
        if (height == 0 || height < 13) {
            return false;
        }
        SpriteAnimator top = (SpriteAnimator) stack.lastElement();
        if (top.y != 0) {
            return false;
        }
        int expectedSuit = top.x;
        int lastRank = top.y;
        for (int idx = height - 2; idx >= 0; idx--) {
            SpriteAnimator sprite = (SpriteAnimator) stack.elementAt(idx);
            if (!sprite.visible || sprite.x != expectedSuit) {
                break;
            }
            if (sprite.y - lastRank != 1) {
                return false;
            }
            if (sprite.y == 12) {
                return true;
            }
            lastRank = sprite.y;
        }
        return false;
    }

    /**
     * Reverts the newest history entry. A card move is reverted at once by moving the cards back.
     * A deal or a removal starts phase 3 or 4, which animate it in tick and move the entry to
     * redoState only when they finish.
     */
    private void undo() {
        if (this.undoState != null) {
            TreeNode step = this.undoState;
            switch (step.id) {
                case 0:
                    this.undoState = this.undoState.pushBack(this.redoState);
                    this.redoState = step;
                    // Source and target are swapped, so the cards travel from the column they were
                    // moved to (toIndex) back to fromIndex, and detail rebuilds where the run
                    // starts.
                    this.selectedColumn = (byte) step.fromIndex;
                    this.dragColumn = (byte) step.toIndex;
                    this.dragIndex = 0;
                    if (this.dragColumn > -1 && this.dragColumn < this.columns.length) {
                        for (int i = 0; i < this.columns[this.dragColumn].size(); i++) {
                            ((SpriteAnimator) this.columns[this.dragColumn].elementAt(i)).mirrored = false;
                        }
                        this.dragIndex = (byte) (this.columns[this.dragColumn].size() - step.detail);
                    }
                    // If the move had uncovered a face-down card, that card is turned face-down
                    // again before the run lands back on it.
                    if (step.flagged && this.selectedColumn > -1 && this.selectedColumn < this.columns.length && this.columns[this.selectedColumn].size() > 0) {
                        ((SpriteAnimator) this.columns[this.selectedColumn].lastElement()).visible = false;
                    }
                    moveCards(true, true);
                    break;
                case 6:
                    // Phase 3 counts selectedColumn down from 10, taking one card back from each
                    // column in turn; pendingColumn keeps the cursor column to restore afterwards.
                    this.pendingColumn = this.selectedColumn;
                    this.selectedColumn = 10;
                    this.phase = 3;
                    this.animTicks = 0;
                    break;
                case 8:
                    // Phase 4 counts pendingColumn down from 12 while the 13 run cards go back.
                    this.pendingColumn = 12;
                    this.phase = 4;
                    this.animTicks = 0;
                    break;
            }
        }
    }

    /**
     * Re-applies the newest redo entry and moves it back onto undoState before replaying it. Entry
     * id 8 has no case here: tick replays the removal on its own and calls redo only to move that
     * entry across.
     */
    private void redo() {
        if (this.redoState != null) {
            TreeNode step = this.redoState;
            this.redoState = this.redoState.popBack(this.undoState);
            this.undoState = step;
            switch (step.id) {
                case 0:
                    // Makes the next settle in tick treat a run that this move completes as a
                    // replay rather than a new action.
                    this.redoing = true;
                    this.dragColumn = (byte) step.fromIndex;
                    this.selectedColumn = (byte) step.toIndex;
                    this.dragIndex = 0;
                    if (this.dragColumn > -1 && this.dragColumn < this.columns.length) {
                        this.dragIndex = (byte) (this.columns[this.dragColumn].size() - step.detail);
                    }
                    if (step.flagged && this.selectedColumn > -1 && this.selectedColumn < this.columns.length && this.columns[this.selectedColumn].size() > 0) {
                        ((SpriteAnimator) this.columns[this.selectedColumn].lastElement()).visible = true;
                    }
                    moveCards(true, false);
                    if (this.dragColumn > -1 && this.dragColumn < this.columns.length) {
                        for (int i = this.dragIndex; i < this.columns[this.dragColumn].size(); i++) {
                            ((SpriteAnimator) this.columns[this.selectedColumn].elementAt(i)).visible = true;
                        }
                    }
                    break;
                case 6:
                    // Restarts phase 0 from column 0; the entry's toIndex holds the cursor column
                    // saved when the deal was first made.
                    this.pendingColumn = (byte) step.toIndex;
                    this.selectedColumn = 0;
                    this.phase = 0;
                    this.skipNextCapture = true;
                    break;
            }
        }
    }

    /**
     * Clears every selected-run mark; undo and redo call it first so a run held before the action
     * does not stay marked.
     */
    private void clearFocus() {
        for (int i = 0; i < this.columns.length; i++) {
            if (this.columns[i].size() > 0) {
                for (int j = 0; j < this.columns[i].size(); j++) {
                    SpriteAnimator card = (SpriteAnimator) this.columns[i].elementAt(j);
                    if (card.mirrored) {
                        card.mirrored = false;
                    }
                }
            }
        }
    }

    /**
     * Clears every blocked-target mark, for the same reason as clearFocus, after undo or redo.
     */
    private void clearHighlights() {
        for (int i = 0; i < this.columns.length; i++) {
            if (this.columns[i].size() > 0) {
                for (int j = 0; j < this.columns[i].size(); j++) {
                    SpriteAnimator card = (SpriteAnimator) this.columns[i].elementAt(j);
                    if (card.flipped) {
                        card.flipped = false;
                    }
                }
            }
        }
    }

    /**
     * Centres the engine cursor on the column's exposed card, or on the spot where the first card
     * of an empty column would sit. It indexes columns directly, so selectedColumn must be 0..9
     * when it is called.
     */
    private void updateCursor() {
        if (this.columns[this.selectedColumn].size() == 0) {
            this.engine.setCursorPosition(this.originX + this.columnSpacing * this.selectedColumn + (ScreenLayout.fontSize >> 1), this.stackTopY + (ScreenLayout.screenHeight >> 1));
        } else {
            SpriteAnimator tail = (SpriteAnimator) this.columns[this.selectedColumn].lastElement();
            this.engine.setCursorPosition(tail.curX + (ScreenLayout.fontSize >> 1), tail.curY + (ScreenLayout.screenHeight >> 1));
        }
    }

    /**
     * Keyboard and deal paths commit through this wrapper, which always records a history entry.
     */
    private void commitMove() {
        moveCards(false, false);
    }

    /**
     * The game is won when all eight completed piles are filled. The history is then cleared, so a
     * finished game cannot be undone, and the result is recorded. The panel text is WIN_MSG, or
     * WIN_MSG_MS when recordResult reports a beaten best score.
     */
    private boolean checkWinAndShow() {
        boolean won = true;
        int idx = 0;
        while (true) {
            if (idx >= 8) {
                break;
            }
            if (this.completedPiles[idx] == null) {
                won = false;
                break;
            }
            idx++;
        }
        if (won) {
            this.undoState = null;
            this.redoState = null;
            TreeNode.resetCounts();
            boolean newBest = recordResult();
            String titleKey = "WIN_MSG";
            if (newBest) {
                titleKey = "WIN_MSG_MS";
            }
            if (!MenuScreen.musicOnly) {
                MenuScreen.soundController.playIndex(13, 1);
            }
            this.engine.showListPanel(8, null, MenuScreen.font.wrapText(Localizer.get(titleKey), MenuScreen.layoutBounds[4]), new String[]{Localizer.get("OK")});
        }
        return won;
    }

    /**
     * After a move or removal settles, turns the newly exposed card of the source column face-up
     * and restarts its motion; an emptied column is left as it is.
     */
    private void finishDrag() {
        Vector stack = this.columns[this.dragColumn];
        if (stack.size() == 0) {
            return;
        }
        SpriteAnimator tail = (SpriteAnimator) stack.lastElement();
        if (!tail.visible) {
            tail.visible = true;
            tail.restartMove();
        }
    }

    /**
     * Takes a card by key, turns it face-up and snaps it to x, y. Phase 4 uses it to put the next
     * card of an undone run into the pile slot, so the following step can pull it back.
     */
    SpriteAnimator placeCard(int key, int x, int y) {
        SpriteAnimator card = this.deck[key];
        card.visible = true;
        card.curX = x;
        card.curY = y;
        return card;
    }

    @Override
    public void close() {
        // A game closed during a deal is not saved, so the main save still holds the state from
        // before the deal began.
        if (this.phase != 0) {
            saveGame(false);
        }
        for (int idx = 0; idx < 104; idx++) {
            this.deck[idx] = null;
        }
        this.deck = null;
        for (int c = 0; c < 10; c++) {
            this.columns[c].removeAllElements();
            this.columns[c] = null;
        }
        this.columns = null;
        this.dealPiles = null;
        this.completedPiles = null;
        this.scoreImage = null;
        SpriteAnimator.unloadFrames();
        // reloadPending is set after a win, so the finished game's main save is deleted here.
        if (this.reloadPending) {
            reset();
        }
        System.gc();
        GameMidlet.releaseResources();
    }

    @Override
    public void start(int mode) {
        startGame(mode, false);
    }

    /**
     * Mode 0 loads a save, from the backup when restore is true. Modes 1..3 build a new deck of
     * that difficulty, and mode 4 reshuffles the existing deck. Every mode then ends with the same
     * layout pass and redraw.
     */
    public void startGame(int mode, boolean restore) {
        this.reloadPending = false;
        if (!MenuScreen.musicOnly) {
            MenuScreen.soundController.stopAll();
        }
        if (mode == 0) {
            loadGame(restore);
        } else {
            this.undoState = null;
            this.redoState = null;
            TreeNode.resetCounts();
            if (mode < 4) {
                this.difficulty = mode;
                initDeck(this.difficulty);
                // With difficulty 1..3, this bumps GameSettings slot 15, 16 or 17 once per new
                // deal.
                MenuScreen.incrementSetting(this.difficulty + 15 - 1);
            } else {
                for (int idx = 0; idx < this.deck.length; idx++) {
                    this.deck[idx].mirrored = false;
                }
            }
        }
        if (mode > 0) {
            this.moveCount = 0;
            this.score = 500;
            byte card;
            // Fills stock rows 5 down to 0 with 60 random cards, using flipped as a taken mark. A
            // card already taken is replaced by the next free index above it, and if none is free
            // up to 103, the search restarts from 0.
            for (byte round = 5; round >= 0; round = (byte) (round - 1)) {
                for (byte col = 0; col < 10; col = (byte) (col + 1)) {
                    // pick a random card, moving forward (and wrapping) past cards already dealt
                    card = (byte) GameMidlet.randomInt(0, 103);
                    if (this.deck[card].flipped) {
                        byte idx = card;
                        while (idx < 104 && this.deck[idx].flipped) {
                            idx = (byte) (idx + 1);
                        }
                        card = idx;
                        if (card == 104) {
                            for (idx = 0; idx < 104 && this.deck[idx].flipped; idx = (byte) (idx + 1)) {
                            }
                            card = idx;
                        }
                    }
                    this.dealPiles[round][col] = this.deck[card];
                    this.deck[card].flipped = true;
                    this.deck[card].visible = false;
                }
            }
            byte col = 0;
            // The other 44 cards go round-robin into the columns, all face-down, so columns 0..3
            // get 5 cards and columns 4..9 get 4. flipped is cleared on every card here, so the
            // taken mark does not leak into the game.
            for (int idx = 0; idx < 104; idx = (byte) (idx + 1)) {
                if (!this.deck[idx].flipped) {
                    this.columns[col].addElement(this.deck[idx]);
                    this.deck[idx].visible = false;
                    col = (byte) (col + 1);
                    if (col > 9) {
                        col = 0;
                    }
                }
                this.deck[idx].flipped = false;
            }
            for (int i = 0; i < 8; i = (byte) (i + 1)) {
                this.completedPiles[i] = null;
            }
            // Phase 0 with dealRound 0 makes tick deal stock row 0 at once, giving 54 cards in the
            // columns and 50 left in the stock.
            this.dealRound = 0;
            this.completedSets = 0;
            this.selectedColumn = 0;
            this.dragColumn = -1;
            this.pendingColumn = this.selectedColumn;
            this.phase = 0;
        }
        // Stock origin at the bottom right of the layout; the width checks below nudge it for
        // particular screen widths.
        int startX = (MenuScreen.layoutBounds[0] + MenuScreen.layoutBounds[2]) - this.cardGapX - ScreenLayout.fontSize + 4;
        int startY = ((((MenuScreen.layoutBounds[1] + MenuScreen.layoutBounds[3]) - this.stackGapY) - ScreenLayout.screenHeight) + 2) - (this.stackGapY >> 0);
        if (MenuScreen.screenWidth == 320) {
            startX += 10;
        }
        this.dealStartX = startX;
        this.dealY = startY;
        int round = 5;
        // Remaining stock rows are stacked leftward from row 5, in the same order render draws
        // them.
        while (round >= this.dealRound) {
            for (int col = 0; col < 10; col = col + 1) {
                SpriteAnimator card = this.dealPiles[round][col];
                card.visible = false;
                card.setPosition(startX, startY);
            }
            startX -= this.cardGapX;
            round--;
        }
        if (mode == 0) {
            // Only a loaded game can already have completed piles, and they go to the slots phase
            // 1 sends runs to.
            for (int pile = 0; pile < this.completedSets; pile++) {
                int cx = MenuScreen.layoutBounds[0] + this.cardGapX * (pile + 1);
                if (MenuScreen.screenWidth == 320) {
                    cx -= 10;
                } else if (MenuScreen.screenWidth <= 200) {
                    cx -= 6;
                } else if (MenuScreen.screenWidth > 220 && MenuScreen.screenWidth < 320) {
                    cx -= 4;
                }
                this.completedPiles[pile].setPosition(cx, startY);
            }
        }
        // Ten card widths plus nine equal gaps fill layoutBounds[2]. Example: width 240 and card
        // width 20 give (240 - 200) / 9 = 4, so the spacing is 24 and column 9 starts at 216.
        this.columnSpacing = MenuScreen.layoutBounds[2] - ScreenLayout.fontSize * 10;
        this.columnSpacing /= 9;
        this.originX = MenuScreen.layoutBounds[0];
        if (MenuScreen.screenWidth < 128) {
            this.originX = 0;
        }
        this.columnSpacing += ScreenLayout.fontSize;
        this.stackTopY = this.stackGapY + MenuScreen.layoutBounds[1];
        int destX = this.originX;
        // Cards are first stacked stackGapY apart; loaded and reshuffled games then go through
        // layoutColumn to spread their face-up cards.
        for (int col = 0; col < 10; col = col + 1) {
            int destY = this.stackTopY;
            Vector column = this.columns[col];
            byte size = (byte) column.size();
            if (size == 0) {
                destX = this.columnSpacing + destX;
            } else {
                for (int row = 0; row < size; row = (byte) (row + 1)) {
                    ((SpriteAnimator) column.elementAt(row)).setPosition(destX, destY);
                    destY = this.stackGapY + destY;
                }
                if (mode == 0 || mode == 4) {
                    layoutColumn(col);
                }
                destX = this.columnSpacing + destX;
            }
        }
        // The backup is written while dealRound is 0, so restarting from it replays the same
        // shuffle and deals row 0 again.
        if (mode > 0) {
            saveGame(true);
            saveGame(false);
        }
        if (this.phase == 2) {
            updateCursor();
        }
        this.backdropDirty = true;
        if (mode > 0 && !MenuScreen.musicOnly) {
            MenuScreen.soundController.playIndex(0, 3);
        }
    }

    @Override
    public void render(Canvas canvas) {
        // The whole scene is redrawn into menuBackdrop only when something changed or the pointer
        // is being dragged; the final canvas is then one copy of that image plus overlays.
        if (this.backdropDirty || TouchInput.isDragged()) {
            this.backdropDirty = false;
            Canvas cached = MenuScreen.menuBackdrop.getGraphics();
            cached.drawImage(MenuScreen.backBuffer, 0, 0, 20);
            if (MenuScreen.screenWidth >= 480) {
                MenuScreen.font.drawString(cached, this.name, MenuScreen.screenWidth >> 1, (MenuScreen.topBarHeight >> 1) - (MenuScreen.font.getImageHeight() >> 1), 17);
            } else {
                MenuScreen.font.drawString(cached, this.name, MenuScreen.screenWidth >> 1, 0, 17);
            }
            if (!BitmapFont.useNativeFont) {
                // With touch enabled, labelY was placed one card height higher, so that height is
                // added back to draw the labels in their real spot.
                cached.drawImage(this.scoreImage, this.labelX, this.labelY + (this.engine.touchEnabled ? ScreenLayout.screenHeight : 0), 17);
            }
            int scoreOffset = 0;
            if (MenuScreen.screenWidth >= 176 && MenuScreen.screenWidth <= 220) {
                scoreOffset = 5;
            } else if (MenuScreen.screenWidth >= 240 && MenuScreen.screenWidth < 320) {
                scoreOffset = 2;
            } else if (MenuScreen.screenWidth >= 320 && MenuScreen.screenWidth < 360) {
                scoreOffset = 4;
            } else if (MenuScreen.screenWidth >= 360 && MenuScreen.screenWidth <= 470) {
                scoreOffset = 5;
            } else if (MenuScreen.screenWidth >= 600 && MenuScreen.screenWidth < 800) {
                scoreOffset = 4;
            } else if (MenuScreen.screenWidth >= 800) {
                scoreOffset = 5;
            }
            MenuScreen.smallFont.drawString(cached, this.scoreLabel + this.score, this.labelX, this.labelY + this.labelLineGap + scoreOffset + (this.engine.touchEnabled ? ScreenLayout.screenHeight : 0), 33);
            MenuScreen.smallFont.drawString(cached, this.movesLabel + this.moveCount, this.labelX, this.labelY + this.labelLineGap + 2 + 0 + (this.engine.touchEnabled ? ScreenLayout.screenHeight : 0), 17);
            // One card back is drawn per undealt stock row. A row's last card is snapped back onto
            // the stock spot whenever it is not moving, so cards returned by a deal-undo end up
            // there.
            for (int r = this.dealPiles.length - 1; r >= this.dealRound; r--) {
                if (!this.dealPiles[r][this.dealPiles[r].length - 1].isMoving()) {
                    this.dealPiles[r][this.dealPiles[r].length - 1].setPosition(this.dealStartX - (5 - r) * this.cardGapX, this.dealY);
                    SpriteAnimator.drawFrame(cached, this.dealStartX - (5 - r) * this.cardGapX, this.dealY);
                } else {
                    SpriteAnimator.drawFrame(cached, this.dealStartX - (5 - r) * this.cardGapX, this.dealY);
                }
            }
            // Completed piles are drawn up to the first empty slot; cards still in motion are
            // skipped in these loops, and SpriteAnimator.drawAll is called after them.
            for (int idx = 0; idx < this.completedPiles.length && this.completedPiles[idx] != null; idx++) {
                if (!this.completedPiles[idx].isMoving()) {
                    this.completedPiles[idx].draw(cached);
                }
            }
            for (int col = 0; col < 10; col++) {
                int count = this.columns[col].size();
                if (count != 0) {
                    Vector stack = this.columns[col];
                    for (int idx = 0; idx < count; idx++) {
                        SpriteAnimator card = (SpriteAnimator) stack.elementAt(idx);
                        if (!card.isMoving()) {
                            card.draw(cached);
                        }
                    }
                }
            }
            SpriteAnimator.drawAll(cached);
            // While a dragged press began on a card, the marker follows the pointer, and
            // backdropDirty stays set so the next frame redraws it.
            if (TouchInput.isDragged() && this.pressX > 0 && this.pressY > 0) {
                cached.drawImage(this.cardMarkerImage, TouchInput.curX, TouchInput.curY, 3);
                this.backdropDirty = true;
            }
        }
        canvas.drawImage(MenuScreen.menuBackdrop, 0, 0, 20);
        // The rectangle around the empty column alternates red and white each tick while
        // flashTicks counts down.
        if (this.flashTicks > 0) {
            canvas.setColor(this.flashTicks % 2 == 1 ? 0x00FF0000 : 0x00FFFFFF);
            canvas.drawRect(this.originX + this.columnSpacing * this.flashColumn, this.stackTopY, ScreenLayout.fontSize, ScreenLayout.screenHeight);
        }
        // Keypad devices get the cursor trail and a soft-key label; touch devices get the touch
        // bar, with the trail only when the shown flags allow it.
        if (!this.engine.touchEnabled) {
            this.engine.drawCursorTrail(canvas);
            this.engine.drawLeftSoftKey(canvas, Localizer.get("MENU"), null);
        } else {
            this.engine.drawTouchBar(canvas);
            if (MenuScreen.musicFlagTwo && MenuScreen.pointerHandled) {
                this.engine.drawCursorTrail(canvas);
            }
        }
    }

    @Override
    public boolean onPointer(int x, int y) {
        // Half the gap between columns widens each column's hit box to fill the gap. Example:
        // spacing 24 and card width 20 give 2 pixels on each side.
        int tolerance = (this.columnSpacing - ScreenLayout.fontSize) / 2;
        boolean handled = false;
        // Touch is handled only in phase 2, after the base view declines it. A release ends a
        // gesture and a press starts one, and both end up in engine.onKeyPress(53) with
        // selectedColumn pointing at the chosen column.
        if (super.onPointer(x, y)) {
            handled = true;
        } else if (this.phase == 2) {
            if (TouchInput.isJustReleased()) {
                // The bottom bar is split into four equal quarters: menu, help, undo and redo.
                // None of them act while cards are still moving.
                if (TouchInput.curY >= MenuScreen.screenHeight - this.engine.getDownHeight()) {
                    // bottom bar split into four buttons: menu, state, undo, redo
                    int quarter = MenuScreen.screenWidth >> 2;
                    int half = MenuScreen.screenWidth >> 1;
                    this.touchHandled = false;
                    if (TouchInput.curX <= quarter) {
                        if (!this.pendingSettle) {
                            this.engine.showGameMenu();
                            handled = true;
                        }
                    } else if (TouchInput.curX <= half) {
                        if (!this.pendingSettle) {
                            this.engine.showHelp(this.state);
                            handled = true;
                        }
                    } else if (TouchInput.curX <= quarter + half) {
                        if (!this.pendingSettle) {
                            clearFocus();
                            undo();
                            clearHighlights();
                            handled = true;
                        }
                    } else if (!this.pendingSettle) {
                        clearFocus();
                        redo();
                        clearHighlights();
                        handled = true;
                    }
                } else {
                    this.pressX = 0;
                    this.pressY = 0;
                    this.touchHandled = false;
                    if (!this.pendingSettle) {
                        for (byte col = 0; col < 10; col = (byte) (col + 1)) {
                            Vector stack = this.columns[col];
                            if (stack.size() == 0) {
                                // An empty column accepts a release from stackTopY down to half of
                                // labelY, and only as the drop target of a run held in another
                                // column.
                                if (x >= this.originX + this.columnSpacing * col - tolerance && x <= this.originX + this.columnSpacing * col + ScreenLayout.fontSize + tolerance && y >= this.stackTopY && y <= this.labelY / 2) {
                                    handled = true;
                                    if (this.dragColumn > -1 && col != this.dragColumn) {
                                        this.selectedColumn = col;
                                        this.engine.onKeyPress(53);
                                    }
                                    return handled;
                                }
                            } else {
                                SpriteAnimator tail = (SpriteAnimator) stack.lastElement();
                                if (x >= tail.curX - tolerance && x <= tail.curX + ScreenLayout.fontSize + tolerance) {
                                    // With musicFlagOne set, the whole column down to the tail
                                    // counts as a hit; otherwise it is half a card above the tail
                                    // to 1.5 cards below it.
                                    int topBound = this.stackTopY;
                                    if (!MenuScreen.musicFlagOne) {
                                        topBound = tail.curY - ScreenLayout.screenHeight / 2;
                                    }
                                    if (y >= topBound && y <= tail.curY + ScreenLayout.screenHeight + ScreenLayout.screenHeight / 2) {
                                        // A flipped tail is a target that cannot take the held
                                        // run, so the release is absorbed without action. A
                                        // release on the held run's own tail, when the press did
                                        // not just pick it up, sends a select that moveCards turns
                                        // into a deselect.
                                        if (!tail.flipped) {
                                            handled = true;
                                            if (this.dragColumn > -1 && col != this.dragColumn || col == this.dragColumn && tail.mirrored && !this.dragStarted) {
                                                this.selectedColumn = col;
                                                this.engine.onKeyPress(53);
                                            }
                                            this.dragStarted = false;
                                            return handled;
                                        }
                                        this.dragStarted = false;
                                        return handled;
                                    }
                                    if (col == this.dragColumn) {
                                        this.dragStarted = false;
                                    }
                                } else {
                                    if (col == this.dragColumn) {
                                        this.dragStarted = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else {
                // A press is handled once, through the touchHandled latch, and only above the
                // bottom bar.
                if (TouchInput.isPressed() && !this.touchHandled && TouchInput.curY < MenuScreen.screenHeight - this.engine.getDownHeight()) {
                    this.touchHandled = true;
                    if (!this.pendingSettle) {
                        for (byte col = 0; col < 10; col = (byte) (col + 1)) {
                            Vector stack = this.columns[col];
                            if (stack.size() == 0) {
                                if (x >= this.originX + this.columnSpacing * col - tolerance && x <= this.originX + this.columnSpacing * col + ScreenLayout.fontSize + tolerance && y >= this.stackTopY && y <= this.labelY / 2) {
                                    handled = true;
                                    // Pressing an empty column selects it only when nothing is
                                    // held or it is the held column itself.
                                    if (this.dragColumn == -1 || col == this.dragColumn) {
                                        this.selectedColumn = col;
                                        this.engine.onKeyPress(53);
                                    }
                                    return handled;
                                }
                            } else {
                                SpriteAnimator tail = (SpriteAnimator) stack.lastElement();
                                if (x >= tail.curX - tolerance && x <= tail.curX + ScreenLayout.fontSize + tolerance) {
                                    int topBound = this.stackTopY;
                                    if (!MenuScreen.musicFlagOne) {
                                        topBound = tail.curY - ScreenLayout.screenHeight / 2;
                                    }
                                    if (y >= topBound && y <= tail.curY + ScreenLayout.screenHeight + ScreenLayout.screenHeight / 2) {
                                        if (!tail.flipped) {
                                            handled = true;
                                            // A press on an unselected tail picks up its run when
                                            // nothing else is held. dragStarted then keeps the
                                            // matching release from cancelling it, and
                                            // pressX/pressY start the drag marker.
                                            if ((this.dragColumn == -1 || col == this.dragColumn) && !tail.mirrored) {
                                                this.selectedColumn = col;
                                                this.engine.onKeyPress(53);
                                                this.dragStarted = true;
                                            }
                                            this.pressX = tail.curX;
                                            this.pressY = tail.curY;
                                            return handled;
                                        } else {
                                            if (tail.mirrored) {
                                                this.pressX = tail.curX;
                                                this.pressY = tail.curY;
                                            }
                                            return handled;
                                        }
                                    }
                                    // A press in the held column but outside the tail's vertical
                                    // range adjusts the run: above the tail it grows the run by
                                    // one card, below it shrinks the run.
                                    if (tail.mirrored) {
                                        if (y <= tail.curY - ScreenLayout.screenHeight / 2) {
                                            shiftRunCursor(0);
                                        } else {
                                            shiftRunCursor(1);
                                        }
                                    }
                                }
                            }
                        }
                        if (this.dealRound < 6) {
                            // tap on the stock of undealt rows
                            int x0 = this.dealPiles[this.dealRound][0].curX;
                            int y0 = this.dealPiles[this.dealRound][0].curY;
                            int x1 = this.dealPiles[this.dealPiles.length - 1][0].curX + ScreenLayout.fontSize;
                            int y1 = this.dealPiles[this.dealPiles.length - 1][0].curY + ScreenLayout.screenHeight;
                            if (x > x0 && x < x1 && y > y0 && y < y1) {
                                boolean runSelected = false;
                                for (int c = 0; c < this.columns.length; c++) {
                                    if (this.columns[c].size() > 0) {
                                        for (int k = 0; k < this.columns[c].size(); k++) {
                                            if (((SpriteAnimator) this.columns[c].elementAt(k)).mirrored) {
                                                runSelected = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (!runSelected) {
                                    this.engine.onKeyPress(48);
                                }
                                handled = true;
                            }
                        }
                    }
                }
            }
        }
        return handled;
    }

    @Override
    public void tick() {
        int cardIndex;
        // Nothing advances while SoundPlayer.paused is set.
        if (!SoundPlayer.paused) {
            if (this.dirty) {
                this.dirty = false;
                this.engine.showGameMenu();
                return;
            }
            // updateAll returns true while any card is moving. The settle block below runs once,
            // on the first tick after motion stops.
            if (SpriteAnimator.updateAll()) {
                this.pendingSettle = true;
                this.backdropDirty = true;
            } else {
                if (this.pendingSettle) {
                    // dragColumn is still set after a move, and also after phase 1, which sets it
                    // to the emptied column. This branch therefore runs after both kinds of
                    // action, and the win check fires after the eighth run is removed.
                    if (this.dragColumn >= 0) {
                        if (checkWinAndShow()) {
                            this.reloadPending = true;
                            // reset deletes the main save immediately, and reloadPending makes
                            // close delete it again.
                            reset();
                            return;
                        } else {
                            layoutColumn(this.dragColumn);
                            layoutColumn(this.selectedColumn);
                            // Clearing the marks must happen while dragColumn still names the
                            // source, and finishDrag needs it too, so dragColumn is cleared only
                            // afterwards.
                            markRunFlags(false, null);
                            finishDrag();
                            this.dragColumn = -1;
                            boolean runFound = false;
                            byte col = 0;
                            while (true) {
                                if (col >= 10) {
                                    break;
                                }
                                // Only the first column with a full run is handled; another run
                                // starts after this one has settled.
                                runFound = hasCompleteRun(col);
                                if (runFound) {
                                    this.selectedColumn = col;
                                    break;
                                }
                                col = (byte) (col + 1);
                            }
                            if (runFound) {
                                try {
                                    // Blocks the calling thread for half a second before the
                                    // removal animation starts.
                                    Thread.sleep(500);
                                } catch (Exception e) {
                                }
                                if (!MenuScreen.musicOnly) {
                                    MenuScreen.soundController.playIndex(0, 3);
                                }
                                this.phase = 1;
                                // Removal starts from the column's last card and works upward.
                                this.pendingColumn = (byte) (this.columns[this.selectedColumn].size() - 1);
                                this.animTicks = 0;
                                if (!this.redoing) {
                                    // A removal after a normal move gets its own history entry (id
                                    // 8). During a redo, the existing entry is moved across by
                                    // calling redo again instead.
                                    pushState(8, this.selectedColumn, (byte) -1, (byte) 0, false);
                                } else {
                                    this.redoing = false;
                                    redo();
                                }
                            }
                        }
                    } else {
                        // With no run held, as after a deal or a deal-undo, every column is
                        // re-spread.
                        for (int col = 0; col < 10; col++) {
                            layoutColumn(col);
                        }
                    }
                    updateCursor();
                    this.pendingSettle = false;
                    this.backdropDirty = true;
                }
                if (this.redoing) {
                    this.redoing = false;
                }
            }
            // Captured before pointerHandled is set, so the key handlers can tell when a key press
            // only made the cursor appear.
            boolean cursorWasHidden = !MenuScreen.pointerHandled;
            if (MenuScreen.pendingAction != 999999) {
                MenuScreen.pointerHandled = true;
            }
            // Touch is polled every tick, not only on pointer events; onPointer itself ignores
            // input outside phase 2.
            if (this.engine.touchEnabled) {
                onPointer(TouchInput.curX, TouchInput.curY);
            }

            // animated phases advance one card per tick and end the tick
            switch (this.phase) {
                case 0:
                    // A card is dealt only once the previous card has stopped moving, one column
                    // per step. A deal step ends the tick, so no keys are read while dealing.
                    if (!this.pendingSettle) {
                        if (this.animTicks % 4 != 0) {
                            this.animTicks++;
                            return;
                        }
                        SpriteAnimator dealtCard = this.dealPiles[this.dealRound][this.selectedColumn];
                        int stackY = 0;
                        if (this.columns[this.selectedColumn].size() == 0) {
                            stackY = this.stackGapY;
                        } else {
                            stackY = ((SpriteAnimator) this.columns[this.selectedColumn].lastElement()).curY + this.stackGapY;
                        }
                        // The stock position of the dealt card is stored in the deal's history
                        // entry, so undoing it in phase 3 can fly the cards back. The very first
                        // deal of a game has no entry to write into.
                        if (!this.skipNextCapture) {
                            if (this.undoState != null) {
                                this.undoState.posX = dealtCard.curX;
                                this.undoState.posY = dealtCard.curY;
                            }
                        } else {
                            this.skipNextCapture = false;
                        }
                        this.columns[this.selectedColumn].addElement(dealtCard);
                        dealtCard.moveToward(this.originX + this.selectedColumn * this.columnSpacing, stackY);
                        dealtCard.visible = true;
                        this.selectedColumn++;
                        // After column 9 the row counts as dealt and the cursor goes back to the
                        // column saved in pendingColumn.
                        if (this.selectedColumn == 10) {
                            this.animTicks = 0;
                            this.selectedColumn = this.pendingColumn;
                            this.phase = 2;
                            this.dealRound++;
                        } else if (this.selectedColumn == 1) {
                        }
                        this.backdropDirty = true;
                        return;
                    }
                    break;
                case 1:
                    // Phase 1 does not wait for pendingSettle, so the run's cards leave one per
                    // step while earlier ones are still flying.
                    if (this.animTicks % 4 != 0) {
                        this.animTicks++;
                        return;
                    } else {
                        cardIndex = this.pendingColumn;
                        SpriteAnimator dropCard = (SpriteAnimator) this.columns[this.selectedColumn].elementAt(cardIndex);
                        this.heldCard = dropCard;
                        // The removal entry is built up card by card. Each card's start position
                        // overwrites posX/posY, so the last card's start position remains.
                        // values[k] gets the key of the card k places from the original top; since
                        // the column is not truncated until the end, values[0] holds the y 0 card
                        // and values[12] the y 12 card.
                        if (this.undoState != null) {
                            this.undoState.posX = dropCard.curX;
                            this.undoState.posY = dropCard.curY;
                            this.undoState.fromIndex = this.selectedColumn;
                            if (this.undoState.values.length == 0) {
                                this.undoState.values = new int[13];
                            }
                            this.undoState.values[this.columns[this.selectedColumn].size() - cardIndex - 1] = dropCard.key;
                        }
                        // Every card of the run targets the same completed-pile spot, offset by
                        // cardGapX per pile already filled.
                        int destX = MenuScreen.layoutBounds[0] + this.cardGapX * (this.completedSets + 1);
                        int destY = (MenuScreen.layoutBounds[1] + MenuScreen.layoutBounds[3]) - this.stackGapY - ScreenLayout.screenHeight;
                        if (MenuScreen.screenWidth <= 200) {
                            destX -= 6;
                        } else if (MenuScreen.screenWidth > 220 && MenuScreen.screenWidth < 320) {
                            destX -= 4;
                        } else if (MenuScreen.screenWidth == 320) {
                            destX -= 10;
                        }
                        dropCard.setTarget(destX, destY, 0);
                        // The 13th card, the deepest one with y 12, becomes the pile's
                        // representative. The column is cut to cardIndex, 100 points are added,
                        // and dragColumn is set so the settle turns the exposed card over.
                        if (this.columns[this.selectedColumn].size() - cardIndex == 13) {
                            this.animTicks = 0;
                            this.completedPiles[this.completedSets] = dropCard;
                            this.completedSets++;
                            this.dragColumn = this.selectedColumn;
                            this.columns[this.selectedColumn].setSize(cardIndex);
                            this.score += 100;
                            this.phase = 2;
                            // Records whether the exposed card is still face-down before
                            // finishDrag flips it, so undoing the removal can hide it again.
                            if (this.undoState != null && this.columns[this.selectedColumn].size() > 0) {
                                SpriteAnimator tail = (SpriteAnimator) this.columns[this.selectedColumn].lastElement();
                                if (tail != null) {
                                    this.undoState.flagged = !tail.visible;
                                }
                            }
                        } else {
                            this.pendingColumn = (byte) (this.pendingColumn - 1);
                        }
                        this.backdropDirty = true;
                        return;
                    }
                case 3:
                    // Undoing a deal waits for each card to stop, then works from column 9 back to
                    // column 0.
                    if (!this.pendingSettle) {
                        if (this.animTicks % 4 != 0) {
                            this.animTicks++;
                            return;
                        }
                        // The first step, with selectedColumn at 10, moves dealRound back to the
                        // row being returned.
                        if (this.selectedColumn == 10) {
                            this.dealRound--;
                        }
                        // posY keeps the value captured when the row was dealt; only posX is
                        // recomputed from the stock position.
                        this.undoState.posX = this.dealStartX - (5 - this.dealRound) * this.cardGapX;
                        this.selectedColumn--;
                        SpriteAnimator returnCard = this.dealPiles[this.dealRound][this.selectedColumn];
                        // Removes each column's top card and sends the matching stock card back,
                        // hidden. The top card and the stock card are the same object only if
                        // nothing has changed the column since the deal.
                        this.columns[this.selectedColumn].removeElement(this.columns[this.selectedColumn].lastElement());
                        returnCard.moveToward(this.undoState.posX, this.undoState.posY);
                        returnCard.visible = false;
                        // After column 0, the entry moves to redo and the cursor returns to its
                        // saved column.
                        if (this.selectedColumn == 0) {
                            TreeNode entry = this.undoState;
                            this.undoState = this.undoState.pushBack(this.redoState);
                            this.redoState = entry;
                            this.selectedColumn = this.pendingColumn;
                            this.phase = 2;
                            this.animTicks = 0;
                        }
                        this.backdropDirty = true;
                        return;
                    }
                    break;
                case 4:
                    if (!this.pendingSettle) {
                        if (this.animTicks % 4 != 0) {
                            this.animTicks++;
                            return;
                        }
                        // The first step of a removal-undo frees the pile slot and, when the entry
                        // says the exposed card had been face-down, turns it face-down again
                        // before the run lands on it.
                        if (this.pendingColumn == 12) {
                            this.completedSets--;
                            if (this.undoState.flagged && this.columns[this.undoState.fromIndex].size() > 0) {
                                SpriteAnimator tail = (SpriteAnimator) this.columns[this.undoState.fromIndex].lastElement();
                                if (tail != null) {
                                    tail.visible = false;
                                }
                            }
                        }
                        // Each step appends the card currently in the pile slot to the source
                        // column and flies it to the stored position; layoutColumn spreads them
                        // once all have settled.
                        SpriteAnimator retrieved = this.completedPiles[this.completedSets];
                        this.columns[this.undoState.fromIndex].addElement(retrieved);
                        retrieved.moveToward(this.undoState.posX, this.undoState.posY);
                        retrieved.visible = true;
                        // When the last card is back, the entry moves to redo and, if history
                        // remains, undo runs again at once. A removal always follows the move that
                        // completed the run, so that move is reverted in the same action. The 100
                        // points are then taken off.
                        if (this.pendingColumn == 0) {
                            TreeNode entry = this.undoState;
                            this.undoState = this.undoState.pushBack(this.redoState);
                            this.redoState = entry;
                            if (this.undoState != null) {
                                undo();
                            }
                            this.score -= 100;
                            this.phase = 2;
                            this.animTicks = 0;
                        } else {
                            this.pendingColumn = (byte) (this.pendingColumn - 1);
                            // Puts the card from values[pendingColumn] into the pile slot, going
                            // from values[11] down to values[0], so the cards return deepest
                            // first, the reverse of their removal order.
                            this.completedPiles[this.completedSets] = placeCard(this.undoState.values[this.pendingColumn], retrieved.curX, retrieved.curY);
                        }
                        this.backdropDirty = true;
                        return;
                    }
                    break;
                default:
                    break;
            }
            // While the flash runs, it counts down and input waits.
            if (this.flashTicks > 0) {
                this.flashTicks--;
            } else if (this.phase == 2) {
                // Keys are read only in phase 2. Actions 0 and 1 are undo and redo, 2/7 grow the
                // run, 3/9 shrink it, 4 and 5 move the cursor left and right, 10 commits, 11
                // deals, and 12/13 open the menu.
                switch (this.engine.keyToAction(MenuScreen.pendingAction)) {
                    case 0:
                        if (!this.pendingSettle) {
                            clearFocus();
                            undo();
                            clearHighlights();
                        }
                        break;
                    case 1:
                        if (!this.pendingSettle) {
                            clearFocus();
                            redo();
                            clearHighlights();
                        }
                        break;
                    case 2:
                    case 7:
                        if (!this.pendingSettle) {
                            // In touch mode, a key first recentres the cursor; when the cursor was
                            // hidden at the start of the tick, that is all the key does.
                            if (MenuScreen.musicFlagTwo && this.engine.touchEnabled && MenuScreen.pointerHandled) {
                                updateCursor();
                                if (cursorWasHidden) {
                                    break;
                                }
                            }
                            if (this.dragColumn >= 0) {
                                shiftRunCursor(0);
                                break;
                            }
                        }
                        break;
                    case 3:
                    case 9:
                        if (!this.pendingSettle) {
                            if (MenuScreen.musicFlagTwo && this.engine.touchEnabled && MenuScreen.pointerHandled) {
                                updateCursor();
                                if (cursorWasHidden) {
                                    break;
                                }
                            }
                            if (this.dragColumn >= 0) {
                                shiftRunCursor(1);
                                break;
                            }
                        }
                        break;
                    case 4:
                        if (!this.pendingSettle) {
                            if (MenuScreen.musicFlagTwo && this.engine.touchEnabled && MenuScreen.pointerHandled) {
                                updateCursor();
                                if (cursorWasHidden) {
                                    break;
                                }
                            }
                            selectAdjacentColumn(2);
                            break;
                        }
                        break;
                    case 5:
                        if (!this.pendingSettle) {
                            if (MenuScreen.musicFlagTwo && this.engine.touchEnabled && MenuScreen.pointerHandled) {
                                updateCursor();
                                if (cursorWasHidden) {
                                    break;
                                }
                            }
                            selectAdjacentColumn(3);
                            break;
                        }
                        break;
                    case 10:
                        if (!this.pendingSettle) {
                            if (MenuScreen.musicFlagTwo && this.engine.touchEnabled && MenuScreen.pointerHandled) {
                                updateCursor();
                                if (cursorWasHidden) {
                                    break;
                                }
                            }
                            commitMove();
                            break;
                        }
                        break;
                    case 11:
                        // dealing is only allowed when no column is empty
                        if (!this.pendingSettle && this.dealRound < 6) {
                            byte empty = 0;
                            boolean allFilled = true;
                            while (true) {
                                if (empty >= 10) {
                                    break;
                                }
                                if (this.columns[empty].size() == 0) {
                                    this.flashTicks = 7;
                                    this.flashColumn = empty;
                                    allFilled = false;
                                    break;
                                }
                                empty = (byte) (empty + 1);
                            }
                            if (allFilled) {
                                this.pendingColumn = this.selectedColumn;
                                // A held run is dropped first: pointing selectedColumn at its own
                                // column makes moveCards deselect it. That call also records a
                                // move entry in the history.
                                if (this.dragColumn != -1) {
                                    this.selectedColumn = this.dragColumn;
                                    commitMove();
                                }
                                if (!MenuScreen.musicOnly) {
                                    MenuScreen.soundController.playIndex(0, 3);
                                }
                                // The deal entry is pushed before phase 0 begins, because phase 0
                                // writes the stock position into it. The game is then saved with
                                // phase 0, which loadGame restores.
                                pushState(6, this.pendingColumn, (byte) -1, (byte) 0, false);
                                this.selectedColumn = 0;
                                this.phase = 0;
                                saveGame(false);
                            }
                        }
                        break;
                    case 12:
                    case 13:
                        if (!this.pendingSettle) {
                            this.engine.showGameMenu();
                        }
                        break;
                    default:
                        break;
                }
                // Cleared to 999999, the same value tested at the start of tick when setting
                // pointerHandled.
                MenuScreen.pendingAction = 999999;
            }
        }
    }

    /**
     * Clears the stock, the columns and the piles. Mode 0 reshuffles the same deck at the same
     * difficulty through start(4). Any other mode rebuilds the deck from the backup save,
     * replaying the original deal. Both count as a new deal in the same GameSettings slot.
     */
    @Override
    public void restart(int mode) {
        this.reloadPending = false;
        for (int round = 5; round >= 0; round--) {
            for (int col = 0; col < 10; col++) {
                this.dealPiles[round][col] = null;
            }
        }
        for (int col = 0; col < 10; col++) {
            this.columns[col].removeAllElements();
        }
        for (int pile = 0; pile < 8; pile++) {
            this.completedPiles[pile] = null;
        }
        if (mode == 0) {
            // reshuffle the current deck
            for (int idx = 0; idx < 104; idx++) {
                this.deck[idx].flipped = false;
            }
            System.gc();
            start(4);
        } else {
            // restore the initial deal from the backup save
            for (int idx = 0; idx < 104; idx++) {
                this.deck[idx] = null;
            }
            System.gc();
            startGame(0, true);
        }
        MenuScreen.incrementSetting(this.difficulty + 15 - 1);
    }

    @Override
    public void update() {
        // Re-centres the cursor on the selected column, for example after the layout changed.
        updateCursor();
    }

    @Override
    public void reset() {
        try {
            // Only the main save is deleted; the backup of the initial deal remains.
            RecordStore.deleteRecordStore(saveName);
        } catch (Exception e) {
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
        // Restarts sound 10, looping, when sound is enabled and nothing is playing.
        if (SoundPlayer.enabled) {
            if (!MenuScreen.soundController.isPlaying()) {
                MenuScreen.soundController.playIndex(10, -1);
            }
        }
    }

    /**
     * Slots 21-23 hold the best score per difficulty, and slots 18-20 are incremented on every
     * win. A new best is stored when there was none (0) or it is beaten, but true is returned only
     * when an earlier non-zero best was beaten. Example: previous 0 and score 600 stores 600 and
     * returns false; previous 550 and score 600 returns true.
     */
    boolean recordResult() {
        int[] settings = GameSettings.instance.getValues();
        int bestIndex = this.difficulty + 21 - 1;
        int previous = settings[bestIndex];
        if (previous == 0 || previous < this.score) {
            settings[bestIndex] = this.score;
        }
        settings[this.difficulty + 18 - 1]++;
        GameSettings.instance.save();
        return previous != 0 && previous < this.score;
    }
}
