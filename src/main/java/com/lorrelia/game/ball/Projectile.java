/*
 * Holds a launched ball's colour, position, velocity, rotation and scale; move advances it by one
 * velocity step and draw paints the first frame of its colour's sprite centred on its position.
 * Every instance draws through one shared matrix, which each draw overwrites.
 */
package com.lorrelia.game.ball;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * 炮台发射的球
 */
public final class Projectile {
	/**
	 * One matrix reused by every projectile; draw starts with setTranslate, which replaces the
	 * whole transform, so nothing from an earlier draw carries over.
	 */
	private static Matrix matrix = new Matrix();

	private BallAssets assets;
	private int color;
	private float x, y;
	private float vx, vy;
	private float angle;
	private float scale = 1;

	public Projectile(BallAssets assets, int color) {
		this.assets = assets;
		this.color = color;
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	// 装填动画结束 恢复原大小
	public void release() {
		scale = 1;
	}

	public void setVelocity(float vx, float vy) {
		this.vx = vx;
		this.vy = vy;
	}

	public void move() {
		x += vx;
		y += vy;
	}

	/**
	 * Truncates toward zero: 12.9 gives 12 and -0.5 gives 0.
	 */
	public int getX() {
		return (int) x;
	}

	public int getY() {
		return (int) y;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void draw(Canvas canvas) {
		// color selects the first index of ballFrames, so it must be a valid colour index there.
		Bitmap bitmap = assets.ballFrames[color][0];
		// Translate puts the bitmap's centre on (x, y), then rotate and scale both pivot on that
		// same point; for a 24-pixel-wide bitmap at x = 100 the left edge starts at 88.
		matrix.setTranslate(x - bitmap.getWidth() / 2f, y - bitmap.getHeight() / 2f);
		matrix.postRotate(angle, x, y);
		matrix.postScale(scale, scale, x, y);
		canvas.drawBitmap(bitmap, matrix, null);
	}
}
