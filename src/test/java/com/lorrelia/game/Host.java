package com.lorrelia.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.lorrelia.game.base.DragonPearlActivity;
import com.lorrelia.game.base.GameView;
import com.lorrelia.game.zuma10.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

/** Launches the game under Robolectric as Android does; touches, the back key and frames drawn into a Bitmap. */
public final class Host {
	public final ActivityController<DragonPearlActivity> controller;
	public final DragonPearlActivity activity;
	public final GameView view;
	public final Bitmap screen;

	public Host() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		controller = Robolectric.buildActivity(DragonPearlActivity.class).setup();
		activity = controller.get();
		view = (GameView) ((ViewGroup) activity.findViewById(R.id.mainLayout)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
		screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
	}

	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			view.frame(new Canvas(screen));
		}
	}

	public void touch(int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	// a tap at design coordinates of the level screen (360 x 500 under a 50 pixel band, on 320 x 470)
	public void tapLevel(float x, float y) {
		tap(x * 320 / 360, 50 + y * 420 / 500);
	}

	public void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	public void save(String name) throws IOException {
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	public Object scene() {
		return field(view, "screen");
	}

	public static Object field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
