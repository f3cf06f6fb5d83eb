/*
 * Runs the game application's menus and its main loop. One MenuScreen instance, reachable through
 * static fields, runs the startup sequence on its own thread in run(). It then loops in runLoop,
 * where each pass handles pause and resume requests, drains queued touch events, advances the
 * current screen state and repaints. The inherited noAction field selects what is ticked and
 * drawn: -1 suspended, 0 startup, 1 splash, 2 a game panel, 3 a menu or text dialog, 4 a
 * wrong-width notice. lastAction names the open dialog and routes the result of processInput into
 * onSoftKey. Dialogs are built by showMessage from localized strings and drawn by drawMenu over
 * the background that reloadBackground prepares, while sound, saved-game flags and stored options
 * live in shared static state.
 */
import com.jalrorel.sdk.android.Canvas;
import com.jalrorel.sdk.android.Cleanup;
import com.jalrorel.sdk.android.Initializer;
import com.jalrorel.sdk.android.LaunchTracker;
import com.jalrorel.sdk.android.Localizer;
import com.jalrorel.sdk.android.LicenseCache;
import com.jalrorel.sdk.android.ImageData;
import com.jalrorel.sdk.android.RecordStore;
import com.jalrorel.sdk.android.SdkUtils;
import com.jalrorel.sdk.android.SlideshowLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

/**
 * Implements Runnable so that setActive(true) can start run() on gameThread; most state is static
 * and assumes the single instance the constructor stores in MenuScreen.instance.
 */
final class MenuScreen extends BaseScreen implements Runnable {
    public static MenuScreen instance;
    /**
     * Set outside this class; processInput consumes it on list menus and, when the system menu
     * (menuIndex 4) is the current one, rebuilds that menu with returnedFromGame cleared.
     */
    public static boolean backPressed = false;
    /**
     * Read from the MUS_ONLY localizer flag; when true, returning from a suspend into a game or
     * toggling sound in-game resumes or restarts the music.
     */
    public static boolean musicOnly = false;
    private static boolean moreGamesEnabled = false;
    /**
     * Stored by saveOptions and read by loadOptions as the only value in the option record; it
     * also hides the NO_ADV entry, skips the sandbox notice at startup and makes showMoreGames
     * false.
     */
    public static boolean noAdsMode = false;
    public static boolean showMoreGames = false;
    public static boolean musicFlagOne = false;
    public static boolean musicFlagTwo = false;
    /**
     * Set by token #0 in PATCHES; after a URL opens successfully from the menus it also makes the
     * application exit.
     */
    public static boolean patchZero = false;
    /**
     * Set by its own token in PATCHES; suspend then stops the track outright, and resume restarts
     * it only after busyTicks loop passes.
     */
    static boolean patchOne = false;
    /**
     * Set by token #6 in PATCHES; selects the alternate track list in initSounds.
     */
    static boolean patchSix = false;
    /**
     * TIMEOUT_S from the localizer times 1000; the value 0 turns off the stall check in runLoop.
     */
    static int timeoutMs = 0;
    /**
     * Checked once per loop pass; when set, runLoop calls requestExit with no URL and leaves the
     * loop.
     */
    static boolean exitRequested = false;
    static int defaultTimeout = 999999;
    static String saveFileName = "stats";
    /**
     * Column index into the cursor sheet for each step of drawCursorTrail; all eight entries are
     * 0.
     */
    private static int[] cursorFrames = {0, 0, 0, 0, 0, 0, 0, 0};
    private static int cursorFrameIndex = 0;
    static boolean showLanguagePrompt = false;
    static boolean uiLocked = false;
    /**
     * Countdown of loop passes, refilled to 10, between a patchOne resume and the actual music
     * restart.
     */
    static int busyTicks = 10;
    /**
     * Volatile because requestPause and requestResume are called from platform callbacks, while
     * handlePause polls these flags on gameThread.
     */
    private static volatile boolean pauseRequested = false;
    private static volatile boolean resumeRequested = false;
    public static ImageData menuBackdrop;
    public static ImageData backBuffer;
    public static ImageData cardBackImage;
    /**
     * Keeps runLoop alive; setActive(true) sets it before starting the thread and requestExit
     * clears it.
     */
    private static boolean running;
    /**
     * The noAction value captured by suspendState and put back by setActive(false).
     */
    private static int savedState;
    public static int topBarHeight = 0;
    public static BitmapFont font;
    public static BitmapFont smallFont;
    public static ImageData cursorImage;
    private static int cursorWidth;
    private static int cursorHeight;
    /**
     * Counts completed paints; it drives the marquee offset in scrollOffsetFor, and showMessage
     * resets it to 0 so every new dialog starts its marquees at the left edge.
     */
    private static int frameCounter;
    /**
     * One of four flags, one per game menu, that decide whether that menu begins with MENU_CONT;
     * run loads them through consumeRecord, and leaving or abandoning a game updates them.
     */
    static boolean hasSavedFreeCell;
    static boolean hasSavedKlondike;
    static boolean hasSavedSuit;
    static boolean hasSavedMines;
    /**
     * True while drawContent is painting; runLoop spins without ticking while it is set, so game
     * state does not change in the middle of a paint.
     */
    static boolean inputBusy;
    public static Thread gameThread;
    static SoundPlayer soundController;
    public static int cursorX;
    public static int cursorY;
    /**
     * Content box filled by reloadBackground: [0] left x, [1] top y, [2] width, [3] height, [4]
     * width left for wrapped text inside the side borders.
     */
    public static int[] layoutBounds = new int[5];
    static byte[] heapSizeHeaderKey = {77, 73, 68, 108, 101, 116, 45, 72, 101, 97, 112, 45, 83, 105, 122, 101};
    static byte[] vendorHeaderKey = {77, 73, 68, 108, 101, 116, 45, 86, 101, 110, 100, 111, 114};
    static byte[] versionKeyName = {77, 105, 99, 114, 111, 69, 100, 105, 116, 105, 111, 110, 46, 86, 101, 114, 115, 105, 111, 110};
    static byte[] sdkKeyName = {77, 105, 99, 114, 111, 69, 100, 105, 116, 105, 111, 110, 46, 83, 68, 75};
    static byte[] platformKeyName = {109, 105, 99, 114, 111, 101, 100, 105, 116, 105, 111, 110, 46, 112, 108, 97, 116, 102, 111, 114, 109};
    static byte[] midletVersionKey = {77, 73, 68, 108, 101, 116, 45, 86, 101, 114, 115, 105, 111, 110};
    static byte[] cldcKey = {77, 73, 68, 108, 101, 116, 45, 67, 76, 68, 67};
    static byte[] jarSizeKey = {77, 73, 68, 108, 101, 116, 45, 74, 97, 114, 45, 83, 105, 122, 101};
    static byte[] jarUrlKey = {77, 73, 68, 108, 101, 116, 45, 74, 97, 114, 45, 85, 82, 76};
    static byte[] midpKey = {77, 73, 68, 108, 101, 116, 45, 77, 73, 68, 80};
    static byte[] manifestPath = {47, 77, 69, 84, 65, 45, 73, 78, 70, 47, 77, 65, 78, 73, 70, 69, 83, 84, 46, 77, 70};
    static byte[] fileScheme = {102, 105, 108, 101, 58, 47, 47};
    static byte[] httpScheme = {104, 116, 116, 112, 58, 47, 47};
    static byte[] httpsScheme = {104, 116, 116, 112, 115, 58, 47, 47};
    public static final byte[] ripMarker;
    private static byte[] aiSignature;
    /**
     * Cleared whenever a pointer down or move is queued.
     */
    static boolean pointerHandled = false;
    private static char[] base64Alphabet;
    /**
     * Set when a game is left for its menu; openMenu and showGameMenu then call
     * GameMidlet.startBackgroundMusic, and a back press in the system menu clears it.
     */
    static boolean returnedFromGame;
    public static String saveKey;
    /**
     * Serialises saveOptions and loadOptions so the record store is never used by both at once.
     */
    private static final Object lock;
    private static final Random random;
    private static final byte[] keyName;
    private static final ResetFlagListener helper;
    static boolean flagUnused;
    /**
     * From the TS localizer flag; enables handleTouchInput, the minimum soft-key widths and the
     * extra row spacing.
     */
    public boolean touchEnabled;
    /**
     * Sleep left for the current loop pass in ms; it is negative when a pass overran its 60 ms
     * budget.
     */
    long frameTimeMs;
    String heading;
    /**
     * Rows of the open dialog: the labels of a menu, or the wrapped lines of a text panel.
     */
    Vector menuItems;
    /**
     * Two entries, left key then right key; a null entry hides that key and disables its command
     * in processInput and handleTouchInput.
     */
    String[] softKeyLabels;
    /**
     * noAction from before the first dialog of a chain; showMessage keeps it while already in
     * state 3, so it still reads 2 when help is opened from the in-game menu.
     */
    int previousState;
    /**
     * Index of the first visible row; the selected row offsetX is relative to it while a menu is
     * open.
     */
    int scrollOffset;
    /**
     * Rows that fit the panel, capped at itemCount.
     */
    int visibleCount;
    int itemCount;
    int firstItemY;
    boolean scrollable;
    /**
     * When true, text panels draw their framed background and scrollbar; showListNoCenter can
     * switch this off.
     */
    boolean wrapItems;
    /**
     * Half the font height on touch screens, added to the pitch of menu rows.
     */
    int extraSpacing;
    int itemHeight;
    /**
     * Result of keyToAction for the latest key: 12 and 10 confirm, 13 goes back, 2 and 3 move by a
     * row, 4 and 5 move sideways on the main grid, 7 and 9 page a text panel.
     */
    int lastCommand;
    ImageData menuIcon;
    int[] iconWidths;
    int[] iconOffsets;
    int iconHalfHeight;
    private ImageData[] menuImages;
    /**
     * Argument of the last openMenu or showHelp; dialogs that return to a menu reopen this one.
     */
    private int menuIndex;
    private int splashColor;
    private boolean splashCentered;
    /**
     * noAction saved when the wrong-width notice (state 4) appears; setSize restores it.
     */
    private int savedStateBeforeStart;
    private ImageData loadingImage;
    private ImageData downSprite;
    private ImageData downTileSprite;
    private ImageData downLeftSprite;
    private ImageData downRightSprite;
    private int downHalfWidth;
    private int downTileWidth;
    private int downHeight;
    private ImageData[] touchButtons;
    private final int keyUp;
    private final int keyDown;
    private final int keyLeft;
    private final int keyRight;
    private final int keyFire;
    private final int keyCode5;
    private final int keyCode6;
    private final int keyMenuSoft;
    private final int keyCode8;
    private final int keyCode9;
    private final int keyCode10;
    private final int keyCode11;
    private final int keyCode12;
    private final int keyCode13;
    private final int keyCode14;
    private final int keyCode15;
    private final int keyCode16;
    private final int keyCode17;
    private final int keyCode18;
    private final int keyCode19;
    private final int keyCode20;
    /**
     * Positions in this array are the menuImages indices used when drawing, e.g. index 3 ("m_sel")
     * sets the menu row height and index 15 ("text_l") the side border width.
     */
    private String[] imageNames;
    boolean pendingExit;
    /**
     * ESW from the localizer, -1 when absent; when a positive value differs from the screen width,
     * the notice state 4 is shown.
     */
    private int expectedWidth;
    private long lastFrameStart;
    private long previousFrameStart;
    int backgroundColor;
    /**
     * GNAME, shown on touch screens in place of the main-menu heading.
     */
    private String gameTitleOverride;
    private String currentTitle;
    private int softKeyY;
    public String[] extraLabels;
    /**
     * Opened in run's finally block once the loop has ended; only the first non-null URL given to
     * requestExit is kept.
     */
    private String exitUrl;

    /**
     * Sets the key constants and image names, then publishes itself through SpriteAnimator.engine
     * and the static instance, which static helpers such as setActive and the text drawers
     * dereference; constructing another MenuScreen would replace both references.
     */
    public MenuScreen() {
        this.touchButtons = null;
        this.keyUp = 0;
        this.keyDown = 1;
        this.keyLeft = 2;
        this.keyRight = 3;
        this.keyFire = 4;
        this.keyCode5 = 5;
        this.keyCode6 = 6;
        this.keyMenuSoft = 7;
        this.keyCode8 = 8;
        this.keyCode9 = 9;
        this.keyCode10 = 10;
        this.keyCode11 = 11;
        this.keyCode12 = 12;
        this.keyCode13 = 13;
        this.keyCode14 = 14;
        this.keyCode15 = 15;
        this.keyCode16 = 16;
        this.keyCode17 = 17;
        this.keyCode18 = 18;
        this.keyCode19 = 19;
        this.keyCode20 = 20;
        this.imageNames = new String[]{"m_top", "m_bot", "m_norm", "m_sel", "m_lock", "ab", "at", "al", "ar", "scr_down", "scr_up", "scr_back", "scr_polz", "text_t", "text_b", "text_l", "text_r", "text_rt", "text_lt", "text_rb", "text_lb"};
        this.pendingExit = false;
        this.expectedWidth = -1;
        this.lastFrameStart = 0L;
        this.previousFrameStart = 0L;
        this.extraSpacing = 0;
        this.backgroundColor = 3604480;
        this.gameTitleOverride = null;
        this.currentTitle = null;
        this.menuIcon = null;
        this.softKeyY = 0;
        this.extraLabels = null;
        this.exitUrl = null;
        SpriteAnimator.engine = this;
        MenuScreen.instance = this;
    }

    /**
     * Creates the shared SoundPlayer from fifteen track names whose positions are the indices
     * given to playIndex elsewhere (8 is "/minesweeper", 12 "/mainmenu"); the patchSix list
     * differs only in slot 5, which repeats "/open". SMTYPE picks the player type and
     * SOUND_PRIORITY is passed on to it.
     */
    private static void initSounds() {
        if (!MenuScreen.patchSix) {
            MenuScreen.soundController = new SoundPlayer(new String[]{"/dealing", "/jump", "/mark", "/open", "/bomb", "/open2", "/move", "/teleport", "/minesweeper", "/freecell", "/spider", "/lose", "/mainmenu", "/win", "/kosinka"}, Localizer.getInt("SMTYPE", 0));
        } else {
            MenuScreen.soundController = new SoundPlayer(new String[]{"/dealing", "/jump", "/mark", "/open", "/bomb", "/open", "/move", "/teleport", "/minesweeper", "/freecell", "/spider", "/lose", "/mainmenu", "/win", "/kosinka"}, Localizer.getInt("SMTYPE", 0));
        }
        MenuScreen.soundController.onName(Localizer.get("SOUND_PRIORITY"));
    }

