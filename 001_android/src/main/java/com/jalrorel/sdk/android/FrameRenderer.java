package com.jalrorel.sdk.android;

final class FrameRenderer implements ResponseListener {

	private MaskedTextField owner;

	FrameRenderer(MaskedTextField owner) {
		this.owner = owner;
	}

	@Override
	public final void onResult(DrawContext out) {
		SpriteRenderer.drawFrameArea(out, 0, 0, 0, 0, owner.width, owner.height, 20);

		ImageRef[] frames = owner.getCurrentFrames();
		if (frames == null) { return; }

		// left border:
		int leftEdge = frames[0].getWidth();
		int rightEdge = owner.width - frames[2].getWidth();
		int tileHeight = frames[0].getHeight();
		out.drawWith(frames[0], 0, 0);

		// fill middle:
		out.saveClip(leftEdge, 0, rightEdge - leftEdge, tileHeight);
		for (int i = leftEdge; i < rightEdge; i += frames[1].getWidth()) {
			out.drawWith(frames[1], i, 0);
		}
		out.restoreClip();

		// right border:
		out.drawWith(frames[2], rightEdge, 0);
	}
}
