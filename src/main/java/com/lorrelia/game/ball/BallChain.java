/*
 * Keeps one run of balls on a track as a front-first list, with positions in 1/64 pixel, linked to
 * the run ahead through next and to the run behind through pusher. hits inserts a shot ball and
 * marks any row of three or more of one colour. removeMarked runs once a frame for each run: it
 * clears marked balls, splits the run at each gap, moves or rolls it back, and joins it to the run
 * ahead once the gap closes. place derives every ball's position as head minus index times SIZE,
 * so head and the list order must change together.
 */
package com.lorrelia.game.ball;

import android.graphics.Canvas;

import com.lorrelia.game.base.GameUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 轨道上一段相连的球 next 指向前方的一段
 */
public final class BallChain {
	/**
	 * 24 pixels, which is 24 * 64 = 1536 in 1/64 units.
	 */
	static final int SIZE = 24 << 6; // 球的间距 1/64
	/**
	 * 4 pixels a frame (256 / 64).
	 */
	private static final int BACK_SPEED = 256; // 回滚的速度

	private BallAssets assets;
	private Track track;
	private ArrayList<Ball> balls = new ArrayList<Ball>(); // 从前到后
	private int head; // 最前面球的位置 1/64
	private int rush; // 开场冲刺的速度
	private BallChain pusher; // 后方的一段 null 时本段自己前进
	private int fresh; // 新上轨道的球数
	private boolean shot; // 发射的球引起了消除
	private boolean missed; // 发射的球没有引起消除
	/**
	 * Scratch output of track.getPoint: x, y and the heading angle in radians.
	 */
	private double[] pose = new double[3];

	public int tailPos; // 最后面球的位置 1/64
	/**
	 * Per-frame advance of a run that has no pusher; removeMarked moves it by the larger of this
	 * and rush.
	 */
	public int speed;
	public BallChain next;

	public BallChain(BallAssets assets, Track track, int pos) {
		this.assets = assets;
		this.track = track;
		head = tailPos = pos;
	}

	public int headPos() {
		return head;
	}

	public int size() {
		return balls.size();
	}

	public List<Ball> getBalls() {
		return balls;
	}

	public int getColorAt(int i) {
		return balls.get(i).getType();
	}

	// 延续队尾的颜色
	public int nextType() {
		return balls.isEmpty() ? GameUtil.randomInt(5) : balls.get(balls.size() - 1).getType();
	}

	public void setSpeed(int speed) {
		rush = speed;
	}

	public int getSpeed() {
		return rush;
	}

	public void setPusher(BallChain chain) {
		pusher = chain;
	}

	// 在队尾后面加一个球
	public void add(Ball ball) {
		// An empty run puts its first ball at tailPos, which a cleared rearmost run has reset to
		// 0.
		if (balls.isEmpty()) {
			head = tailPos;
		} else {
			tailPos -= SIZE;
			balls.get(balls.size() - 1).setNext(ball);
		}
		ball.setPos(tailPos);
		balls.add(ball);
		fresh++;
	}

	// 标记 at 处三个以上同色相连的球
	private boolean mark(int at) {
		int type = balls.get(at).getType();
		int lo = at, hi = at;
		while (lo > 0 && balls.get(lo - 1).getType() == type) lo--;
		while (hi < balls.size() - 1 && balls.get(hi + 1).getType() == type) hi++;
		// Fewer than three in a row leaves everything unmarked. For example, [0,1,2,2,2,1] with at
		// = 3 spreads to 2..4 and marks three balls.
		if (hi - lo < 2) return false;
		for (int i = lo; i <= hi; i++) {
			balls.get(i).setMarked(true);
		}
		return true;
	}

	public boolean hits(Projectile projectile) {
		int x = projectile.getX(), y = projectile.getY();
		for (int i = 0; i < balls.size(); i++) {
			Ball b = balls.get(i);
			// Balls already marked and balls before 0 or past the track's length in pixels cannot
			// be hit.
			if (b.isMarked() || b.getPos() < 0 || b.getPos() >> 6 > track.length()) continue;
			float dx = x - b.getX(), dy = y - b.getY();
			if (dx * dx + dy * dy < 24 * 24) {
				track.getPoint(b.getPos(), pose);
				// 打在球的前方则插在它前面 否则插在后面
				int at = dx * Math.cos(pose[2]) + dy * Math.sin(pose[2]) > 0 ? i : i + 1;
				balls.add(at, new Ball(assets, projectile.getColor()));
				// Balls ahead of the insertion point move forward one spacing. Balls behind keep
				// their places when place recomputes every position from head.
				head += SIZE;
				place();
				if (mark(at)) shot = true;
				else missed = true;
				return true;
			}
		}
		return false;
	}

