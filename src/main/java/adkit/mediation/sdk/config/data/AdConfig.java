package adkit.mediation.sdk.config.data;

import android.app.Activity;

import ad.listener.AdLoadListener;
import ad.listener.AdPlayListener;
import ad.status.AdType;
import lib.ads.mediation.model.entity.PlayLimitConfig;

/**
 * One ad instance's configuration, made by {@link Builder}; build() fills the fields that repeat
 * another under a second name.
 */
public class AdConfig {

	/**
	 * The provider ids the SDKs are started with: the app's own (kept as placeholders, like
	 * Vungle.init's app id), replaced by the id a config built for that provider carries.
	 */
	public static String gameId = "YOUR_UNITY_GAME_ID";
	public static String interstitialPlacementId = "YOUR_VUNGLE_INTERSTITIAL_PLACEMENT_ID";
	public static String videoPlacementId = "YOUR_VUNGLE_VIDEO_PLACEMENT_ID";
	public static String adUnitId = "YOUR_MOPUB_AD_UNIT_ID";

	public int adProviderType;
	public int providerType;
	public int id;
	public AdType adType;
	public String placementId;
	public String adPlacementId;
	public String typePlacementId;
	/** Together with the provider type, the key of the instance in its manager. */
	public String adId;
	public String type;
	public String instanceId;
	public String name;
	public String userIdKey;
	public int adPosition;
	public Activity activity;
	public boolean muted;
	public boolean testMode;
	public boolean debugMode;
	public boolean delayInit;
	public boolean reloadSelf;
	public boolean preloadNext;
	/** Delay before the next ad is preloaded when one completes; negative: none. */
	public long stateChangeTime = -1L;
	public long loadTimeout;
	public AdLoadListener loadListener;
	public AdPlayListener playListener;

	// Play limits by provider, placement and position.
	public int providerAdLimit;
	public int placementAdLimit;
	public int positionAdLimit = Integer.MAX_VALUE;
	// Whether plays are counted by provider, placement and position.
	public boolean countProviderPlays = true;
	public boolean countPlacementPlays = true;
	public boolean countPositionPlays = true;
	public PlayLimitConfig videoPlayLimit;
	public Class adClass;

	public static class Builder {

		private final AdConfig config = new AdConfig();

		public Builder setActivity(Activity activity) {
			config.activity = activity;
			return this;
		}

		public Builder setTypePlacementId(String typePlacementId) {
			config.typePlacementId = typePlacementId;
			return this;
		}

		public Builder setUserIdKey(String userIdKey) {
			config.userIdKey = userIdKey;
			return this;
		}

		public Builder setPlacementId(String placementId) {
			config.placementId = placementId;
			return this;
		}

		public Builder setMuted(boolean muted) {
			config.muted = muted;
			return this;
		}

		public Builder setTestMode(boolean testMode) {
			config.testMode = testMode;
			return this;
		}

		public Builder setDebugMode(boolean debugMode) {
			config.debugMode = debugMode;
			return this;
		}

		public Builder setAdPosition(int adPosition) {
			config.adPosition = adPosition;
			return this;
		}

		public Builder setAutoReload(boolean autoReload) {
			config.reloadSelf = autoReload;
			return this;
		}

		public Builder setLoadTimeout(long loadTimeout) {
			config.loadTimeout = loadTimeout;
			return this;
		}

		public Builder setAdProviderType(int adProviderType) {
			config.adProviderType = adProviderType;
			return this;
		}

		public Builder setProviderAdLimit(int limit) {
			config.providerAdLimit = limit;
			return this;
		}

		public Builder setPlacementAdLimit(int limit) {
			config.placementAdLimit = limit;
			return this;
		}

		public Builder setAdType(AdType adType) {
			config.adType = adType;
			return this;
		}

		public Builder setAdClass(Class adClass) {
			config.adClass = adClass;
			return this;
		}

		public AdConfig build() {
			AdConfig c = config;
			c.providerType = c.adProviderType;
			c.id = c.adProviderType;
			c.adPlacementId = c.placementId;
			c.adId = c.placementId;
			c.type = c.placementId;
			c.instanceId = c.placementId;
			c.name = c.adProviderType + "_" + c.placementId;
			keepProviderId(c.adProviderType, c.typePlacementId);
			return c;
		}

		private static void keepProviderId(int adProviderType, String providerId) {
			if (providerId == null) {
				return;
			}
			switch (adProviderType) {
			case 326:
			case 327:
				gameId = providerId;
				break;
			case 130:
				interstitialPlacementId = providerId;
				break;
			case 120:
				videoPlacementId = providerId;
				break;
			case 110:
			case 111:
				adUnitId = providerId;
				break;
			default:
				break;
			}
		}
	}
}
