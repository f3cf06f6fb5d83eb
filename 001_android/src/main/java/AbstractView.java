public abstract class AbstractView {
    private static boolean initialized = true;
    public int state;
    private static final long startTime = System.currentTimeMillis();
    protected String name;
    protected MenuScreen engine;
    protected boolean paused;
    public boolean dirty = false;

    public abstract void show();

    public abstract void onKey(int key);

    public boolean onPointer(int x, int y) {
        return false;
    }

    public abstract void render(com.jalrorel.sdk.android.Canvas canvas);

    public abstract void hide();

    public abstract void onVolume(int operation);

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
