package com.evvozo.blockgame;

/**
 * 自动线程
 * 多数情况下调用生成道具方法，然后在12秒后再次投递刷新任务
 */
final class BtgAutoThread extends Thread {
	final BtgView view;

	BtgAutoThread(BtgView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		// True for 8 of 10 values, so a prop cell spawns in about 80% of rounds.
		if (view.random.nextInt(10) > 1) {
			view.spawnProp();
		}
		view.handler.postDelayed(view.refreshTask, 12000L);
	}
}
