/*
 * Draws the marker at the end of the track: a dark disk, then an inner and an outer image, both
 * rotated to the given heading. As the distance passed to draw drops below 320, the inner image
 * slides up by as much as 24 pixels inside a circular clip. A click sound plays when it starts
 * moving.
 */
package com.lorrelia.game.ball;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;

import com.lorrelia.game.base.GameUtil;
import com.lorrelia.game.base.SoundManager;

/**
 * 轨道终点的标记 距离较近时内层图片在圆形裁剪区内移动
 */
public final class Target {
        Matrix matrix = new Matrix();
        Rect clipBounds = new Rect();

        public Target(Point location, double radAngle) {
                paint.setColor(0xaa000000); // fill with circle color
                x = location.x;
                y = location.y;
                // Converts radians to degrees plus a quarter turn, the opposite offset to the one
                // in Ball.setPose.
                angle = (float) (radAngle * 180d / Math.PI + 90);
                outerBitmap = GameUtil.loadBitmap("entity/dst0.png");
                innerBitmap = GameUtil.loadBitmap("entity/dst1.png");

                ring = new Path();
                // The clip circle's radius is half the inner image width minus 10, so the sliding
                // image shows only within that ring.
                ring.addCircle(x, y, innerBitmap.getWidth() / 2 - 10, Path.Direction.CW);
        }

        Bitmap outerBitmap, innerBitmap;
        float angle;
        int x, y;
        Paint paint = new Paint();
        Path ring;

        private boolean clipped;

        public int getX() {
                return x;
        }

        public void draw(Canvas g, int distance) {
                g.drawCircle(x, y, 26, paint);

                final int hold = 24;
                // lift is (320 - distance) / 8 in integer division, clamped to 0..24. A distance
                // of 200 gives 15, a distance of 100 gives 27 and is clamped to 24, and 313 or
                // more gives 0.
                int near = distance < 320 ? 320 - distance : 0;
                near /= 8;
                int lift = near < 0 ? 0 : near > hold ? hold : near;
                if (lift > 0) {
                        // clipped records that the slide is under way, so the click plays once per
                        // approach and not on every frame.
                        if (!clipped) {
                                clipped = true;
                                SoundManager.play(SoundManager.clickSound);
                        }
                        // Saves the current clip bounds before narrowing to the ring, so they can
                        // be restored after the inner image is drawn.
                        g.getClipBounds(clipBounds);
                        g.clipPath(ring);
                } else {
                        clipped = false;
                }
                // lift shifts the image up before the rotation is applied, so the slide follows
                // the marker's heading.
                matrix.setTranslate(x - innerBitmap.getWidth() / 2, y - innerBitmap.getHeight() / 2 - lift);
                matrix.postRotate(angle, x, y);
                g.drawBitmap(innerBitmap, matrix, null);
                // Restores the saved rectangle so the outer image is drawn unclipped over the
                // inner one.
                if (lift > 0) g.clipRect(clipBounds, Region.Op.REPLACE); // reset clip
                matrix.setTranslate(x - outerBitmap.getWidth() / 2, y - outerBitmap.getHeight() / 2);
                matrix.postRotate(angle, x, y);
                g.drawBitmap(outerBitmap, matrix, null);
        }

        public int getY() {
                return y;
        }

}
