/*
 * Counts PrepareView.waitSeconds down from 200, one step a second, then clears discoverable. A 0
 * written from elsewhere ends the loop at its next check; an interrupt skips clearing
 * discoverable.
 */
package com.evvozo.blockgame;

/**
 * 倒数计时线程
 */
final class CountdownThread extends Thread {
	final ElsfkActivity activity;
	private final PrepareView view;
	
	CountdownThread(ElsfkActivity context, PrepareView matchView) {
		this.activity = context;
		this.view = matchView;
	}

	@Override
	public final void run() {
		//最多等待200秒
		view.waitSeconds = 200;
		try {
			while (view.waitSeconds != 0) {
				--view.waitSeconds;
				//每隔1秒钟减1
				Thread.sleep(1000);
			}

			view.discoverable = false;
		} catch (InterruptedException e) {}
	}
}
