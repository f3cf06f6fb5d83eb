/*
 * Static touch state shared across the app. onTouch records the latest raw point and a pending
 * state, and recordTap detects a second tap. update is called once per frame: it turns the pending
 * state into a mode, computes movement and a damped velocity, and keeps a fling offset that decays
 * each frame. Readers use the position, previous-position, offset and anchor fields after update.
 */
package com.jalrorel.sdk.android;

public final class TouchTracker {
    
    private static boolean flingEnabled = true;
    private static boolean slopCheckEnabled = true;
    private static boolean debugMode = false;
    private static int slop = 10;
    private static int tapSlop = 40;
    private static int startX = 0;
    private static int startY = 0;
    private static int state = -1;
    private static int mode = -1;
    private static int prevMode;
    public static int posX;
    public static int posY;
    public static int prevX;
    public static int prevY;
    private static int deltaX = 0;
    private static int deltaY = 0;
    private static int velocityX = 0;
    private static int velocityY = 0;
    public static int offsetX;
    public static int offsetY;
    public static int anchorX, anchorY;
    private static long dragStartTime;
    private static long lastTouchTime = 0L;
    private static int tapCount = -1;
    private static boolean tapped;
    private static int lastX;
    private static int lastY;
    private static long frameTime;
    private static boolean dragging = false;
    
    public static final void update() {
        TouchTracker.frameTime = System.currentTimeMillis();
        // Outside mode 0, prev holds last frame's position and delta is the movement since then;
        // in mode 0 every position collapses onto the latest raw point.
        if (TouchTracker.mode != 0) {
            TouchTracker.prevX = TouchTracker.posX;
            TouchTracker.prevY = TouchTracker.posY;
            TouchTracker.deltaX = TouchTracker.prevX - TouchTracker.startX;
            TouchTracker.deltaY = TouchTracker.prevY - TouchTracker.startY;
            TouchTracker.posX = TouchTracker.startX;
            TouchTracker.posY = TouchTracker.startY;
        } else {
            TouchTracker.posX = TouchTracker.startX;
            TouchTracker.prevX = TouchTracker.startX;
            TouchTracker.posY = TouchTracker.startY;
            TouchTracker.prevY = TouchTracker.startY;
        }
        // With pending -1 or -2 the mode is left as it is; pending 0, 1 or 2 becomes the new mode.
        if (TouchTracker.state != -1 && TouchTracker.state != -2) {
            TouchTracker.prevMode = TouchTracker.mode;
            switch (TouchTracker.state) {
                case 0:
                    TouchTracker.mode = 0;
                    break;
                case 1:
                    TouchTracker.velocityX = 0;
                    TouchTracker.velocityY = 0;
                    TouchTracker.mode = 1;
                    break;
                case 2:
                    TouchTracker.mode = 2;
                    TouchTracker.velocityX += TouchTracker.deltaX;
                    TouchTracker.velocityY += TouchTracker.deltaY;
                    // Velocity adds this frame's delta, then loses a third: 30 plus a delta of 12
                    // gives 42, damped to 28.
                    TouchTracker.velocityX -= TouchTracker.velocityX / 3;
                    TouchTracker.velocityY -= TouchTracker.velocityY / 3;
                    break;
            }
            // Pending 0 and 1 are consumed into -1 and -2, but pending 2 stays, so mode 2 is
            // applied again every frame until new input arrives.
            if (TouchTracker.state == 0) {
                TouchTracker.state = -1;
            }
            if (TouchTracker.state == 1) {
                TouchTracker.state = -2;
            }
        } else if (TouchTracker.mode == 0) {
            TouchTracker.prevMode = TouchTracker.mode;
        }
        if (TouchTracker.flingEnabled) {
            if (TouchTracker.offsetX != 0) {
                // Offsets shrink by an eighth each frame with integer division, e.g. 64, 56, 49,
                // and a value of 1 or -1 drops to 0, which ends the decay.
                TouchTracker.offsetX = TouchTracker.offsetX * 7 / 8;
            }
            if (TouchTracker.offsetY != 0) {
                TouchTracker.offsetY = TouchTracker.offsetY * 7 / 8;
            }
            if (TouchTracker.mode == 1) {
                // In mode 1 the anchor follows the position, and dragStartTime is set only while
                // it holds -1.
                TouchTracker.dragging = false;
                TouchTracker.anchorX = TouchTracker.posX;
                TouchTracker.anchorY = TouchTracker.posY;
                if (TouchTracker.dragStartTime == -1L) {
                    TouchTracker.dragStartTime = TouchTracker.frameTime;
                }
                // A leftover offset is cancelled once more than 70 ms have passed since
                // lastTouchTime.
                if (hasOffset() && TouchTracker.frameTime - TouchTracker.lastTouchTime > 70L) {
                    TouchTracker.offsetY = 0;
                    TouchTracker.offsetX = 0;
                }
            } else if (isFlinging()) {
                TouchTracker.dragging = true;
                TouchTracker.offsetY = 0;
                TouchTracker.offsetX = 0;
            } else if (TouchTracker.mode == 0 && TouchTracker.prevMode != 0) {
                if (TouchTracker.dragging) {
                    TouchTracker.offsetX += TouchTracker.velocityX;
                    TouchTracker.offsetY += TouchTracker.velocityY;
                    if (Math.abs(TouchTracker.offsetX) < 15 && Math.abs(TouchTracker.offsetY) < 15) {
                        TouchTracker.offsetX = 0;
                        TouchTracker.offsetY = 0;
                    }
                } else {
                    TouchTracker.offsetX = 0;
                    TouchTracker.offsetY = 0;
                }
                TouchTracker.dragStartTime = -1L;
            }
        }
    }
    
