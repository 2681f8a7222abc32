/*
 * Drives whole screens under Robolectric and checks what they show and which screens they start.
 * The favorites and parking helpers build a screen and hand back its list. Screens read the
 * language file that BaseDataHelper.setLanguage writes, so a test storing "en" before building a
 * screen expects English texts. The parking coordinates 49.4868, 8.4706 are those the
 * Nationaltheater detail passes on in DetailScreensTest.
 */
package de.dralalor.cityguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import blim.app.datahelper.BaseDataHelper;
import blim.app.item.EntryItem;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppScreensTest extends StubServerTestBase {

	/**
	 * The adapter is awaited before the list is returned, so a count of 0 means an empty result
	 * rather than a load still running.
	 */
	static ListView favorites(Activity view) throws Exception {
		ListView list = (ListView) view.findViewById(R.id.dataTable);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	static ListView favorites() throws Exception {
		return favorites(Robolectric.buildActivity(FavoriteView.class).setup().get());
	}

	@Test
	public void favouriteAddedOnDetailIsListedAndOpensItsDetailUntilRemoved() throws Exception {
		EventDetail event = DetailScreensTest.detail(EventDetail.class, "100", "Der Film am Abend", "false", R.id.eventName);
		// The add icon shows that event 100 starts out as no favourite, and the list agrees.
		assertEquals(R.drawable.addfavorite, DetailScreensTest.image(event, R.id.favorite));
		assertEquals(0, favorites().getAdapter().getCount());

		// One tap stores the favourite, switches the icon to remove and shows a confirming alert.
		event.findViewById(R.id.favorite).performClick();
		assertEquals(R.drawable.removefavorite, DetailScreensTest.image(event, R.id.favorite));
		assertEquals("Favorit hinzugefügt", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
		// Built after the tap, so it reads the stored entry; the row carries the event's title and
		// its location as subtitle.
		Activity view = Robolectric.buildActivity(FavoriteView.class).setup().get();
		ListView list = favorites(view);
		assertEquals(1, list.getAdapter().getCount());
		EntryItem row = (EntryItem) list.getAdapter().getItem(0);
		assertEquals("Der Film am Abend", row.title);
		assertEquals("Nationaltheater", row.subtitle);
		Intent routed = tapRow(view, list, 0);
		assertEquals(EventDetail.class.getName(), routed.getComponent().getClassName());
		assertEquals("100", routed.getStringExtra("PRIMARY"));

		event.findViewById(R.id.favorite).performClick();
		assertEquals(R.drawable.addfavorite, DetailScreensTest.image(event, R.id.favorite));
		assertEquals(0, favorites().getAdapter().getCount());
	}

	static ListView parking(String lat, String lng) {
		Intent intent = new Intent().putExtra("lat", lat).putExtra("lng", lng);
		// The position travels as string extras "lat" and "lng"; the car parks are listed in
		// dataTable2.
		return (ListView) Robolectric.buildActivity(ParkingOverview.class, intent).setup().get().findViewById(R.id.dataTable2);
	}

	@Test
	public void parkingListsCarParksWithFreePlacesNearestFirst() throws Exception {
		// At the Nationaltheater's own coordinates it comes first, and its row shows "0km".
		ListView list = parking("49.4868", "8.4706");
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ParkhausItem item = (ParkhausItem) list.getAdapter().getItem(i);
			rows.append(item.phName).append(": ").append(item.freiePlaetze).append("; ");
		}
		assertEquals("Nationaltheater: 88 frei; N 1 Stadthaus: 45 frei; D 5 Reiß-Museum: 120 frei; H 6: 230 frei; ", rows.toString());
		TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.freiePlaetze);
		// The row view puts the distance before the free places, "0km, 88 frei".
		assertEquals("0km, 88 frei", first.getText().toString());

		new BaseDataHelper().setLanguage(RuntimeEnvironment.getApplication(), "en");
		// With "en" stored and a position near D 5, that car park comes first and its free places
		// read "120 free".
		ParkhausItem english = (ParkhausItem) parking("49.4889", "8.4622").getAdapter().getItem(0);
		assertEquals("D 5 Reiß-Museum", english.phName);
		assertEquals("120 free", english.freiePlaetze);
	}

	@Test
	public void currentPlaceShowsAMarkerForEachLocationInTheUsersLanguage() throws Exception {
		new BaseDataHelper().setLanguage(RuntimeEnvironment.getApplication(), "en");
		// an hour old network fix elsewhere, then a fresh one at the Wasserturm
		Location stale = new Location(LocationManager.NETWORK_PROVIDER);
		stale.setLatitude(49.4921);
		stale.setLongitude(8.4611);
		stale.setTime(System.currentTimeMillis() - 3600000);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, stale);
		CurrentPlace place = Robolectric.buildActivity(CurrentPlace.class).setup().get();
		// The fresh fix comes after setup, so marker 0 at latitude 49.4840 shows the screen uses
		// it instead of the hour-old one.
		simulateFix(49.4840, 8.4757);
		GoogleMap map = DetailScreensTest.map(place);
		// Waiting for a second marker lets the locations load; of the 12, index 0 is at the fix
		// and index 6 is the Nationaltheater with its category in English.
		waitFor(() -> map.markers.size() > 1);
		assertEquals(12, map.markers.size());
		assertEquals(49.4840, map.markers.get(0).getPosition().latitude, 1e-9);
		Marker theatre = map.markers.get(6);
		assertEquals("Nationaltheater", theatre.getTitle());
		assertEquals("Culture", theatre.getSnippet());
	}

	@Test
	public void leavingCurrentPlaceDuringThePositionWaitLoadsNoLocations() throws Exception {
		CurrentPlace place = Robolectric.buildActivity(CurrentPlace.class).setup().get();
		Dialog search = ShadowDialog.getLatestDialog();
		// Tapping the title finishes the screen while it still waits for a position.
		place.findViewById(R.id.title).performClick();
		assertTrue(place.isFinishing());
		simulateFix(49.4840, 8.4757);
		// After the late fix the waiting dialog closes, no other dialog replaces it and the map
		// gets no markers.
		waitFor(() -> !search.isShowing());
		assertSame(search, ShadowDialog.getLatestDialog());
		assertEquals(0, DetailScreensTest.map(place).markers.size());
	}

	@Test
	public void imprintShowsTheImprintText() {
		Activity imprint = Robolectric.buildActivity(Imprint.class).setup().get();
		assertEquals("Impressum", ((TextView) imprint.findViewById(R.id.title)).getText().toString());
		assertTrue(((TextView) imprint.findViewById(R.id.imprintView)).getText().toString().contains("Haftungshinweis"));
	}

	@Test
	public void languageSwitchStoresEnglishAndRestartsTheScreenInIt() throws Exception {
		Activity shopping = Robolectric.buildActivity(ShoppingView.class).setup().get();
		// The language button stores "en", finishes the screen and starts the same screen again.
		shopping.findViewById(R.id.toolbarLanguage).performClick();
		assertEquals("en", new BaseDataHelper().getLanguage(shopping));
		assertTrue(shopping.isFinishing());
		Intent restart = shadowOf(shopping).getNextStartedActivity();
		assertEquals(ShoppingView.class.getName(), restart.getComponent().getClassName());
		// Built from the restart intent, the new screen lists English names and its button shows
		// the German icon; tapping it stores "de" again.
		Activity english = Robolectric.buildActivity(ShoppingView.class, restart).setup().get();
		ListView list = listWithRows(english.getWindow().getDecorView(), R.id.dataTable);
		assertEquals("Fashion", ((EntryItem) list.getAdapter().getItem(0)).title);
		assertEquals(R.drawable.icon_deutsch, DetailScreensTest.image(english, R.id.toolbarLanguage));
		english.findViewById(R.id.toolbarLanguage).performClick();
		assertEquals("de", new BaseDataHelper().getLanguage(english));
	}

	@Test
	public void comingBackToAListScreenShowsTheSplashScreen() {
		ActivityController<ShoppingView> controller = Robolectric.buildActivity(ShoppingView.class).setup();
		assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
		// Leaving and returning, with restart in between, is what starts SplashActivity.
		controller.userLeaving().pause().stop().restart().start().resume();
		Intent splash = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
		// Two seconds of main-looper time pass the 1500 ms delay, so the splash has finished
		// itself.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void listShowsPlaceholderWhenTheServiceCannotBeReached() throws Exception {
		unreachable(() -> {
			Activity shopping = Robolectric.buildActivity(ShoppingView.class).setup().get();
			ListView list = listWithRows(shopping.getWindow().getDecorView(), R.id.dataTable);
			// With the service unreachable the first row is a placeholder with primary key -1 in
			// the default German, and the screen title still shows.
			EntryItem row = (EntryItem) list.getAdapter().getItem(0);
			assertEquals("Keine Daten vorhanden.", row.title);
			assertEquals(-1, row.primaryKey);
			assertEquals("Shopping", ((TextView) shopping.findViewById(R.id.title)).getText().toString());
		});
	}
}
