/*
 * Moves an enemy back and forth along a segment given to setEndpoints, drawing it rotated to the
 * segment's angle from mirrored halves, and lets it throw a spinning missile at the shooter.
 * update is a per-tick state machine: states 1 and 2 attack from one side, 3 moves, 4 idles, and 5
 * plays out death, returning true once death finishes. Random timers choose between idling, moving
 * and attacking, and the chance to attack rises each time an attack is declined. onHit tests a hit
 * against the body, removes hp, makes the sprite flee or die, and cancels any missile.
 */
package com.lorrelia.game.ball;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;

import com.lorrelia.game.base.GameUtil;

public final class MonsterSprite {
	private static final int MOVE_SPEED = 8;
	private static final int HP_MAX = 16;
	/**
	 * Starting attack chance, compared with randomInt(100) when a decision is made.
	 */
	private static final int APPEAR_CHANCE = 25;

	private Shooter shooter;
	private Bitmap[] frames;
	private Bitmap body;
	private Bitmap hpbar;

	private Matrix matrix = new Matrix();

	private int moveSpeed = MOVE_SPEED;
	/**
	 * Each hit removes 4, so four hits kill; onDraw draws one bar segment per four points.
	 */
	private int hp = HP_MAX;
	private int spawnChance = APPEAR_CHANCE;

	private int startX;
	private int startY;
	private int endX;
	private int endY;
	private int bodyX;
	private int bodyY;
	private int angle;
	/**
	 * Segment length in pixels; it must be nonzero before any update or draw, since updatePosition
	 * divides by it.
	 */
	private int length;
	private int progress; // 移动到的位置
	private int timer;

	private byte direction;
	/**
	 * 1 or 2 attacking, 3 moving, 4 idle, 5 dying; starts idle with a zero timer, so the first
	 * update decides at once.
	 */
	private byte state = 4;
	/**
	 * Set to 8 by a hit; onDraw counts it down and shows frames[1] while it is above zero, and
	 * onHit ignores hits until it drops below 4.
	 */
	private byte hurtTimer;
	/**
	 * Decision rounds passed while moving since the last idle period ended; it widens the range
	 * given to randomInt in state 3.
	 */
	private byte idleCount;

	/**
	 * True while a missile is in the air; startAttack does nothing until it clears.
	 */
	private boolean flying;
	private byte attackFrame; // 攻击动画帧
	private int spin; // 旋转角度
	private int missileX; // 飞行物坐标
	private int missileY;
	private int stepX; // 飞行步长
	private int stepY;

