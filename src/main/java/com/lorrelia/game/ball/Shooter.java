/*
 * Keeps a shooter that holds a loaded Projectile at its tip, shows the next color as a small
 * colored square behind its center, and turns touch input into aim, color swaps and shots. press,
 * drag and shoot are the touch entry points, and all three do nothing while the shooter is moving
 * between path points or spinning. In mode 0 the shooter turns to face the touch and can hop to
 * other points of its path; in any other mode it slides along the segment from points[0] to
 * points[1] with the fixed facing that setPath computed. setPath has to run before press,
 * nextPoint or update, since those read points. update advances movement and spin once per tick,
 * and draw plays a three-frame reload after each shot.
 */
package com.lorrelia.game.ball;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

import com.lorrelia.game.base.GameUtil;

public final class Shooter {
	
	private BallAssets assets;
	private Bitmap shooterBitmap, eyeBitmap;
	
	/**
	 * Frame counter of the reload animation in draw; 0 means idle, shoot sets it to 1 and draw
	 * resets it after the third frame.
	 */
	private byte animStep;
	private int centerX, centerY;
	/**
	 * Offset from center to tip, kept 32 pixels long by aimAt and setPath, so the tip is always
	 * center plus this offset.
	 */
	private float dirX, dirY;
	private float tipX, tipY;
	
	private boolean ballReady;
	private boolean showEyes;
	
	private Paint paint;
	/**
	 * Static and shared by every Shooter; draw resets it with setTranslate before each bitmap, so
	 * nothing carries over between draws.
	 */
	private static Matrix transform = new Matrix();
	
	private float angle;
	
	private boolean spinning;
	private int spinTimer;
	
	private boolean moving;
	private byte stepX, stepY;
	private Point[] points;
	private int pointIndex;
	
	private int mode;
	private int colorIndex;
	
	private Projectile pearl;
	
	/**
	 * Relative odds of the five colors for pickNextColor; values stay between 20 and 80, well
	 * inside the byte range.
	 */
	private byte[] weights = { 20, 20, 20, 20, 20 };
	
	/**
	 * Set by press when a mode-0 touch lands on the shooter; a later shoot on the shooter swaps
	 * the loaded and next colors, while dragging off it clears the flag.
	 */
	private boolean pressed;
	
	public Shooter(BallAssets assets) {
		paint = new Paint();
		this.assets = assets;
		shooterBitmap = GameUtil.loadBitmap("entity/shooter.png");
		eyeBitmap = GameUtil.loadBitmap("entity/eye.png");
		// The first loaded ball takes its color from GameUtil.randomInt(5) rather than from the
		// weighted pick that fills the preview.
		pearl = new Projectile(assets, GameUtil.randomInt(5));
		pickNextColor();
	}
	
	/**
	 * Strict circle test behind a cheap box reject: with r = 10, dx = 6 and dy = 8 the sum is 100,
	 * not below 100, so a point exactly on the radius counts as outside.
	 */
	private static boolean isNear(int x_1, int y_1, int x_2, int y_2, int r) {
		int dx = x_2 - x_1;
		int dy = y_2 - y_1;
		if( Math.abs(dx) >= r || Math.abs(dy) >= r) {
			return false;
		}
		return (dx * dx + dy * dy) < (r * r);
	}
	
