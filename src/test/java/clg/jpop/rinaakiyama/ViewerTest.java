/*
 * Runs Viewer under Robolectric against real files. launch writes three solid photos whose widths
 * tell which one is shown, and start also makes the window visible and drains the main looper, so
 * posted work has run before any assertion. The tests share the external storage folders and the
 * JVM's default Locale. The banner tests pick the ad path by country, and those that switch to
 * Taiwan reset the Locale in finally. The touch tests feed hand-built MotionEvents straight to the
 * photo view and read back its image matrix.
 */
package clg.jpop.rinaakiyama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import clg.jpop.rinaakiyama2015.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

	/** Writes three photos of different widths and starts the viewer at position. */
	static ActivityController<Viewer> launch(String pics, int position) throws Exception {
		File folder = new File(AppSettings.ROOT_FOLDER + "album/data/");
		folder.mkdirs();
		// The widths are 40, 50 and 60 for a, b and c, all 30 high, so shownWidth tells them
		// apart.
		int width = 40;
		for (String name : new String[] { "a.jpg", "b.jpg", "c.jpg" }) {
			Bitmap photo = Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888);
			photo.eraseColor(Color.GREEN);
			FileOutputStream out = new FileOutputStream(new File(folder, name));
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			width += 10;
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Viewer.class)
				.putExtra("pics", pics).putExtra("position", position).putExtra("foldername", "album");
		// Stops at resume without idling, so answers posted to the main looper are still queued;
		// noAdAnswerAfterDestroy relies on that.
		return Robolectric.buildActivity(Viewer.class, intent).create().start().resume();
	}

	static Viewer start(String pics, int position) throws Exception {
		Viewer viewer = launch(pics, position).visible().get();
		// Runs whatever start-up posted, such as the ad banner's answer.
		shadowOf(Looper.getMainLooper()).idle();
		return viewer;
	}

	static int shownWidth(Viewer viewer) {
		return ((BitmapDrawable) viewer.imageView.getDrawable()).getBitmap().getWidth();
	}

	static void click(Viewer viewer, int id) {
		viewer.findViewById(id).performClick();
	}

	@Test
	public void opensThePhotoAtPosition() throws Exception {
		assertEquals(50, shownWidth(start("a.jpg;b.jpg;c.jpg", 1)));
	}

	@Test
	public void missingPhotoLeavesTheViewEmpty() throws Exception {
		// For a file that can't be read, the view still holds a BitmapDrawable, only with a null
		// bitmap.
		assertNull(((BitmapDrawable) start("gone.jpg", 0).imageView.getDrawable()).getBitmap());
	}

	@Test
	public void nextAndPreviousStopAtEitherEnd() throws Exception {
		Viewer viewer = start("a.jpg;b.jpg;c.jpg", 0);
		// Pre at the first photo stays on a (40). Three Nexts pass b and hold at c (60), and Pre
		// then returns to b (50).
		click(viewer, R.id.btnPre);
		assertEquals(40, shownWidth(viewer));
		click(viewer, R.id.btnNext);
		click(viewer, R.id.btnNext);
		click(viewer, R.id.btnNext);
		assertEquals(60, shownWidth(viewer));
		click(viewer, R.id.btnPre);
		assertEquals(50, shownWidth(viewer));
	}

	@Test
	public void saveWritesTheShownPhoto() throws Exception {
		Viewer viewer = start("a.jpg;b.jpg;c.jpg", 2);
		click(viewer, R.id.btnSave);
		// Exactly one file is expected, so nothing may already be saved in SAVED_FOLDER.
		File[] saved = new File(AppSettings.SAVED_FOLDER).listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".jpg"));
		assertEquals(60, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
		assertEquals("Saved in " + AppSettings.SAVED_FOLDER, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wallpaperSetsTheShownPhoto() throws Exception {
		Viewer viewer = start("a.jpg;b.jpg;c.jpg", 1);
		click(viewer, R.id.btnWallpaper);
		// The shadow keeps the bitmap set for each flag; FLAG_SYSTEM is the home-screen one.
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(viewer))
				.getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertEquals(50, wallpaper.getWidth());
		assertEquals("set wallpaper done!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveAndWallpaperOfAMissingPhotoReportFailure() throws Exception {
		Viewer viewer = start("gone.jpg", 0);
		click(viewer, R.id.btnSave);
		// This needs SAVED_FOLDER to exist after the failed save, since listFiles gives null for
		// an absent folder.
		assertEquals(0, new File(AppSettings.SAVED_FOLDER).listFiles().length);
		assertEquals("Save failed", ShadowToast.getTextOfLatestToast());
		click(viewer, R.id.btnWallpaper);
		assertEquals("set wallpaper failed!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void alertDialogShowsAndOkClosesIt() throws Exception {
		start("a.jpg", 0).showAlertDialog("Title", "Message");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Title", shadowOf(dialog).getTitle().toString());
		assertEquals("Message", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void drawTextToBitmapStampsACopy() throws Exception {
		Bitmap white = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		white.eraseColor(Color.WHITE);
		Bitmap stamped = start("a.jpg", 0).drawTextToBitmap(white, "Hello");
		// Bitmap keeps Object's identity equals, so this demands a new bitmap rather than the
		// source drawn on.
		assertNotEquals(white, stamped);
		int red = 0;
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 100; y++) {
				assertEquals(Color.WHITE, white.getPixel(x, y));
				int pixel = stamped.getPixel(x, y);
				// Counts reddish pixels, with red above 200 and green below 80; more than 20 of
				// them shows that text was drawn.
				if (Color.red(pixel) > 200 && Color.green(pixel) < 80) {
					red++;
				}
			}
		}
		assertTrue(red > 20);
	}

	// Ad banners

	@Test
	public void outsideTaiwanMobFoxShows() throws Exception {
		// Country US is not the platform's TW, so the vpon banner stub answers with a failure and
		// the other banner shows.
		Locale.setDefault(Locale.US);
		Viewer viewer = start("a.jpg", 0);
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.mobFoxView).getVisibility());
		assertEquals(View.GONE, viewer.findViewById(R.id.vponAd).getVisibility());
	}

	@Test
	public void inTaiwanAdOnShowsAndTurns() throws Exception {
		// Country TW equals AdOnPlatform.TW's name, so the stub answers with an ad.
		Locale.setDefault(Locale.TAIWAN);
		try {
			Viewer viewer = start("a.jpg", 0);
			assertEquals(View.VISIBLE, viewer.findViewById(R.id.vponAd).getVisibility());
			assertEquals(View.GONE, viewer.findViewById(R.id.mobFoxView).getVisibility());
			assertTrue(shadowOf(banner(viewer)).getAnimations().get(0) instanceof Rotate3dAnimation);
		} finally {
			// The default Locale is JVM-wide, so it is put back for the tests that follow.
			Locale.setDefault(Locale.US);
		}
	}

	@Test
	public void noAdAnswerAfterDestroy() throws Exception {
		Locale.setDefault(Locale.TAIWAN);
		try {
			ActivityController<Viewer> controller = launch("a.jpg", 0);
			View banner = banner(controller.get());
			// The answer is still queued here. No animation after the idle means destroying
			// dropped it, as VponDestroy.remove does for answers posted under the activity.
			controller.pause().stop().destroy();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(shadowOf(banner).getAnimations().isEmpty());
		} finally {
			Locale.setDefault(Locale.US);
		}
	}

	static View banner(Viewer viewer) {
		View banner = ((ViewGroup) viewer.findViewById(R.id.vponAd)).getChildAt(0);
		// Any spec works, because the stub's onMeasure always reports the size it was built with.
		banner.measure(0, 0);
		return banner;
	}

	@Test
	public void bannerSizeFollowsTheSmallerScreenSide() throws Exception {
		View banner = banner(start("a.jpg", 0));
		// Height is 15 percent of width in both cases: 320 gives 48, and 720 gives 108.
		assertEquals(320, banner.getMeasuredWidth());
		assertEquals(48, banner.getMeasuredHeight());
	}

	@Test
	@Config(qualifiers = "w720dp-h1280dp")
	public void largeScreenGetsTheLargeBanner() throws Exception {
		View banner = banner(start("a.jpg", 0));
		assertEquals(720, banner.getMeasuredWidth());
		assertEquals(108, banner.getMeasuredHeight());
	}

	@Test
	public void halfTurnMirrorsAboutTheCentre() {
		Rotate3dAnimation turn = new Rotate3dAnimation(0, 180, 160f, 24f, 0f, true);
		android.view.animation.Transformation t = new android.view.animation.Transformation();
		// Protected, but reachable because the test shares the package. Time 1 gives 180 degrees,
		// and with depth 0, z is 0.
		turn.applyTransformation(1f, t);
		float[] point = { 170f, 30f };
		t.getMatrix().mapPoints(point);
		// 170 is 10 right of the centre 160, so the mirror puts it at 150; y keeps 30.
		assertEquals(150f, point[0], 0.01f);
		assertEquals(30f, point[1], 0.01f);
	}

	// Touch zoom and drag

	static float[] matrixOf(Viewer viewer) {
		float[] values = new float[9];
		viewer.imageView.getImageMatrix().getValues(values);
		return values;
	}

	static void touch(View view, int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords,
				0, 0, 1f, 1f, 0, 0, 0, 0));
	}

	@Test
	public void spreadingTwoFingersZoomsIn() throws Exception {
		Viewer viewer = start("a.jpg;b.jpg", 0);
		View photo = viewer.imageView;
		float fitted = matrixOf(viewer)[Matrix.MSCALE_X];
		touch(photo, MotionEvent.ACTION_DOWN, 0, 100);
		// The pointer index shifted into the action says that finger 1 is the one landing.
		touch(photo, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				0, 100, 100, 100);
		// The detector starts past its minimum span (about 170 px here).
		for (int spread = 180; spread <= 360; spread += 30) {
			// Spans run from 180 to 360 in steps of 30. Each onScale multiplies by the ratio of
			// the span to the previous one, such as 210/180.
			touch(photo, MotionEvent.ACTION_MOVE, 0, 100, spread, 100);
		}
		assertTrue(matrixOf(viewer)[Matrix.MSCALE_X] > fitted * 1.5f);

		// Loading the next photo calls fit, which throws the zoom away.
		click(viewer, R.id.btnNext);
		float[] values = matrixOf(viewer);
		// The fitted scale of the 50x30 photo b.jpg is the smaller of the two side ratios.
		float expected = Math.min((float) photo.getWidth() / 50, (float) photo.getHeight() / 30);
		assertEquals(expected, values[Matrix.MSCALE_X], 0.001f);
	}

	@Test
	public void oneFingerDragMovesThePhoto() throws Exception {
		Viewer viewer = start("a.jpg", 0);
		float[] before = matrixOf(viewer);
		touch(viewer.imageView, MotionEvent.ACTION_DOWN, 50, 50);
		touch(viewer.imageView, MotionEvent.ACTION_MOVE, 65, 70);
		touch(viewer.imageView, MotionEvent.ACTION_MOVE, 80, 90);
		float[] after = matrixOf(viewer);
		// Two moves of (15, 20) each add up to (30, 40).
		assertEquals(30f, after[Matrix.MTRANS_X] - before[Matrix.MTRANS_X], 0.01f);
		assertEquals(40f, after[Matrix.MTRANS_Y] - before[Matrix.MTRANS_Y], 0.01f);
	}
}
