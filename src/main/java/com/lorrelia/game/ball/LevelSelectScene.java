/*
 * Shows a two-page grid of sixty level buttons over a randomly dotted green background, with back,
 * previous-page and next-page buttons. The constructor builds everything once, in a 360-wide
 * design space scaled to the screen. It reads the stored "lv" value to decide which buttons show a
 * number and which show a lock, and which page opens first. Clicks arrive in onItemClicked as
 * button ids: paging changes which buttons are visible, and an unlocked level id is stored in
 * LevelScreen.LevelNo before switching to screen 2.
 */
package com.lorrelia.game.ball;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.lorrelia.game.base.Button;
import com.lorrelia.game.base.BitmapFont;
import com.lorrelia.game.base.GameUtil;
import com.lorrelia.game.base.GameView;
import com.lorrelia.game.base.PrefsStore;
import com.lorrelia.game.base.Screen;
import com.lorrelia.game.base.SoundManager;
import com.lorrelia.game.zuma10.R;

public final class LevelSelectScene extends Screen {
    // x, y, radius of each background circle
    private int[] circles;
    private Bitmap levelIcon;
    private Bitmap lockIcon;
    private Paint circlePaint;
    private int topMargin = (int) (50.0F * GameUtil.density);
    /**
     * Count of playable levels: button ids 1 to unlock open a level and higher ids are locked;
     * never below 3.
     */
    private int unlock;
    /**
     * Zero-based page shown, 0 or 1; page p shows button ids 30p+1 to 30p+30.
     */
    private int page;

    public LevelSelectScene(GameView view) {
        super(view);
        visible = true;
        designWidth = 360;
        scaleX = (float) screenWidth / designWidth;
        scaleY = scaleX;
        // Design height follows the screen's aspect ratio: a 720x1280 screen gives scaleX 2 and
        // designHeight 640.
        designHeight = (int) Math.ceil(screenHeight / scaleX);
        matrix = new Matrix();
        matrix.setScale(scaleX, scaleY);
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(0x66457a32);
        // Circles are generated once in screen pixels, three ints each; a centre may lie up to one
        // radius outside the screen, so edge circles can be cut off.
        circles = new int[GameUtil.randomRange(58, 90) * 3];
        for (int idx = 0; idx < circles.length; idx += 3) {
            int radius = GameUtil.randomRange(6, 64);
            circles[idx] = GameUtil.randomRange(-radius, radius + screenWidth);
            circles[idx + 1] = GameUtil.randomRange(-radius, radius + screenHeight);
            circles[idx + 2] = radius;
        }

        addItem(new Button(999, GameUtil.loadBitmap("ui/back2.png"), null, 0, designHeight - 48, null));
        levelIcon = GameUtil.loadBitmap("ui/level.png");
        lockIcon = GameUtil.loadBitmap("ui/lock.png");
        BitmapFont font = new BitmapFont("font/8.fnt");
        // The first three levels are always playable, and a stored value above 30 makes the scene
        // open on the second page.
        unlock = Math.max(PrefsStore.getInt("lv", 1), 3);
        if (unlock > 30) {
            page = 1;
        }
        // Five rows of six share the height between the top margin and the bottom bar. With a
        // 40-pixel icon, column spacing is (360-50-240)/5 = 14, so slot 7 sits in the second row
        // at x = 25 + 1*54 = 79.
        int rowSpacing = (designHeight - 160 - topMargin) / 4;
        int colSpacing = (designWidth - 50 - levelIcon.getWidth() * 6) / 5;
        for (int index = 0; index < 60; index++) {
            int slot = index % 30;
            int x = 25 + slot % 6 * (colSpacing + levelIcon.getWidth());
            int y = topMargin + 30 + slot / 6 * rowSpacing;
            // Button id is index+1, so ids 1-60 match level numbers; locked buttons get the lock
            // image and no label.
            Button button = new Button(index + 1, index < unlock ? levelIcon : lockIcon, index < unlock ? String.valueOf(index + 1) : null, x, y, font);
            addItem(button);
            // Buttons 31-60 reuse the same 30 positions as 1-30, so only the current page may be
            // visible.
            button.setVisible(index >= 30 * page && index < 30 + 30 * page);
        }

        Bitmap bitmap = GameUtil.loadBitmap("ui/b1.png");
        addItem(new Button(900, bitmap, null, designWidth / 2 - 12 - bitmap.getWidth(), designHeight - 48, null));
        addItem(new Button(901, GameUtil.loadBitmap("ui/b2.png"), null, designWidth / 2 + 12, designHeight - 48, null));
        if (SoundManager.soundOn) {
            SoundManager.playMusic(R.raw.s0);
        }
    }

    private void updatePageButtons() {
        // Scans every item but changes only ids 1-60, so the back and paging buttons stay visible.
        for (int i = 0; i < items.size(); i++) {
            Button button = items.get(i);
            int itemId = button.getId();
            if (itemId > 0 && itemId <= 60) {
                button.setVisible((itemId > 30 * page) && (itemId <= 30 * page +30));
            }
        }
    }

    @Override
    public final void onDrag(int x, int y) {
        checkTouch(x, y, false);
    }

    @Override
    public final void draw(Canvas canvas) {
        canvas.drawColor(0xff2a5d24);
        for (int i = 0; i < circles.length; i += 3) {
            canvas.drawCircle(circles[i], circles[i + 1], circles[i + 2], circlePaint);
        }

        // The gradient runs from fully transparent green at the centre to opaque green half a
        // screen height away and is mirrored beyond that radius, tinting the edges.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new RadialGradient(screenWidth / 2, screenHeight / 2, screenHeight / 2, 0x23f303, 0xff23f303, Shader.TileMode.MIRROR));
        canvas.drawRect(0.0F, 0.0F, screenWidth, screenHeight, paint);
        // The background above is drawn in raw screen pixels; anything drawn on this canvas after
        // these two calls is scaled into design coordinates.
        canvas.setMatrix(matrix);
        canvas.setDrawFilter(GameUtil.drawFilter);
    }

    @Override
    public final void onHide() {
        SoundManager.stopMusic();
    }

    @Override
    public final void onItemClicked(int id) {
        if (id == 999) {
            showScreen(1);
            return;
        }
        // Paging stays within pages 0 and 1.
        if (id == 900) {
            if (page > 0) {
                page--;
                updatePageButtons();
            }
        } else if (id == 901) {
            if (page <= 0) {
                page++;
                updatePageButtons();
            }
        } else if (id <= unlock) {
            LevelScreen.LevelNo = id;
            showScreen(2);
        }
    }

    @Override
    public final void onShow() {
    }

    @Override
    public final void onTouchDown(int x, int y) {
        checkTouch(x, y, false);
    }

    @Override
    public final void onBack() {
        showScreen(1);
    }

    @Override
    public final void onTouchUp(int x, int y) {
        // Down and drag pass false; only touch-up passes true to checkTouch.
        checkTouch(x, y, true);
    }
}
