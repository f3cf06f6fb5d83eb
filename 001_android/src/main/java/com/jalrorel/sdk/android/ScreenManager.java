/*
 * Keeps screens in a stack, sends press, drag, move and back input to the screens, and paints the
 * stack from bottom to top with a translucent overlay. Touch input reuses four preallocated
 * UiEvent objects, changing their coordinates and type on each call. lastEvent, activeView and
 * pointerPressed carry state from a press to the drags that follow. dispatchDrag does nothing
 * until a press or move has set lastEvent and a press has set activeView. Screens report show and
 * hide back through resizeScreen and detachScreen.
 */
package com.jalrorel.sdk.android;

import java.util.Enumeration;
import java.util.Stack;

// Keeps the stack of screens and routes input to the top one
public final class ScreenManager implements EventTarget {
	private int pointerX;
	private int pointerY;
	private int width;
	private int height;
	private Stack screenStack = new Stack();
	private ImageData overlayTile = null;
	private SceneNode activeView = null;
	private boolean pointerPressed = false;
	private UiEvent lastEvent = null;
	private Screen focusedScreen = null;
	private final UiEvent moveEvent = new UiEvent(this, null, null, false, 3, 0, 0, 0, 0, 0);

	/**
	 * activeView is still null when this field is initialised, so the event starts with no view,
	 * and later changes to activeView do not reach it.
	 */
	private final UiEvent dragEvent = new UiEvent(this, null, activeView, false, 2, 0, 0, 0);

	private final UiEvent pressEvent = new UiEvent(this, null, null, false, 1, 0, 0, 0);
	private final UiEvent releaseEvent = new UiEvent(this, null, null, false, 13, -1, -1, -1);

	/**
	 * Shared instance read by Screen's constructor; creating it runs ThemeHolder.initTheme.
	 */
	public static ScreenManager instance = new ScreenManager();

	public final int getHeight() {
		return this.height;
	}

	public final int getWidth() {
		return this.width;
	}

	public ScreenManager() {
		ThemeHolder.initTheme();
	}

	private void paintBackground(Canvas canvas) {
		try {
			// The tile is built on the first paint and reused afterwards.
			if (overlayTile == null) {
				int[] overlayPixels = new int[110 * 110];
				for (int i = 0; i < overlayPixels.length; ++i) {
					overlayPixels[i] = 0x70000000;
				}
				overlayTile = ImageData.fromPixels(overlayPixels, 110, 110, true);
			}
			// tile the translucent overlay over the whole area
			for (int y = 0; y <= this.height + 1; y += overlayTile.getHeight()) {
				for (int x = 0; x <= this.width + 1; x += overlayTile.getWidth()) {
					canvas.drawImage(overlayTile, x, y, 0x14);
				}
			}
		} catch (final Exception e) {
		}
	}

	public final void pushScreen(Screen screen) {
		screen.show();
		// A splash screen pushed onto a non-empty stack goes to the bottom. paintStack draws it
		// first, and topScreen reaches it only when every screen above it is inactive.
		if (screenStack.size() > 0 && (screen instanceof SplashScreen)) {
			screenStack.insertElementAt(screen, 0);
		} else {
			screenStack.addElement(screen);
		}
	}

	public final void post(Screen screen) {
		pushScreen(screen);
	}

	public final void popScreen(Screen screen) {
		screen.hide();
		// onClose runs after hide, so the screen is already inactive and unfocused when it runs.
		screen.onClose();
		screenStack.removeElement(screen);
	}

	protected final void detachScreen(Screen screen) {
		if (screen == focusedScreen) {
			focusedScreen = null;
		}
	}

	protected final void resizeScreen(Screen screen) {
		screen.onResize(width, height);
	}

	public final boolean isTopLayout(Screen screen) {
		// paintStack skips the overlay for a screen whose second size pair equals the manager's
		// size.
		return screen.getWidth2() == this.width && screen.getHeight2() == this.height;
	}

	public final Screen topScreen() {
		Screen screen = null;
		// Scans from the top of the stack down and returns the first active screen. It returns
		// null when none is active or the stack is empty.
		for (int i = screenStack.size() - 1; i >= 0; --i) {
			screen = (Screen) screenStack.elementAt(i);
			if (screen.state.active) {
				break;
			}
			screen = null;
		}
		return screen;
	}

