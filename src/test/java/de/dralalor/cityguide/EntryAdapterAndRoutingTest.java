/*
 * Checks EntryAdapter and DetailView without any server: rows are built straight from items, and
 * DetailView is only asked which screen it starts for each item type. Row colours are read after
 * real touch events, so the adapter's own touch handling runs.
 */
package de.dralalor.cityguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import blim.app.adapater.EntryAdapter;
import blim.app.item.EntryItem;
import blim.app.item.Item;
import blim.app.item.SectionItem;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntryAdapterAndRoutingTest {

	/**
	 * Down and event time are both now and the touch lands at (1, 1) inside the row; the name's
	 * colour is read after the row handled the event.
	 */
	static int touch(View row, int action) {
		long now = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
		return ((TextView) row.findViewById(R.id.name)).getCurrentTextColor();
	}

	@Test
	public void rowKindFollowsTheItemAndTouchColoursFollowTheKind() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The eighth EntryItem argument is what the umkreis field shows; the last entry is built
		// without it and shows "".
		ArrayList<Item> items = new ArrayList<Item>(Arrays.asList(new SectionItem("Heute, 16.12.2026"),
				new EntryItem("Premium", "Straße 1", "", 1, "Location", true, true, "0,3 km"),
				new EntryItem("Normal", "Straße 2", "", 2, "Location", false, false, "1,2 km"),
				new EntryItem("Klein", "", "", 3, "CategoryLocation", false, false)));
		EntryAdapter adapter = new EntryAdapter(activity, items);
		ListView parent = new ListView(activity);

		View section = adapter.getView(0, null, parent);
		assertEquals("Heute, 16.12.2026", ((TextView) section.findViewById(R.id.sectionTitle)).getText().toString());
		View special = adapter.getView(1, null, parent);
		assertEquals("0,3 km", ((TextView) special.findViewById(R.id.umkreis)).getText().toString());
		// The special row turns black on touch and white on release, the normal one dark red then
		// black.
		assertEquals(Color.BLACK, touch(special, MotionEvent.ACTION_DOWN));
		assertEquals(Color.WHITE, touch(special, MotionEvent.ACTION_UP));
		View normal = adapter.getView(2, null, parent);
		assertEquals("Straße 2", ((TextView) normal.findViewById(R.id.itemDescription)).getText().toString());
		assertEquals(Color.parseColor("#c90000"), touch(normal, MotionEvent.ACTION_DOWN));
		assertEquals(Color.BLACK, touch(normal, MotionEvent.ACTION_UP));
		View small = adapter.getView(3, null, parent);
		// The CategoryLocation row's view has no itemDescription at all.
		assertNull(small.findViewById(R.id.itemDescription));
		assertEquals("", ((TextView) small.findViewById(R.id.umkreis)).getText().toString());

		// A click opens DetailView with the entry's key 2 as the string "2" and its flag as
		// "false".
		normal.performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailView.class.getName(), open.getComponent().getClassName());
		assertEquals("2", open.getStringExtra("PRIMARY"));
		assertEquals("false", open.getStringExtra("SPECIAL"));
	}

	/**
	 * DetailView is given all extras as strings and queried for the screen it starts; REALSPECIAL
	 * is added only when given.
	 */
	static Intent route(String type, String special, String realSpecial) {
		Intent intent = new Intent().putExtra("TYPE", type).putExtra("PRIMARY", "7").putExtra("TEXT", "x").putExtra("SPECIAL", special);
		if (realSpecial != null)
			intent.putExtra("REALSPECIAL", realSpecial);
		Activity router = Robolectric.buildActivity(DetailView.class, intent).setup().get();
		return shadowOf(router).getNextStartedActivity();
	}

	@Test
	public void detailViewRoutesEachTypeToItsScreen() {
		// Type names select the screen: category types lead to typed lists, Event to EventDetail,
		// Location to LocationDetail.
		assertEquals(LocationTypedList.class.getName(), route("de.sydalix.cityguide.Classes.CategoryLocation", "false", null).getComponent().getClassName());
		assertEquals(EventTypedList.class.getName(), route("de.sydalix.cityguide.Classes.CategoryEvent", "false", null).getComponent().getClassName());
		assertEquals(EventDetail.class.getName(), route("de.sydalix.cityguide.Classes.Event", "false", null).getComponent().getClassName());
		// For Location, REALSPECIAL replaces SPECIAL in the forwarded intent; without it SPECIAL
		// stays "false".
		Intent location = route("Location", "false", "true");
		assertEquals(LocationDetail.class.getName(), location.getComponent().getClassName());
		assertEquals("true", location.getStringExtra("SPECIAL"));
		assertEquals("false", route("Location", "false", null).getStringExtra("SPECIAL"));
	}
}
