/*
 * Stand-in for Google Play services' GoogleMap (com.google.android.gms.maps), a map renderer
 * that can't run here. This map draws nothing: it keeps its camera, markers and lines, moves the
 * camera when asked and tells the camera listener afterwards, projects points for its view's
 * size, and gives a blank snapshot of that size.
 */
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	private final View view;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(2f).build();
	private OnCameraChangeListener cameraChangeListener;
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;

	GoogleMap(View view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	/** Moves the camera at once; the listener hears of it on the main thread, as after an animation. */
	public void animateCamera(CameraUpdate update) {
		camera = update.applyTo(camera);
		final CameraPosition moved = camera;
		mainHandler.post(() -> {
			if (cameraChangeListener != null) {
				cameraChangeListener.onCameraChange(moved);
			}
		});
	}

	public void addMarker(MarkerOptions marker) {
		markers.add(marker);
	}

	public void addPolyline(PolylineOptions line) {
		polylines.add(line);
	}

	/** Removes every marker and line. */
	public void clear() {
		markers.clear();
		polylines.clear();
	}

	public Projection getProjection() {
		return new Projection(camera, width(), height(), Resources.getSystem().getDisplayMetrics().density);
	}

	/** A blank (white) picture of the view's size, delivered on the main thread. */
	public void snapshot(final SnapshotReadyCallback callback) {
		mainHandler.post(() -> {
			Bitmap bitmap = Bitmap.createBitmap(width(), height(), Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.WHITE);
			callback.onSnapshotReady(bitmap);
		});
	}

	/** The view's size once laid out, the screen's before. */
	private int width() {
		DisplayMetrics screen = Resources.getSystem().getDisplayMetrics();
		return view != null && view.getWidth() > 0 ? view.getWidth() : screen.widthPixels;
	}

	private int height() {
		DisplayMetrics screen = Resources.getSystem().getDisplayMetrics();
		return view != null && view.getHeight() > 0 ? view.getHeight() : screen.heightPixels;
	}
}
