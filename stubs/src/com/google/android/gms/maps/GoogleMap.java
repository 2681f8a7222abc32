/*
 * Plain stand-in for Google Maps Android API v2 (a map renderer, not served by any registry
 * here): it draws no map and keeps what the app gives it. Own code, written from the callers.
 */
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

public class GoogleMap {
	public static final int MAP_TYPE_HYBRID = 4;

	public int mapType;
	public boolean myLocationEnabled;
	public CameraUpdate camera;
	public final List<Marker> markers = new ArrayList<Marker>();
	public final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();

	public void setMapType(int type) {
		mapType = type;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	/**
	 * Returns nothing here; the real map returns a Polyline.
	 */
	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}
}