	private void aimAt(int x, int y) {
		int dx = x - centerX;
		int dy = y - centerY;
		if(mode == 0) {
			// Degrees from atan2 minus 90, because angle 0 faces straight down (+y): a touch
			// directly below the center gives atan2 = 90 and angle 0.
			angle = (float)(Math.atan2(dy, dx) * 180 / Math.PI) - 90;
			float l = (float)Math.sqrt(dx * dx + dy * dy);
			// Scales the touch offset to length 32; for example dx = 30, dy = 40 gives l = 50 and
			// a direction of (19.2, 25.6).
			dirX = dx * 32 / l;
			dirY = dy * 32 / l;
			tipX = centerX + dirX;
			tipY = centerY + dirY;
		} else {
			// slide the shooter to the point on the rail segment closest to the touch
			int x_1 = points[0].x;
			int y_1 = points[0].y;
			int x_2 = points[1].x;
			int y_2 = points[1].y;
			float x_0 = 0;
			float y_0 = 0;
			if(x_1 == x_2) {
				x_0 = x_1;
				y_0 = y;
				int min_y = y_1 < y_2 ? y_1 : y_2;
				int max_y = y_1 > y_2 ? y_1 : y_2;
				if(y < min_y) {
					y_0 = y_1 < y_2 ? y_1 : y_2;
				} else if(y > max_y) {
					y_0 = y_1 > y_2 ? y_1 : y_2;
				}
			} else if(y_1 == y_2) {
				x_0 = x;
				y_0 = y_1;
				int min_x = x_1 < x_2 ? x_1 : x_2;
				int max_x = x_1 > x_2 ? x_1 : x_2;
				if(x < min_x) {
					x_0 = x_1 < x_2 ? x_1 : x_2;
				} else if(x > max_x) {
					x_0 = x_1 > x_2 ? x_1 : x_2;
				}
			} else {
				// General segment: u is the projection of the touch onto A→B, ((P − A)·v) / |v|²;
				// with A = (0,0), B = (10,10) and a touch at (30,10), u = 2 and the projected
				// point is (20,20).
				int vx = x_2 - x_1;
				int vy = y_2 - y_1;
				float u = -1.0F * (x_1 * vx + y_1 * vy - x * vx - y * vy) / (vx * vx + vy * vy);
				x_0 = x_1 + u * vx;
				y_0 = y_1 + u * vy;
				int x_min = x_1 < x_2 ? x_1 : x_2;
				int x_max = x_1 > x_2 ? x_1 : x_2;
				int y_min = y_1 < y_2 ? y_1 : y_2;
				int y_max = y_1 > y_2 ? y_1 : y_2;
				// A projection past the segment snaps to the endpoint on that side: (20,20)
				// exceeds x_max = 10, so the result becomes (10,10).
				if(x_0 < x_min) {
					x_0 = x_min;
					y_0 = x_1 < x_2 ? y_1 : y_2;
				} else if(x_0 > x_max) {
					x_0 = x_max;
					y_0 = x_1 < x_2 ? y_2 : y_1;
				} else if(y_0 < y_min) {
					y_0 = y_min;
					x_0 = y_1 < y_2 ? x_1 : x_2;
				} else if(y_0 > y_max) {
					y_0 = y_max;
					x_0 = y_1 < y_2 ? x_2 : x_1;
				}
			}
			centerX = (int)x_0;
			centerY = (int)y_0;
			// In rail mode only the center moves; direction and angle stay as setPath set them.
			tipX = centerX + dirX;
			tipY = centerY + dirY;
		}
		pearl.setPosition(tipX, tipY);
		pearl.setAngle(angle);
	}
	
	// picks the next color by weight; the picked color is reset, the others grow more likely
	private void pickNextColor() {
		// Starting with every weight at 20, picking color 2 keeps it at 20 and raises the others
		// to 24, then to 28 (24·6/5 truncated) on the next pick that misses them, up to the cap of
		// 80.
		int w = 0;
		for(int i = 0; i < weights.length; i++) {
			w += weights[i];
		}
		// The draw is walked through the running weights, and the bucket it falls into gives the
		// color.
		w = GameUtil.randomInt(w);
		for(int i = 0; i < weights.length; i++) {
			if(w < weights[i]) {
				setColor(i);
				for(int j = 0; j < weights.length; j++) {
					weights[j] = (byte)(j == i ? 20 : Math.min(80, weights[j] * 6 / 5));
				}
				break;
			}
			w -= weights[i];
		}
	}
	
	public final Projectile shoot(int x, int y) {
		if( moving || spinning ){
			return null;
		}
		boolean onShooter = isNear(x, y, centerX, centerY, shooterBitmap.getWidth() / 2);
		// A press and a release both on the shooter swap the loaded ball's color with the next
		// color instead of firing.
		if(pressed && onShooter) {
			int loadedColor = pearl.getColor();
			pearl.setColor(colorIndex);
			setColor(loadedColor);
			return null;
		}
		Projectile shot = pearl;
		if(mode == 0) {
			// In mode 0 a release on the shooter without a prior press there fires nothing.
			if(onShooter) {
				return null;
			}
			int x_1 = shot.getX();
			int y_1 = shot.getY();
			// Velocity points from the loaded ball to the touch at 4 units per step: ball at
			// (100,100), touch at (100,140) gives l = 40 and (0, 4).
			double l = Math.sqrt((x_1 - x) * (x_1 - x) + (y_1 - y) * (y_1 - y));
			shot.setVelocity((float)((x - x_1) * 4 / l), (float)((y - y_1) * 4 / l));
		} else {
			// The direction is 32 long, so dividing by 8 gives the same speed of 4 along the fixed
			// facing.
			shot.setVelocity(dirX / 8, dirY / 8);
		}
		// The fired object goes to the caller; a new ball in the preview color is loaded at the
		// tip and a new preview is picked.
		pearl = new Projectile(assets, colorIndex);
		pearl.setPosition(tipX, tipY);
		pearl.setAngle(angle);
		pickNextColor();
		// Starts the reload animation in draw and shows the eyes until it ends.
		animStep = 1;
		showEyes = true;
		return shot;
	}
	
