/*
 * Robolectric tests that play ElvodexActivity through SurfaceShadow, which hands the game loop a
 * bitmap canvas and keeps each posted frame. start optionally seeds the save file, launches the
 * game and waits for frames. Touches are given in base units, and each one waits two frames so the
 * loop has read it. Assertions then read pixels of the posted bitmap, the text of saveData.txt, or
 * the intents the shadow activity recorded. The game field holds the one running controller, and
 * it is stopped, which joins its loop thread, before another game starts and after each test.
 */
package selvitia.android.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import elvodex.android.com.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game, with ElvodexActivity started and played as on a device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SurfaceShadow.class)
public class ElvodexActivityTest {
	/**
	 * The store link that both the share text and the store icon's intent must carry.
	 */
	private static final String STORE = "https://play.google.com/store/apps/details?id=com.example.eggapp";
	/**
	 * A point in base units on the egg, where a tap raises the saved count.
	 */
	private static final float EGG_X = 240, EGG_Y = 400;
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Null when no game runs, so start and tearDown stop only a live one.
	 */
	private ActivityController<ElvodexActivity> game;

	@After
	public void tearDown() throws Exception {
		// Joining the loop here keeps a leftover loop thread from posting into SurfaceShadow's
		// static frame state during the next test.
		if (game != null) SurfaceShadow.stop(game);
	}

	/** Starts the game with count taps saved (none: no save file). */
	private Activity start(Long count) throws Exception {
		// The old game is ended first, so the save below is written with no earlier game still
		// running.
		if (game != null) SurfaceShadow.stop(game);
		// The count is written before the activity is built, so the game starts from it; with null
		// nothing is written here.
		if (count != null) new Save(context).save(count, 0);
		game = SurfaceShadow.start();
		return game.get();
	}

	/**
	 * The file holds "Count:n\nTime:t\n", and tests compare it whole.
	 */
	private String saved() throws Exception {
		return new String(Files.readAllBytes(new File(context.getFilesDir(), "saveData.txt").toPath()));
	}

	private static void tapShare(Activity a) throws Exception {
		// The offsets 55 and 35 from the button's corner land inside the share button, the same
		// point the pressed-colour check touches.
		SurfaceShadow.tap(a, DrawViewManager.SHARE_X + 55, DrawViewManager.SHARE_Y + 35);
	}

	/** The pixel at (x, y) in base units is near the colour rgb. */
	private static boolean near(Bitmap b, float x, float y, int rgb) {
		// f converts base units to pixels; with f = 1.5, the egg point (240, 400) reads pixel
		// (360, 600).
		float f = DrawViewManager.getDisplayFractionWidth();
		int p = b.getPixel((int) (x * f), (int) (y * f));
		// The per-channel differences are summed and must stay under 24, which allows for scaled
		// edges: (250, 245, 210) against (255, 245, 210) differs by 5 and passes.
		return Math.abs(Color.red(p) - Color.red(rgb)) + Math.abs(Color.green(p) - Color.green(rgb))
				+ Math.abs(Color.blue(p) - Color.blue(rgb)) < 24;
	}

