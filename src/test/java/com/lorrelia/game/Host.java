/*
 * Test harness that boots DragonPearlActivity under Robolectric and drives its GameView's fake
 * surface, so the view picks its first screen and starts its loop. It draws frames on demand into
 * a Bitmap that tests read or save as PNG. Touches and the back key go through view and activity
 * dispatch. Reflection helpers read and write private and static fields and check SoundManager's
 * sound pool and music player.
 */
package com.lorrelia.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.lorrelia.game.base.DragonPearlActivity;
import com.lorrelia.game.base.GameView;
import com.lorrelia.game.base.SoundManager;
import com.lorrelia.game.zuma10.R;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;

/** Launches the game under Robolectric as Android does; touches, the back key and frames drawn into a Bitmap. */
public final class Host {
	public final ActivityController<DragonPearlActivity> controller;
	public final DragonPearlActivity activity;
	public final GameView view;
	public final Bitmap screen;

	public Host() {
		this(true);
	}

	// fresh = false keeps the sound state of an earlier launch, as a new launch in the same process does
	public Host(boolean fresh) {
		// SoundManager's fields are static and outlive a single test. A fresh launch therefore
		// clears the pool, the music player and the loaded map, and switches sound on.
		if (fresh) {
			SoundManager.soundOn = true;
			for (String name : new String[] { "pool", "music" }) {
				set(SoundManager.class, name, null);
			}
			set(SoundManager.class, "loaded", new HashMap<Integer, Integer>());
		}
		// Every media source reports a 100 ms duration and no preparation delay, so the shadow
		// player can prepare and play any song.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		controller = Robolectric.buildActivity(DragonPearlActivity.class).setup();
		activity = controller.get();
		// The GameView is expected to be the first child of mainLayout.
		view = (GameView) ((ViewGroup) activity.findViewById(R.id.mainLayout)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
		// Robolectric gives no real surface. Calling each callback and then emitting
		// surfaceChanged makes GameView show the main menu and start its loop thread.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
		screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
	}

	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			// This calls frame directly, so each call is one update and draw into screen. frame is
			// synchronized, so these calls never overlap the view's own loop.
			view.frame(new Canvas(screen));
		}
	}

	public void touch(int action, float x, float y) {
		// Down time and event time are 0 and meta state is 0. The coordinates are view pixels,
		// which GameView scales itself.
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
		// For example, design point (180, 150) lands at view point (160, 176).
		tap(x * 320 / 360, 50 + y * 420 / 500);
	}

	public void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	public void save(String name) throws IOException {
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
			// PNG is lossless, so the quality value 100 has no effect.
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	public Object scene() {
		return field(view, "screen");
	}

	/**
	 * getDeclaredField sees only fields declared by that exact class, not inherited ones. A
	 * missing name makes field or set throw an AssertionError.
	 */
	private static Field find(Class<?> type, String name) throws NoSuchFieldException {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	// a private field of owner, or a static one when owner is a Class
	public static Object field(Object owner, String name) {
		try {
			return owner instanceof Class ? find((Class<?>) owner, name).get(null) : find(owner.getClass(), name).get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static void set(Object owner, String name, Object value) {
		try {
			if (owner instanceof Class) {
				find((Class<?>) owner, name).set(null, value);
			} else {
				find(owner.getClass(), name).set(owner, value);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static boolean played(int sound) {
		SoundPool pool = (SoundPool) field(SoundManager.class, "pool");
		// Returns false while the pool field is still null.
		return pool != null && Shadows.shadowOf(pool).wasResourcePlayed(sound);
	}

	public static boolean musicPlaying() {
		MediaPlayer music = (MediaPlayer) field(SoundManager.class, "music");
		return music != null && music.isPlaying();
	}
}
