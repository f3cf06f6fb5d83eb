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
    public final void draw(final Canvas canvas, int n, int n2, final int n3) {
        if ((n3 & 0x1) == 0x1) {
            n -= this.getWidth() / 2;
        } else if ((n3 & 0x8) == 0x8) {
            n -= this.getWidth();
        }
        if ((n3 & 0x2) == 0x2) {
            n2 -= this.getHeight() / 2;
        } else if ((n3 & 0x20) == 0x20) {
            n2 -= this.getHeight();
        }
        SpriteRenderer.drawFrameParts(canvas, n, n2, this.id, this.variant);
    }
    
    @Override
    public final int getHeight() {
        return SpriteRenderer.getFrameHeight(this.id, this.variant);
    }
    
    public final void paintFrame(final Canvas canvas, final int n, final int n2, int n3) {
        if (SpriteRenderer.getFrameCount(this.id) == 1) {
            n3 = 0;
        } else if (SpriteRenderer.getFrameCount(this.id) - 1 < n3) {
            n3 %= SpriteRenderer.getFrameCount(this.id);
        }
        SpriteRenderer.drawFrameParts(canvas, n, n2, this.id, n3);
    }
}
