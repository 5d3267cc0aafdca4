/*
 * Hosts the game: onCreate publishes the activity and screen density through GameUtil's static
 * fields, makes the window full-screen, and shows a GameView filling a frame with a banner ad laid
 * over its top. Lifecycle callbacks are forwarded to ChartBoostCalls, and the game is paused when
 * the activity pauses or loses window focus.
 */
package com.lorrelia.game.base;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.lorrelia.game.zuma10.R;

public class DragonPearlActivity extends Activity {
	private GameView game;
	private AdView adView;
	
    private void pauseGame() {
		// game is null until onCreate creates it.
		if (game != null) {
			game.pause();
		}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, before the game view or anything else in this method is created.
        GameUtil.activity = this;
        GameUtil.density = getResources().getDisplayMetrics().density;
        Log.e("density", GameUtil.density + "");

		// Window features must be requested before any content is set, so this stays ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        String afId = "ADMOB_PUBLISHER_ID";
        setContentView(R.layout.main);
        
		game = new GameView(this);

		FrameLayout frame = (FrameLayout) getLayoutInflater().inflate(
				R.layout.main, null);
		frame.addView(game, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER));
		adView = new AdView(this, AdSize.SMART_BANNER, afId);
		frame.addView(adView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		setContentView(frame);
		// Keeps the banner above the game view in the frame's drawing order.
		adView.bringToFront();
		adView.loadAd(new AdRequest());
		
		game.requestFocus();
		ChartBoostCalls.onCreate(this);
	}
    
    @Override
    public void onDestroy() {
		adView.destroy();
		ChartBoostCalls.onDestroy(this);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume = false;
		// The back key is always consumed and handed to ChartBoostCalls; every other key returns
		// false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ChartBoostCalls.onBackPressed(this);
			consume = true;
		}
		return consume;
	}	
	@Override
  	 protected void onPause() {
  		 super.onPause();
  		 pauseGame();
  		 Log.e("onPause", "onPause");
  	 }
  	 
  	 @Override 
  	 protected void onStart() 
  	 { 
  		super.onStart(); 
  		ChartBoostCalls.onStart(this);
  	 } 

  	 @Override 
  	 protected void onStop() 
  	 { 
  		 super.onStop(); 
  		 ChartBoostCalls.onStop(this);
  	 } 
  	 
  	 @Override
  	 public void onWindowFocusChanged(boolean hasFocus)
  	 {
  		 super.onWindowFocusChanged(hasFocus);
  		 // Losing focus, for example to a dialog, also pauses the game even when onPause is not
  		 // called.
  		 if(!hasFocus) {
  			pauseGame();
  		 }
  		 Log.e("onWindowFocusChanged", "" + hasFocus);
  	 }
}
