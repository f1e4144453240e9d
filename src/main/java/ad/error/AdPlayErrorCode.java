package ad.error;

/** Why an ad did not play. */
public enum AdPlayErrorCode {
	AD_IS_NOT_INIT(101, "ad is not initialized"),
	AD_DO_NOT_LOADED(102, "ad is not loaded"),
	AD_PLAY_FAILED(103, "ad play failed"),
	AD_PLAY_EXCEED_LIMIT_TIMES(104, "ad play exceeds the limit times");

	private final int code;
	private final String message;

	AdPlayErrorCode(int code, String message) {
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
