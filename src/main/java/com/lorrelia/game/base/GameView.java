/*
 * Hosts the game on a SurfaceView. A background thread draws a frame about every 33 ms, while
 * touches and the back key arrive on the UI thread. Every access to the current Screen happens
 * while holding the view's monitor. surfaceChanged records the size, shows the main menu the first
 * time and starts the loop, and surfaceDestroyed stops the loop and waits for it. frame does one
 * update and draw, so it can also be driven directly.
 */
package com.lorrelia.game.base;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lorrelia.game.ball.LevelScreen;
import com.lorrelia.game.ball.LevelSelectScene;
import com.lorrelia.game.ball.MainMenuScene;

public class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	private static final long FRAME_TIME = 33;

	public int width, height;

	private Screen screen;
	private Thread loop;
	/**
	 * It is written by the UI thread and read by the loop thread, hence volatile.
	 */
	private volatile boolean running;

	public GameView(Context context) {
		super(context);
		getHolder().addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	// 1 main menu, 2 the level in LevelScreen.LevelNo, 3 level select
	public synchronized void showScreen(int screenId) {
		if (screen != null) {
			screen.onHide();
		}
		// Any id other than 1 or 2 shows the level select. The old screen gets onHide before the
		// new one's onShow.
		screen = screenId == 1 ? new MainMenuScene(this) : screenId == 2 ? new LevelScreen(this) : new LevelSelectScene(this);
		screen.onShow();
	}

	public synchronized void pause() {
		if (screen != null) {
			screen.pause();
		}
	}

	// one frame of the game drawn into the given canvas
	public synchronized void frame(Canvas canvas) {
		screen.update();
		screen.draw(canvas);
		screen.drawItems(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		synchronized (this) {
			if (screen == null) {
				return false;
			}
			// Touches are divided by the screen's scale, so Screen handlers receive that screen's
			// own design coordinates.
			int x = (int) (event.getX() / screen.scaleX);
			int y = (int) (event.getY() / screen.scaleY);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				screen.onTouchDown(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				screen.onDrag(x, y);
				break;
			case MotionEvent.ACTION_UP:
				screen.onTouchUp(x, y);
				break;
			}
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			synchronized (this) {
				if (screen != null) {
					screen.onBack();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void run() {
		SurfaceHolder holder = getHolder();
		while (running) {
			long start = System.currentTimeMillis();
			Canvas canvas = holder.lockCanvas();
			// lockCanvas can return null when no surface is ready, and the frame is then skipped.
			// The finally block posts the canvas even if a frame throws.
			if (canvas != null) {
				try {
					frame(canvas);
				} finally {
					holder.unlockCanvasAndPost(canvas);
				}
			}
			long rest = FRAME_TIME - (System.currentTimeMillis() - start);
			try {
				// The thread sleeps for the rest of the 33 ms, or for 1 ms when the frame overran.
				Thread.sleep(rest > 0 ? rest : 1);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		synchronized (this) {
			width = w;
			height = h;
			if (screen == null) {
				showScreen(1);
			}
		}
		// Only one loop thread is started, however often the surface changes.
		if (!running) {
			running = true;
			loop = new Thread(this);
			loop.start();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// join waits for the loop to end, so no frame draws after the surface is gone.
		running = false;
		try {
			if (loop != null) {
				loop.join();
			}
		} catch (InterruptedException e) {
		}
	}
}
