package com.lorrelia.game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: launches Dragon Pearl, plays a little as a user would and writes each screen to target/screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DragonPearlStart {

	@Test
	public void play() throws Exception {
		Host host = new Host();
		host.frames(1);
		host.save("1-main-menu");
		// This point opens the level select on the main menu.
		host.tap(147, 342);
		host.frames(1);
		host.save("2-level-select");
		host.tap(44, 92);
		// 30 frames for the level intro, then 90 more for the balls to roll in.
		host.frames(30);
		host.save("3-level-intro");
		host.frames(90);
		host.save("4-level-rolling");
		host.tapLevel(180, 150);
		host.frames(4);
		host.save("5-shot");
		host.frames(60);
		host.back();
		host.frames(1);
		host.save("6-pause-menu");
	}
}
