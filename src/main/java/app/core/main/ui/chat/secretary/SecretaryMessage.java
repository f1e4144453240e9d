package app.core.main.ui.chat.secretary;

/**
 * A message of the privacy secretary. Its time, in milliseconds, also identifies it; 0 means
 * none.
 */
public class SecretaryMessage {
	public long time;
	public String message;

	public SecretaryMessage(long time, String message) {
		this.time = time;
		this.message = message;
	}
}