	public final void update() {
		if(moving) {
			int dx = points[pointIndex].x - centerX;
			int dy = points[pointIndex].y - centerY;
			int lenSquared = dx * dx + dy * dy;
			// Each step is 36 pixels, shorter than the 38-pixel snap radius, so the shooter cannot
			// jump past the target: a 100-pixel trip goes 100 → 64 → 28 and then snaps.
			if(lenSquared < 38 * 38) {
				ballReady = true;
				moving = false;
				centerX = points[pointIndex].x;
				centerY = points[pointIndex].y;
				tipX = centerX + dirX;
				tipY = centerY + dirY;
				pearl.setPosition(tipX, tipY);
			} else {
				double l = Math.sqrt(lenSquared);
				centerX += dx * 36 / l;
				centerY += dy * 36 / l;
			}
		} else if(spinning) {
			spinTimer++;
			// With only update counting, the spin ends on the 25th update after startSpin;
			// advanceSpin advances the same counter.
			if(spinTimer > 24) {
				spinning = false;
				ballReady = true;
			}
		}
	}
	
	/**
	 * An unknown index still changes colorIndex but leaves the preview paint as it was.
	 */
	public final void setColor(int color) {
		colorIndex = color;
		switch (color) {
		case 0:
			paint.setColor(Color.RED);
			break;
		case 1:
			paint.setColor(Color.YELLOW);
			break;
		case 2:
			paint.setColor(Color.BLUE);
			break;
		case 3:
			paint.setColor(Color.GREEN);
			break;
		case 4:
			paint.setColor(Color.MAGENTA);
			break;
		default:
			break;
		}
	}
	
	public final void draw(Canvas canvas) {
		float cx = centerX;
		float cy = centerY;
		if(animStep != 0) {
			// animStep is read before it is incremented: frames 1, 2 and 3 scale the new ball to
			// 0.4, 0.6 and 0.8 and place it 6/9, 7/9 and 8/9 of the way from center to tip.
			pearl.setScale((float)(0.2 + animStep * 0.2));
			pearl.setPosition(cx + (tipX - cx) * (5 + animStep) / 9, cy + (tipY - cy) * (5 + animStep) / 9);
			animStep++;
			// On the first frame only, the body is drawn pushed back by 1/8 of the tip offset, a
			// one-frame recoil.
			if(animStep == 2) {
				cx += (cx - tipX) / 8;
				cy += (cy - tipY) / 8;
			} else if(animStep > 3) {
				animStep = 0;
				showEyes = false;
				pearl.release();
				pearl.setPosition(tipX, tipY);
			}
		}
		if(ballReady) {
			// The 16-pixel preview square sits 3/5 of the tip offset, 19.2 pixels, behind the
			// center.
			float x = cx - dirX * 3 / 5;
			float y = cy - dirY * 3 / 5;
			canvas.drawRect(x - 8, y - 8, x + 8, y + 8, paint);
		}
		// While spinning, the drawing turns 30 degrees per spin tick on top of the aim angle;
		// angle itself is left unchanged.
		float drawAngle = spinning ? angle + spinTimer * 30 : angle;
		// Centers the bitmap on (cx, cy) and then rotates it about that same point.
		transform.setTranslate(cx - shooterBitmap.getWidth() / 2, cy - shooterBitmap.getHeight() / 2);
		transform.postRotate(drawAngle, cx, cy);
		canvas.drawBitmap(shooterBitmap, transform, null);
		if(showEyes) {
			transform.setTranslate(cx - 24, cy - 14);
			transform.postRotate(drawAngle, cx, cy);
			canvas.drawBitmap(eyeBitmap, transform, null);
			transform.setTranslate(cx + 4, cy - 14);
			transform.postRotate(drawAngle, cx, cy);
			canvas.drawBitmap(eyeBitmap, transform, null);
		}
		// The loaded ball is drawn last so it sits over the body.
		if(ballReady) {
			pearl.draw(canvas);
		}
	}
	
