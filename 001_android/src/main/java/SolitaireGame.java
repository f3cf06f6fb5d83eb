/*
 * Runs an eight-column card patience game on a canvas. The constructor builds a 52-card deck and
 * the screen layout, handleCommand deals or restores a game, and tick turns the pending key action
 * (and touch input through onPointer) into cursor moves, selections and card moves.
 * updateSelection marks selected cards with the mirrored flag and unusable targets with the
 * flipped flag, and advanceCursor, onPointer and render read those marks. Moves are recorded in a
 * TreeNode undo/redo history, and cards bound for the four right-hand slots wait in
 * foundationCards until animations end, when tick files them and calls sendToFoundation again.
 * State is written to a record store on a new deal and on close, and loadState reads it back in
 * the same field order.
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
 * All game state lives in instance fields; the two static names choose between the record store
 * for the game in progress and the one for the start of the current deal.
 */
public class SolitaireGame
extends AbstractView
{
    /**
     * Record store for the game in progress: loadState reads it when its argument is false, and
     * reset deletes it.
     */
    public static String saveName = "Solitaire";
    /**
     * Written only on a new deal through saveState(true), so restart with a non-zero direction can
     * reload the starting position of the current deal.
     */
    public static String backupSaveName = "Solitaire0";
    /**
     * Largest selection an empty column accepts; updateLimits sets it to (free cells + 1) × empty
     * columns, and advanceCursor and handleAction skip empty columns when selectedCount exceeds
     * it.
     */
    private int emptyColumnLimit;
    /**
     * Largest selection updateSelection lets onto a non-empty column: (free cells + 1) × (empty
     * columns + 1).
     */
    private int moveLimit;
    /**
     * The y value that sendToFoundation moves to the right-hand slots automatically; it is saved
     * and loaded with the game.
     */
    private int autoMoveRank;
    /**
     * True while a column selection holds more than one card; handleAction(0) then refuses the top
     * row and onPointer skips its slot hit tests, since a slot takes a single card.
     */
    private boolean multiCardSelected;
    /**
     * True when the cursor works on the top row of eight slots through handCursorColumn, false
     * when it works on the columns through cursorColumn; the two indexes are kept apart so
     * switching rows returns to the previous spot.
     */
    private boolean inHandMode;
    private byte cursorColumn;
    /**
     * Top-row slot under the cursor: 0–3 are the cells laid out from the left, 4–7 the right-hand
     * slots that receive cards at index card.x + 4.
     */
    private byte handCursorColumn; 
    /**
     * Tells what selectedColumn indexes: true for a column of cards, false for a top-row slot.
     */
    private boolean selectedFromStack;
    /**
     * Index in the selected column of the first selected card; a column selection always runs from
     * here to the column's end.
     */
    private byte selectedStart;
    private int selectedCount;
    /**
     * Vertical step between cards in a column, recomputed by layoutCards from the tallest column.
     */
    private int cardSpacing;
    /**
     * -1 when nothing is selected, otherwise an index into columns or tableauCells as
     * selectedFromStack says. tryMoveStack leaves it set after a move, and tick clears it when its
     * automatic pass runs.
     */
    private byte selectedColumn;
    /**
     * Head of the undo history; each player move becomes the new head, and automatic moves made by
     * sendToFoundation are created beneath it with newChild.
     */
    private TreeNode undoHistory;
    /**
     * Head of the redo history; pushMove clears it on every player move.
     */
    private TreeNode redoHistory;
    /**
     * Set whenever SpriteAnimator.updateAll reports true, so it is also set while a move animates;
     * every game input in tick and most touch handling is ignored while it is set.
     */
    private boolean autoFinishing;
    private boolean gameWon;
    /**
     * Cards sent toward a right-hand slot but not yet stored in tableauCells; tick files each at
     * index card.x + 4 once animations end, so sendToFoundation and render see the slot change
     * only then.
     */
    private Vector foundationCards;
    /**
     * Makes onPointer handle a press only once until its release.
     */
    private boolean pressActive;
    /**
     * Set when a press that resizes the selection lies in the bottom bar area, so the following
     * release is swallowed instead of being read as a bar button.
     */
    private boolean ignoreNextRelease;
    /**
     * Set when a press has just selected a column run, so the matching release does not deselect
     * it again.
     */
    private boolean dragStartedInColumn;
    /**
     * Same as dragStartedInColumn, for a press that selected a top-row slot.
     */
    private boolean dragStartedInCell;
    /**
     * Position of the card under the last press; render draws the drag marker only while both
     * values are above zero, and a release resets them to zero.
     */
    private int dragStartX;
    private int dragStartY;
    /**
     * Strip of slot frames; render shows one frame at a time through a clip one slot wide.
     */
    private ImageData freeCellImage; 
    private ImageData cardMarkerImage;
    /**
     * All 52 cards, indexed by the key each card carries; loadState and lowerCard look cards up by
     * that index.
     */
    private SpriteAnimator[] deck;
    /**
     * The eight top-row slots; null means the slot is empty.
     */
    private SpriteAnimator[] tableauCells;
    /**
     * Eight columns of cards; the last element of each Vector is the top card, and cards are only
     * taken from or added at that end.
     */
    private Vector[] columns;
    /**
     * Horizontal distance between neighbouring columns: one slot width (fontSize) plus the gap.
     */
    private int columnWidth;
    private int originX;
    private int originY;
    private int cellY;
    /**
     * x positions of the eight top-row slots, which all share cellY.
     */
    private int[] cellX;
    /**
     * For each empty top-row slot, whether it may receive the current selection; updateSelection
     * sets it false for every empty slot while a multi-card selection exists.
     */
    private boolean[] cellAvailable;
    
    /**
     * Loads frames and images, builds the deck and computes the layout; the game itself is dealt
     * or restored later by handleCommand through start.
     */
    public SolitaireGame(MenuScreen container, String title)
    {
        super(container, title);
        // -1 means no selection; the other selection fields only count while it is set.
        selectedColumn = -1;
        undoHistory = null;
        redoHistory = null;
        autoFinishing = false;
        gameWon = false;
        foundationCards = new Vector();
        pressActive = false;
        ignoreNextRelease = false;
        dragStartedInColumn = false;
        dragStartedInCell = false;
        dragStartX = 0;
        dragStartY = 0;
        SpriteAnimator.loadFrames();
        freeCellImage = container.loadImage("free_cell");
        cardMarkerImage = container.loadImage("card_marker");
        state = 1;
        // The loop passes the card index as third argument, with suit counting up every thirteen
        // cards and rank cycling 0–12; for example i = 14 gives (1, 1, 14).
        deck = new SpriteAnimator[52];
        int rank = 0;
        int suit = 0;
        for (int i = 0; i < 52; i++)
        {
            deck[i] = new SpriteAnimator();
            deck[i].moveTo(suit, rank, i);
            if (++rank > 12)
            {
                ++suit;
                rank = 0;
            }
        }
        tableauCells = new SpriteAnimator[8];
        columns = new Vector[8];
        for (int i = 0; i < 8; i++)
        {
            columns[i] = new Vector();
        }
        // Width left after eight slots of fontSize is split into eight equal gaps; for example
        // width 480 and fontSize 40 give (480 − 320) / 8 = 20, so originX is the left edge + 10
        // and the column pitch is 60.
        columnWidth = container.layoutBounds[2] - ScreenLayout.fontSize * 8;
        columnWidth = SpriteAnimator.divRound(columnWidth, 8);
        originX = container.layoutBounds[0] + (columnWidth >> 1);
        columnWidth += ScreenLayout.fontSize;
        // Columns start one screenHeight (the slot height used throughout) plus one and a half
        // cellDivisor below the layout top, while the top row sits half a cellDivisor below it.
        originY = container.layoutBounds[1] + ScreenLayout.screenHeight + ScreenLayout.cellDivisor + (ScreenLayout.cellDivisor >> 1);
        cellY = container.layoutBounds[1] + (ScreenLayout.cellDivisor >> 1);
        cellX = new int[8];
        cellAvailable = new boolean[8];
        // Cells 0–3 are packed rightward from originX with a 2-pixel gap, and slots 7 down to 4
        // leftward from the last column; with originX 10, fontSize 40 and pitch 60 that gives 10,
        // 52, 94, 136 and 304, 346, 388, 430.
        int colX = originX;
        for (int i = 0; i < 4; ++i)
        {
            cellX[i] = colX;
            colX += ScreenLayout.fontSize + 2;
        }
        colX = originX + columnWidth * 7;
        for (int i = 7; i > 3; --i)
        {
            cellX[i] = colX;
            colX -= ScreenLayout.fontSize + 2;
        }
        if (!container.musicOnly)
        {
            container.soundController.stopCurrent();
        }
    }
    
    @Override
    public void close()
    {
        // Saving has to come first, because the steps below null the arrays saveState reads.
        saveState(false);
        for (int i = 0; i < 8; i++)
        {
            columns[i].removeAllElements();
            columns[i] = null;
        }
        columns = null;
        tableauCells = null;
        cellAvailable = null;
        deck = null;
        SpriteAnimator.unloadFrames();
        freeCellImage = null;
        // reset deletes only the primary store, so the backup of the deal start stays.
        if (gameWon)
        {
            reset();
        }
        System.gc();
        GameMidlet.releaseResources();
    }
    
    @Override
    public void start(int keyCode)
    {
        handleCommand(keyCode, false);
    }
    
    /**
     * Command 0 restores a saved game, from the backup store when restore is true; command 1 deals
     * a new one; other values do neither. Every call ends with a redraw and sendToFoundation, so
     * cards that can go to the right-hand slots start moving at once.
     */
    public void handleCommand(int command, boolean restore)
    {
        if (!MenuScreen.musicOnly)
        {
            MenuScreen.soundController.stopAll();
        }
        gameWon = false;
        if (command == 0)
        {
            // Columns must be empty before loadState appends the saved cards to them.
            for (int i = 0; i < 8; i++)
            {
                columns[i].removeAllElements();
            }
            loadState(restore);
            layoutCards();
            // handleAction only acts when switching rows, so the loaded flag is inverted first;
            // the call then switches back and puts the cursor on an acceptable column or slot, or
            // stays in the other row if that row has none.
            if (inHandMode)
            {
                inHandMode = false;
                handleAction(0);
            }
            else
            {
                inHandMode = true;
                handleAction(1);
            }
        }
        else if (command == 1)
        {
            // The history, all eight slots and every card's flags are cleared before dealing.
            undoHistory = null;
            redoHistory = null;
            TreeNode.resetCounts();
            for (int i = 0; i < 8; i++)
            {
                tableauCells[i] = null;
                cellAvailable[i] = true;
            }
            multiCardSelected = false;
            for (int i = 0; i < 8; i++)
            {
                columns[i].removeAllElements();
            }
            for (int i = 0; i < 52; i++)
            {
                deck[i].markPending();
                deck[i].mirrored = false;
            }
            System.gc();
            // deal six random cards to every column; the flipped flag marks cards already dealt
            for (byte col = 0; col < 8; ++col)
            {
                for (int dealt = 0; dealt < 6; ++dealt)
                {
                    // A random index that is already dealt is replaced by the next undealt index
                    // above it, or by the lowest undealt index when none lies above.
                    byte cardIndex = (byte)GameMidlet.randomInt(0, 51);
                    if (deck[cardIndex].flipped)
                    {
                        while (cardIndex < 52 && deck[cardIndex].flipped)
                        {
                            ++cardIndex;
                        }
                        if (cardIndex == 52)
                        {
                            for (cardIndex = 0; cardIndex < 52 && deck[cardIndex].flipped; ++cardIndex)
                            {
                            }
                        }
                    }
                    columns[col].addElement(deck[cardIndex]);
                    deck[cardIndex].flipped = true;
                }
            }
            // spread the remaining cards over the columns in turn
            byte nextColumn = 0;
            // Eight columns of six use 48 cards, so the four left over go to columns 0–3, which
            // end with seven cards while columns 4–7 have six. The flag is reset on every card in
            // this loop, so no card stays marked after the deal.
            for (byte k = 0; k < 52; ++k)
            {
                if (!deck[k].flipped)
                {
                    columns[nextColumn].addElement(deck[k]);
                    ++nextColumn;
                    if (nextColumn > 7)
                    {
                        nextColumn = 0;
                    }
                }
                deck[k].flipped = false;
            }
            // Both cursors start at index 0 with nothing selected.
            handCursorColumn = (cursorColumn = 0);
            selectedColumn = -1;
            layoutCards();
            updateLimits();
            // inHandMode is set true so that handleAction(1) switches to the columns and checks
            // the cursor position.
            inHandMode = true;
            handleAction(1);
            // The backup store receives the fresh deal for restart, and the primary store the same
            // so that closing before any move still restores it.
            saveState(true);
            saveState(false);
            MenuScreen.incrementSetting(13);
        }
        backdropDirty = true;
        sendToFoundation();
    }
    
    @Override
    public void tick()
    {
        if (!SoundPlayer.paused)
        {
            // A set dirty flag only opens the game menu this frame.
            if (dirty)
            {
                dirty = false;
                engine.showGameMenu();
            }
            else
            {
                // While updateAll reports true, autoFinishing is latched; the pass below runs on
                // the first frame it reports false.
                if (SpriteAnimator.updateAll())
                {
                    autoFinishing = true;
                    backdropDirty = true;
                }
                else if (autoFinishing)
                {
                    // Files the cards that reached their right-hand slot, at index card.x + 4.
                    if (foundationCards.size() > 0)
                    {
                        for (int i = 0; i < foundationCards.size(); i++)
                        {
                            SpriteAnimator card = (SpriteAnimator) foundationCards.elementAt(i);
                            tableauCells[card.x + 4] = card;
                        }
                        foundationCards.removeAllElements();
                    }
                    // sendToFoundation returns true only when it found no occupied cell 0–3 and no
                    // non-empty column; the save is then deleted and the win panel follows.
                    if (sendToFoundation())
                    {
                        reset();
                        gameWon = true;
                        backdropDirty = true;
                        autoFinishing = false;
                        return;
                    }
                    // Clears the selection that tryMoveStack leaves set. inHandMode is forced true
                    // so that updateSelection does not return early and clears every selection and
                    // block mark.
                    selectedColumn = -1;
                    boolean savedInHand = inHandMode;
                    inHandMode = true;
                    updateSelection(false, null);
                    inHandMode = savedInHand;
                    // Layout and limits follow the new card counts; if sendToFoundation started
                    // more moves, updateAll keeps autoFinishing set and this pass repeats after
                    // they end.
                    layoutCards();
                    updateLimits();
                    updateCursorPosition();
                    if (!SpriteAnimator.updateAll())
                    {
                        autoFinishing = false;
                    }
                    backdropDirty = true;
                }
                // The history is dropped once the game is won, so undo cannot reach back into a
                // finished game.
                if (gameWon)
                {
                    undoHistory = null;
                    redoHistory = null;
                    TreeNode.resetCounts();
                }
                // The win panel appears only after the last animation has ended.
                if (gameWon && !autoFinishing)
                {
                    if (!MenuScreen.musicOnly)
                    {
                        MenuScreen.soundController.playIndex(13, 1);
                    }
                    engine.showListPanel(8, null, MenuScreen.font.wrapText(Localizer.get("WIN_MSG"), MenuScreen.layoutBounds[4]), new String[] { Localizer.get("OK") });
                    MenuScreen.incrementSetting(14);
                }
                else
                {
                    // Remembers whether pointerHandled was false before this frame, since a
                    // pending key press sets it true just below.
                    int cursorWasHidden;
                    if (MenuScreen.pointerHandled)
                    {
                        cursorWasHidden = 0;
                    }
                    else
                    {
                        cursorWasHidden = 1;
                    }

                    // pendingAction is set to 999999 after each frame, so any other value means a
                    // key arrived since.
                    if (MenuScreen.pendingAction != 999999)
                    {
                        MenuScreen.pointerHandled = true;
                    }
                    // Touch input is polled every frame with the current pointer position.
                    if (engine.touchEnabled)
                    {
                        onPointer(TouchInput.curX, TouchInput.curY);
                    }
                    switch (engine.keyToAction(MenuScreen.pendingAction))
                    {
                        // Every action here is ignored while autoFinishing is set; undo and redo
                        // clear the selection marks first so the replayed move starts from
                        // unmarked cards.
                        case 0:
                            if (!autoFinishing)
                            {
                                clearSelection();
                                undo();
                            }

                            break;
                        case 1:
                            if (!autoFinishing)
                            {
                                clearSelection();
                                redo();
                            }

                            break;
                        case 2:
                            if (!autoFinishing)
                            {
                                // With touch on and musicFlagTwo set, a key press arriving while
                                // pointerHandled was still false only shows the cursor at its
                                // column or slot and is otherwise dropped; the cases below repeat
                                // this check.
                                if (MenuScreen.musicFlagTwo && engine.touchEnabled && MenuScreen.pointerHandled)
                                {
                                    updateCursorPosition();
                                    updateCursorPositionInHand();
                                    if (cursorWasHidden != 0)
                                    {
                                        break;
                                    }
                                }
                                handleAction(0);
                            }

                            break;
                        case 3:
                            if (!autoFinishing)
                            {
                                if (MenuScreen.musicFlagTwo && engine.touchEnabled && MenuScreen.pointerHandled)
                                {
                                    updateCursorPosition();
                                    updateCursorPositionInHand();
                                    if (cursorWasHidden != 0)
                                    {
                                        break;
                                    }
                                }
                                handleAction(1);
                            }

                            break;
                        case 4:
                            if (!autoFinishing)
                            {
                                if (MenuScreen.musicFlagTwo && engine.touchEnabled && MenuScreen.pointerHandled)
                                {
                                    updateCursorPosition();
                                    updateCursorPositionInHand();
                                    if (cursorWasHidden != 0)
                                    {
                                        break;
                                    }
                                }
                                // Action 4 moves the cursor to the previous acceptable position
                                // and action 5 to the next, wrapping round once.
                                advanceCursor(2, false);
                            }

                            break;
                        case 5:
                            if (!autoFinishing)
                            {
                                if (MenuScreen.musicFlagTwo && engine.touchEnabled && MenuScreen.pointerHandled)
                                {
                                    updateCursorPosition();
                                    updateCursorPositionInHand();
                                    if (cursorWasHidden != 0)
                                    {
                                        break;
                                    }
                                }
                                advanceCursor(3, false);
                            }

                            break;
                        case 6:
                        case 7:
                            if (!autoFinishing)
                            {
                                if (MenuScreen.musicFlagTwo && engine.touchEnabled && MenuScreen.pointerHandled)
                                {
                                    updateCursorPosition();
                                    updateCursorPositionInHand();
                                    if (cursorWasHidden != 0)
                                    {
                                        break;
                                    }
                                }
                                // Actions 6–9 grow or shrink a column selection and need one while
                                // in column mode.
                                if (!inHandMode && selectedColumn >= 0)
                                {
                                    moveSelection(0);
                                }
                            }

                            break;
                        case 8:
                        case 9:
                            if (!autoFinishing)
                            {
                                if (MenuScreen.musicFlagTwo && engine.touchEnabled && MenuScreen.pointerHandled)
                                {
                                    updateCursorPosition();
                                    updateCursorPositionInHand();
                                    if (cursorWasHidden != 0)
                                    {
                                        break;
                                    }
                                }
                                if (!inHandMode && selectedColumn >= 0)
                                {
                                    moveSelection(1);
                                }
                            }

                            break;
                        case 10:
                            if (!autoFinishing)
                            {
                                if (MenuScreen.musicFlagTwo && engine.touchEnabled && MenuScreen.pointerHandled)
                                {
                                    updateCursorPosition();
                                    updateCursorPositionInHand();
                                    if (cursorWasHidden != 0)
                                    {
                                        break;
                                    }
                                }
                                // In the top row the action picks or drops at a slot; in the
                                // columns it selects, moves or deselects a run.
                                if (inHandMode)
                                {
                                    pickCard();
                                }
                                else
                                {
                                    moveCards();
                                }
                            }

                            break;
                        case 12:
                        case 13:
                            if (!autoFinishing)
                            {
                                engine.showGameMenu();
                            }

                            break;
                    }
                    MenuScreen.pendingAction = 999999;
                }
            }
        }
    }
    
    @Override
    public void render(Canvas g)
    {
        if (backdropDirty || TouchInput.isDragged())
        {
            backdropDirty = false;
            Canvas buffer = MenuScreen.menuBackdrop.getGraphics();
            buffer.drawImage(MenuScreen.backBuffer, 0, 0, 20);
            if (MenuScreen.screenWidth >= 480)
            {
                // On screens at least 480 wide the title is centred vertically in the top bar;
                // otherwise it is drawn at y 0.
                MenuScreen.font.drawString(buffer, name, MenuScreen.screenWidth >> 1, (MenuScreen.topBarHeight >> 1) - (MenuScreen.font.getImageHeight() >> 1), 17);
            }
            else
            {
                MenuScreen.font.drawString(buffer, name, MenuScreen.screenWidth >> 1, 0, 17);
            }
            int slotY = cellY;
            for (int i = 0; i < 8; i++)
            {
                // An empty slot, or one whose card is still moving, shows the slot frame; the
                // moving card itself is not drawn in this branch.
                if (tableauCells[i] == null || tableauCells[i] != null && tableauCells[i].isMoving())
                {
                    buffer.setClip(cellX[i], slotY, ScreenLayout.fontSize, ScreenLayout.screenHeight);
                    if (i < 4)
                    {
                        int frameOffset;
                        // Cells use frame 0 when they are unavailable to a multi-card selection
                        // and frame 1 otherwise; the strip is shifted left by whole slot widths so
                        // the clip shows one frame.
                        if (multiCardSelected && !cellAvailable[i])
                        {
                            frameOffset = 0;
                        }
                        else
                        {
                            frameOffset = ScreenLayout.fontSize;
                        }

                        buffer.drawImage(freeCellImage, cellX[i] - frameOffset, slotY, 20);
                    }
                    else
                    {
                        // Slots 4–7 use frames 2–5; for example slot 6 shifts the strip by 4 ×
                        // fontSize.
                        buffer.drawImage(freeCellImage, cellX[i] - ScreenLayout.fontSize * (i + 2 - 4), slotY, 20);
                    }
                    // The clip is reset before later draws, which must not be clipped to the slot.
                    buffer.setClip(0, 0, MenuScreen.screenWidth, MenuScreen.screenHeight);
                }
                else
                {
                    tableauCells[i].draw(buffer);
                }
            }
            for (int col = 0; col < 8; ++col)
            {
                int size = columns[col].size();
                if (size != 0)
                {
                    Vector column = columns[col];
                    for (int i = 0; i < size; ++i)
                    {
                        SpriteAnimator card = (SpriteAnimator) column.elementAt(i);
                        // Cards for which isMoving is true are skipped; SpriteAnimator.drawAll
                        // runs after all columns, so its drawing lands on top of the resting
                        // cards.
                        if (!card.isMoving())
                        {
                            card.draw(buffer);
                        }
                    }
                }
            }
            SpriteAnimator.drawAll(buffer);
            // The marker follows the pointer only for a drag that began on a card, and the
            // backdrop stays dirty so it is redrawn each frame.
            if (TouchInput.isDragged() && dragStartX > 0 && dragStartY > 0)
            {
                buffer.drawImage(cardMarkerImage, TouchInput.curX, TouchInput.curY, 3);
                backdropDirty = true;
            }
        }
        g.drawImage(MenuScreen.menuBackdrop, 0, 0, 20);
        if (!engine.touchEnabled)
        {
            engine.drawCursorTrail(g);
            engine.drawLeftSoftKey(g, Localizer.get("MENU"), null);
        }
        else
        {
            engine.drawTouchBar(g);
            if (MenuScreen.musicFlagTwo && MenuScreen.pointerHandled)
            {
                engine.drawCursorTrail(g);
            }
        }
    }
    
    @Override
    public void update()
    {
        updateCursorPosition();
        updateCursorPositionInHand();
    }
    
    @Override
    public void restart(int direction)
    {
        if (direction == 0)
        {
            start(1);
        }
        else
        {
            handleCommand(0, true);
            MenuScreen.incrementSetting(13);
        }
    }
    
    /**
     * Records a move. A player move (suppress false) becomes the new undo head and clears the redo
     * history; an automatic move (suppress true) is created with newChild on the current head and
     * leaves the head as it is, so undo and redo replay it together with that head.
     */
    private void pushMove(int nodeId, byte toIndex, byte fromIndex, byte detail, boolean suppress)
    {
        TreeNode node;
        if (!suppress)
        {
            node = TreeNode.push(undoHistory);
        }
        else
        {
            node = TreeNode.newChild(undoHistory);
        }
        // Ids used by callers: 0 column to column (detail = card count), 1 slot to slot, 2 slot to
        // column, 3 column to slot, 4 column top to a right-hand slot, 5 top-row slot to a
        // right-hand slot (toIndex −1, detail = card.x).
        node.toIndex = toIndex;
        node.fromIndex = fromIndex;
        node.detail = detail;
        node.id = nodeId;
        if (!suppress)
        {
            undoHistory = node;
            redoHistory = null;
        }
        if (undoHistory != null)
        {
        }
    }
    
    /**
     * Reads the record saveState wrote, from the primary store or from the backup when secondary
     * is true, in exactly the order it was written; a change to the field order in one method must
     * be made in the other.
     */
    private void loadState(boolean secondary)
    {
        RecordStore store = null;
        ByteArrayInputStream byteStream = null;
        DataInputStream input = null;
        try
        {
            store = RecordStore.openRecordStore(!secondary ? SolitaireGame.saveName : SolitaireGame.backupSaveName, false);
            // The game is kept in record 1, the first record saveState adds to a new store.
            byteStream = new ByteArrayInputStream(store.getRecord(1));
            input = new DataInputStream(byteStream);
            multiCardSelected = input.readBoolean();
            inHandMode = input.readBoolean();
            cursorColumn = input.readByte();
            handCursorColumn = input.readByte();
            selectedColumn = input.readByte();
            selectedStart = input.readByte();
            selectedCount = input.readInt();
            emptyColumnLimit = input.readInt();
            moveLimit = input.readInt();
            autoMoveRank = input.readInt();
            selectedFromStack = input.readBoolean();
            // A byte of −1 marks an empty slot; any other byte is used as an index into deck, so
            // the keys saveState writes must equal deck indices.
            for (int i = 0; i < 8; ++i)
            {
                byte cardIndex = input.readByte();
                if (cardIndex == -1)
                {
                    tableauCells[i] = null;
                }
                else
                {
                    tableauCells[i] = deck[cardIndex];
                    // Slot cards are placed straight at their slot position, not animated there.
                    tableauCells[i].setPosition(cellX[i], cellY);
                    tableauCells[i].visible = input.readBoolean();
                    tableauCells[i].flipped = input.readBoolean();
                    tableauCells[i].mirrored = input.readBoolean();
                }
            }
            for (int i = 0; i < 8; ++i)
            {
                cellAvailable[i] = input.readBoolean();
            }
            for (int i = 0; i < 8; ++i)
            {
                Vector column = columns[i];
                // Each column is a count byte followed by its cards from bottom to top, appended
                // in that order so the last card read becomes the top card.
                byte count = (byte)input.readByte();
                for (int j = 0; j < count; ++j)
                {
                    byte cardIndex = (byte)input.readByte();
                    column.addElement(deck[cardIndex]);
                    deck[cardIndex].visible = input.readBoolean();
                    deck[cardIndex].flipped = input.readBoolean();
                    deck[cardIndex].mirrored = input.readBoolean();
                }
            }
            // TreeNode.loadTree returns the undo head at index 0 and the redo head at index 1.
            TreeNode[] history = TreeNode.loadTree(input);
            undoHistory = history[0];
            redoHistory = history[1];
        }
        catch (Exception e)
        {
            // Any exception, such as a missing store, ends reading with the fields read so far
            // kept and the rest unchanged.
            return;
        }
        finally
        {
            // Streams are closed only when the store was opened.
            if (store != null)
            {
                try
                {
                    store.closeRecordStore();
                    if (input != null)
                    {
                        input.close();
                    }
                    if (byteStream != null)
                    {
                        byteStream.close();
                    }
                }
                catch (Exception e)
                {
                }
            }
            System.gc();
        }
    }
    
    /**
     * Serialises the selection and cursor fields, the limits, the eight slots, slot availability,
     * every column and the undo/redo trees into a single record.
     */
    private void saveState(boolean secondary)
    {
        RecordStore store = null;
        DataOutputStream output = null;
        ByteArrayOutputStream byteStream = null;
        try
        {
            // When the LicenseCache device check returns true, one fixed store name is used for
            // both the primary and the backup write.
            store = RecordStore.openRecordStore(!LicenseCache.isNookDevice() ? (!secondary ? SolitaireGame.saveName : SolitaireGame.backupSaveName) : "svgm", true);
            byteStream = new ByteArrayOutputStream();
            output = new DataOutputStream(byteStream);
            output.writeBoolean(multiCardSelected);
            output.writeBoolean(inHandMode);
            output.writeByte(cursorColumn);
            output.writeByte(handCursorColumn);
            output.writeByte(selectedColumn);
            output.writeByte(selectedStart);
            output.writeInt(selectedCount);
            output.writeInt(emptyColumnLimit);
            output.writeInt(moveLimit);
            output.writeInt(autoMoveRank);
            output.writeBoolean(selectedFromStack);
            // An empty slot writes −1; an occupied one writes its card's key and three flags.
            for (int i = 0; i < tableauCells.length; i++)
            {
                if (tableauCells[i] == null)
                {
                    output.writeByte(-1);
                }
                else
                {
                    output.writeByte(tableauCells[i].key);
                    output.writeBoolean(tableauCells[i].visible);
                    output.writeBoolean(tableauCells[i].flipped);
                    output.writeBoolean(tableauCells[i].mirrored);
                }
            }
            for (int i = 0; i < cellAvailable.length; i++)
            {
                output.writeBoolean(cellAvailable[i]);
            }
            for (int i = 0; i < 8; ++i)
            {
                Vector column = columns[i];
                int size = column.size();
                output.writeByte(size);
                for (int j = 0; j < size; ++j)
                {
                    SpriteAnimator card = (SpriteAnimator) column.elementAt(j);
                    output.writeByte(card.key);
                    output.writeBoolean(card.visible);
                    output.writeBoolean(card.flipped);
                    output.writeBoolean(card.mirrored);
                }
            }
            TreeNode.saveTree(output, undoHistory, redoHistory);
            byte[] data = byteStream.toByteArray();
            // A store without records gets the data added as its first record, id 1; later saves
            // overwrite record 1.
            if (store.getNumRecords() == 0)
            {
                store.addRecord(data, 0, data.length);
            }
            else
            {
                store.setRecord(1, data, 0, data.length);
            }
        }
        catch (Exception e)
        {
            return;
        }
        finally
        {
            if (store != null)
            {
                try
                {
                    store.closeRecordStore();
                    if (output != null)
                    {
                        output.close();
                    }
                    if (byteStream != null)
                    {
                        byteStream.close();
                    }
                }
                catch (Exception e)
                {
                }
            }
            System.gc();
        }
    }


    /**
     * Acts on the top-row slot at handCursorColumn. An empty slot receives the selected card from
     * a column top or another slot. An occupied slot is selected when nothing is, deselected when
     * picked again, or, for slots 4–7, takes the selected card as a right-hand move queued in
     * foundationCards; an occupied cell 0–3 other than the selection is left alone. silent skips
     * recording, as undo and redo replay through here.
     */
    private void placeCard(boolean silent) {
        if (this.tableauCells[this.handCursorColumn] == null) {
            // With nothing selected, an empty slot does nothing.
            if (this.selectedColumn != -1) {
                if (this.selectedFromStack) {
                    SpriteAnimator sa = (SpriteAnimator)this.columns[this.selectedColumn].lastElement();
                    // The card leaves the column before it is stored in the slot, so it is never
                    // held in both.
                    this.columns[this.selectedColumn].removeElementAt(this.columns[this.selectedColumn].size() - 1);
                    this.tableauCells[this.handCursorColumn] = sa;
                    sa.moveToward(this.cellX[this.handCursorColumn], this.cellY);
                    sa.mirrored = false;
                    if (!silent) {
                        this.pushMove(3, this.handCursorColumn, this.selectedColumn, (byte)1, false);
                    }
                } else {
                    this.tableauCells[this.selectedColumn].mirrored = false;
                    this.tableauCells[this.selectedColumn].moveToward(this.cellX[this.handCursorColumn], this.cellY);
                    this.tableauCells[this.handCursorColumn] = this.tableauCells[this.selectedColumn];
                    this.tableauCells[this.selectedColumn] = null;
                    if (!silent) {
                        this.pushMove(1, this.handCursorColumn, this.selectedColumn, (byte)1, false);
                    }
                }
                this.backdropDirty = true;
                this.selectedColumn = -1;
            }
        } else {
            if (this.selectedColumn == -1) {
                // Only cells 0–3 can be picked as a source; an occupied slot 4–7 with nothing
                // selected does nothing.
                if (this.handCursorColumn > 3) {
                    return;
                }
                this.selectedColumn = this.handCursorColumn;
                this.tableauCells[this.handCursorColumn].mirrored = true;
                this.selectedFromStack = false;
                // The picked slot card is the reference against which updateSelection marks the
                // targets.
                this.updateSelection(true, this.tableauCells[this.handCursorColumn]);
            } else if (this.handCursorColumn == this.selectedColumn && !this.selectedFromStack) {
                this.tableauCells[this.handCursorColumn].mirrored = false;
                this.updateSelection(false, null);
                this.selectedColumn = -1;
            } else if (this.handCursorColumn > 3) {
                // No placing rule is checked here; advanceCursor and onPointer refuse slots whose
                // card is flipped, which updateSelection sets for slots 4–7 unless the selected
                // card fits.
                if (this.selectedFromStack) {
                    SpriteAnimator sa = (SpriteAnimator)this.columns[this.selectedColumn].lastElement();
                    if (!silent) {
                        // detail holds card.x, which undo uses to find the right-hand slot to take
                        // the card back from.
                        this.pushMove(4, (byte)-1, this.selectedColumn, (byte)sa.x, false);
                    }
                    this.columns[this.selectedColumn].removeElementAt(this.columns[this.selectedColumn].size() - 1);
                    sa.moveToward(this.cellX[this.handCursorColumn], this.cellY);
                    sa.mirrored = false;
                    // The card is only queued; tick stores it in tableauCells at card.x + 4 once
                    // the animation ends.
                    this.foundationCards.addElement(sa);
                    this.selectedColumn = -1;
                } else {
                    if (!silent) {
                        this.pushMove(5, (byte)-1, this.selectedColumn, (byte)this.tableauCells[this.selectedColumn].x, false);
                    }
                    this.tableauCells[this.selectedColumn].mirrored = false;
                    this.tableauCells[this.selectedColumn].moveToward(this.cellX[this.handCursorColumn], this.cellY);
                    this.foundationCards.addElement(this.tableauCells[this.selectedColumn]);
                    this.tableauCells[this.selectedColumn] = null;
                    this.selectedColumn = -1;
                }
            }
            this.backdropDirty = true;
        }
    }

    /**
     * Sets the marks that follow from the current selection. With forMove true the selected cards
     * get mirrored and every other slot and column gets flipped when it cannot take the selection;
     * with forMove false the marks are cleared. refCard is the first selected card and is read
     * only when forMove is true, so null is fine otherwise.
     */
    private void updateSelection(boolean forMove, SpriteAnimator refCard) {
        int sz;
        boolean hasStack;
        // In the top row a selection is one card; in column mode it is the run from selectedStart
        // to the end, e.g. start 4 in a seven-card column gives 3.
        if (this.inHandMode) {
            this.selectedCount = 1;
        } else if (this.selectedColumn < 0) {
            return;
        } else {
            Vector column = this.columns[this.selectedColumn];
            sz = column.size();
            this.selectedCount = sz - this.selectedStart;
            for (int i = this.selectedStart; i < sz; ++i) {
                ((SpriteAnimator)column.elementAt(i)).mirrored = forMove;
            }
        }
        // A multi-card selection makes every empty slot unavailable.
        if (forMove) {
            hasStack = false;
            if (this.selectedCount > 1) {
                hasStack = true;
            }
            this.multiCardSelected = this.selectedCount > 1;
        } else {
            hasStack = false;
            this.multiCardSelected = false;
        }
        for (int i = 0; i < 8; ++i) {
            if (this.tableauCells[i] == null) {
                this.cellAvailable[i] = !hasStack;
                continue;
            }
            // While marking, an occupied slot 4–7 stays unflipped only for a single card whose x
            // equals the slot card's x and whose y is one above it; for example a slot card with y
            // 3 lets through only a refCard with y 4.
            if (forMove && (!forMove || i >= 4)) {
                this.tableauCells[i].flipped = this.selectedCount > 1 || refCard.x != this.tableauCells[i].x || refCard.y != this.tableauCells[i].y + 1;
                continue;
            }
            // The selected slot card keeps its flag; other occupied slots are flipped while
            // marking and cleared otherwise, since hasStack is false when forMove is false.
            if (this.tableauCells[i].mirrored) continue;
            this.tableauCells[i].flipped = forMove ? true : hasStack;
        }
        for (int i = 0; i < 8; ++i) {
            Vector column = this.columns[i];
            // The source column is skipped in column mode; in the top row selectedColumn is a slot
            // index, so no column is skipped.
            if (column.size() == 0 || i == this.selectedColumn && !this.inHandMode) continue;
            SpriteAnimator lastCard = (SpriteAnimator)column.lastElement();
            boolean blocked = false;
            if (forMove) {
                // A column is blocked when its top card does not sequence with refCard or the
                // selection exceeds moveLimit; with moveLimit 4, a five-card run blocks every
                // column.
                blocked = !this.isValidSequence(lastCard, refCard) || this.selectedCount > this.moveLimit;
            }
            sz = column.size() - 1;
            // The flag is copied from the top card downward until a card that is not visible.
            while (sz >= 0) {
                SpriteAnimator card = (SpriteAnimator)column.elementAt(sz);
                if (!card.visible) {
                    break;
                }
                card.flipped = blocked;
                --sz;
            }
        }
    }



    /**
     * Decides whether second may be placed on first: first must be visible, exactly one of the two
     * has x below 2, and first.y must be second.y + 1. For example x 1 / y 6 under x 3 / y 5
     * passes, while x 0 under x 1 fails.
     */
    private boolean isValidSequence(SpriteAnimator first, SpriteAnimator second) {
        if (!first.visible) {
            return false;
        }
        // suits 0-1 and 2-3 have opposite colours; the lower card must be one rank below
        if ((first.x < 2 && second.x >= 2 || first.x >= 2 && second.x < 2) && first.y - second.y == 1) {
            return true;
        }
        return false;
    }

    /**
     * Moves the active cursor to the nearest acceptable position, direction 2 toward lower indexes
     * and 3 toward higher. In the top row an empty slot counts only among 0–3 and only while
     * cellAvailable, and an occupied slot counts when its card is not flipped; among columns an
     * empty one counts unless a selection exceeds emptyColumnLimit, and a non-empty one when its
     * top card is not flipped.
     */
    private void advanceCursor(int direction, boolean noWrap) {
        boolean moved = false;
        switch (direction) {
            case 2: {
                int idx;
                if (this.inHandMode) {
                    for (idx = this.handCursorColumn - 1; idx >= 0; --idx) {
                        if ((idx < 4 || idx >= 4 && this.tableauCells[idx] != null) && this.tableauCells[idx] == null && this.cellAvailable[idx] || this.tableauCells[idx] != null && !this.tableauCells[idx].flipped) {
                            this.handCursorColumn = (byte)idx;
                            this.engine.setCursorPosition(this.cellX[idx] + (ScreenLayout.fontSize >> 1), this.cellY + (ScreenLayout.screenHeight >> 1));
                            moved = true;
                            break;
                        }
                    }
                } else if (this.cursorColumn > 0) {
                    for (idx = this.cursorColumn - 1; idx >= 0; --idx) {
                        if (this.columns[idx].size() == 0) {
                            if (this.selectedColumn != -1 && this.selectedCount > this.emptyColumnLimit) continue;
                            this.cursorColumn = (byte)idx;
                            this.updateCursorPosition();
                            moved = true;
                            break;
                        }
                        if (((SpriteAnimator)this.columns[idx].lastElement()).flipped) continue;
                        this.cursorColumn = (byte)idx;
                        this.updateCursorPosition();
                        moved = true;
                        break;
                    }
                }
                // When nothing was found and wrapping is allowed, the index is put just past the
                // far end (8 or −1) and the search runs once more with noWrap, covering every
                // position; for example moving left from 0 then searches 7 down to 0.
                if (moved || noWrap) break;
                if (this.inHandMode) {
                    this.handCursorColumn = 8;
                } else {
                    this.cursorColumn = 8;
                }
                this.advanceCursor(2, true);
                break;
            }
            case 3: {
                int idx;
                if (this.inHandMode) {
                    for (idx = this.handCursorColumn + 1; idx < 8; ++idx) {
                        if ((idx < 4 || idx >= 4 && this.tableauCells[idx] != null) && this.tableauCells[idx] == null && this.cellAvailable[idx] || this.tableauCells[idx] != null && !this.tableauCells[idx].flipped) {
                            this.handCursorColumn = (byte)idx;
                            this.engine.setCursorPosition(this.cellX[idx] + (ScreenLayout.fontSize >> 1), this.cellY + (ScreenLayout.screenHeight >> 1));
                            moved = true;
                            break;
                        }
                    }
                } else if (this.cursorColumn < 7) {
                    for (idx = this.cursorColumn + 1; idx < 8; ++idx) {
                        if (this.columns[idx].size() == 0) {
                            if (this.selectedColumn != -1 && this.selectedCount > this.emptyColumnLimit) continue;
                            this.cursorColumn = (byte)idx;
                            this.updateCursorPosition();
                            moved = true;
                            break;
                        }
                        if (((SpriteAnimator)this.columns[idx].lastElement()).flipped) continue;
                        this.cursorColumn = (byte)idx;
                        this.updateCursorPosition();
                        moved = true;
                        break;
                    }
                }
                if (moved || noWrap) break;
                if (this.inHandMode) {
                    this.handCursorColumn = -1;
                } else {
                    this.cursorColumn = -1;
                }
                this.advanceCursor(3, true);
            }
        }
    }



    /**
     * Grows (0) or shrinks (1) a column selection by one card at its upper end and re-marks the
     * targets. Growing stops at index 0 and is undone when the card above does not sequence with
     * the current first card; shrinking stops at the last card and needs no check.
     */
    private void moveSelection(int direction) {
        Vector column = this.columns[this.selectedColumn];
        switch (direction) {
            case 0: {
                if (this.selectedStart == 0) break;
                SpriteAnimator lower = (SpriteAnimator)column.elementAt(this.selectedStart);
                --this.selectedStart;
                SpriteAnimator higher = (SpriteAnimator)column.elementAt(this.selectedStart);
                if (this.isValidSequence(higher, lower)) {
                    this.updateSelection(true, higher);
                    this.backdropDirty = true;
                    this.cursorColumn = this.selectedColumn;
                    this.updateCursorPosition();
                    break;
                }
                // Puts the start back, so the selection stays as it was.
                ++this.selectedStart;
                break;
            }
            case 1: {
                if (this.selectedStart == column.size() - 1) break;
                ((SpriteAnimator)column.elementAt(this.selectedStart)).mirrored = false;
                ++this.selectedStart;
                this.updateSelection(true, (SpriteAnimator)column.elementAt(this.selectedStart));
                this.backdropDirty = true;
                this.cursorColumn = this.selectedColumn;
                this.updateCursorPosition();
            }
        }
    }

    /**
     * Acts on the column under cursorColumn. With nothing selected it selects the run at the
     * column's end; with a column selection it moves that run there, or deselects when it is the
     * same column; with a slot selection it moves that card there. No placing rule is checked, and
     * selectedColumn stays set after a move until tick clears it. suppressHistory skips recording,
     * as undo and redo replay through here.
     */
    private void tryMoveStack(boolean suppressHistory) {
        int i = 0;
        Vector dest = this.columns[this.cursorColumn];
        if (this.selectedColumn == -1) {
            int idx = dest.size();
            if (idx == 0) return;
            SpriteAnimator lower = (SpriteAnimator)dest.lastElement();
            // A lone card is selected as it is.
            if (idx == 1) {
                lower.mirrored = true;
                this.selectedStart = 0;
            } else {
                boolean fitsFoundation;
                // a top card that fits its foundation is selected alone
                if (this.tableauCells[lower.x + 4] != null && this.tableauCells[lower.x + 4].key == lower.key - 1) {
                    idx = dest.size() - 2;
                    fitsFoundation = true;
                } else {
                    fitsFoundation = false;
                }
                // With musicFlagOne the full run is still searched, since the touch step below
                // cuts it down to the touched card.
                if (!fitsFoundation || MenuScreen.musicFlagOne) {
                    idx = dest.size() - 2;
                    // Walks upward while each card sequences with the one below it; in a six-card
                    // column whose last three cards form a run, idx goes 4, 3, 2 and breaks there,
                    // and the increment gives selectedStart 3.
                    while (idx >= 0) {
                        SpriteAnimator upper = (SpriteAnimator)dest.elementAt(idx);
                        if (!this.isValidSequence(upper, lower)) break;
                        --idx;
                        lower = upper;
                    }
                }
                ++idx;
                this.selectedStart = (byte)idx;
            }
            this.selectedColumn = this.cursorColumn;
            this.selectedFromStack = true;
            // lower is now the first selected card, the reference updateSelection needs.
            this.updateSelection(true, lower);
            if (MenuScreen.musicFlagOne && dest.size() > 1) {
                SpriteAnimator card = (SpriteAnimator)dest.elementAt(0);
                SpriteAnimator nextCard = (SpriteAnimator)dest.elementAt(1);
                i = 2;
                // shrink the selection until it starts at the touched card
                while (TouchInput.curY < card.curY || TouchInput.curY > nextCard.curY) {
                    if (card.mirrored) {
                        this.moveSelection(1);
                    }
                    if (i >= dest.size()) break;
                    card = nextCard;
                    nextCard = (SpriteAnimator)dest.elementAt(i);
                    ++i;
                }
            }
            this.backdropDirty = true;
            return;
        }
        if (this.selectedFromStack) {
            if (this.cursorColumn == this.selectedColumn) {
                this.updateSelection(false, null);
                this.selectedColumn = -1;
                this.backdropDirty = true;
                return;
            }
            Vector origin = this.columns[this.selectedColumn];
            // Drop point: half a slot height below the target's top card, or originY for an empty
            // column; each further card goes another half height lower and starts 3 delay units
            // later.
            int dropY = this.originY;
            int dropX = this.originX + this.columnWidth * this.cursorColumn;
            if (dest.size() > 0) {
                dropY = ((SpriteAnimator)dest.lastElement()).curY + (ScreenLayout.screenHeight >> 1);
            }
            if (!suppressHistory) {
                this.pushMove(0, this.cursorColumn, this.selectedColumn, (byte)(this.columns[this.selectedColumn].size() - this.selectedStart), false);
            }
            int animDelay = 0;
            for (i = this.selectedStart; i < origin.size(); ++i) {
                SpriteAnimator mover = (SpriteAnimator)origin.elementAt(i);
                mover.mirrored = false;
                mover.setTarget(dropX, dropY, animDelay);
                this.columns[this.cursorColumn].addElement(mover);
                dropY += ScreenLayout.screenHeight >> 1;
                animDelay += 3;
            }
            // The source column is cut back to selectedStart only after every card has been
            // appended to the target.
            this.columns[this.selectedColumn].setSize(this.selectedStart);
            this.backdropDirty = true;
            return;
        }
        if (!suppressHistory) {
            this.pushMove(2, this.cursorColumn, this.selectedColumn, (byte)1, false);
        }
        int targetX = this.originX + this.columnWidth * this.cursorColumn;
        int targetY = this.originY;
        if (dest.size() > 0) {
            targetY = ((SpriteAnimator)dest.lastElement()).curY + (ScreenLayout.screenHeight >> 1);
        }
        SpriteAnimator mover = this.tableauCells[this.selectedColumn];
        mover.mirrored = false;
        this.tableauCells[this.selectedColumn] = null;
        dest.addElement(mover);
        mover.setTarget(targetX, targetY, 0);
        this.backdropDirty = true;
    }

    /**
     * Tries to put the column cursor exactly on column by starting one step to its other side and
     * searching toward it without wrapping, and returns whether cursorColumn ended there; for
     * example column 5 starts from 4 and searches upward, so a blocked column 5 lands on 6 or
     * further.
     */
    private boolean moveCursorTo(int column) {
        boolean moved = true;
        if (column < 3) {
            this.cursorColumn = (byte)(column + 1);
            this.advanceCursor(2, true);
        } else {
            this.cursorColumn = (byte)(column - 1);
            this.advanceCursor(3, true);
        }
        return this.cursorColumn != column ? false : moved;
    }

    /**
     * Moves the undo head to the redo side and reverses it. Automatic moves held in the head's
     * children are reversed first, last to first, because they were made after the player's move;
     * then the player's move is reversed by calling tryMoveStack or placeCard with source and
     * target swapped and recording suppressed.
     */
    private void undo() {
        if (this.undoHistory != null) {
            SpriteAnimator sa;
            TreeNode lastMove = this.undoHistory;
            this.undoHistory = this.undoHistory.pushBack(this.redoHistory);
            this.redoHistory = lastMove;
            if (lastMove.children.length > 0) {
                for (int i = lastMove.children.length - 1; i >= 0; --i) {
                    TreeNode child = lastMove.children[i];
                    switch (child.id) {
                        case 4: {
                            // The card leaves its right-hand slot, which gets back the deck card
                            // with the next lower key through lowerCard, or null; the card returns
                            // to the column top or the cell it came from.
                            sa = this.tableauCells[child.detail + 4];
                            this.tableauCells[child.detail + 4] = this.lowerCard(sa);
                            int cardY = this.originY;
                            int cardX = this.originX + this.columnWidth * child.fromIndex;
                            if (this.columns[child.fromIndex].size() > 0) {
                                cardY = ((SpriteAnimator)this.columns[child.fromIndex].lastElement()).curY + (ScreenLayout.screenHeight >> 1);
                            }
                            sa.moveToward(cardX, cardY);
                            this.columns[child.fromIndex].addElement(sa);
                            break;
                        }
                        case 5: {
                            sa = this.tableauCells[child.detail + 4];
                            this.tableauCells[child.detail + 4] = this.lowerCard(sa);
                            sa.moveToward(this.cellX[child.fromIndex], this.cellY);
                            this.tableauCells[child.fromIndex] = sa;
                            break;
                        }
                    }
                }
            }
            switch (lastMove.id) {
                case 0: {
                    this.selectedFromStack = true;
                    this.cursorColumn = lastMove.fromIndex;
                    this.selectedColumn = lastMove.toIndex;
                    for (int k = 0; k < this.columns[this.selectedColumn].size(); ++k) {
                        ((SpriteAnimator)this.columns[this.selectedColumn].elementAt(k)).mirrored = false;
                    }
                    // The last detail cards of the target column move back; three cards moved onto
                    // a column now holding eight give selectedStart 5.
                    this.selectedStart = (byte)(this.columns[this.selectedColumn].size() - lastMove.detail);
                    this.tryMoveStack(true);
                    break;
                }
                case 1: {
                    // Slot to slot: placeCard moves the card from toIndex back to the now empty
                    // slot fromIndex.
                    this.selectedFromStack = false;
                    this.handCursorColumn = lastMove.fromIndex;
                    this.selectedColumn = lastMove.toIndex;
                    this.placeCard(true);
                    break;
                }
                case 2: {
                    // Slot to column: placeCard moves the column's top card back into the slot.
                    this.selectedFromStack = true;
                    this.handCursorColumn = lastMove.fromIndex;
                    this.selectedColumn = lastMove.toIndex;
                    for (int j = 0; j < this.columns[this.selectedColumn].size(); ++j) {
                        ((SpriteAnimator)this.columns[this.selectedColumn].elementAt(j)).mirrored = false;
                    }
                    this.placeCard(true);
                    break;
                }
                case 3: {
                    this.selectedFromStack = false;
                    // Column to slot: tryMoveStack moves the slot card back onto the column.
                    this.cursorColumn = lastMove.fromIndex;
                    this.selectedColumn = lastMove.toIndex;
                    this.tryMoveStack(true);
                    break;
                }
                case 4: {
                    sa = this.tableauCells[lastMove.detail + 4];
                    this.tableauCells[lastMove.detail + 4] = this.lowerCard(sa);
                    sa.moveToward(this.originX + this.columnWidth * lastMove.fromIndex, this.columns[lastMove.fromIndex].size() > 0 ? ((SpriteAnimator)this.columns[lastMove.fromIndex].lastElement()).curY + (ScreenLayout.screenHeight >> 1) : this.originY);
                    this.columns[lastMove.fromIndex].addElement(sa);
                    break;
                }
                case 5: {
                    sa = this.tableauCells[lastMove.detail + 4];
                    this.tableauCells[lastMove.detail + 4] = this.lowerCard(sa);
                    sa.moveToward(this.cellX[lastMove.fromIndex], this.cellY);
                    this.tableauCells[lastMove.fromIndex] = sa;
                }
            }
        }
    }

    /**
     * Moves the redo head back to the undo side and repeats its move with the recorded source and
     * target, then repeats its child automatic moves in recorded order; right-hand moves are
     * queued in foundationCards just like live ones.
     */
    private void redo() {
        if (this.redoHistory != null) {
            TreeNode lastMove = this.redoHistory;
            this.redoHistory = this.redoHistory.popBack(this.undoHistory);
            this.undoHistory = lastMove;
            switch (lastMove.id) {
                case 0: {
                    this.selectedFromStack = true;
                    this.selectedColumn = lastMove.fromIndex;
                    this.cursorColumn = lastMove.toIndex;
                    // The same count as recorded: the last detail cards of the source column.
                    this.selectedStart = (byte)(this.columns[this.selectedColumn].size() - lastMove.detail);
                    this.tryMoveStack(true);
                    break;
                }
                case 1: {
                    this.selectedFromStack = false;
                    this.selectedColumn = lastMove.fromIndex;
                    this.handCursorColumn = lastMove.toIndex;
                    this.placeCard(true);
                    break;
                }
                case 2: {
                    this.selectedFromStack = false;
                    this.selectedColumn = lastMove.fromIndex;
                    this.cursorColumn = lastMove.toIndex;
                    this.tryMoveStack(true);
                    break;
                }
                case 3: {
                    this.selectedFromStack = true;
                    this.selectedColumn = lastMove.fromIndex;
                    this.handCursorColumn = lastMove.toIndex;
                    this.placeCard(true);
                    break;
                }
                case 4: {
                    SpriteAnimator sa = (SpriteAnimator)this.columns[lastMove.fromIndex].lastElement();
                    this.columns[lastMove.fromIndex].removeElement(sa);
                    sa.moveToward(this.cellX[sa.x + 4], this.cellY);
                    this.foundationCards.addElement(sa);
                    break;
                }
                case 5: {
                    SpriteAnimator sa = this.tableauCells[lastMove.fromIndex];
                    sa.moveToward(this.cellX[sa.x + 4], this.cellY);
                    this.foundationCards.addElement(sa);
                    this.tableauCells[lastMove.fromIndex] = null;
                }
            }
            if (lastMove.children.length > 0) {
                for (int i = 0; i < lastMove.children.length; ++i) {
                    TreeNode child = lastMove.children[i];
                    switch (child.id) {
                        case 4: {
                            SpriteAnimator sa = (SpriteAnimator)this.columns[child.fromIndex].lastElement();
                            this.columns[child.fromIndex].removeElement(sa);
                            sa.moveToward(this.cellX[sa.x + 4], this.cellY);
                            this.foundationCards.addElement(sa);
                            break;
                        }
                        case 5: {
                            SpriteAnimator sa = this.tableauCells[child.fromIndex];
                            sa.moveToward(this.cellX[sa.x + 4], this.cellY);
                            this.foundationCards.addElement(sa);
                            this.tableauCells[child.fromIndex] = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Places every column card at its resting position and marks it visible. The step is the
     * height from originY to layoutBounds[3] divided by the tallest column, kept between
     * cellDivisor and halfHeight; e.g. 300 pixels and 12 cards give 25. halfHeight is applied
     * first, so cellDivisor wins when it is the larger.
     */
    private void layoutCards() {
        int maxSize = this.maxColumnSize();
        if (maxSize > 0) {
            this.cardSpacing = (MenuScreen.layoutBounds[3] - this.originY) / maxSize;
        } else {
            // An empty table takes the largest step.
            this.cardSpacing = ScreenLayout.halfHeight;
        }
        if (this.cardSpacing > ScreenLayout.halfHeight) {
            this.cardSpacing = ScreenLayout.halfHeight;
        }
        if (this.cardSpacing < ScreenLayout.cellDivisor) {
            this.cardSpacing = ScreenLayout.cellDivisor;
        }
        int colX = this.originX;
        for (byte col = 0; col < 8; ++col) {
            SpriteAnimator sa;
            int i;
            Vector column;
            int cardY;
            int sz = this.columns[col].size();
            if (sz != 0) {
                column = this.columns[col];
                cardY = this.originY;
                for (i = 0; i < sz; ++i) {
                    sa = (SpriteAnimator)column.elementAt(i);
                    sa.setPosition(colX, cardY);
                    sa.visible = true;
                    cardY += this.cardSpacing;
                }
            }
            colX += this.columnWidth;
        }
    }

    private int maxColumnSize() {
        int max = 0;
        for (int i = 0; i < 8; ++i) {
            if (max >= this.columns[i].size()) continue;
            max = this.columns[i].size();
        }
        return max;
    }

    /**
     * In column mode, centres the cursor on the top card of cursorColumn, or on the first card
     * position of an empty column.
     */
    private void updateCursorPosition() {
        if (!this.inHandMode) {
            if (this.columns[this.cursorColumn].size() == 0) {
                this.engine.setCursorPosition(this.originX + this.columnWidth * this.cursorColumn + (ScreenLayout.fontSize >> 1), this.originY + (ScreenLayout.screenHeight >> 1));
            } else {
                SpriteAnimator topCard = (SpriteAnimator)this.columns[this.cursorColumn].lastElement();
                this.engine.setCursorPosition(topCard.curX + (ScreenLayout.fontSize >> 1), topCard.curY + (ScreenLayout.screenHeight >> 1));
            }
        }
    }

    private void updateCursorPositionInHand() {
        if (this.inHandMode) {
            this.engine.setCursorPosition(this.cellX[this.handCursorColumn] + (ScreenLayout.fontSize >> 1), this.cellY + (ScreenLayout.screenHeight >> 1));
        }
    }

    /**
     * Clears the selection mark on every column card and on cells 0–3; slots 4–7 and
     * selectedColumn are left unchanged.
     */
    private void clearSelection() {
        for (int i = 0; i < this.columns.length; i++) {
            if (this.columns[i].size() <= 0) continue;
            for (int j = 0; j < this.columns[i].size(); ++j) {
                SpriteAnimator card = (SpriteAnimator)this.columns[i].elementAt(j);
                if (!card.mirrored) continue;
                card.mirrored = false;
            }
        }
        for (int i = 0; i < 4; i++) {
            SpriteAnimator card = this.tableauCells[i];
            if (card == null || !card.mirrored) continue;
            card.mirrored = false;
        }
    }

    /**
     * Top-row pick or drop, recorded in the history.
     */
    private void pickCard() {
        this.placeCard(false);
    }

    /**
     * Column select or move, recorded in the history.
     */
    private void moveCards() {
        this.tryMoveStack(false);
    }

    /**
     * Counts empty cells 0–3 and empty columns; two free cells and one empty column give
     * emptyColumnLimit 3 × 1 = 3 and moveLimit 3 × 2 = 6, and with no empty column
     * emptyColumnLimit is 0.
     */
    private void updateLimits() {
        int freeCount = 0;
        int emptyCount = 0;
        for (int i = 0; i < 4; i++) {
            if (this.tableauCells[i] != null) continue;
            ++freeCount;
        }
        for (int i = 0; i < 8; i++) {
            if (this.columns[i].size() != 0) continue;
            ++emptyCount;
        }
        this.emptyColumnLimit = (freeCount + 1) * emptyCount;
        ++freeCount;
        ++emptyCount;
        this.moveLimit = freeCount * emptyCount;
    }

    /**
     * Sends to the right-hand slots every card in cells 0–3 and every column top whose y equals
     * autoMoveRank, recording each as an automatic move, and returns true when it found no
     * occupied cell and no non-empty column. Each column gives at most its top card per call;
     * cards freed beneath it are handled by the next call, which tick makes after the animations.
     */
    private boolean sendToFoundation() {
        // lowest rank that every foundation can take next; such cards are moved there automatically
        if (this.tableauCells[4] == null || this.tableauCells[5] == null || this.tableauCells[6] == null || this.tableauCells[7] == null) {
            this.autoMoveRank = 0;
        } else {
            // autoMoveRank becomes one more than the lowest y among the four slots; y values 3, 5,
            // 4, 3 stop at r = 4. If all four are at 12 or more, it keeps its previous value.
            for (int r = 1; r <= 12; ++r) {
                if (this.tableauCells[4].y >= r && this.tableauCells[5].y >= r && this.tableauCells[6].y >= r && this.tableauCells[7].y >= r) continue;
                this.autoMoveRank = r;
                break;
            }
        }
        boolean allEmpty = true;
        for (int i = 0; i < 4; i++) {
            if (this.tableauCells[i] == null) continue;
            if (this.tableauCells[i].y == this.autoMoveRank) {
                this.tableauCells[i].moveToward(this.cellX[this.tableauCells[i].x + 4], this.cellY);
                this.foundationCards.addElement(this.tableauCells[i]);
                // Recorded with suppress true, so the entry joins the current undo head.
                this.pushMove(5, (byte)-1, (byte)i, (byte)this.tableauCells[i].x, true);
                this.tableauCells[i] = null;
            }
            // Any occupied cell counts as unfinished, even one emptied in this call, so a win is
            // reported only by a call that finds nothing left to move.
            allEmpty = false;
        }
        for (int i = 0; i < 8; i++) {
            if (this.columns[i].size() <= 0) continue;
            SpriteAnimator top = (SpriteAnimator)this.columns[i].lastElement();
            if (top.y == this.autoMoveRank) {
                top.moveToward(this.cellX[top.x + 4], this.cellY);
                this.foundationCards.addElement(top);
                this.columns[i].removeElementAt(this.columns[i].size() - 1);
                this.pushMove(4, (byte)-1, (byte)i, (byte)top.x, true);
            }
            allEmpty = false;
        }
        return allEmpty;
    }

    /**
     * Returns the deck card whose key is one below src's, made visible at src's current position,
     * or null when src.y is 0; undo uses it to restore what a right-hand slot held before src.
     */
    SpriteAnimator lowerCard(SpriteAnimator src) {
        SpriteAnimator sa = null;
        if (src.y != 0) {
            sa = this.deck[src.key - 1];
            sa.visible = true;
            sa.curX = src.curX;
            sa.curY = src.curY;
        }
        return sa;
    }

    @Override
    public boolean onPointer(int x, int y) {
        // Hit margin on each side of a slot, half the gap between columns; pitch 60 and fontSize
        // 40 give 10.
        int contactSize = (this.columnWidth - ScreenLayout.fontSize) / 2;
        boolean consumed;
        if (super.onPointer(x, y)) {
            consumed = true;
        } else {
            if (TouchInput.isJustReleased()) {
                // Swallows the one release that follows a press which resized the selection near
                // the bar.
                if (this.ignoreNextRelease) {
                    this.ignoreNextRelease = false;
                    this.pressActive = false;
                    return false;
                }
                // The bottom bar is split into quarters, from the left: menu, help, undo, redo;
                // none of them acts while autoFinishing.
                if (TouchInput.curY >= MenuScreen.screenHeight - this.engine.getDownHeight()) {
                    int quarterWidth = MenuScreen.screenWidth >> 2;
                    int halfWidth = MenuScreen.screenWidth >> 1;
                    this.pressActive = false;
                    if (TouchInput.curX <= quarterWidth) {
                        if (this.autoFinishing) {
                            return false;
                        }
                        this.engine.showGameMenu();
                        return true;
                    }
                    if (TouchInput.curX <= halfWidth) {
                        if (this.autoFinishing) {
                            return false;
                        }
                        this.engine.showHelp(this.state);
                        return true;
                    }
                    if (TouchInput.curX <= quarterWidth + halfWidth) {
                        if (this.autoFinishing) {
                            return false;
                        }
                        this.clearSelection();
                        this.undo();
                        return true;
                    }
                    if (this.autoFinishing) {
                        return false;
                    }
                    this.clearSelection();
                    this.redo();
                    return true;
                }
                this.dragStartX = 0;
                this.dragStartY = 0;
                this.pressActive = false;
                if (this.autoFinishing) {
                    return false;
                }
                for (byte col = 0; col < 8; ++col) {
                    Vector column = this.columns[col];
                    if (column.size() == 0) {
                        // An empty column is hit anywhere below originY within its margins.
                        if (x < this.originX + this.columnWidth * col - contactSize || x > this.originX + this.columnWidth * col + ScreenLayout.fontSize + contactSize || y < this.originY) continue;
                        if (!this.moveCursorTo(col) && !this.inHandMode) {
                            return false;
                        }
                        // The release acts when a selection elsewhere is dropped here, or when
                        // this index is the selected one but belongs to the top row.
                        if (this.selectedColumn > -1 && col != this.selectedColumn || col == this.selectedColumn && this.inHandMode) {
                            this.inHandMode = false;
                            this.cursorColumn = col;
                            this.engine.onKeyPress(53);
                        }
                        return true;
                    }
                    SpriteAnimator top = (SpriteAnimator)column.lastElement();
                    if (x < top.curX - contactSize || x >= top.curX + ScreenLayout.fontSize + contactSize) continue;
                    int stackTop = this.originY;
                    // Normally the hit area starts half a slot height above the top card; with
                    // musicFlagOne it reaches up to originY, so any card in the column can be
                    // touched.
                    if (!MenuScreen.musicFlagOne) {
                        stackTop = top.curY - ScreenLayout.screenHeight / 2;
                    }
                    if (y < stackTop || y > top.curY + ScreenLayout.screenHeight + ScreenLayout.screenHeight / 2) continue;
                    if (!top.flipped) {
                        // A release on another column drops the selection there; one on the
                        // selected column deselects only when the press did not just select it;
                        // the same index selected in the top row also counts.
                        if (this.selectedColumn > -1 && col != this.selectedColumn || col == this.selectedColumn && top.mirrored && !this.dragStartedInColumn || col == this.selectedColumn && this.inHandMode) {
                            this.inHandMode = false;
                            this.cursorColumn = col;
                            this.engine.onKeyPress(53);
                        }
                        this.dragStartedInColumn = false;
                        return true;
                    }
                    this.dragStartedInColumn = false;
                    return false;
                }
                int slotY = this.cellY;
                // Slots are skipped while a multi-card selection exists, as no slot can take it.
                if (!this.multiCardSelected) {
                    for (byte i = 0; i < 8; ++i) {
                        if (this.tableauCells[i] == null) {
                            if (x < this.cellX[i] || x > this.cellX[i] + ScreenLayout.fontSize || y < slotY || y > ScreenLayout.screenHeight + slotY) continue;
                            // An empty slot 4–7 takes no action but still consumes the touch.
                            if (i >= 4) {
                                return true;
                            }
                            if (this.selectedColumn > -1 && i != this.selectedColumn || i == this.selectedColumn && !this.inHandMode) {
                                this.inHandMode = true;
                                this.handCursorColumn = i;
                                this.engine.onKeyPress(53);
                            }
                            return true;
                        }
                        SpriteAnimator card = this.tableauCells[i];
                        if (x >= card.curX && x <= card.curX + ScreenLayout.fontSize && y >= card.curY && y <= card.curY + ScreenLayout.screenHeight) {
                            if (!card.flipped) {
                                if (this.selectedColumn > -1 && i != this.selectedColumn || i == this.selectedColumn && card.mirrored && !this.dragStartedInCell || i == this.selectedColumn && !this.inHandMode) {
                                    this.inHandMode = true;
                                    this.handCursorColumn = i;
                                    this.engine.onKeyPress(53);
                                }
                                this.dragStartedInCell = false;
                                return true;
                            }
                            this.dragStartedInCell = false;
                            return false;
                        }
                        if (i == this.selectedColumn) {
                            this.dragStartedInCell = false;
                        }
                    }
                }
            } else if (!TouchInput.isDragged() && TouchInput.isPressed()) {
                if (this.pressActive) {
                    return false;
                }
                this.pressActive = true;
                this.dragStartedInColumn = false;
                this.dragStartedInCell = false;
                if (this.autoFinishing) {
                    return false;
                }
                for (byte col = 0; col < 8; ++col) {
                    Vector column = this.columns[col];
                    if (column.size() == 0) {
                        if (x < this.originX + this.columnWidth * col - contactSize || x > this.originX + this.columnWidth * col + ScreenLayout.fontSize + contactSize || y < this.originY) continue;
                        if (!this.moveCursorTo(col) && !this.inHandMode) {
                            return false;
                        }
                        // An empty column is chosen on press only with no selection or when it is
                        // the selected one; with a selection elsewhere the drop waits for the
                        // release.
                        if (this.selectedColumn == -1 || col == this.selectedColumn) {
                            this.inHandMode = false;
                            this.cursorColumn = col;
                            this.engine.onKeyPress(53);
                        }
                        return true;
                    }
                    SpriteAnimator top = (SpriteAnimator)column.lastElement();
                    if (x < top.curX - contactSize || x >= top.curX + ScreenLayout.fontSize + contactSize) continue;
                    int stackTop = this.originY;
                    if (!MenuScreen.musicFlagOne) {
                        stackTop = top.curY - ScreenLayout.screenHeight / 2;
                    }
                    if (y > stackTop && y <= top.curY + ScreenLayout.screenHeight + ScreenLayout.screenHeight / 2) {
                        if (!top.flipped) {
                            // A press selects the run only with no selection, or on the selected
                            // column while its top is unmarked; dragStartedInColumn then stops the
                            // release from deselecting it. The card position is kept for the drag
                            // marker.
                            if ((this.selectedColumn == -1 || col == this.selectedColumn) && !top.mirrored) {
                                this.inHandMode = false;
                                this.cursorColumn = col;
                                this.engine.onKeyPress(53);
                                this.dragStartedInColumn = true;
                            }
                            this.dragStartX = top.curX;
                            this.dragStartY = top.curY;
                            return true;
                        }
                        if (top.mirrored) {
                            this.dragStartX = top.curX;
                            this.dragStartY = top.curY;
                        }
                        return false;
                    }
                    // touching above or below the selected stack grows or shrinks the selection
                    if (top.mirrored && !MenuScreen.musicFlagOne) {
                        int cellTop = this.cellY;
                        // Touches within the top row's height band are left alone; a touch at
                        // least half a slot height above the top card grows the selection, any
                        // other shrinks it.
                        if (y < cellTop || y > cellTop + ScreenLayout.screenHeight) {
                            if (y <= top.curY - ScreenLayout.screenHeight / 2) {
                                this.moveSelection(0);
                            } else {
                                this.moveSelection(1);
                            }
                            // When the press lies in the bar area and the column reaches within
                            // two slot heights of it, the release is swallowed so that it does not
                            // trigger a bar button.
                            if (TouchInput.curY >= MenuScreen.screenHeight - this.engine.getDownHeight() && top.curY + (ScreenLayout.screenHeight << 1) >= MenuScreen.screenHeight - this.engine.getDownHeight()) {
                                this.ignoreNextRelease = true;
                            }
                        }
                    }
                }
                int slotY = this.cellY;
                if (!this.multiCardSelected) {
                    for (byte i = 0; i < 8; ++i) {
                        if (this.tableauCells[i] == null) {
                            if (x < this.cellX[i] || x > this.cellX[i] + ScreenLayout.fontSize || y < slotY || y > ScreenLayout.screenHeight + slotY) continue;
                            if (i >= 4) {
                                return true;
                            }
                            if (this.selectedColumn == -1 || i == this.selectedColumn) {
                                this.inHandMode = true;
                                this.handCursorColumn = i;
                                this.engine.onKeyPress(53);
                            }
                            return true;
                        }
                        SpriteAnimator card = this.tableauCells[i];
                        if (x < card.curX || x > card.curX + ScreenLayout.fontSize || y < card.curY || y > card.curY + ScreenLayout.screenHeight) continue;
                        if (!card.flipped) {
                            if ((this.selectedColumn == -1 || i == this.selectedColumn) && !card.mirrored) {
                                this.inHandMode = true;
                                this.handCursorColumn = i;
                                this.engine.onKeyPress(53);
                                this.dragStartedInCell = true;
                            }
                            this.dragStartX = card.curX;
                            this.dragStartY = card.curY;
                            return true;
                        }
                        this.dragStartX = card.curX;
                        this.dragStartY = card.curY;
                        return false;
                    }
                }
            }
            consumed = false;
        }
        return consumed;
    }

    @Override
    public void reset() {
        try {
            RecordStore.deleteRecordStore(SolitaireGame.saveName);
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
        if (SoundPlayer.enabled && !MenuScreen.soundController.isPlaying()) {
            MenuScreen.soundController.playIndex(9, -1);
        }
    }

    /**
     * Switches rows: 0 to the top row, 1 to the columns; each does nothing when already there, and
     * 0 also refuses while multiCardSelected. If the remembered position is not acceptable, the
     * index is set to −1 and advanceCursor searches upward from 0 without wrapping; an unchanged
     * MenuScreen cursor position means nothing was found, so the index and row are restored.
     */
    private void handleAction(int id) {
        switch (id) {
            case 0: {
                if (this.inHandMode || this.multiCardSelected) break;
                this.inHandMode = true;
                // An acceptable slot is an occupied one whose card is not flipped, or an empty one
                // marked available.
                if (this.tableauCells[this.handCursorColumn] != null && !this.tableauCells[this.handCursorColumn].flipped || this.tableauCells[this.handCursorColumn] == null && this.cellAvailable[this.handCursorColumn]) {
                    this.engine.setCursorPosition(this.cellX[this.handCursorColumn] + (ScreenLayout.fontSize >> 1), this.cellY + (ScreenLayout.screenHeight >> 1));
                    break;
                }
                int oldX = MenuScreen.cursorX;
                int oldY = MenuScreen.cursorY;
                byte saved = this.handCursorColumn;
                this.handCursorColumn = -1;
                this.advanceCursor(3, true);
                if (oldX == MenuScreen.cursorX && oldY == MenuScreen.cursorY) {
                    this.handCursorColumn = saved;
                    this.inHandMode = false;
                }
                break;
            }
            case 1: {
                if (!this.inHandMode) break;
                this.inHandMode = false;
                boolean valid = false;
                // An acceptable column is an empty one when nothing is selected or the selection
                // fits emptyColumnLimit, or one whose top card is not flipped.
                if (this.columns[this.cursorColumn].size() == 0) {
                    if (this.selectedColumn == -1 || this.selectedCount <= this.emptyColumnLimit) {
                        valid = true;
                    }
                } else if (!((SpriteAnimator)this.columns[this.cursorColumn].lastElement()).flipped) {
                    valid = true;
                }
                if (valid) {
                    this.updateCursorPosition();
                    break;
                }
                int oldX = MenuScreen.cursorX;
                int oldY = MenuScreen.cursorY;
                byte saved = this.cursorColumn;
                this.cursorColumn = -1;
                this.advanceCursor(3, true);
                if (oldX == MenuScreen.cursorX && oldY == MenuScreen.cursorY) {
                    this.cursorColumn = saved;
                    this.inHandMode = true;
                }
            }
        }
    }

}
