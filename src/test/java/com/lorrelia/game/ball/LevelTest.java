/*
 * Robolectric tests of whole levels driven through Host. open launches the game, opens the level
 * select and taps a level's button. The tests then run frames, tap design coordinates and read
 * LevelScreen's private fields by name. settle and run advance frames until a state is reached,
 * each with a frame cap so a test fails instead of looping. The dialog types seen are 3 for the
 * pause menu, 4 for the leave confirmation, 10 after a win and 11 after a loss.
 */
package com.lorrelia.game.ball;

import static com.lorrelia.game.Host.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.lorrelia.game.Host;
import com.lorrelia.game.base.PopupDialog;
import com.lorrelia.game.base.PrefsStore;
import com.lorrelia.game.zuma10.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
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
		// 'lv' holds the highest level that opens, so storing the requested level makes its button
		// open.
		PrefsStore.putInt("lv", level);
		host.tap(147, 342);
		// Button centres sit 52 design px apart from x 25 + 24, scaled by 320/360. Level 3 lands
		// at 153 * 320 / 360 = 136.
		host.tap((25 + (level - 1) * 52 + 24) * 320f / 360, 92);
		return (LevelScreen) host.scene();
	}

	// frames until the intro is over and the rush has slowed to the level's pace
	private void settle(LevelScreen level) {
		// State 1 and a non-null title both last through the intro, and 400 frames cap the wait.
		for (int i = 0; i < 400 && (field(level, "State").equals(1) || field(level, "title") != null); i++) {
			host.frames(1);
		}
	}

	// frames until the owner's field is true or set
	private void run(Object owner, String flag, int frames) {
		// Stops once the field is Boolean true or holds a PopupDialog, so it serves both flags and
		// the dialog field.
		for (int i = 0; i < frames && !Boolean.TRUE.equals(field(owner, flag)) && !(field(owner, flag) instanceof PopupDialog); i++) {
			host.frames(1);
		}
	}

	private static PopupDialog dialog(LevelScreen level) {
		return (PopupDialog) field(level, "dialog");
	}

	private static BallChain chain(LevelScreen level) {
		return ((BallChain[]) field(level, "chains"))[0];
	}

	@Test
	public void levelLoadsFromItsFile() {
		LevelScreen level = open(3);
		host.frames(1);
		assertEquals(3, LevelScreen.LevelNo);
		assertEquals("level 3", field(level, "title"));
		assertEquals(3, ((Object[]) field(level, "sprites")).length);
		assertEquals(6, ((short[]) field(level, "tunnels")).length);
		assertNotNull(((Object[]) field(level, "endMarkers"))[0]);
		Shooter shooter = (Shooter) field(level, "shooter");
		assertEquals(180, shooter.getCenterX());
		assertEquals(0xff558b2f, host.screen.getPixel(160, 400));
		assertEquals(0xff004d40, host.screen.getPixel(48, 455));
		assertEquals(R.raw.s0, field(com.lorrelia.game.base.SoundManager.class, "song"));
		assertTrue(Host.musicPlaying());

		// the score's digits keep their glyphs' width, centred in 16-pixel cells
		Scoreboard scoreboard = (Scoreboard) field(level, "scoreboard");
		scoreboard.score = 47;
		for (int i = 0; i < 100; i++) {
			scoreboard.update();
		}
		final List<Rect> digits = new ArrayList<Rect>();
		// This Canvas records each destination rectangle instead of drawing, so digit placement
		// can be checked.
		scoreboard.draw(new Canvas(host.screen) {
			@Override
			public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
				digits.add(new Rect(dst));
			}
		});
		// Each digit is 12 px wide at y 2, and the two cells start 16 px apart (10 and 26).
		assertEquals(new Rect(10, 2, 22, 2 + digits.get(0).height()), digits.get(0));
		assertEquals(new Rect(26, 2, 38, 2 + digits.get(1).height()), digits.get(1));
	}

	@Test
	public void introToursTheShooterThenTheBallsRushInAndSlow() {
		LevelScreen level = open(3);
		Shooter shooter = (Shooter) field(level, "shooter");
		Set<Integer> xs = new HashSet<Integer>();
		// The shooter's centre is sampled every intro frame. More than two distinct x values show
		// that it moved.
		for (int i = 0; i < 400 && field(level, "State").equals(1); i++) {
			host.frames(1);
			xs.add(shooter.getCenterX());
		}
		assertTrue(xs.size() > 2);
		assertTrue(Host.played(R.raw.chime1));
		assertTrue(Host.played(R.raw.rolling));
		host.frames(1);
		// Right after the intro the run rushes at 2304, which is 36 px a frame.
		assertEquals(2304, chain(level).getSpeed());
		settle(level);
		Track track = ((Track[]) field(level, "paths"))[0];
		assertTrue(chain(level).headPos() > track.slowPos);
		// Once the head is past slowPos, the rush has dropped to the level's baseSpeed.
		assertEquals(field(level, "baseSpeed"), chain(level).getSpeed());
		assertTrue(chain(level).size() > 10);
		// Picks the rail end the shooter is not at. A low tap slides it there within 10 frames.
		int to = shooter.getCenterX() == 60 ? 300 : 60;
		host.tapLevel(to, 430);
		host.frames(10);
		assertEquals(to, shooter.getCenterX());
	}

	@Test
	public void aimFireSwapAndSlide() {
		LevelScreen level = open(1);
		settle(level);
		Shooter shooter = (Shooter) field(level, "shooter");
		Projectile loaded = (Projectile) field(shooter, "pearl");
		int next = (Integer) field(shooter, "colorIndex");
		int color = loaded.getColor();
		// A tap on the shooter swaps the loaded colour with the next one.
		host.tapLevel(180, 430);
		assertEquals(next, loaded.getColor());
		assertEquals(color, field(shooter, "colorIndex"));

		((Scoreboard) field(level, "scoreboard")).quota = 0; // no new balls
		host.frames(1);
		Ball target = chain(level).getBalls().get(3);
		int before = chain(level).size();
		// Aims at the fourth ball's centre. Within 15 frames the projectile is gone.
		host.tapLevel(target.getX(), target.getY());
		assertTrue(Host.played(R.raw.fireball1));
		assertEquals(1, ((List) field(level, "projectiles")).size());
		host.frames(15);
		assertTrue(((List) field(level, "projectiles")).isEmpty());
		assertTrue(Host.played(R.raw.ballsdestroyed1));
		int after = 0;
		for (BallChain c = chain(level); c != null; c = c.next) {
			after += c.size();
		}
		// A hit adds one ball, and a match clears at least three including it, a net loss of two
		// or more. For example, 20 balls become 21, or 18 at most.
		assertTrue(after == before + 1 || after <= before - 2);

		// A tap at the bottom-right corner also fires once: one projectile after a frame, and none
		// 10 frames later.
		host.tapLevel(340, 490);
		host.frames(1);
		assertEquals(1, ((List) field(level, "projectiles")).size());
		host.frames(10);
		assertTrue(((List) field(level, "projectiles")).isEmpty());
	}

	@Test
	public void slidingShooterFollowsTheFingerAlongItsRail() {
		LevelScreen level = open(5);
		Shooter shooter = (Shooter) field(level, "shooter");
		assertEquals(60, shooter.getCenterX());
		// x is scaled so it lands at design 250, and the shooter moves straight there.
		host.touch(MotionEvent.ACTION_DOWN, 250 * 320f / 360, 200);
		assertEquals(250, shooter.getCenterX());
		host.touch(MotionEvent.ACTION_MOVE, 350 * 320f / 360, 200);
		// A drag to 350 stops at 300, the end of the rail.
		assertEquals(300, shooter.getCenterX());
	}

	@Test
	public void monsterSpinsTheShooterAndDiesOfHitsBonusRectangleGlows() {
		LevelScreen level = open(4);
		settle(level);
		Shooter shooter = (Shooter) field(level, "shooter");
		MonsterSprite monster = (MonsterSprite) field(level, "monster");
		// Waits up to 1000 frames for the monster to spin the shooter. A tap during the spin fires
		// nothing.
		run(shooter, "spinning", 1000);
		host.tapLevel(180, 100);
		assertTrue(((List) field(level, "projectiles")).isEmpty());
		// Fires at the monster every 10 frames, at most 100 times, until it dies. Forty frames
		// later the level's monster field is null.
		for (int i = 0; i < 100 && !monster.isDead(); i++) {
			host.frames(10);
			host.tapLevel(monster.getX(), monster.getY());
		}
		assertTrue(monster.isDead());
		host.frames(40);
		assertNull(field(level, "monster"));
		// A tap at (180, 275) makes one glow effect and fires nothing.
		host.tapLevel(180, 275);
		host.frames(3);
		assertEquals(1, ((List) field(level, "glowEffects")).size());
		assertTrue(((List) field(level, "projectiles")).isEmpty());
	}

	@Test
	public void clearingTheBoardAfterTheQuotaWinsAndSavesProgress() {
		LevelScreen level = open(3);
		settle(level);
		Scoreboard board = (Scoreboard) field(level, "scoreboard");
		// Setting quota to the balls already spawned stops new ones from coming, and marking every
		// ball clears the board.
		board.quota = board.spawned;
		for (Ball ball : chain(level).getBalls()) {
			ball.setMarked(true);
		}
		run(level, "dialog", 300);
		assertEquals(10, dialog(level).getType());
		assertTrue(Host.played(R.raw.gemvanishes));
		assertTrue(board.score > 0);
		assertEquals("Score : " + board.score, ((String[]) field(dialog(level), "lines"))[0]);
		// The score is saved under 'bs3', and 'lv' rises to 4.
		assertEquals(board.score, PrefsStore.getInt("bs3", 0));
		assertEquals(4, PrefsStore.getInt("lv", 0));
		host.tapLevel(260, 383);
		assertNull(dialog(level));
		assertEquals(4, LevelScreen.LevelNo);

		// This relaunch keeps the sound state. The fourth button, at 25 + 3 * 52 + 24 = 205 design
		// px, now opens a level.
		host = new Host(false);
		host.tap(147, 342);
		host.tap(205 * 320f / 360, 92);
		assertTrue(host.scene() instanceof LevelScreen);
	}

	@Test
	public void twoTracksIntoOneHoleLeaveTimeToPlayThenReachingItLoses() {
		LevelScreen level = open(2);
		settle(level);
		assertTrue(Host.played(R.raw.chime1));
		Track[] paths = (Track[]) field(level, "paths");
		for (int k = 0; k < 2; k++) {
			BallChain chain = ((BallChain[]) field(level, "chains"))[k];
			// Each head is still in the first half of its track, since pos >> 6 is in pixels.
			assertTrue(chain.headPos() >> 6 < paths[k].length() / 2);
		}
		// Allows up to 3000 frames for the balls to reach the hole.
		run(level, "breached", 3000);
		assertTrue(Host.played(R.raw.fail));
		Shooter shooter = (Shooter) field(level, "shooter");
		// After the breach, the shooter is moving on at least one axis.
		assertTrue((Byte) field(shooter, "stepX") != 0 || (Byte) field(shooter, "stepY") != 0);
		run(level, "dialog", 300);
		assertEquals(11, dialog(level).getType());
		assertEquals("Game over.", ((String[]) field(dialog(level), "lines"))[0]);
		// Dismissing the game-over dialog restarts the level: breached clears and the intro state
		// 1 returns.
		host.tapLevel(180, 353);
		assertNull(dialog(level));
		assertFalse((Boolean) field(level, "breached"));
		assertEquals(1, field(level, "State"));
	}

	@Test
	public void pauseMenuResumesTogglesSoundAndConfirmsLeaving() {
		LevelScreen level = open(1);
		settle(level);
		// The button at design (24, 476) opens the pause menu. Music keeps playing and the balls
		// stand still.
		host.tapLevel(24, 476);
		assertEquals(3, dialog(level).getType());
		assertTrue(Host.musicPlaying());
		int head = chain(level).headPos();
		host.frames(5);
		assertEquals(head, chain(level).headPos());
		// Resuming closes the menu, and the balls move again.
		host.tapLevel(180, 197);
		assertNull(dialog(level));
		assertTrue(Host.musicPlaying());
		host.frames(5);
		assertTrue(chain(level).headPos() > head);

		// Back also opens the pause menu, and (180, 337) toggles sound and relabels the button.
		host.back();
		host.tapLevel(180, 337);
		assertFalse(com.lorrelia.game.base.SoundManager.soundOn);
		assertEquals("SOUND OFF", ((String[]) field(dialog(level), "labels"))[2]);
		host.tapLevel(180, 337);
		// (180, 267) asks to leave (type 4). Back or (255, 379) returns to the pause menu, and
		// (105, 379) leaves for the level select.
		host.tapLevel(180, 267);
		assertEquals(4, dialog(level).getType());
		host.back();
		assertEquals(3, dialog(level).getType());
		host.tapLevel(180, 267);
		host.tapLevel(255, 379);
		assertEquals(3, dialog(level).getType());
		host.tapLevel(180, 267);
		host.tapLevel(105, 379);
		assertTrue(host.scene() instanceof LevelSelectScene);
	}

	@Test
	public void leavingTheActivityPausesTheLevel() {
		LevelScreen level = open(1);
		settle(level);
		// Pausing the activity opens the pause menu and stops music. The same button closes the
		// menu and restarts music, and losing window focus pauses again.
		host.controller.pause();
		assertEquals(3, dialog(level).getType());
		assertFalse(Host.musicPlaying());
		host.tapLevel(24, 476);
		assertNull(dialog(level));
		assertTrue(Host.musicPlaying());
		host.activity.onWindowFocusChanged(false);
		assertEquals(3, dialog(level).getType());
	}
}
