package app.location;

import android.Manifest;
import android.app.Activity;

import app.perm.PermissionHelper;
import app.util.Logger;
import app.util.device.ChannelUtils;

public class LocationHelper {
    
    public app.chat.emoticon.LocationHelper locator;
    public final String TAG = "LocationMagic";
    public boolean skipped;
    
    /**
     * Permission is checked before the channel, so a denied permission returns without setting
     * skipped. Each request that gets past both checks replaces locator.
     */
    public void requestLocation(long minTime, boolean startedWhileMsg,
            String channel, String country, Activity activity) {
        
        if (PermissionHelper.hasDeniedPermission(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
            Logger.info(TAG, "no location permission");
            return;
        }
        
        if (ChannelUtils.isCnOrNonStore(channel, country)) {
            skipped = true;
            return;
        }

        locator = new app.chat.emoticon.LocationHelper(minTime, startedWhileMsg);
        locator.requestLocation(activity);
    }
    
    /**
     * skipped is never cleared here, so after one skipped request this does nothing for the life
     * of this object.
     */
    public void stopLocation() {
        if (!skipped && locator != null)
            locator.stopUpdates();
    }

    /**
     * Unlike stopLocation, this ignores skipped.
     */
    public void cancelLocation() {
        if (locator != null)
            locator.stopUpdates();
    }

}
