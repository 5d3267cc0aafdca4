/*
 * Plays short effects through one lazily built SoundPool that caches each resource's sample id,
 * and one looping music track through a MediaPlayer. soundOn stops new effects and music from
 * starting; turning it off pauses both, turning it on resumes only the music. playMusic releases
 * any current player and records the song so resumeMusic can create and start it.
 */
package com.lorrelia.game.base;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.lorrelia.game.zuma10.R;

import java.util.HashMap;

public final class SoundManager {
	public static final int clickSound = R.raw.ballclick1;
	public static final int HIT = R.raw.ballsdestroyed1;
	public static final int SHOOT = R.raw.fireball1;
	public static final int ROLL = R.raw.rolling;
	public static final int INTRO = R.raw.chime1;
	public static final int BONUS = R.raw.gemvanishes;
	public static final int LOSE = R.raw.fail;

	public static boolean soundOn = true;

	private static SoundPool pool;
	/**
	 * Maps a raw resource id to its sample id in the pool, so each sound is loaded once.
	 */
	private static HashMap<Integer, Integer> loaded = new HashMap<Integer, Integer>();
	private static MediaPlayer music;
	/**
	 * 0 means no song; resumeMusic then does nothing.
	 */
	private static int song;

	// effects are loaded the first time they are asked for
	private static int load(int sound) {
		if (pool == null) {
			// At most 8 effect streams at once, with game usage.
			pool = new SoundPool.Builder().setMaxStreams(8).setAudioAttributes(new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_GAME).build()).build();
		}
		Integer id = loaded.get(sound);
		if (id == null) {
			id = pool.load(GameUtil.activity, sound, 1);
			loaded.put(sound, id);
		}
		return id;
	}

	public static void play(int sound) {
		if (soundOn) {
			int id = load(sound);
			// Full volume on both sides, priority 0, no repeat, normal rate.
			pool.play(id, 1, 1, 0, 0, 1);
		}
	}

	public static int loop(int sound) {
		if (!soundOn) {
			return 0;
		}
		int id = load(sound);
		// Loop -1 repeats until stopped; the returned stream id is what stop takes, and 0 is
		// returned when sound is off.
		return pool.play(id, 1, 1, 0, -1, 1);
	}

	public static void stop(int stream) {
		if (pool != null) {
			pool.stop(stream);
		}
	}

	public static void pauseEffects() {
		if (pool != null) {
			pool.autoPause();
		}
	}

	public static void resumeEffects() {
		if (pool != null) {
			pool.autoResume();
		}
	}

	public static void playMusic(int resId) {
		stopMusic();
		song = resId;
		resumeMusic();
	}

	public static void resumeMusic() {
		if (!soundOn || song == 0) {
			return;
		}
		// The player is created on the first resume of a song and reused after pauses; if create
		// fails nothing plays.
		if (music == null) {
			music = MediaPlayer.create(GameUtil.activity, song);
			if (music == null) {
				return;
			}
			music.setLooping(true);
		}
		music.start();
	}

	public static void pauseMusic() {
		if (music != null && music.isPlaying()) {
			music.pause();
		}
	}

	public static void stopMusic() {
		// Clearing song keeps resumeMusic from restarting anything until playMusic sets a new one.
		song = 0;
		if (music != null) {
			music.release();
			music = null;
		}
	}

	public static void toggleSound() {
		soundOn = !soundOn;
		// Effects paused through autoPause stay paused until resumeEffects is called.
		if (soundOn) {
			resumeMusic();
		} else {
			pauseMusic();
			pauseEffects();
		}
	}
}
