/*
 * Renders the launched main screen offscreen and reports its texts: the decor view is sized to
 * exactly 480 by 800 pixels, drawn into a bitmap of the same size and saved as PNG, then its view
 * tree is walked for text.
 */
package de.dralalor.cityguide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example (no test): does the host's part, with the stand-in server behind the proxy
 * setting, launches MainActivity, writes target/main-screen.png and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends StubServerTestBase {

	@Test
	public void start() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		View screen = main.getWindow().getDecorView();
		// EXACTLY specs force that size whatever the layout asks for; NATIVE graphics mode makes
		// draw produce real pixels.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The relative path needs a target directory under the working directory;
		// try-with-resources closes the file even when compressing fails.
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		printTexts(screen);
		System.out.println("screenshot: target/main-screen.png");
	}

	/**
	 * Depth first in child order; buttons are TextViews too, so their labels are printed.
	 */
	static void printTexts(View view) {
		if (view instanceof TextView)
			System.out.println("text: " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
