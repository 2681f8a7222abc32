/*
 * Robolectric tests of the location lists, which depend on a GPS position. Each test builds the
 * screen, feeds a fix through simulateFix, and only then waits for rows. The lists are expected
 * nearest first, with a distance text on each entry. Rows are checked through EntryItem fields
 * rather than through their views.
 */
package de.dralalor.cityguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import blim.app.item.EntryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationScreensTest extends StubServerTestBase {

	@Test
	public void cultureListWaitsForFixAndShowsNearestFirstWithDistance() throws Exception {
		Activity culture = Robolectric.buildActivity(CultureView.class).setup().get();
		// The fix is given only after setup, so the screen starts with no position and must take
		// it from this fix.
		simulateFix(49.4840, 8.4757); // Wasserturm
		ListView list = listWithRows(culture.getWindow().getDecorView(), R.id.dataTable);
		EntryItem first = (EntryItem) list.getAdapter().getItem(0);
		assertEquals("Kunsthalle", first.title);
		// Distances use a decimal comma and one decimal place, so "0,1 km" covers anything from
		// about 0.05 to 0.15 km.
		assertEquals("0,1 km", first.distanz);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Kultur", ((TextView) culture.findViewById(R.id.title)).getText().toString());
		// checkPremium is off here: the premium theatre is a normal row, but opens the special detail
		EntryItem theatre = (EntryItem) list.getAdapter().getItem(1);
		assertEquals("Nationaltheater", theatre.title);
		assertFalse(theatre.isSpecial);
		Intent detail = tapRow(culture, list, 1);
		assertEquals(LocationDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("6", detail.getStringExtra("PRIMARY"));
		assertEquals("true", detail.getStringExtra("SPECIAL"));
	}

	@Test
	public void placesListAsksForItsCategory() throws Exception {
		Activity places = Robolectric.buildActivity(PlacesView.class).setup().get();
		simulateFix(49.4858, 8.4609); // Jesuitenkirche
		ListView list = listWithRows(places.getWindow().getDecorView(), R.id.dataTable);
		assertEquals("Jesuitenkirche", ((EntryItem) list.getAdapter().getItem(0)).title);
		// The fix lies on Jesuitenkirche itself, so its distance rounds to "0,0 km" and it sorts
		// first.
		assertEquals("0,0 km", ((EntryItem) list.getAdapter().getItem(0)).distanz);
		assertEquals(4, list.getAdapter().getCount());
		// the last row, Kunsthalle, is culture listed through its second category
		assertEquals("Kunsthalle", ((EntryItem) list.getAdapter().getItem(3)).title);
		assertEquals("Sehenswürdigkeiten", ((TextView) places.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void typedListShowsTheCategoryOfItsIntent() throws Exception {
		Intent intent = new Intent().putExtra("PRIMARY", "10").putExtra("TEXT", "Mode");
		Activity typed = Robolectric.buildActivity(LocationTypedList.class, intent).setup().get();
		simulateFix(49.4840, 8.4757);
		ListView list = listWithRows(typed.getWindow().getDecorView(), R.id.dataTable);
		// Only the two locations of category 10 are listed.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Modehaus Engelhorn", ((EntryItem) list.getAdapter().getItem(0)).title);
		assertEquals("O 5, 9-12", ((EntryItem) list.getAdapter().getItem(0)).subtitle);
		// the boutique's row has no premium flag at all
		assertFalse(((EntryItem) list.getAdapter().getItem(1)).isSpecial);
		assertEquals("Mode", ((TextView) typed.findViewById(R.id.title)).getText().toString());
	}
}
