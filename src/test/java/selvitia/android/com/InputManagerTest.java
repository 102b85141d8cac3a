/*
 * Tests InputManager directly, feeding it MotionEvents the way onTouchEvent does and calling
 * Execute the way the loop does, on Robolectric's clock. setUp builds a DrawViewManager for a 720
 * × 1280 screen, so raw pixels are divided by 1.5 into base units, then runs Initialize and one
 * Execute. after advances the clock and runs Execute, so states that change with time, such as a
 * confirmed tap or a fling's end, move on. Per-finger state is read back through static getters,
 * with a slot for each pointer id.
 */
package selvitia.android.com;

import android.content.Context;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;

/** The touch layer driven as the game's loop and onTouchEvent drive it, on Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "selvitia.android.com")
public class InputManagerTest {
	private final InputManager input = new InputManager();

	@Before
	public void setUp() {
		Context c = RuntimeEnvironment.getApplication();
		// a 720 px wide screen: 1.5 pixels to a base unit
		new DrawViewManager(c, 720, 1280, new GetResourceClass(c), null);
		// Initialize comes before the first Execute, which gives the timed states their starting
		// frame.
		input.Initialize();
		input.Execute();
	}

	/** The loop's next frame, ms milliseconds on. */
	private void after(int ms) {
		// The clock is advanced first, so Execute measures the elapsed milliseconds from it.
		ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
		input.Execute();
	}

	private void send(int action, float x) {
		// y 600 is 400 in base units.
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, 600, 0);
		input.touchEvent(e);
		e.recycle();
	}

	/** An event of several fingers, ids[i] at xs[i]; index is the finger that goes down or up. */
	private void send(int action, int index, int[] ids, float... xs) {
		PointerProperties[] p = new PointerProperties[ids.length];
		PointerCoords[] c = new PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			p[i] = new PointerProperties();
			p[i].id = ids[i];
			c[i] = new PointerCoords();
			c[i].x = xs[i];
			c[i].y = 600;
		}
		// The index is shifted into the action's pointer-index bits, so ACTION_POINTER_DOWN with
		// index 1 means the finger ids[1] goes down.
		MotionEvent e = MotionEvent.obtain(0, 0, action | index << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				ids.length, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
		input.touchEvent(e);
		e.recycle();
	}

	@Test
	public void fingersKeepTheirPositionAndActionInTheirOwnSlots() {
		send(MotionEvent.ACTION_DOWN, 300);
		assertEquals(0, InputManager.getID(0));
		// 300 / 1.5 = 200 and 600 / 1.5 = 400.
		assertEquals(200, InputManager.getTouchX(0), 0.01);
		assertEquals(400, InputManager.getTouchY(0), 0.01);
		assertEquals(InputManager.ACTION_DOWN, InputManager.getAction(0));
		// A 12-pixel move keeps the finger in DOWN, with its position unchanged at 200.
		send(MotionEvent.ACTION_MOVE, 312);
		assertEquals(InputManager.ACTION_DOWN, InputManager.getAction(0));
		assertEquals(200, InputManager.getTouchX(0), 0.01);
		// At 13 pixels it becomes OVERMOVE and its position follows, 313 / 1.5 ≈ 208.67.
		send(MotionEvent.ACTION_MOVE, 313);
		assertEquals(InputManager.ACTION_OVERMOVE, InputManager.getAction(0));
		assertEquals(313 / 1.5f, InputManager.getTouchX(0), 0.01);
		send(MotionEvent.ACTION_MOVE, 330);
		assertEquals(InputManager.ACTION_MOVE, InputManager.getAction(0));

		send(MotionEvent.ACTION_POINTER_DOWN, 1, new int[] {0, 1}, 330, 600);
		send(MotionEvent.ACTION_POINTER_DOWN, 2, new int[] {0, 1, 2}, 330, 600, 900);
		assertEquals(3, InputManager.getTouchNum());
		// The slot for id 1 holds 600 / 1.5 = 400.
		assertEquals(400, InputManager.getTouchX(1), 0.01);
		assertEquals(InputManager.ACTION_DOWN, InputManager.getAction(2));
		// Only id 1's slot turns UP, and the other slots keep their actions.
		send(MotionEvent.ACTION_POINTER_UP, 1, new int[] {0, 1, 2}, 330, 600, 900);
		assertEquals(InputManager.ACTION_UP, InputManager.getAction(1));
		assertEquals(InputManager.ACTION_MOVE, InputManager.getAction(0));
		assertEquals(InputManager.ACTION_DOWN, InputManager.getAction(2));

		// finger 2, now at index 1, held 1.2 s: its release is timed in its own slot, no tap
		after(1200);
		// The lifted finger is index 1 of the event, but its state lands in the slot of its id, 2.
		send(MotionEvent.ACTION_POINTER_UP, 1, new int[] {0, 2}, 330, 900);
		assertEquals(InputManager.ACTION_UP, InputManager.getAction(2));
		// Down and up times are 1200 ms apart on the advanced clock.
		assertEquals(1200, InputManager.getUpTime(2) - InputManager.getDownTime(2));
		assertEquals(InputManager.MORE_ACTION_UP, InputManager.getMoreAction(2));
		assertEquals(InputManager.ACTION_MOVE, InputManager.getAction(0));

		// The cancel goes to the one finger still down.
		send(MotionEvent.ACTION_CANCEL, 330);
		assertEquals(InputManager.ACTION_CANCEL, InputManager.getAction(0));
	}

	@Test
	public void tapsAreSingleOrDoubleAndEndInTime() {
		send(MotionEvent.ACTION_DOWN, 300);
		// A touch begins in MORE_ACTION_DOWN.
		assertEquals(InputManager.MORE_ACTION_DOWN, InputManager.getMoreAction(0));
		after(100);
		send(MotionEvent.ACTION_UP, 300);
		// A lift 100 ms after the down is a single tap up.
		assertEquals(InputManager.MORE_ACTION_SINGLETAPUP, InputManager.getMoreAction(0));
		after(400);
		// 400 ms later, with no second down, the tap is confirmed.
		assertEquals(InputManager.MORE_ACTION_SINGLETAPCONFIRMED, InputManager.getMoreAction(0));

		send(MotionEvent.ACTION_DOWN, 300);
		after(100);
		send(MotionEvent.ACTION_UP, 300);
		after(100);
		send(MotionEvent.ACTION_DOWN, 300);
		// A second down 100 ms after a lift makes a double tap.
		assertEquals(InputManager.MORE_ACTION_DOUBLETAP, InputManager.getMoreAction(0));
		after(100);
		send(MotionEvent.ACTION_UP, 300);
		assertEquals(InputManager.MORE_ACTION_DOUBLETAPUP, InputManager.getMoreAction(0));
		after(600);
		// 600 ms after the double tap's up, the gesture has ended.
		assertEquals(InputManager.MORE_ACTION_END, InputManager.getMoreAction(0));

		send(MotionEvent.ACTION_DOWN, 300);
		// A finger held 800 ms and then moved 5 pixels counts as a long press.
		after(800);
		send(MotionEvent.ACTION_MOVE, 305);
		assertEquals(InputManager.MORE_ACTION_LONGPRESS, InputManager.getMoreAction(0));
	}

	@Test
	public void dragsScrollAndEndAsFlingOrScrollUpByTheirSpeed() {
		// the first drag after start: 100 px in 40 ms
		send(MotionEvent.ACTION_DOWN, 100);
		after(40);
		send(MotionEvent.ACTION_MOVE, 200);
		after(40);
		send(MotionEvent.ACTION_MOVE, 300);
		assertEquals(InputManager.MORE_ACTION_SCROLL, InputManager.getMoreAction(0));
		after(40);
		send(MotionEvent.ACTION_UP, 300);
		// 2500 matches 100 raw pixels per 40 ms, measured in raw pixels and not base units.
		assertEquals(2500, InputManager.getVelocityX(), 1);
		assertEquals(InputManager.MORE_ACTION_FLING, InputManager.getMoreAction(0));
		after(400);
		// 400 ms after the up, the fling has ended.
		assertEquals(InputManager.MORE_ACTION_FLINGEND, InputManager.getMoreAction(0));

		// 1 px in 40 ms
		send(MotionEvent.ACTION_DOWN, 100);
		after(40);
		send(MotionEvent.ACTION_MOVE, 120);
		after(40);
		send(MotionEvent.ACTION_MOVE, 121);
		after(40);
		send(MotionEvent.ACTION_MOVE, 122);
		after(40);
		send(MotionEvent.ACTION_UP, 122);
		// 1 pixel per 40 ms gives 25, too slow to fling, so the drag ends as a scroll up.
		assertEquals(25, InputManager.getVelocityX(), 1);
		assertEquals(InputManager.MORE_ACTION_SCROLLUP, InputManager.getMoreAction(0));
	}
}
