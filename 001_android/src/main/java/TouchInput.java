/*
 * Shared static touch state for the game loop. Input callbacks push events with queueEvent and
 * call recordPointer for double-tap timing. processQueue, called once per frame, applies at most
 * one queued event to a small state machine, updates gestureState, positions and deltas, and, when
 * flickEnabled, turns the drag into a fling velocity that decays each frame. Readers poll
 * isPressed, isDragged, isJustReleased and the velocity fields after processQueue.
 */
import java.util.Vector;

public class TouchInput {

    private static int lastY;
    private static long flickStartTime;
    private static int holdX;
    private static int holdY;
    public static int prevState;
    public static int curX;
    public static int curY;
    public static int prevX;
    public static int prevY;
    public static int flickX;
    public static int flickY;
    public static long lastEventTime;
    public static boolean doubleTapped;
    public static int velocityX;
    public static int velocityY;
    private static long now;
    private static int prevDx; // Previous delta X
    private static int prevDy; // Previous delta Y
    private static int lastX;
    public static boolean flickEnabled;
    public static boolean dragEnabled;
    public static boolean tapTimerEnabled;
    public static int dragThreshold;
    public static int tapDistance;
    private static int downX;
    private static int downY;
    private static int pendingAction;
    public static int gestureState;
    static int dx;
    static int dy;
    private static int tapCounter;
    private static boolean wasDragging;
    /**
     * Each entry is an int[] of x, y and action; every access synchronizes on this vector.
     */
    private static final Vector eventQueue = new Vector(10);

    static {
        flickEnabled = true;
        dragEnabled = true;
        tapTimerEnabled = false;
        dragThreshold = 10;
        tapDistance = 40;
        downX = 0;
        downY = 0;
        pendingAction = -1;
        gestureState = -1;
        dx = 0;
        dy = 0;
        flickX = 0;
        flickY = 0;
        lastEventTime = 0;
        tapCounter = -1;
        wasDragging = false;

    }

    // Actions: 0 = release, 1 = press, 2 = drag

    public static final void clearEvents() {
        synchronized (eventQueue) {
            eventQueue.removeAllElements();

        }
    }

    /**
     * A touch within 300 ms of the last one and closer than tapDistance on both axes counts as a
     * double tap. For example, (100,100) then (120,130) 200 ms later qualifies. lastEventTime is
     * zeroed so a third tap starts a new pair.
     */
    public static final void recordPointer(int x, int y) {
        if ((System.currentTimeMillis() - lastEventTime) < 300
                && (Math.abs(lastX - x) < tapDistance)
                && (Math.abs(lastY - y) < tapDistance)) {
            lastEventTime = 0;
            // When tapTimerEnabled, the counter lets updateState clear doubleTapped on the second
            // processQueue after the tap.
            tapCounter = 0;
            doubleTapped = true;

        } else {
            doubleTapped = false;
            tapCounter = -1;
            lastEventTime = System.currentTimeMillis();
        }

        lastX = x;
        lastY = y;

    }

