package adkit.mediation.sdk.ad.manager.proxy;

import android.content.Context;

import java.util.List;

import ad.listener.AdLoadListener;
import ad.listener.AdPlayListener;
import ad.status.AdType;
import adkit.mediation.sdk.ad.manager.data.AdLoadPlayData;
import adkit.mediation.sdk.config.data.AdConfig;
import adkit.mediation.sdk.config.strategy.LoadPlayStrategy;

/** What an ad manager offers the app: its ads, load and play plans, and their state. */
public interface AdServiceProxy {

	/** Makes the manager's ad instances from the configs, once. */
	void loadAds(Context context, List<AdConfig> adConfigs, AdLoadListener loadListener, AdPlayListener playListener);

	/** Loads the listed types one after another until loadLimitNumber have loaded. */
	void loadAllAds(int loadLimitNumber, LoadPlayStrategy loadStrategy, List<Integer> adProviderTypes);

	/** Loads one and plays one, in turn, until loadCountLimit have played. */
	void loadAdsWithCallback(int loadCountLimit, LoadPlayStrategy strategy);

	/** Loads the listed types until adNum have loaded, with no end callback. */
	void loadAdsOfTypes(int adNum, List<Integer> adTypes);

	/** Plays the ready ads of the listed types until limitPlayTimes have played. */
	void updatePlan(int limitPlayTimes, LoadPlayStrategy loadPlayStrategy, List<Integer> adProviderTypes);

	/** Drops the current instances and makes them again from the configs. */
	void cancelLoad(List<AdConfig> adConfigs);

	/** The provider of the first ready ad of the type that may play, or -1. */
	int getReadyProviderType(AdType type);

	/** The same as {@link #loadAllAds(int, LoadPlayStrategy, List)}, its arguments in another order. */
	void setLoadPlan(int loadLimitNumber, List<Integer> adProviderTypes, LoadPlayStrategy strategy);

	AdLoadPlayData getLoadPlayData();
}