    /**
     * Main loop on gameThread; it aims for one pass every 60 ms and runs until requestExit clears
     * running, directly or through exitRequested.
     */
    private final void runLoop() {
        this.lastFrameStart = System.currentTimeMillis();
        while (MenuScreen.running) {
            // Busy-waits while a paint is in progress, so a tick never overlaps drawContent.
            if (MenuScreen.inputBusy) {
                continue;
            }
            this.handlePause();
            // With patchOne, after a resume (set up by setActive) music stays off for about ten
            // passes and is then restarted directly, or handed to the sound thread when
            // threadDelay is positive.
            if (MenuScreen.patchOne && MenuScreen.uiLocked) {
                if (MenuScreen.busyTicks > 0) {
                    --MenuScreen.busyTicks;
                } else {
                    MenuScreen.busyTicks = 10;
                    MenuScreen.uiLocked = false;
                    if (SoundPlayer.threadDelay <= 0) {
                        MenuScreen.soundController.onResume();
                    } else {
                        SoundPlayer.pendingStop = false;
                        SoundPlayer.pendingStart = true;
                    }
                }
            }
            // If the width moves away from ESW while the screen is neither suspended nor already
            // showing the notice, the current state is saved and the notice is shown; setSize
            // brings the state back once the screen is taller than it is wide.
            if (this.expectedWidth != -1 && this.expectedWidth != this.getWidth() && this.noAction != 4 && this.noAction != -1) {
                this.savedStateBeforeStart = this.noAction;
                this.noAction = 4;
                this.loadingImage = loadImage("nor");
            }
            // Touch events queued by the pointer callbacks are processed here, before the tick
            // reads them.
            TouchInput.processQueue();
            if (MenuScreen.exitRequested) {
                this.requestExit(null);
                break;
            }
            // An exception from one tick is printed and swallowed so that one faulty state does
            // not end the loop.
            try {
                this.tickCurrentState();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // A tick can call requestExit (quit confirmation, URL entries), and the loop must stop
            // before another repaint.
            if (!MenuScreen.running) {
                break;
            }
            this.repaintNow();
            // The budget is measured from the timestamp taken at the end of the previous pass, so
            // the previous sleep counts against it: a 20 ms pass after a 40 ms sleep leaves 60 -
            // 60 = 0, which is raised to the 3 ms minimum.
            this.previousFrameStart = this.lastFrameStart;
            this.lastFrameStart = System.currentTimeMillis();
            this.frameTimeMs = 60L - (System.currentTimeMillis() - this.previousFrameStart);
            // A pass longer than TIMEOUT_S (5100 ms with TIMEOUT_S 5 gives 60 - 5100 = -5040 <
            // -5000) queues a pause and a resume, which the next handlePause turns into a full
            // suspend and restore. A pass over 3 s inside a game only raises the resume flag. Both
            // leave frameTimeMs negative, so the sleep is skipped.
            if (MenuScreen.timeoutMs > 0 && this.frameTimeMs < -MenuScreen.timeoutMs) {
                MenuScreen.requestPause();
                MenuScreen.requestResume();
            } else if (this.frameTimeMs < -3000L && this.noAction == 2) {
                MenuScreen.requestResume();
            } else if (this.frameTimeMs <= 2L) {
                this.frameTimeMs = 3L;
            }
            if (this.frameTimeMs <= 0L) {
                continue;
            }
            SdkUtils.sleepQuietly(this.frameTimeMs);
        }
    }

    /**
     * Carries out a suspend on gameThread: suspendState saves the state, then the thread sleeps in
     * 100 ms steps until requestResume. If another pause arrived in the meantime, the outer loop
     * repeats without restoring (suspendState changes nothing while already suspended); otherwise
     * setActive(false) restores the state and the sound.
     */
    private void handlePause() {
        while (MenuScreen.pauseRequested) {
            MenuScreen.pauseRequested = false;
            MenuScreen.suspendState();
            do {
                SdkUtils.sleepQuietly(100L);
            } while (!MenuScreen.resumeRequested);
            if (!MenuScreen.pauseRequested) {
                MenuScreen.setActive(false);
            }
            // Touches made while suspended are dropped, and lastFrameStart is reset so the time
            // spent paused is not taken for an overrun by the timing check.
            TouchInput.clearEvents();
            this.lastFrameStart = System.currentTimeMillis();
        }
    }

    /**
     * Only a game panel (state 2) or an open dialog (state 3) is advanced; the other states are
     * driven by run and drawContent. In state 3 the result of processInput (-1 confirm, -2 back,
     * -3 nothing) is passed to onSoftKey.
     */
    private void tickCurrentState() {
        LicenseCache.checkIntegrity();
        switch (this.noAction) {
            case 2: {
                if (this.panel != null) {
                    this.panel.tick();
                    break;
                }
                break;
            }
            case 3: {
                this.onSoftKey(this.processInput());
                break;
            }
        }
    }

    /**
     * Points SpriteAnimator at the card-back variant in settings slot 3 and copies the matching
     * card_back image into a new image of the same size in cardBackImage, which the card-back
     * dialog (16) draws. loadImage yields null for a missing file, so card_back<n> has to exist
     * for the size reads to succeed.
     */
    private void loadCardBack() {
        SpriteAnimator.setVariant(GameSettings.instance.getValues()[3]);
        final ImageData backImage = loadImage("card_back" + GameSettings.instance.getValues()[3]);
        MenuScreen.cardBackImage = ImageData.createImage(backImage.getWidth(), backImage.getHeight());
        MenuScreen.cardBackImage.getGraphics().drawImage(backImage, 0, 0, 0);
    }

    /**
     * Builds the label from SoundPlayer.enabled at call time, so a menu has to be rebuilt, as
     * toggleSound does, for its text to change.
     */
    private String soundLabel() {
        return SoundPlayer.enabled ? Localizer.get("SND") + " " + Localizer.get("ON") : Localizer.get("SND") + " " + Localizer.get("OFF");
    }

    /**
     * Adds "." to the About template in trial mode; tamperSuffix below adds "." to the version
     * label when LicenseCache reports tampering.
     */
    private static final String trialSuffix() {
        return LicenseCache.isTrial() ? "." : "";
    }

    private static final String tamperSuffix() {
        return LicenseCache.isTampered() ? "." : "";
    }

    /**
     * Draws text wider than maxWidth shifted left by the marquee offset and clipped to the slot
     * from x to x + maxWidth; narrower text draws nothing here, so callers draw it themselves. The
     * clip is reset to the full screen afterwards.
     */
    private static void drawScrollingText(final Canvas canvas, final String text, final int x, final int y, final int maxWidth, final int anchor) {
        final int textWidth = MenuScreen.font.getStringWidth(text);
        if (textWidth > maxWidth) {
            final int startPos = scrollOffsetFor(textWidth, maxWidth);
            canvas.setClip(x, 0, maxWidth, MenuScreen.instance.getHeight());
            MenuScreen.font.drawStringAligned(canvas, text, x - startPos, y, anchor, true);
            canvas.setClip(0, 0, MenuScreen.instance.getWidth(), MenuScreen.instance.getHeight());
        }
    }

    /**
     * Shows one splash synchronously on the calling thread: it enters state 1, paints through
     * repaintNow with the given colour and placement, and sleeps for delayMs. A missing image
     * skips the wait, and the image is released after the wait; the state stays 1 until run moves
     * on.
     */
    private void loadAndShowSplash(final String imageName, final int delayMs, final int bgColor, final boolean centered) {
        this.noAction = 1;
        MenuScreen.menuBackdrop = loadImage(imageName);
        if (MenuScreen.menuBackdrop != null) {
            this.splashColor = bgColor;
            this.splashCentered = centered;
            this.repaintNow();
            SdkUtils.sleepQuietly(delayMs);
            MenuScreen.menuBackdrop = null;
            System.gc();
        }
    }

    /**
     * Clears any earlier resume so that handlePause waits for a fresh requestResume.
     */
    public static final void requestPause() {
        MenuScreen.pauseRequested = true;
        MenuScreen.resumeRequested = false;
    }

    /**
     * Same slot handling as drawScrollingText without the marquee: an over-long label on an
     * unselected row shows its start, cut at maxWidth.
     */
    private static void drawClippedText(final Canvas canvas, final String text, final int x, final int y, final int maxWidth, final int anchor) {
        if (MenuScreen.font.getStringWidth(text) > maxWidth) {
            canvas.setClip(x, 0, maxWidth, MenuScreen.instance.getHeight());
            MenuScreen.font.drawStringAligned(canvas, text, x, y, anchor, true);
            canvas.setClip(0, 0, MenuScreen.instance.getWidth(), MenuScreen.instance.getHeight());
        }
    }

    /**
     * With true, a new gameThread starts at state 0 so run performs the startup sequence. With
     * false, the state saved by suspendState comes back and sound resumes in the way the PATCHES
     * flags select. Touch events are cleared on every path that gets past the early returns.
     */
    public static void setActive(final boolean active) {
        MenuScreen.inputBusy = false;
        if (active) {
            MenuScreen.noAction = 0;
            MenuScreen.running = true;
            MenuScreen.gameThread = new Thread(MenuScreen.instance);
            MenuScreen.gameThread.start();
        } else {
            // State 4 is re-checked by replaying setSize with the current size, which leaves the
            // notice only if the screen is now portrait.
            if (MenuScreen.noAction == -1) {
                MenuScreen.noAction = MenuScreen.savedState;
                if (MenuScreen.noAction == 4) {
                    MenuScreen.instance.setSize(MenuScreen.instance.getWidth(), MenuScreen.instance.getHeight());
                }
            }
            // Returning into a game: the panel is paused and marked clean, then the left soft-key
            // code is fed to onKeyPress as though it had been pressed.
            if (MenuScreen.noAction == 2) {
                SoundPlayer.paused = false;
                if (MenuScreen.instance.panel != null) {
                    MenuScreen.instance.panel.pause();
                    MenuScreen.instance.panel.dirty = false;
                }
                MenuScreen.instance.onKeyPress(MenuScreen.keyLeftCode);
                if (MenuScreen.musicOnly) {
                    SdkUtils.sleepQuietly(10L);
                    if (!SoundPlayer.resumeWithRestart) {
                        MenuScreen.soundController.resumeLast();
                    } else {
                        MenuScreen.soundController.onResume();
                    }
                }
            } else if (MenuScreen.soundController != null && SoundPlayer.paused) {
                SoundPlayer.paused = false;
                // While the in-game menu (dialog 7) is open, music restarts only when musicOnly is
                // set.
                if (MenuScreen.instance.lastAction == 7) {
                    if (MenuScreen.musicOnly) {
                        SdkUtils.sleepQuietly(10L);
                        if (!SoundPlayer.resumeWithRestart) {
                            MenuScreen.soundController.resumeLast();
                            return;
                        }
                        MenuScreen.soundController.onResume();
                    }
                    return;
                }
                // patchOne defers the restart: uiLocked makes runLoop count busyTicks down before
                // it calls onResume.
                if (MenuScreen.patchOne) {
                    MenuScreen.soundController.stopCurrent();
                    MenuScreen.uiLocked = true;
                    SoundPlayer.paused = false;
                    return;
                }
                // Without a sound thread delay, music resumes or restarts at once; otherwise the
                // pending flags ask the sound thread to start it.
                if (SoundPlayer.threadDelay <= 0) {
                    if (!SoundPlayer.resumeWithRestart) {
                        MenuScreen.soundController.resumeLast();
                    } else {
                        MenuScreen.soundController.onResume();
                    }
                } else {
                    if (SoundPlayer.pauseOnSuspend) {
                        MenuScreen.soundController.resumeLast();
                    }
                    SoundPlayer.pendingStop = false;
                    SoundPlayer.pendingStart = true;
                }
            }
            // paused is cleared on every path that reaches this point, so the next suspendState
            // pauses the sound again.
            SoundPlayer.paused = false;
            System.gc();
        }
        TouchInput.clearEvents();
    }

    /**
     * Loads "/<path>.png" and returns null if createImage throws for any reason; callers that read
     * sizes straight away depend on the file being present.
     */
    public static ImageData loadImage(final String path) {
        ImageData imageData = null;
        try {
            imageData = ImageData.createImage("/" + path + ".png");
        } catch (Exception ex) {}
        return imageData;
    }

    public static final void incrementSetting(final int index) {
        GameSettings.instance.incrementValue(index);
    }

    static boolean isRunning() {
        return MenuScreen.running;
    }

    /**
     * True for screens at most 320 px high, e.g. a 240x320 portrait screen.
     */
    static boolean isCompactLayout() {
        return MenuScreen.screenHeight <= 320;
    }

    /**
     * Null, empty and whitespace-only strings count as blank; the menus use this to leave out
     * entries whose URL is not set.
     */
    static boolean isBlank(final String text) {
        return text == null || "".equals(text.trim());
    }

    // ping-pong offset for scrolling text wider than its slot, with 40-frame pauses at each end
    private static int scrollOffsetFor(final int totalWidth, final int visibleWidth) {
        // Example with 150 px of text in a 100 px slot: diff = 50 and the period is 180 frames.
        // Frames 0–39 give 0 and frames 40–89 give 0..49. Frames 90–129 hold 50, and frame 140
        // reduces to 140 - 40 - 50 = 50 ≥ 40, giving 50 - 10 = 40. Frame 179 gives 1, then the
        // cycle repeats.
        int offset = 0;
        if (totalWidth > visibleWidth) {
            final int diff = totalWidth - visibleWidth;
            final int period = diff + 40 + 40 + diff;
            int phase = MenuScreen.frameCounter % period;
            if (phase >= 40) {
                phase -= 40;
                if (phase >= diff) {
                    phase -= diff;
                    if (phase >= 40) {
                        offset = diff - (phase - 40);
                    } else {
                        offset = diff;
                    }
                } else {
                    offset = phase;
                }
            }
        }
        return offset;
    }

    /**
     * Only raises the flag; handlePause acts on it once a pause is pending or under way.
     */
    public static final void requestResume() {
        MenuScreen.resumeRequested = true;
    }

    /**
     * Saves noAction in savedState and switches to -1, which stops ticking and drawing; a second
     * call while suspended changes nothing. Sound is paused once: under patchOne the track is
     * stopped and the method returns at once, before touch events are cleared.
     */
    static void suspendState() {
        if (MenuScreen.noAction != -1) {
            MenuScreen.savedState = MenuScreen.noAction;
            MenuScreen.noAction = -1;
            MenuScreen.inputBusy = false;
            if (MenuScreen.soundController != null && !SoundPlayer.paused) {
                SoundPlayer.paused = true;
                if (MenuScreen.patchOne) {
                    MenuScreen.soundController.stopCurrent();
                    return;
                }
                // With a sound thread delay and neither markOnSuspend nor pauseOnSuspend, the stop
                // is handed to the sound thread through the pending flags rather than done here.
                if (SoundPlayer.threadDelay > 0 && !SoundPlayer.markOnSuspend && !SoundPlayer.pauseOnSuspend) {
                    SoundPlayer.pendingStop = true;
                    SoundPlayer.pendingStart = false;
                } else {
                    MenuScreen.soundController.stopCurrent();
                    // pauseOnSuspend also pauses the player and marks it as not playing;
                    // setActive(false) later resumes it with resumeLast.
                    if (SoundPlayer.pauseOnSuspend) {
                        MenuScreen.soundController.onPause();
                        SoundPlayer.playing = false;
                    }
                }
                if (SoundPlayer.markOnSuspend) {
                    SoundPlayer.interrupted = true;
                }
            }
            TouchInput.clearEvents();
        }
    }

    /**
     * Shows a game menu (0–3 give dialogs 4, 5, 6 and 13) or the system menu (4 gives dialog 3).
     * Each game menu starts its own track unless that track is already current, and begins with
     * MENU_CONT only when a saved game exists. onSoftKey adds one to the row when that entry is
     * absent, so row numbers match in both layouts.
     */
    private void openMenu(final int menu) {
        this.menuIndex = menu;
        switch (menu) {
            case 0: {
                if (MenuScreen.soundController.isValidIndex(8) && MenuScreen.soundController.currentIndex() != 8) {
                    MenuScreen.soundController.stopCurrent();
                    MenuScreen.soundController.playIndex(8, -1);
                }
                if (MenuScreen.hasSavedMines) {
                    this.showMenu(4, Localizer.get("GAME_1"), new String[]{Localizer.get("MENU_CONT"), Localizer.get("MENU_BEGINER"), Localizer.get("MENU_AMATEUR"), Localizer.get("MENU_PROFI"), Localizer.get("MENU_LUCKY"), Localizer.get("MENU_STAT"), this.soundLabel(), Localizer.get("MENU_HELP")}, new String[]{Localizer.get("OK"), Localizer.get("BACK")});
                    break;
                }
                this.showMenu(4, Localizer.get("GAME_1"), new String[]{Localizer.get("MENU_BEGINER"), Localizer.get("MENU_AMATEUR"), Localizer.get("MENU_PROFI"), Localizer.get("MENU_LUCKY"), Localizer.get("MENU_STAT"), this.soundLabel(), Localizer.get("MENU_HELP")}, new String[]{Localizer.get("OK"), Localizer.get("BACK")});
                break;
            }
            case 1: {
                final String[] items = MenuScreen.hasSavedFreeCell ? new String[]{Localizer.get("MENU_CONT"), Localizer.get("MENU_NEW"), Localizer.get("MENU_STAT"), this.soundLabel(), Localizer.get("MENU_HELP")} : new String[]{Localizer.get("MENU_NEW"), Localizer.get("MENU_STAT"), this.soundLabel(), Localizer.get("MENU_HELP")};
                if (MenuScreen.soundController.isValidIndex(9) && MenuScreen.soundController.currentIndex() != 9) {
                    MenuScreen.soundController.stopCurrent();
                    MenuScreen.soundController.playIndex(9, -1);
                }
                this.showMenu(5, Localizer.get("GAME_2"), items, new String[]{Localizer.get("OK"), Localizer.get("BACK")});
                break;
            }
            case 2: {
                final String[] items = MenuScreen.hasSavedSuit ? new String[]{Localizer.get("MENU_CONT"), Localizer.get("MENU_1SUIT"), Localizer.get("MENU_2SUIT"), Localizer.get("MENU_4SUIT"), Localizer.get("MENU_STAT"), this.soundLabel(), Localizer.get("MENU_HELP")} : new String[]{Localizer.get("MENU_1SUIT"), Localizer.get("MENU_2SUIT"), Localizer.get("MENU_4SUIT"), Localizer.get("MENU_STAT"), this.soundLabel(), Localizer.get("MENU_HELP")};
                if (MenuScreen.soundController.isValidIndex(10) && MenuScreen.soundController.currentIndex() != 10) {
                    MenuScreen.soundController.stopCurrent();
                    MenuScreen.soundController.playIndex(10, -1);
                }
                this.showMenu(6, Localizer.get("GAME_3"), items, new String[]{Localizer.get("OK"), Localizer.get("BACK")});
                break;
            }
            case 3: {
                final String[] items = MenuScreen.hasSavedKlondike ? new String[]{Localizer.get("MENU_CONT"), Localizer.get("MENU_1CARD"), Localizer.get("MENU_3CARD"), Localizer.get("MENU_STAT"), this.soundLabel(), Localizer.get("MENU_HELP")} : new String[]{Localizer.get("MENU_1CARD"), Localizer.get("MENU_3CARD"), Localizer.get("MENU_STAT"), this.soundLabel(), Localizer.get("MENU_HELP")};
                if (MenuScreen.soundController.isValidIndex(14) && MenuScreen.soundController.currentIndex() != 14) {
                    MenuScreen.soundController.stopCurrent();
                    MenuScreen.soundController.playIndex(14, -1);
                }
                this.showMenu(13, Localizer.get("GAME_4"), items, new String[]{Localizer.get("OK"), Localizer.get("BACK")});
                break;
            }
            // The system menu array is sized in a first pass and filled in a second, so both
            // passes must test the same conditions. Example: a non-debug, single-language build
            // with ads has the 4 fixed entries plus NO_ADV, which is 5.
            case 4: {
                final boolean isDebug = LicenseCache.isDebug();
                int menuSize = Localizer.isMultiLanguage() ? 5 : 4;
                if (isDebug && !isBlank(GameSettings.instance.getDiscussUrl())) {
                    ++menuSize;
                }
                if (isDebug && MenuScreen.moreGamesEnabled && !isBlank(GameSettings.instance.getMoreGamesUrl())) {
                    ++menuSize;
                }
                if (!MenuScreen.noAdsMode && GameSettings.isAdEnabled(0)) {
                    ++menuSize;
                }
                if (isDebug && !isBlank(GameSettings.instance.getSocialUrl(0))) {
                    ++menuSize;
                }
                if (isDebug && !isBlank(GameSettings.instance.getSocialUrl(1))) {
                    ++menuSize;
                }
                if (isDebug && !isBlank(GameSettings.instance.getSocialUrl(2))) {
                    ++menuSize;
                }
                // Fill order has to match the index mapping in onSoftKey case 3: optional link
                // entries, NO_ADV, the four fixed entries, then discuss and language.
                final String[] menuItems = new String[menuSize];
                int idx = 0;
                if (isDebug && MenuScreen.moreGamesEnabled && !isBlank(GameSettings.instance.getMoreGamesUrl())) {
                    menuItems[idx++] = Localizer.get("MENU_MOREGAMES");
                }
                if (isDebug && !isBlank(GameSettings.instance.getSocialUrl(0))) {
                    menuItems[idx++] = "VKONTAKTE";
                }
                if (isDebug && !isBlank(GameSettings.instance.getSocialUrl(1))) {
                    menuItems[idx++] = "FACEBOOK";
                }
                if (isDebug && !isBlank(GameSettings.instance.getSocialUrl(2))) {
                    menuItems[idx++] = "TWITTER";
                }
                if (!MenuScreen.noAdsMode && GameSettings.isAdEnabled(0)) {
                    menuItems[idx++] = Localizer.get("NO_ADV");
                }
                menuItems[idx++] = this.soundLabel();
                menuItems[idx++] = Localizer.get("SYS_CARD_BACK");
                menuItems[idx++] = Localizer.get("SYS_GAME_BACK");
                menuItems[idx++] = Localizer.get("MENU_ABOUT");
                if (isDebug && !isBlank(GameSettings.instance.getDiscussUrl())) {
                    menuItems[idx++] = Localizer.get("SYS_DISCUSS");
                }
                if (Localizer.isMultiLanguage()) {
                    menuItems[idx++] = Localizer.get("LNG");
                }
                this.showMenu(3, Localizer.get("SYS_MENU"), menuItems, new String[]{Localizer.get("OK"), Localizer.get("BACK")});
                break;
            }
        }
        // Music is restarted only after coming back from a game, as flagged by the in-game menu
        // and dialog 8.
        if (MenuScreen.returnedFromGame) {
            GameMidlet.startBackgroundMusic();
        }
    }

    /**
     * Formats GAME_STAT_<n> with counters from GameSettings slots 4–27 and shows the result as
     * text panel 10. For the games with nine values the slots are read as 4, 7, 10, 5, 8, 11, 6,
     * 9, 12 (and 15 onwards in the same way), so the template gets the first counter of each group
     * of three, then the second, then the third.
     */
    private void showStats(final int gameId) {
        String template = Localizer.get("GAME_STAT_" + (gameId + 1));
        Object[] args = null;
        final int[] settings = GameSettings.instance.getValues();
        switch (gameId) {
            case 0: {
                args = new Object[]{new Integer(settings[4]), new Integer(settings[7]), new Integer(settings[10]), new Integer(settings[5]), new Integer(settings[8]), new Integer(settings[11]), new Integer(settings[6]), new Integer(settings[9]), new Integer(settings[12])};
                break;
            }
            case 1: {
                args = new Object[]{new Integer(settings[13]), new Integer(settings[14])};
                break;
            }
            case 2: {
                args = new Object[]{new Integer(settings[15]), new Integer(settings[18]), new Integer(settings[21]), new Integer(settings[16]), new Integer(settings[19]), new Integer(settings[22]), new Integer(settings[17]), new Integer(settings[20]), new Integer(settings[23])};
                break;
            }
            case 3: {
                args = new Object[]{new Integer(settings[24]), new Integer(settings[25]), new Integer(settings[26]), new Integer(settings[27])};
                break;
            }
        }
        final String header = Localizer.get("GAME_" + (gameId + 1));
        template = BitmapFont.format(template, args);
        final Vector body = MenuScreen.font.wrapText(template, MenuScreen.layoutBounds[2]);
        this.showListPanel(10, header, body, new String[]{Localizer.get("OK")});
    }

    /**
     * Flips sound, rebuilds the menu the toggle came from so its label changes, and puts the
     * selection back on the toggle row. offsetX arrives as an absolute index, and for game menus
     * without a save onSoftKey has already added one, which is removed here. Example: openMenu(2)
     * without a save, toggle at row 4 with no scroll: offsetX became 5, targetIndex goes back to
     * 4.
     */
    private void toggleSound(int configIndex) {
        if (SoundPlayer.enabled) {
            MenuScreen.soundController.stopCurrent();
        }
        SoundPlayer.enabled = !SoundPlayer.enabled;
        int targetIndex = this.offsetX;
        int savedScroll = this.scrollOffset;
        switch (configIndex) {
            // System menu: switching sound on starts the main-menu track (index 12) unless
            // something is already playing.
            case 3: {
                if (SoundPlayer.enabled && !MenuScreen.soundController.isPlaying()) {
                    MenuScreen.soundController.playIndex(12, -1);
                }
                this.openMenu(4);
                break;
            }
            case 4: {
                if (!MenuScreen.hasSavedMines) {
                    --targetIndex;
                }
                this.openMenu(0);
                break;
            }
            case 5: {
                if (!MenuScreen.hasSavedFreeCell) {
                    --targetIndex;
                }
                this.openMenu(1);
                break;
            }
            case 6: {
                if (!MenuScreen.hasSavedSuit) {
                    --targetIndex;
                }
                this.openMenu(2);
                break;
            }
            case 13: {
                if (!MenuScreen.hasSavedKlondike) {
                    --targetIndex;
                }
                this.openMenu(3);
                break;
            }
            // In-game menu: with musicOnly, switching sound on also calls panel.resume.
            case 7: {
                this.showGameMenu();
                if (SoundPlayer.enabled && MenuScreen.musicOnly && this.panel != null) {
                    this.panel.resume();
                    break;
                }
                break;
            }
        }
        this.scrollOffset = savedScroll;
        this.offsetX = targetIndex - this.scrollOffset;
        // The rebuild reset scrolling, so the saved scroll is restored above; configIndex is
        // reused here as the row pitch (font height plus extraSpacing), and the cursor goes to the
        // middle of the restored row.
        configIndex = MenuScreen.font.getImageHeight() + this.extraSpacing;
        this.setCursorPosition(this.screenWidth >> 1, (configIndex >> 1) + (this.firstItemY + this.offsetX * configIndex));
    }

    /**
     * Writes noAdsMode as one boolean into record 1 of the store named saveKey, adding the record
     * on the first save. Any failure is ignored and leaves the stored value as it was; streams and
     * store are closed only if the store was opened.
     */
    public static void saveOptions() {
        synchronized (MenuScreen.lock) {
            DataOutputStream outputStream = null;
            ByteArrayOutputStream bytes = null;
            RecordStore store = null;
            try {
                store = RecordStore.openRecordStore(MenuScreen.saveKey, true);
                bytes = new ByteArrayOutputStream();
                outputStream = new DataOutputStream(bytes);
                outputStream.writeBoolean(MenuScreen.noAdsMode);
                final byte[] data = bytes.toByteArray();
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } catch (Exception ex) {
            } finally {
                if (store != null) {
                    try {
                        store.closeRecordStore();
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        if (bytes != null) {
                            bytes.close();
                        }
                    } catch (Exception ex) {
                    }
                }
                System.gc();
            }
        }
    }

    /**
     * Reads that record back; when the store or record is missing, the exception is swallowed and
     * noAdsMode and showMoreGames keep their current values. On success showMoreGames becomes the
     * opposite of noAdsMode.
     */
    public static void loadOptions() {
        synchronized (MenuScreen.lock) {
            DataInputStream inputStream = null;
            ByteArrayInputStream bytes = null;
            RecordStore store = null;
            try {
                store = RecordStore.openRecordStore(MenuScreen.saveKey, false);
                bytes = new ByteArrayInputStream(store.getRecord(1));
                inputStream = new DataInputStream(bytes);
                MenuScreen.noAdsMode = inputStream.readBoolean();
                MenuScreen.showMoreGames = !MenuScreen.noAdsMode;
            } catch (Exception ex) {
            } finally {
                if (store != null) {
                    try {
                        store.closeRecordStore();
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (bytes != null) {
                            bytes.close();
                        }
                    } catch (Exception ex) {
                    }
                }
                System.gc();
            }
        }
    }

    /**
     * LicenseCache mode 1; in this mode run shows the ANDR_IA_MSG notice (dialog 21) unless ads
     * are off, and showMessage attaches or stops Cleanup view 0.
     */
    public static final boolean isSandboxed() {
        return LicenseCache.getMode() == 1;
    }

    /**
     * Reads a boolean setting whose key is built from the keyName bytes, false when absent;
     * checkLicense branches on it.
     */
    public static final boolean isLocalized() {
        return Localizer.getBoolean(new String(MenuScreen.keyName), false);
    }

    int getDownHeight() {
        return this.downHeight;
    }

    /**
     * Handles a dialog result according to lastAction: -1 is confirm (left soft key, fire or tap),
     * -2 is back (right soft key), and -3, meaning no command this pass, returns at once. For
     * menus, offsetX is already the absolute row index when this runs. Touch events are cleared at
     * the end so that leftovers from this press are not read by the next dialog.
     */
    void onSoftKey(final int key) {
        if (key == -3) {
            return;
        }
        switch (this.lastAction) {
            // Answer to the opening sound question: YES switches sound on, then the main menu
            // opens.
            case 0: {
                SoundPlayer.enabled = key == -1;
                this.showMainMenu();
                GameMidlet.debugMode = true;
                break;
            }
            // Menu from openMenu(2): rows 0–3 start SpiderGameScreen with the row as argument (0
            // being the MENU_CONT row), 4 shows stats, 5 toggles sound and 6 shows help.
            case 6: {
                if (key == -1) {
                    if (!MenuScreen.hasSavedSuit) {
                        ++this.offsetX;
                    }
                    switch (this.offsetX) {
                        case 0:
                        case 1:
                        case 2:
                        case 3: {
                            (this.panel = new SpiderGameScreen(this, this.heading)).start(this.offsetX);
                            this.noAction = 2;
                            break;
                        }
                        case 4: {
                            this.showStats(2);
                            break;
                        }
                        case 5: {
                            this.toggleSound(6);
                            break;
                        }
                        case 6: {
                            this.showHelp(2);
                            break;
                        }
                    }
                } else if (key == -2) {
                    this.showMainMenu();
                }
                break;
            }
            // Menu from openMenu(1): rows 0–1 start SolitaireGame, 2 stats, 3 sound, 4 help.
            case 5: {
                if (key == -1) {
                    if (!MenuScreen.hasSavedFreeCell) {
                        ++this.offsetX;
                    }
                    switch (this.offsetX) {
                        case 0:
                        case 1: {
                            (this.panel = new SolitaireGame(this, this.heading)).start(this.offsetX);
                            this.noAction = 2;
                            break;
                        }
                        case 2: {
                            this.showStats(1);
                            break;
                        }
                        case 3: {
                            this.toggleSound(5);
                            break;
                        }
                        case 4: {
                            this.showHelp(1);
                            break;
                        }
                    }
                } else if (key == -2) {
                    this.showMainMenu();
                }
                break;
            }
            // Menu from openMenu(3): rows 0–2 start FreeCellScreen, 3 stats, 4 sound, 5 help.
            case 13: {
                if (key == -1) {
                    if (!MenuScreen.hasSavedKlondike) {
                        ++this.offsetX;
                    }
                    switch (this.offsetX) {
                        case 0:
                        case 1:
                        case 2: {
                            (this.panel = new FreeCellScreen(this, this.heading)).start(this.offsetX);
                            this.noAction = 2;
                            break;
                        }
                        case 3: {
                            this.showStats(3);
                            break;
                        }
                        case 4: {
                            this.toggleSound(13);
                            break;
                        }
                        case 5: {
                            this.showHelp(3);
                            break;
                        }
                    }
                } else if (key == -2) {
                    this.showMainMenu();
                }
                break;
            }
            // Menu from openMenu(0): rows 0–4 start MineSweeperScreen. Example: without a save,
            // MENU_BEGINER is row 0, which becomes 1 and gives start(1); with a save the same
            // entry is row 1 directly.
            case 4: {
                if (key == -1) {
                    if (!MenuScreen.hasSavedMines) {
                        ++this.offsetX;
                    }
                    switch (this.offsetX) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4: {
                            (this.panel = new MineSweeperScreen(this, this.heading)).start(this.offsetX);
                            this.noAction = 2;
                            break;
                        }
                        case 5: {
                            this.showStats(0);
                            break;
                        }
                        case 6: {
                            this.toggleSound(4);
                            break;
                        }
                        case 7: {
                            this.showHelp(0);
                            break;
                        }
                    }
                } else if (key == -2) {
                    this.showMainMenu();
                }
                break;
            }
            // Dialog 17 returns to the system menu whichever key is pressed.
            case 17: {
                if (key == -1) {
                    this.openMenu(4);
                    break;
                }
                if (key == -2) {
                    this.openMenu(4);
                    break;
                }
                break;
            }
            // Support question: YES exits and opens the support URL, BACK returns to the system
            // menu.
            case 15: {
                if (key == -1) {
                    this.requestExit(GameSettings.instance.getSupportUrl());
                    break;
                }
                if (key == -2) {
                    this.openMenu(4);
                    break;
                }
                break;
            }
            // Quit confirmation: YES closes any running panel before exiting; NO returns to the
            // in-game menu when a game is open, otherwise to the main menu.
            case 2: {
                if (key == -1) {
                    if (this.panel != null) {
                        this.panel.close();
                        this.panel = null;
                    }
                    this.requestExit(null);
                    break;
                }
                if (key == -2) {
                    if (this.panel != null) {
                        this.showGameMenu();
                        break;
                    }
                    this.showMainMenu();
                    break;
                }
                break;
            }
            // About box: with extraLabels set, YES runs the action in slots 2 and 3 when both are
            // present, and either key then exits, opening slot 4 if it holds a URL. Otherwise the
            // right key opens the support question when a support URL is configured.
            case 9: {
                if (this.extraLabels != null) {
                    if (key == -1 && this.extraLabels[2] != null && this.extraLabels[3] != null) {
                        SdkUtils.performAction(this.extraLabels[2], this.extraLabels[3]);
                    }
                    this.requestExit(this.extraLabels[4]);
                    break;
                }
                if (key == -2 && GameSettings.instance.getSupportUrl() != null) {
                    this.showListPanel(15, Localizer.get("SYS_SUPPORT"), MenuScreen.font.wrapText(Localizer.get("SUPPORTQ"), MenuScreen.layoutBounds[4]), new String[]{Localizer.get("OK"), Localizer.get("BACK")});
                    break;
                }
                // otherwise handled like the plain message box below
            }
            // Stats panel, and the About box without extraLabels: OK reopens the menu recorded in
            // menuIndex.
            case 10: {
                if (key == -1) {
                    this.openMenu(this.menuIndex);
                    break;
                }
                break;
            }
            // Help panel: when it was opened from inside a game (previousState 2), the game
            // resumes; otherwise the game's menu reopens.
            case 11: {
                if (key == -1) {
                    if (this.previousState == 2) {
                        this.noAction = 2;
                        this.panel.update();
                        break;
                    }
                    this.openMenu(this.menuIndex);
                    break;
                }
                break;
            }
            // Main menu: confirming with the left soft key (lastCommand 12, label MENU) opens the
            // system menu, while fire or a tap on a tile opens that game's menu through
            // openMenu(offsetX); the right key (QUIT) asks for confirmation.
            case 1: {
                if (key == -1) {
                    if (this.lastCommand == 12) {
                        this.openMenu(4);
                        break;
                    }
                    this.openMenu(this.offsetX);
                    break;
                }
                if (key == -2) {
                    this.showListPanel(2, null, MenuScreen.font.wrapText(Localizer.get("ENDQ"), MenuScreen.layoutBounds[4]), new String[]{Localizer.get("YES"), Localizer.get("NO")});
                    break;
                }
                break;
            }
            // Discuss question: the system menu is rebuilt first so it is current if the URL does
            // not open or the application keeps running; under patchZero a successful open exits.
            case 19: {
                if (key == -1) {
                    this.openMenu(4);
                    if (SdkUtils.openUrl(GameSettings.instance.getDiscussUrl()) && MenuScreen.patchZero) {
                        this.requestExit(null);
                        break;
                    }
                    break;
                } else if (key == -2) {
                    this.openMenu(4);
                    break;
                }
                break;
            }
            // Background chooser: MORE cycles settings slot 2 through 0–4 and redraws backBuffer
            // at once; BACK saves the settings.
            case 14: {
                if (key == -1) {
                    ++GameSettings.instance.getValues()[2];
                    if (GameSettings.instance.getValues()[2] >= 5) {
                        GameSettings.instance.getValues()[2] = 0;
                    }
                    this.reloadBackground();
                    break;
                }
                if (key == -2) {
                    GameSettings.instance.save();
                    this.openMenu(4);
                    break;
                }
                break;
            }
            // Card-back chooser: MORE cycles slot 3 through 0–6 and reloads the preview; BACK
            // saves.
            case 16: {
                if (key == -1) {
                    ++GameSettings.instance.getValues()[3];
                    if (GameSettings.instance.getValues()[3] >= 7) {
                        GameSettings.instance.getValues()[3] = 0;
                    }
                    this.loadCardBack();
                    break;
                }
                if (key == -2) {
                    GameSettings.instance.save();
                    this.openMenu(4);
                    break;
                }
                break;
            }
            // In-game menu, which has only OK, so -2 is ignored. Rows: 0 continue, 1 new game, 2
            // restart, 3 sound, 4 help, 5 back to the game's menu, 6 quit.
            case 7: {
                if (key == -2) {
                    break;
                }
                switch (this.offsetX) {
                    case 0: {
                        this.panel.update();
                        this.noAction = 2;
                        break;
                    }
                    case 1: {
                        // For the panel with state 0, level 4 is started afresh with start(4);
                        // every other case uses restart(0).
                        if (this.panel.state == 0 && ((MineSweeperScreen) this.panel).getLevel() == 4) {
                            this.panel.start(4);
                        } else {
                            this.panel.restart(0);
                        }
                        this.noAction = 2;
                        break;
                    }
                    case 2: {
                        this.panel.restart(1);
                        this.noAction = 2;
                        break;
                    }
                    case 3: {
                        this.toggleSound(7);
                        break;
                    }
                    case 4: {
                        // panel.state serves as the game id here and in openMenu, in openMenu's
                        // order 0–3.
                        this.showHelp(this.panel.state);
                        break;
                    }
                    // Leaving to the menu: previousState 3 makes drawMenu use backBuffer instead
                    // of the game backdrop. The game's saved flag is set so its menu offers
                    // MENU_CONT, except for a state-0 panel that reports isOver. panel is cleared
                    // only after openMenu has read its state.
                    case 5: {
                        this.previousState = 3;
                        this.panel.close();
                        if (this.panel.state == 1) {
                            MenuScreen.hasSavedFreeCell = true;
                        } else if (this.panel.state == 2) {
                            MenuScreen.hasSavedSuit = true;
                        } else if (this.panel.state == 3) {
                            MenuScreen.hasSavedKlondike = true;
                        } else if (this.panel.state == 0) {
                            if (!((MineSweeperScreen) this.panel).isOver()) {
                                MenuScreen.hasSavedMines = true;
                            } else {
                                MenuScreen.hasSavedMines = false;
                            }
                        }
                        MenuScreen.returnedFromGame = true;
                        this.openMenu(this.panel.state);
                        this.panel = null;
                        break;
                    }
                    case 6: {
                        this.showListPanel(2, null, MenuScreen.font.wrapText(Localizer.get("ENDQ"), MenuScreen.layoutBounds[4]), new String[]{Localizer.get("YES"), Localizer.get("NO")});
                        break;
                    }
                }
                break;
            }
            // Dialog 8, YES: the game is closed and reset, its saved flag cleared, and its menu
            // shown without MENU_CONT.
            case 8: {
                if (key == -1) {
                    this.previousState = 3;
                    this.panel.close();
                    this.panel.reset();
                    if (this.panel.state == 1) {
                        MenuScreen.hasSavedFreeCell = false;
                    } else if (this.panel.state == 2) {
                        MenuScreen.hasSavedSuit = false;
                    } else if (this.panel.state == 3) {
                        MenuScreen.hasSavedKlondike = false;
                    } else if (this.panel.state == 0) {
                        MenuScreen.hasSavedMines = false;
                    }
                    MenuScreen.returnedFromGame = true;
                    this.openMenu(this.panel.state);
                    this.panel = null;
                    break;
                }
                break;
            }
            // Sandbox notice at startup: OK goes on to the language prompt on a first
            // multi-language launch, otherwise to the sound question; QUIT exits.
            case 21: {
                if (key == -1) {
                    if (Localizer.isMultiLanguage() && MenuScreen.showLanguagePrompt) {
                        this.showLanguageMenu();
                    } else {
                        this.showListPanel(0, Localizer.get("SND"), MenuScreen.font.wrapText(Localizer.get("SNDQ"), MenuScreen.layoutBounds[4]), new String[]{Localizer.get("YES"), Localizer.get("NO")});
                    }
                } else if (key == -2) {
                    this.requestExit(null);
                }
                break;
            }
            // System menu; the row order is the one built by openMenu(4).
            case 3: {
                if (key == -1) {
                    final boolean isDebug = LicenseCache.isDebug();
                    // map the visible row back to the full list, skipping entries that were not shown
                    int adjusted = this.offsetX;
                    // Example with no optional entries: the sound row 0 becomes 1, 2, 3, 4 and
                    // then 5 through the five checks, reaching case 5. Each check after the first
                    // applies only once adjusted has passed that entry's position.
                    if (!isDebug || !MenuScreen.moreGamesEnabled || isBlank(GameSettings.instance.getMoreGamesUrl())) {
                        ++adjusted;
                    }
                    if (adjusted > 0 && (isBlank(GameSettings.instance.getSocialUrl(0)) || !isDebug)) {
                        ++adjusted;
                    }
                    if (adjusted > 1 && (isBlank(GameSettings.instance.getSocialUrl(1)) || !isDebug)) {
                        ++adjusted;
                    }
                    if (adjusted > 2 && (isBlank(GameSettings.instance.getSocialUrl(2)) || !isDebug)) {
                        ++adjusted;
                    }
                    if (adjusted > 3 && (MenuScreen.noAdsMode || !GameSettings.isAdEnabled(0))) {
                        ++adjusted;
                    }
                    // A row value of -100 goes straight to entry 8, the About box: 100 / 10 - 2 =
                    // 8.
                    switch ((this.offsetX == -100) ? (-this.offsetX / 10 - 2) : adjusted) {
                        case 0: {
                            // A successful open returns before touch events are cleared; under
                            // patchZero the application also exits.
                            if (SdkUtils.openUrl(GameSettings.instance.getMoreGamesUrl())) {
                                if (MenuScreen.patchZero) {
                                    this.requestExit(null);
                                }
                                return;
                            }
                            break;
                        }
                        case 1: {
                            if (!isBlank(GameSettings.instance.getSocialUrl(0)) && SdkUtils.openUrl(GameSettings.instance.getSocialUrl(0)) && MenuScreen.patchZero) {
                                this.requestExit(null);
                            }
                            break;
                        }
                        case 2: {
                            if (!isBlank(GameSettings.instance.getSocialUrl(1)) && SdkUtils.openUrl(GameSettings.instance.getSocialUrl(1)) && MenuScreen.patchZero) {
                                this.requestExit(null);
                            }
                            break;
                        }
                        case 3: {
                            if (!isBlank(GameSettings.instance.getSocialUrl(2)) && SdkUtils.openUrl(GameSettings.instance.getSocialUrl(2)) && MenuScreen.patchZero) {
                                this.requestExit(null);
                            }
                            break;
                        }
                        // NO_ADV entry: passes setting 0 to the Initializer view of GameSettings.
                        case 4: {
                            ((Initializer) GameSettings.instance).applySetting(0);
                            break;
                        }
                        case 5: {
                            this.toggleSound(3);
                            break;
                        }
                        // The preview is loaded before the dialog opens, because the dialog draws
                        // cardBackImage above its text.
                        case 6: {
                            this.loadCardBack();
                            this.showListNoCenter(16, Localizer.get("SYS_CARD_BACK"), MenuScreen.font.wrapText(Localizer.get("CHOOSE_CARD_BACK"), MenuScreen.layoutBounds[4]), new String[]{Localizer.get("MORE"), Localizer.get("BACK")}, false);
                            break;
                        }
                        case 7: {
                            this.showListNoCenter(14, Localizer.get("SYS_GAME_BACK"), MenuScreen.font.wrapText(Localizer.get("CHOOSE_BACK"), MenuScreen.layoutBounds[4]), new String[]{Localizer.get("MORE"), Localizer.get("BACK")}, false);
                            break;
                        }
                        // About: a custom message in extraLabels (title in slot 0, text in slot 1)
                        // replaces the standard text, with YES/NO buttons when slots 2 and 3 hold
                        // an action.
                        case 8: {
                            if (this.extraLabels != null && this.extraLabels[1] != null) {
                                final String[] buttons = (this.extraLabels[2] != null && this.extraLabels[3] != null) ? new String[]{Localizer.get("YES"), Localizer.get("NO")} : new String[]{Localizer.get("OK")};
                                this.showListPanel(9, this.extraLabels[0], MenuScreen.font.wrapText(this.extraLabels[1], MenuScreen.layoutBounds[4]), buttons);
                                break;
                            }
                            final String vendor = Localizer.get("PROVID");
                            // Standard text: GameMidlet.version, followed by PROVID in brackets
                            // when present and by the tamper suffix, is formatted into ABOUT,
                            // while the trial suffix is added to the template.
                            String vendorLabel = GameMidlet.version;
                            if (vendor != null) {
                                vendorLabel = vendorLabel + " (" + vendor + ")";
                            }
                            String aboutText = BitmapFont.format(Localizer.get("ABOUT") + trialSuffix(), new Object[]{vendorLabel + tamperSuffix()});
                            if (this.getWidth() == 320) {
                                // insert a '$' marker right after the support address prefix on 320 px wide screens
                                int split = aboutText.indexOf("SUPPORT@");
                                // The upper-case and lower-case forms have the same length, so
                                // "support@".length() places the marker correctly for either
                                // match.
                                if (split == -1) {
                                    split = aboutText.indexOf("support@");
                                }
                                if (split > -1) {
                                    aboutText = aboutText.substring(0, split + "support@".length()) + "$" + aboutText.substring(split + "support@".length());
                                }
                            }
                            // The SYS_SUPPORT button appears only when a support URL is
                            // configured, the same check dialog 9 makes before offering the
                            // support question.
                            this.showListPanel(9, Localizer.get("MENU_ABOUT"), MenuScreen.font.wrapText(aboutText, MenuScreen.layoutBounds[4]), (GameSettings.instance.getSupportUrl() != null) ? new String[]{Localizer.get("OK"), Localizer.get("SYS_SUPPORT")} : new String[]{Localizer.get("OK")});
                            break;
                        }
                        // Row 9 is the discuss entry when a discuss URL exists; without one, the
                        // language entry moves up to this row.
                        case 9: {
                            final String discuss = GameSettings.instance.getDiscussUrl();
                            if (discuss != null && discuss.length() > 0) {
                                this.showListPanel(19, Localizer.get("SYS_DISCUSS"), MenuScreen.font.wrapText(Localizer.get("DISCUSSQ"), MenuScreen.layoutBounds[4]), new String[]{Localizer.get("YES"), Localizer.get("NO")});
                                break;
                            }
                            this.showLanguageMenu();
                            break;
                        }
                        case 10: {
                            this.showLanguageMenu();
                            break;
                        }
                    }
                } else if (key == -2) {
                    this.showMainMenu();
                }
                break;
            }
            // Language list: a changed choice is stored in settings slot 1 and applied, and the
            // settings are saved either way. On first launch the sound question follows, otherwise
            // the main menu.
            case 12: {
                if (key == -1) {
                    if (this.offsetX != Localizer.getLanguageIndex()) {
                        GameSettings.instance.getValues()[1] = this.offsetX;
                        Localizer.setLanguage(this.offsetX);
                    }
                    GameSettings.instance.save();
                    if (MenuScreen.showLanguagePrompt) {
                        MenuScreen.showLanguagePrompt = false;
                        this.showListPanel(0, Localizer.get("SND"), MenuScreen.font.wrapText(Localizer.get("SNDQ"), MenuScreen.layoutBounds[4]), new String[]{Localizer.get("YES"), Localizer.get("NO")});
                        break;
                    }
                    this.showMainMenu();
                } else if (key == -2) {
                    this.openMenu(this.menuIndex);
                }
                break;
            }
        }
        TouchInput.clearEvents();
    }

