/*
 * Accumulates score from vanished ball groups and bonuses, tracks combo and chain counts, and
 * queues floating point numbers. It draws a displayed score that counts up toward the real one,
 * plus a bar of spawned against quota. update must run each frame to advance the count-up and to
 * raise and fade the floating numbers.
 */
package com.lorrelia.game.ball;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

/**
 * 分数 进度和飘起的得分数字
 */
public final class Scoreboard {
	/**
	 * Points that addBonus adds.
	 */
	private static final int BONUS = 100;

	public int score, quota, spawned, maxCombo, maxChain;
	int combo; // 连续消除的发射次数
	int chain; // 本次发射引起的连锁消除次数

	private BallAssets assets;
	private int shown; // 显示的分数 逐渐追上 score
	/**
	 * Each entry is {points, x, y, alpha}; update moves y up and lowers alpha.
	 */
	private ArrayList<int[]> floats = new ArrayList<int[]>(); // 数值 x y 透明度
	private Paint barPaint = new Paint();
	private Paint fillPaint = new Paint();

	public Scoreboard(BallAssets assets) {
		this.assets = assets;
		barPaint.setColor(0x88000000);
		fillPaint.setColor(0xffffc107);
	}

	public void reset() {
		// quota is left unchanged.
		score = spawned = maxCombo = maxChain = combo = chain = shown = 0;
		floats.clear();
	}

	// a group of count balls has vanished at x, y: by a shot or as a chain reaction
	void addGroup(int count, boolean byShot, int x, int y) {
		// A shot raises combo and restarts chain at 1; a chain reaction keeps combo and raises
		// chain. For example, 3 balls by a shot that makes combo 2 give 3*10*1 + 2*10 = 50, and a
		// following chain group of 4 gives 4*10*2 + 20 = 100.
		if (byShot) {
			combo++;
			chain = 1;
		} else {
			chain++;
		}
		maxCombo = Math.max(maxCombo, combo);
		maxChain = Math.max(maxChain, chain);
		addPoints(count * 10 * chain + combo * 10, x, y);
	}

	private void addPoints(int points, int x, int y) {
		score += points;
		floats.add(new int[] { points, x, y, 255 });
	}

	public void addBonus(int x, int y) {
		addPoints(BONUS, x, y);
	}

	public void finish() {
		shown = score;
	}

	public void update() {
		if (shown < score) {
			// Closes an eighth of the gap per update, at least 1 point; with shown 0 and score 80
			// it goes to 10, then 10 + 70/8 = 18.
			shown = Math.min(score, shown + Math.max(1, (score - shown) / 8));
		}
		// Walks backward so remove(i) does not skip the next entry.
		for (int i = floats.size() - 1; i >= 0; i--) {
			int[] f = floats.get(i);
			// Each number rises one pixel and loses 8 alpha per update, so one starting at 255 is
			// removed on its 32nd update.
			f[2]--;
			if ((f[3] -= 8) <= 0) {
				floats.remove(i);
			}
		}
	}

	public void draw(Canvas canvas) {
		assets.fonts[0].drawNumber(canvas, shown, 8);
		canvas.drawRect(200, 6, 352, 16, barPaint);
		// Integer width 152 * min(spawned, quota) / max(1, quota); spawned 30 of quota 60 fills 76
		// pixels, and max(1, …) keeps a zero quota from dividing by zero.
		canvas.drawRect(200, 6, 200 + 152 * Math.min(spawned, quota) / Math.max(1, quota), 16, fillPaint);
		for (int i = 0; i < floats.size(); i++) {
			int[] f = floats.get(i);
			// Subtracting half the measured width centres the number on its x.
			assets.fonts[1].drawNumberSpaced(canvas, f[0], f[1] - assets.fonts[1].measureSignedNumber(f[0], 0) / 2,
					f[2], 0, f[3]);
		}
	}
}