	// 前方的一段接到本段前面
	private void join() {
		BallChain ahead = next;
		int joint = ahead.balls.size();
		// An empty run takes over the front run's head. Otherwise the front run is laid directly
		// ahead, joint spacings beyond this head.
		head = balls.isEmpty() ? ahead.head : head + joint * SIZE;
		balls.addAll(0, ahead.balls);
		shot |= ahead.shot;
		missed |= ahead.missed;
		next = ahead.next;
		if (next != null) next.pusher = this;
		// Only a colour match across the seam can form a new row of three, and its marked balls go
		// in the next sweep.
		if (joint > 0 && joint < balls.size() && balls.get(joint - 1).getType() == balls.get(joint).getType()) {
			mark(joint);
		}
	}

	public void removeMarked(List<SheetAnimation> glowEffects, Scoreboard scoreboard) {
		scoreboard.spawned += fresh;
		fresh = 0;
		if (missed) {
			scoreboard.combo = 0;
			missed = false;
		}
		if (balls.isEmpty() && next != null) {
			join(); // 后方没有再来的球 前方的一段接着前进
		}
		// 消除标记的球 中间断开处分成新的一段
		ArrayList<Ball> kept = new ArrayList<Ball>();
		int keptHead = head;
		// The loop runs one step past the end with b == null, so a marked group at the tail is
		// still scored.
		for (int i = 0, group = 0; i <= balls.size(); i++) {
			Ball b = i < balls.size() ? balls.get(i) : null;
			if (b != null && b.isMarked()) {
				glowEffects.add(new SheetAnimation(assets, (int) b.getX(), (int) b.getY(), b.getType()));
				group++;
				continue;
			}
			if (group > 0) {
				Ball last = balls.get(i - 1);
				scoreboard.addGroup(group, shot, (int) last.getX(), (int) last.getY());
				// Only the first group cleared in a frame is credited to the shot.
				shot = false;
				group = 0;
				if (b != null) {
					// The balls before the gap become a new run ahead, left where they stand. A
					// gap at the very front splits nothing off.
					if (!kept.isEmpty()) split(kept, keptHead);
					kept = new ArrayList<Ball>();
					// For example, head 224 px and a gap ending at index 5 give the rear part a
					// head of 224 - 5 * 24 = 104 px.
					keptHead = head - i * SIZE;
				}
			}
			if (b != null) kept.add(b);
		}
		if (kept.size() < balls.size()) {
			balls = kept;
			head = keptHead;
		}
		if (balls.isEmpty()) {
			if (pusher != null) { // 空的一段从链中去掉
				pusher.next = next;
				if (next != null) next.pusher = pusher;
			} else {
				// A rearmost run that empties restarts at 0, where add places the next ball.
				head = tailPos = 0;
			}
			return;
		}

		if (pusher == null) {
			head += Math.max(speed, rush);
		} else if (!pusher.balls.isEmpty() && pusher.balls.get(0).getType() == nextType()) {
			head -= BACK_SPEED; // 缺口两边同色 回滚
		}
		// The run joins once the tail of the run ahead is within one spacing of this head.
		if (next != null && next.tailPos - head <= SIZE) {
			join();
		}
		place();
	}

	// 前方断开的部分成为新的一段 停在原处
	private void split(ArrayList<Ball> front, int frontHead) {
		BallChain chain = new BallChain(assets, track, frontHead);
		chain.balls = front;
		chain.tailPos = frontHead - (front.size() - 1) * SIZE;
		chain.next = next;
		chain.pusher = this;
		if (next != null) next.pusher = chain;
		next = chain;
	}

	// 按位置摆放各球 并转动
	private void place() {
		for (int i = 0; i < balls.size(); i++) {
			Ball b = balls.get(i);
			int pos = head - i * SIZE;
			track.getPoint(pos, pose);
			// The rolling animation steps once per 4 pixels moved (pos >> 8), with a negative
			// count when the ball moves back.
			b.advanceFrame((pos >> 8) - (b.getPos() >> 8));
			b.setPos(pos);
			b.setPose(pose[0], pose[1], pose[2]);
			b.setNext(i + 1 < balls.size() ? balls.get(i + 1) : null);
			if (pos >= 4 << 6) b.reset();
		}
		if (!balls.isEmpty()) {
			tailPos = head - (balls.size() - 1) * SIZE;
			// The track keeps the furthest head ever reached, so a rollback never lowers it.
			track.startPos = Math.max(track.startPos, head);
		}
	}

	public void draw(Canvas canvas) {
		for (int i = 0; i < balls.size(); i++) {
			Ball b = balls.get(i);
			if (b.isFlagged() && b.getPos() >> 6 <= track.length()) b.draw(canvas);
		}
	}
}