    /**
     * Leaves the wrong-width notice (state 4) only for a portrait size (h > w): the state saved
     * when the notice appeared comes back, the new size is adopted, and a game is paused.
     */
    @Override
    public void setSize(final int w, final int h) {
        super.setSize(w, h);
        if (this.expectedWidth != -1 && this.noAction == 4 && h > w) {
            this.noAction = this.savedStateBeforeStart;
            this.screenWidth = w;
            this.screenHeight = h;
            this.loadingImage = null;
            if (this.noAction == 2 && this.panel != null) {
                this.panel.pause();
            }
        }
    }

    /**
     * Builds the dialog shown in state 3: currentAction 0 is a selectable menu and 1 a text panel,
     * and lastAction is the dialog id that onSoftKey dispatches on. When labels is given it is
     * copied into a new Vector, otherwise items is used as it is. The visible window and first row
     * position are computed here, and selection, scrolling and the frame counter are reset.
     */
    void showMessage(final int currentAction, final int lastAction, final String title, final Vector items, final String[] labels, final String[] buttons, final boolean wrapItems) {
        this.clearItems();
        this.wrapItems = wrapItems;
        this.currentAction = currentAction;
        this.lastAction = lastAction;
        this.heading = title;
        if (labels != null) {
            this.menuItems = new Vector();
            for (int i = 0; i < labels.length; ++i) {
                this.menuItems.addElement(labels[i]);
            }
        } else {
            this.menuItems = items;
        }
        // touch screens select plain list entries directly, so the left soft key is hidden there
        final boolean showLeftKey = !(this.touchEnabled && this.currentAction == 0 && this.lastAction != 1);
        // Only the first two buttons are used; a missing or null slot hides that key.
        this.softKeyLabels = new String[2];
        if (buttons != null) {
            if (showLeftKey) {
                this.softKeyLabels[0] = buttons[0];
            }
            if (buttons.length > 1) {
                this.softKeyLabels[1] = buttons[1];
            }
        }
        // Nested dialogs keep the state from before the first one, e.g. 2 for a dialog opened from
        // a running game.
        if (this.noAction != 3) {
            this.previousState = this.noAction;
        }
        this.scrollOffset = 0;
        this.itemCount = this.menuItems.size();
        // Menu layout example: a content height of 280 with a 10 px top image leaves 260; 40 px
        // rows fit 6, a 4-entry menu shows 4 and starts (260 - 160) / 2 = 50 px lower, at 10 + top
        // + 50.
        if (this.currentAction == 0) {
            this.itemHeight = this.menuImages[3].getHeight();
            final int inset = (this.menuImages[0] != null) ? this.menuImages[0].getHeight() : 0;
            final int usableHeight = MenuScreen.layoutBounds[3] - inset - inset;
            this.visibleCount = usableHeight / this.itemHeight;
            if (this.itemCount < this.visibleCount) {
                this.visibleCount = this.itemCount;
            }
            this.firstItemY = inset + MenuScreen.layoutBounds[1] + (usableHeight - this.visibleCount * this.itemHeight) / 2;
            // In sandbox mode the main menu (1) and system menu (3) attach Cleanup view 0 if it is
            // not attached yet; every other menu stops it.
            if (LicenseCache.getMode() == 1) {
                if (this.lastAction != 1 && this.lastAction != 3) {
                    Cleanup.stop(0);
                } else if (!Cleanup.isAttached(0)) {
                    Cleanup.attachView(0, 2, 2, 20);
                }
            }
        } else {
            if (LicenseCache.getMode() == 1) {
                Cleanup.stop(0);
            }
            // Text panels keep one font line free at the top and bottom; a text shorter than the
            // window is centred vertically instead.
            final int fontHeight = MenuScreen.font.getImageHeight();
            final int usableHeight = MenuScreen.layoutBounds[3] - fontHeight - fontHeight;
            this.visibleCount = usableHeight / fontHeight;
            this.firstItemY = MenuScreen.layoutBounds[1] + fontHeight;
            if (this.itemCount < this.visibleCount) {
                this.visibleCount = this.itemCount;
                this.firstItemY = (usableHeight - fontHeight * this.visibleCount) / 2 + MenuScreen.layoutBounds[1];
            }
        }
        // Scrolling is on only when there are more rows than fit; processInput ignores movement
        // keys in a text panel that is not scrollable.
        this.scrollable = (this.itemCount > this.visibleCount);
        this.noAction = 3;
        this.dirty = true;
        this.offsetX = 0;
        // The cursor starts on the first row, centred horizontally.
        this.setCursorPosition(this.screenWidth >> 1, this.firstItemY + (MenuScreen.font.getImageHeight() >> 1));
        MenuScreen.frameCounter = 0;
        TouchInput.clearEvents();
    }

