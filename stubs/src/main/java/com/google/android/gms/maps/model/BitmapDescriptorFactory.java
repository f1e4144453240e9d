/*
 * Stand-in for Google Play services' BitmapDescriptorFactory (com.google.android.gms.maps.model):
 * makes the marker images. Nothing is drawn here; see GoogleMap.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	/** Hues of the default pin, in degrees on the colour wheel. */
	public static final float HUE_RED = 0f;
	public static final float HUE_GREEN = 120f;

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId, HUE_RED);
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(0, hue);
	}
}
