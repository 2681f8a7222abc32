/*
 * Gets one position fix for a caller: getLocation stores the callback and the location service in
 * fields, then registers one shared listener with each enabled provider among GPS and network. The
 * listener reads both fields, so getLocation must run first. When neither provider is enabled,
 * nothing is requested and the callback is never called.
 */
package blim.app.datahelper;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Fragt die eingeschalteten Provider (GPS, Netzwerk) nach der Position, gibt die erste
 * Position an den Callback weiter und meldet sich danach wieder ab.
 */
public class LocationHelper {

	/**
	 * Callback für die ermittelte Position.
	 */
	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}

	LocationManager locationManager;
	LocationResult locationResult;

	public void getLocation(Context context, LocationResult result) {
		locationResult = result;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (locationManager.isProviderEnabled(provider))
				locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
		}
	}

	LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			// Unregisters the listener from both providers before calling back, so the first fix
			// from either ends the updates.
			locationManager.removeUpdates(this);
			locationResult.gotLocation(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};
}
