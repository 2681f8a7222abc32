/*
 * Robolectric tests of the event screens, run against the HTTP server that StubServerTestBase
 * starts. Each test builds an activity and waits until its list fills. It then flattens the
 * adapter into strings with rows() and compares them with headers built from today's date by day()
 * and weekday(), so the expected text follows the calendar. Taps go through tapRow, which also
 * runs the DetailView router. Paging is driven by calling the list's scroll listener directly and
 * reading private paging state of AsyncSectionScrollDataActivity by reflection.
 */
package de.dralalor.cityguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import blim.app.activities.AsyncSectionScrollDataActivity;
import blim.app.datahelper.BaseDataHelper;
import blim.app.item.EntryItem;
import blim.app.item.Item;
import blim.app.item.SectionItem;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EventScreensTest extends StubServerTestBase {

	/**
	 * Gives today plus offset days as dd.MM.yyyy, the date part of a header title. For example,
	 * offset 1 gives tomorrow's date.
	 */
	static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat("dd.MM.yyyy").format(c.getTime());
	}

	/**
	 * DAY_OF_WEEK runs from 1 (Sunday) to 7, so the argument passed on is 0 for Sunday up to 6 for
	 * Saturday.
	 */
	static String weekday(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new BaseDataHelper().getWeekDayNameGerman(c.get(Calendar.DAY_OF_WEEK) - 1);
	}

	/**
	 * Section rows become "# " plus their title and entries become their title, so a whole list
	 * compares as one string. Any non-section Item that is not an EntryItem fails the cast.
	 */
	static List<String> rows(ListAdapter adapter) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Item item = (Item) adapter.getItem(i);
			rows.add(item.isSection() ? "# " + ((SectionItem) item).getTitle() : ((EntryItem) item).title);
		}
		return rows;
	}

	/**
	 * Builds EventTypedList directly for a category id with an empty TEXT extra, skipping the
	 * category screen and router.
	 */
	static Activity typedList(String category) {
		return Robolectric.buildActivity(EventTypedList.class, new Intent().putExtra("PRIMARY", category).putExtra("TEXT", "")).setup().get();
	}

	@Test
	public void eventCategoriesAndCinemaOpenTheirEventLists() throws Exception {
		Activity events = Robolectric.buildActivity(EventView.class).setup().get();
		ListView list = listWithRows(events.getWindow().getDecorView(), R.id.dataTable);
		assertEquals("[Kino, Konzerte, Theater]", rows(list.getAdapter()).toString());
		assertEquals("Veranstaltungen", ((TextView) events.findViewById(R.id.title)).getText().toString());
		// Row 1 is Konzerte. The tap is routed through DetailView, and the list it opens asks for
		// category 170.
		Intent concerts = tapRow(events, list, 1);
		assertEquals(EventTypedList.class.getName(), concerts.getComponent().getClassName());
		assertEquals("170", concerts.getStringExtra("PRIMARY"));

		Activity cinema = Robolectric.buildActivity(CinemaView.class).setup().get();
		// CinemaView shows no list of its own: on setup it starts the event list for category 165
		// and then finishes.
		Intent program = shadowOf(cinema).getNextStartedActivity();
		assertEquals(EventTypedList.class.getName(), program.getComponent().getClassName());
		assertEquals("165", program.getStringExtra("PRIMARY"));
		assertTrue(cinema.isFinishing());
	}

	@Test
	public void eventListHasDateHeadersAndRowOpensEventDetail() throws Exception {
		Activity cinema = typedList("165");
		ListView list = listWithRows(cinema.getWindow().getDecorView(), R.id.dataTable);
		// Each header is one row holding name and date, such as "# Heute, " plus today's date.
		// Today is Heute, tomorrow is Morgen and later days use their weekday name. Day 2 has no
		// events here, so no header appears for it.
		assertEquals("[# Heute, " + day(0) + ", Nachmittagsvorstellung, Der Film am Abend, # Morgen, " + day(1) + ", Filmklassiker, # "
				+ weekday(3) + ", " + day(3) + ", Sneak Preview]", rows(list.getAdapter()).toString());
		assertEquals("Kino", ((TextView) cinema.findViewById(R.id.title)).getText().toString());
		// Positions count headers too: 0 is the Heute header, 1 is Nachmittagsvorstellung and 2 is
		// Der Film am Abend.
		Intent detail = tapRow(cinema, list, 2);
		assertEquals(EventDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("100", detail.getStringExtra("PRIMARY"));
		assertEquals("Der Film am Abend", detail.getStringExtra("TEXT"));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPagesUntilAnEmptyOne() throws Exception {
		Activity theatre = typedList("171");
		ListView list = listWithRows(theatre.getWindow().getDecorView(), R.id.dataTable);
		List<String> first = rows(list.getAdapter());
		// Rows 24 to 27 below are Vorstellung 21 to 24, so these 23 rows hold 20 events and 3 date
		// headers. Index 16 is the header for four days out.
		assertEquals(23, first.size());
		assertEquals("# " + weekday(4) + ", " + day(4), first.get(16));
		scrollToEnd(list);
		// The scroll only starts a background load, so the test waits until rows are appended
		// rather than just until the looper is idle.
		waitFor(() -> list.getAdapter().getCount() > 23);
		List<String> second = rows(list.getAdapter());
		assertEquals("[Vorstellung 21, Vorstellung 22, Vorstellung 23, Vorstellung 24, # " + weekday(6) + ", " + day(6) + ", Vorstellung 25]",
				second.subList(23, 29).toString());
		// The second page adds 21 rows: 20 events and one new header, the first one for six days
		// out.
		assertEquals(44, second.size());
		scrollToEnd(list);
		waitFor(() -> list.getAdapter().getCount() > 44);
		List<String> all = rows(list.getAdapter());
		// the short third page may already have started the next, empty one
		assertEquals("[Vorstellung 41, Vorstellung 42]", all.subList(44, 46).toString());
		// Every row title is distinct, so no page was appended twice.
		assertEquals(all.size(), new HashSet<String>(all).size());
		// the empty page after them adds no row, and no later page is asked for
		scrollToEnd(list);
		// lastItemCount 0 means the last load returned nothing, and isRefreshing false means none
		// is running. Only then is the list stable enough to compare.
		waitFor(() -> paging(theatre, "lastItemCount").equals(0) && paging(theatre, "isRefreshing").equals(false));
		assertEquals(all, rows(list.getAdapter()));
		// The 300 ms sleep and the idle give any load this scroll starts the time to post its rows
		// before the count is read.
		scrollToEnd(list);
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(46, list.getAdapter().getCount());
	}

	/**
	 * Reads a private field declared on AsyncSectionScrollDataActivity from an activity that must
	 * extend it. A missing field fails the test as an AssertionError rather than a checked
	 * exception.
	 */
	static Object paging(Activity list, String field) {
		try {
			Field f = AsyncSectionScrollDataActivity.class.getDeclaredField(field);
			f.setAccessible(true);
			return f.get(list);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Plays the user's scroll to the last rows. */
	static void scrollToEnd(ListView list) throws Exception {
		// Calls the listener the activity set on the list as if rows total-5 to total-1 were on
		// screen, so first visible plus visible count equals the total. With 23 rows that means
		// rows 18 to 22.
		Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
		listener.setAccessible(true);
		int total = list.getAdapter().getCount();
		((AbsListView.OnScrollListener) listener.get(list)).onScroll(list, total - 5, 5, total);
	}

	@Test
	public void calendarButtonReloadsTheListFromTheChosenDate() throws Exception {
		Activity theatre = typedList("171");
		ListView list = listWithRows(theatre.getWindow().getDecorView(), R.id.dataTable);
		// A second page is loaded first, so the reload must also drop the appended rows.
		scrollToEnd(list);
		waitFor(() -> list.getAdapter().getCount() > 23);
		View calendar = theatre.findViewById(R.id.calButton);
		assertEquals(View.VISIBLE, calendar.getVisibility());
		calendar.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar chosen = Calendar.getInstance();
		chosen.add(Calendar.DATE, 2);
		// Two days ahead. Calendar.MONTH is 0-based like the picker's month, so it passes straight
		// through.
		picker.updateDate(chosen.get(Calendar.YEAR), chosen.get(Calendar.MONTH), chosen.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The reload is finished when the first header belongs to the chosen day.
		waitFor(() -> rows(list.getAdapter()).get(0).equals("# " + weekday(2) + ", " + day(2)));
		List<String> reloaded = rows(list.getAdapter());
		assertEquals("Vorstellung 7", reloaded.get(1));
		// There are 23 rows again, as on a fresh first page. List.contains matches whole titles,
		// so Vorstellung 10 and the like do not count as Vorstellung 1.
		assertEquals(23, reloaded.size());
		assertFalse(reloaded.contains("Vorstellung 1"));
		assertFalse(reloaded.contains("Keine Daten vorhanden."));
	}
}
