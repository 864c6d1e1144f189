/*
 * Unit tests for the wallpaper engine, its info screen and its picker entry, run with native
 * graphics so that drawn pixels can be read back. Each engine test builds its engine through
 * ShadowEngine.show, which resets the shared surface and frame counter. The test then moves the
 * main looper on a second at a time with idle and checks either the pixels of frame or the number
 * of frames posted.
 */
package com.eltavan.activewallpaper.pumpkin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {

	/**
	 * Each test gets a new bitmap of 480x800, the size that show reports through onSurfaceChanged.
	 */
	private final Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void drawsPumpkinUnderFlickeringMaskCentredOnBlack() {
		WallpaperService.Engine engine = ShadowEngine.show(false, frame);
		// The 300 px high mask gives rows 250..549.
		assertEquals(Color.BLACK, frame.getPixel(240, 245));
		assertEquals(Color.BLACK, frame.getPixel(240, 555));
		// At column 20 on row 400 the plain orange is expected, with no mask over it.
		assertEquals(0xFFFF8000, frame.getPixel(20, 400));
		int green = Color.green(frame.getPixel(240, 400));
		assertTrue("mask alpha 40..139 over orange: " + green, green > 145 && green < 200);
		// Turned, before the countdown ends: the whole new width is drawn.
		ShadowEngine.surface = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		// The engine is expected to redraw as soon as the size changes. x 700 lies past the old
		// 480 width, so orange there shows that the whole new width was painted.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 800, 480);
		assertEquals(0xFFFF8000, ShadowEngine.surface.getPixel(700, 240));
	}

	@Test
	public void redrawsWhileVisibleAndQueuesNothingHiddenOrDestroyed() {
		WallpaperService.Engine engine = ShadowEngine.show(false, frame);
		idle();
		// While the engine is visible, one second of idling is expected to post more than ten
		// frames.
		assertTrue(ShadowEngine.posted > 10);
		engine.onVisibilityChanged(false);
		int posted = ShadowEngine.posted;
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
		idle();
		// When hidden, an offset change still draws exactly one frame, but it must not schedule
		// any further redraws.
		assertEquals(posted + 1, ShadowEngine.posted);

		engine = ShadowEngine.show(false, frame);
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
		idle();
		// posted is reset by show, and the three frames expected here come from show's own
		// lifecycle calls. After onSurfaceDestroyed, neither the offset change nor the looper may
		// add a frame.
		assertEquals(3, ShadowEngine.posted);
	}

	@Test
	public void surfaceWithoutCanvasDrawsNothing() {
		ShadowEngine.show(false, null);
		idle();
		// With no bitmap, lockCanvas returns null, and the engine is expected never to post a
		// frame.
		assertEquals(0, ShadowEngine.posted);
	}

	@Test
	public void previewStartsInfoCreditOnce() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		ShadowEngine.show(true, frame);
		idle();
		Intent started = app.getNextStartedActivity();
		assertEquals(InfoCredit.class.getName(), started.getComponent().getClassName());
		// Only FLAG_ACTIVITY_NEW_TASK may be set, since an activity started from a service context
		// needs a new task.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
		// A second start must not follow in the same second of idling.
		assertNull(app.getNextStartedActivity());

		ShadowEngine.show(false, frame);
		idle();
		// A non-preview engine must start nothing at all.
		assertNull(app.getNextStartedActivity());
	}

	@Test
	public void infoScreenShowsItsTextsAndOkClosesIt() {
		InfoCredit info = Robolectric.buildActivity(InfoCredit.class).setup().get();
		// Pairs of a view id and the string id whose text that view must show.
		int[][] shown = { { R.id.textView2, R.string.Info }, { R.id.textView1, R.string.InfoDesc },
				{ R.id.textView3, R.string.photo_credit }, { R.id.OK, R.string.OK } };
		for (int[] s : shown)
			assertEquals(info.getString(s[1]), ((TextView) info.findViewById(s[0])).getText().toString());
		info.findViewById(R.id.OK).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void pickerListsTheWallpaper() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		// The first service that answers the wallpaper interface is read through WallpaperInfo,
		// which parses that service's wallpaper meta-data. get(0) throws if no service is
		// declared.
		WallpaperInfo info = new WallpaperInfo(app, pm.queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0));
		assertEquals(Wallpaper.class.getName(), info.getServiceName());
		assertEquals(app.getString(R.string.description), info.loadDescription(pm));
		assertNotNull(info.loadThumbnail(pm));
		assertEquals(app.getString(R.string.app_name), app.getApplicationInfo().loadLabel(pm));
		// The app label and icon are checked directly on the application info.
		assertEquals(R.drawable.icon, app.getApplicationInfo().icon);
	}

}
