package app.ads.strategy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import ad.listener.AdLoadListener;
import ad.listener.AdPlayListener;
import ad.manager.AdProxyManager;
import ad.status.AdType;
import adkit.mediation.sdk.config.data.AdConfig;

/**
 * The rewarded-video strategy, the video counterpart of InterstitialStrategyManager: prepare
 * builds the video ads of a position, loadAndPlay first plays an ad already loaded and, when none
 * plays, loads and plays one (WatchVideoPlayEndRetryListener). Events reach the strategy callback.
 */
public class WatchVideoStrategy {

	public static final String TAG = "WatchVideoStrategy";

	public InterstitialAdCallback strategyCallback;

	public AdProxyManager managerService;

	public int adPosition;

	/** The ad provider types of the position, in the order they are tried. */
	public List<Integer> playParams = new ArrayList<>();

	public WeakReference<Activity> activityRef;

	public int loadTimeoutMs = 500;

	public AdLoadListener loadListener = new WatchVideoLoadListener(this);

	public AdPlayListener playListener = new WatchVideoPlayListener(this);

	public static InterstitialAdCallback getStrategyCallback(WatchVideoStrategy strategy) {
		return strategy.strategyCallback;
	}

	public static AdProxyManager getManagerService(WatchVideoStrategy strategy) {
		return strategy.managerService;
	}

	public static List<Integer> getPlayParams(WatchVideoStrategy strategy) {
		return strategy.playParams;
	}

	public static int getAdPosition(WatchVideoStrategy strategy) {
		return strategy.adPosition;
	}

	public void setCallback(InterstitialAdCallback callback) {
		this.strategyCallback = callback;
	}

	/** Builds the video ads of the position; the proxy manager is made once, on the application context. */
	public void prepare(Activity activity, int position) {
		adPosition = position;
		activityRef = new WeakReference<>(activity);
		playParams = VideoInterstitialConfig.getInstance().getVideoAdList(position);
		Context context = activity.getApplicationContext();
		if (managerService == null) {
			managerService = new AdProxyManager(context, "LogVideo");
			managerService.loadAds(context, buildAdConfigs(context, playParams), loadListener, playListener);
		} else {
			managerService.cancelLoad(buildAdConfigs(context, playParams));
		}
	}

	/** True when a video ad is loaded and within its play limits. */
	public boolean hasAvailable() {
		return managerService != null && managerService.getReadyProviderType(AdType.AD_TYPE_VIDEO) != -1;
	}

	/** Plays one loaded video; when none plays, the retry listener loads and plays one. */
	public void loadAndPlay(Activity activity) {
		Log.i(TAG, "loadAndPlay hasAvailable = " + hasAvailable());
		activityRef = new WeakReference<>(activity);
		if (managerService == null) {
			prepare(activity, adPosition);
		}
		managerService.updatePlan(1, new WatchVideoPlayEndRetryListener(this), playParams);
	}

	/** Drops the callback and the activity; the loaded ads stay for the next prepare. */
	public void release() {
		strategyCallback = null;
		if (activityRef != null) {
			activityRef.clear();
		}
	}

	public final List<AdConfig> buildAdConfigs(Context context, List<Integer> adTypes) {
		List<AdConfig> configs = new ArrayList<>();
		for (Integer adType : adTypes) {
			if (AdTypeRegistry.hasAdClass(adType)) {
				configs.add(buildAdConfig(context, adType));
			}
		}
		return configs;
	}

	public final AdConfig buildAdConfig(Context context, int adType) {
		VideoInterstitialConfig config = VideoInterstitialConfig.getInstance();
		AdConfig.Builder builder = new AdConfig.Builder();
		builder.setActivity(activityRef == null ? null : activityRef.get());
		builder.setTypePlacementId(config.getPlacementIdForType(adType));
		builder.setUserIdKey(config.getUserIdKey());
		builder.setPlacementId(config.getPlacementId(adType, adPosition));
		builder.setMuted(false);
		builder.setTestMode(false);
		builder.setDebugMode(false);
		builder.setAdPosition(adPosition);
		builder.setAutoReload(true);
		builder.setLoadTimeout(loadTimeoutMs);
		builder.setAdProviderType(adType);
		builder.setProviderAdLimit(config.getAdLimitByProviderType("" + adType));
		builder.setPlacementAdLimit(config.getAdLimitByPlacementId(adType + "_" + config.getPlacementId(adType, adPosition)));
		builder.setAdType(AdType.AD_TYPE_VIDEO);
		builder.setAdClass(AdTypeRegistry.getAdClass(adType));
		AdConfig adConfig = builder.build();
		// The proxy manager reads a video's play limit from videoPlayLimit.
		adConfig.videoPlayLimit = config.createAdInstanceConfig(context, adType);
		return adConfig;
	}
}
