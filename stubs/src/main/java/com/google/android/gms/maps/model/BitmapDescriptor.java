/*
 * Stand-in for Google Play services' BitmapDescriptor (com.google.android.gms.maps.model): the
 * image a marker would be drawn with (a drawable resource or a default pin of a hue). Nothing is
 * drawn here; see GoogleMap.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	final int resourceId;
	final float hue;

	BitmapDescriptor(int resourceId, float hue) {
		this.resourceId = resourceId;
		this.hue = hue;
	}
}
