package app.ads.admob;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import ad.core.AdBase;
import ad.core.VideoAd;
import ad.status.AdStatus;

/**
 * Rewarded video on AdMob (provider type 118), on the config's placement id. Each SDK event maps
 * to one status, as the other networks' services do.
 */
public class AdmobVideoService extends VideoAd {

	private static final String TAG = "AdmobVideoService";

	public Activity activity;
	public RewardedVideoAd rewardedVideoAd;

	@Override
	public String getTag() {
		return "AdmobVideo";
	}

	@Override
	public void initSdk() {
		activity = getConfig().activity;
		MobileAds.initialize(activity.getApplicationContext());
		rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
		// The SDK keeps one rewarded video, so its events go to whichever service ran initSdk last.
		rewardedVideoAd.setRewardedVideoAdListener(new AdmobVideoListener());
	}

	@Override
	public void load() {
		if (rewardedVideoAd == null) {
			updateStatus(AdStatus.AD_STATUS_LOAD_NOT_INIT);
		} else if (getStatus() == AdStatus.AD_STATUS_LOAD_START || getStatus() == AdStatus.AD_STATUS_LOAD_IS_LOADING) {
			Log.i(TAG, "video is loading");
			updateStatus(AdStatus.AD_STATUS_LOAD_IS_LOADING);
		} else if (rewardedVideoAd.isLoaded()) {
			updateStatus(AdStatus.AD_STATUS_LOAD_LOAD_READY);
		} else {
			updateStatus(AdStatus.AD_STATUS_LOAD_START);
			rewardedVideoAd.loadAd(getConfig().placementId, new AdRequest.Builder().build());
		}
	}

	@Override
	public void play() {
		if (rewardedVideoAd == null) {
			updateStatus(AdStatus.AD_STATUS_PLAY_NOT_INIT);
		} else if (!rewardedVideoAd.isLoaded()) {
			updateStatus(AdStatus.AD_STATUS_PLAY_IS_NOT_READY);
		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateStatus(AdStatus.AD_STATUS_PLAY_START);
					rewardedVideoAd.show();
				}
			});
		}
	}

	private class AdmobVideoListener implements RewardedVideoAdListener {
		@Override
		public void onRewardedVideoAdLoaded() {
			updateStatusWithExtra(AdStatus.AD_STATUS_LOAD_LOAD_READY, AdBase.defaultExtra);
		}

		@Override
		public void onRewardedVideoAdFailedToLoad(int errorCode) {
			Log.i(TAG, "onRewardedVideoAdFailedToLoad errorCode=" + errorCode);
			updateStatus(AdStatus.AD_STATUS_LOAD_FAIL);
		}

		@Override
		public void onRewardedVideoStarted() {
			updateStatus(AdStatus.AD_STATUS_PLAY_IS_PLAYING);
		}

		@Override
		public void onRewardedVideoCompleted() {
			updateStatus(AdStatus.AD_STATUS_PLAY_COMPLETE);
		}

		@Override
		public void onRewardedVideoAdClosed() {
			updateStatus(AdStatus.AD_STATUS_PLAY_CLOSED);
		}
	}
}
