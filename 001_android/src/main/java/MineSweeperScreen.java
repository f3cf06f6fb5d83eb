/*
 * Runs a Minesweeper game screen on a grid of per-cell arrays that hold mines, cell states,
 * neighbour counts and animation frames. start either builds a board through setupBoard and
 * restart, which fit the viewport and place the mines, or restores one through loadGame. tick
 * advances the timer and the animation queue, checks for a win or loss once animations finish, and
 * applies one pending key or pointer action per frame. Actions either open cells with floodOpen
 * and revealCell or cycle a cell through flag and question states. render rebuilds a cached
 * backdrop holding the tiles and the overview map only when backdropDirty is set, then draws the
 * animating cells, the counters and the touch controls over it. saveGame keeps the running game in
 * a record store on start, restart and close.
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

public class MineSweeperScreen extends AbstractView {

    //--- Game Constants ---
	public static String recordName = "MineSweeper";
    /**
     * Column indices into coloringImage, played in order while a cell animates in the flag state;
     * advanceAnimations ends that animation when the frame counter reaches this array's length, so
     * seven entries give seven drawn frames.
     */
    public static final int[] sweepFrames = {0, 1, 2, 3, 4, 5, 6};
    /**
     * Column indices into coloringImage for a cell animating in the question state; its nine
     * entries set how long that animation runs in advanceAnimations.
     */
    public static final int[] openFrames = {6, 5, 4, 3, 8, 9, 10, 11, 12};

    //---- Board Dimensions ----
    private int rows;           // Number of rows on the board
    private int cols;           // Number of columns on the board
    private int seconds;        // Elapsed time in seconds
    /**
     * Holds the milliseconds not yet turned into a whole second; tick carries the remainder
     * forward, so 1200 ms becomes one second with 200 ms left.
     */
    private long msAccumulated; // Milliseconds accumulated for timer
    /**
     * Reset to the current time on pause, on update, on the first reveal and on the first tick
     * after a load, so time spent away from the game is not added.
     */
    private long lastTickTime;  // Last timestamp used for the timer
    private int boardX;         // X starting position on the screen for drawing
    private int boardY;         // Y starting position on the screen for drawing
    /**
     * Equals the visible columns times the tile size; on some touch screen sizes setupBoard widens
     * it by a few pixels.
     */
    private int boardWidthPx;   // Width of the visible board in pixels
    private int boardHeightPx;  // Height of the visible board in pixels
    private int visibleRows;    // Number currently visible on screen
    private int visibleCols;    // Number currently visible on screen
    /**
     * Only the mine branch of the reveal action in tick sets it to stateLost, and restart returns
     * it to stateRunning.
     */
    private byte gameState;     // 0 = active  1 = exploded
    /**
     * tick reads this together with flagsLeft: the game is won when the two are equal. With 100
     * cells and 12 mines, opening all 88 safe cells with no flags leaves 12 and 12. Flagging all
     * 12 mines and opening the rest leaves 0 and 0.
     */
    private int safeCellsLeft;  // Count of cells not yet opened or correctly flagged
    private int level;          // 0 = load saved game, 1=10x10, 2=16x16, 3=16x30, 4=custom

    private ImageData boardImage;    // Image used for the scaled-down board overview map
    private Canvas boardGraphics;   // Graphics context for drawing on the overview map
    /**
     * Half the fr_corn sprite size; it offsets the per-cell pixels inside the map's frame, and
     * setupBoard subtracts it twice to leave room for the map above the board.
     */
    private int cornerHalfW;            // Half-width of a corner piece in the overview map
    private int cornerHalfH;            // Half-height of a corner piece in the overview map

    /**
     * Set by the first reveal and cleared by restart; it is saved and loaded, so a resumed game
     * keeps counting only if it had already started.
     */
    private boolean timerRunning;  // True once the first cell has been revealed
    private boolean timerPending;  // Timer armed by loadGame; started on the next tick
    /**
     * Only a press on a touch mode button changes it; setupBoard sets it back to open.
     */
    private int selectedMode;  //1 = open  2 = flag  3 = question (On-screen buttons)

    private boolean[][] mines;     //Each cell contains true if its a mine
    /**
     * Frame counter for each cell. noAnimation means render draws the cell in the backdrop; any
     * other value means drawBoard draws it from the queue.
     */
    private byte[][] animFrame;    //Each cell controls its cell animation

    /**
     * Filled by revealCell when a cell opens; render draws a number only for revealed cells whose
     * value is above zero.
     */
    private byte[][] neighbourCounts; //Array that stores counts of mines around each cell  (0-8)

    //Array that stores the states of every cell in the minefield
    //0 = cellCovered  1 = cellRevealed  2 = cellQuestion  3 = cellFlag
    //4 = cellWrongFlag  5 = cellMine
    private byte[][] cellStates;

    /**
     * Starts at mineCount and drops by one for each flag placed and rises for each flag removed;
     * render shows it in the left counter box.
     */
    private int flagsLeft; //Number of flags still available
    private int mineCount; //Total number of mines on the board

    private int cursorRow; //Row of the on-screen cursor
    private int cursorCol; //Column of the on-screen cursor
    /**
     * viewTop and viewLeft move together with the cursor when it scrolls past the board edge, so
     * cursorRow - viewTop stays the on-screen row.
     */
    private int viewTop; //First visible row in the viewport
    private int viewLeft;  //First visible column in the viewport
    /**
     * Sentinel above every real frame index; render skips any cell whose frame differs from it and
     * leaves that cell to drawBoard.
     */
    private final byte noAnimation = 100;  //Animation frame value meaning no animation is running
    /**
     * Each element is a Short packing row << 8 | col, so the low byte is the column and the upper
     * bits the row, which holds while columns stay below 256. Cells stay queued until
     * advanceAnimations retires them.
     */
    private Vector animQueue = new Vector();  //Cells animation 

    /**
     * The state values also serve as column indices into the tile sheet in render, so state 3
     * draws the fourth column.
     */
    private final byte cellCovered   = 0;
    private final byte cellRevealed  = 1;
    private final byte cellQuestion  = 2;
    private final byte cellFlag      = 3;
    private final byte cellWrongFlag = 4;
    private final byte cellMine      = 5;

    private final byte stateRunning = 0;
    private final byte stateLost    = 1;

    /**
     * Columns of coloringImage played while a cell animates back to covered when hintMode is set,
     * in place of flagOffsets; both tables run five frames.
     */
    private final int[] flagOffsetsAlt = {11, 10, 9, 8, 7};
    /**
     * Columns of coloringImage for a covered cell's animation when hintMode is off, stepping down
     * one column per frame.
     */
    private final int[] flagOffsets    = {5, 4, 3, 2, 1};

    /**
     * Colour for every opened, flagged or marked cell on the overview map; mines are drawn in
     * black instead.
     */
    private final int revealedColor   = 13920768;
    /**
     * Fill for the overview map background, which is also how covered cells appear on it.
     */
    private final int backgroundColor = 7804160;
    private final int baseIndex = 0;

    
    /**
     * tick keeps this set while advanceAnimations reports queued cells; the input branches that
     * change the board do nothing while it is true.
     */
    private boolean animating = false; //True while animations are playing
    /**
     * isOver reads it together with gameState, and saveGame deletes the stored game instead of
     * writing it once a game is won.
     */
    private boolean won = false; //True when all safe cells are revealed
    /**
     * Set when the flag button is used on a question-marked cell, and cleared once the animation
     * queue is empty.
     */
    private boolean hintMode = false; //Triggers alt animation for flagging a cell
    /**
     * Set as soon as a drag passes the scroll threshold, so the release that ends the drag is not
     * treated as a tap.
     */
    private boolean dragging = false; //True while the user is dragging the viewport

    private ImageData textImage; //Text font 
    /**
     * textHalfWidth and textImageWidth place and size the counter boxes drawn when the native font
     * is active.
     */
    private int textHalfWidth;
    private int textImageWidth;

    private ImageData tilesImage;  //Tile board
    private ImageData rotImage; //Cell covered
    /**
     * rotImage holds eight frames side by side; the revealed-cell animation shows frames 0 to 7
     * and ends when the counter reaches 8.
     */
    private int rotFrameW; //Width of a single frame in rotImage
    private int rotH;  // Height 
    private int rotY;
    private int rotX;

    private ImageData bombImage;  //mine
    private int bombOffset; //Offset to center the bomb sprite over the tile

    private ImageData numImage; //Adjacent mine count
    /**
     * numImage holds eight frames, one for each neighbour count from 1 to 8.
     */
    private int numFrameW;
    private int numH;
    private int numX;
    private int numY;

    private ImageData horizImage; //Board horizontal scroll bar
    private int horizOffset;

    private ImageData vertImage;  //Board vertical scroll bar
    private int vertOffset;

    private ImageData coloringImage;  //Cell Animation

    /**
     * Loaded only on touch devices; render tiles polosaImage along the bottom edge and uses
     * vidImage to mark the selected mode button.
     */
    private ImageData polosaImage;
    private ImageData vidImage;

    /**
     * Loads every sprite once and works out the offsets that centre smaller sprites inside a tile;
     * the board arrays are allocated later, when start calls setupBoard or loadGame.
     */
    public MineSweeperScreen(MenuScreen parentScreen, String title) {

        super(parentScreen, title);

        // Load all sprites from loadImage("file") and return them as an ImageData ready to draw
    	 textImage = MenuScreen.loadImage("ms_text");
    	 textHalfWidth = (textImage.getWidth() >> 1);
    	 textImageWidth = (textImage.getWidth());
    	 tilesImage = MenuScreen.loadImage("ms_tiles");

         // For rotImage, set the height in rotH, taking the width in rotFrameW.
         // Calculates the X and Y to center the animation in the tile.
    	 rotImage = MenuScreen.loadImage("ms_rot");
         // The shift binds more loosely than the subtraction, so the offset is (tile size minus
         // frame width) / 2; a 24-pixel tile and a 16-pixel frame give rotX = 4.
         rotFrameW = rotImage.getWidth() / 8;
         rotH = rotImage.getHeight();
         rotX = (ScreenLayout.titleSize - rotFrameW >> 1);
         rotY = (ScreenLayout.titleSize - rotH >> 1);

         // For bombImage, calculates the centering offset for the mine sprite
         bombImage = MenuScreen.loadImage("bomb");
         // Same centring rule, applied to a mine frame that is cellSize wide.
         bombOffset = (ScreenLayout.titleSize - ScreenLayout.cellSize >> 1);

         // For numImage, set the frame width in numFrameW and the height in numH.
         // Calculates the X and Y to center the number.
         numImage = MenuScreen.loadImage("ms_num");
         // The number strip is split into eight frames, so each frame is one eighth of the image
         // width.
         numFrameW = (numImage.getWidth() >> 3);
         numH = numImage.getHeight();
         numX = (ScreenLayout.titleSize - numFrameW >> 1);
         numY = (ScreenLayout.titleSize - numH >> 1);

         // For horizImage, keeps half of its height
         horizImage = MenuScreen.loadImage("horiz");
         horizOffset = (horizImage.getHeight() >> 1);

         // For vertImage, keeps half of its width
         vertImage = MenuScreen.loadImage("vert");
         vertOffset = (vertImage.getWidth() >> 1);

         // Sets the coloring image for the tile animations
         coloringImage = MenuScreen.loadImage("coloring");

         if (parentScreen.touchEnabled) {
             // For polosaImage and vidImage, it only loads both if touch is enabled 
             polosaImage = MenuScreen.loadImage("polosa_niz");
             vidImage = MenuScreen.loadImage("vid");
         }

        state = 0;
    }


    //drawBoard Draw all animating cells and animation every frame.
    private void drawBoard(Canvas g) {
        // Clips to the visible board plus half a tile on every side, the same area render uses for
        // the static tiles, so animations never spill onto the frame or the counters.
        g.setClip(boardX - ScreenLayout.halfTitleSize, boardY - ScreenLayout.halfTitleSize, boardWidthPx + ScreenLayout.titleSize, boardHeightPx + ScreenLayout.titleSize);
        // Only queued cells are drawn here; render leaves them out of the backdrop, so each
        // animating cell appears once per frame.
        for (int i = animQueue.size() - 1; i >= 0; --i) {

            short encodedCell = (Short) animQueue.elementAt(i);
            // Unpacks the Short: the low byte is the column and the upper bits are the row.
            int x = encodedCell & 0xFF;
            int y = encodedCell >> 8;

            if (animFrame[y][x] >= 0) {
                // The position is taken relative to the viewport; a queued cell outside it is
                // clipped away or shows only in the half-tile margin.
                int screenX = boardX + (x - viewLeft) * ScreenLayout.titleSize;
                int screenY = boardY + (y - viewTop) * ScreenLayout.titleSize;

                // The state selects the sprite sheet and the frame table. cellWrongFlag has no
                // case, so nothing is drawn for it here.
                switch (cellStates[y][x]) {
                case cellCovered:
                	
                	// clipRect narrows the clip to one tile, and the sheet is drawn shifted left
                	// by column times tile size so only that column shows; with flagOffsets[0] = 5
                	// the sixth column appears.
                	g.clipRect(screenX, screenY, ScreenLayout.titleSize, ScreenLayout.titleSize);
                	
                	if(!hintMode)
                		g.drawImage(coloringImage, screenX - flagOffsets[animFrame[y][x]] * ScreenLayout.titleSize, screenY, 20);
                    else  
                    	g.drawImage(coloringImage, screenX - (flagOffsetsAlt[animFrame[y][x]] * ScreenLayout.titleSize), screenY, 20);
                	
                    break;
                case cellRevealed:
                	// A revealed cell plays the rot strip, clipped to a single frame centred in
                	// the tile.
                	final int rotLeft = screenX + rotX;
                	final int rotTop = screenY + rotY;
                	g.clipRect(rotLeft, rotTop, rotFrameW, rotH);
                	g.drawImage(rotImage, rotLeft - animFrame[y][x] * rotFrameW, rotTop, 20);
                	break;
                case cellQuestion:
                	g.clipRect(screenX, screenY, ScreenLayout.titleSize, ScreenLayout.titleSize);
                	g.drawImage(coloringImage, screenX - openFrames[animFrame[y][x]] * ScreenLayout.titleSize, screenY, 20);
                	break;
                case cellFlag:
                	g.clipRect(screenX, screenY, ScreenLayout.titleSize, ScreenLayout.titleSize);
                	g.drawImage(coloringImage, screenX - sweepFrames[animFrame[y][x]] * ScreenLayout.titleSize, screenY, 20);
                	break;
                case cellMine:
                    // Mine frames are cellSize wide and shifted by bombOffset to centre them in
                    // the tile.
                    final int bombLeft = screenX + bombOffset;
                    final int bombTop = screenY + bombOffset;
                	
                	g.clipRect(bombLeft, bombTop, ScreenLayout.cellSize, ScreenLayout.cellSize);
                	g.drawImage(bombImage, bombLeft - animFrame[y][x] * ScreenLayout.cellSize, bombTop, 20);
                	break;
                }

                // Restores the board clip, because each case narrowed it with clipRect.
                g.setClip(boardX - ScreenLayout.halfTitleSize, boardY - ScreenLayout.halfTitleSize, boardWidthPx + ScreenLayout.titleSize, boardHeightPx + ScreenLayout.titleSize);
            }
        }
    }

    //Centers the on-screen cursor on the currently selected tile.
    private void centerCursor() {

        // Finds the tile's top-left corner from its offset within the viewport, then adds half a
        // tile to reach the centre. boardX 10, cursorCol 3, viewLeft 1 and a 24-pixel tile give 10
        // + 48 + 12 = 70.
        int screenX = boardX + (cursorCol - viewLeft) * ScreenLayout.titleSize;
        int screenY = boardY + (cursorRow - viewTop) * ScreenLayout.titleSize;

        screenX += ScreenLayout.titleSize >> 1;
        screenY += ScreenLayout.titleSize >> 1;

        engine.setCursorPosition(screenX, screenY);
    }

    //advanceAnimations Advances every active tile animation by one frame.
    private boolean advanceAnimations() {
        // Walks from the end so that removing element i never shifts an entry that has not been
        // visited yet.
        for (int i = animQueue.size() - 1; i >= 0; --i) {

            short encodedCell = (Short) animQueue.elementAt(i);
            int x = encodedCell & 0xFF;
            int y = encodedCell >> 8;

            animFrame[y][x]++;

            // Retires a cell when its counter reaches the length of the animation for its state: 8
            // rot frames for revealed, 7 bomb frames for a mine, and the table lengths for
            // question, flag and covered, with hintMode choosing the covered table.
            if ((cellStates[y][x] == cellRevealed && animFrame[y][x] >= 8) ||
                (cellStates[y][x] == cellMine && animFrame[y][x] >= 7) ||
                (cellStates[y][x] == cellQuestion && animFrame[y][x] >= openFrames.length) ||
                (cellStates[y][x] == cellFlag && animFrame[y][x] >= sweepFrames.length) ||
                (cellStates[y][x] == cellCovered && animFrame[y][x] >= flagOffsets.length && !hintMode) ||
                (cellStates[y][x] == cellCovered && animFrame[y][x] >= flagOffsetsAlt.length && hintMode)) {

                // Returns the cell to the sentinel so render draws it in its final state from now
                // on.
                animFrame[y][x] = noAnimation;
                animQueue.removeElementAt(i);
            }
        }

        // hintMode applies only to the running batch of animations, so it ends when the queue is
        // empty.
        if (animQueue.size() < 1) {
            hintMode = false;
        }

        // tick uses the result to keep animating set, and runs the win and loss checks on the
        // first tick when nothing is left.
        return animQueue.size() > 0;
    }

    /**
     * Builds the overview map image: a background area with one pixel per cell, or a 2x2 block per
     * cell when the engine is at least 320 wide. A border tiled from the fr_top and fr_side
     * sprites surrounds it, with four quarters of fr_corn at the corners. rows and cols must be
     * set before this runs.
     */
    private void buildFrame() {
        ImageData corner = MenuScreen.loadImage("fr_corn");
        ImageData top = MenuScreen.loadImage("fr_top");
        ImageData side = MenuScreen.loadImage("fr_side");

        int cornerHalfWidth = corner.getWidth() >> 1;
        int cornerHalfHeight = corner.getHeight() >> 1;
        cornerHalfW = cornerHalfWidth;
        cornerHalfH = cornerHalfHeight;

        int frameWidth;
        int frameHeight;

        // Example on a wide screen: 30 columns and a corner half width of 6 give a map 6 + 6 + 60
        // = 72 pixels wide.
        if (engine.getWidth() >= 320) {
            frameWidth = cornerHalfW + cornerHalfW + (cols * 2);
            frameHeight = cornerHalfH + cornerHalfH + (rows * 2);
        } else {
            frameWidth = cornerHalfW + cornerHalfW + cols;
            frameHeight = cornerHalfH + cornerHalfH + rows;
        }

        boardImage = ImageData.createImage(frameWidth, frameHeight);
        boardGraphics = boardImage.getGraphics();

        boardGraphics.setColor(backgroundColor);

        if (engine.getWidth() >= 320) {
            boardGraphics.fillRect(cornerHalfW, cornerHalfH, (cols * 2), (rows * 2));
        } else {
            boardGraphics.fillRect(cornerHalfW, cornerHalfH, cols, rows);
        }

        int topWidth = top.getWidth();
        int topHeight = top.getHeight();

        // Tiles the edge pieces along the span between the corners; the extra piece placed after
        // the loop closes any gap left when the span is not a multiple of the piece size.
        for (int x = cornerHalfW; x < frameWidth - cornerHalfW - cornerHalfW; x += topWidth) {
            boardGraphics.drawImage(top, x, 0, 20);
            boardGraphics.drawImage(top, x, frameHeight - topHeight, 20);
        }

        boardGraphics.drawImage(top, frameWidth - cornerHalfW, 0, 24);
        boardGraphics.drawImage(top, frameWidth - cornerHalfW, frameHeight - topHeight, 24);

        int sideHeight = side.getHeight();
        int sideWidth = side.getWidth();

        for (int y = cornerHalfH; y < frameHeight - cornerHalfH - cornerHalfH; y += sideHeight) {
            boardGraphics.drawImage(side, 0, y, 20);
            boardGraphics.drawImage(side, frameWidth - sideWidth, y, 20);
        }

        boardGraphics.drawImage(side, 0, frameHeight - cornerHalfH, 36);
        boardGraphics.drawImage(side, frameWidth - sideWidth, frameHeight - cornerHalfH, 36);

        // Each clip exposes one quarter of the corner sprite at the matching corner of the map, so
        // a single image supplies all four corners.
        boardGraphics.setClip(0, 0, cornerHalfWidth, cornerHalfHeight);
        boardGraphics.drawImage(corner, 0, 0, 20);
        boardGraphics.setClip(0, frameHeight - cornerHalfHeight, cornerHalfWidth, cornerHalfHeight);
        boardGraphics.drawImage(corner, 0, frameHeight, 36);
        boardGraphics.setClip(frameWidth - cornerHalfWidth, 0, cornerHalfWidth, cornerHalfHeight);
        boardGraphics.drawImage(corner, frameWidth, 0, 24);
        boardGraphics.setClip(frameWidth - cornerHalfWidth, frameHeight - cornerHalfHeight, cornerHalfWidth, cornerHalfHeight);
        boardGraphics.drawImage(corner, frameWidth, frameHeight, 40);
        // Reopens the whole image so that later drawing into boardGraphics from render and restart
        // is not limited to the last corner.
        boardGraphics.setClip(0, 0, frameWidth, frameHeight);

        // The three frame sprites are locals that can no longer be reached here, so a collection
        // is requested.
        System.gc();
    }

    /**
     * Writes the running game to a record store as one byte record. When the game is lost or won
     * it deletes the store instead, so there is nothing to resume.
     */
    private void saveGame() {

        DataOutputStream dos = null;
        ByteArrayOutputStream baos = null;
        RecordStore rs = null;

        try {
            // The store name depends on a device check from LicenseCache.
            String resKey = LicenseCache.isNookDevice() ? "svgm" : recordName;

            if (gameState != stateRunning || won) {

                RecordStore.deleteRecordStore(resKey);
                return;
            }

            rs = RecordStore.openRecordStore(resKey, true);

            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);

            //Save MineSweeper basic game data
            dos.writeInt(level);
            dos.writeInt(mineCount);
            dos.writeInt(rows);
            dos.writeInt(cols);

            // The dimensions are written first so that loadGame can allocate each array before
            // reading its values.
            dos.writeInt(mines.length);
            dos.writeInt(mines[0].length);

            for (int row = 0; row < mines.length; ++row) {
                for (int col = 0; col < mines[row].length; ++col) {
                    dos.writeBoolean(mines[row][col]);
                }
            }

            dos.writeInt(neighbourCounts.length);
            dos.writeInt(neighbourCounts[0].length);

            for (int a = 0; a < neighbourCounts.length; ++a) {
                for (int b = 0; b < neighbourCounts[a].length; ++b) {
                    dos.writeByte((int) neighbourCounts[a][b]);
                }
            }

            dos.writeInt(cellStates.length);
            dos.writeInt(cellStates[0].length);

            for (int a = 0; a < cellStates.length; ++a) {
                for (int b = 0; b < cellStates[a].length; ++b) {
                    dos.writeByte((int) cellStates[a][b]);
                }
            }

            dos.writeInt(flagsLeft);
            dos.writeInt(cursorRow);
            dos.writeInt(cursorCol);
            dos.writeInt(viewTop);
            dos.writeInt(viewLeft);
            dos.writeInt(seconds);
            dos.writeLong(msAccumulated);
            dos.writeLong(lastTickTime);
            dos.writeInt(safeCellsLeft);

            dos.writeBoolean(timerRunning);

            final byte[] data = baos.toByteArray();

            // An empty store gets a new record; otherwise record 1, the one loadGame reads, is
            // overwritten, so the store keeps a single save.
            if (rs.getNumRecords() == 0) {

                rs.addRecord(data, 0, data.length);

            } else {

                rs.setRecord(1, data, 0, data.length);
            }

        } catch (Exception e) {

            return;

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
     * Restores a game written by saveGame from the recordName store, reading the fields in the
     * order they were written.
     */
    private void loadGame() {

        DataInputStream dis = null;
        ByteArrayInputStream bais = null;
        RecordStore rs = null;

        try {

            rs = RecordStore.openRecordStore(recordName, false);

            bais = new ByteArrayInputStream(rs.getRecord(1));
            dis = new DataInputStream(bais);

            level = dis.readInt();
            mineCount = dis.readInt();
            rows = dis.readInt();
            cols = dis.readInt();

            // setupBoard recomputes the layout and overview frame for the saved size and calls
            // restart(2), which clears the arrays without placing mines or saving; the arrays are
            // then replaced by the saved ones.
            this.setupBoard(rows, cols, mineCount, true);

            // Initializes the bool dimension and loads all values to run level
            mines = new boolean[dis.readInt()][dis.readInt()];
            for (int i = 0; i < mines.length; ++i) {
                for (int j = 0; j < mines[i].length; ++j) {
                    mines[i][j] = dis.readBoolean();
                }
            }

            // Initializes the byte dimension and loads all values to run level
            neighbourCounts = new byte[dis.readInt()][dis.readInt()];
            for (int i = 0; i < neighbourCounts.length; ++i) {
                for (int j = 0; j < neighbourCounts[i].length; ++j) {
                    neighbourCounts[i][j] = dis.readByte();
                }
            }

            // Initializes the cell dimensions and loads all values to run level
            cellStates = new byte[dis.readInt()][dis.readInt()];
            for (int i = 0; i < cellStates.length; ++i) {
                for (int j = 0; j < cellStates[i].length; ++j) {
                    cellStates[i][j] = dis.readByte();
                }
            }

            // Loads multiple values to run level
            flagsLeft = dis.readInt();
            cursorRow = dis.readInt();
            cursorCol = dis.readInt();
            viewTop = dis.readInt();
            viewLeft = dis.readInt();
            seconds = dis.readInt();
            msAccumulated = dis.readLong();
            lastTickTime = dis.readLong();
            safeCellsLeft = dis.readInt();
            timerRunning = dis.readBoolean();
            // The saved lastTickTime is stale. Arming this flag makes tick take a fresh timestamp
            // on its next pass, so the time while the game was closed is not counted.
            timerPending = true;

            return;

        } catch (Exception e) {

            return;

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
     * Saves first, because saveGame reads the board arrays that are cleared right after; the
     * sprites and arrays are then dropped before the shared release call.
     */
    @Override
    public void close() {
        this.saveGame();
        textImage = null;
        tilesImage = null;
        rotImage = null;
        bombImage = null;
        numImage = null;
        horizImage = null;
        vertImage = null;
        coloringImage = null;
        mines = null;
        cellStates = null;
        animFrame = null;
        neighbourCounts = null;
        
        System.gc();
        GameMidlet.releaseResources();
    }

    /**
     * Key 0 resumes the saved game, keys 1 to 3 choose fixed board sizes, and key 4 a random size
     * whose mine count restart then replaces with its own random pick.
     */
    @Override
    public void start(int key) {
        level = key;
        switch (key) {
            case 1:
                startGame(10, 10, 12); // Easy
                centerCursor();
                break;
            case 2:
                startGame(16, 16, 40); // Medium
                centerCursor();
                break;
            case 3:
                startGame(16, 30, 99); // Expert
                centerCursor();
                break;
            case 4:
                // Because level is already 4, restart replaces this random mine count with one
                // drawn between 30 and min(100, cells - 1).
                startGame(GameMidlet.randomInt(9, 20), GameMidlet.randomInt(9, 30), GameMidlet.randomInt(10, 100)); // Random board size and mine count
                centerCursor();
                break;
            case 0:
                loadGame();
                centerCursor();
                // Returns before saving, so a resumed game is not written again until close or a
                // later restart.
                return;
        }
        // restart(0) has already saved the new board once; this writes it again.
        this.saveGame();
    }
    /**
     * Counts the cells opened by the latest floodOpen call: floodOpen sets it to zero and
     * revealCell raises it for each cell it opens.
     */
    private static int clickCount = 0;
    /**
     * Entry point for a player reveal; chord is true when the target cell is already revealed.
     */
    void floodOpen(final int row, final int col, final byte frame, final boolean chord) {
        MineSweeperScreen.clickCount = 0;
        this.revealCell(row, col, frame, chord);
    }

    /**
     * Starts a new board with r rows, c columns and mc mines.
     */
    public void startGame(int r, int c, int mc) {
        setupBoard(r, c, mc, false);
    }

    /**
     * Sets up an r by c board with mc mines: builds the overview frame, allocates the four
     * per-cell arrays, and fits the viewport to the layout area below the map. It then calls
     * restart, which places mines only when fromSave is false.
     */
    public void setupBoard(int r, int c, int mc, boolean fromSave) {
        rows = r;
        cols = c;
        flagsLeft = mc;
        mineCount = mc;
        selectedMode = 1;
        // buildFrame reads rows and cols, so they are assigned before it is called.
        buildFrame();

        safeCellsLeft = r * c;
        mines = new boolean[r][c];
        cellStates = new byte[r][c];
        animFrame = new byte[r][c];
        neighbourCounts = new byte[r][c];

        // layoutBounds is used here as x, y, width and height, and the visible columns are the
        // whole tiles that fit across the width.
        visibleCols = MenuScreen.layoutBounds[2] / ScreenLayout.titleSize;
        // The height left below the overview map, which takes its two corner halves plus one pixel
        // per row.
        int availableHeight = MenuScreen.layoutBounds[3] - cornerHalfH - cornerHalfH - r;

        if (engine.touchEnabled) {
            if (MenuScreen.screenWidth <= 480) {
            }
            // On touch layouts another 10 pixels are given up.
            availableHeight -= 10;
        }

        visibleRows = availableHeight / ScreenLayout.titleSize;

        // Never shows more columns than the board has; when the board is wider than the view, some
        // touch screen widths get one extra column.
        if (visibleCols >= c) {
            visibleCols = c;
        }
        else if (engine.touchEnabled && MenuScreen.screenWidth >= 600) {
            visibleCols++;
        }
        else if (engine.touchEnabled && MenuScreen.screenWidth == 240 && !MenuScreen.musicFlagOne) {
            visibleCols++;
        }

        boardWidthPx = visibleCols * ScreenLayout.titleSize;
        // Centres the board horizontally: layout x 0, width 250 and ten 24-pixel columns give
        // boardX = (250 - 240) / 2 = 5.
        boardX = MenuScreen.layoutBounds[0] + (MenuScreen.layoutBounds[2] - boardWidthPx >> 1);

        // Rows are clamped to the board the same way; when the board is taller than the view, each
        // screen class trims one or two rows.
        if (visibleRows >= r) {
            visibleRows = r;
        }
        else if (!engine.touchEnabled && MenuScreen.screenWidth >= 240 && MenuScreen.screenWidth <= 320) {
            visibleRows -= 2;
        }
        else if (engine.touchEnabled && MenuScreen.screenWidth >= 240 && MenuScreen.screenWidth < 320 && !MenuScreen.musicFlagOne) {
            visibleRows--;
            boardWidthPx += 5;
            if (MenuScreen.screenHeight > 320) {
                visibleRows--;
            }
        }
        else if (engine.touchEnabled && MenuScreen.screenWidth == 320) {
            visibleRows -= 2;
        }
        else if (engine.touchEnabled && MenuScreen.screenWidth >= 480 && MenuScreen.screenWidth < 540) {
            visibleRows -= 2;
        }
        else if (engine.touchEnabled && MenuScreen.screenWidth >= 540 && MenuScreen.screenWidth < 600) {
            visibleRows -= 2;
        }
        else if (engine.touchEnabled && MenuScreen.screenWidth >= 600 && MenuScreen.screenWidth < 700) {
            visibleRows -= 2;
        }
        else {
            visibleRows--;
        }

        boardHeightPx = visibleRows * ScreenLayout.titleSize;
        // The board starts below the overview map, whose frame height plus one pixel per row is
        // added to the layout top, and is then centred in the height that is left.
        boardY = r + MenuScreen.layoutBounds[1] + cornerHalfH + cornerHalfH;
        boardY += (availableHeight - boardHeightPx >> 1);

        // Compact touch layouts move the board down by almost half a tile and enlarge its clip
        // height by 6 pixels.
        if (engine.touchEnabled && MenuScreen.screenWidth >= 240 && MenuScreen.screenWidth < 320 && !MenuScreen.musicFlagOne && MenuScreen.isCompactLayout()) {
            boardY += (ScreenLayout.titleSize >> 1) - 6;
            boardHeightPx += 6;
        }

        // A fresh game places mines and saves; a loaded game (mode 2) keeps the arrays empty for
        // loadGame to fill.
        if (!fromSave) {
            restart (0);
        }
        else restart (2);
    }

    //Render screen
    @Override
    public void render(Canvas g) {

        // The backdrop holds what changes only on game events: the title, the flag counter, the
        // static tiles and the overview map. It is rebuilt only when backdropDirty is set, and
        // every frame just copies it.
        if (backdropDirty) {

            backdropDirty = false;
            final Canvas g2d = MenuScreen.menuBackdrop.getGraphics();
            // Starts from the shared back buffer, so the board is drawn over that background.
            g2d.drawImage(MenuScreen.backBuffer, 0, 0, 20);
            if (MenuScreen.screenWidth >= 480) {
                MenuScreen.font.drawString(g2d, name, MenuScreen.screenWidth >> 1, (MenuScreen.topBarHeight >> 1) - (MenuScreen.font.getImageHeight() >> 1), 17);
            }
            else {
                MenuScreen.font.drawString(g2d, name, MenuScreen.screenWidth >> 1, 0, 17);
            }
            
            // With the native font the counters get black boxes with an outline; otherwise the
            // textImage sprite is the counter background. The left box shows flagsLeft, and the
            // right one shows the seconds, which are drawn later on each frame.
            if (BitmapFont.useNativeFont) {
            	
            	g2d.setColor(0);
            	g2d.fillRect(MenuScreen.layoutBounds[0] + (MenuScreen.layoutBounds[2] >> 2) - 6 - textHalfWidth, MenuScreen.layoutBounds[1] - 8, textImageWidth, MenuScreen.font.getImageHeight()+2);
                g2d.fillRect(MenuScreen.layoutBounds[0] + MenuScreen.layoutBounds[2] - (MenuScreen.layoutBounds[2] >> 2) + 6 - textHalfWidth, MenuScreen.layoutBounds[1] - 8, textImageWidth, MenuScreen.font.getImageHeight()+2);
            	
            	g2d.setColor(15245902);
            	g2d.drawRect(MenuScreen.layoutBounds[0] + (MenuScreen.layoutBounds[2] >> 2) - 6 - textHalfWidth, MenuScreen.layoutBounds[1] - 8, textImageWidth, MenuScreen.font.getImageHeight()+2);
            	g2d.drawRect(MenuScreen.layoutBounds[0] + MenuScreen.layoutBounds[2] - (MenuScreen.layoutBounds[2] >> 2) + 6 - textHalfWidth, MenuScreen.layoutBounds[1] - 8, textImageWidth, MenuScreen.font.getImageHeight()+2);
            	
                MenuScreen.font.drawString(g2d, "" + flagsLeft, MenuScreen.layoutBounds[0] + (MenuScreen.layoutBounds[2] >> 2) - 6, MenuScreen.layoutBounds[1] - 6, 17);
            }
            else {
            	g2d.drawImage(textImage, MenuScreen.layoutBounds[0] + (MenuScreen.layoutBounds[2] >> 2) - 6, MenuScreen.layoutBounds[1], 17);
            	g2d.drawImage(textImage, MenuScreen.layoutBounds[0] + MenuScreen.layoutBounds[2] - (MenuScreen.layoutBounds[2] >> 2) + 6, MenuScreen.layoutBounds[1], 17);
                MenuScreen.font.drawString(g2d, "" + flagsLeft, MenuScreen.layoutBounds[0] + (MenuScreen.layoutBounds[2] >> 2) - 6, MenuScreen.layoutBounds[1] + (textImage.getHeight() >> 1) - (MenuScreen.font.getImageHeight() >> 1) - 1, 17);
            }
            // Sets the range of rows and columns to draw, relative to the viewport. One extra row
            // or column is added on any side where more of the board exists, so partial
            // neighbouring tiles show in the half-tile margin of the clip.
            int minRenderRow = 0;   //top row index
            int minRenderCol = 0; //left colum idx
            int maxRenderRow = visibleRows;   //bottom row limit
            int maxRenderCol = visibleCols; //right col limit
            boolean hasRowsAbove = false;
            boolean hasColsLeft = false;
            boolean hasRowsBelow = false;
            boolean hasColsRight = false;
            int renderX = this.boardX;
            int renderY = this.boardY;
            if (this.viewTop > 0) {
                hasRowsAbove = true;
                renderY -= ScreenLayout.titleSize;
                --minRenderRow;
            }
            if (this.viewLeft > 0) {
                hasColsLeft = true;
                renderX -= ScreenLayout.titleSize;
                --minRenderCol;
            }
            if (this.viewTop + this.visibleRows < this.rows) {
                hasRowsBelow = true;
                ++maxRenderRow;
            }
            if (this.viewLeft + this.visibleCols < this.cols) {
                hasColsRight = true;
                ++maxRenderCol;
            }
            g2d.setClip(this.boardX - ScreenLayout.halfTitleSize, this.boardY - ScreenLayout.halfTitleSize, this.boardWidthPx + ScreenLayout.titleSize, this.boardHeightPx + ScreenLayout.titleSize);
            for (int j = minRenderRow; j < maxRenderRow; ++j) {
                int screenX = renderX;
                for (int k = minRenderCol; k < maxRenderCol; ++k) {
                    // Skips the diagonal corner cells of that extended range and any cell that is
                    // animating, since drawBoard paints those.
                    if ((!hasRowsAbove || !hasColsLeft || j != minRenderRow || k != minRenderCol) && (!hasRowsAbove || !hasColsRight || j != minRenderRow || k != maxRenderCol - 1) && (!hasRowsBelow || !hasColsLeft || j != maxRenderRow - 1 || k != minRenderCol) && (!hasRowsBelow || !hasColsRight || j != maxRenderRow - 1 || k != maxRenderCol - 1)
                            && this.animFrame[this.viewTop + j][this.viewLeft + k] == noAnimation) {
                        // A value of -1 means no number; only revealed cells show their neighbour
                        // count.
                        int adjacentMineCount = -1;
                        if (this.cellStates[this.viewTop + j][this.viewLeft + k] == 1) {
                            adjacentMineCount = this.neighbourCounts[this.viewTop + j][this.viewLeft + k];
                        }
                        //mine
                        if (this.cellStates[this.viewTop + j][this.viewLeft + k] == 5) {
                        	g2d.clipRect(bombOffset + screenX , bombOffset + renderY, ScreenLayout.cellSize, ScreenLayout.cellSize);
                            g2d.drawImage(bombImage, bombOffset + screenX  - ScreenLayout.cellSize  *6 , bombOffset + renderY, 20);      	
                        }
                        else {
                            g2d.clipRect(screenX, renderY, ScreenLayout.titleSize, ScreenLayout.titleSize);
                            // The cell state is the tile sheet column, so covered, revealed,
                            // question, flag and wrong-flag cells each get their own tile.
                            g2d.drawImage(tilesImage, screenX - this.cellStates[this.viewTop + j][this.viewLeft + k]  * ScreenLayout.titleSize , renderY, 20);
                            //number
                            if (adjacentMineCount > 0) {
                            	
                            	g2d.clipRect(numX + screenX, numY + renderY, numFrameW, numH);
                                // Count 1 uses frame 0 and count 8 uses frame 7 of the eight-frame
                                // number strip.
                                g2d.drawImage(this.numImage, numX + screenX - numFrameW * (adjacentMineCount-1), numY + renderY, 20);
                            }
                        }
                        g2d.setClip(this.boardX - ScreenLayout.halfTitleSize, this.boardY - ScreenLayout.halfTitleSize, this.boardWidthPx + ScreenLayout.titleSize, this.boardHeightPx + ScreenLayout.titleSize);
                    }
                    screenX += ScreenLayout.titleSize;
                }
                renderY += ScreenLayout.titleSize;
            }

            g2d.setClip(0, 0, MenuScreen.screenWidth, MenuScreen.screenHeight);

            g2d.setClip(0, 0, MenuScreen.screenWidth, MenuScreen.screenHeight);
            
            // Repaints the overview map: clears it, then sets one pixel or 2x2 block for each
            // opened, flagged or marked cell, with mines in black; covered cells keep the
            // background.
            boardGraphics.setColor(backgroundColor);

            if (engine.getWidth() >= 320) {
                boardGraphics.fillRect(cornerHalfW, cornerHalfH, (cols * 2), (rows * 2));
            } else {
                boardGraphics.fillRect(cornerHalfW, cornerHalfH, cols, rows);
            }
            for (int i = 0; i < rows; ++i) {
                for (int j = 0; j < cols; ++j) {
                    if (this.cellStates[i][j] == 5) {
                        boardGraphics.setColor(0);
                    }
                    else if (this.cellStates[i][j] == 0) {
                        continue;
                    }
                    else {
                       boardGraphics.setColor(revealedColor);
                    }
                    if (engine.getWidth() >= 320) {
                    	boardGraphics.fillRect(cornerHalfW + (j * 2), cornerHalfH + (i * 2), 2, 2);
                    }
                    else {
                    	boardGraphics.drawLine(cornerHalfW + j, cornerHalfH + i, cornerHalfW + j, cornerHalfH + i);
                    }
                }
            }
            // Outlines the visible window on the map only when the board does not fit on the
            // screen.
            if (this.visibleRows < this.rows || this.visibleCols < this.cols) {
               boardGraphics.setColor(0);
                if (engine.getWidth() >= 320) {
                	boardGraphics.drawRect(cornerHalfW + (this.viewLeft * 2), cornerHalfH + (this.viewTop * 2), this.visibleCols * 2, this.visibleRows * 2);
                }
                else {
                	boardGraphics.drawRect(cornerHalfW + this.viewLeft, cornerHalfH + this.viewTop, this.visibleCols, this.visibleRows);
                }
            }
            g2d.drawImage(this.boardImage, MenuScreen.screenWidth >> 1, MenuScreen.layoutBounds[1], 17);
        }
        
        
        // Every frame starts from the cached backdrop; only the animating cells, the seconds
        // counter, the controls and the cursor are drawn over it.
        g.drawImage(MenuScreen.menuBackdrop, 0, 0, 20);

        // Touch layout: a strip along the bottom, the soft key, and three mode buttons centred in
        // the space to the right of the soft key.
        if (engine.touchEnabled) {

            for (int i = 0; i < MenuScreen.screenWidth; i += polosaImage.getWidth()) {
                if (MenuScreen.screenWidth > 320) {
                    g.drawImage(polosaImage, i, MenuScreen.screenHeight, 36);
                }
                else {
                    g.drawImage(polosaImage, i, MenuScreen.screenHeight + (polosaImage.getHeight() >> 1), 36);
                }
            }

            int softKeyWidth = engine.drawSoftKeyBar(g);
            softKeyWidth += (MenuScreen.screenWidth - softKeyWidth >> 1);

            // Half the width of the button row, taken as four tile widths.
            int buttonsHalfWidth = ScreenLayout.titleSize * 4 >> 1;

            int buttonX = softKeyWidth - buttonsHalfWidth;
            int buttonY = MenuScreen.screenHeight - (engine.getDownHeight() >> 1);

            for (int i = 0; i < 3; ++i) {
                g.setClip(buttonX, 0, ScreenLayout.titleSize, MenuScreen.screenHeight);
                // Button i shows column i + 1 of the tile sheet, clipped to one tile.
                g.drawImage(tilesImage, buttonX - (i + 1) * ScreenLayout.titleSize, buttonY, 6);
                g.setClip(0, 0, MenuScreen.screenWidth, MenuScreen.screenHeight);

                if (i == selectedMode - 1) {
                    g.drawImage(vidImage, buttonX, buttonY - ScreenLayout.borderSize, 6);
                }

                // Buttons are spaced one and a half tiles apart; the press branch of onPointer
                // hit-tests three buttons with the same spacing.
                buttonX += ScreenLayout.titleSize + (ScreenLayout.titleSize >> 1);
            }

        }
        else {
            engine.drawLeftSoftKey(g, Localizer.get("MENU"), null);
        }


        // Animating cells are drawn after the backdrop so they cover the places that render left
        // empty.
        drawBoard(g);
        
        // The seconds are drawn on every frame rather than into the backdrop, so the timer can
        // advance without rebuilding the backdrop.
        if (BitmapFont.useNativeFont) {
        	g.setClip(0, 0, MenuScreen.screenWidth, MenuScreen.screenHeight);
	        MenuScreen.font.drawString(g, "" + this.seconds, MenuScreen.layoutBounds[0] + MenuScreen.layoutBounds[2] - (MenuScreen.layoutBounds[2] >> 2) + 6, MenuScreen.layoutBounds[1] - 6, 17);
        }
        else {
	        MenuScreen.font.drawString(g, "" + this.seconds, MenuScreen.layoutBounds[0] + MenuScreen.layoutBounds[2] - (MenuScreen.layoutBounds[2] >> 2) + 6, MenuScreen.layoutBounds[1] + (textImage.getHeight() >> 1) - (MenuScreen.font.getImageHeight() >> 1) - 1, 17);
        }

        // The cursor trail is always drawn on key devices; on touch devices it is drawn only under
        // musicFlagTwo once a pointer event has been handled.
        if (!engine.touchEnabled) {
            engine.drawCursorTrail(g);
        } else if (MenuScreen.musicFlagTwo && MenuScreen.pointerHandled) {
            engine.drawCursorTrail(g);
        }
    }

    // onPointer  to handle touch/pointer events on the game board.
    @Override
    public boolean onPointer(final int pointerX, final int pointerY) {
        // The drag distance per tick that counts as a scroll; it is raised on wider screens below,
        // for example to 25 at 480 pixels.
        int scrollStep = 3;
        // A release counts as a tap unless a drag was in progress.
        if (TouchInput.isJustReleased()) {
            //If the user tapped the lower area of the screen and nothing was being dragged
            if (TouchInput.curY >= MenuScreen.screenHeight - engine.getDownHeight() && !this.dragging) {
                // Only the returned soft key width is used here.
                final int softKeyWidth = engine.drawSoftKeyBar(null);

                //If the tap landed in the soft key region on the left side
                if (TouchInput.curX <= softKeyWidth) {
                    if (this.animating) {
                        return false;
                    }
                    this.engine.showGameMenu();
                    return true;
                }
            } else if (!this.dragging) {
                //Freeze interaction once the game is lost
                if (this.gameState == 1) {
                    return false;
                }
                // Only taps strictly inside the visible board count, and the tile under the tap
                // becomes the cursor cell.
                if (pointerX > this.boardX && pointerX < this.boardX + this.visibleCols * ScreenLayout.titleSize && pointerY > this.boardY && pointerY < this.boardY + this.visibleRows * ScreenLayout.titleSize) {
                    this.cursorCol = this.viewLeft + (pointerX - this.boardX) / ScreenLayout.titleSize;
                    this.cursorRow = this.viewTop + (pointerY - this.boardY) / ScreenLayout.titleSize;
                    
                    //What kind of action the touch performs based on the button that is active.
                    switch (this.selectedMode) {
                        case 1:
                            //Open cell
                            if (this.cellStates[this.cursorRow][this.cursorCol] == 3) {
                                ++this.flagsLeft;
                            }
                            if (this.cellStates[this.cursorRow][this.cursorCol] != 1) {
                                this.cellStates[this.cursorRow][this.cursorCol] = 0;
                            }
                            this.engine.onKeyPress(53);
                            break;
                        case 2:
                            //Flag cell
                            if (this.cellStates[this.cursorRow][this.cursorCol] != 1) {
                                if (this.cellStates[this.cursorRow][this.cursorCol] == 2) {
                                    this.cellStates[this.cursorRow][this.cursorCol] = 2;
                                    this.hintMode = true;
                                }
                                else if (this.cellStates[this.cursorRow][this.cursorCol] == 0) {
                                    this.cellStates[this.cursorRow][this.cursorCol] = 3;
                                    --this.flagsLeft;
                                }
                                this.engine.onKeyPress(42);
                            }
                            break;
                        case 3:
                            //Question mark cell
                            if (this.cellStates[this.cursorRow][this.cursorCol] == 3) {
                                this.cellStates[this.cursorRow][this.cursorCol] = 2;
                                ++this.flagsLeft;
                            }
                            else if (this.cellStates[this.cursorRow][this.cursorCol] == 2) {
                                this.cellStates[this.cursorRow][this.cursorCol] = 0;
                            }
                            this.engine.onKeyPress(42);
                            break;
                    }
                    return true;
                }
            }
            else if (this.dragging) {
                //Drag operation has finished
                this.dragging = false;
            }
        }
        else if (TouchInput.isDragged()) {
            if (MenuScreen.screenWidth >= 600) {
                scrollStep = 30;
            } else if (MenuScreen.screenWidth >= 480) {
                scrollStep = 25;
            } else if (MenuScreen.screenWidth >= 320) {
                scrollStep = 10;
            }
            //Only handle panning if the drag occurred above the soft key bar
            if (TouchInput.curY < MenuScreen.screenHeight - engine.getDownHeight()) {
                if (TouchInput.dx < -scrollStep) {
                    this.dragging = true;
                    if (this.viewLeft > 0) {
                        --this.viewLeft;
                        --this.cursorCol;
                        this.backdropDirty = true;
                        // A leftward pan returns at once, so at most one step is taken in that
                        // tick; the other directions can combine in a single tick.
                        return true;
                    }
                }
                if (TouchInput.dy < -scrollStep) {
                    this.dragging = true;
                    if (this.viewTop > 0) {
                        --this.viewTop;
                        --this.cursorRow;
                        this.backdropDirty = true;
                    }
                }
                if (TouchInput.dx > scrollStep) {
                    this.dragging = true;
                    if (this.viewLeft + this.visibleCols < this.cols) {
                        ++this.viewLeft;
                        ++this.cursorCol;
                        this.backdropDirty = true;
                    }
                }
                if (TouchInput.dy > scrollStep) {
                    this.dragging = true;
                    if (this.viewTop + this.visibleRows < this.rows) {
                        ++this.viewTop;
                        ++this.cursorRow;
                        this.backdropDirty = true;
                    }
                }
            }
        }
        else if (TouchInput.isPressed()) {
            //Calculate the position of the mode buttons that appear near the soft keys
            int buttonX = engine.getRightEdge();
            // The button row starts centred in the space right of getRightEdge, then moves left by
            // half the row width.
            buttonX += (MenuScreen.screenWidth - buttonX >> 1);
            final int buttonsHalfWidth = ScreenLayout.titleSize * 4 >> 1;
            buttonX -= buttonsHalfWidth;
            final int buttonY = MenuScreen.screenHeight - (engine.getDownHeight() >> 1);
            for (int k = 0; k < 3; ++k) {
                // The hit box is one tile wide and runs from half a tile above the button's centre
                // line to one and a half tiles below it.
                if (pointerX >= buttonX && pointerX <= buttonX + ScreenLayout.titleSize && pointerY >= buttonY - ScreenLayout.titleSize / 2 && pointerY <= buttonY + ScreenLayout.titleSize + ScreenLayout.titleSize / 2) {
                    this.selectedMode = k + 1;
                    this.backdropDirty = true;
                    return true;
                }
                buttonX += ScreenLayout.titleSize + (ScreenLayout.titleSize >> 1);
            }
        }
        return false;
    }

    /**
     * Counts the mines among up to eight neighbours, skipping those outside the board; a corner
     * cell such as (0, 0) checks only three.
     */
    byte countMines(final int row, final int col) {
        byte count = 0;
        if (row > 0 && col > 0 && this.mines[row - 1][col - 1]) {
            ++count;
        }
        if (row > 0 && this.mines[row - 1][col]) {
            ++count;
        }
        if (row > 0 && col < this.cols - 1 && this.mines[row - 1][col + 1]) {
            ++count;
        }
        if (col > 0 && this.mines[row][col - 1]) {
            ++count;
        }
        if (col < this.cols - 1 && this.mines[row][col + 1]) {
            ++count;
        }
        if (row < this.rows - 1 && col > 0 && this.mines[row + 1][col - 1]) {
            ++count;
        }
        if (row < this.rows - 1 && this.mines[row + 1][col]) {
            ++count;
        }
        if (row < this.rows - 1 && col < this.cols - 1 && this.mines[row + 1][col + 1]) {
            ++count;
        }
        return count;
    }

    /**
     * Runs once per frame: the timer, then the animation queue and the end-of-game checks that
     * follow it, then at most one pending input action. Nothing runs while SoundPlayer.paused is
     * set.
     */
    @Override
    public void tick() {
    	
        if (!SoundPlayer.paused) {
            // A pending dirty flag opens the game menu instead of running the frame.
            if (this.dirty) {

                this.dirty = false;
                this.engine.showGameMenu();

            } else {

                //Captures the timestamp on the first tick after the timer is armed
                if (this.timerPending) {
                    this.timerPending = false;
                    this.lastTickTime = System.currentTimeMillis();
                }

                //Increments the timer each game tick if the game is still running
                if (this.gameState == 0 && this.timerRunning) {
                    // Adds the real elapsed time and moves at most one second per tick into
                    // seconds, carrying the rest; 1200 ms gives one second with 200 ms left.
                    long now = System.currentTimeMillis();
                    msAccumulated += (now - lastTickTime);
                    if (msAccumulated > 1000) {
                        ++seconds;
                        msAccumulated -= 1000;
                    }
                    lastTickTime = now;
                }
                if (this.advanceAnimations()) {
                    this.animating = true;
                }
                //Once animations finish, we check for win/lose conditions
                else if (this.animating) {

                    // This branch runs on the first tick after the queue empties; it refreshes the
                    // backdrop and checks whether the game has ended.
                    this.backdropDirty = true;
                    // A win is detected here but reported on the next tick: returning while
                    // animating is still set brings control back here, and then won skips this
                    // test, clears animating and shows the message.
                    if (this.safeCellsLeft == this.flagsLeft && !this.won) {

                        this.won = true;
                        return;
                    }
                    this.animating = false;

                    if (this.won) {
                    	
                        // isNewRecord also updates and saves the level's stats, so it must run
                        // only once per win.
                        String messageKey = this.isNewRecord() ? "WIN_MSG_MS" : "WIN_MSG";
                        playSound(13, 1);
                        
                        this.engine.showListPanel(8, null, MenuScreen.font.wrapText(Localizer.get(messageKey), MenuScreen.layoutBounds[4]), new String[] {Localizer.get("OK")});
                    }
                    // After a loss, the explosion sound plays once the mine animation has
                    // finished.
                    if (this.gameState == 1) {
                        playSound(11, 1);
                    }
                }

                //Processes player movement or action input
                boolean firstInput = !MenuScreen.pointerHandled;
                // 999999 is the no-action value and is restored at the end of every tick.
                // firstInput records whether pointerHandled was still clear before this tick.
                if (MenuScreen.pendingAction != 999999) {
                    MenuScreen.pointerHandled = true;
                }
                // Pointer input is polled every tick, but not while cells are animating.
                if (engine.touchEnabled && !this.animating) {
                    onPointer(TouchInput.curX, TouchInput.curY);
                }
                switch (engine.keyToAction(MenuScreen.pendingAction)) {
                // Toggle cycle on the cursor cell: covered to flag, flag to question mark,
                // question mark to covered, each starting its own animation.
                case 0:  case 6:
                    if (!this.animating) {
                        // On touch devices under musicFlagTwo the cursor is first snapped to the
                        // tile centre, and the very first input does nothing else.
                        if (MenuScreen.musicFlagTwo && engine.touchEnabled && MenuScreen.pointerHandled) {
                            centerCursor();
                            if (firstInput){
                                break;
                                }
                        }
                        //Toggle flags.
                        if (this.gameState == 1 || this.animating) {
                            break;
                        }
                        if (this.cellStates[this.cursorRow][this.cursorCol] == 0 || this.cellStates[this.cursorRow][this.cursorCol] == 2 || this.cellStates[this.cursorRow][this.cursorCol] == 3) {
                            playSound (2, 1);
                        }
                        switch (this.cellStates[this.cursorRow][this.cursorCol]) {
                        case 0:
                            //Place flag
                            this.cellStates[this.cursorRow][this.cursorCol] = 3;
                            this.animFrame[this.cursorRow][this.cursorCol] = 0;
                            this.animQueue.addElement(new Short((short)(this.cursorRow << 8 | this.cursorCol)));
                            this.backdropDirty = true;
                            --this.flagsLeft;
                            // A flag on a mine lowers safeCellsLeft, so correct flags count toward
                            // the win rule.
                            if (this.mines[this.cursorRow][this.cursorCol]) {
                                --this.safeCellsLeft;
                            }
                            break;
                        case 2:
                            //Restore to hidden
                            this.cellStates[this.cursorRow][this.cursorCol] = 0;
                            this.animFrame[this.cursorRow][this.cursorCol] = 0;
                            this.animQueue.addElement(new Short((short)(this.cursorRow << 8 | this.cursorCol)));
                            this.backdropDirty = true;
                            break;
                        case 3:
                            //Convert flag to question mark
                            this.cellStates[this.cursorRow][this.cursorCol] = 2;
                            this.animFrame[this.cursorRow][this.cursorCol] = 0;
                            this.animQueue.addElement(new Short((short)(this.cursorRow << 8 | this.cursorCol)));
                            this.backdropDirty = true;
                            ++this.flagsLeft;
                            // Taking a flag off a mine undoes that.
                            if (this.mines[this.cursorRow][this.cursorCol]) {
                                ++this.safeCellsLeft;
                            }
                            break;
                        }
                        break;
                    }
                    break;
                case 2:
                    //Move cursor up.
                    if (!this.animating) {
                    	if (MenuScreen.musicFlagTwo && engine.touchEnabled && MenuScreen.pointerHandled) {
                            centerCursor();
                            if (firstInput){
                                break;
                                }
                        		}
                    	// Moving up: the on-screen cursor moves one tile unless that would leave
                    	// the board; then the view scrolls instead, and on the top row nothing
                    	// changes. The other three directions follow the same rule.
                    	int tempY = MenuScreen.cursorY - ScreenLayout.titleSize; 
                        if (tempY < boardY) {
                            if (this.viewTop > 0) {
                                --this.viewTop;
                                --this.cursorRow;
                                this.backdropDirty = true;
                            }
                        }
                        else {
                            MenuScreen.cursorY = tempY; 
                            --this.cursorRow;
                        }
                        break;
                    }
                    break;
                case 3:
                    //Move cursor down.
                    if (!this.animating) {
                        if (MenuScreen.musicFlagTwo && engine.touchEnabled && MenuScreen.pointerHandled) {
                            centerCursor();
                            if (firstInput){
                                break;
                                }
                        }
                    	int tempY = MenuScreen.cursorY + ScreenLayout.titleSize; 
                        if (tempY > boardY + boardHeightPx) {
                            if (this.viewTop + this.visibleRows < this.rows) {
                                ++this.viewTop;
                                ++this.cursorRow;
                                this.backdropDirty = true;
                            }
                        }
                        else {
                            MenuScreen.cursorY = tempY; 
                            ++this.cursorRow;
                        }
                        break;
                    }
                    break;
                case 4:
                    //Move cursor left.
                    if (!this.animating) {
                        if (MenuScreen.musicFlagTwo && engine.touchEnabled && MenuScreen.pointerHandled) {
                            centerCursor();
                            if (firstInput){
                                break;
                                }
                        }
                    	
                        int tempX = MenuScreen.cursorX - ScreenLayout.titleSize; 
                        if (tempX < boardX) {
                            if (this.viewLeft > 0) {
                                --this.viewLeft;
                                --this.cursorCol;
                                this.backdropDirty = true;
                            }
                        }
                        else {
                            MenuScreen.cursorX = tempX; 
                            --this.cursorCol;
                        }
                        break;
                    }
                    break;
                case 5:
                    //Move cursor right.
                    if (!this.animating) {
                        if (MenuScreen.musicFlagTwo && engine.touchEnabled && MenuScreen.pointerHandled) {
                            centerCursor();
                            if (firstInput){
                                break;
                                }
                        }
                        
                        int tempX = MenuScreen.cursorX + ScreenLayout.titleSize; 
                        if (tempX > boardX + boardWidthPx) {
                            if (this.viewLeft + this.visibleCols < this.cols) {
                                ++this.viewLeft;
                                ++this.cursorCol;
                                this.backdropDirty = true;
                            }
                        }
                        else {
                            MenuScreen.cursorX = tempX; 
                            ++this.cursorCol;
                        }
                        break;
                    }
                    break;
                case 10:
                    //Reveal a cell.
                    if (gameState != 1 && !this.animating) {
                        if (MenuScreen.musicFlagTwo && engine.touchEnabled && MenuScreen.pointerHandled) {
                            centerCursor();
                            if (firstInput){
                                break;
                                }
                        }
                        // The timer starts with the first reveal, not when the board appears.
                        if (!this.timerRunning) {
                            this.timerRunning = true;
                            this.lastTickTime = System.currentTimeMillis();
                        }
                        //Revealed cells open around themselves; hidden and question-marked cells are opened.
                        if (this.cellStates[this.cursorRow][this.cursorCol] == 1) {
                            //Cell is already revealed
                            floodOpen(this.cursorRow, this.cursorCol, (byte)0, true);
                            // Revealing a revealed cell re-enters revealCell with chord set, which
                            // opens neighbours only when that cell has no adjacent mines. The
                            // sound depends on whether one cell or several started animating.
                            if (this.animQueue.size() != 0) {
                                if (this.animQueue.size() == 1) {
                                    this.playSound(3, 1);
                                    break;
                                }
                                this.playSound(5, 1);
                                break;
                            }
                            break;
                        }
                        else {
                            // Flags and other states cannot be opened directly.
                            if (this.cellStates[this.cursorRow][this.cursorCol] != 0 && this.cellStates[this.cursorRow][this.cursorCol] != 2) {
                                break;
                            }
                            if (this.mines[this.cursorRow][this.cursorCol]) {
                                //Player triggered a mine
                                this.playSound(4, 1);
                                // Loss: every mine switches to the mine state and animates, and
                                // flags on safe cells become wrong flags, which are drawn without
                                // animation.
                                this.gameState = 1;
                                for (int i = 0; i < rows; ++i) {
                                    for (int j = 0; j < cols; ++j) {
                                        if (this.mines[i][j]) {
                                            this.cellStates[i][j] = (byte)5;
                                            this.animFrame[i][j] = 0;
                                            this.animQueue.addElement(new Short((short)(i << 8 | j)));
                                        }
                                        else if (this.cellStates[i][j] == 3) {
                                        	//Incorrect flag
                                            this.cellStates[i][j] = (byte)4;
                                           
                                        }
                                    }
                                }
                            }
                            else {
                                // Opens the cell and floods outward from cells that have no
                                // adjacent mines.
                                floodOpen(this.cursorRow, this.cursorCol, (byte)0, false);
                                if (this.animQueue.size() != 0) {
                                    if (this.animQueue.size() == 1) {
                                        this.playSound(3, 1);
                                    }
                                    else {
                                        this.playSound(5, 1);
                                    }
                                }
                            }
                            this.backdropDirty = true;
                            break;
                        }
                    }
                    break;
                case 12:  case 13:
                    //Leave the game screen
                    if (!this.animating) {
                        this.engine.showGameMenu();
                    }
                    break;
                }
                // Clears the action so that it is handled only once.
                MenuScreen.pendingAction = 999999;
            }
        }
    }

    /**
     * Resets the board. resetMode 0 places new mines; resetMode 2, used while loading, leaves the
     * mine array empty, skips the level counter and does not save.
     */
    @Override
    public void restart(int resetMode) {
        this.boardGraphics.setColor(backgroundColor);
        if (!MenuScreen.musicOnly) {
            MenuScreen.soundController.stopAll();
        }

        // Clears the overview map to the background colour.
        if (engine.getWidth() >= 320) {
            boardGraphics.fillRect(cornerHalfW, cornerHalfH, (cols * 2), (rows * 2));
        } else {
            boardGraphics.fillRect(cornerHalfW, cornerHalfH, cols, rows);
        }
        for (int i = 0; i < this.rows; ++i) {
            for (int j = 0; j < this.cols; ++j) {
                this.cellStates[i][j] = 0;
                this.animFrame[i][j] = noAnimation;
                this.neighbourCounts[i][j] = 0;
            }
        }
        //Place mines at random positions only when a fresh board is requested.
        if (resetMode == 0) {
            // Random level: the mine count is picked here, with the upper bound kept below the
            // cell count.
            if (this.level == 4) {
                this.mineCount = GameMidlet.randomInt(30, Math.min(100, this.rows * this.cols - 1));
            }
            for (int i = 0; i < rows; ++i) {
                for (int j = 0; j < cols; ++j) {
                    this.mines[i][j] = false;
                }
            }
            // Draws random cells until mineCount distinct cells hold mines, skipping repeats, so
            // the loop ends as long as mineCount is below the cell count; for example, 12 mines on
            // a 10 by 10 board.
            int minesPlaced = 0;
            while (minesPlaced < this.mineCount) {
                int randomCol = GameMidlet.randomInt(0, cols - 1);
                int randomRow = GameMidlet.randomInt(0, rows - 1);
                if (!this.mines[randomRow][randomCol]) {
                    this.mines[randomRow][randomCol] = true;
                    ++minesPlaced;
                }
            }
        }
        this.cursorRow = 0;
        this.cursorCol = 0;
        this.viewTop = 0;
        this.viewLeft = 0;
        // centerCursor runs after the cursor and view are reset to 0, so the cursor lands on the
        // top-left tile.
        this.centerCursor();
        this.seconds = 0;
        this.msAccumulated = 0;
        this.flagsLeft = this.mineCount;
        this.safeCellsLeft = this.rows * this.cols;
        this.gameState = 0;
        this.backdropDirty = true;
        this.won = false;
        //A loaded game (2) is neither counted nor saved again as a new one
        if (this.level < 4 && resetMode < 2) {
        	MenuScreen.incrementSetting(this.level - 1 + 4);
        }
        this.timerRunning = false;

        if (resetMode < 2) {
            this.saveGame();
        }
    }

    /**
     * Opens one cell and, when it has no adjacent mines, recurses into all eight neighbours: a
     * flood fill that stops at cells with a number or cells that are not covered.
     */
    void revealCell(int row, int col, byte frame, boolean chord) {

        if (row < 0 || row >= this.rows || col < 0 || col >= this.cols) {
            return;
        }

        // Only covered or question-marked cells open; an already revealed cell passes only when
        // chord is true, which recounts it without opening it again.
        if ((this.cellStates[row][col] != 0 && this.cellStates[row][col] != 2) && (this.cellStates[row][col] != 1 || !chord)) {
            return;
        }

        final byte adjacentMines = this.countMines(row, col);
        this.cellStates[row][col] = 1;
        this.neighbourCounts[row][col] = adjacentMines;
        // Only cells inside the viewport animate, starting at frame; cells opened off screen
        // appear directly in the backdrop.
        if (row >= this.viewTop && row < this.viewTop + this.visibleRows && col >= this.viewLeft && col < this.viewLeft + this.visibleCols && !chord) {
            this.animFrame[row][col] = frame;
            this.animQueue.addElement(new Short((short)((row << 8) + col)));
        }
        // A chord target was already counted as opened.
        if (!chord) {
            this.safeCellsLeft--;
        }
        clickCount++;
        // Neighbours are visited with chord false, so revealed neighbours stop the fill; the
        // recursion can go as deep as the number of cells, 480 on the 16 by 30 board.
        if (adjacentMines == 0) {
            revealCell(row - 1, col - 1, frame, false);
            revealCell(row - 1, col, frame, false);
            revealCell(row - 1, col + 1, frame, false);
            revealCell(row, col - 1, frame, false);
            revealCell(row, col + 1, frame, false);
            revealCell(row + 1, col - 1, frame, false);
            revealCell(row + 1, col, frame, false);
            revealCell(row + 1, col + 1, frame, false);
        }
    }

    /**
     * Moves the timer reference to now so the time since the last tick is not counted, and
     * recentres the cursor.
     */
    @Override
    public void update() {
    	this.lastTickTime = System.currentTimeMillis();
        this.centerCursor();
    }

    /**
     * Stops the current sound before playing index, unless musicOnly is set.
     */
    void playSound(final int index, final int repeat) {
        if (!MenuScreen.musicOnly) {
            MenuScreen.soundController.stopCurrent();
            MenuScreen.soundController.playIndex(index, repeat);
        }
    }

    @Override
    public void reset() {
    }

    /**
     * Sets last tick timestamp.
     */
    @Override
    public void pause() {
        // Resetting the reference here keeps the paused interval out of the timer.
        this.lastTickTime = System.currentTimeMillis();
    }
    /**
     * Resumes sound.
     */
    @Override
    public void resume() {
        // Starts sound index 8 with repeat -1 when sound is enabled and nothing is playing.
        if (SoundPlayer.enabled && !MenuScreen.soundController.isPlaying()) {
            MenuScreen.soundController.playIndex(8, -1);
        }
    }
    
    /**
     * Records a win for levels 1 to 3: the best time is stored at settings index level + 9 and the
     * win count at level + 6, where a best time of zero means none yet. It returns true only when
     * an earlier best exists and is beaten, so a first win stores its time without counting as a
     * record. Example: best 120 with seconds 95 stores 95 and returns true.
     */
    boolean isNewRecord() {
        boolean newRecord = false;
        if (this.level <= 3) {
            final int[] values = GameSettings.instance.getValues();
            final int bestTime = values[this.level - 1 + 10];
            if (bestTime == 0 || bestTime > this.seconds) {
                values[this.level - 1 + 10] = this.seconds;
            }
            ++values[this.level - 1 + 7];
            GameSettings.instance.save();
            if (bestTime != 0 && bestTime > this.seconds) {
                newRecord = true;
            }
        }
        return newRecord;
    }
    
    /**
     * True after a loss or a win; saveGame deletes the stored game in both cases.
     */
    public boolean isOver() {
        return this.gameState == 1 || this.won;
    }
    
    public int getLevel() {
        return this.level;
    }
}
