package k.a.a.l.e.t.touch;

import android.text.method.LinkMovementMethod;

/**
 * Makes the links in a chat message's text tappable (one shared instance).
 */
public class ClickableLinkMovement extends LinkMovementMethod {

	private static ClickableLinkMovement instance;

	public static synchronized ClickableLinkMovement getInstance() {
		if (instance == null) {
			instance = new ClickableLinkMovement();
		}
		return instance;
	}
}
