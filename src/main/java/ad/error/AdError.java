package ad.error;

import adkit.mediation.sdk.config.data.AdConfig;

/**
 * An ad that failed to load or play: the error code and message (AdLoadErrorCode,
 * AdPlayErrorCode), the ad's configuration and what the ad network reported with it (detail).
 */
public class AdError<T extends AdConfig> {

	public final int code;
	public final String message;
	public final T adConfig;
	public final Object detail;

	public AdError(int code, String message, T adConfig) {
		this(code, message, adConfig, null);
	}

	public AdError(int code, String message, T adConfig, Object detail) {
		this.code = code;
		this.message = message;
		this.adConfig = adConfig;
		this.detail = detail;
	}

	public T getAdConfig() {
		return adConfig;
	}

	@Override
	public String toString() {
		return "AdError{code=" + code + ", message=" + message + "}";
	}
}
