/*
 * While not paused, in PrepareView.screenState 0 or 1 each tick adds 90 to view.scrollOffset and
 * clamps it at 0, then sleeps delay milliseconds; other states leave the offset unchanged.
 */
package com.evvozo.blockgame;

public final class PrepareAnimThread extends Thread {
	int delay = 90;
	PrepareView view;

	boolean running, paused;

	public PrepareAnimThread(PrepareView view) {
		this.view = view;
		running = true;
	}

	/*滑入动画，偏移量逐步归零 */
	@Override
	public final void run() {
		while (running) {
			if (paused == false) {
				switch (PrepareView.screenState) {
					case 0: 
						view.scrollOffset += 90;
						if (view.scrollOffset >= 0) {
							view.scrollOffset = 0;
						}
						
						break;
					case 1: 
						view.scrollOffset += 90;
						if (view.scrollOffset >= 0) {
							view.scrollOffset = 0;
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
