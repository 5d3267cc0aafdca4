/*
 * Holds one ball on the track: its track position and curve length, drawn point and heading,
 * sprite frame, hit count, deletion marks and a link to the next ball, so balls form a singly
 * linked chain through next. Callers place it with setPose or setLocation, step its sprite with
 * advanceFrame and draw it each frame. setShrink drives a shrink-and-fade animation that ends by
 * hiding the ball, and reset brings back the normal look. Images come from the shared BallAssets,
 * indexed by type and frame.
 */
package com.lorrelia.game.ball;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * 轨道上的小球
 */
public final class Ball {

        /**
         * Shared by every Ball; draw sets its color, stroke width and style on each call, so no
         * ball depends on what the previous draw left behind.
         */
        static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); // 球的描边和遮罩
        /**
         * Also shared by every Ball; draw rebuilds it with setTranslate on each call, so earlier
         * transforms never carry over.
         */
        static Matrix matrix = new Matrix(); // 球图片的平移、旋转和缩放
        boolean visible = true;
        /**
         * Used as the first index into assets.ballFrames, so it must be a valid row there (0 to 4
         * once loadAll has run).
         */
        int type; // 球的种类

        BallAssets assets; // 资源

        private int pos; // 在轨道上的位置 1/64
        private float x; // 在球轨道中的位置
        private float y;

        private int hits; // 被子弹击中的次数
        private Ball next; // 下一个球 构成链表
        private float angle;
        private int frame; // rotation frame
        private int spinDirection; // 0时角度增加 否则角度减少

        /**
         * Stored for callers through setLength and getLength; nothing in this class reads it.
         */
        private double length; // 在轨道上的曲线长度

        private boolean shrinking; // 变透明
        private float scale;

        private boolean marked; // 标记为删除
        private boolean flagged; // 标记为可能的删除

        public Ball(BallAssets assets, int type) {
                this.type = type;
                this.assets = assets;
        }

        public int getPos() {
                return pos;
        }

        public void setLength(double length) {
                this.length = length;
        }

        // 由坐标和弧度角设置位置和朝向
        public void setPose(double x, double y, double radAngle) {
                // Rounds to a whole pixel by adding 0.5 and truncating, so 10.6 becomes 11 and
                // 10.4 becomes 10.
                this.x = (int) (x + 0.5);
                this.y = (int) (y + 0.5);
                // Converts radians to degrees and turns back a quarter turn, so a heading of 0 rad
                // gives a sprite angle of -90 degrees.
                angle = (float) (radAngle * 180d / Math.PI - 90);
        }

        public void setX(float x) {
                this.x = x;
        }

        public void advanceFrame(int step) {
                // Wraps the frame index modulo the frame count; a negative step adds the count
                // first, so with 15 frames, frame 0 and step -1 give 14.
                if (step > 0) frame = (frame + step) % assets.ballFrames[type].length; // set rotating frame
                else if (step < 0) frame = (frame + step + assets.ballFrames[type].length)
                                % assets.ballFrames[type].length;
        }

        public void setLocation(int x, int y) {
                this.x = x;
                this.y = y;
        }

        public void draw(Canvas g) {
                if (visible) {
                        final Bitmap bitmap = assets.ballFrames[type][frame];
                        final float x = this.x, y = this.y;
                        // Offsets by half the bitmap so the sprite is centered on (x, y); the
                        // rotation and scaling below pivot on that same center.
                        final float dx = x - (float) bitmap.getWidth() / 2;
                        final float dy = y - (float) bitmap.getHeight() / 2;
                        paint.setColor(0x88000000);
                        paint.setStrokeWidth(1.5f);
                        paint.setStyle(Paint.Style.STROKE);
                        matrix.setTranslate(dx, dy);
                        matrix.postRotate(angle, x, y);
                        if (shrinking) { // draw shrinking
                                // In the shrinking case the rim and the ball both shrink by scale,
                                // and a black cover drawn on top fades the ball out as scale
                                // falls.
                                g.drawCircle(x, y, (float) bitmap.getWidth() / 2 * scale, paint); // draw rim
                                matrix.postScale(scale, scale, x, y); // scale down
                                g.drawBitmap(bitmap, matrix, null); // draw ball
                                // Puts 255 minus 255 times scale in the alpha byte of black; at
                                // progress 11 scale is 0.5, which gives alpha 127.
                                paint.setColor(((int) (255 - 255 * scale)) << 24); // draw fading cover
                                paint.setStyle(Paint.Style.FILL);
                                g.drawCircle(x, y, bitmap.getWidth() * scale / 2, paint);
                        } else { // draw normal
                                g.drawCircle(x, y, (float) bitmap.getWidth() / 2, paint); // draw rim
                                g.drawBitmap(bitmap, matrix, null); // draw ball
                        }
                }
        }

        public void setNext(Ball next) {
                this.next = next;
        }

        public void setFlagged(boolean flagged) {
                this.flagged = flagged;
        }

        public int getHits() {
                return hits;
        }

        public void setMarked(boolean marked) {
                this.marked = marked;
        }

        public void setY(float y) {
                this.y = y;
        }

        public void setPos(int pos) {
                this.pos = pos;
        }

        public int getType() {
                return type;
        }

        public void setHits(int hits) {
                this.hits = hits;
        }

        public boolean isFlagged() {
                return flagged;
        }

        public void setSpinDirection(int f) {
                spinDirection = f;
        }

        public float getX() {
                return x;
        }

        public void setShrink(int progress) {
                // Progress 0 shows the normal ball and 1 to 17 shrink it; a negative value or 18
                // and above hides it. Scale runs from 21/22 at progress 1 down to 5/22 at progress
                // 17.
                shrinking = progress > 0;
                visible = progress >= 0 && progress < 18; // 动画不可見
                if (visible && shrinking) scale = (22f - progress) / 22f;
        }

        public float getY() {
                return y;
        }

        public int getSpinDirection() {
                return spinDirection;
        }

        public Ball getNext() {
                return next;
        }

        public double getLength() {
                return length;
        }

        public boolean isMarked() {
                return marked;
        }

        public void rotate() {
                // Turns the sprite by 0.1 degree per call, forward when spinDirection is 0 and
                // backward otherwise.
                angle += spinDirection == 0 ? 0.1f : -0.1f;
        }

        public void reset() {
                // Undoes setShrink, so the next draw takes the normal full-size path.
                shrinking = false;
                visible = true;
        }

}