	public final void dispatchMove(int deltaX, int deltaY) {
		Screen screen = topScreen();
		if (screen != null) {
			moveEvent.x = TouchTracker.anchorX;
			moveEvent.y = TouchTracker.anchorY;
			moveEvent.dx = deltaX;
			moveEvent.dy = deltaY;
			// A move counts as handled when routing or the drag hook accepts it. Only then does
			// lastEvent become the move event, which sends the next dispatchDrag into the type 11
			// branch.
			if (screen.routeEvent(moveEvent) || screen.onPointerDrag(deltaX, deltaY)) {
				lastEvent = moveEvent;
			}
		}
	}

	public final boolean isPointerPressed() {
		return pointerPressed;
	}

	public final void dispatchPress(int x, int y) {
		this.pointerX = x;
		this.pointerY = y;

		Screen screen = this.topScreen();
		if (screen != null && ViewUtils.contains(x, y, screen.getWidth(), screen.getHeight(), screen.getWidth2(), screen.getHeight2())) {
			pressEvent.x = x;
			pressEvent.y = y;
			lastEvent = pressEvent;
			// deliver runs before routeEvent. Whatever SceneNode routing leaves as the target
			// becomes activeView, which dispatchDrag needs.
			screen.deliver(pressEvent);
			screen.routeEvent(pressEvent);

			if (pressEvent.target instanceof SceneNode) {
				activeView = (SceneNode) pressEvent.target;
			}

			pointerPressed = true;
		} else {
			pointerPressed = false;
		}
	}

	public final void dispatchDrag(int x, int y) {
		if (lastEvent != null && activeView != null) {
			Screen screen = this.topScreen();
			boolean isDrag = screen != null && ViewUtils.contains(x, y, screen.getWidth(), screen.getHeight(), screen.getWidth2(), screen.getHeight2()) && lastEvent.type != 3;
			if (isDrag) {
				dragEvent.type = (TouchTracker.wasTapped() ? 9 : 2);
				dragEvent.x = x;
				dragEvent.y = y;
				screen.deliver(dragEvent);
				screen.routeEvent(dragEvent);

				// setSize gets the pointer relative to the screen's first size pair: x 150 with
				// getWidth() 100 passes 50.
				screen.setSize(x - screen.getWidth(), y - screen.getHeight());
				screen.routeEvent(releaseEvent);
				lastEvent = dragEvent;
				pointerPressed = true;
			} else if (screen != null && lastEvent.type == 3) {
				dragEvent.x = pointerX;
				dragEvent.y = pointerY;
				dragEvent.type = 11;
				screen.routeEvent(dragEvent);
				screen.routeEvent(releaseEvent);
			} else {
				pointerPressed = false;
			}
		}
	}

	// handle back key
	public final void handleBack(int code) {
		if (!screenStack.empty()) {
			// The back event goes to the last pushed screen even when it is inactive, unlike touch
			// input, which uses topScreen.
			Screen screen = (Screen) screenStack.peek();
			screen.routeEvent(new UiEvent(screen, 5, 1048560));
		}
	}

	public final void onSizeChanged(int width, int height) {
		this.width = width;
		this.height = height;

		int sz = screenStack.size(), i;

		Screen screen = null;
		Enumeration e = screenStack.elements();

		// The counter only limits the loop. The enumeration visits screens bottom first.
		for (i = sz - 1; i >= 0; --i) {
			screen = (Screen) e.nextElement();
			screen.onResize(width, height);
		}

		// The two opposite one-pixel moves net to zero and make the top screen route a move at the
		// anchor after the resize.
		this.dispatchMove(0, 1);
		this.dispatchMove(0, -1);
	}

	/**
	 * Paints all screens of the stack.
	 *
	 * @param context       target to draw into
	 * @param useBackground paint the overlay when no screen asked for it
	 */
	public final void paintStack(DrawContext context, boolean useBackground) {
		Screen currentScreen = null;
		Enumeration screenIterator = screenStack.elements();
		boolean backgroundPainted = false;
		while (screenIterator.hasMoreElements()) {
			currentScreen = (Screen) screenIterator.nextElement();
			// Only the last screen can get the overlay, and only when it does not match the
			// manager's size and no overlay was painted yet. A splash screen gets none here.
			boolean needsBackground = !isTopLayout(currentScreen)
					&& !screenIterator.hasMoreElements() && !backgroundPainted;
			if (needsBackground && !(currentScreen instanceof SplashScreen)) {
				paintBackground(context.canvas);
				backgroundPainted = true;
			}
			context.drawItem(currentScreen);
			if (currentScreen == focusedScreen) {
				break;
			}
		}
		// The fallback overlay is painted after every screen, so it lies on top of them.
		if (useBackground && !backgroundPainted) {
			paintBackground(context.canvas);
		}
	}
}
