/*
 * Plain stand-in for Google Maps Android API v2 (a map renderer, not served by any registry
 * here): it draws no map and keeps what the app gives it. Own code, written from the callers.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Shows a flat tint, unlike the real fragment, which shows a map.
		View area = new View(inflater.getContext());
		area.setBackgroundColor(Color.rgb(0xb5, 0xd3, 0xa7));
		return area;
	}

	public GoogleMap getMap() {
		return map;
	}
}
