package app.model.alipay.result;

/**
 * The text the Alipay payment returns, "resultStatus={9000};memo={...};result={...}", read by
 * {@link #parse()}: the status code, its message, the result part and whether that result says
 * success="true".
 */
public class AlipayResult {

	private final String raw;
	private String result;
	public String resultStatus;
	public String resultCode;
	public String statusMessage;
	public boolean success;

	public AlipayResult(String raw) {
		this.raw = raw;
	}

	public void parse() {
		resultStatus = field("resultStatus");
		resultCode = resultStatus;
		statusMessage = field("memo");
		result = field("result");
		success = result != null && result.replace(" ", "").contains("success=\"true\"");
	}

	/** The result part, or "" when there is none. */
	public String getResult() {
		return result == null ? "" : result;
	}

	/** The whole text as the payment returned it, or "" when there is none. */
	public String getRawResult() {
		return raw == null ? "" : raw;
	}

	/** The text between the braces of "name={...}", or null. */
	private String field(String name) {
		if (raw == null) {
			return null;
		}
		String start = name + "={";
		int from = raw.indexOf(start);
		if (from < 0) {
			return null;
		}
		from += start.length();
		int end = raw.indexOf("};", from);
		if (end < 0) {
			end = raw.lastIndexOf('}');
		}
		return end < from ? null : raw.substring(from, end);
	}
}