    /**
     * Text panel with the framed background.
     */
    void showListPanel(final int stateId, final String title, final Vector items, final String[] buttons) {
        this.showMessage(1, stateId, title, items, null, buttons, true);
    }

    /**
     * Text panel whose frame is drawn only when flag is true.
     */
    void showListNoCenter(final int stateId, final String title, final Vector items, final String[] buttons, final boolean flag) {
        this.showMessage(1, stateId, title, items, null, buttons, flag);
    }

    /**
     * Selectable menu built from a label array.
     */
    void showMenu(final int stateId, final String title, final String[] items, final String[] buttons) {
        this.showMessage(0, stateId, title, null, items, buttons, true);
    }

    /**
     * Paints the current state. inputBusy is set meanwhile so runLoop does not tick, and it is
     * cleared in finally even when drawing throws or the canvas is null. States are drawn only
     * while LicenseCache.isReady() is false; after that, every paint passes the canvas to
     * LicenseCache.shutdown and advances frameCounter.
     */
    @Override
    public void drawContent(final Canvas canvas) {
        if (canvas == null) {
            MenuScreen.inputBusy = false;
            return;
        }
        try {
            if (!LicenseCache.isReady()) {
                if (this.noAction == -1) {
                    return;
                }
                MenuScreen.inputBusy = true;
                switch (this.noAction) {
                    case 0: {
                        // Until a size is known, the startup paint records getWidth and getHeight;
                        // run waits for this before anything else.
                        if (this.screenWidth == 0) {
                            SdkUtils.sleepQuietly(100L);
                            canvas.setColor(16777215);
                            canvas.fillRect(0, 0, 500, 500);
                            this.screenWidth = this.getWidth();
                            this.screenHeight = this.getHeight();
                            break;
                        }
                        break;
                    }
                    case 1: {
                        canvas.setColor(this.splashColor);
                        canvas.setClip(0, 0, this.screenWidth, this.screenHeight);
                        canvas.fillRect(0, 0, this.screenWidth, this.screenHeight);
                        if (MenuScreen.menuBackdrop != null) {
                            // Centred splashes are drawn at the middle of the screen, the others
                            // from the top centre.
                            if (this.splashCentered) {
                                canvas.drawImage(MenuScreen.menuBackdrop, this.screenWidth >> 1, this.screenHeight >> 1, 3);
                                break;
                            }
                            canvas.drawImage(MenuScreen.menuBackdrop, this.screenWidth >> 1, 0, 17);
                            break;
                        }
                        break;
                    }
                    case 2: {
                        if (this.panel != null) {
                            this.panel.render(canvas);
                            break;
                        }
                        break;
                    }
                    case 3: {
                        this.drawMenu(canvas);
                        break;
                    }
                    // Wrong-width notice: an RGB 192,192,192 fill with the "nor" image centred
                    // when it loaded.
                    case 4: {
                        canvas.setColor(192, 192, 192);
                        canvas.fillRect(0, 0, this.getWidth(), this.getHeight());
                        if (this.loadingImage != null) {
                            canvas.drawImage(this.loadingImage, this.getWidth() >> 1, this.getHeight() >> 1, 3);
                            break;
                        }
                        break;
                    }
                }
            }
            canvas.setClip(0, 0, this.screenWidth, this.screenHeight);
            LicenseCache.shutdown(canvas);
            ++MenuScreen.frameCounter;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            MenuScreen.inputBusy = false;
        }
    }

