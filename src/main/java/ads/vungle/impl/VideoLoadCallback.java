/*
 * Turns the SDK's load result for the video placement into service status: a loaded ad becomes
 * LOAD_READY and a load error becomes LOAD_FAIL.
 */
package ads.vungle.impl;

import android.util.Log;

import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.error.VungleException;

import ad.core.AdBase;
import ad.status.AdStatus;

public class VideoLoadCallback implements LoadAdCallback {
    private static final String TAG = "VungleVideoServiceImpl";

    public final VideoVungleService service;

    public VideoLoadCallback(VideoVungleService service) {
        this.service = service;
    }

    @Override
    public void onAdLoad(String id) {
        Log.i(TAG, "onAdLoad: " + id);
        // Uses setStatus with the shared AdBase.statusData rather than updateStatus. LOAD_READY is
        // the only status for which play() will show the video.
        VideoVungleService.notifyStatusVideo(service, AdStatus.AD_STATUS_LOAD_LOAD_READY, AdBase.statusData);
    }

    @Override
    public void onError(String id, VungleException exception) {
        Log.i(TAG, "onError: " + id);
        VideoVungleService.notifyLoadFailedVideo(service, AdStatus.AD_STATUS_LOAD_FAIL);
    }
}
