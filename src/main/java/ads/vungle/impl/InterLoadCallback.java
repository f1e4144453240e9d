/*
 * Turns the SDK's load result for the interstitial placement into service status: a loaded ad
 * becomes LOAD_READY and a load error becomes LOAD_FAIL.
 */
package ads.vungle.impl;

import android.util.Log;

import ad.core.AdBase;
import ad.status.AdStatus;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.error.VungleException;

public class InterLoadCallback implements LoadAdCallback {
    private static final String TAG = "VungleInterServiceImpl";

    public final InterVungleService service;

    public InterLoadCallback(InterVungleService service) {
        this.service = service;
    }

    @Override
    public void onAdLoad(String id) {
        Log.i(TAG, "onAdLoad: " + id);
        // Uses setStatus with the shared AdBase.statusData rather than updateStatus. LOAD_READY is
        // the only status for which play() will show the ad.
        InterVungleService.notifyStatus(service, AdStatus.AD_STATUS_LOAD_LOAD_READY, AdBase.statusData);
    }

    @Override
    public void onError(String id, VungleException throwable) {
        Log.i(TAG, "onError: " + id + "throwable = " +throwable.getMessage());
        InterVungleService.notifyLoadFailed(service, AdStatus.AD_STATUS_LOAD_FAIL);
    }
}
