package app.ads.mopub;

import android.app.Activity;
import android.util.Log;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import ad.core.AdBase;
import ad.core.InterstitialAd2;
import ad.status.AdStatus;

/**
 * Interstitial on MoPub (provider type 111), on the config's placement id as its ad unit. Each SDK
 * event maps to one status, as MopubVideoService does.
 */
public class MopubInterstitialService extends InterstitialAd2 {

	private static final String TAG = "MopubInterstitialService";

	public Activity activity;
	public MoPubInterstitial interstitial;

	@Override
	public String getTag() {
		return "MopubInterstitial";
	}

	@Override
	public void initSdk() {
		activity = getConfig().activity;
		String adUnitId = getConfig().placementId;
		MoPub.initializeSdk(activity, new SdkConfiguration.Builder(adUnitId).build(), null);
		interstitial = new MoPubInterstitial(activity, adUnitId);
		interstitial.setInterstitialAdListener(new MopubInterstitialListener());
	}

	@Override
	public void load() {
		if (interstitial == null) {
			updateStatus(AdStatus.AD_STATUS_LOAD_NOT_INIT);
		} else if (getStatus() == AdStatus.AD_STATUS_LOAD_START) {
			Log.i(TAG, "interstitial is loading");
			updateStatus(AdStatus.AD_STATUS_LOAD_IS_LOADING);
		} else if (interstitial.isReady()) {
			updateStatus(AdStatus.AD_STATUS_LOAD_LOAD_READY);
		} else {
			updateStatus(AdStatus.AD_STATUS_LOAD_START);
			interstitial.load();
		}
	}

	@Override
	public void play() {
		if (interstitial == null) {
			updateStatus(AdStatus.AD_STATUS_PLAY_NOT_INIT);
		} else if (!interstitial.isReady()) {
			updateStatus(AdStatus.AD_STATUS_PLAY_IS_NOT_READY);
		} else {
			updateStatus(AdStatus.AD_STATUS_PLAY_START);
			if (!interstitial.show()) {
				updateStatus(AdStatus.AD_STATUS_PLAY_PLAY_ERROR);
			}
		}
	}

	private class MopubInterstitialListener implements MoPubInterstitial.InterstitialAdListener {
		@Override
		public void onInterstitialLoaded(MoPubInterstitial ad) {
			updateStatusWithExtra(AdStatus.AD_STATUS_LOAD_LOAD_READY, AdBase.defaultExtra);
		}

		@Override
		public void onInterstitialFailed(MoPubInterstitial ad, MoPubErrorCode errorCode) {
			Log.i(TAG, "onInterstitialFailed errorCode=" + errorCode);
			updateStatus(AdStatus.AD_STATUS_LOAD_FAIL);
		}

		@Override
		public void onInterstitialShown(MoPubInterstitial ad) {
			updateStatus(AdStatus.AD_STATUS_PLAY_IS_PLAYING);
		}

		@Override
		public void onInterstitialDismissed(MoPubInterstitial ad) {
			updateStatus(AdStatus.AD_STATUS_PLAY_CLOSED);
		}
	}
}
