/*
 * Shows the quit layout with three image buttons and routes their clicks: no restarts the main
 * game activity and closes this one, yes just closes it, and more opens a web page in an external
 * viewer while the dialog stays up. showQuitActivity replaces the current activity with this one.
 */
package com.lorrelia.game.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lorrelia.game.zuma10.R;

public class QuitDialogActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Layout and view ids are copied into constants, which onClick uses as switch labels.
	 */
	public static final int LAYOUT_QUIT_DIALOG = R.layout.layout_quit_dialog;
	public static final int QUIT_DIALOG_ADMOB_CONTAINER = R.id.quit_dialog_admob_container;
	public static final int QUIT_DIALOG_BTN_NO = R.id.quit_dialog_btn_no;
	public static final int QUIT_DIALOG_BTN_MORE = R.id.quit_dialog_btn_more;
	public static final int QUIT_DIALOG_BTN_YES = R.id.quit_dialog_btn_yes;
	public static final int QUIT_DIALOG_ADVIEW = R.id.quit_dialog_adview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LAYOUT_QUIT_DIALOG);
		
		ImageView imgNo = (ImageView) findViewById(QUIT_DIALOG_BTN_NO);
		ImageView imgYes = (ImageView) findViewById(QUIT_DIALOG_BTN_YES);
		ImageView imgMore = (ImageView) findViewById(QUIT_DIALOG_BTN_MORE);
		
		imgNo.setOnClickListener(this);
		imgYes.setOnClickListener(this);
		imgMore.setOnClickListener(this);
	}
	public static void showQuitActivity(View v) {
		// Only a view whose context is an Activity can start the dialog; otherwise nothing
		// happens.
		if (v.getContext() instanceof Activity) {
			final Activity activity = ((Activity) v.getContext());
			final Intent intent = new Intent(activity, QuitDialogActivity.class);
			activity.startActivity(intent);
			// The calling activity is finished, so choosing no has to start the game activity
			// again.
			activity.finish();
		}
	}
	/**
	 * Back is ignored, so the dialog can only be left through its buttons.
	 */
	@Override
	public void onBackPressed() {
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case QUIT_DIALOG_BTN_NO:
			try {
				Intent newActivity = new Intent(v.getContext(), Class.forName("com.lorrelia.game.base.DragonPearlActivity"));
				v.getContext().startActivity(newActivity);
				finish();
			} catch (ClassNotFoundException e) {}
			break;
		case QUIT_DIALOG_BTN_YES:
			finish();
			break;
		case QUIT_DIALOG_BTN_MORE:
			Uri moreApps = Uri.parse("http://www.google.com/");
			final Intent webIntent = new Intent(Intent.ACTION_VIEW, moreApps);
			v.getContext().startActivity(webIntent);
			break;
		}
	}
	
}
