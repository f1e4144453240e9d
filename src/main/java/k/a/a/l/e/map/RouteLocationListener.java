/*
 * Receives location fixes for the route screen and stores each one as the current location. On a
 * fix that arrives while the loading dialog shows, it closes the dialog and starts drawing the
 * route directly rather than through the handler. Provider status changes are only printed, and
 * enable or disable events do nothing.
 */
package k.a.a.l.e.map;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

import app.util.Logger;

import ws.cysano.im.ui.chat.map.GoogleMapV2RouteActivity;

/**
 * GoogleMapV2RouteActivity's LocationListener
 *
 */
public class RouteLocationListener implements LocationListener 
{
	public final GoogleMapV2RouteActivity activity;	

//	============================================== constructor ==============================================
	
	public RouteLocationListener(GoogleMapV2RouteActivity activity) {
		this.activity = activity;
	}
	
//	============================================== Overrides =====================================================
	
	@Override
	public void onLocationChanged(Location location) {
    	// Called when a new location is found by the network location provider.
        if (location != null) 
        {
        	// Every fix is stored, since this listener never unregisters itself; later fixes
        	// replace the current location but do not restart drawing once the dialog is gone.
        	GoogleMapV2RouteActivity.setCurrentLocation(activity, location);
	        Logger.info("log", "Location changed : Lat: " + location.getLatitude() + " Lng: "  + location.getLongitude());
	        //-1、dismiss the loadingDialog
	        if(activity.loadingDialog != null && activity.loadingDialog.isShowing() && !activity.isFinishing())
	        {
	        	activity.loadingDialog.dismiss();
	        	GoogleMapV2RouteActivity.startRouteDrawing(activity);
	        }
	    }	    				
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    	switch (status) {
        case LocationProvider.OUT_OF_SERVICE:
            System.out.println("Network location out of service\n");
        	break;
        case LocationProvider.AVAILABLE:
        	System.out.println("Network location available again\n");
            break;
        case LocationProvider.TEMPORARILY_UNAVAILABLE:
            System.out.println("Network location temporarily unavailable\n");
            break;
	    }
   }

   @Override
   public void onProviderEnabled(String provider) {
   }

   @Override
   public void onProviderDisabled(String provider) {
   }
}
