/*
 * Base for the screen tests that need the network. A single HTTP server on a free local port
 * serves the data file, and the JVM proxy properties send the app's HTTP requests to it. The
 * helpers drive the screens: waitFor spins the main looper until a condition holds, simulateFix
 * feeds a GPS position, tapRow follows a tap through the DetailView router, and listWithRows waits
 * for a filled list.
 */
package de.dralalor.cityguide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Starts the stand-in server once and points the JVM proxy setting at it; waits for the app's
 * background tasks while running the main looper.
 */
public abstract class StubServerTestBase {
	/**
	 * Static, so one server is shared by every subclass run in the same JVM.
	 */
	static HttpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// The null check starts the server only for the first test class. The proxy properties are
		// still set for every class.
		if (server == null)
			server = StubServer.start(0, new File("stubs/data/cityguide.txt"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 20 seconds with an AssertionError. Between tries, the 20 ms sleep lets
		// background threads work, and idle() runs whatever they posted to the main looper.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** Plays the GPS device: a fix at the given position. */
	static void simulateFix(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(fix);
	}

	/** Taps a row and lets DetailView route it; returns the screen that it starts. */
	static Intent tapRow(Activity screen, ListView list, int position) {
		// getView with no convertView builds a row view, and its click makes the list's activity
		// start DetailView. That intent is replayed into a built DetailView, and the screen
		// DetailView starts in turn is returned.
		list.getAdapter().getView(position, null, list).performClick();
		Activity router = Robolectric.buildActivity(DetailView.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		return shadowOf(router).getNextStartedActivity();
	}

	interface Step {
		void run() throws Exception;
	}

	/** Runs the step while the proxy setting points at a port where nothing listens. */
	static void unreachable(Step step) throws Exception {
		// Binding port 0 takes a free port and closes it at once, so the proxy points at a port
		// where nothing listens. The old port is restored in finally, even when the step throws.
		String port = System.getProperty("http.proxyPort");
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			step.run();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	static ListView listWithRows(View root, int id) throws InterruptedException {
		ListView list = (ListView) root.findViewById(id);
		// Waits until an adapter is set and has at least one row, so a list that stays empty ends
		// in the 20-second timeout.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}
}