    /**
     * Draws the right soft-key tab and label. The key is widened to the other label when that one
     * is wider but not over maxButtonWidth (half the screen less half the down sprite's height
     * less 10), then padded by 4 px; touch screens enforce 60 px below 320 px width and 75 px from
     * 352 px. Example: OK (16 px) and BACK (36 px) on a 240 px touch screen give 40, raised to 60.
     */
    public void drawRightSoftKey(final Canvas canvas, final String text, final String otherText) {
        if (text == null) {
            return;
        }
        final int maxButtonWidth = (this.getWidth() >> 1) - (this.downSprite.getHeight() >> 1) - 10;
        final int labelWidth = MenuScreen.font.getStringWidth(text);
        int textWidth = labelWidth;
        if (otherText != null) {
            final int otherWidth = MenuScreen.font.getStringWidth(otherText);
            if (otherWidth > textWidth && otherWidth <= maxButtonWidth) {
                textWidth = otherWidth;
            }
        }
        textWidth += 4;
        if (this.touchEnabled && this.screenWidth < 320 && textWidth < 60) {
            textWidth = 60;
        }
        if (this.touchEnabled && this.screenWidth >= 352 && textWidth < 75) {
            textWidth = 75;
        }
        // With native fonts the tab is a filled box with a two-line border instead of sprites.
        if (BitmapFont.useNativeFont) {
            canvas.setColor(0);
            canvas.fillRect(this.screenWidth - textWidth - 2, this.screenHeight - this.downHeight, textWidth + 2, this.downHeight);
            canvas.setColor(15245902);
            canvas.drawLine(this.screenWidth, this.screenHeight - this.downHeight - 1, this.screenWidth - textWidth - 1, this.screenHeight - this.downHeight - 1);
            canvas.drawLine(this.screenWidth - textWidth - 1, this.screenHeight - this.downHeight - 1, this.screenWidth - textWidth - 1, this.screenHeight);
        } else {
            // Sprite tab: tiles run from the tab's left edge, pushed further left by half the down
            // sprite when down_l exists, to the screen edge; then only the left half of the down
            // sprite is drawn, clipped to downHalfWidth, and the optional down_l image last.
            int capWidth = 0;
            if (this.downLeftSprite != null) {
                capWidth = this.downHalfWidth;
            }
            for (int x = this.screenWidth - textWidth - capWidth; x < this.screenWidth; x += this.downTileWidth) {
                canvas.drawImage(this.downTileSprite, x, this.screenHeight, 36);
            }
            canvas.setClip(this.screenWidth - textWidth - this.downHalfWidth, this.screenHeight - this.downHeight, this.downHalfWidth, this.downHeight);
            canvas.drawImage(this.downSprite, this.screenWidth - textWidth - this.downHalfWidth, this.screenHeight, 36);
            canvas.setClip(0, 0, this.screenWidth, this.screenHeight);
            if (this.downLeftSprite != null) {
                canvas.drawImage(this.downLeftSprite, this.screenWidth - textWidth - this.downHalfWidth, this.screenHeight, 40);
            }
        }
        // On screens 480 px or wider the label baseline sits 10 px below the tile's centre plus
        // half a font height, capped 2 px above the bottom; narrower screens use the last pixel
        // row.
        if (this.screenWidth >= 480) {
            this.softKeyY = this.screenHeight - (this.downTileSprite.getHeight() >> 1) + (MenuScreen.font.getImageHeight() >> 1) + 10;
            if (this.softKeyY > this.screenHeight - 2) {
                this.softKeyY = this.screenHeight - 2;
            }
        } else {
            this.softKeyY = this.screenHeight - 1;
        }
        // Centres the label inside the widened button: x = screenWidth - (textWidth - labelWidth)
        // / 2 - 2.
        MenuScreen.font.drawString(canvas, text, this.screenWidth - (textWidth - labelWidth) / 2 - 2, this.softKeyY, 40);
    }

    /**
     * Only the first URL given is kept; clearing running ends runLoop after the current step, and
     * run's finally block then opens exitUrl.
     */
    void requestExit(final String url) {
        if (this.exitUrl == null) {
            this.exitUrl = url;
        }
        MenuScreen.running = false;
    }

    /**
     * Records gameId in menuIndex for the way back and shows GAME_HLP_<id+1>, the _HS variant when
     * musicFlagOne is set.
     */
    public void showHelp(final int gameId) {
        this.menuIndex = gameId;
        final String title = Localizer.get("GAME_" + (gameId + 1));
        final String hint = Localizer.get("GAME_HLP_" + (gameId + 1) + (MenuScreen.musicFlagOne ? "_HS" : ""));
        final Vector body = MenuScreen.font.wrapText(hint, MenuScreen.layoutBounds[4]);
        this.showListPanel(11, title, body, new String[]{Localizer.get("OK")});
    }

    void setCursorPosition(final int x, final int y) {
        MenuScreen.cursorX = x;
        MenuScreen.cursorY = y;
    }