	/**
	 * Clearing readiness always applies, but setting it is ignored during a move, because update
	 * sets it on arrival.
	 */
	public final void setReady(boolean ready) {
		if(!ready || !moving) {
			ballReady = ready;
		}
	}
	
	public final void setPath(Point[] pathPoints, int pathMode) {
		this.points = pathPoints;
		centerX = pathPoints[0].x;
		centerY = pathPoints[0].y;
		this.mode = pathMode;
		switch(pathMode) {
		case 1:
			int dx =  points[1].x - points[0].x;
			int dy =  points[1].y - points[0].y;
			// Rail direction in whole degrees, wrapped into [0, 360) by the next two lines.
			angle = (int) (Math.atan2(dy, dx) * 180 / Math.PI);
			angle += 360;
			angle %= 360;
			
			// turn the shooter so that it faces the inside of the screen
			if(points[0].x > 180 && points[1].x > 180) {
				if(angle > 180) {
					angle -= 180;
				}
			} else if(points[0].x < 180 && points[1].x < 180) {
				if(angle < 180) {
					angle -= 180;
				}
			} else if(points[0].y < 290 && points[1].y < 290) {
				if(angle > 90 && angle < 270) {
					angle -= 180;
				}
			} else {
				if(angle < 90 || angle > 270) {
					angle -= 180;
				}
			}
			break;
		default:
			break;
		}
		
		// Angle 0 maps to π/2 and a direction of (0, 32), the same down-facing convention as
		// aimAt; in mode 0 the previous angle is kept.
		double rads = angle * Math.PI / 180 + Math.PI / 2;
		dirX = (float)(32 * Math.cos(rads));
		dirY = (float)(32 * Math.sin(rads));
		tipX = centerX + dirX;
		tipY = centerY + dirY;
		pearl.setPosition(tipX, tipY);
		pearl.setAngle(angle);
	}
	
	public final void nextPoint() {
		// Moves on to the following path point with wrap-around, so index 2 of 3 points goes to 0;
		// ignored with a single point or while already moving.
		if(points.length > 1 && !moving) {
			pointIndex++;
			pointIndex %= points.length;
			moving = true;
			ballReady = false;
		}
	}
	
	public final void press(int x, int y) {
		// Cleared on every press, so a color swap needs a fresh press on the shooter.
		pressed = false;
		if( moving || spinning ){
			return;
		} else if(mode == 0 && points.length > 1) {
			// In mode 0, touching any other path point sends the shooter there instead of aiming.
			for(int i = 0; i < points.length; i++) {
				if(pointIndex != i && isNear(x, y, points[i].x, points[i].y, shooterBitmap.getWidth() / 2)) {
					pointIndex = i;
					moving = true;
					ballReady = false;
					return;
				}
			}
		}
		if(mode == 0 && isNear(x, y, centerX, centerY, shooterBitmap.getWidth() / 2)){
			pressed = true;
			return;
		}
		aimAt(x, y);
	}
	
	public final int getCenterX(){
		return centerX;
	}
	
	public final void drag(int x, int y) {
		if( moving || spinning ){
			return;
		}
		// pressed only becomes true in mode 0, so in rail mode a drag over the shooter still aims;
		// in mode 0 a drag over the body is ignored and a drag off it cancels a pending swap.
		if(isNear(x, y, centerX, centerY, shooterBitmap.getWidth() / 2) && (mode == 0 || pressed)) {
			return;
		}
		pressed = false;
		aimAt(x, y);
	}
	
	public final int getCenterY(){
		return centerY;
	}
	
	public final void startSpin() {
		// A second call while spinning does not restart the timer.
		if(!spinning) {
			spinning = true;
			ballReady = false;
			spinTimer = 0;
		}
	}

	public final void randomizeStep() {
		ballReady = false;
		float a = (float)(GameUtil.random() * Math.PI * 2);
		// Step in a random direction about 16 pixels long, truncated to whole pixels by the byte
		// cast.
		stepX = (byte)(8 * 2 * Math.cos(a));
		stepY = (byte)(8 * 2 * Math.sin(a));
	}
	
	public final void advanceSpin() {
		// Moves and turns 60 degrees only once the timer has passed 12; the post-increment means
		// the check uses the value from before this call.
		if(spinTimer++ > 12) {
			centerX += stepX;
			centerY += stepY;
			angle += 60;
		}
	}
}
