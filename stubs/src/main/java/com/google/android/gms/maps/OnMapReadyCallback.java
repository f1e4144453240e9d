/*
 * Stand-in for Google Play services' OnMapReadyCallback (com.google.android.gms.maps): told when
 * a SupportMapFragment's map can be used. See GoogleMap.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

	void onMapReady(GoogleMap map);
}