    /**
     * Draws the open dialog: background, heading and both soft keys, then the main-menu tile grid,
     * a menu list or a framed text panel, and finally clears dirty.
     */
    void drawMenu(final Canvas canvas) {
        int spacing = MenuScreen.font.getImageHeight();
        if (this.currentAction == 0) {
            spacing += this.extraSpacing;
        }
        canvas.setColor(3604480);
        // Dialogs opened from a game draw over menuBackdrop, except help (11) and About (9), which
        // use backBuffer.
        if (this.previousState == 2 && this.lastAction != 11 && this.lastAction != 9) {
            canvas.drawImage(MenuScreen.menuBackdrop, 0, 0, 20);
        } else {
            canvas.drawImage(MenuScreen.backBuffer, 0, 0, 20);
        }
        if (this.heading != null) {
            this.currentTitle = this.heading;
            // On touch builds the main menu shows GNAME in place of the heading.
            if (this.lastAction == 1 && this.gameTitleOverride != null) {
                this.currentTitle = this.gameTitleOverride;
            }
            if (this.screenWidth >= 480) {
                MenuScreen.font.drawString(canvas, this.currentTitle, this.screenWidth >> 1, (MenuScreen.topBarHeight >> 1) - (MenuScreen.font.getImageHeight() >> 1), 17);
            } else {
                MenuScreen.font.drawString(canvas, this.currentTitle, this.screenWidth >> 1, 0, 17);
            }
        }
        this.drawLeftSoftKey(canvas, this.softKeyLabels[0], this.softKeyLabels[1]);
        this.drawRightSoftKey(canvas, this.softKeyLabels[1], this.softKeyLabels[0]);
        // Main menu: four tiles cut from one strip in menuIcon. Tile i is clipped to its own width
        // while the strip is shifted left by the widths of the tiles before it; tiles 0 and 1 sit
        // a quarter down the content area, 2 and 3 three quarters down, and odd tiles move to the
        // right half. The selected tile, or every tile on touch screens, shows the strip's lower
        // half.
        if (this.lastAction == 1) {
            for (int i = 0; i < 4; ++i) {
                int iconX = this.iconOffsets[i] + ((this.screenWidth >> 2) - (this.iconWidths[i] >> 1));
                int dx = 0;
                int iconY;
                if (i < 2) {
                    iconY = MenuScreen.layoutBounds[1] + (MenuScreen.layoutBounds[3] >> 2) - (this.iconHalfHeight >> 1);
                    if (i == 1) {
                        dx = 0 - this.iconWidths[0];
                        iconX += this.screenWidth >> 1;
                    }
                } else {
                    iconY = MenuScreen.layoutBounds[1] + (MenuScreen.layoutBounds[3] >> 1) + (MenuScreen.layoutBounds[3] >> 2) - (this.iconHalfHeight >> 1);
                    dx = -(this.iconWidths[0] + this.iconWidths[1]);
                    if (i == 3) {
                        dx -= this.iconWidths[2];
                        iconX += this.screenWidth >> 1;
                    }
                }
                canvas.setClip(iconX, iconY, this.iconWidths[i], this.iconHalfHeight);
                final int py = (i == this.offsetX || this.touchEnabled) ? (iconY - this.iconHalfHeight) : iconY;
                canvas.drawImage(this.menuIcon, iconX + dx, py, 20);
            }
            canvas.setClip(0, 0, this.screenWidth, this.screenHeight);
        } else if (this.currentAction == 0) {
            int y = this.firstItemY;
            if (this.menuImages[0] != null) {
                canvas.drawImage(this.menuImages[0], this.screenWidth >> 1, y, 33);
            }
            // An image from menuImages[6] is drawn above the list whenever it is scrolled; the one
            // from menuImages[5] goes below it when rows remain past the window.
            if (this.scrollOffset != 0) {
                canvas.drawImage(this.menuImages[6], this.screenWidth >> 1, y - this.menuImages[13].getHeight(), 33);
            }
            int i;
            for (i = this.scrollOffset; i < this.scrollOffset + this.visibleCount && i < this.itemCount; ++i) {
                final String itemText = (String) this.menuItems.elementAt(i);
                // The label area is three quarters of the row image less 4 px; an over-long label
                // gets 6 px less and then scrolls when selected or is clipped otherwise.
                int itemAreaWidth = this.menuImages[3].getWidth() - (this.menuImages[3].getWidth() >> 2) - 4;
                if (MenuScreen.font.getStringWidth(itemText) > itemAreaWidth) {
                    itemAreaWidth -= 6;
                }
                final int textLeft = (MenuScreen.instance.getWidth() >> 1) - (itemAreaWidth >> 1);
                if (i == this.scrollOffset + this.offsetX) {
                    canvas.drawImage(this.menuImages[3], this.screenWidth >> 1, y, 17);
                    // The pointer cursor follows the centre of the selected row.
                    MenuScreen.cursorY = this.itemHeight / 2 + y;
                    if (MenuScreen.font.getStringWidth(itemText) > itemAreaWidth) {
                        drawScrollingText(canvas, itemText, textLeft, y + this.itemHeight / 2, itemAreaWidth, 68);
                    } else {
                        MenuScreen.font.drawString(canvas, (String) this.menuItems.elementAt(i), this.screenWidth >> 1, y + this.itemHeight / 2, 65);
                    }
                } else {
                    canvas.drawImage(this.menuImages[2], this.screenWidth >> 1, y, 17);
                    if (MenuScreen.font.getStringWidth(itemText) > itemAreaWidth) {
                        drawClippedText(canvas, itemText, textLeft, y + this.itemHeight / 2, itemAreaWidth, 68);
                    } else {
                        MenuScreen.font.drawString(canvas, (String) this.menuItems.elementAt(i), this.screenWidth >> 1, y + this.itemHeight / 2, 65);
                    }
                }
                y += this.itemHeight;
            }
            if (this.menuImages[1] != null) {
                canvas.drawImage(this.menuImages[1], this.screenWidth >> 1, y, 17);
            }
            if (i < this.itemCount) {
                final int arrowY = this.menuImages[14].getHeight() + y;
                canvas.drawImage(this.menuImages[5], this.screenWidth >> 1, arrowY, 17);
            }
        } else {
            // Text panel frame: fill, tiled edges starting after the corner width, then the four
            // corners on top.
            if (this.wrapItems) {
                canvas.setClip(MenuScreen.layoutBounds[0], MenuScreen.layoutBounds[1], MenuScreen.layoutBounds[2], MenuScreen.layoutBounds[3]);
                canvas.setColor(3408386);
                canvas.fillRect(MenuScreen.layoutBounds[0], MenuScreen.layoutBounds[1], MenuScreen.layoutBounds[2], MenuScreen.layoutBounds[3]);
                final int tileW = this.menuImages[13].getWidth();
                for (int col = MenuScreen.layoutBounds[0] + this.menuImages[18].getWidth(); col < MenuScreen.layoutBounds[2]; col += tileW) {
                    canvas.drawImage(this.menuImages[13], col, MenuScreen.layoutBounds[1], 20);
                    canvas.drawImage(this.menuImages[14], col, MenuScreen.layoutBounds[1] + MenuScreen.layoutBounds[3], 36);
                }
                final int tileH = this.menuImages[15].getHeight();
                for (int row = MenuScreen.layoutBounds[1] + this.menuImages[18].getHeight(); row < MenuScreen.layoutBounds[3] + tileH + tileH; row += tileH) {
                    canvas.drawImage(this.menuImages[15], MenuScreen.layoutBounds[0], row, 20);
                    canvas.drawImage(this.menuImages[16], MenuScreen.layoutBounds[0] + MenuScreen.layoutBounds[2], row, 24);
                }
                canvas.drawImage(this.menuImages[18], MenuScreen.layoutBounds[0], MenuScreen.layoutBounds[1], 20);
                canvas.drawImage(this.menuImages[17], MenuScreen.layoutBounds[0] + MenuScreen.layoutBounds[2], MenuScreen.layoutBounds[1], 24);
                canvas.drawImage(this.menuImages[20], MenuScreen.layoutBounds[0], MenuScreen.layoutBounds[1] + MenuScreen.layoutBounds[3], 36);
                canvas.drawImage(this.menuImages[19], MenuScreen.layoutBounds[0] + MenuScreen.layoutBounds[2], MenuScreen.layoutBounds[1] + MenuScreen.layoutBounds[3], 40);
                // Scrollbar on the right edge; the thumb moves linearly over the track between the
                // end images. Example: a height of 200 with 10 px end and thumb images leaves 170;
                // with 20 lines, 10 visible and scrollOffset 5 the thumb sits 5 * 170 / 10 = 85 px
                // below the top image. The divisor is positive because scrollable means itemCount
                // > visibleCount.
                if (this.scrollable) {
                    final int segment = this.menuImages[11].getHeight();
                    canvas.drawImage(this.menuImages[10], MenuScreen.layoutBounds[0] + MenuScreen.layoutBounds[2], MenuScreen.layoutBounds[1], 24);
                    for (int scrollY = MenuScreen.layoutBounds[1] + this.menuImages[10].getHeight(); scrollY <= MenuScreen.layoutBounds[1] + MenuScreen.layoutBounds[3]; scrollY += segment) {
                        canvas.drawImage(this.menuImages[11], MenuScreen.layoutBounds[0] + MenuScreen.layoutBounds[2], scrollY, 24);
                    }
                    canvas.drawImage(this.menuImages[9], MenuScreen.layoutBounds[0] + MenuScreen.layoutBounds[2], MenuScreen.layoutBounds[1] + MenuScreen.layoutBounds[3], 40);
                    final int thumbY = this.scrollOffset * (MenuScreen.layoutBounds[3] - this.menuImages[12].getHeight() - this.menuImages[10].getHeight() - this.menuImages[9].getHeight()) / (this.itemCount - this.visibleCount) + (MenuScreen.layoutBounds[1] + this.menuImages[10].getHeight());
                    canvas.drawImage(this.menuImages[12], MenuScreen.layoutBounds[0] + MenuScreen.layoutBounds[2], thumbY, 24);
                }
            }
            int lineY = this.firstItemY;
            // Card-back dialog: the preview is centred on the first line's y, and the text starts
            // one image height below that (lineY moves up by h/2, then down by 1.5h).
            if (this.lastAction == 16) {
                lineY -= MenuScreen.cardBackImage.getHeight() >> 1;
                canvas.drawImage(MenuScreen.cardBackImage, this.screenWidth >> 1, lineY, 17);
                lineY += MenuScreen.cardBackImage.getHeight() + (MenuScreen.cardBackImage.getHeight() >> 1);
            }
            for (int i = this.scrollOffset; i < this.scrollOffset + this.visibleCount && i < this.itemCount; ++i) {
                MenuScreen.font.drawString(canvas, (String) this.menuItems.elementAt(i), this.screenWidth >> 1, lineY, 17);
                lineY += spacing;
            }
            canvas.setClip(0, 0, this.screenWidth, this.screenHeight);
        }
        this.dirty = false;
    }

    /**
     * Mirror of drawRightSoftKey for the left key: same width rules, with the tab growing
     * rightwards from x = 0 and the label placed at (buttonWidth - textWidth) / 2 + 2.
     */
    public void drawLeftSoftKey(final Canvas canvas, final String text, final String otherText) {
        if (text == null) {
            return;
        }
        final int maxButtonWidth = (this.getWidth() >> 1) - (this.downSprite.getHeight() >> 1) - 10;
        final int textWidth = MenuScreen.font.getStringWidth(text);
        int buttonWidth = textWidth;
        if (otherText != null) {
            final int otherWidth = MenuScreen.font.getStringWidth(otherText);
            if (otherWidth > buttonWidth && otherWidth <= maxButtonWidth) {
                buttonWidth = otherWidth;
            }
        }
        buttonWidth += 4;
        if (this.touchEnabled && this.screenWidth < 320 && buttonWidth < 60) {
            buttonWidth = 60;
        }
        if (this.touchEnabled && this.screenWidth >= 352 && buttonWidth < 75) {
            buttonWidth = 75;
        }
        if (BitmapFont.useNativeFont) {
            canvas.setColor(0);
            canvas.fillRect(0, this.screenHeight - this.downHeight, buttonWidth + 2, this.downHeight);
            canvas.setColor(15245902);
            canvas.drawLine(0, this.screenHeight - this.downHeight - 1, buttonWidth + 1, this.screenHeight - this.downHeight - 1);
            canvas.drawLine(buttonWidth + 1, this.screenHeight - this.downHeight - 1, buttonWidth + 1, this.screenHeight);
        } else {
            int capWidth = 0;
            if (this.downRightSprite != null) {
                capWidth = this.downHalfWidth;
            }
            canvas.setClip(0, this.screenHeight - this.downHeight, buttonWidth + capWidth, this.downHeight);
            for (int x = 0; x < buttonWidth + capWidth; x += this.downTileWidth) {
                canvas.drawImage(this.downTileSprite, x, this.screenHeight, 36);
            }
            canvas.setClip(buttonWidth, this.screenHeight - this.downHeight, this.downHalfWidth, this.downHeight);
            canvas.drawImage(this.downSprite, buttonWidth - this.downHalfWidth, this.screenHeight, 36);
            canvas.setClip(0, 0, this.screenWidth, this.screenHeight);
            if (this.downRightSprite != null) {
                canvas.drawImage(this.downRightSprite, this.downHalfWidth + buttonWidth, this.screenHeight, 36);
            }
        }
        if (this.screenWidth >= 480) {
            this.softKeyY = this.screenHeight - (this.downTileSprite.getHeight() >> 1) + (MenuScreen.font.getImageHeight() >> 1) + 10;
            if (this.softKeyY > this.screenHeight - 2) {
                this.softKeyY = this.screenHeight - 2;
            }
        } else {
            this.softKeyY = this.screenHeight - 1;
        }
        MenuScreen.font.drawString(canvas, text, (buttonWidth - textWidth) / 2 + 2, this.softKeyY, 36);
    }

    /**
     * Queues a press unless LicenseCache.checkRange claims the point, records the position and
     * clears pointerHandled; TouchInput.processQueue handles the event later on gameThread.
     */
    @Override
    protected final void onPointerDown(final int x, final int y) {
        if (!LicenseCache.checkRange(0, x, y)) {
            TouchInput.queueEvent(x, y, 1);
            TouchInput.recordPointer(x, y);
            MenuScreen.pointerHandled = false;
        }
    }

    /**
     * Clips to one frame at cursorX/cursorY and shifts the sheet left by frame × width, then steps
     * through the eight cursorFrames entries, wrapping back to 0.
     */
    void drawCursorTrail(final Canvas canvas) {
        canvas.setClip(MenuScreen.cursorX, MenuScreen.cursorY, MenuScreen.cursorWidth, MenuScreen.cursorHeight);
        canvas.drawImage(MenuScreen.cursorImage, MenuScreen.cursorX - MenuScreen.cursorWidth * MenuScreen.cursorFrames[MenuScreen.cursorFrameIndex], MenuScreen.cursorY, 20);
        canvas.setClip(0, 0, this.screenWidth, this.screenHeight);
        ++MenuScreen.cursorFrameIndex;
        if (MenuScreen.cursorFrameIndex == MenuScreen.cursorFrames.length) {
            MenuScreen.cursorFrameIndex = 0;
        }
    }

    @Override
    protected final void onPointerMove(final int x, final int y) {
        if (!LicenseCache.checkRange(2, x, y)) {
            TouchInput.queueEvent(x, y, 2);
            MenuScreen.pointerHandled = false;
        }
    }

    /**
     * Fills the bottom bar and centres the four touch buttons in quarters of the width: on a 240
     * px screen x is 30, 90, 150 and 210.
     */
    public void drawTouchBar(final Canvas canvas) {
        final int vOff = (this.screenWidth <= 320) ? 2 : 3;
        canvas.setClip(0, this.screenHeight - this.downHeight, this.screenWidth, this.downHeight);
        for (int x = 0; x < this.screenWidth; x += this.downTileWidth) {
            canvas.drawImage(this.downTileSprite, x, this.screenHeight, 36);
        }
        final int quarter = this.screenWidth >> 2;
        int x = this.screenWidth >> 3;
        int slot = 0;
        while (x < this.screenWidth) {
            canvas.drawImage(this.touchButtons[slot], x, this.screenHeight - (this.downHeight >> 1) + vOff, 3);
            x += quarter;
            ++slot;
        }
    }

    /**
     * Draws a left tab a quarter of the screen wide with touch button 0 in it, and returns the
     * tab's right edge; with a null canvas it only computes that edge, the same value getRightEdge
     * returns.
     */
    public int drawSoftKeyBar(final Canvas canvas) {
        final int vOffset = (this.screenWidth <= 320) ? 2 : 3;
        int tailWidth = 0;
        if (this.downRightSprite != null) {
            tailWidth = this.downHalfWidth;
        }
        if (canvas != null) {
            canvas.setClip(0, this.screenHeight - this.downHeight, (this.screenWidth >> 2) + tailWidth, this.downHeight);
            for (int x = 0; x < (this.screenWidth >> 2) + tailWidth; x += this.downTileWidth) {
                canvas.drawImage(this.downTileSprite, x, this.screenHeight, 36);
            }
            canvas.setClip(this.screenWidth >> 2, this.screenHeight - this.downHeight, this.downHalfWidth, this.downHeight);
            canvas.drawImage(this.downSprite, (this.screenWidth >> 2) - this.downHalfWidth, this.screenHeight, 36);
            canvas.setClip(0, 0, this.screenWidth, this.screenHeight);
            if (this.downRightSprite != null) {
                canvas.drawImage(this.downRightSprite, (this.screenWidth >> 2) + this.downHalfWidth, this.screenHeight, 36);
            }
            final int dotX = (this.screenWidth >> 3) + (this.downSprite.getWidth() >> 3);
            final int dotY = vOffset + (this.screenHeight - (this.downHeight >> 1));
            canvas.drawImage(this.touchButtons[0], dotX, dotY, 3);
        }
        return (this.screenWidth >> 2) + this.downHalfWidth;
    }

    /**
     * Releases are queued unless LicenseCache.checkRange claims the point.
     */
    @Override
    protected final void onPointerUp(final int x, final int y) {
        if (!LicenseCache.checkRange(1, x, y)) {
            TouchInput.queueEvent(x, y, 0);
        }
    }

    /**
     * Loads the cursor, menu images, bottom-bar sprites and touch buttons, then the sounds.
     * menuImages must be filled before reloadBackground, which reads index 15 for layoutBounds[4],
     * and the font must already exist.
     */
    void loadAssets() {
        MenuScreen.cursorImage = loadImage("cursor");
        MenuScreen.cursorWidth = MenuScreen.cursorImage.getWidth();
        MenuScreen.cursorHeight = MenuScreen.cursorImage.getHeight();
        this.menuImages = new ImageData[this.imageNames.length];
        for (int i = 0; i < this.imageNames.length; ++i) {
            this.menuImages[i] = loadImage(this.imageNames[i]);
        }
        // A missing scr_down image is made from scr_up using transform argument 3.
        if (this.menuImages[9] == null) {
            this.menuImages[9] = ImageData.createImage(this.menuImages[10], 0, 0, this.menuImages[10].getWidth(), this.menuImages[10].getHeight(), 3);
        }
        this.reloadBackground();
        this.downSprite = loadImage("down");
        this.downLeftSprite = loadImage("down_l");
        this.downRightSprite = loadImage("down_r");
        this.downTileSprite = loadImage("down_tile");
        this.downHalfWidth = this.downSprite.getWidth() >> 1;
        this.downTileWidth = this.downTileSprite.getWidth();
        this.downHeight = this.downTileSprite.getHeight();
        // With native fonts the bar height becomes the font height plus 4 px instead of the tile
        // height.
        if (BitmapFont.useNativeFont) {
            this.downHeight = MenuScreen.font.getImageHeight() + 4;
        }
        this.touchButtons = new ImageData[4];
        for (int i = 0; i < 4; ++i) {
            this.touchButtons[i] = loadImage("touchBtn_" + i);
        }
        initSounds();
    }

