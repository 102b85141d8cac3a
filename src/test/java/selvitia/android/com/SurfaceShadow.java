package selvitia.android.com;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import static org.junit.Assert.assertTrue;

/**
 * Stands in for the device's surface: the game view's holder hands the loop a bitmap canvas and
 * keeps each posted frame. Also starts and ends the game as a device would, and touches it.
 */
@Implements(SurfaceView.class)
public class SurfaceShadow extends ShadowSurfaceView {
	private static final Object lock = new Object();
	static Bitmap screen;	// the last posted frame
	static int frames;
	/**
	 * Volatile: it is written on the loop thread and read on the test thread without the lock.
	 */
	static volatile Thread loop;	// the thread that draws: the game's main loop
	static boolean noCanvas;	// the surface isn't ready: lockCanvas gives null

	private Bitmap drawing;
	private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		@Override
		public Canvas lockCanvas() {
			// Recorded even when no canvas is given, so stop() can still join the loop.
			loop = Thread.currentThread();
			if (noCanvas) return null;
			DisplayMetrics m = realView.getResources().getDisplayMetrics();
			// A new bitmap for each frame, so a posted screen is never drawn over.
			drawing = Bitmap.createBitmap(m.widthPixels, m.heightPixels, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(drawing);
			// DENSITY_NONE keeps drawn bitmaps from being scaled by density, so pixels match the
			// scale factor.
			canvas.setDensity(Bitmap.DENSITY_NONE);
			return canvas;
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			synchronized (lock) {
				// Under the lock, so frame() sees the screen and the count together.
				screen = drawing;
				frames++;
				lock.notifyAll();
			}
		}
	};

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/** Waits until the loop has posted two more frames, so it has read what came before. */
	static Bitmap frame() throws InterruptedException {
		synchronized (lock) {
			// Two frames: the one in progress may have started before the touch.
			int until = frames + 2;
			// Fails after 5 s instead of hanging the test.
			long end = System.currentTimeMillis() + 5000;
			while (frames < until) {
				assertTrue("the loop posts no frame", System.currentTimeMillis() < end);
				lock.wait(100);
			}
			return screen;
		}
	}

	static ActivityController<ElvodexActivity> start() throws InterruptedException {
		synchronized (lock) {
			// Static state outlives a game, so each start clears it.
			frames = 0;
			loop = null;
			noCanvas = false;
		}
		ActivityController<ElvodexActivity> game = Robolectric.buildActivity(ElvodexActivity.class).setup();
		frame();
		return game;
	}

	/** Destroys the game and joins its loop. */
	static void stop(ActivityController<ElvodexActivity> game) throws InterruptedException {
		// onDestroy is what ends the loop. The join waits up to 5 s.
		game.pause().stop().destroy();
		loop.join(5000);
		assertTrue("the loop goes on after onDestroy", !loop.isAlive());
	}

	/** A finger at (x, y) in base units, then two frames for the loop to read it. */
	static void touch(Activity activity, int action, float x, float y) throws InterruptedException {
		float f = DrawViewManager.getDisplayFractionWidth();
		// Base units to pixels, as the device would report them.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x * f, y * f, 0);
		activity.onTouchEvent(event);
		event.recycle();
		frame();
	}

	/** Touches (x, y) and lifts the finger there. */
	static void tap(Activity activity, float x, float y) throws InterruptedException {
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		touch(activity, MotionEvent.ACTION_UP, x, y);
	}
}
