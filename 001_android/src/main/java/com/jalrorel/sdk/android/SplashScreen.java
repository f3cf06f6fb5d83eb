/*
 * A screen that draws a fixed sprite and, when built with a non-zero badge number, blinks a badge
 * sprite with the number centred on it at the bottom-right of its size. It ignores setSize and
 * onResize and is not focusable. It sends type 2 events to NativeUi.dispatchEvent(1) without
 * consuming them. Closing dispatches event 2 and then destroys listener 2.
 */
package com.jalrorel.sdk.android;

public final class SplashScreen extends Screen implements Sizable, LayoutItem {
	private boolean spinnerEnabled = false;
	private FixedSprite spinnerFrames = FixedSprite.create2(26, 0);
	private int spinnerWidth;
	private int spinnerHeight;
	private int spinnerX;
	private int spinnerY;
	private TextItem spinnerText;

	public SplashScreen(int badgeNumber) {
		super();
		this.setSize2(spinnerFrames.getWidth(), spinnerFrames.getHeight());
		this.spinnerEnabled = badgeNumber != 0;
		this.spinnerWidth = SpriteRenderer.getFrameWidth(27, 0);
		this.spinnerHeight = SpriteRenderer.getFrameHeight(27, 0);
		this.spinnerX = width - spinnerWidth;
		this.spinnerY = height - spinnerHeight;
		this.spinnerText = new TextItem(TextRendererCache.getRenderer(DisplayProfile.getBigFontPath()), this.spinnerWidth, String.valueOf(badgeNumber));
		// The label anchor is the badge centre: a 40x30 badge at (60, 90) gives (80, 105).
		this.spinnerText.alignTo(
				(spinnerX + (spinnerWidth >> 1)),
				(spinnerY + (spinnerHeight >> 1)),
				9
		);
		this.focusable = false;
	}

	@Override
	public final void onClose() {

		NativeUi.dispatchEvent(2);

		NativeUi.destroyListener(2);
	}

	@Override
	public final void setSize(int w, int h) {
	}

	@Override
	public final void draw(DrawContext context) {
		int time = FrameClock.getTime() % 1250;

		spinnerFrames.draw(context.canvas, 0, 0, 20);

		// the badge blinks during part of each cycle
		if (spinnerEnabled && time > 500) {
			SpriteRenderer.drawFrameParts(
					context.canvas,
					spinnerX,
					spinnerY,
					27,
					0
			);
			context.drawItem(spinnerText);
		}
	}

	@Override
	public final boolean routeEvent(UiEvent evt) {
		if (evt.type == 2) {
			NativeUi.dispatchEvent(1);
		}
		// Returning false leaves every event unconsumed, even type 2.
		return false;
	}

	@Override
	public final boolean isSelectable() {
		return state.active;
	}

	@Override
	public final void onResize(int w, int h) {
	}
}
