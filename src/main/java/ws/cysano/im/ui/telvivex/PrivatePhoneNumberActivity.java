/*
 * Shows an introductory private-number screen and logs a page event each time it becomes visible.
 * A continue tap opens the screen for getting a number, and a back tap closes this one.
 */
package ws.cysano.im.ui.telvivex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import app.analytics.ActivityTracker;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class PrivatePhoneNumberActivity extends BaseActivity implements OnClickListener {
	
	@Override
	public void onStart() {
		super.onStart();
		ActivityTracker.logPageEvent("Private Number", "PrivatePhoneNumberActivity", null, 0L);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.view_private_phone_number);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		
		// Clicks on any other view id are ignored.
		switch(id) {
			case R.id.btn_continue:
				openGetPhoneNumber();
				break;
			case R.id.iv_back:
				finish();
				break;
		}
	}
	
	public final void openGetPhoneNumber() {
		Intent intent;
		
		intent = new Intent(this, PrivateGetAPhoneNumberActivity.class);
		startActivity(intent);
	}
}
