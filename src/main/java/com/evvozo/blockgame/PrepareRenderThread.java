package com.evvozo.blockgame;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**准备界面绘制线程，通过循环调用触发显示刷新
 */
public final class PrepareRenderThread extends Thread {
	int delay = 100;
	PrepareView view;
	SurfaceHolder holder;

	boolean running, paused;

	public PrepareRenderThread(PrepareView view, SurfaceHolder holder) {
		this.view = view;
		this.holder = holder;
		running = true;
	}

	@Override
	public final void run() {
		while (running) {
			if (paused == false) {
				// lockCanvas may return null if the surface is not ready. Only a non-null canvas is
				// drawn on and posted.
				Canvas c = holder.lockCanvas(null);
				synchronized (holder) {
					if (c != null) {
						view.drawFrame(c);
					}
				}

				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}

				//休眠一段时间
				try {
					// delay is in milliseconds, so 100 caps redraws at about ten per second.
					Thread.sleep(delay);
				} catch (InterruptedException e) {}
			}
		}
	}
}
