/*
 * Plays a horizontal strip of frames centered on a fixed point. Each advance moves the source
 * rectangle one frame width to the right, and when looping is on it then steps back to the left.
 * advance returns true once its counter can no longer grow.
 */
package com.lorrelia.game.ball;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * 正向播放 可选地再反向播放的帧序列动画
 * 
 * sprite sequence animation image
 */
public final class SlideAnimation {

        /**
         * @param frame number of horizontal sequence frames
         */
        public SlideAnimation(Bitmap image, int cx, int cy, int frame, boolean repeat) {
                bitmap = image;
                looping = repeat;
                srcRect = new Rect(0, 0, image.getWidth() / frame, image.getHeight());
                dstRect = new Rect(srcRect);
                dstRect.offsetTo(cx - srcRect.width() / 2, cy - srcRect.height() / 2);
                half = (byte) frame;
        }

        Bitmap bitmap;
        Rect srcRect, dstRect;
        boolean looping;
        byte half;

        /**
         * draw image center
         */
        public void draw(Canvas g) {
                g.drawBitmap(bitmap, srcRect, dstRect, null);
        }

        private byte count;

        /**
         * @return true if last frame is stepped advanced.
         */
        public boolean advance() {
                // count rises to half, the frame count, and with looping on up to twice that; once
                // it cannot grow, advance reports the end. With 3 frames and no looping, the
                // fourth call returns true.
                if ((count < half || looping) && count < half * 2) count++;
                else return true;
                // Above half the strip moves back one frame; at exactly half it holds the last
                // frame for one step.
                if (count > half) srcRect.offset(-srcRect.width(), 0);
                else if (count < half) srcRect.offset(srcRect.width(), 0);
                return false;
        }

}