	/** Some pixel of the remaining count's row is near rgb. */
	private static boolean digitsIn(Bitmap b, int rgb) {
		// This scans the base-unit box x 18 to 467, y 30 to 94, where the count is drawn, and
		// stops at the first matching pixel.
		for (int x = 18; x < 468; x++) {
			for (int y = 30; y < 95; y++) {
				if (near(b, x, y, rgb)) return true;
			}
		}
		return false;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theScreenShowsTheCountEggFrameButtonsAndLastText() throws Exception {
		// number02 is the digit colour near the maximum, share3 the pressed share button, and
		// lastText the text shown at the maximum.
		int white = Color.WHITE, number02 = Color.rgb(0, 230, 255), share = Color.rgb(40, 110, 230),
				share3 = Color.rgb(255, 120, 0), lastText = Color.rgb(255, 130, 200);
		Activity a = start(0L);
		Bitmap screen = SurfaceShadow.frame();
		assertTrue(near(screen, EGG_X, EGG_Y, Color.rgb(255, 245, 210)));	// frame 0
		assertTrue(digitsIn(screen, white));
		// At count 0 the digits are white and none are cyan.
		assertFalse(digitsIn(screen, number02));
		assertTrue(near(screen, DrawViewManager.SHARE_X + 15, DrawViewManager.SHARE_Y + 10, share));
		assertTrue(near(screen, DrawViewManager.ICON_X + 10, DrawViewManager.ICON_Y + 10, Color.rgb(40, 170, 70)));
		assertTrue(near(screen, 240, 147, Color.BLACK));
		// Only a down is sent, so the finger stays on the button, and the next frame shows it in
		// its pressed colour.
		SurfaceShadow.touch(a, MotionEvent.ACTION_DOWN, DrawViewManager.SHARE_X + 55, DrawViewManager.SHARE_Y + 35);
		assertTrue(near(SurfaceShadow.frame(), DrawViewManager.SHARE_X + 15, DrawViewManager.SHARE_Y + 10, share3));

		// 10000 below the maximum, the egg is drawn as frame 8 and the digits turn from white to
		// cyan.
		start(Click.MAX_PANCH - 10000);
		screen = SurfaceShadow.frame();
		assertTrue(near(screen, EGG_X, EGG_Y, Color.rgb(60, 120, 255)));	// frame 8
		assertTrue(digitsIn(screen, number02));
		assertFalse(digitsIn(screen, white));
		assertTrue(near(screen, 240, 147, Color.BLACK));

		// At the maximum, the black text at (240, 147) gives way to the pink last text.
		start(Click.MAX_PANCH);
		assertTrue(near(SurfaceShadow.frame(), 240, 147, lastText));
	}

	@Test
	public void aTouchOnTheEggCountsOnceAndIsSavedUpToTheMaximum() throws Exception {
		// From 999998, the down alone makes 999999, so a touch is counted on the down and not on
		// the up.
		Activity a = start(Click.MAX_PANCH - 2);
		SurfaceShadow.touch(a, MotionEvent.ACTION_DOWN, EGG_X, EGG_Y);
		assertEquals("Count:999999\nTime:0\n", saved());
		// Moving off the egg and lifting there add nothing to the count.
		SurfaceShadow.touch(a, MotionEvent.ACTION_MOVE, EGG_X + 20, EGG_Y);
		SurfaceShadow.touch(a, MotionEvent.ACTION_MOVE, EGG_X + 60, EGG_Y + 30);
		SurfaceShadow.touch(a, MotionEvent.ACTION_UP, EGG_X + 60, EGG_Y + 30);
		assertEquals("Count:999999\nTime:0\n", saved());
		// This tap reaches 1000000, and the next one leaves it there.
		SurfaceShadow.tap(a, EGG_X, EGG_Y);
		assertEquals("Count:1000000\nTime:0\n", saved());
		SurfaceShadow.tap(a, EGG_X, EGG_Y);
		assertEquals("Count:1000000\nTime:0\n", saved());
	}

	@Test
	public void theShareButtonOpensAChooserAndItsResultLetsTapsCountAgain() throws Exception {
		Activity a = start(0L);
		int count = 0;
		// Both result codes are checked, and either one lets the next tap count.
		for (int result : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
			tapShare(a);
			IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
			assertEquals(123, chooser.requestCode);
			assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
			Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(STORE));

			// The chooser's result is delivered, then a tap on the egg must raise the count from 1
			// to 2 over the two rounds.
			shadowOf(a).receiveResult(chooser.intent, result, null);
			SurfaceShadow.tap(a, EGG_X, EGG_Y);
			assertEquals("Count:" + ++count + "\nTime:0\n", saved());
		}
	}

