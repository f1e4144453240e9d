/*
 * Stand-in for Google Play services' LatLng (com.google.android.gms.maps.model): a point in
 * degrees. The map renderer can't run here; see GoogleMap.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
