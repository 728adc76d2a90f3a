package com.evvozo.blockgame;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * What the phone does for a SurfaceView and Robolectric does not: a holder that hands out a canvas
 * over a bitmap while the surface exists, surfaceCreated once the view is on screen and
 * surfaceDestroyed when it leaves.
 */
@Implements(SurfaceView.class)
public class PhoneSurface extends ShadowSurfaceView {
	private final Holder holder = new Holder();

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Override
	@Implementation
	protected void onAttachedToWindow() {
		// As on a phone, the surface comes with the traversal after the view is attached.
		new Handler(Looper.getMainLooper()).post(holder::create);
	}

	@Implementation
	protected void onDetachedFromWindow() {
		holder.destroy();
		reflector(SurfaceViewReflector.class, realView).onDetachedFromWindow();
	}

	@ForType(SurfaceView.class)
	interface SurfaceViewReflector {
		@Direct
		void onDetachedFromWindow();
	}

	static final class Holder implements SurfaceHolder {
		final List<Callback> callbacks = new CopyOnWriteArrayList<>();
		private final Bitmap bitmap = Bitmap.createBitmap(ElsfkActivity.screenWidth, ElsfkActivity.screenHeight, Bitmap.Config.ARGB_8888);
		private volatile boolean created;

		/** The surface comes, as when the window shows. */
		void create() {
			created = true;
			for (Callback c : callbacks)
				c.surfaceCreated(this);
		}

		/** The surface goes, as when the window hides: the callbacks first, then no canvas. */
		void destroy() {
			for (Callback c : callbacks)
				c.surfaceDestroyed(this);
			created = false;
		}

		@Override public void addCallback(Callback callback) { callbacks.add(callback); }
		@Override public void removeCallback(Callback callback) { callbacks.remove(callback); }
		@Override public Canvas lockCanvas() { return created ? new Canvas(bitmap) : null; }
		@Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
		@Override public void unlockCanvasAndPost(Canvas canvas) { }
		@Override public boolean isCreating() { return false; }
		@Override public void setType(int type) { }
		@Override public void setFixedSize(int width, int height) { }
		@Override public void setSizeFromLayout() { }
		@Override public void setFormat(int format) { }
		@Override public void setKeepScreenOn(boolean screenOn) { }
		@Override public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
		@Override public Surface getSurface() { return null; }
	}
}
