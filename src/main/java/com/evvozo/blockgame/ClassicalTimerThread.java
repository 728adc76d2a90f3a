/*
 * Auto-repeat for held direction input in the classical view: it polls the view's shared fields on
 * its own thread until stopRequested is set.
 */
package com.evvozo.blockgame;

/**
 * 计时线程。
 */
final class ClassicalTimerThread extends Thread {
	final ClassicalgView view;
	
	ClassicalTimerThread(ClassicalgView view) {
		this.view = view;
	}

	/** 按住方向时每三个周期执行一次移动，每个周期休眠0.1秒。 */
	@Override
	public final void run() {
		while(!view.stopRequested) {
			if (view.moveDirection == 1) {
				view.touchRepeat++;
				// touchRepeat reaches 3 on the third 100 ms tick, so a held direction acts about
				// every 300 ms before the count resets.
				if (view.touchRepeat > 2) {
					view.moveLeft();
					view.touchRepeat = 0;
				}
			} else if (view.moveDirection == 2) {
				view.touchRepeat++;
				if (view.touchRepeat > 2) {
					view.moveRight();
					view.touchRepeat = 0;
				}
			} else if (view.moveDirection == 3) {
				view.touchRepeat++;
				if (view.touchRepeat > 2) {
					ClassicalgView.playSound(1);
					// The down step is not applied on this thread; the flag is left for the view
					// to consume.
					view.moveDownPending = true;
					view.touchRepeat = 0;
				}
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}

}
