/*
 * Takes the SDK's init result for the video service. Success starts the first load, failure sets
 * status LOAD_NOT_INIT, and auto-cache notices are only logged.
 */
package ads.vungle.impl;

import android.util.Log;

import com.vungle.warren.InitCallback;
import com.vungle.warren.error.VungleException;

import ad.status.AdStatus;

public class VideoInitCallback implements InitCallback {
    private static final String TAG = "VungleVideoServiceImpl";

    public final VideoVungleService service;

    public VideoInitCallback(VideoVungleService service) {
        this.service = service;
    }

    @Override
    public void onSuccess() {
        Log.i(TAG, "init onSuccess");
        // Loading has to wait for init, because load() checks Vungle.isInitialized() and otherwise
        // only reports NOT_INIT.
        service.load();
    }

    @Override
    public void onError(VungleException throwable) {
        Log.i(TAG, "init onError: " + throwable.getMessage());
        VideoVungleService.notifyLoadNotInitVideo(service, AdStatus.AD_STATUS_LOAD_NOT_INIT);
    }

    @Override
    public void onAutoCacheAdAvailable(String placementId) {
        Log.i(TAG, "init onAutoCacheAdAvailable: ");
    }
}
