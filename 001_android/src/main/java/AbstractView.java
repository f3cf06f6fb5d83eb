/**
 * Base type for screens driven by MenuScreen. Subclasses supply the lifecycle, tick, update and
 * render hooks, and onPointer reports a touch as unhandled unless overridden. The constructor
 * stores the engine and name, stops the current sound unless MenuScreen.musicOnly is set, and
 * empties the TouchInput queue so touches aimed at the previous screen never reach the new one.
 */
public abstract class AbstractView {
    private static boolean initialized = true;
    public int state;
    private static final long startTime = System.currentTimeMillis();
    protected String name;
    protected MenuScreen engine;
    protected boolean backdropDirty;
    public boolean dirty = false;

    public abstract void close();

    public abstract void start(int mode);

    public boolean onPointer(int x, int y) {
        return false;
    }

    public abstract void render(com.jalrorel.sdk.android.Canvas canvas);

    public abstract void tick();

    public abstract void restart(int mode);

    public abstract void update();

    public abstract void reset();

    public abstract void pause();

    public abstract void resume();

    AbstractView(MenuScreen engine, String name) {
        this.name = name;
        this.engine = engine;
        if (!MenuScreen.musicOnly) {
            MenuScreen.soundController.stopCurrent();
        }
        TouchInput.clearEvents();
    }
}
