/*
 * Draws a fixed bitmap with its top-left corner at a stored integer position, with no paint and no
 * transform.
 */
package com.lorrelia.game.ball;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public final class BitmapStamp {

        /**
         * A bitmap to paint.
         */
        Bitmap bitmap;

        int x, y;

        public BitmapStamp(Bitmap bitmap, int x, int y) {
                this.bitmap = bitmap;
                this.x = x;
                this.y = y;
        }

        public void draw(Canvas canvas) {
                canvas.drawBitmap(bitmap, x, y, null);
        }

}
