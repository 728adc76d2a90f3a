package com.evvozo.blockgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainMenuTest extends PhoneTest {
	@Test
	public void startShowsTheMenuSlidingInWithMusic() {
		assertTrue(GameContext.currentView instanceof MainMenuView);
		MainMenuView menu = menu();
		assertEquals(0, menu.slideOffset);
		assertTrue(GameContext.bgMusic.isPlaying());
	}
}