    public static final void recordTap(final int lastX, final int lastY) {
        // A second tap within 300 ms and under tapSlop pixels on each axis counts as tapped;
        // lastTouchTime then resets to 0, so a third tap starts a new pair. The position is stored
        // either way.
        if (System.currentTimeMillis() - TouchTracker.lastTouchTime < 300L && Math.abs(TouchTracker.lastX - lastX) < TouchTracker.tapSlop && Math.abs(TouchTracker.lastY - lastY) < TouchTracker.tapSlop) {
            TouchTracker.lastTouchTime = 0L;
            TouchTracker.tapCount = 0;
            TouchTracker.tapped = true;
        } else {
            TouchTracker.tapped = false;
            TouchTracker.tapCount = -1;
            TouchTracker.lastTouchTime = System.currentTimeMillis();
        }
        TouchTracker.lastX = lastX;
        TouchTracker.lastY = lastY;
    }
    
    public static final void onTouch(final int startX, final int startY, final int state) {
        switch (TouchTracker.state) {
            case 1:
                // While pending is 1 and slopCheckEnabled is set, a state 2 input closer than slop
                // on both axes is ignored: from (100,100), (105,108) is dropped and (112,100) is
                // accepted. An accepted state 2 keeps pending at 1.
                if (!TouchTracker.slopCheckEnabled || state != 2 || (Math.abs(startX - TouchTracker.startX) >= TouchTracker.slop) || (Math.abs(startY - TouchTracker.startY) >= TouchTracker.slop)) {
                    TouchTracker.startX = startX;
                    TouchTracker.startY = startY;
                    if (state != 2) {
                        TouchTracker.state = state;
                        break;
                    }
                    TouchTracker.state = 1;
                    break;
                }
                break;
            case 2:
                // Pending 2 absorbs a new state 1 and stays 2; any other state replaces it.
                TouchTracker.startX = startX;
                TouchTracker.startY = startY;
                if (state != 1) {
                    TouchTracker.state = state;
                    break;
                }
                TouchTracker.state = 2;
                break;
            case 0:
                TouchTracker.startX = startX;
                TouchTracker.startY = startY;
                // From pending 0, a state 2 input is stored as 1.
                if (state != 2) {
                    TouchTracker.state = state;
                    break;
                }
                TouchTracker.state = 1;
                break;
            case -1:
                TouchTracker.startX = startX;
                TouchTracker.startY = startY;
                TouchTracker.state = state;
                break;
            case -2:
                // Uses the same slop filter as pending 1, but an accepted input replaces the
                // pending state directly.
                if (!TouchTracker.slopCheckEnabled || state != 2 || (Math.abs(startX - TouchTracker.startX) >= TouchTracker.slop) || (Math.abs(startY - TouchTracker.startY) >= TouchTracker.slop)) {
                    TouchTracker.startX = startX;
                    TouchTracker.startY = startY;
                    TouchTracker.state = state;
                    break;
                }
                break;
        }
    }
    
    public static final boolean isActive() {
        // True while in mode 2 or while a fling offset remains.
        return isFlinging() || hasOffset();
    }
    
    public static final boolean wasTapped() {
        return TouchTracker.tapped;
    }
    
    private static boolean hasOffset() {
        return TouchTracker.offsetX != 0 || TouchTracker.offsetY != 0;
    }
    
    private static boolean isFlinging() {
        return TouchTracker.mode == 2;
    }
}
