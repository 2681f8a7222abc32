/*
 * Opens event and location detail screens with given extras and checks their fields, map, routes
 * and buttons. The static helpers read texts, drawable resource ids, the route page and the map,
 * and AppScreensTest reuses them. Each detail is built first and then given a position fix at
 * 49.4840, 8.4757; routes come in German unless a test stores "en" first.
 */
package de.dralalor.cityguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest extends StubServerTestBase {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Robolectric's shadow reports which resource a drawable was created from, so icons compare
	 * against R.drawable ids.
	 */
	static int image(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * The route steps are loaded as HTML into webView, so the last data loaded is the current
	 * route's text.
	 */
	static String page(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
	}

	static GoogleMap map(FragmentActivity a) {
		return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/**
	 * All extras go in as strings, SPECIAL included; the fix follows setup, and the wait ends when
	 * the given field shows text, meaning the details arrived.
	 */
	static <T extends FragmentActivity> T detail(Class<T> screen, String id, String text, String special, int field) throws Exception {
		Intent intent = new Intent().putExtra("PRIMARY", id).putExtra("TEXT", text).putExtra("SPECIAL", special);
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		simulateFix(49.4840, 8.4757);
		waitFor(() -> ((TextView) activity.findViewById(field)).getText().length() > 0);
		return activity;
	}

	@Test
	public void eventDetailShowsFieldsMapAndRoutes() throws Exception {
		EventDetail event = detail(EventDetail.class, "100", "Der Film am Abend", "false", R.id.eventName);
		assertEquals("Der Film am Abend", text(event, R.id.eventName));
		assertEquals(EventScreensTest.day(0), text(event, R.id.eventDatum));
		assertEquals("20:00 - 22:15", text(event, R.id.eventUhrzeit));
		assertEquals("Nationaltheater", text(event, R.id.eventLocation));
		assertEquals("Der Film am Abend: Drama.", text(event, R.id.description));
		// Two markers with the venue first; the route line drawn has two points.
		assertEquals(2, map(event).markers.size());
		assertEquals("Nationaltheater", map(event).markers.get(0).getSnippet());
		assertEquals(2, map(event).polylines.get(0).getPoints().size());
		// Walking is the starting mode, named "zu Fuß" in the heading.
		assertEquals("Weg zu Der Film am Abend (zu Fuß)", text(event, R.id.wayToText));
		assertTrue(page(event).startsWith("Gehen Sie zum <b>Ziel</b>"));

		// Driving changes heading and page and marks its button with the red icon.
		event.findViewById(R.id.driving).performClick();
		assertEquals("Weg zu Der Film am Abend (mit dem Auto)", text(event, R.id.wayToText));
		assertTrue(page(event).startsWith("Fahren Sie zum <b>Ziel</b>"));
		assertEquals(R.drawable.driving_red, image(event, R.id.driving));

		View map = ((SupportMapFragment) event.getSupportFragmentManager().findFragmentById(R.id.map)).getView();
		// The map starts hidden; detailButton toggles it, showing detail while the map is visible
		// and karte while hidden.
		assertEquals(View.INVISIBLE, map.getVisibility());
		event.findViewById(R.id.detailButton).performClick();
		assertEquals(View.VISIBLE, map.getVisibility());
		assertEquals(R.drawable.detail, image(event, R.id.detailButton));
		event.findViewById(R.id.detailButton).performClick();
		assertEquals(View.INVISIBLE, map.getVisibility());
		assertEquals(R.drawable.karte, image(event, R.id.detailButton));

		// the route button opens the route panel and gives its room back on the next tap
		int panel = event.findViewById(R.id.detailview).getHeight();
		// An event's panel grows by 195 pixels; the special location's below grows by 165.
		assertEquals(panel + 195, tapAndLayout(event, R.id.route));
		assertEquals(panel, tapAndLayout(event, R.id.route));
	}

	/** Taps a button and lets the screen lay out; returns the detail panel's height. */
	static int tapAndLayout(Activity a, int button) {
		a.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return a.findViewById(R.id.detailview).getHeight();
	}

	@Test
	public void specialLocationDetailShowsFieldsAndStartsCallWebAndParking() throws Exception {
		LocationDetail theatre = detail(LocationDetail.class, "6", "Nationaltheater", "true", R.id.locationStreet);
		assertEquals("Goetheplatz", text(theatre, R.id.locationStreet));
		assertEquals("0621 1680150", text(theatre, R.id.locationPhone));
		assertEquals("www.nationaltheater.example", text(theatre, R.id.locationWeb));
		assertEquals("© Foto: NTM", text(theatre, R.id.imageCopyright));
		assertEquals("Eines der ältesten Theater Deutschlands.", text(theatre, R.id.description));
		assertEquals(R.drawable.anrufen, image(theatre, R.id.call));
		assertEquals(2, map(theatre).markers.size());
		assertEquals("Weg zu Nationaltheater (zu Fuß)", text(theatre, R.id.wayToText));
		assertTrue(page(theatre).startsWith("Gehen Sie zum <b>Ziel</b>"));

		theatre.findViewById(R.id.call).performClick();
		Intent call = shadowOf(theatre).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:06211680150", call.getDataString());
		theatre.findViewById(R.id.locationWeb).performClick();
		assertEquals("http://www.nationaltheater.example", shadowOf(theatre).getNextStartedActivity().getDataString());
		// The parking button passes the location's coordinates as strings, the ones AppScreensTest
		// uses for its parking list.
		theatre.findViewById(R.id.parken).performClick();
		Intent parking = shadowOf(theatre).getNextStartedActivity();
		assertEquals(ParkingOverview.class.getName(), parking.getComponent().getClassName());
		assertEquals("49.4868", parking.getStringExtra("lat"));
		assertEquals("8.4706", parking.getStringExtra("lng"));

		// route and detail buttons, each tapped twice, leave the panel as it was
		int panel = theatre.findViewById(R.id.detailview).getHeight();
		assertEquals(panel + 165, tapAndLayout(theatre, R.id.route));
		assertEquals(panel, tapAndLayout(theatre, R.id.route));
		// For this location the detail button leaves the panel height unchanged both times.
		assertEquals(panel, tapAndLayout(theatre, R.id.detailButton));
		assertEquals(panel, tapAndLayout(theatre, R.id.detailButton));
	}

	@Test
	public void normalLocationDetailInEnglishLinksItsVideo() throws Exception {
		// "en" is stored before the screen is built, so description, labels and route texts come
		// in English.
		new blim.app.datahelper.BaseDataHelper().setLanguage(org.robolectric.RuntimeEnvironment.getApplication(), "en");
		LocationDetail dobler = detail(LocationDetail.class, "4", "Restaurant Dobler", "false", R.id.locationStreet);
		assertEquals("Fine cuisine.", text(dobler, R.id.description));
		// With SPECIAL "false" the web field offers a video link, opened on tap.
		assertEquals("To the video", text(dobler, R.id.locationWeb));
		assertEquals(R.drawable.anrufen_en, image(dobler, R.id.call));
		dobler.findViewById(R.id.locationWeb).performClick();
		assertEquals("https://video.example/dobler", shadowOf(dobler).getNextStartedActivity().getDataString());
		dobler.findViewById(R.id.walking).performClick();
		assertEquals("Way to Restaurant Dobler (walking)", text(dobler, R.id.wayToText));
		assertTrue(page(dobler).contains("Walk to the <b>destination</b>"));
		// a route that can't be fetched closes its waiting dialog
		unreachable(() -> dobler.findViewById(R.id.driving).performClick());
		// The latest dialog is the route's waiting dialog, closed although the route could not be
		// fetched.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
