package app.countrycode;

/**
 * A push that announced a call (message type "6" or "252"), kept so that the app, when it is
 * opened from the notification, goes on with that call: its type, the caller's id and the push's
 * meta data.
 */
public class CallCache {

	public final String msgType;
	public final String kexinId;
	public final String meta;
	/** Whether the call is still to be taken up when the app starts. */
	public boolean pending;

	public CallCache(String msgType, String kexinId, String meta, boolean pending) {
		this.msgType = msgType;
		this.kexinId = kexinId;
		this.meta = meta;
		this.pending = pending;
	}
}
