package com.lorrelia.game.ball;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * sprite sheet animation bitmap
 */
public final class SheetAnimation {

        /**
         * The sheet has 7 horizontal frames.
         *
         * @param colorIndex index into the color sheets
         */
        public SheetAnimation(BallAssets assets, int cx, int cy, int colorIndex) {
                sheet = assets.colorBalls[colorIndex]; // 彩色
                // Each of the 7 frames is a seventh of the sheet width. Integer division drops any
                // remainder.
                src = new Rect(0, 0, sheet.getWidth() / 7, sheet.getHeight());
                dst = new Rect(src);
                // Centered on (cx, cy).
                dst.offsetTo(cx - src.width() / 2, cy - src.height() / 2);
        }

        Bitmap sheet;
        Rect src, dst;

        public void draw(Canvas canvas) {
                canvas.drawBitmap(sheet, src, dst, null);
        }

        private byte frame;

        /**
         * @return true if last frame is stepped advanced.
         */
        public boolean advance() {
                // Shows column frame and then increments, so it returns true on the eighth call.
                src.offsetTo(frame * src.width(), 0);
                return frame++ >= 7;
        }

}
