/*
 * A scene node that loops a sprite animation through frame indices 0 to 11, one per 100 ms of a
 * 1200 ms cycle, and can draw a caption below it in the main font. Its size comes from the
 * animation, setSize2 does nothing, and it is selectable only while its state is active.
 */
package com.jalrorel.sdk.android;

public final class AnimatedText extends SceneNode {
	private FixedSprite animation = FixedSprite.create2(24, 0);

	private CharMappedRenderer textRenderer;
	private long lastTickMillis;

	@Override
	public final void draw(DrawContext ctx) {
		drawText(ctx.canvas, getWidth(), getHeight(), 20);
	}

	public final void drawText(Canvas canvas, int x, int y, int align) {
		drawTextWithShadow(canvas, x, y, align, null);
	}

	public final void drawTextWithShadow(Canvas canvas, int x, int y, int align, String caption) {
		// The frame comes from the time since the last tick, wrapped at 1200 ms. For example, 2500
		// ms wraps to 100 and draws frame 1; the tick moves only when it wraps.
		long now = System.currentTimeMillis();
		long time = now - lastTickMillis;
		if (time >= 1200L) {
			lastTickMillis = now;
			time %= 1200L;
		}

		if (caption != null && (align & 2) == 2) {
			// With a caption and flag 2 set, y moves up by half of ascent plus animation height,
			// so 20 and 40 give 30.
			y -= (textRenderer.getAscent() + animation.getHeight()) >> 1;
		}

		animation.paintFrame(canvas, x, y, (int) (time / 100L));

		if (caption != null) {
			textRenderer.drawString(canvas, caption, x, y + height, align);
		}
	}

	@Override
	public final void setSize2(int w, int h) {
	}

	@Override
	public final boolean isSelectable() {
		return state.active;
	}

	public AnimatedText() {
		super(0, 0);
		this.textRenderer = TextRendererCache.getRenderer(DisplayProfile.getMainFontPath());
		this.width = animation.getWidth();
		this.height = animation.getHeight();
	}
}
