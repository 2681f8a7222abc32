/*
 * Robolectric tests of the start screen, run without the server. Each navigation button, the title
 * and the two toolbar buttons must start their own screen. A navigation button must also show its
 * pressed image for as long as it is touched.
 */
package de.dralalor.cityguide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void buttonsOpenTheirScreensAndTitleOpensImprint() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// buttons and screens are parallel arrays: the button at index i must open the screen at
		// the same index.
		int[] buttons = { R.id.navShoppping, R.id.navGastro, R.id.navKultur, R.id.navPlace, R.id.navEvent, R.id.navKino };
		Class<?>[] screens = { ShoppingView.class, GastroView.class, CultureView.class, PlacesView.class, EventView.class, CinemaView.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			// getNextStartedActivity takes the intent off Robolectric's queue, so each check sees
			// only the screen that the latest click started.
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		TextView title = (TextView) main.findViewById(R.id.title);
		assertEquals("CITY GUIDE MANNHEIM", title.getText().toString());
		title.performClick();
		assertEquals(Imprint.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.toolbarFavorite).performClick();
		assertEquals(FavoriteView.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.toolbarGeo).performClick();
		assertEquals(CurrentPlace.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void buttonShowsPressedImageWhileTouched() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ImageButton culture = (ImageButton) main.findViewById(R.id.navKultur);
		// getCreatedFromResId names the drawable resource the button shows, so the image is
		// checked without comparing bitmaps.
		assertEquals(R.drawable.kultur, shadowOf(culture.getDrawable()).getCreatedFromResId());
		long now = SystemClock.uptimeMillis();
		// Down and up come at the same point and time. The image must switch on ACTION_DOWN and
		// switch back on ACTION_UP.
		culture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(R.drawable.high_kultur, shadowOf(culture.getDrawable()).getCreatedFromResId());
		culture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(R.drawable.kultur, shadowOf(culture.getDrawable()).getCreatedFromResId());
	}
}
