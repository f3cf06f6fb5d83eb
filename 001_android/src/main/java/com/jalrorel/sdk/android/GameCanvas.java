/*
 * Base for full-screen game drawing surfaces: subclasses implement paint and override the empty
 * key, pointer and focus hooks. repaint hands the canvas to the shared game view, which does the
 * drawing. The size is read from that view when the canvas is built and read again each time focus
 * returns. Touch events come in through handleTouch. It shifts their coordinates by the view's
 * base offsets and turns down, up and move actions into pointer callbacks.
 */
package com.jalrorel.sdk.android;

import android.os.SystemClock;
import android.view.MotionEvent;

public abstract class GameCanvas extends Component 
{
 	public static Object appNameKey = "MIDlet-Name";
	// Android D-pad key codes paired with game key codes
	private final int buttonMap[][] = {
	    {19, 1},
	    {20, 6},
	    {21, 2},
	    {22, 5},
	    {23, 8},
	};

	private int action = 0;
	private boolean consumed = false;
	private int moveX = 0, moveY = 0;
	/**
	 * Last reported pointer position, used as the reference for moves; reset to 0,0 on up.
	 */
	private int downX, downY;

	protected void onRefresh() { }
	protected void onStart() { }
	
    public GameCanvas() {
        // Calls setCanvasSize(-1, -1) on the view first, then takes the view's current size as
        // this canvas's size.
        AppCtrl.midletview.setCanvasSize(-1, -1);
        width = AppCtrl.midletview.canvasWidth;
        height = AppCtrl.midletview.canvasHeight;
    }
    
    public final void repaint() {
        if (AppCtrl.midletview != null)
            AppCtrl.midletview.attachCanvas(this);
    }

	public void setFocus(boolean bFlag) { }
    @Override
    protected void onFocusGained() {
        // Resizes only if the view's size changed while focus was away, then lets the subclass
        // refresh.
        if (width != AppCtrl.midletview.canvasWidth || height != AppCtrl.midletview.canvasHeight) {
            width = AppCtrl.midletview.canvasWidth;
            height = AppCtrl.midletview.canvasHeight;
            setSize(width, height);
        }
        onRefresh();
    }
    protected void onKeyPress(int keyCode) { }
    protected void onPointerDown(int x, int y) {}
    protected void onPointerUp(int x, int y) {}
    protected void onPointerMove(int x, int y) {}
    protected abstract void paint(Canvas g);
    @Override
    protected void onFocusLost() { onStart(); }
    protected void onKeyRelease(int keyCode) {}

    /**
     * Linear search of the pair table that returns 0 for any key not listed; for example 19 gives
     * 1 and 99 gives 0.
     */
    public int mapKeyCode(int keyCode) {
		int keyId = 0;
		for (int i = 0; i < buttonMap.length; i++) {
			if (buttonMap[i][0] == keyCode) {
				keyId = buttonMap[i][1];
				break;
			}
		}
		return keyId;
	}

    public final void serviceRepaints() {
    }

    final boolean handleTouch(final MotionEvent event) {
        action = event.getAction();
        consumed = false;
        switch (action) {
		case MotionEvent.ACTION_DOWN: {
            // The view's base offsets are subtracted, so a touch at x 130 with baseWidth 10 is
            // reported as 120.
            downX = (int) event.getX() - GameView.baseWidth; 
            downY = (int) event.getY() - GameView.baseHeight;
            onPointerDown(downX, downY);
            consumed = true;
			break;
		}
		case MotionEvent.ACTION_UP: {
            downX = 0;
            downY = 0;
            int x = (int) event.getX() - GameView.baseWidth; 
            int y = (int) event.getY() - GameView.baseHeight;
            onPointerUp(x, y);
            consumed = true;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
            moveX = (int) event.getX() - GameView.baseWidth; 
            moveY = (int) event.getY() - GameView.baseHeight;
            // A move is reported only when the position changed since the last down or move, and
            // the new position then becomes the reference.
            if (Math.abs(moveX - downX) > 0 || Math.abs(moveY - downY) > 0) {
                downX = moveX;
                downY = moveY;
                onPointerMove(moveX, moveY);
            }
            consumed = true;
            // Together with the sleep below, each move event blocks the calling thread for about
            // 20 ms; down and up events block for about 10 ms.
            SystemClock.sleep(10L);
            break;
		}
		}
        SystemClock.sleep(10L);
        // True for down, up and move; any other action returns false.
        return consumed;
    }

    @Override
    public int getWidth() { return width; }
    @Override
    public int getHeight() { return height; }
}
