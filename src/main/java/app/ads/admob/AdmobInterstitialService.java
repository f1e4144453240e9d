package app.ads.admob;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import ad.core.AdBase;
import ad.core.InterstitialAd2;
import ad.status.AdStatus;

/**
 * Interstitial on AdMob (provider type 28), on the config's placement id. Each SDK event maps to
 * one status, as the other networks' services do.
 */
public class AdmobInterstitialService extends InterstitialAd2 {

	private static final String TAG = "AdmobInterstitialService";

	public Activity activity;
	public InterstitialAd interstitialAd;

	@Override
	public String getTag() {
		return "Admob";
	}

	@Override
	public void initSdk() {
		activity = getConfig().activity;
		MobileAds.initialize(activity.getApplicationContext());
		interstitialAd = new InterstitialAd(activity);
		interstitialAd.setAdUnitId(getConfig().placementId);
		interstitialAd.setAdListener(new AdmobInterstitialListener());
	}

	@Override
	public void load() {
		if (interstitialAd == null) {
			updateStatus(AdStatus.AD_STATUS_LOAD_NOT_INIT);
		} else if (getStatus() == AdStatus.AD_STATUS_LOAD_START) {
			Log.i(TAG, "interstitial is loading");
			updateStatus(AdStatus.AD_STATUS_LOAD_IS_LOADING);
		} else if (interstitialAd.isLoaded()) {
			updateStatus(AdStatus.AD_STATUS_LOAD_LOAD_READY);
		} else {
			// LOAD_START first, so a repeat load() while waiting reports IS_LOADING.
			updateStatus(AdStatus.AD_STATUS_LOAD_START);
			interstitialAd.loadAd(new AdRequest.Builder().build());
		}
	}

	@Override
	public void play() {
		if (interstitialAd == null) {
			updateStatus(AdStatus.AD_STATUS_PLAY_NOT_INIT);
		} else if (!interstitialAd.isLoaded()) {
			updateStatus(AdStatus.AD_STATUS_PLAY_IS_NOT_READY);
		} else {
			// The SDK shows its ad from the UI thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateStatus(AdStatus.AD_STATUS_PLAY_START);
					interstitialAd.show();
				}
			});
		}
	}

	private class AdmobInterstitialListener extends AdListener {
		@Override
		public void onAdLoaded() {
			updateStatusWithExtra(AdStatus.AD_STATUS_LOAD_LOAD_READY, AdBase.defaultExtra);
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			Log.i(TAG, "onAdFailedToLoad errorCode=" + errorCode);
			updateStatus(AdStatus.AD_STATUS_LOAD_FAIL);
		}

		@Override
		public void onAdOpened() {
			updateStatus(AdStatus.AD_STATUS_PLAY_IS_PLAYING);
		}

		@Override
		public void onAdClosed() {
			updateStatus(AdStatus.AD_STATUS_PLAY_CLOSED);
		}
	}
}
