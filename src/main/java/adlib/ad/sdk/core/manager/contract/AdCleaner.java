package adlib.ad.sdk.core.manager.contract;

import ad.listener.AdInstance;

/** Frees what an ad instance holds once it has played. */
public interface AdCleaner {
	void cleanUpAdInstance(AdInstance adInstance);
}