    /**
     * Stops the loop if it is still running and yields so gameThread can see this. Unless
     * pendingExit is set, an open panel is reset while dialog 8 is showing and closed otherwise,
     * then the sound is released; exceptions are ignored so flushLogs always runs.
     */
    public final void destroy() {
        if (MenuScreen.running) {
            this.requestExit(null);
            Thread.yield();
        }
        try {
            if (!this.pendingExit && this.panel != null) {
                if (this.noAction == 3 && this.lastAction == 8) {
                    this.panel.reset();
                } else {
                    this.panel.close();
                }
            }
            this.noAction = -1;
            if (MenuScreen.soundController != null) {
                MenuScreen.soundController.release();
            }
        } catch (Exception ex) {
        }
        GameMidlet.flushLogs();
    }

    /**
     * The platform start callback becomes a pause request and onRefresh a resume request;
     * handlePause carries both out on gameThread.
     */
    @Override
    protected void onStart() {
        MenuScreen.requestPause();
    }

    @Override
    protected void onRefresh() {
        MenuScreen.requestResume();
    }

    /**
     * Empties the old row Vector before dropping it and asks for a GC.
     */
    void clearItems() {
        this.heading = null;
        if (this.menuItems != null) {
            this.menuItems.removeAllElements();
        }
        this.menuItems = null;
        this.softKeyLabels = null;
        System.gc();
    }

    /**
     * Turns pending key or touch input into a dialog result, -1 confirm, -2 back or -3 nothing,
     * moving selection or scroll as a side effect. Touch is consulted first and wins whenever it
     * yields a command; pendingAction is reset to 999999 once a key has been consumed.
     */
    int processInput() {
        if (this.touchEnabled) {
            final int touchResult = this.handleTouchInput();
            if (touchResult != -3) {
                return touchResult;
            }
        }
        this.lastCommand = this.keyToAction(this.pendingAction);
        // The left soft key confirms only while its label is shown, while command 10 always
        // confirms. For menus offsetX becomes absolute: row 2 with scrollOffset 3 confirms item 5.
        if ((this.lastCommand == 12 && this.softKeyLabels[0] != null) || this.lastCommand == 10) {
            this.pendingAction = 999999;
            if (this.currentAction == 0) {
                this.offsetX += this.scrollOffset;
            }
            return -1;
        }
        if (this.lastCommand == 13 && this.softKeyLabels[1] != null) {
            this.pendingAction = 999999;
            return -2;
        }
        // A text panel that fits on screen ignores movement keys.
        if (!this.scrollable && this.currentAction == 1) {
            return -3;
        }
        // Main-menu 2×2 grid: commands 2 and 3 move by a row (±2) and wrap, 4 and 5 move by one
        // and wrap over all tiles. Example: from tile 1, command 2 gives -1 + 4 = 3. The heading
        // follows the selected tile.
        if (this.lastAction == 1) {
            switch (this.lastCommand) {
                case 2: {
                    this.dirty = true;
                    this.offsetX -= 2;
                    if (this.offsetX < 0) {
                        this.offsetX += 4;
                        break;
                    }
                    break;
                }
                case 3: {
                    this.dirty = true;
                    this.offsetX += 2;
                    if (this.offsetX > this.itemCount - 1) {
                        this.offsetX -= 4;
                        break;
                    }
                    break;
                }
                case 4: {
                    this.dirty = true;
                    --this.offsetX;
                    if (this.offsetX < 0) {
                        this.offsetX = this.itemCount - 1;
                        break;
                    }
                    break;
                }
                case 5: {
                    this.dirty = true;
                    ++this.offsetX;
                    if (this.offsetX > this.itemCount - 1) {
                        this.offsetX = 0;
                        break;
                    }
                    break;
                }
            }
            if (this.dirty) {
                this.heading = (String) this.menuItems.elementAt(this.offsetX);
            }
        } else if (this.currentAction == 0) {
            // A back press while the system menu is current rebuilds it from scratch rather than
            // moving.
            if (MenuScreen.backPressed) {
                MenuScreen.backPressed = false;
                if (this.menuIndex == 4) {
                    MenuScreen.returnedFromGame = false;
                    this.openMenu(4);
                    return -3;
                }
            }
            switch (this.lastCommand) {
                // Moving up past the window scrolls one row; at the very top the selection wraps
                // to the last item: with 8 items and 6 visible, scrollOffset becomes 2 and the row
                // 5, i.e. item 7. cursorY is kept in step with the row.
                case 2: {
                    this.dirty = true;
                    --this.offsetX;
                    if (this.offsetX < 0) {
                        if (this.scrollOffset > 0) {
                            this.offsetX = 0;
                            --this.scrollOffset;
                            break;
                        }
                        this.offsetX = this.visibleCount - 1;
                        this.scrollOffset = this.itemCount - this.visibleCount;
                        MenuScreen.cursorY = this.firstItemY + this.visibleCount * this.itemHeight - (this.itemHeight >> 1);
                        break;
                    } else {
                        MenuScreen.cursorY -= this.itemHeight;
                        break;
                    }
                }
                // Moving down mirrors this: past the window it scrolls, and after the last item it
                // wraps to the first row with scrolling reset.
                case 3: {
                    this.dirty = true;
                    ++this.offsetX;
                    if (this.offsetX >= this.visibleCount) {
                        if (this.scrollOffset + this.visibleCount < this.itemCount) {
                            ++this.scrollOffset;
                            --this.offsetX;
                            break;
                        }
                        this.offsetX = 0;
                        this.scrollOffset = 0;
                        MenuScreen.cursorY = this.firstItemY + (this.itemHeight >> 1);
                        break;
                    } else {
                        MenuScreen.cursorY += this.itemHeight;
                        break;
                    }
                }
            }
        } else if (this.currentAction == 1) {
            // Text panel: 2 and 3 scroll one line, 7 and 9 a page, held within 0 to itemCount -
            // visibleCount. Example: 25 lines, 10 visible and scrollOffset 12; command 9 gives 22,
            // cut back to 15.
            switch (this.lastCommand) {
                case 2: {
                    if (this.scrollOffset > 0) {
                        --this.scrollOffset;
                        this.dirty = true;
                        break;
                    }
                    break;
                }
                case 3: {
                    if (this.scrollOffset + this.visibleCount < this.itemCount) {
                        ++this.scrollOffset;
                        this.dirty = true;
                        break;
                    }
                    break;
                }
                case 7: {
                    if (this.scrollOffset > 0) {
                        this.scrollOffset -= this.visibleCount;
                        if (this.scrollOffset < 0) {
                            this.scrollOffset = 0;
                        }
                        this.dirty = true;
                        break;
                    }
                    break;
                }
                case 9: {
                    if (this.scrollOffset + this.visibleCount < this.itemCount) {
                        this.scrollOffset += this.visibleCount;
                        if (this.scrollOffset + this.visibleCount > this.itemCount) {
                            this.scrollOffset = this.itemCount - this.visibleCount;
                        }
                        this.dirty = true;
                        break;
                    }
                    break;
                }
            }
        }
        this.pendingAction = 999999;
        return -3;
    }

    /**
     * Reads the current touch state; it returns -1 or -2 for a tap on a soft key or a confirmed
     * row, and -3 otherwise, updating selection and scroll on presses and drags.
     */
    public int handleTouchInput() {
        int offset = 0;
        if (TouchInput.isJustReleased()) {
            // Release in the bottom bar: each hit zone is as wide as the wider label, without
            // padding, with minimums of 60 px up to 320 px width and 75 px from 352. The left zone
            // acts as the left soft key by setting lastCommand 12.
            if (TouchInput.curY >= this.screenHeight - this.downHeight) {
                int leftLabelW = 0;
                int rightLabelW = 0;
                if (this.softKeyLabels[0] != null) {
                    leftLabelW = MenuScreen.font.getStringWidth(this.softKeyLabels[0]);
                }
                if (this.softKeyLabels[1] != null) {
                    rightLabelW = MenuScreen.font.getStringWidth(this.softKeyLabels[1]);
                }
                int buttonW = leftLabelW;
                if (rightLabelW > buttonW) {
                    buttonW = rightLabelW;
                }
                if (this.touchEnabled && this.screenWidth <= 320 && buttonW < 60) {
                    buttonW = 60;
                }
                if (this.touchEnabled && this.screenWidth >= 352 && buttonW < 75) {
                    buttonW = 75;
                }
                if (TouchInput.curX <= buttonW && this.softKeyLabels[0] != null) {
                    if (this.currentAction == 0) {
                        this.offsetX += this.scrollOffset;
                    }
                    this.lastCommand = 12;
                    return -1;
                }
                if (TouchInput.curX >= this.screenWidth - buttonW && this.softKeyLabels[1] != null) {
                    return -2;
                }
            }
            // A release confirms only on the row that was pressed: tiles compare with the pressed
            // tile, while lists recompute the row from the release position. Dragging onto another
            // tile clears pressedRow and so cancels the tap.
            if (this.currentAction == 0 && this.pressedRow > -1) {
                if (this.lastAction == 1) {
                    if (this.pressedRow == this.offsetX) {
                        this.offsetX += this.scrollOffset;
                        // Leaving the main menu suspends the slideshow while showMoreGames is on.
                        if (MenuScreen.showMoreGames) {
                            SlideshowLoader.suspend();
                        }
                        return -1;
                    }
                } else {
                    this.offsetY = (TouchInput.curY - this.firstItemY) / this.itemHeight;
                    if (this.offsetY == this.pressedRow) {
                        this.offsetX = this.offsetY;
                        this.offsetX += this.scrollOffset;
                        return -1;
                    }
                }
            }
        } else if (TouchInput.isDragged()) {
            if (this.currentAction == 1) {
                if (!this.scrollable) {
                    return -3;
                }
                // Text panel drag: one line equals contentHeight / itemCount pixels, and content
                // moves with the finger. Example: 200 px and 40 lines give 5 px per line, so a 15
                // px downward drag lowers scrollOffset by 3 before it is clamped.
                if (!TouchInput.hasVerticalVelocity()) {
                    offset = (TouchInput.curY - TouchInput.prevY) / (MenuScreen.layoutBounds[3] / this.itemCount);
                    this.scrollOffset -= offset;
                    if (this.scrollOffset < 0) {
                        this.scrollOffset = 0;
                    } else if (this.scrollOffset + this.visibleCount > this.itemCount) {
                        this.scrollOffset = this.itemCount - this.visibleCount;
                    }
                    this.dirty = true;
                }
            } else if (this.currentAction == 0) {
                if (this.lastAction == 1) {
                    // The pointer's quadrant picks the tile: upper-left 0, upper-right 1,
                    // lower-left 2, lower-right 3, matching the layout in drawMenu.
                    if (TouchInput.curX < this.screenWidth >> 1) {
                        if (TouchInput.curY < this.screenHeight >> 1) {
                            this.offsetY = 0;
                        } else {
                            this.offsetY = 2;
                        }
                    } else if (TouchInput.curY < this.screenHeight >> 1) {
                        this.offsetY = 1;
                    } else {
                        this.offsetY = 3;
                    }
                    if (this.offsetY != this.offsetX) {
                        this.pressedRow = -1;
                        this.offsetX = this.offsetY;
                        this.dirty = true;
                    }
                } else {
                    // List drag: the movement is scaled by 10 and counts only beyond ±30, i.e. at
                    // least 4 px per step. Each such event moves scrollOffset by one, back when
                    // the row-scaled value is positive and forward otherwise, then clamps it.
                    offset = (TouchInput.curY - TouchInput.prevY) * 10;
                    final int currentOffset = (offset / (MenuScreen.layoutBounds[3] / this.itemCount)) << 1;
                    if (offset != 0 && (offset > 30 || offset < -30)) {
                        if (currentOffset > 0) {
                            --this.scrollOffset;
                        } else {
                            ++this.scrollOffset;
                        }
                        if (this.scrollOffset < 0) {
                            this.scrollOffset = 0;
                        } else if (this.scrollOffset + this.visibleCount > this.itemCount) {
                            this.scrollOffset = this.itemCount - this.visibleCount;
                        }
                    }
                }
            }
        } else if (TouchInput.isPressed() && this.currentAction == 0) {
            // A press on the main menu selects the quadrant's tile unless it lands on the bottom
            // bar.
            if (this.lastAction == 1) {
                if (TouchInput.curY < this.screenHeight - this.downHeight) {
                    if (TouchInput.curX < this.screenWidth >> 1) {
                        if (TouchInput.curY < this.screenHeight >> 1) {
                            this.offsetY = 0;
                        } else {
                            this.offsetY = 2;
                        }
                    } else if (TouchInput.curY < this.screenHeight >> 1) {
                        this.offsetY = 1;
                    } else {
                        this.offsetY = 3;
                    }
                    this.offsetX = this.offsetY;
                    this.pressedRow = this.offsetY;
                }
            } else {
                // A press on a list row is accepted within the row image width centred on screen,
                // (w - itemW) / 2 to (w + itemW) / 2, e.g. 30–210 for 240 and 180; a press
                // elsewhere clears pressedRow.
                final int itemW = this.menuImages[3].getWidth();
                if (TouchInput.curY >= this.firstItemY && TouchInput.curY <= this.firstItemY + this.itemHeight * this.visibleCount && TouchInput.curX >= this.screenWidth - itemW >> 1 && TouchInput.curX <= itemW + this.screenWidth >> 1) {
                    this.offsetY = (TouchInput.curY - this.firstItemY) / this.itemHeight;
                    this.offsetX = this.offsetY;
                    this.pressedRow = this.offsetY;
                } else {
                    this.pressedRow = -1;
                    this.offsetY = this.offsetX;
                }
            }
            this.dirty = true;
        }
        return -3;
    }

    /**
     * Loads the tile strip once (widths from ScreenLayout, left-column tiles shifted 16 px),
     * switches to track 12 and shows dialog 1 with the four game titles. The heading starts as
     * GAME_1, matching the first selection, and the cursor goes to the upper-left quarter.
     */
    void showMainMenu() {
        if (this.menuIcon == null) {
            this.menuIcon = loadImage("menu");
            this.iconWidths = new int[4];
            this.iconWidths[0] = ScreenLayout.slotWidth;
            this.iconWidths[1] = ScreenLayout.slotDepth;
            this.iconWidths[2] = ScreenLayout.slotHeight;
            this.iconWidths[3] = ScreenLayout.slotSpacing;
            this.iconOffsets = new int[4];
            this.iconOffsets[0] = 16;
            this.iconOffsets[1] = 0;
            this.iconOffsets[2] = 16;
            this.iconOffsets[3] = 0;
            this.iconHalfHeight = this.menuIcon.getHeight() >> 1;
        }
        if (MenuScreen.soundController.currentIndex() != 12) {
            MenuScreen.soundController.stopCurrent();
            MenuScreen.soundController.playIndex(12, -1);
        }
        this.showMenu(1, Localizer.get("GAME_1"), new String[]{Localizer.get("GAME_1"), Localizer.get("GAME_2"), Localizer.get("GAME_3"), Localizer.get("GAME_4")}, new String[]{Localizer.get("MENU"), Localizer.get("QUIT")});
        MenuScreen.cursorX = this.screenWidth >> 2;
        MenuScreen.cursorY = this.screenHeight >> 2;
        // The slideshow is resumed and started only while showMoreGames is on.
        if (MenuScreen.showMoreGames) {
            SlideshowLoader.resume();
            SlideshowLoader.start();
        }
    }

    /**
     * On first launch (showLanguagePrompt) only OK is offered. The current language is preselected
     * and scrolled into view: index 8 with 6 visible rows gives scrollOffset 3 and row 5.
     */
    void showLanguageMenu() {
        final String[] buttons = MenuScreen.showLanguagePrompt ? new String[]{Localizer.get("OK")} : new String[]{Localizer.get("OK"), Localizer.get("BACK")};
        this.showMenu(12, Localizer.get("LNG"), Localizer.getLanguageNames(), buttons);
        this.offsetX = Localizer.getLanguageIndex();
        if (this.offsetX >= this.visibleCount) {
            this.scrollOffset = this.offsetX - this.visibleCount + 1;
            this.offsetX = this.visibleCount - 1;
        }
    }

