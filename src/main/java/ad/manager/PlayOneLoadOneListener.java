/*
 * Handles the end of one play in a play-one-then-load-one run: an error ends the run, and a close
 * either ends it or asks the manager to load and play the next ad from adList, depending on the
 * play count in playData. Only error and close are handled here, and no per-ad listener or
 * manager-wide callback is told; other events fall to the base class.
 */
package ad.manager;

import android.util.Log;

import java.util.List;

import adkit.mediation.sdk.config.data.AdConfig;
import ad.config.request.AdPlayRequest;
import ad.core.AbstractPlayListener;
import ad.error.AdError;
import adkit.mediation.sdk.ad.manager.data.AdLoadPlayData;

public class PlayOneLoadOneListener extends AbstractPlayListener {

    private final AdInstanceConfigManager playManager;
    private final AdPlayRequest config;
    private final AdLoadPlayData playData;
    /**
     * Count at or above which a close ends the run instead of loading the next ad.
     */
    private final int limitPlayTimes;
    /**
     * Candidate ads, passed unchanged to the manager when the next load starts.
     */
    private final List adList;

    public PlayOneLoadOneListener(AdInstanceConfigManager playManager,AdPlayRequest config,AdLoadPlayData playData, int limitPlayTimes, List adList) {
        this.playManager = playManager;
        this.config = config;
        this.playData = playData;
        this.limitPlayTimes = limitPlayTimes;
        this.adList = adList;
    }



    @Override
    public void onPlayError(AdError error) {
        super.onPlayError(error);
        // Any play error ends the whole run at once instead of moving on to the next ad.
        Log.i(playManager.getTag(), "playOneAndLoadOneAction____In Front Of The Queue has Available ad,to play,Play error");
        AdInstanceConfigManager.forwardPlayEnd(playManager,config,playData);
    }

    @Override
    public void onPlayClosed(AdConfig adConfig) {
        super.onPlayClosed(adConfig);
        Log.i(playManager.getTag(), "playOneAndLoadOneAction____In Front Of The Queue has Available ad,to play,Play end");
        // 获取播放数据
        int thisPlayTimes = playData.getPlaySucceedTimes();

        Log.i(playManager.getTag(), "playOneAndLoadOneAction____adLoadPlayManagerData.getPlaySucceedTimes() =" + thisPlayTimes);

        // Example: with limitPlayTimes 2, a count of 2 ends the run, while a count of 1 loads and
        // plays the next ad.
        if (thisPlayTimes >= limitPlayTimes) {
            Log.i(playManager.getTag(), "playOneAndLoadOneAction____this PlayTimes has exceed limitPlayTimes and stop load next");
            AdInstanceConfigManager.forwardPlayEnd(playManager,config,playData);
        } else {
            Log.i(playManager.getTag(), "playOneAndLoadOneAction____this PlayTimes does not  exceed limitPlayTimes and will  load  next");
            AdInstanceConfigManager.forwardLoadOneAndPlayOne(playManager,playData,limitPlayTimes,config, adList);
        }
    }
}
