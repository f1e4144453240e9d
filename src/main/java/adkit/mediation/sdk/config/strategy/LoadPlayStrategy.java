package adkit.mediation.sdk.config.strategy;

import adkit.mediation.sdk.ad.manager.data.AdLoadPlayData;
import ad.config.request.AdPlayRequest;

/**
 * A load or play plan's callback as the app writes it: it overrides the end it cares about.
 */
public abstract class LoadPlayStrategy implements AdPlayRequest {

	@Override
	public void onLoadEnd(AdLoadPlayData data) {
		onAdsLoadEnd(data);
	}

	@Override
	public void onPlayEnd(AdLoadPlayData data) {
		onAdsPlayEnd(data);
	}

	/** The plan's loads have ended; nothing to do unless overridden. */
	public void onAdsLoadEnd(AdLoadPlayData data) {
	}

	/** The plan's plays have ended; nothing to do unless overridden. */
	public void onAdsPlayEnd(AdLoadPlayData data) {
	}
}
