/*
 * Stand-in for Google Play services' CameraUpdate (com.google.android.gms.maps): a change to the
 * map's camera, made by CameraUpdateFactory. See GoogleMap.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

	private final CameraPosition position;
	private final float zoom;

	CameraUpdate(CameraPosition position, float zoom) {
		this.position = position;
		this.zoom = zoom;
	}

	/** The camera after this update: the new position, or the current one at the new zoom. */
	CameraPosition applyTo(CameraPosition current) {
		if (position != null) {
			return position;
		}
		return new CameraPosition.Builder().target(current.target).zoom(zoom)
				.tilt(current.tilt).bearing(current.bearing).build();
	}
}
