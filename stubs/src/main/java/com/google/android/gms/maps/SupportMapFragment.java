/*
 * Stand-in for Google Play services' SupportMapFragment (com.google.android.gms.maps): the
 * fragment that holds a map. Its view is an empty frame and its map is the GoogleMap stand-in,
 * handed to getMapAsync's callback on the main thread once the view exists.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

	private final List<OnMapReadyCallback> waiting = new ArrayList<OnMapReadyCallback>();
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new FrameLayout(inflater.getContext());
		map = new GoogleMap(view);
		for (OnMapReadyCallback callback : waiting) {
			deliver(callback);
		}
		waiting.clear();
		return view;
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		if (map == null) {
			waiting.add(callback);
		} else {
			deliver(callback);
		}
	}

	private void deliver(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
	}
}
