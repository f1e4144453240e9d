package app.util;

import android.app.Activity;
import android.view.View;

/**
 * "Use the SIM number" of the choose-friend dialog: opens the SMS chat with the number, as
 * ChatClickListener does.
 */
public class SimPhoneChatClickListener implements View.OnClickListener {
	public final Activity activity;
	public final String phoneNumber;

	public SimPhoneChatClickListener(Activity activity, String phoneNumber) {
		this.activity = activity;
		this.phoneNumber = phoneNumber;
	}

	@Override
	public void onClick(View v) {
		PhoneCallUtil.openSmsChat(activity, phoneNumber);
	}
}
