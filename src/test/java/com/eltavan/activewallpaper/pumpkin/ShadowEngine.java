/*
 * Replaces isPreview and getSurfaceHolder on every wallpaper engine, so tests can drive an
 * engine's lifecycle by hand and read what it drew from a plain bitmap. The fields are static, so
 * all engines built in one run share one surface, preview flag and frame counter. The show method
 * resets all three before it builds an engine, so the frame count starts from zero on each call.
 */
package com.eltavan.activewallpaper.pumpkin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the part of Android's wallpaper host that attaches an engine to a window, which
 * Robolectric cannot do at SDK 35. The surface is a Bitmap (null: not ready, no canvas).
 */
@Implements(WallpaperService.Engine.class)
public class ShadowEngine {

	static boolean preview;
	static Bitmap surface;
	static int posted;

	@Implementation
	protected boolean isPreview() {
		return preview;
	}

	/**
	 * A dynamic proxy answers every SurfaceHolder call. lockCanvas wraps whatever bitmap surface
	 * holds at the moment of the call, so a test can swap the bitmap between frames, and
	 * unlockCanvasAndPost adds one to posted.
	 */
	private static final SurfaceHolder HOLDER = (SurfaceHolder) Proxy.newProxyInstance(
			SurfaceHolder.class.getClassLoader(), new Class<?>[] { SurfaceHolder.class }, (holder, method, args) -> {
				if (method.getName().equals("unlockCanvasAndPost"))
					posted++;
				return method.getName().equals("lockCanvas") && surface != null ? new Canvas(surface) : null;
			});

	@Implementation
	protected SurfaceHolder getSurfaceHolder() {
		return HOLDER;
	}

	/** Creates the service and its engine, gives the engine the surface and shows it. */
	static WallpaperService.Engine show(boolean asPreview, Bitmap bitmap) {
		preview = asPreview;
		surface = bitmap;
		posted = 0;
		WallpaperService.Engine engine = Robolectric.setupService(Wallpaper.class).onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
		engine.onVisibilityChanged(true);
		return engine;
	}

}
