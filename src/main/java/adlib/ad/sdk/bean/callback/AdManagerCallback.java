package adlib.ad.sdk.bean.callback;

import ad.config.request.AdPlayRequest;

/**
 * The callback an AdInstanceConfigManager reports the end of a load or play plan to.
 */
public interface AdManagerCallback extends AdPlayRequest {
}
