/*
 * Application entry object. start builds MenuScreen on the first call, installs it as the
 * displayable and scales the layout by the smaller screen dimension; later calls only mark
 * MenuScreen inactive. It also provides static helpers used across the game: a random integer in a
 * range, asset streams, font loading, a record-store check and background music.
 */
import com.jalrorel.sdk.android.AbstractKeyMapper;
import com.jalrorel.sdk.android.DisplayManager;
import com.jalrorel.sdk.android.RecordStore;

import java.io.InputStream;
import java.util.Random;

public final class GameMidlet extends AbstractKeyMapper {


    static String version;
    static String soundName;
    private static final Random random = new Random();
    private static boolean firstRun = true;
    public static boolean debugMode = false;
    private MenuScreen game;

    /**
     * Returns a value in the inclusive range min..max, or min itself when min is not below max.
     * Three to seven numbers are drawn and thrown away first. For example, min 2, max 5 and a
     * final draw of 13 give 2 + 13 % 4 = 3.
     */
    public static int randomInt(int min, int max) {
        if (min < max) {
            int r = random.nextInt();
            int n = (Math.abs(r) % 5) + 3;
            for (int i = n; i > 0; i--) {
                r = random.nextInt();
            }
            min += Math.abs(r) % (max - min + 1);
        }
        return min;
    }

    /**
     * Accepts widths 241 to 480 and anything above 540; 240, 500 and 540 are all rejected.
     */
    public static boolean isSupportedWidth(int width) {
        boolean supported = false;
        if (width > 240) {
            if (width <= 320) {
                supported = true;
            } else if (width <= 480) {
                supported = true;
            } else if (width > 540) {
                supported = true;
            }
        }
        return supported;
    }

    /**
     * True only when the named store already exists (create is false) and holds at least one
     * record. A missing store throws and yields false, and the finally block closes any store that
     * was opened.
     */
    public static boolean consumeRecord(String name) {
        RecordStore store = null;
        boolean result = false;
        try {
            store = RecordStore.openRecordStore(name, false);

            if (store != null && store.getNumRecords() > 0) {
                result = true;
                store.getRecord(1);
            } else {
                result = false;
            }

        } catch (Exception e) {
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    public static final InputStream openAsset(String name) {
        return com.jalrorel.sdk.android.SdkUtils.openStream(name);
    }

    public static final BitmapFont loadFont(String base) {
        // Loads three pages with no extra character spacing.
        return BitmapFont.create(MenuScreen.gameMode, base, 0, 3);
    }

    /**
     * Widths up to 240 map to 240, up to 320 to 320, 481–540 to 540, 541–600 to 1024, and above
     * 600 to 1280. Widths 321–480 make no call.
     */
    private static final void applyScreenScale(int width) {
        if (width <= 240) {
            ScreenLayout.applyResolution(240);
        } else if (width <= 320) {
            ScreenLayout.applyResolution(320);
        } else if (width > 480) {
            if (width <= 540) {
                ScreenLayout.applyResolution(540);
            } else {
                if (width <= 600) {
                    ScreenLayout.applyResolution(1024);
                } else {
                    ScreenLayout.applyResolution(1280);
                }
            }
        }
    }

    public static boolean isEnabled() {
        return true;
    }

    public static void startBackgroundMusic() {
        // Starts the sound only while noAdsMode is false.
        if (!MenuScreen.noAdsMode) {
            MenuScreen.flagUnused = false;
            Launcher.launch(soundName);
        }
    }

    public static void releaseResources() {
    }

    public static boolean isReady() {
        return true;
    }

    public static void flushLogs() {
    }

    @Override
    public void start() {
        if (firstRun) {
            version = getProperty("MIDlet-Version");
            if (version == null) {
                version = "1.0";
            }
            // Set before the screen is built, so anything created afterwards, such as fonts from
            // loadFont, finds this context.
            MenuScreen.gameMode = this;
            game = new MenuScreen();
            DisplayManager.getInstance(this).setDisplayable(game);
            MenuScreen.setActive(true);
            firstRun = false;
            // Using the smaller dimension makes the choice the same in either orientation; for
            // example, 720×1280 uses 720 and scales to 1280.
            applyScreenScale(Math.min(game.getWidth(), game.getHeight()));
        } else {
            MenuScreen.setActive(false);
        }
    }



    @Override
    public void recover(boolean unconditional) {
        // Locking keeps two recover calls from destroying the same screen at once.
        synchronized (this) {
            if (game != null) {
                game.destroy();
                game = null;
            }

            if (unconditional) {
                com.jalrorel.sdk.android.SdkUtils.sleepQuietly(1L);
            }
        }
    }

    @Override
    public void resume() {
        MenuScreen.suspendState();
        onShutdown();
    }

    @Override
    protected void update() {
        // Any exception while repainting is swallowed, including the one raised when game was
        // cleared by recover.
        try {
            game.repaintNow();
        } catch (Exception e) {
        }
    }
}
