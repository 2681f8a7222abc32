/*
 * Plain stand-in for Google Maps Android API v2 (a map renderer, not served by any registry
 * here): it draws no map and keeps what the app gives it. Own code, written from the callers.
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		// Unlike the real class, south is not checked against north.
		this.southwest = southwest;
		this.northeast = northeast;
	}
}
