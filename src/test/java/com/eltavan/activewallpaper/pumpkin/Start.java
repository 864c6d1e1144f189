/*
 * Runs the wallpaper once through ShadowEngine and Robolectric's main looper, writes two PNG files
 * and prints what happened. The preview is shown and idled first, so the engine has both drawn
 * into the bitmap and started its activity. The recorded intent is then used to build the
 * InfoCredit screen, which is drawn off screen. FileOutputStream does not create folders, so the
 * target directory must already exist.
 */
package com.eltavan.activewallpaper.pumpkin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (mvn -q test -Dtest=Start), in place of Android's wallpaper host: shows the wallpaper
 * as a preview, saves its last frame, then launches and saves the screen that the preview started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void run() throws Exception {
		Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		ShadowEngine.show(true, frame);
		// Moves the looper clock on by 500 ms and runs everything the engine posted to the main
		// looper in that time, so posted counts the frames drawn within it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		save(frame, "target/wallpaper.png");
		System.out.println("Wallpaper preview: " + ShadowEngine.posted + " frames posted on 480x800 in 500 ms,"
				+ " the last saved to target/wallpaper.png");

		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		System.out.println("The preview started: " + intent);
		InfoCredit info = Robolectric.buildActivity(InfoCredit.class, intent).setup().get();
		View decor = info.getWindow().getDecorView();
		// After setup the decor view has its laid-out size, which becomes the size of the image.
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		save(screen, "target/infocredit.png");
		System.out.println(info.getLocalClassName() + " shown, saved to target/infocredit.png");
	}

	private static void save(Bitmap bitmap, String path) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			// PNG is lossless, so Android ignores the quality value of 100.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

}
