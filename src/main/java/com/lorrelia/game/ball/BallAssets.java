/*
 * Loads and holds the images and fonts for balls and effects, along with a shared yellow glow
 * paint. loadAll must run before Ball.draw or the color animations read ballFrames or colorBalls,
 * because both arrays stay null until then.
 */
package com.lorrelia.game.ball;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Paint;

import com.lorrelia.game.base.BitmapFont;
import com.lorrelia.game.base.GameUtil;

public final class BallAssets {

        public BitmapFont[] fonts = new BitmapFont[8];
        public Bitmap[] colorBalls;
        public Bitmap[][] ballFrames;
        public Bitmap burst, sparkle;

        /**
         * 加载球、特效和字体资源
         */
        public void loadAll() {
                sparkle = GameUtil.loadBitmap("eff/s.png");
                burst = GameUtil.loadBitmap("eff/b.png");

                // Five ball types with 15 rotation frames each; Ball indexes this as [type][frame]
                // and wraps frames by the row length.
                ballFrames = new Bitmap[5][15];
                for (int i = 0; i < ballFrames.length; i++) for (int k = 0; k < ballFrames[i].length; k++)
                        ballFrames[i][k] = GameUtil.loadBitmap("ball/b" + i + "/b" + k + ".png");

                loadColorBalls();

                for (int i = 0; i < fonts.length; i++)
                        fonts[i] = new BitmapFont("font/" + i + ".fnt");
        }

        /**
         * Static and set up once in the static block below: a blurred, round-capped, 18-pixel
         * yellow stroke with a blur radius of 8.
         */
        public static Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        static {
                MaskFilter mf = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
                glowPaint.setMaskFilter(mf);
                glowPaint.setColor(Color.YELLOW);
                glowPaint.setStrokeWidth(18);
                glowPaint.setStrokeCap(Paint.Cap.ROUND);
        }

        private void loadColorBalls() {
                colorBalls = new Bitmap[5];
                for (int i = 0; i < colorBalls.length; i++)
                        colorBalls[i] = GameUtil.loadBitmap("ball/c/" + i + ".png");
        }

}
