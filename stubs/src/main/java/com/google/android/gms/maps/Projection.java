/*
 * Stand-in for Google Play services' Projection (com.google.android.gms.maps): turns a point on
 * the earth into a pixel of the map view, for the camera it was taken with (Web Mercator, 256 dp
 * tiles, tilt and bearing left out since nothing is drawn). See GoogleMap.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

	private final CameraPosition camera;
	private final int width;
	private final int height;
	private final float density;

	Projection(CameraPosition camera, int width, int height, float density) {
		this.camera = camera;
		this.width = width;
		this.height = height;
		this.density = density;
	}

	public Point toScreenLocation(LatLng location) {
		double world = 256 * density * Math.pow(2, camera.zoom);
		double x = worldX(location) - worldX(camera.target);
		double y = worldY(location) - worldY(camera.target);
		return new Point((int) Math.round(width / 2.0 + x * world), (int) Math.round(height / 2.0 + y * world));
	}

	/** Position across the world map, 0 at 180 W to 1 at 180 E. */
	private static double worldX(LatLng p) {
		return (p.longitude + 180) / 360;
	}

	/** Position down the world map, 0 at the top; 0.5 at the equator. */
	private static double worldY(LatLng p) {
		double sin = Math.sin(Math.toRadians(p.latitude));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}
}
