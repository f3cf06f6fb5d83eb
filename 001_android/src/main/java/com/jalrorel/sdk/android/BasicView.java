package com.jalrorel.sdk.android;

import android.content.Context;

// Game view drawn through SurfaceHolder.lockCanvas, used when OpenGL is off
public class BasicView extends GameView {
    private final Canvas graphics = new Canvas();

    public BasicView(Context context) {
        super(context);
    }

    @Override
    protected void onCanvasReady() {
    }

    @Override
    public void attachCanvas(GameCanvas g) {
        if (isReady() && g != null && !AppCtrl.bStatePause) {
            synchronized (holder) {
                android.graphics.Canvas c = holder.lockCanvas();
                if (c != null) {
                    try {
                        graphics.setTarget(c);
                        g.paint(graphics);
                    } finally {
                        holder.unlockCanvasAndPost(c);
                    }
                }
            }
        }
    }
}
