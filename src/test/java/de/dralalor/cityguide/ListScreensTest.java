package de.dralalor.cityguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import blim.app.item.EntryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest extends StubServerTestBase {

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

		View row = list.getAdapter().getView(0, null, list);
		row.performClick();
		Intent detail = shadowOf(shopping).getNextStartedActivity();
		Activity router = Robolectric.buildActivity(DetailView.class, detail).setup().get();
		Intent typed = shadowOf(router).getNextStartedActivity();
		assertEquals(LocationTypedList.class.getName(), typed.getComponent().getClassName());
		assertEquals("10", typed.getStringExtra("PRIMARY"));
	}
}
