package app.ads.commons.sdk.events;

/**
 * An error an ad player ran into, as reported to the telemetry Logger.
 */
public class ErrorEvent {

	public final Throwable error;

	public final long time;

	public ErrorEvent(Throwable error) {
		this.error = error;
		this.time = System.currentTimeMillis();
	}

	@Override
	public String toString() {
		return "ErrorEvent{" + (error == null ? "null" : error.getClass().getName() + ": " + error.getMessage())
				+ ", time=" + time + "}";
	}
}
