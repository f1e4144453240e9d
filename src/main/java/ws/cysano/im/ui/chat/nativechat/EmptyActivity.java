package ws.cysano.im.ui.chat.nativechat;

import android.app.Activity;
import android.os.Bundle;

/**
 * A blank screen that brings the app's task to the front (from a notification, or while the
 * settings are locked) and closes at once, leaving whatever screen was open on top.
 */
public class EmptyActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
