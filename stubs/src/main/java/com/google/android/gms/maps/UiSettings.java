/*
 * Stand-in for Google Play services' UiSettings (com.google.android.gms.maps): the map's zoom
 * controls and gestures. The map draws nothing, so these are only kept. See GoogleMap.
 */
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean zoomControlsEnabled = true;
	private boolean zoomGesturesEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGesturesEnabled = enabled;
	}
}