	@Test
	public void theStoreIconOpensTheStoreAndTheNextTapCountsBackFromIt() throws Exception {
		Activity a = start(0L);
		// The offset 36 lands inside the store icon; the view intent is started for a result, like
		// the chooser.
		SurfaceShadow.tap(a, DrawViewManager.ICON_X + 36, DrawViewManager.ICON_Y + 36);
		IntentForResult store = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_VIEW, store.intent.getAction());
		assertEquals(Uri.parse(STORE), store.intent.getData());

		// After the cancelled result, the count goes on from 0 to 1.
		shadowOf(a).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
		SurfaceShadow.tap(a, EGG_X, EGG_Y);
		assertEquals("Count:1\nTime:0\n", saved());
	}

	@Test
	public void aRestartGoesOnFromTheSavedCount() throws Exception {
		// With no save file, starting the game writes one holding zeros.
		Activity a = start(null);
		assertEquals("Count:0\nTime:0\n", saved());
		SurfaceShadow.tap(a, EGG_X, EGG_Y);
		// The count of 1 written by the tap is written again before the restart, and the next tap
		// makes 2.
		a = start(1L);
		assertEquals("Count:1\nTime:0\n", saved());
		SurfaceShadow.tap(a, EGG_X, EGG_Y);
		assertEquals("Count:2\nTime:0\n", saved());
	}

	@Test
	public void theSaveFileAddsUpPlayTimeAndResets() throws Exception {
		Save save = new Save(context);
		save.fileToData();
		// save replaces the count but adds the time, so 10 and then 20 give Time:30.
		save.save(5, 10);
		save = new Save(context);
		save.fileToData();
		assertEquals(5, save.getCount());
		save.save(6, 20);
		assertEquals("Count:6\nTime:30\n", saved());
		save.resetFile();
		assertEquals("Count:0\nTime:0\n", saved());

		// a save file that can be neither written nor read: loading and saving give up and return
		File file = new File(context.getFilesDir(), "saveData.txt");
		// A directory at the file's path makes both reading and writing it fail.
		assertTrue(file.delete() && file.mkdir());
		save = new Save(context);
		save.fileToData();
		// The failed load leaves the count at 0.
		assertEquals(0, save.getCount());
		save.save(7, 0);
		// The write fails, yet the in-memory count still becomes 7.
		assertEquals(7, save.getCount());
	}

	@Test
	public void theBackKeyEndsTheGameAndTheLoopReleasesTheBitmaps() throws Exception {
		Activity a = start(0L);
		// The resource holder is a private field, so it is read by reflection to reach the game's
		// bitmaps.
		Field field = ElvodexActivity.class.getDeclaredField("getResource");
		field.setAccessible(true);
		GetResourceClass resources = (GetResourceClass) field.get(a);
		Bitmap egg = resources.getBitmap(R.drawable.egg);
		// Id 0 names no image, so the result is null.
		assertNull(resources.getBitmap(0));	// no such image: no bitmap, and the release goes on

		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		// Joining the loop comes before the check, because the loop is what recycles the egg
		// bitmap.
		SurfaceShadow.stop(game);
		game = null;
		assertTrue(egg.isRecycled());

		// ended before its surface gave a canvas: the loop still releases and finishes
		SurfaceShadow.noCanvas = true;
		// Cleared so the poll below sees only the new game's loop.
		SurfaceShadow.loop = null;
		// SurfaceShadow.start would reset noCanvas and wait for frames that never come, so the
		// activity is built directly.
		game = Robolectric.buildActivity(ElvodexActivity.class).setup();
		// This polls up to 500 times at 10 ms, about 5 s, for the loop's first canvas request.
		for (int i = 0; i < 500 && SurfaceShadow.loop == null; i++) Thread.sleep(10);
		assertTrue("the loop never asks for a canvas", SurfaceShadow.loop != null);
		SurfaceShadow.stop(game);
		assertTrue(game.get().isFinishing());
		game = null;
	}
}
