/*
 * Game view that draws on a surface through its own render thread. Each time the surface is
 * created, a new RenderLoop starts on a maximum-priority thread and replaces any earlier one.
 * pause stops that loop and joins it. attachCanvas passes a canvas to the loop under the holder's
 * lock and waits on the loop's lock both before and after, so hand-offs go one at a time.
 */
package com.jalrorel.sdk.android;

import android.content.Context;
import android.view.SurfaceHolder;

public class GameSurfaceView extends GameView {
    /**
     * Render loop and its thread; both are null before the surface exists and after pause.
     */
    private RenderLoop renderThread = null;
    private Thread thread = null;
    public SurfaceHelper renderer = null;
    
    public GameSurfaceView(Context context) {
        super(context);
        holder.setType(2);
        renderer = new SurfaceHelper();
    }
    
    @Override
    protected void onCanvasReady() {
        
    }
    @Override
    public void attachCanvas(final GameCanvas g) {
        // Does nothing before the view is ready, for a null canvas, or while the app is paused.
        if (isReady() && g != null) {
            if (!AppCtrl.bStatePause) {
            synchronized (holder) {
                // If a previous frame's work is still flagged, waits once on the loop's lock
                // before handing over the next canvas.
                synchronized (renderThread.lock) {
                    if (renderThread.hasWork) {
                        try {
                            renderThread.lock.wait();
                        } catch (Exception e) {
                        }
                    }
                }
                // Publishes the canvas and wakes the loop under the loop's own monitor.
                synchronized (renderThread) {
                    renderThread.renderer = g;
                    renderThread.hasWork = true;
                    renderThread.idle = false;
                    renderThread.notify();
                }
                // Waits once more on the lock, unless the loop has already turned idle.
                synchronized (renderThread.lock) {
                    if (!renderThread.idle) {
                        try {
                            renderThread.lock.wait();
                        } catch (Exception e) {
                        }
                    }
                }
            }
            }
        }
    }
    @Override
    public void pause() {
        super.pause();
        // Clears the work and running flags and wakes the loop so it can leave, then joins its
        // thread before dropping both references.
        if (renderThread != null) {
            synchronized (renderThread) {
                renderThread.hasWork = false;
                renderThread.running = false;
                renderThread.notify();
            }
            try {
                thread.join();
            } catch (Exception ex) {}
            thread = null;
            renderThread = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        onCanvasReady();
        if(SurfaceHelper.surfaceReady) {
            // If the surface was already set up and the helper's size differs from the canvas
            // size, the helper's context is flagged lost.
            if(SurfaceHelper.viewWidth != canvasWidth || SurfaceHelper.viewHeight != canvasHeight) {
                SurfaceHelper.contextLost = true;
            }
        }
    }
    
    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        super.surfaceCreated(holder);
        onCanvasReady();
        // Any earlier loop is stopped and joined before the new one starts, so only one render
        // thread runs.
        if (renderThread != null) pause();
        renderThread = new RenderLoop(this);
        thread = new Thread(renderThread);
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
        sized = !firstSize;
    }
}
