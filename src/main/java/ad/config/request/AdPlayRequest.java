package ad.config.request;

import adkit.mediation.sdk.ad.manager.data.AdLoadPlayData;

/**
 * The caller's side of a load or play plan run by an ad manager: told, with the plan's counts,
 * when the plan has ended.
 */
public interface AdPlayRequest {

	/** The load plan has ended; data holds the number of ads loaded. */
	void onLoadEnd(AdLoadPlayData data);

	/** The play plan has ended; data holds the number of ads played. */
	void onPlayEnd(AdLoadPlayData data);
}
