/*
 * Unit tests of BallChain on a straight 1000-pixel track along y = 100 starting at x 0, so a
 * ball's x is its position in pixels. That lets shots and expected heads be worked out by hand.
 * run builds a run with its head at 200 px and balls every 24 px behind it. frame updates every
 * run from the rear to the front, and shoot fires a projectile at a chosen x on the track line.
 * The tests cover Track geometry, matching, scoring, combos, splitting, rollback, joining, ball
 * links and an emptied rear run taking over the run ahead.
 */
package com.lorrelia.game.ball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.lorrelia.game.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BallChainTest {
	private BallAssets assets = new BallAssets();
	private Track track;
	private Scoreboard board;
	private List glow = new ArrayList();

	@Before
	public void setUp() {
		// Launching a Host also resets SoundManager's static state before the assets load.
		new Host();
		assets.loadAll();
		// A straight line from (0, 100) to (1000, 100), heading angle 0.
		track = new Track(new Point[] { new Point(0, 100), new Point(1000, 100) }, 1);
		board = new Scoreboard(assets);
	}

	// a run with the given types, front first, rolled so that its head stands at 200
	private BallChain run(int... types) {
		BallChain chain = new BallChain(assets, track, 0);
		for (int type : types) {
			chain.add(new Ball(assets, type));
		}
		// One update at 200 px a frame moves the head from 0 to 200 px, placing balls at 200, 176,
		// 152 and so on. speed is then zeroed, so later frames move nothing unless a test sets it.
		chain.speed = 200 << 6;
		chain.removeMarked(glow, board);
		chain.speed = 0;
		return chain;
	}

	private void frame(BallChain chain) {
		// The loop reads next after each update, so a run split off in this frame is updated in
		// the same frame.
		for (BallChain c = chain; c != null; c = c.next) {
			c.removeMarked(glow, board);
		}
	}

	private static boolean shoot(BallChain chain, int type, int x) {
		Projectile p = new Projectile(null, type);
		p.setPosition(x, 100);
		return chain.hits(p);
	}

	private static int[] types(BallChain chain) {
		int[] t = new int[chain.size()];
		for (int i = 0; i < t.length; i++) {
			t[i] = chain.getColorAt(i);
		}
		return t;
	}

	@Test
	public void trackRunsThroughItsNodesToTheLast() {
		Track bend = new Track(new Point[] { new Point(0, 0), new Point(100, 0), new Point(100, 100), new Point(200, 100) }, 1);
		double[] out = new double[3];
		// The bent path of three 100 px legs is longer than 141 px and shorter than 300 px.
		assertTrue(bend.length() > 2 * Math.sqrt(2) * 50 && bend.length() < 300);
		bend.getPoint(0, out);
		assertEquals(0, out[0], 0.01);
		assertEquals(0, out[2], 0.01);
		// Ten pixels past the end (640 in 1/64) stays at the last node, (200, 100).
		bend.getPoint((int) (bend.length() * 64) + 640, out);
		assertEquals(200, out[0], 0.5);
		assertEquals(100, out[1], 0.5);
		// Half the length (length * 32) is the middle of the down leg, heading +y at pi/2.
		bend.getPoint((int) (bend.length() * 32), out);
		assertEquals(100, out[0], 0.5);
		assertEquals(50, out[1], 0.5);
		assertEquals(Math.PI / 2, out[2], 0.01);
		// slowPos is a fifth of the straight track: 1000 * 64 / 5 = 12800.
		assertEquals(1000 * 64 / 5, track.slowPos);
	}

	@Test
	public void threeOfAColourVanishWithGlowAndPointsOthersJoin() {
		BallChain chain = run(0, 1, 2, 3);
		assertEquals(200 << 6, chain.headPos());
		assertEquals(4, board.spawned);
		// Balls sit at 200, 176, 152 and 128. A shot at x 150 hits the ball at 152 from 2 px
		// behind, so the 2 goes behind it and the head moves to 224 with no match.
		assertTrue(shoot(chain, 2, 150));
		assertEquals(5, chain.size());
		assertEquals(224 << 6, chain.headPos());
		frame(chain);
		assertEquals(5, chain.size());
		assertEquals(0, board.score);
		assertTrue(!shoot(chain, 4, 400));

		chain = run(0, 1, 2, 2, 1, 3);
		// A shot at x 133 is 19 px behind the ball at 152 (19 * 19 < 24 * 24), giving three 2s in
		// a row.
		assertTrue(shoot(chain, 2, 133));
		assertEquals("[0, 1, 2, 2, 2, 1, 3]", Arrays.toString(types(chain)));
		frame(chain);
		assertEquals(3, glow.size());
		assertEquals(3 * 10 + 10, board.score);
		assertEquals(1, board.maxCombo);
		assertEquals("[1, 3]", Arrays.toString(types(chain)));
		// The front part [0, 1] splits off ahead, and the rear part stays in this object.
		assertEquals("[0, 1]", Arrays.toString(types(chain.next)));
	}

	@Test
	public void gapClosesByPushOrRollBackAndMatchesAtTheJointClear() {
		BallChain chain = run(0, 1, 1, 2, 2, 1, 3);
		// A shot at x 110 hits the 2 at 128 from behind. Clearing leaves [0,1,1] ahead, with its
		// tail at 176, and [1,3] behind, with its head at 80. Matching 1s then roll the front back
		// 4 px a frame, closing 72 px in 18 frames.
		shoot(chain, 2, 110);
		frame(chain);
		BallChain front = chain.next;
		int head = front.headPos();
		frame(chain);
		assertTrue(front.headPos() < head); // same colour on both sides: it rolls back
		for (int i = 0; i < 30 && chain.next != null; i++) {
			frame(chain);
		}
		assertNull(chain.next);
		// The join formed [0,1,1,1,3] and marked three 1s at the seam. This frame clears them,
		// leaving [0] ahead of [3].
		frame(chain);
		assertEquals("[3]", Arrays.toString(types(chain)));
		assertEquals("[0]", Arrays.toString(types(chain.next)));
		assertEquals(2, board.maxChain);
		assertEquals(1, board.maxCombo);

		chain = run(0, 1, 2, 2, 3, 4);
		// Clearing leaves [0,1] ahead of [3,4]. Colours 1 and 3 differ, so nothing rolls back.
		shoot(chain, 2, 110);
		frame(chain);
		front = chain.next;
		head = front.headPos();
		for (int i = 0; i < 10; i++) {
			frame(chain);
		}
		assertEquals(head, front.headPos()); // other colours: it waits
		// At 10 px a frame the rear head goes from 104 to 184 in 8 frames, within one spacing of
		// the front tail at 200. The join then lays the front run ahead of it, at 232.
		chain.speed = 640;
		for (int i = 0; i < 10 && chain.next != null; i++) {
			frame(chain);
		}
		assertNull(chain.next);
		assertTrue(chain.headPos() > head);
		assertEquals("[0, 1, 3, 4]", Arrays.toString(types(chain)));
	}

	@Test
	public void combosCountSuccessiveClearingShotsAndAMissEndsThem() {
		BallChain chain = run(2, 2, 1, 1, 3, 4);
		// A shot at x 205 is 5 px ahead of the front ball, so the 2 goes in front. Three 2s at the
		// head clear and the head drops from 224 to 152 with no split.
		shoot(chain, 2, 205);
		frame(chain);
		assertEquals("[1, 1, 3, 4]", Arrays.toString(types(chain)));
		assertEquals(152 << 6, chain.headPos());
		shoot(chain, 1, 157);
		frame(chain);
		assertEquals(2, board.combo);
		// [3,4] now leads at 104 px. A 0 inserted in front makes no match, so the miss resets
		// combo on the next frame.
		shoot(chain, 0, 109);
		frame(chain);
		assertEquals(0, board.combo);
		assertEquals(2, board.maxCombo);
		board.reset();
		assertEquals(0, board.score + board.maxCombo + board.spawned);
	}

	@Test
	public void eachBallLinksToTheOneBehindAndTheTrackKeepsTheFurthestHead() {
		BallChain chain = run(0, 1, 2, 2, 1, 3);
		shoot(chain, 2, 133);
		frame(chain);
		frame(chain);
		assertTrue(chain.next.headPos() < 224 << 6); // the front run rolls back
		// startPos keeps 224 px, the furthest head, while the front run rolls back.
		assertEquals(224 << 6, track.startPos);
		chain.add(new Ball(assets, 4));
		frame(chain);
		for (BallChain c = chain; c != null; c = c.next) {
			List<Ball> balls = c.getBalls();
			for (int i = 0; i < balls.size(); i++) {
				assertSame(i + 1 < balls.size() ? balls.get(i + 1) : null, balls.get(i).getNext());
			}
		}
	}

	private static void mark(BallChain chain, int type) {
		for (Ball ball : chain.getBalls()) {
			ball.setMarked(type < 0 || ball.getType() == type);
		}
	}

	@Test
	public void anEmptiedRearRunTakesOverTheRunAheadUnlessNewBallsCome() {
		BallChain chain = run(0, 3, 2, 4);
		chain.speed = 64;
		// Clearing the lone 3 splits [0] off at 200 px, and [2, 4] stays as the rearmost run.
		mark(chain, 3);
		frame(chain);
		BallChain front = chain.next;
		mark(chain, -1);
		frame(chain);
		assertEquals(0, chain.size());
		// The rear run was not empty when this frame began, so it resets to 0 instead of taking
		// over.
		assertEquals(0, chain.headPos());
		chain.add(new Ball(assets, 4));
		assertEquals(0, chain.tailPos);
		// The new ball keeps the run non-empty at the start of this frame, so no takeover happens.
		frame(chain);
		assertSame(front, chain.next);
		mark(chain, -1);
		frame(chain);
		assertSame(front, chain.next);
		// Now the run is empty when the frame begins, so it takes over [0] at 200 px and then
		// moves by 64, giving (200 << 6) + 64.
		frame(chain);
		assertNull(chain.next);
		assertEquals("[0]", Arrays.toString(types(chain)));
		assertEquals((200 << 6) + 64, chain.headPos());
	}
}
