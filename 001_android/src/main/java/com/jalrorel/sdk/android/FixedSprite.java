/*
 * Lightweight ImageRef that stores only a sprite id and variant. It asks SpriteRenderer for size
 * and drawing on every call, and anchor bits shift the draw point.
 */
package com.jalrorel.sdk.android;

// Image backed by a sprite frame drawn through SpriteRenderer
public final class FixedSprite extends ImageRef {
    
    private int id;
    private int variant;
    
    private FixedSprite() {
    }
    
    public static FixedSprite create2(final int id, final int variant) {
        FixedSprite fixedSprite;
        try {
            fixedSprite = new FixedSprite();
            fixedSprite.id = id;
            fixedSprite.variant = variant;
        } catch (Exception ex) {
            fixedSprite = null;
        }
        return fixedSprite;
    }
    
    @Override
    public final int getWidth() {
        return SpriteRenderer.getFrameWidth(this.id, this.variant);
    }
    
    @Override
    public final void draw(final Canvas canvas, int x, int y, final int anchor) {
        // Horizontal centring takes precedence over right alignment; a sprite 30 wide drawn at x
        // 100 with bit 0x1 starts at 85.
        if ((anchor & 0x1) == 0x1) {
            x -= this.getWidth() / 2;
        } else if ((anchor & 0x8) == 0x8) {
            x -= this.getWidth();
        }
        if ((anchor & 0x2) == 0x2) {
            y -= this.getHeight() / 2;
        } else if ((anchor & 0x20) == 0x20) {
            y -= this.getHeight();
        }
        SpriteRenderer.drawFrameParts(canvas, x, y, this.id, this.variant);
    }
    
    @Override
    public final int getHeight() {
        return SpriteRenderer.getFrameHeight(this.id, this.variant);
    }
    
    public final void paintFrame(final Canvas canvas, final int x, final int y, int frame) {
        // The frame argument replaces the stored variant; with 4 frames, frame 9 becomes 9 % 4 =
        // 1, and a single-frame sprite always draws frame 0.
        if (SpriteRenderer.getFrameCount(this.id) == 1) {
            frame = 0;
        } else if (SpriteRenderer.getFrameCount(this.id) - 1 < frame) {
            frame %= SpriteRenderer.getFrameCount(this.id);
        }
        SpriteRenderer.drawFrameParts(canvas, x, y, this.id, frame);
    }
}
