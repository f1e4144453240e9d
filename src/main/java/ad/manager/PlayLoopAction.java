/*
 * Play listener for the load-one, play-one loop. A play error ends the whole plan. When an ad is
 * closed, the play count in the shared loadPlayData is compared with limitPlayTimes to decide
 * whether to end the plan or start the next load-and-play round.
 */
package ad.manager;

import android.util.Log;
import ad.core.AbstractPlayListener;
import ad.listener.AdInstance;
import adkit.mediation.sdk.ad.manager.data.AdLoadPlayData;
import adkit.mediation.sdk.config.data.AdConfig;
import ad.config.request.AdPlayRequest;
import ad.error.AdError;

import java.util.List;

/**
 * 处理广告加载和播放循环回调
 * */
public class PlayLoopAction extends AbstractPlayListener {
    public final AdInstanceConfigManager service;
    public final AdInstance adInstance;
    public final AdPlayRequest strategy;
    public final AdLoadPlayData loadPlayData;
    public final int limitPlayTimes;
    public final List playList;

    public PlayLoopAction(AdInstanceConfigManager service, AdInstance adInstance, AdPlayRequest strategy, AdLoadPlayData loadPlayData, int limitPlayTimes, List playList) {
        this.service = service;
        this.adInstance = adInstance;
        this.strategy = strategy;
        this.loadPlayData = loadPlayData;
        this.limitPlayTimes = limitPlayTimes;
        this.playList = playList;
    }

    @Override
    public void onPlayError(AdError error) {
        super.onPlayError(error);
        Log.i(service.getTag(), "loadOneAndPlayOneAction___" + "in front of The AdLoadPlayServiceQueue has available ad_" + adInstance.getData().adProviderType + "_but Play error,so stop");
        // No retry and no move to another instance: a single play error ends the plan.
        AdInstanceConfigManager.forwardPlayEnd(service, strategy, loadPlayData);
    }

    @Override
    public void onPlayClosed(final AdConfig data) {
        super.onPlayClosed(data);
        Log.i(service.getTag(), "loadOneAndPlayOneAction___" + "in front of The AdLoadPlayServiceQueue has available ad_" + adInstance.getData().adProviderType + "_Play Closed");
        // This class never increments the count. It relies on whoever updates the shared
        // loadPlayData before the close callback.
        int playSucceedTimes = loadPlayData.getPlaySucceedTimes();
        Log.i(service.getTag(), "loadOneAndPlayOneAction___" + "adLoadPlayManagerData.getPlaySucceedTimes() =" + playSucceedTimes);
        // Example: limitPlayTimes 2 and 2 recorded plays, so 2 >= 2 ends the plan. With 1 play,
        // the loop continues.
        if (playSucceedTimes >= limitPlayTimes) {
            Log.i(service.getTag(), "loadOneAndPlayOneAction___" + "this PlayTimes has exceed limitPlayTimes and  stop load next");
            AdInstanceConfigManager.forwardPlayEnd(service, strategy, loadPlayData);
        } else {
            Log.i(service.getTag(), "loadOneAndPlayOneAction___" + "this PlayTimes does not  exceed  limitPlayTimes and will  load  next");
            AdInstanceConfigManager.forwardLoadOneAndPlayOne(service, loadPlayData, limitPlayTimes, strategy, playList);
        }
    }
}
