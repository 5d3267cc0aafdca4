/*
 * Robolectric tests of the main menu, the sound toggle, the level select pages and the quit
 * dialog, driven through Host at view pixel coordinates. Sound state lives in SoundManager's
 * static fields, so it carries across screens. A song starts only while sound is on, and switching
 * sound back on does not by itself start one.
 */
package com.lorrelia.game.base;

import static com.lorrelia.game.Host.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.ads.AdView;
import com.lorrelia.game.Host;
import com.lorrelia.game.ball.LevelScreen;
import com.lorrelia.game.ball.LevelSelectScene;
import com.lorrelia.game.ball.MainMenuScene;
import com.lorrelia.game.zuma10.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {

	@Test
	public void launchShowsTheMainMenuFullScreen() {
		Host host = new Host();
		// The window is full screen, and the layout holds the game view first and an ad view
		// second.
		assertTrue((host.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		FrameLayout frame = (FrameLayout) host.activity.findViewById(R.id.mainLayout);
		assertTrue(frame.getChildAt(1) instanceof AdView);
		assertTrue(host.view.isFocused());
		assertTrue(host.scene() instanceof MainMenuScene);
		host.frames(1);
		assertEquals(0xffffc107, host.screen.getPixel(160, 150));
		assertEquals(0xff2e7d32, host.screen.getPixel(160, 400));
		assertTrue(Host.musicPlaying());
	}

	@Test
	public void mainMenuPlaySoundAndBack() {
		Host host = new Host();
		// (24, 450) toggles sound, and turning it off stops music at once.
		host.tap(24, 450);
		assertFalse(SoundManager.soundOn);
		assertFalse(Host.musicPlaying());
		host.frames(1);
		assertEquals(0xffff0000, host.screen.getPixel(32, 452));
		host.tap(24, 450);
		assertTrue(Host.musicPlaying());

		host.tap(147, 342);
		assertTrue(host.scene() instanceof LevelSelectScene);
		host.back();
		assertTrue(host.scene() instanceof MainMenuScene);

		// Back on the main menu stops music, starts QuitDialogActivity and finishes the game
		// activity.
		host.back();
		assertFalse(Host.musicPlaying());
		Intent next = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(QuitDialogActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void soundOffStaysOffUntilSwitchedOn() {
		Host host = new Host();
		host.tap(24, 450);
		host.tap(147, 342);
		assertFalse(Host.musicPlaying());
		// While sound is off, play is silent and loop returns 0.
		SoundManager.play(SoundManager.HIT);
		assertFalse(Host.played(R.raw.ballsdestroyed1));
		assertEquals(0, SoundManager.loop(SoundManager.ROLL));
		SoundManager.toggleSound();
		assertFalse(Host.musicPlaying()); // no song was started while the sound was off
		// Back on the main menu its song starts now that sound is on, and the level select also
		// plays s0.
		host.back();
		assertTrue(Host.musicPlaying());
		host.tap(147, 342);
		assertEquals(R.raw.s0, field(SoundManager.class, "song"));
		assertTrue(Host.musicPlaying());
	}

	// level n's button on the level select of 320 x 470
	private static void tapLevel(Host host, int n) {
		// There are 30 buttons a page, in 6 columns 52 design px apart and rows 70 px apart from y
		// 92. Level 31 uses slot 0 like level 1, and level 6 lands at x 309 * 320 / 360, about
		// 274.7.
		int slot = (n - 1) % 30;
		host.tap((25 + slot % 6 * 52 + 24) * 320f / 360, 92 + slot / 6 * 70);
	}

	@Test
	public void levelSelectOpensUnlockedLevelsOnTwoPages() {
		Host host = new Host();
		PrefsStore.putInt("lv", 5);
		host.tap(147, 342);
		LevelSelectScene select = (LevelSelectScene) host.scene();
		// With 'lv' at 5, level 6 is locked and the select screen stays.
		tapLevel(host, 6);
		assertTrue(host.scene() == select);
		host.tap(180, 450); // b2: the second page
		assertEquals(1, field(select, "page"));
		// A second tap keeps page 1, the last page.
		host.tap(180, 450);
		assertEquals(1, field(select, "page"));
		// Level 31, on the second page, is locked too.
		tapLevel(host, 31);
		assertTrue(host.scene() == select);
		host.tap(140, 450); // b1
		host.tap(140, 450);
		assertEquals(0, field(select, "page"));
		host.tap(20, 450); // the back button
		assertTrue(host.scene() instanceof MainMenuScene);
		host.tap(147, 342);
		tapLevel(host, 5);
		assertTrue(host.scene() instanceof LevelScreen);
		assertEquals(5, LevelScreen.LevelNo);
	}

	@Test
	public void quitDialogButtons() {
		QuitDialogActivity dialog = Robolectric.buildActivity(QuitDialogActivity.class).setup().get();
		// 'More' opens an ACTION_VIEW web address and leaves the dialog open. 'No' relaunches the
		// game activity and closes, while 'yes' only closes.
		dialog.findViewById(R.id.quit_dialog_btn_more).performClick();
		Intent web = shadowOf(dialog).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.google.com/", web.getDataString());
		assertFalse(dialog.isFinishing());
		dialog.findViewById(R.id.quit_dialog_btn_no).performClick();
		assertEquals(DragonPearlActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
		assertTrue(dialog.isFinishing());

		dialog = Robolectric.buildActivity(QuitDialogActivity.class).setup().get();
		dialog.findViewById(R.id.quit_dialog_btn_yes).performClick();
		assertNull(shadowOf(dialog).getNextStartedActivity());
		assertTrue(dialog.isFinishing());
	}
}
