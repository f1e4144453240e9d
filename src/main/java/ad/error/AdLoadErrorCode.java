package ad.error;

/** Why an ad did not load. */
public enum AdLoadErrorCode {
	AD_IS_NOT_INIT(1, "ad is not initialized"),
	AD_IS_LOADING(2, "ad is loading"),
	AD_LOAD_FAILED(3, "ad load failed"),
	AD_LOAD_TIMEOUT(4, "ad load timed out"),
	AD_LOAD_EXCEED_LIMIT_TIMES(5, "ad load exceeds the limit times");

	private final int code;
	private final String message;

	AdLoadErrorCode(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
