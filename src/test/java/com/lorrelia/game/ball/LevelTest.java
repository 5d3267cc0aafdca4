package com.lorrelia.game.ball;

import static com.lorrelia.game.Host.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.lorrelia.game.Host;
import com.lorrelia.game.base.PopupDialog;
import com.lorrelia.game.base.PrefsStore;
import com.lorrelia.game.zuma10.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelTest {
	private Host host;

	// launch, level select, then the level's button (levels 1..3 are open at first)
	private LevelScreen open(int level) {
		host = new Host();
		host.tap(147, 342);
		host.tap((25 + (level - 1) * 52 + 24) * 320f / 360, 92);
		return (LevelScreen) host.scene();
	}

	// frames until the intro is over and the rush has slowed to the level's pace
	private void settle(LevelScreen level) {
		for (int i = 0; i < 400 && (field(level, "State").equals(1) || field(level, "line") != null); i++) {
			host.frames(1);
		}
	}

	private static BallChain chain(LevelScreen level) {
		return ((BallChain[]) field(level, "chains"))[0];
	}

	@Test
	public void levelLoadsFromItsFile() {
		LevelScreen level = open(3);
		host.frames(1);
		assertEquals(3, LevelScreen.LevelNo);
		assertEquals("level 3", field(level, "line"));
		assertEquals(3, ((Object[]) field(level, "sprites")).length);
		assertEquals(6, ((short[]) field(level, "RC2")).length);
		assertNotNull(((Object[]) field(level, "endMarkers"))[0]);
		Shooter shooter = (Shooter) field(level, "shooter");
		assertEquals(180, shooter.getCenterX());
		assertEquals(0xff558b2f, host.screen.getPixel(160, 400));
		assertEquals(0xff004d40, host.screen.getPixel(48, 455));
		assertEquals(R.raw.s0, field(com.lorrelia.game.base.SoundManager.class, "song"));
		assertTrue(Host.musicPlaying());
	}

	@Test
	public void introToursTheShooterThenTheBallsRushInAndSlow() {
		LevelScreen level = open(3);
		Shooter shooter = (Shooter) field(level, "shooter");
		Set<Integer> xs = new HashSet<Integer>();
		for (int i = 0; i < 400 && field(level, "State").equals(1); i++) {
			host.frames(1);
			xs.add(shooter.getCenterX());
		}
		assertTrue(xs.size() > 2);
		assertTrue(Host.played(R.raw.chime1));
		assertTrue(Host.played(R.raw.rolling));
		host.frames(1);
		assertEquals(2304, chain(level).getSpeed());
		settle(level);
		Track track = ((Track[]) field(level, "paths"))[0];
		assertTrue(chain(level).headPos() > track.slowPos);
		assertEquals(field(level, "baseSpeed"), chain(level).getSpeed());
		assertTrue(chain(level).size() > 10);
	}

	@Test
	public void aimFireSwapAndSlide() {
		LevelScreen level = open(1);
		settle(level);
		Shooter shooter = (Shooter) field(level, "shooter");
		Projectile loaded = (Projectile) field(shooter, "pearl");
		int next = (Integer) field(shooter, "colorIndex");
		int color = loaded.getColor();
		host.tapLevel(180, 430);
		assertEquals(next, loaded.getColor());
		assertEquals(color, field(shooter, "colorIndex"));

		Ball target = (Ball) chain(level).getBalls().get(3);
		int before = chain(level).size();
		host.tapLevel(target.getX(), target.getY());
		assertTrue(Host.played(R.raw.fireball1));
		assertEquals(1, ((List) field(level, "projectiles")).size());
		host.frames(15);
		assertTrue(((List) field(level, "projectiles")).isEmpty());
		assertTrue(Host.played(R.raw.ballsdestroyed1));
		assertTrue(chain(level).size() == before + 1 || chain(level).size() <= before - 2);

		host.tapLevel(340, 490);
		host.frames(1);
		assertEquals(1, ((List) field(level, "projectiles")).size());
		host.frames(10);
		assertTrue(((List) field(level, "projectiles")).isEmpty());
	}

	@Test
	public void slidingShooterFollowsTheFingerAlongItsRail() {
		LevelScreen level = open(1);
		host.back();
		LevelScreen.LevelNo = 5;
		level.onCommand(12);
		Shooter shooter = (Shooter) field(level, "shooter");
		assertEquals(60, shooter.getCenterX());
		host.touch(MotionEvent.ACTION_DOWN, 250 * 320f / 360, 200);
		assertEquals(250, shooter.getCenterX());
		host.touch(MotionEvent.ACTION_MOVE, 350 * 320f / 360, 200);
		assertEquals(300, shooter.getCenterX());
	}
}
