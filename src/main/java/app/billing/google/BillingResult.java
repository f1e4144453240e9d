package app.billing.google;

/**
 * The outcome of an in-app billing operation: the store's response code (0 is OK) and a message.
 */
public class BillingResult {

	public static final int RESPONSE_OK = 0;

	private final int response;

	private final String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message == null || message.trim().length() == 0
				? "response " + response : message + " (response: " + response + ")";
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return response == RESPONSE_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "BillingResult: " + message;
	}
}
