/*
 * Receives playback events for the video ad and hands the ones that change status to the UI thread
 * as small Runnable tasks. It reaches the UI thread through the activity the service saved in
 * initSdk. Start, three-argument end and error are handled, while click, leave-application, reward
 * and one-argument end do nothing.
 */
package ads.vungle.impl;

import android.util.Log;

import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.error.VungleException;

public class VideoPlayCallback implements PlayAdCallback {
    private static final String TAG = "VungleVideoServiceImpl";

    public final VideoVungleService service;

    public VideoPlayCallback(VideoVungleService service) {
        this.service = service;
    }

    @Override
    public void onAdClick(String id) {

    }

    @Override
    public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
        Log.i(TAG, "onAdEnd: " + id);
        // The reload on the next line is called directly on this callback's thread, just after the
        // end task is handed to the UI thread.
        VideoVungleService.getActivityVideo(service).runOnUiThread(new VideoEndTask(this, completed));
        // Requests the next video at once, so one can be cached before the next play() call.
        service.load();
    }

    @Override
    public void onAdEnd(String id) {

    }

    @Override
    public void onAdStart(String id) {
        Log.i(TAG, "onAdStart: " + id);
        // Despite its name, VideoCompleteTask only sets PLAY_IS_PLAYING.
        VideoVungleService.getActivityVideo(service).runOnUiThread(new VideoCompleteTask(this));
    }

    @Override
    public void onAdLeftApplication(String id) {

    }

    @Override
    public void onAdRewarded(String id) {

    }

    @Override
    public void onError(String id, VungleException throwable) {
        Log.i(TAG, "onError: " + id + "throwable = " + throwable.getMessage());
        // A playback error is reported as LOAD_FAIL through VideoErrorTask.
        VideoVungleService.getActivityVideo(service).runOnUiThread(new VideoErrorTask(this));
    }
}
