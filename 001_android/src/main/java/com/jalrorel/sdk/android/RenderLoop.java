/*
 * Runs on a render thread, drawing one frame each time another thread sets renderer and hasWork
 * and notifies this object. Completion is signalled through lock with idle set, so a producer
 * waiting on lock can continue.
 */
package com.jalrorel.sdk.android;

final class RenderLoop implements Runnable
{
	public boolean running = true;
	public boolean hasWork = false;
	public boolean idle = false;
	public Object lock = new Object();
	public GameCanvas renderer = null;

	private GameSurfaceView surface = null;

	RenderLoop(GameSurfaceView surfaceView) {
		this(surfaceView, (byte) 0);
	}

	private RenderLoop(GameSurfaceView surfaceView, byte marker) {
		surface = surfaceView;
	}

	@Override
	public final void run() {
		SurfaceHelper.init(surface.getHolder(), surface.canvasWidth, surface.canvasHeight);
		SurfaceHelper.contextLost = false;

		while (running) {
			// While paused it sleeps 100 ms per turn and reports idle, so producers are not left
			// waiting.
			if (AppCtrl.bStatePause) {
				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}
				synchronized (lock) {
					idle = true;
					renderer = null;
					hasWork = false;
					lock.notify();

					continue;

				}
			}

			if (SurfaceHelper.contextLost) {
				SurfaceHelper.release();
				SurfaceHelper.init(surface.getHolder(), surface.canvasWidth, surface.canvasHeight);
				SurfaceHelper.contextLost = false;
			}

			synchronized (this) {
				while (!hasWork && running)
					try {
						wait();
					} catch (InterruptedException e) {
					}
			}

			try {
				if (running)
				{
					SurfaceHelper.beginFrame();
					renderer.paint(surface.renderer);

					synchronized (lock) {
						// Idle is signalled before endFrame, letting the producer go on while the
						// frame is presented.
						idle = true;
						lock.notify();
					}

					SurfaceHelper.endFrame();
				}
			} finally {
				// Runs even if paint throws, so hasWork and renderer are always reset and the
				// waiter is woken.
				synchronized (lock) {
					idle = true;
					renderer = null;
					hasWork = false;

					lock.notify();
				}
			}
		}

		SurfaceHelper.release();
	}

}
