/*
 * Robolectric test that launches ElvodexActivity on SurfaceShadow's surface. It checks the view
 * order and that frames are posted, then ends the activity.
 */
package selvitia.android.com;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import jp.basicinc.gamefeat.android.sdk.view.GameFeatRectBannerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SurfaceShadow.class)
public class StartTest {
	@Test
	public void theGameStartsDrawsFramesAndEndsOnDestroy() throws Exception {
		// start returns once the loop has posted its first frames.
		ActivityController<ElvodexActivity> game = SurfaceShadow.start();
		ElvodexActivity activity = game.get();
		assertTrue(activity.isResumed());

		// the game view first, the ad layouts over it
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The game view comes first, with two ad layouts drawn over it.
		assertEquals(3, content.getChildCount());
		assertTrue(content.getChildAt(0) instanceof DrawViewManager);
		assertTrue(((LinearLayout) content.getChildAt(1)).getChildAt(0) instanceof AdView);
		assertTrue(((LinearLayout) content.getChildAt(2)).getChildAt(0) instanceof GameFeatRectBannerView);

		// frame waits for two more posts, so the counter must grow.
		int drawn = SurfaceShadow.frames;
		SurfaceShadow.frame();
		assertTrue(SurfaceShadow.frames > drawn);

		// Pausing, stopping and destroying end the loop and finish the activity.
		SurfaceShadow.stop(game);
		assertTrue(activity.isFinishing());
	}
}
