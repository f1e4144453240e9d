package app.ads.mopub;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubRewardedVideos;

import ad.core.AdBase;
import ad.core.VideoAd;
import ad.status.AdStatus;

import adkit.mediation.sdk.config.data.AdConfig;
import app.ads.sdk.services.managers.MopubSdkManager;
import support.common.base.util.check.Preconditions;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Rewarded video on MoPub. A video already in MoPub's cache takes priority over the tracked
 * status, so load() and play() look at the SDK's state rather than only this object's state.
 */
public class MopubVideoService extends VideoAd {
    public Activity activity;
    public String adUnitId;
    public String keywords;

    public static final List<String> pendingIds = new LinkedList<>();
    
    @Override
    public AdStatus getStatus() {
        // A video already cached by MoPub counts as loaded, whatever the tracked status says
        if (!TextUtils.isEmpty(adUnitId) && MoPubRewardedVideos.hasRewardedVideo(adUnitId)) {
            return AdStatus.AD_STATUS_LOAD_LOAD_READY;
        }

        return super.getStatus();
    }

    @Override
    public String getTag() {
        return "MopubVideoServiceImpl";
    }

    @Override
    public void initSdk() {
        Activity activity = getConfig().activity;
        // initSdk fails fast on a missing activity or ad unit id. The id comes from the static
        // AdConfig, so every instance shares it.
        Preconditions.checkNotNull(activity, "Mopub Interstitial activity cannot be null");
        this.activity = activity;

        String adUnitId = AdConfig.adUnitId;
        Preconditions.checkNotNull(adUnitId, "Mopub Interstitial adUnitId cannot be null");
        this.adUnitId = adUnitId;

        Log.d("MopubVideoServiceImpl", "Mopub video adUnitId =" + this.adUnitId);

        // The same ad unit id is used both to initialize the SDK and to request videos.
        SdkConfiguration mopubConfig = (new SdkConfiguration.Builder(this.adUnitId)).build();
        MoPub.initializeSdk(this.activity, mopubConfig, null);

        MopubSdkManager.getInstance().initialize();

        // The listener is set on the static MoPubRewardedVideos, so callbacks go to whichever
        // instance last ran initSdk.
        MoPubRewardedVideos.setRewardedVideoListener(new MopubVideoListener());
    }

    @Override
    public void load() {
        // The null check comes first because the branches below pass adUnitId to hasRewardedVideo.
        if (adUnitId == null) {
            Log.d("MopubVideoServiceImpl", "Mopub video  play，adUnitId == null");
            updateStatus(AdStatus.AD_STATUS_LOAD_NOT_INIT);
        } else if (getStatus() == AdStatus.AD_STATUS_LOAD_START || getStatus() == AdStatus.AD_STATUS_LOAD_IS_LOADING) {
            Log.d("MopubVideoServiceImpl", "Mopub is loading");
            updateStatus(AdStatus.AD_STATUS_LOAD_IS_LOADING);
        } else if (MoPubRewardedVideos.hasRewardedVideo(adUnitId)) {
            Log.d("MopubVideoServiceImpl", "Mopub video  is Loaded");
            updateStatus(AdStatus.AD_STATUS_LOAD_LOAD_READY);
        } else {
            Log.d("MopubVideoServiceImpl", "MoPubRewardedVideos.hasRewardedVideo(adUnitId)=" + MoPubRewardedVideos.hasRewardedVideo(adUnitId));
            // LOAD_START is set before the request, so a repeat load() while waiting takes the
            // IS_LOADING branch.
            updateStatus(AdStatus.AD_STATUS_LOAD_START);
            MoPubRewardedVideos.loadRewardedVideo(adUnitId, new MoPubRewardedVideoManager.RequestParameters("video", "", null, keywords));
        }
    }

    @Override
    public void play() {
        if (adUnitId == null) {
            Log.d("MopubVideoServiceImpl", "Mopub video  play，adUnitId == null");
            updateStatus(AdStatus.AD_STATUS_PLAY_NOT_INIT);
        } else if (!(MoPubRewardedVideos.hasRewardedVideo(adUnitId))) {
            Log.d("MopubVideoServiceImpl", "Mopub video play，is not ready");
            updateStatus(AdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        } else {
            Log.d("MopubVideoServiceImpl", "Mopub video  play，start play");
            Log.d("MopubVideoServiceImpl", "MoPubRewardedVideos.hasRewardedVideo(adUnitId)=" + MoPubRewardedVideos.hasRewardedVideo(adUnitId));
            MoPubRewardedVideos.showRewardedVideo(adUnitId);
            updateStatus(AdStatus.AD_STATUS_PLAY_START);
        }
    }


    /**
     * Each callback maps to one status. The adUnitId arguments are not compared with
     * this.adUnitId, so events for any unit update this instance.
     */
    private class MopubVideoListener implements MoPubRewardedVideoListener {
        public MopubVideoListener() {
        }

        @Override
        public void onRewardedVideoLoadSuccess(String adUnitId) {
            Log.d("MopubVideoServiceImpl", "Mopub video onRewardedVideoLoadSuccess,adUnitId=" + adUnitId);
            // Only a successful load passes an extra with its status.
            updateStatusWithExtra(AdStatus.AD_STATUS_LOAD_LOAD_READY, AdBase.defaultExtra);
        }

        @Override
        public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
            Log.d("MopubVideoServiceImpl", "Mopub video onRewardedVideoLoadFailure,adUnitId=" + adUnitId + ",errorCode=" + errorCode.toString());
            updateStatus(AdStatus.AD_STATUS_LOAD_FAIL);
        }

        @Override
        public void onRewardedVideoStarted(String adUnitId) {
            Log.d("MopubVideoServiceImpl", "Mopub video onRewardedVideoStarted,adUnitId=" + adUnitId);
            updateStatus(AdStatus.AD_STATUS_PLAY_IS_PLAYING);
        }

        @Override
        public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
            Log.d("MopubVideoServiceImpl", "Mopub video onRewardedVideoPlaybackError,adUnitId=" + adUnitId + ",errorCode=" + errorCode.toString());
            updateStatus(AdStatus.AD_STATUS_PLAY_PLAY_ERROR);
        }

        @Override
        public void onRewardedVideoClicked(String adUnitId) {
            Log.i("MopubVideoServiceImpl", "onClicked");
            updateStatus(AdStatus.AD_STATUS_CLICK_AD);
        }

        @Override
        public void onRewardedVideoClosed(String adUnitId) {
            Log.d("MopubVideoServiceImpl", "Mopub video onRewardedVideoClosed,adUnitId=" + adUnitId);
            updateStatus(AdStatus.AD_STATUS_PLAY_CLOSED);
        }

        @Override
        public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
            Log.d("MopubVideoServiceImpl", "Mopub video onRewardedVideoCompleted");
            updateStatus(AdStatus.AD_STATUS_PLAY_COMPLETE);
        }
    }
}
