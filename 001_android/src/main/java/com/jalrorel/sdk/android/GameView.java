/*
 * A SurfaceView that passes Android input and size changes to whatever GameCanvas AppCtrl reports
 * as current. Key events are translated to internal codes through the fixed keyMap, then the
 * optional static extraKeyMap, before reaching onKeyPress or onKeyRelease; touch events go
 * straight to handleTouch. Size changes become canvas dimensions in setCanvasSize, which then
 * calls the subclass hook onCanvasReady and asks for a repaint. isReady is true only once a size
 * has been accepted and the surface exists, as tracked by onSizeChanged and the surface callbacks.
 */
package com.jalrorel.sdk.android;

import android.content.Context;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public abstract class GameView extends SurfaceView implements SurfaceHolder.Callback {
    public SurfaceHolder holder;

    /**
     * Each row is {lookup code, result code}. It is searched after keyMap, using keyMap's result
     * when there was one and the raw Android code otherwise. Being volatile, a new array assigned
     * from another thread is seen here.
     */
    protected static volatile int[][] extraKeyMap = null;
    public static int baseWidth = 0;
    public static int baseHeight = 0;
    public static int offsetX = 0;
    public static int offsetY = 0;
    protected boolean sized = false;
    // Associate hardware keys with internal codes as {key code, mapped code} pairs.
    // To change mappings at runtime, fill extraKeyMap instead.
    // (digits and '*', '#' give J2ME key codes, the D-pad keeps its code for GameCanvas.mapKeyCode,
    // Menu is the left soft key, Back the runtime's back code)
    private final int[][] keyMap = {
        {7, 48}, {8, 49}, {9, 50}, {10, 51}, {11, 52}, {12, 53}, {13, 54}, {14, 55}, {15, 56}, {16, 57},
        {17, 42}, {18, 35},
        {19, 19}, {20, 20}, {21, 21}, {22, 22}, {23, 23},
        {82, -6}, {4, 1048560},
    };
    private boolean surfaceReady = false;
    protected boolean firstSize = true;
    public int canvasWidth = 0;
    public int canvasHeight = 0;
    protected Paint paint = new Paint();

    public void setCanvasSize(int w, int h) {
        // A negative size means the view's own current width or height. The static offsets are
        // added on top, so with offsetX 0 and w -1 on a 480-pixel-wide view the canvas gets width
        // 480.
        if (w < 0) {
            w = getWidth();
        }

        canvasWidth = offsetX + w;

        if (h < 0) {
            h = getHeight();
        }

        canvasHeight = offsetY + h;

        // The canvas fields are set both directly and through setSize before onCanvasReady and the
        // repaint run, so both of those see the new size.
        GameCanvas currentCanvas = AppCtrl.getCurrentCanvas();
        if (currentCanvas != null) {
            currentCanvas.width = canvasWidth;
            currentCanvas.height = canvasHeight;

            currentCanvas.setSize(canvasWidth, canvasHeight);
        }

        onCanvasReady();
        repaintCanvas();
    }

    public boolean isReady()  {
        return sized && surfaceReady;
    }

    protected void repaintCanvas() {
        // Repaint failures are swallowed, so a canvas error cannot break size or focus handling.
        try {
            GameCanvas currentCanvas = AppCtrl.getCurrentCanvas();
            if (currentCanvas != null) {
                currentCanvas.repaint();
            }
        } catch (final Exception e) {
        }
    }

    public GameView(Context context) {
        super(context);

        sized = false;
        setFocusable(true);
        setFocusableInTouchMode(true);
        holder = getHolder();
        holder.addCallback(this);
    }

    protected abstract void onCanvasReady();
    public abstract void attachCanvas(GameCanvas canvas);

    public void pause() {
        // Clearing sized makes isReady return false; firstSize is left as it is.
        sized = false;
    }

    private int keyCode = 0;
    private int action = 0;
    private GameCanvas currentCanvas = null;
    private int mappedKey = 0;
    private int lookupKey = 0;
    private int mappedCode = 0;

    @Override
    public final boolean dispatchKeyEvent(KeyEvent e) {
        keyCode = e.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
                keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // volume keys are not handled here
            return false;
        }

        // Repeated key-down events are consumed without reaching the canvas, so a held key gives
        // one press and one release.
        if (e.getRepeatCount() > 0) {
            return true;
        } else {
            action = e.getAction();
        }

        if (action == KeyEvent.ACTION_DOWN || action == KeyEvent.ACTION_UP) {
            currentCanvas = AppCtrl.getCurrentCanvas();
            if (currentCanvas != null) {
                // map the key code through keyMap, then through extraKeyMap
                mappedKey = 0;
                // The first matching row wins, and a key not in keyMap leaves mappedKey at 0;
                // Android code 7, for example, becomes 48.
                for (int i = 0; i < keyMap.length; i++) {
                    if (keyMap[i][0] == keyCode) {
                        mappedKey = keyMap[i][1];
                        break;
                    }
                }
                if (extraKeyMap != null) {
                    lookupKey = (mappedKey == 0) ? keyCode : mappedKey;
                    for (int i = 0; i < extraKeyMap.length; i++) {
                        if (extraKeyMap[i][0] == lookupKey) {
                            mappedKey = extraKeyMap[i][1];
                            break;
                        }
                    }
                }

                mappedCode = mappedKey;
                // A result of 0 means no mapping, so the event falls through to the sleep and the
                // default dispatch; a mapped key is consumed by returning true.
                if (mappedCode != 0) {
                    if (action == KeyEvent.ACTION_DOWN) {
                        currentCanvas.onKeyPress(mappedCode);
                    } else {
                        currentCanvas.onKeyRelease(mappedCode);
                    }

                    // short pause to give the UI time to process events
                    SystemClock.sleep(10);

                    return true;
                }
            }
        }

        // short pause to give the UI time to process events
        SystemClock.sleep(10);

        return super.dispatchKeyEvent(e);
    }

    private GameCanvas touchCanvas = null;

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        touchCanvas = AppCtrl.getCurrentCanvas();
        // When no canvas is current, touches go to the default SurfaceView handling.
        if (touchCanvas != null) {

            return touchCanvas.handleTouch(ev);
        } else {
            // short pause to give the UI time to process events
            SystemClock.sleep(10);

            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        // Only the first size is filtered. While UiTask.resultCode is 0 a size with w < h, such as
        // 480x800, is dropped, and while it is 1 a size with w > h is dropped. A dropped size
        // leaves firstSize set, so the next size change is checked the same way.
        if (firstSize) {
            if ((UiTask.resultCode == 0 && w < h) || (UiTask.resultCode == 1 && w > h)) {
                Log.d("", "skip wrong orientation");
                return;
            }
        }

        super.onSizeChanged(w, h, oldW, oldH);
        setCanvasSize(w, h);
        // sized becomes true only on the first accepted size.
        if (firstSize) {
            firstSize = false;
            sized = true;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        GameCanvas currentCanvas = AppCtrl.getCurrentCanvas();
        if (currentCanvas != null) {
            // Window focus passes to the canvas before the repaint.
            currentCanvas.setFocus(hasWindowFocus);
        }
        repaintCanvas();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Together with sized, this flag decides isReady.
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // do nothing, resizing is handled in onSizeChanged
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // From here isReady returns false until the surface is created again.
        surfaceReady = false;
    }
}
