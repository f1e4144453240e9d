package ad.core;

import android.content.Context;

import ad.config.AdKey;
import ad.listener.AdInstance;
import ad.listener.AdLoadListener;
import ad.listener.AdPlayListener;
import ad.status.AdStatus;
import adkit.mediation.sdk.config.data.AdConfig;

/**
 * Base of one ad network's ad (interstitial or video), as the ad managers drive it: giving it a
 * load listener starts a load, giving it a play listener starts a play.
 */
public abstract class AdBase implements AdInstance {

	/** The extra of a load-ready status that came from the ad network's own callback. */
	public static final String adCallBack = "ad_call_back";

	public static final Object statusData = adCallBack;

	public static final Object defaultExtra = adCallBack;

	public abstract void init(Context context, AdConfig config);

	public abstract AdKey getAdParams();

	/** Starts the ad network's SDK, unless the config delays that until the first load. */
	public abstract void start();

	public abstract AdConfig getConfig();

	public abstract AdStatus getStatus();

	public abstract void setStatus(AdStatus status, Object extra);

	public abstract void loadAd(AdLoadListener loadListener);

	public abstract void playAd(AdPlayListener listener);

	/** The host screen resumed; an ad network that needs to know overrides this. */
	public void onResume() {
	}

	/** The host screen paused; an ad network that needs to know overrides this. */
	public void onPause() {
	}

	public void updateStatusWithExtra(AdStatus status, Object extra) {
		setStatus(status, extra);
	}

	@Override
	public AdConfig getData() {
		return getConfig();
	}

	@Override
	public AdKey getKey() {
		return getAdParams();
	}

	@Override
	public void setLoadListener(AdLoadListener listener) {
		loadAd(listener);
	}

	@Override
	public void setPlayListener(AdPlayListener listener) {
		playAd(listener);
	}

	/** Back to the unknown status, with the SDK started again. */
	@Override
	public void reset() {
		setStatus(AdStatus.AD_STATUS_UNKNOWN, "");
		start();
	}
}
