/*
 * Draws the main menu: a background scaled to the screen width and aligned to the bottom, a
 * centred title, and a sound-off mark when sound is disabled. Instead of button objects, it keeps
 * rectangular hotspots in design coordinates. A touch-up is matched against them in insertion
 * order, and the first hit's id goes to onItemClicked, where ids 1-4 open screen 3 and id 5
 * toggles sound. Back pauses the music and opens the quit dialog.
 */
package com.lorrelia.game.ball;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Log;
import android.view.SurfaceView;

import com.lorrelia.game.base.GameUtil;
import com.lorrelia.game.base.GameView;
import com.lorrelia.game.base.QuitDialogActivity;
import com.lorrelia.game.base.Screen;
import com.lorrelia.game.base.SoundManager;
import com.lorrelia.game.zuma10.R;

public final class MainMenuScene extends Screen {
    private SurfaceView surfaceView;
    private Bitmap soundOffIcon;
    private Bitmap backgroundIcon;
    private Bitmap titleIcon;
    // groups of five: id, left, top, right, bottom
    private int[] hotspots;

    public MainMenuScene(GameView view) {
        super(view);
        this.surfaceView = view;
        soundOffIcon = GameUtil.loadBitmap("ui/x.png");
        titleIcon = GameUtil.loadBitmap("ui/title.png");
        Bitmap mainBg = GameUtil.loadBitmap("ui/main.png");
        // Keeps the aspect ratio: a 480x800 image on a 720-wide screen becomes 720x1200.
        backgroundIcon = GameUtil.scaleBitmap(mainBg, screenWidth, screenWidth * mainBg.getHeight() / mainBg.getWidth());
        visible = true;
        designWidth = 360;
        scaleX = (float) screenWidth / designWidth;
        scaleY = scaleX;
        designHeight = (int) Math.ceil(screenHeight / scaleX);
        matrix = new Matrix();
        matrix.setScale(scaleX, scaleY);
        // Room for six hotspots, exactly as many as are added below; an id of 0 marks a free slot,
        // so ids must be nonzero.
        hotspots = new int[30];
        addHotspot(1, 50, designHeight - 202, 60, 70);
        addHotspot(2, 100, designHeight - 192, 50, 72);
        addHotspot(3, 135, designHeight - 180, 60, 75);
        addHotspot(4, 180, designHeight - 160, 70, 75);
        addHotspot(5, 0, designHeight - 49, 54, 49);
        addHotspot(6, designWidth - 54, designHeight - 49, 54, 49);
        if (SoundManager.soundOn) {
            SoundManager.playMusic(R.raw.s0);
        }

    }

    private void addHotspot(int id, int x, int y, int width, int height) {
        // Starts past the end so that a full array falls through to the growth step below.
        int slot = hotspots.length;
        for (int index = 0; index < hotspots.length; index += 5) {
            if (hotspots[index] == 0) {
                slot = index;
                break;
            }
        }

        if (slot >= hotspots.length) {
            int[] old = hotspots;
            // slot equals the old length here, so the array grows fivefold, e.g. from 30 to 150
            // ints.
            hotspots = new int[slot * 5];
            System.arraycopy(old, 0, hotspots, 0, old.length);
        }
        hotspots[slot] = id;
        hotspots[slot + 1] = x;
        hotspots[slot + 2] = y;
        // Stores right and bottom edges rather than sizes, ready for the containment test in
        // onTouchUp.
        hotspots[slot + 3] = x + width;
        hotspots[slot + 4] = height + y;
    }

    @Override
    public final void draw(Canvas canvas) {
        // Drawn before the matrix is set, so it uses screen pixels; aligning it to the bottom
        // means any extra height is cut off at the top.
        canvas.drawBitmap(backgroundIcon, 0.0F, screenHeight - backgroundIcon.getHeight(), null);
        canvas.setMatrix(matrix);
        canvas.setDrawFilter(GameUtil.drawFilter);
        // Subtraction binds tighter than the shift, so this centres the title: a 200-wide title
        // gives x = 160 >> 1 = 80.
        canvas.drawBitmap(titleIcon, designWidth - titleIcon.getWidth() >> 1, 124, null);
        if (!SoundManager.soundOn) {
            // The sound-off mark sits inside the bottom-left hotspot, id 5, the one that toggles
            // sound.
            canvas.drawBitmap(soundOffIcon, 24F, designHeight - 32, null);
        }
    }

    @Override
    public final void onHide() {
        SoundManager.stopMusic();
    }

    @Override
    public final void onItemClicked(int id) {
        switch (id) {
            default:
                break;

            case 1:
            case 2:
            case 3:
            case 4:
                showScreen(3);
                break;

            case 5:
                SoundManager.toggleSound();
                break;
        }
    }

    @Override
    public final void onBack() {
        SoundManager.pauseMusic();
        QuitDialogActivity.showQuitActivity(surfaceView);
    }

    @Override
    public final void onTouchUp(int x, int y) {
        Log.e("touch", x + " , " + y);
        for (int k = 0; k < hotspots.length; k += 5) {
            // Strict comparisons exclude the edges, and an all-zero slot can never contain a
            // point. Only the first match fires, so earlier hotspots win where areas overlap.
            if (x > hotspots[k + 1] && y > hotspots[k + 2] && x < hotspots[k + 3] && y < hotspots[k + 4]) {
                onItemClicked(hotspots[k]);
                break;
            }
        }

    }
}