    public static final void queueEvent(int x, int y, int action) {
        synchronized (eventQueue) {
            try {
                int[] lastEvent = eventQueue.size() > 0 ? (int[]) eventQueue.lastElement() : null;
                // Consecutive drags merge: the last queued drag takes the new position, so only
                // the latest drag point waits.
                if ((action == 2) && (lastEvent != null) && (lastEvent[2] == 2)) {
                    lastEvent[0] = x;
                    lastEvent[1] = y;

                } else {
                    eventQueue.addElement(new int[]{x, y, action});
                    // Past 100 waiting events the whole queue is dropped.
                    if (eventQueue.size() > 100) {
                        clearEvents();

                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public static final void processQueue() {
        int[] event = null;
        synchronized (eventQueue) {
            if (eventQueue.size() > 0) {
                event = (int[]) eventQueue.elementAt(0);
                eventQueue.removeElementAt(0);
                // One event per call, so a backlog is worked off one event per frame.
                TouchInput.applyEvent(event[0], event[1], event[2]);
                event = null;
            }
        }

        now = System.currentTimeMillis();

        TouchInput.updateState();

        if (flickEnabled) {
            TouchInput.decayVelocity();
        }
    }

    /**
     * pendingAction holds the next state for updateState to publish: -1 means idle, and -2 means a
     * press was already published and no newer action is pending.
     */
    private static final void applyEvent(int x, int y, int action) {

        switch (pendingAction) {
            case -1: // No previous action
                downX = x;
                downY = y;
                pendingAction = action;
                break;
            // After a published press, a drag that stays within dragThreshold of the down point is
            // ignored. With threshold 10 and a down point of (100,100), a move to (105,108) is
            // ignored and a move to (112,100) becomes a drag.
            case -2:  //Debounced
                if (dragEnabled && action == 2) {
                    int deltaX = x - downX;
                    int deltaY = y - downY;

                    if (Math.abs(deltaX) < dragThreshold
                            && Math.abs(deltaY) < dragThreshold) {
                        break;
                    }
                }
                downX = x;
                downY = y;
                pendingAction = action;
                break;
            case 1:
                if (dragEnabled && action == 2) {
                    int deltaX = x - downX;
                    int deltaY = y - downY;

                    if (Math.abs(deltaX) < dragThreshold
                            && Math.abs(deltaY) < dragThreshold) {
                        // Ignore small drags
                        break;
                    }
                }
            // Fall through

            case 0:
                downX = x;
                downY = y;

                // A drag that meets a pending release, or a large drag while a press is still
                // pending, becomes a press at the new point, so a press is always published before
                // dragging.
                if (action == 2) {
                    pendingAction = 1;
                } else {
                    pendingAction = action;
                }

                break;
            case 2:

                downX = x;
                downY = y;

                // A press arriving while a drag is pending is treated as more drag.
                if (action == 1) {
                    pendingAction = 2;
                } else {
                    pendingAction = action;
                }
                break;
        }
    }

    public static final boolean isMoving() {
        return velocityX != 0 || velocityY != 0;
    }

    public final static boolean hasVerticalVelocity() {
        return velocityY != 0;
    }

    public static final boolean isPressed() {
        return gestureState == 1;
    }

    public static final boolean isDragged() {
        return gestureState == 2;
    }

    public static final boolean isJustReleased() {
        return gestureState == 0
                && prevState != 0;
    }

    private static final void updateState() {

        if (tapTimerEnabled && tapCounter != -1) {
            if (tapCounter > 0) {
                tapCounter = -1;
                doubleTapped = false;
            } else {
                tapCounter++;
            }
        }

        if (gestureState != 0) {
            prevX = curX;
            prevY = curY;

            prevDx = dx;
            prevDy = dy;

            // dx and dy are the old position minus the new one, so they run opposite to the
            // finger. Moving from x = 100 to 90 gives dx = 10.
            dx = prevX - downX;
            dy = prevY - downY;

            curX = downX;
            curY = downY;
        } else {
            prevX = downX;
            curX = downX;
            prevY = downY;
            curY = downY;
        }

        // Without a new action, gestureState keeps its last value.
        if (pendingAction != -1 && pendingAction != -2) {
            prevState = gestureState;

            switch (pendingAction) {
                case 1:
                    flickY = 0;
                    flickX = 0;
                    gestureState = 1;
                    break;
                case 2:
                    gestureState = 2;
                    // A running average of movement: flick plus dx, minus a third. From 0 with dx
                    // 9 it becomes 6, then 10 after another 9.
                    flickX += dx;
                    flickY += dy;
                    flickX -= flickX / 3;
                    flickY -= flickY / 3;
                    break;
                case 0:
                    gestureState = 0;
                    break;
            }

            // A release returns to idle and a press becomes -2, so each is published once. A drag
            // stays pending and is re-applied every frame.
            if (pendingAction == 0) {
                pendingAction = -1;
            }

            if (pendingAction == 1) {
                pendingAction = -2;
            }
        } else if (gestureState == 0) {
            prevState = gestureState;
        }
    }

    private static final void decayVelocity() {
        if (velocityX != 0) {
            // Damp the current velocity
            velocityX = velocityX * 7 / 8;
        }

        if (velocityY != 0) {
            velocityY = velocityY * 7 / 8;
        }

        if (isPressed()) {
            wasDragging = false;
            holdX = curX;
            holdY = curY;

            if (flickStartTime == -1) {
                flickStartTime = now;
            }

            // A press more than 70 ms after the last recorded touch stops any motion still going.
            if (isMoving() && (now - lastEventTime) > 70) {
                velocityX = 0;
                velocityY = 0;
            }
        } else if (isDragged()) {
            wasDragging = true;
            velocityX = 0;
            velocityY = 0;
        } else if (isJustReleased()) {

            // A release after dragging adds the averaged flick to the velocity, but if both axes
            // stay below 15 everything stops. A release without a drag always stops.
            if (wasDragging) {
                velocityX += flickX;
                velocityY += flickY;
                if (Math.abs(velocityX) < 15 && Math.abs(velocityY) < 15) {
                    velocityX = 0;
                    velocityY = 0;
                }
            } else {
                velocityX = 0;
                velocityY = 0;
            }

            flickStartTime = -1;
        }
    }
}