    /**
     * Redraws backBuffer, which is created once at the current size and reused: tiles from bg<slot
     * 2>, a title tab sized to the widest of the four game titles plus 4 px, then layoutBounds.
     * Called from loadAssets and the background chooser.
     */
    public void reloadBackground() {
        final ImageData bgTile = loadImage("bg" + GameSettings.instance.getValues()[2]);
        final ImageData topSide = loadImage("up");
        final ImageData topLeft = loadImage("up_l");
        final ImageData topRight = loadImage("up_r");
        final ImageData topTile = loadImage("up_tile");
        if (MenuScreen.backBuffer == null) {
            MenuScreen.backBuffer = ImageData.createImage(this.screenWidth, this.screenHeight);
        }
        final Canvas canvas = MenuScreen.backBuffer.getGraphics();
        final int tileW = bgTile.getWidth();
        final int tileH = bgTile.getHeight();
        for (int x = 0; x < this.screenWidth; x += tileW) {
            for (int y = 0; y < this.screenHeight; y += tileH) {
                canvas.drawImage(bgTile, x, y, 20);
            }
        }
        final int titleWidth = Math.max(Math.max(MenuScreen.font.getStringWidth(Localizer.get("GAME_1")), MenuScreen.font.getStringWidth(Localizer.get("GAME_2"))), Math.max(MenuScreen.font.getStringWidth(Localizer.get("GAME_3")), MenuScreen.font.getStringWidth(Localizer.get("GAME_4")))) + 4;
        final int titleX = this.screenWidth - titleWidth >> 1;
        if (BitmapFont.useNativeFont) {
            canvas.setClip(0, 0, this.screenWidth, this.screenHeight);
            canvas.setColor(0);
            canvas.fillRect(titleX - 1, 0, titleWidth + 3, MenuScreen.font.getImageHeight() + 4);
            canvas.setColor(15245902);
            canvas.drawRect(titleX, -1, titleWidth, MenuScreen.font.getImageHeight() + 3);
        } else {
            // Sprite tab: a tiled middle widened by a cap on each side when up_l exists, half of
            // the up image at each end, the optional corner images, and topBarHeight set to the
            // tile height; the native-font path leaves topBarHeight unchanged.
            int capWidth = topSide.getWidth() >> 1;
            if (topLeft == null) {
                capWidth = 0;
            }
            final int topStep = topTile.getWidth();
            canvas.setClip(titleX - capWidth, 0, titleWidth + capWidth + capWidth, topTile.getHeight());
            for (int x = titleX - capWidth; x < titleX + titleWidth + capWidth + capWidth; x += topStep) {
                canvas.drawImage(topTile, x, 0, 20);
            }
            int halfWidth = topSide.getWidth() >> 1;
            canvas.setClip(titleX - halfWidth, 0, halfWidth, topSide.getHeight());
            canvas.drawImage(topSide, titleX - halfWidth, 0, 20);
            canvas.setClip(titleX + titleWidth, 0, halfWidth, topSide.getHeight());
            canvas.drawImage(topSide, titleX + titleWidth - halfWidth, 0, 20);
            canvas.setClip(0, 0, this.screenWidth, this.screenHeight);
            MenuScreen.topBarHeight = topTile.getHeight();
            if (topLeft != null) {
                canvas.drawImage(topLeft, titleX - capWidth, 0, 24);
            }
            if (topRight != null) {
                canvas.drawImage(topRight, capWidth + (titleX + titleWidth), 0, 20);
            }
        }
        // Example: a 240 px screen, an 8 px wide "A" and a 6 px text_l image give [0] 8, [2] 224
        // and [4] 212.
        MenuScreen.layoutBounds[0] = MenuScreen.font.getStringWidth("A");
        MenuScreen.layoutBounds[2] = this.screenWidth - MenuScreen.layoutBounds[0] - MenuScreen.layoutBounds[0];
        MenuScreen.layoutBounds[4] = MenuScreen.layoutBounds[2] - this.menuImages[15].getWidth() * 2;
        if (BitmapFont.useNativeFont) {
            MenuScreen.layoutBounds[1] = MenuScreen.font.getImageHeight() + 6;
            MenuScreen.layoutBounds[3] = this.screenHeight - MenuScreen.layoutBounds[1] - MenuScreen.font.getImageHeight() - 2;
        } else {
            MenuScreen.layoutBounds[1] = topTile.getHeight() + 1;
            MenuScreen.layoutBounds[3] = this.screenHeight - MenuScreen.layoutBounds[1] - topTile.getHeight() - 1;
        }
        System.gc();
    }

    /**
     * Thread body. From state 0 it performs startup once and then runs the loop; however the loop
     * ends, it opens exitUrl, stops LicenseCache and tears the application down. Startup order
     * matters: the size must be known before LicenseCache.start, strings before the splashes and
     * options, the font before loadAssets and any dialog, and loadAssets before the first menu.
     */
    @Override
    public void run() {
        if (this.noAction == 0) {
            // Repaints until the startup branch of drawContent records a non-zero width.
            while (this.screenWidth == 0) {
                SdkUtils.sleepQuietly(10L);
                this.repaintNow();
            }
            LicenseCache.setCounters(250998, 290333);
            LicenseCache.start(this.screenWidth, this.screenHeight, "/res.dat", false, 0, 1, 83, GameSettings.class, PlatformFactory.create());
            Localizer.loadFile("/res.dat", null, null, "_eop_");
            // A failed checkLicense destroys the application without entering the loop.
            if (!this.checkLicense()) {
                LicenseCache.stop();
                this.gameMode.destroyApp();
                return;
            }
            this.loadAndShowSplash("prov", 2000, Localizer.getInt("ProvColor", 16777215), true);
            this.loadAndShowSplash("prov2", 2000, Localizer.getInt("ProvColor", 16777215), true);
            this.loadAndShowSplash("logo", 1000, 16777215, true);
            Localizer.setLanguage(-1);
            // No stored settings means a first launch: the language prompt is requested and the
            // launch is tracked.
            if (GameSettings.instance == null) {
                MenuScreen.showLanguagePrompt = true;
                LaunchTracker.track("theOne");
            }
            if (LicenseCache.getMode() == 1) {
                Cleanup.request(0, -1);
            }
            if (MenuScreen.showMoreGames) {
                SlideshowLoader.configure(3, 2, 0, 0);
            }
            this.loadCardBack();
            MenuScreen.musicOnly = Localizer.getBoolean("MUS_ONLY", false);
            // DF selects native fonts, SWRAP sets BitmapFont.nativeLoading, and TS switches touch
            // mode on.
            BitmapFont.useNativeFont = (Localizer.getInt("DF", 0) == 1);
            BitmapFont.nativeLoading = (Localizer.getInt("SWRAP", 0) == 1);
            this.touchEnabled = Localizer.getBoolean("TS", false);
            this.gameTitleOverride = (this.touchEnabled ? Localizer.get("GNAME") : null);
            // TSM 1 sets musicFlagOne, 2 sets musicFlagTwo and 3 sets both; when
            // GameMidlet.isEnabled() is true, musicFlagOne depends on the shorter screen side
            // instead.
            if (!GameMidlet.isEnabled()) {
                MenuScreen.musicFlagOne = (1 == Localizer.getInt("TSM", 0));
                MenuScreen.musicFlagTwo = (2 == Localizer.getInt("TSM", 0));
                if (Localizer.getInt("TSM", 0) == 3) {
                    MenuScreen.musicFlagTwo = true;
                    MenuScreen.musicFlagOne = true;
                }
            } else {
                MenuScreen.musicFlagOne = GameMidlet.isSupportedWidth(Math.min(this.screenWidth, this.screenHeight));
            }
            // Soft-key codes default to -6 and -7; with USE_CL, initKeyMapping replaces them.
            MenuScreen.keyLeftCode = Localizer.getInt("LSK1", -6);
            this.keyLeftAlt = Localizer.getInt("LSK2", 0);
            this.keyRightCode = Localizer.getInt("RSK1", -7);
            this.keyRightAlt = Localizer.getInt("RSK2", 0);
            // The more-games entry is offered only in debug builds where
            // Localizer.get("MENU_MOREGAMES") returns something other than the key itself.
            MenuScreen.moreGamesEnabled = (LicenseCache.isDebug() && !"MENU_MOREGAMES".equals(Localizer.get("MENU_MOREGAMES")));
            if (Localizer.getInt("USE_CL", 0) == 1) {
                this.swapKeys = (Localizer.getInt("SKI", 0) == 1);
                this.initKeyMapping();
            }
            MenuScreen.showMoreGames = !MenuScreen.noAdsMode;
            MenuScreen.font = GameMidlet.loadFont("font");
            if (this.touchEnabled) {
                this.extraSpacing = MenuScreen.font.getImageHeight() >> 1;
            }
            // A missing small font falls back to the main font.
            try {
                MenuScreen.smallFont = GameMidlet.loadFont("font_tb");
            } catch (Exception ex) {
            } finally {
                if (MenuScreen.smallFont == null) {
                    MenuScreen.smallFont = MenuScreen.font;
                }
            }
            // Tokens are found by substring search: #0 patchZero, #1
            // SoundPlayer.resumeWithRestart, #2 patchTwoMode, #3 markOnSuspend, #4 pauseOnSuspend,
            // #6 patchSix, and one further token patchOne.
            final String flags = Localizer.get("PATCHES");
            if (flags != null) {
                if (flags.indexOf("#0") > -1) {
                    MenuScreen.patchZero = true;
                }
                if (flags.indexOf("#1") > -1) {
                    SoundPlayer.resumeWithRestart = true;
                }
                if (flags.indexOf("#2") > -1) {
                    SoundPlayer.patchTwoMode = true;
                }
                if (flags.indexOf("#3") > -1) {
                    SoundPlayer.markOnSuspend = true;
                }
                if (flags.indexOf("#4") > -1) {
                    SoundPlayer.pauseOnSuspend = true;
                }
                if (flags.indexOf("%w!2") > -1) {
                    MenuScreen.patchOne = true;
                }
                if (flags.indexOf("#6") > -1) {
                    MenuScreen.patchSix = true;
                }
            }
            SoundPlayer.threadDelay = Localizer.getInt("MUSIC_THREAD_DL", 0);
            SoundPlayer.fadeDelay = Localizer.getInt("MUSIC_AHANG_DL", 500);
            // The player types syncType and directType run with no sound thread delay or fade.
            final int smType = Localizer.getInt("SMTYPE", 0);
            if (smType == SoundPlayer.syncType || smType == SoundPlayer.directType) {
                SoundPlayer.threadDelay = 0;
                SoundPlayer.fadeDelay = 0L;
            }
            SoundPlayer.threadOff = (Localizer.getInt("SMT_OFF", 0) != 0);
            SoundPlayer.checkDeviceState = (Localizer.getInt("AUDIO_DEVICE_STATE", 0) != 0);
            MenuScreen.timeoutMs = Localizer.getInt("TIMEOUT_S", 0) * 1000;
            this.expectedWidth = Localizer.getInt("ESW", -1);
            // A width mismatch at startup blocks here, repainting the notice roughly every 60 ms
            // until setSize restores the previous state.
            if (this.expectedWidth > 0 && this.screenWidth != this.expectedWidth) {
                this.savedStateBeforeStart = this.noAction;
                this.noAction = 4;
                this.loadingImage = loadImage("nor");
                while (this.noAction == 4) {
                    final long startTime = System.currentTimeMillis();
                    this.repaintNow();
                    this.frameTimeMs = 60L - (System.currentTimeMillis() - startTime);
                    if (this.frameTimeMs > 0L) {
                        SdkUtils.sleepQuietly(this.frameTimeMs);
                    }
                }
            }
            this.loadAndShowSplash("splash", 1000, 0, false);
            this.loadAssets();
            // Each game's saved-game flag comes from GameMidlet.consumeRecord on that game's
            // record name.
            MenuScreen.hasSavedFreeCell = GameMidlet.consumeRecord(SolitaireGame.saveName);
            MenuScreen.hasSavedKlondike = GameMidlet.consumeRecord(FreeCellScreen.SAVE_SLOT);
            MenuScreen.hasSavedSuit = GameMidlet.consumeRecord(SpiderGameScreen.saveName);
            MenuScreen.hasSavedMines = GameMidlet.consumeRecord(MineSweeperScreen.recordName);
            // From here on menuBackdrop is a blank screen-sized image; drawMenu draws it behind
            // dialogs opened from a game.
            MenuScreen.menuBackdrop = ImageData.createImage(this.screenWidth, this.screenHeight);
            // First dialog: the sandbox notice while ads are on, else the language prompt on a
            // first multi-language launch, else the sound question.
            if (isSandboxed() && !MenuScreen.noAdsMode) {
                this.showListPanel(21, null, MenuScreen.font.wrapText(Localizer.get("ANDR_IA_MSG"), MenuScreen.layoutBounds[4]), new String[]{Localizer.get("OK"), Localizer.get("QUIT")});
            } else if (Localizer.isMultiLanguage() && MenuScreen.showLanguagePrompt) {
                this.showLanguageMenu();
            } else {
                this.showListPanel(0, Localizer.get("SND"), MenuScreen.font.wrapText(Localizer.get("SNDQ"), MenuScreen.layoutBounds[4]), new String[]{Localizer.get("YES"), Localizer.get("NO")});
            }
            LicenseCache.verify();
            TouchInput.clearEvents();
        }
        try {
            this.runLoop();
        } finally {
            if (this.exitUrl != null) {
                SdkUtils.openUrl(this.exitUrl);
            }
            LicenseCache.stop();
            this.gameMode.recover(true);
            this.gameMode.destroyApp();
        }
    }

    /**
     * Right edge of the tab drawn by drawSoftKeyBar.
     */
    public int getRightEdge() {
        return (this.screenWidth >> 2) + this.downHalfWidth;
    }

    /**
     * In-game menu (dialog 7) with one OK button; onSoftKey handles the rows.
     */
    public void showGameMenu() {
        this.showMenu(7, null, new String[]{Localizer.get("MENU_CONT"), Localizer.get("MENU_NEW"), Localizer.get("MENU_RESTART"), this.soundLabel(), Localizer.get("MENU_HELP"), Localizer.get("MENU_MAINMENU"), Localizer.get("QUIT")}, new String[]{Localizer.get("OK")});
        if (MenuScreen.returnedFromGame) {
            GameMidlet.startBackgroundMusic();
        }
    }

    /**
     * Registers this screen and both soft commands, then resets the key codes to -6 and -7.
     */
    public void initKeyMapping() {
        this.setStyle(this);
        this.checkListener(leftSoftCommand);
        this.checkListener(rightSoftCommand);
        MenuScreen.keyLeftCode = -6;
        this.keyRightCode = -7;
    }

    /**
     * When the isLocalized setting is on, options are loaded, GameMidlet.soundName may be taken
     * from IAContentName (ignored when it equals the key), and the check fails if
     * GameMidlet.isReady() is false. Otherwise ads are switched off and the check passes.
     */
    protected final boolean checkLicense() {
        boolean success = false;
        if (isLocalized()) {
            loadOptions();
            String contentName = Localizer.get("IAContentName");
            if (!"IAContentName".equals(contentName)) {
                GameMidlet.soundName = contentName;
            }
            if (!GameMidlet.isReady()) {
                return success;
            }
        } else {
            MenuScreen.noAdsMode = true;
            MenuScreen.showMoreGames = false;
        }
        return true;
    }

    static {
        // Static setup: saveKey names the option record store, and random is seeded with the start
        // time.
        ripMarker = new byte[]{82, 73, 80, 32, 79, 46, 68, 46, 66, 46};
        aiSignature = new byte[]{67, 82, 67, 51, 50, 95, 65, 73, 95, 66, 79, 76, 73, 84};
        base64Alphabet = new char[64];
        MenuScreen.returnedFromGame = false;
        MenuScreen.saveKey = "IA";
        lock = new Object();
        random = new Random(System.currentTimeMillis());
        keyName = new byte[]{70, 82, 77, 77, 86, 82};
        helper = new ResetFlagListener();
        MenuScreen.flagUnused = false;
        // base64Alphabet receives three consecutive character ranges, codes 65–90, 97–122 and
        // 48–57 (26, 26 and 10 entries), followed by '+' and '/', filling all 64 slots.
        int i = 65;
        int pos = 0;
        while (i <= 90) {
            MenuScreen.base64Alphabet[pos++] = (char) i++;
        }
        int j = 97;
        while (j <= 122) {
            MenuScreen.base64Alphabet[pos++] = (char) j++;
        }
        int k = 48;
        while (k <= 57) {
            MenuScreen.base64Alphabet[pos++] = (char) k++;
        }
        MenuScreen.base64Alphabet[pos++] = '+';
        MenuScreen.base64Alphabet[pos++] = '/';
    }
}
