package com.lorrelia.game.ball;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;

import com.lorrelia.game.base.GameUtil;

public final class MonsterSprite {
	private static final int MOVE_SPEED = 8;
	private static final int HP_MAX = 16;
	private static final int APPEAR_CHANCE = 25;

	private Shooter target;
	private Bitmap[] frames;
	private Bitmap body;
	private Bitmap hpbar;

	private Matrix matrix = new Matrix();

	private int moveSpeed = MOVE_SPEED;
	private int hp = HP_MAX;
	private int spawnChance = APPEAR_CHANCE;

	private int startX;
	private int startY;
	private int endX;
	private int endY;
	private int bodyX;
	private int bodyY;
	private int angle;
	private int length;
	private int progress; // 移动到的位置
	private int timer;

	private byte direction;
	private byte state = 4;
	private byte hurtTimer;
	private byte idleCount;

	private boolean flying;
	private byte hitCount; // 攻击动画帧
	private int spin; // 旋转角度
	private int targetX; // 飞行物坐标
	private int targetY;
	private int stepX; // 飞行步长
	private int stepY;

	public MonsterSprite(final Shooter t) {
		target = t;
		frames = new Bitmap[5];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = GameUtil.loadBitmap("monster/b0_" + i + ".png");
		}
		body = GameUtil.loadBitmap("monster/s0.png");
		hpbar = GameUtil.loadBitmap("monster/hp.png");

	}

	// 画出指定发射状态
	private void drawVariant(final Canvas c, final int n, final boolean right) {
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
		matrix.setTranslate(bodyX + x, bodyY + y);
		if (right) {
			matrix.postScale(1, -1, bodyX, bodyY);
		}
		matrix.postRotate(this.angle + angle, bodyX, bodyY);
		c.drawBitmap(b, matrix, null);
	}

	private void updatePosition() {
		bodyX = startX + (endX - startX) * progress / length;
		bodyY = startY + (endY - startY) * progress / length;
	}

	private void startIdle() {
		state = 4;
		timer = GameUtil.randomRange(16, 32);
	}

	private void startMove() {
		state = 3;
		int d = GameUtil.randomRange(length / 4, length / 2)
				* (GameUtil.randomInt(2) == 0 ? -1 : 1);
		if ((progress + d) > length || (progress + d) < 0) {
			d = -d;
		}
		timer = (d > 0 ? d : -d) / moveSpeed;
		direction = (byte) (d > 0 ? 1 : -1);
	}

	private void startAttack() {
		if (flying)
			return;
		spawnChance = APPEAR_CHANCE;
		final double radian = angle * Math.PI / 180 + Math.PI;
		// 计算两侧脚尖位置
		final int lx = (int) (bodyX + Math.cos(radian + 0.4487989505128276) * 72.0);
		final int ly = (int) (bodyY + Math.sin(radian + 0.4487989505128276) * 72.0);
		final int rx = (int) (bodyX + Math.cos(radian - 0.4487989505128276) * 72.0);
		final int ry = (int) (bodyY + Math.sin(radian - 0.4487989505128276) * 72.0);

		final int targetX = target.getCenterX();
		final int targetY = target.getCenterY();

		// 比较距离，选择离炮台远的一侧
		if ((lx - targetX) * (lx - targetX) + (ly - targetY) * (ly - targetY) > (rx - targetX)
				* (rx - targetX) + (ry - targetY) * (ry - targetY)) {
			this.targetX = lx;
			this.targetY = ly;
			state = 2;
		} else {
			this.targetX = rx;
			this.targetY = ry;
			state = 1;
		}

		hitCount = 0;
		final int dx = targetX - this.targetX;
		final int dy = targetY - this.targetY;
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

		drawPart(c, b, -b.getWidth() / 2, -b.getHeight() + 1, 0, true);
		drawPart(c, b, -b.getWidth() / 2, -b.getHeight(), 0, false);

		switch (state) {
		case 1:
			drawVariant(c, hitCount, false);
			drawVariant(c, 0, true);
			break;

		case 2:
			drawVariant(c, 0, false);
			drawVariant(c, hitCount, true);
			break;

		default:
			drawVariant(c, 0, false);
			drawVariant(c, 0, true);
			break;
		}

		for (int i = 0; i < hp; i += 4) {
			drawPart(c, hpbar, 40 - i * 4, -56, 0, false);
		}

		if (flying) {
			matrix.setTranslate(targetX - body.getWidth() / 2, targetY
					- body.getHeight() / 2);
			matrix.postRotate(angle + spin, targetX, targetY);
			c.drawBitmap(body, matrix, null);
		}
	}

	public final void setEndpoints(final Point[] p) {
		startX = p[0].x;
		startY = p[0].y;
		endX = p[1].x;
		endY = p[1].y;

		int a = (int) (Math.atan2(endY - startY, endX - startX) * 180
				/ Math.PI - 90);
		a = (a + 360) % 360;

		// 防止一端翻转
		if ((startX > 180 && endX > 180) ? a > 180
				: (startX < 180 && endX < 180) ? a < 180
						: (startY < 290 && endY < 290) ? a > 90 && a < 270
								: (a < 90 || a > 270)) {
			a -= 180;
		}

		angle = a;
		final int dx = endX - startX;
		final int dy = endY - startY;
		length = (int) Math.sqrt(dx * dx + dy * dy);
		progress = length / 2;

		updatePosition();
	}

	public final boolean update() {
		if (timer > 0) {
			timer--;
		}

		switch (state) {
		case 1: // 攻击
		case 2:
			hitCount++;
			// 发射后移动或待机
			if (hitCount > 3) {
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
						startAttack();
					} else {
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
			if (timer <= 0) {
				return true; // 死亡动画完毕
			}
			break;
		}

		// 更新飞行子弹状态
		if (flying) {
			spin += 30; // 控制旋转速度

			targetX += stepX;
			targetY += stepY;

			if (targetX < 32
					|| targetX > LevelScreen.gameWidth + 32
					|| targetY < 32
					|| targetY > LevelScreen.gameHeight
							+ 32) {
				flying = false;
			} else {
				final int j = targetX - target.getCenterX();
				final int k = targetY - target.getCenterY();
				if ((j > 0 ? j : -j) < 54 && (k > 0 ? k : -k) < 54
						&& j * j + k * k < 2916) {
					target.startSpin();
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
			if (hurtTimer < 4) {
				final int j = bodyX - x; // 计算距离
				final int k = bodyY - y;
				if ((j > 0 ? j : -j) < 54 && (k > 0 ? k : -k) < 54
						&& j * j + k * k < 2916) {
					if ((hp -= 4) <= 0) { // 死了
						hp = 0;
						timer = 36; // 死亡动画
						state = 5;
					} else {
						// 被击中后直接逃走
						startMove();
					}
					hurtTimer = 8; // 闪烁帧数大于1即可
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

	public final boolean isDead() {
		return state == 5;
	}
}
