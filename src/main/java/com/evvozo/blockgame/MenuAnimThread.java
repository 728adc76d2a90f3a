/*
 * While not paused, moves view.slideOffset 90 toward zero every delay milliseconds in states 0 and
 * 3 and clamps it at 0, so -300 reaches 0 after four ticks.
 */
package com.evvozo.blockgame;

public final class MenuAnimThread extends Thread {
	int delay = 90;
	MainMenuView view;

	boolean running, paused;

	public MenuAnimThread(MainMenuView view) {
		this.view = view;
		running = true;
	}

	//滑入动画，偏移量逐步归零
	@Override
	public final void run() {
		while (running) {
			if (paused == false) {
				switch (view.state) {
					case 0:
					case 3:
						view.slideOffset += 90;
						if (view.slideOffset >= 0) {
							view.slideOffset = 0;
						}
						break;
				}

				//休眠一段时间
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {}
			}
		}
	}
}
