/*
 * Runs the whole start once under Robolectric and prints what a user would see. It goes home
 * through Host, then waits until PineManager reports the probe as connected. It prints the room
 * temperature and the names of the digit images home shows, and saves a PNG of the home window.
 * The readings printed first are the ones Host's ProbeStandIn is built with.
 */
package com.obmevex.therm;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.obmevex.sound.PineManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a user does (mvn -B test -Dtest=AppStart): the probe stand-in in the jack, the
 * server stand-in on 127.0.0.1, the launcher icon tapped, the splash and the intro passed, then
 * home with the room temperature.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
	@Rule
	public Host host = new Host();

	@Test
	public void start() throws Exception {
		System.out.println("probe: room 30.0 C, body 37.2 C, object 45.1 C, battery good");
		System.out.println("server stand-in: " + host.server.url());
		host.printScreens = true;
		Activity screen = host.home();
		host.waitForProbe();
		System.out.println("room temperature on " + screen.getClass().getSimpleName() + ": "
				+ PineManager.sharedPineManager().getEnTemShow() + " C, shown as " + StartTest.shown(screen));
		View decor = screen.getWindow().getDecorView();
		// With the w360dp-h640dp-xhdpi qualifiers the screen is 720 by 1280 pixels, since xhdpi is
		// twice mdpi. The bitmap takes the decor view's own size, so it holds the whole window.
		// NATIVE graphics mode is what makes draw() render real pixels into it.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			// PNG is lossless, so the quality argument of 100 has no effect on the file.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/home.png");
	}
}
