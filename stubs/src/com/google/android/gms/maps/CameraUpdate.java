/*
 * Plain stand-in for Google Maps Android API v2 (a map renderer, not served by any registry
 * here): it draws no map and keeps what the app gives it. Own code, written from the callers.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
	/**
	 * These fields are public only in this stub; the real CameraUpdate exposes none.
	 */
	public final LatLng target;
	public final LatLngBounds bounds;

	CameraUpdate(LatLng target, LatLngBounds bounds) {
		this.target = target;
		this.bounds = bounds;
	}
}
