package selvitia.android.com;

import org.junit.Test;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FpsManagerTest {
	@Test
	public void framesStartOneIntervalApartAndALateOneWaitsNot() throws Exception {
		FpsManager fps = new FpsManager(30);
		// The first frame is due at once.
		assertEquals(0, fps.state());
		long wait = fps.state();	// a frame that took no time waits out the interval
		assertTrue(wait > 0 && wait <= TimeUnit.MILLISECONDS.toNanos(30));
		Thread.sleep(100);
		assertEquals(0, fps.state());
		// After the sleep the wait stays within one interval.
		wait = fps.state();	// timed from the late frame, not from the missed ones
		assertTrue(wait > 0 && wait <= TimeUnit.MILLISECONDS.toNanos(30));
	}
}
