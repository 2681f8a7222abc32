/*
 * Plain stand-in for Google Maps Android API v2 (a map renderer, not served by any registry
 * here): it draws no map and keeps what the app gives it. Own code, written from the callers.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	/**
	 * The zoom is dropped here, unlike the real factory, which applies it.
	 */
	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
		return new CameraUpdate(target, null);
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(null, bounds);
	}
}
