/*
 * Robolectric test that the shopping screen lists its categories from the server and that a tapped
 * category, routed through DetailView, opens the location list for that category.
 */
package de.dralalor.cityguide;

import static org.junit.Assert.assertEquals;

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
public class ListScreensTest extends StubServerTestBase {

	/**
	 * Joins entry titles, each followed by '|', so two rows give "Mode|Bücher|". A section row
	 * would fail the EntryItem cast.
	 */
	static String titles(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			sb.append(((EntryItem) list.getAdapter().getItem(i)).title).append('|');
		return sb.toString();
	}

	@Test
	public void shoppingCategoryRowOpensItsLocations() throws Exception {
		Activity shopping = Robolectric.buildActivity(ShoppingView.class).setup().get();
		ListView list = listWithRows(shopping.getWindow().getDecorView(), R.id.dataTable);
		assertEquals("Mode|Bücher|", titles(list));
		assertEquals("Shopping", ((TextView) shopping.findViewById(R.id.title)).getText().toString());

		// The tapped first row reaches LocationTypedList with PRIMARY "10".
		Intent typed = tapRow(shopping, list, 0);
		assertEquals(LocationTypedList.class.getName(), typed.getComponent().getClassName());
		assertEquals("10", typed.getStringExtra("PRIMARY"));
	}
}
