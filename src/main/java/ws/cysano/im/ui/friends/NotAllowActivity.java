/*
 * Shows a dialog-style window with no title bar, a title, a message and three buttons, each wired
 * to its own listener object that receives this activity. onCreate requests the no-title feature
 * before setContentView, then sizes the window before it looks up the views.
 */
package ws.cysano.im.ui.friends;

import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.friend.listeners.NotAllowCancelListener;
import app.friend.listeners.NotAllowCloseListener;
import app.friend.listeners.NotAllowWebViewListener;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class NotAllowActivity extends BaseActivity {
	public final int limit = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.not_allow);
		sizeDialog();
		
		TextView titleMess = (TextView) findViewById(R.id.kexin_dialog_title);
		TextView message = (TextView) findViewById(R.id.kexin_dialog_message_text);
		Button helpAgreeButton = (Button) findViewById(R.id.kexin_dialog_ok);
		Button disAllowButton = (Button) findViewById(R.id.kexin_dialog_not_allow);
		Button policyButton = (Button) findViewById(R.id.kexin_dialog_Policy);
		helpAgreeButton.setOnClickListener(new NotAllowCancelListener(this));
		disAllowButton.setOnClickListener(new NotAllowCloseListener(this));
		policyButton.setOnClickListener(new NotAllowWebViewListener(this));
		
	}
	
	/**
	 * Sizes the window to 80% of the default display's width, truncated to int, so a 1080 px
	 * display gives 864 px. The height wraps the content, and dimAmount 0 leaves the content
	 * behind the window undimmed.
	 */
	public final void sizeDialog() {
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = (int) (display.getWidth() * 0.8);
		lp.dimAmount = 0f;
		lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		getWindow().setAttributes(lp);
		// Runs after setAttributes and sets the window gravity to CENTER, which replaces the LEFT
		// | CENTER_VERTICAL value written into lp above.
		getWindow().setGravity(Gravity.CENTER);
	}
}
