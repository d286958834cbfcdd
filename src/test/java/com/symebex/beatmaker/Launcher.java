/*
 * Drives ActivityMain through its whole lifecycle under Robolectric on a fixed 360 by 640 dp
 * screen and drains the main looper. It then prints the four top-menu labels and saves a PNG of
 * the whole window.
 */
package com.symebex.beatmaker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.symebex.buttons.ViewText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does, by launching ActivityMain, under Robolectric:
 * mvn -B test -Dtest=Launcher
 * It prints the top menu's labels and writes the window to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

	@Test
	public void start() throws Exception {
		ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).create().start().resume().visible().get();
		// Runs the tasks posted during startup, so the menu and layout exist before they are read.
		shadowOf(Looper.getMainLooper()).idle();

		// txt is private in ViewText, so reflection reads it.
		Field txt = ViewText.class.getDeclaredField("txt");
		txt.setAccessible(true);
		for (int i = 0; i < 4; i++)
			System.out.println("Top menu: " + txt.get(ActivityMain.menuTop.getButton(i)));

		View root = activity.getWindow().getDecorView();
		// Sizes the bitmap to the laid-out decor view; native graphics mode makes draw produce
		// real pixels.
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screenshot.png");
	}

}	// Launcher