	public MonsterSprite(final Shooter shooter) {
		this.shooter = shooter;
		frames = new Bitmap[5];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = GameUtil.loadBitmap("monster/b0_" + i + ".png");
		}
		body = GameUtil.loadBitmap("monster/s0.png");
		hpbar = GameUtil.loadBitmap("monster/hp.png");

	}

	// 画出指定发射状态
	private void drawVariant(final Canvas c, final int n, final boolean right) {
		// n is a pose from 0 to 3, matching attackFrame during an attack; other values draw
		// nothing, and right mirrors the pose to the other side.
		switch (n) {
		case 0:
			drawPart(c, body, -54, 36, 0, right);
			drawPart(c, frames[2], -27, 36, 0, right);
			break;

		case 1:
			drawPart(c, body, -58, 42, right ? -16 : 16, right);
			drawPart(c, frames[3], -48, 34, 0, right);
			break;

		case 2:
			drawPart(c, body, -58, 28, right ? -26 : 26, right);
			drawPart(c, frames[4], -54, 19, 0, right);
			break;

		case 3:
			drawPart(c, frames[4], -54, 19, 0, right);
			drawPart(c, frames[4], -54, 19, 0, right);
			break;
		}
	}

	private void drawPart(final Canvas c, final Bitmap b, int x, int y,
			final int angle, final boolean right) {
		// The offset applies in the unrotated frame, is then flipped about the body's horizontal
		// line when right is set, and is then rotated by the sprite angle plus the part's own
		// angle, all around the body point.
		matrix.setTranslate(bodyX + x, bodyY + y);
		if (right) {
			matrix.postScale(1, -1, bodyX, bodyY);
		}
		matrix.postRotate(this.angle + angle, bodyX, bodyY);
		c.drawBitmap(b, matrix, null);
	}

	private void updatePosition() {
		// Linear interpolation along the segment with integer truncation: progress 100 of length
		// 400 from x 0 to x 200 gives x 50.
		bodyX = startX + (endX - startX) * progress / length;
		bodyY = startY + (endY - startY) * progress / length;
	}

	private void startIdle() {
		state = 4;
		timer = GameUtil.randomRange(16, 32);
	}

	private void startMove() {
		state = 3;
		// The distance is a quarter to a half of the segment, in either direction, and is reversed
		// if it would pass an end. Example: length 400, progress 350 and d +150 would reach 500,
		// so d becomes -150 and timer is 150/8 = 18 steps of 8, covering 144.
		int d = GameUtil.randomRange(length / 4, length / 2)
				* (GameUtil.randomInt(2) == 0 ? -1 : 1);
		if ((progress + d) > length || (progress + d) < 0) {
			d = -d;
		}
		timer = Math.abs(d) / moveSpeed;
		direction = (byte) (d > 0 ? 1 : -1);
	}

	private void startAttack() {
		if (flying)
			return;
		spawnChance = APPEAR_CHANCE;
		// Facing angle turned half a turn, in radians.
		final double radian = angle * Math.PI / 180 + Math.PI;
		// 计算两侧脚尖位置
		final int lx = (int) (bodyX + Math.cos(radian + 0.4487989505128276) * 72.0);
		final int ly = (int) (bodyY + Math.sin(radian + 0.4487989505128276) * 72.0);
		final int rx = (int) (bodyX + Math.cos(radian - 0.4487989505128276) * 72.0);
		final int ry = (int) (bodyY + Math.sin(radian - 0.4487989505128276) * 72.0);

		final int shooterX = shooter.getCenterX();
		final int shooterY = shooter.getCenterY();

		// 比较距离，选择离炮台远的一侧
		if ((lx - shooterX) * (lx - shooterX) + (ly - shooterY) * (ly - shooterY) > (rx - shooterX)
				* (rx - shooterX) + (ry - shooterY) * (ry - shooterY)) {
			// The left point is farther, so the throw starts there with state 2; ties go to the
			// right side and state 1.
			missileX = lx;
			missileY = ly;
			state = 2;
		} else {
			missileX = rx;
			missileY = ry;
			state = 1;
		}

		attackFrame = 0;
		final int dx = shooterX - missileX;
		final int dy = shooterY - missileY;
		// Adding 1 keeps the divisor nonzero when the start point is the shooter's centre. Steps
		// give about 15 pixels per tick: dx 300 and dy 400 give r 501 and step (8, 11).
		final int r = (int) Math.sqrt(dx * dx + dy * dy) + 1;
		stepX = (dx * 15) / r;
		stepY = (dy * 15) / r;
		spin = 0;
	}

	// -----------------------------------------------------
	// 操作
	// -----------------------------------------------------

	public final void onDraw(final Canvas c) {
		Bitmap b;
		if (hurtTimer > 0) {
			hurtTimer--;
			b = frames[1];
		} else {
			b = frames[0];
		}

		// Two copies of the same frame are mirrored about the body line and overlap by one row, so
		// no gap shows between the halves.
		drawPart(c, b, -b.getWidth() / 2, -b.getHeight() + 1, 0, true);
		drawPart(c, b, -b.getWidth() / 2, -b.getHeight(), 0, false);

		switch (state) {
		case 1:
			drawVariant(c, attackFrame, false);
			drawVariant(c, 0, true);
			break;

		case 2:
			drawVariant(c, 0, false);
			drawVariant(c, attackFrame, true);
			break;

		default:
			drawVariant(c, 0, false);
			drawVariant(c, 0, true);
			break;
		}

		// One bar segment per four hp, stepping 16 pixels leftward: hp 16 draws segments at
		// offsets 40, 24, 8 and -8.
		for (int i = 0; i < hp; i += 4) {
			drawPart(c, hpbar, 40 - i * 4, -56, 0, false);
		}

		if (flying) {
			// The missile is centred on its position and rotated by the sprite angle plus its
			// spin.
			matrix.setTranslate(missileX - body.getWidth() / 2, missileY
					- body.getHeight() / 2);
			matrix.postRotate(angle + spin, missileX, missileY);
			c.drawBitmap(body, matrix, null);
		}
	}

	public final void setEndpoints(final Point[] p) {
		startX = p[0].x;
		startY = p[0].y;
		endX = p[1].x;
		endY = p[1].y;

		// Segment direction in degrees, minus 90. atan2 spans -180 to 180, so a is at least -270,
		// and adding 360 before the remainder leaves 0 to 359.
		int a = (int) (Math.atan2(endY - startY, endX - startX) * 180
				/ Math.PI - 90);
		a = (a + 360) % 360;

		// 防止一端翻转
		if ((startX > 180 && endX > 180) ? a > 180
				: (startX < 180 && endX < 180) ? a < 180
						: (startY < 290 && endY < 290) ? a > 90 && a < 270
								: (a < 90 || a > 270)) {
			// Example: start (100,100) to end (100,300) gives 90-90 = 0; both ends lie left of 180
			// and 0 < 180, so the angle becomes -180. Negative results are passed to the rotations
			// as they are.
			a -= 180;
		}

		angle = a;
		final int dx = endX - startX;
		final int dy = endY - startY;
		length = (int) Math.sqrt(dx * dx + dy * dy);
		// The sprite starts at the middle of the segment.
		progress = length / 2;

		updatePosition();
	}

	public final boolean update() {
		// The timer counts down on every tick in every state; zero means the current period has
		// ended.
		if (timer > 0) {
			timer--;
		}

		switch (state) {
		case 1: // 攻击
		case 2:
			attackFrame++;
			// 发射后移动或待机
			if (attackFrame > 3) {
				// Pose 3 was the last attack frame, so the missile is released, and a randomInt(3)
				// roll picks moving or idling.
				flying = true;
				if (GameUtil.randomInt(3) != 0) {
					startMove();
				} else {
					startIdle();
				}
			}
			break;

		case 3:
			if (timer == 0) {
				// 决策
				if (GameUtil.randomInt(idleCount + 2) == 0) {
					idleCount++;
					if (GameUtil.randomInt(100) < spawnChance) {
						// If a missile is still flying, startAttack changes nothing, so with the
						// timer still 0 the next tick decides again.
						startAttack();
					} else {
						// Each declined attack raises the chance by a fifth, truncated: 25, 30,
						// 36, 43, 51; startAttack resets it to 25.
						spawnChance += (spawnChance / 5);
						startMove();
					}
				} else {
					startIdle();
				}
			} else {
				progress += (direction * moveSpeed);
				updatePosition();
			}
			break;

		case 4:
			if (timer == 0) {
				idleCount = 0;
				// 决策
				if (GameUtil.randomInt(100) < spawnChance) {
					startAttack();
				} else {
					spawnChance += (spawnChance / 5);
					startMove();
				}
			}
			break;

		case 5: // 死亡动画
			// A fatal hit sets the timer to 36, so this returns true on the 36th tick after it.
			if (timer <= 0) {
				return true; // 死亡动画完毕
			}
			break;
		}

		// 更新飞行子弹状态
		if (flying) {
			spin += 30; // 控制旋转速度

			missileX += stepX;
			missileY += stepY;

			// The missile ends once it is outside these bounds.
			if (missileX < 32
					|| missileX > LevelScreen.gameWidth + 32
					|| missileY < 32
					|| missileY > LevelScreen.gameHeight
							+ 32) {
				flying = false;
			} else {
				final int dx = missileX - shooter.getCenterX();
				final int dy = missileY - shooter.getCenterY();
				// A box test comes first, then the squared distance against 2916 = 54*54, so a hit
				// means within 54 pixels of the shooter's centre; the shooter then starts spinning
				// and the missile ends.
				if (Math.abs(dx) < 54 && Math.abs(dy) < 54
						&& dx * dx + dy * dy < 2916) {
					shooter.startSpin();
					flying = false;
				}
			}
		}

		return false;
	}

	/**
	 * 受到攻击。被击中时返回true
	 */
	public final boolean onHit(final int x, final int y) {
		boolean hit = false;
		if (state != 5) { // 未死
			// Hits are ignored while hurtTimer is 4 or more, which lasts for the first five draws
			// after a hit, since onDraw lowers it from 8.
			if (hurtTimer < 4) {
				final int dx = bodyX - x; // 计算距离
				final int dy = bodyY - y;
				// Same 54-pixel radius as the missile test, measured from the body.
				if (Math.abs(dx) < 54 && Math.abs(dy) < 54
						&& dx * dx + dy * dy < 2916) {
					if ((hp -= 4) <= 0) { // 死了
						hp = 0;
						timer = 36; // 死亡动画
						state = 5;
					} else {
						// 被击中后直接逃走
						startMove();
					}
					hurtTimer = 8; // 闪烁帧数大于1即可
					// Any missile in the air is cancelled by the hit.
					flying = false;
					hit = true;
				}
			}
		}
		return hit;
	}

	public final int getX() {
		return bodyX;
	}

	public final int getY() {
		return bodyY;
	}

	/**
	 * True from the fatal hit onward, even while the 36-tick death animation is still running;
	 * update returning true marks the end of that animation.
	 */
	public final boolean isDead() {
		return state == 5;
	}
}
