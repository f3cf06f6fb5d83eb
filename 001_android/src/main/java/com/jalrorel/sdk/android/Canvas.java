package com.jalrorel.sdk.android;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

// J2ME Graphics drawn on an android.graphics.Canvas; SurfaceHelper is the OpenGL one
public class Canvas {
    protected int translateX = 0, translateY = 0;
    protected Paint currentPaint = new Paint();

    private android.graphics.Canvas target = null;
    private ImageData owner = null;
    private int saveCount = 0;
    private final Rect clip = new Rect();
    private final RectF arcRect = new RectF();
    private TextFont font = null;
    private int clipMode = 0;

    public Canvas() {
    }

    Canvas(android.graphics.Canvas c, ImageData owner) {
        this.owner = owner;
        setTarget(c);
    }

    public void setTarget(android.graphics.Canvas c) {
        target = c;
        translateX = 0;
        translateY = 0;
        saveCount = c.save();
        clip.set(0, 0, c.getWidth(), c.getHeight());
    }

    private void changed() {
        if (owner != null) {
            owner.uploadPending = true;
        }
    }

    public void translate(int x, int y) {
        translateX += x;
        translateY += y;
    }

    public void setColor(int rgb) {
        currentPaint.setColor(0xFF000000 | rgb);
    }

    public void setColor(int r, int g, int b) {
        setColor((r << 16) | (g << 8) | b);
    }

    public void setFont(TextFont f) {
        font = f;
    }

    public int getClipX() {
        return clip.left - translateX;
    }

    public int getClipY() {
        return clip.top - translateY;
    }

    public int getClipWidth() {
        return clip.width();
    }

    public int getClipHeight() {
        return clip.height();
    }

    public void setClip(int x, int y, int width, int height) {
        x += translateX;
        y += translateY;
        if (target == null) {
            return;
        }
        if (!clip.setIntersect(new Rect(0, 0, target.getWidth(), target.getHeight()), new Rect(x, y, x + width, y + height))) {
            clip.setEmpty();
        }
        target.restoreToCount(saveCount);
        saveCount = target.save();
        target.clipRect(clip);
    }

    // how clipRect applies its rectangle: 0 intersects it with the clip, any other mode replaces the clip
    public void setClipMode(int mode) {
        clipMode = mode;
    }

    public void clipRect(int x, int y, int width, int height) {
        if (clipMode != 0) {
            setClip(x, y, width, height);
            return;
        }
        x += translateX;
        y += translateY;
        if (target == null) {
            return;
        }
        if (!clip.intersect(x, y, x + width, y + height)) {
            clip.setEmpty();
        }
        target.clipRect(clip);
    }

    public void drawImage(ImageData image, int x, int y, int anchor) {
        if (image == null) {
            throw new NullPointerException();
        }
        if (target == null) {
            return;
        }
        x += translateX;
        y += translateY;
        if ((anchor & 1) != 0) {
            x -= image.getWidth() >> 1;
        } else if ((anchor & 8) != 0) {
            x -= image.getWidth();
        }
        if ((anchor & 2) != 0) {
            y -= image.getHeight() >> 1;
        } else if ((anchor & 32) != 0) {
            y -= image.getHeight();
        }
        target.drawBitmap(image.bitmap, x, y, null);
        changed();
    }

    public void fillRect(int x, int y, int width, int height) {
        if (target == null || width <= 0 || height <= 0) {
            return;
        }
        x += translateX;
        y += translateY;
        currentPaint.setStyle(Paint.Style.FILL);
        target.drawRect(x, y, x + width, y + height, currentPaint);
        changed();
    }

    public void drawRect(int x, int y, int width, int height) {
        if (target == null || width < 0 || height < 0) {
            return;
        }
        fillRect(x, y, width, 1);
        fillRect(x, y + height, width + 1, 1);
        fillRect(x, y, 1, height);
        fillRect(x + width, y, 1, height);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        if (target == null) {
            return;
        }
        if (x1 == x2 || y1 == y2) {
            fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1) + 1, Math.abs(y2 - y1) + 1);
            return;
        }
        currentPaint.setStyle(Paint.Style.STROKE);
        target.drawLine(x1 + translateX + 0.5f, y1 + translateY + 0.5f, x2 + translateX + 0.5f, y2 + translateY + 0.5f, currentPaint);
        changed();
    }

    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        if (target == null) {
            return;
        }
        x += translateX;
        y += translateY;
        arcRect.set(x, y, x + width, y + height);
        currentPaint.setStyle(Paint.Style.FILL);
        target.drawArc(arcRect, -startAngle, -arcAngle, true, currentPaint);
        changed();
    }

    public void drawString(String s, int x, int y, int anchor) {
        if (target == null) {
            return;
        }
        if (font == null) {
            font = TextFont.getDefaultFont();
        }
        Paint p = font.paint;
        p.setColor(currentPaint.getColor());
        float fx = x + translateX;
        float fy = y + translateY;
        if ((anchor & 1) != 0) {
            fx -= p.measureText(s) / 2;
        } else if ((anchor & 8) != 0) {
            fx -= p.measureText(s);
        }
        if ((anchor & 16) != 0) {
            fy -= p.ascent();
        } else if ((anchor & 32) != 0) {
            fy -= p.descent();
        }
        target.drawText(s, fx, fy, p);
        changed();
    }
}
