package app.chat.emoticon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import app.geo.GeoPoint;
import app.telvivex.db.FailedLoginTable;
import app.telvivex.db.SuccessLoginTable;
import app.util.Logger;

/**
 * Finds where the device is for a sign-in: the last known location at once, then the first fix
 * the network or GPS gives, which is written to the sign-in's row of the success or failed
 * login table (loginId 0 writes nothing).
 */
public class LocationHelper implements LocationListener {

	public final long loginId;
	public final boolean success;
	/** The latest location, or null while none is known. */
	public Location location;
	public LocationManager manager;

	public LocationHelper(long loginId, boolean success) {
		this.loginId = loginId;
		this.success = success;
	}

	@SuppressLint("MissingPermission")
	public void requestLocation(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return;
		}
		try {
			for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
				if (!manager.isProviderEnabled(provider)) {
					continue;
				}
				Location last = manager.getLastKnownLocation(provider);
				if (last != null && (location == null || last.getTime() > location.getTime())) {
					location = last;
				}
				manager.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			Logger.info("LocationHelper", "no location permission");
		} catch (Exception e) {
			Logger.error("LocationHelper", "location request failed: " + e.getMessage());
		}
	}

	public void stopUpdates() {
		if (manager != null) {
			try {
				manager.removeUpdates(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onLocationChanged(Location fix) {
		location = fix;
		stopUpdates();
		if (loginId > 0) {
			GeoPoint point = new GeoPoint(fix.getLatitude(), fix.getLongitude());
			if (success) {
				SuccessLoginTable.updateSuccessLoginLocation(point, loginId);
			} else {
				FailedLoginTable.updateFailedLoginLocation(point, loginId);
			}
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
