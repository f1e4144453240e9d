/*
 * Receives location fixes for the map screen and stores each one on the activity. Once both a
 * location and a location manager exist, it stops further updates. While the loading dialog is
 * still showing, it asks the screen's handler to show the location by posting message 1. Provider
 * status changes are only printed, and enabling or disabling a provider does nothing.
 */
package k.a.a.l.e.map;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

import app.util.Logger;

import ws.cysano.im.ui.chat.map.GoogleMapV2Activity;

/**
 * GoogleMapV2Activity's LocationListener
 *
 */
public class MapLocationListener implements LocationListener
{
	public final GoogleMapV2Activity activity;	

//	============================================== constructor ==============================================
	
	public MapLocationListener(GoogleMapV2Activity activity) {
		this.activity = activity;
	}

//	============================================== Overrides =====================================================

	@Override
    public void onLocationChanged(Location location) 
	{
    	// Called when a new location is found by the network location provider.
		if(location != null)
		{
			GoogleMapV2Activity.setLocation(activity, location);
	        Logger.info("log", "Location changed : Lat: " + location.getLatitude() + " Lng: "  + location.getLongitude());
	        if(GoogleMapV2Activity.locationOf(activity) != null && GoogleMapV2Activity.locationManagerOf(activity) != null){
	        	// Unregistering after a fix makes the listener one-shot whenever the activity
	        	// exposes a location manager.
	        	GoogleMapV2Activity.locationManagerOf(activity).removeUpdates(GoogleMapV2Activity.locationListenerOf(activity));
	        }
	        if(activity.loadingDialog != null && activity.loadingDialog.isShowing())
	        {
	        	// Any pending message 1 is removed first, so at most one show request waits in the
	        	// queue however many fixes arrive.
	        	if(activity.handler.hasMessages(1))
	        	{
	        		activity.handler.removeMessages(1);
	        	}
	        	activity.handler.sendEmptyMessage(1);
	        }
		}
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) 
    {
    	switch (status)
	    {
    		// Each status is only written to standard output; no state on the activity changes.
    		case LocationProvider.OUT_OF_SERVICE:
    		{
    			System.out.println("Network location out of service\n");
		    	break;
    		}
		    case LocationProvider.AVAILABLE:
		    {
		    	System.out.println("Network location available again\n");
		    	break;
		    }
		    case LocationProvider.TEMPORARILY_UNAVAILABLE:
		    {
		    	System.out.println("Network location temporarily unavailable\n");
		    	break;
		    }
	    }
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
	
}
