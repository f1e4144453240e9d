/*
 * Screen that either sends the user on to SetSuperPasswordActivity or lets them skip, counting
 * each skip in PreferenceStore. onCreate binds the views, sets the title by rewrite mode and logs
 * a show event, then attaches this activity as the click listener. onResume closes the screen
 * whenever AccessChecker denies access. Setup is launched with request code 1, and a RESULT_OK
 * from it closes this screen as well.
 */
package ws.cysano.im.ui.my_account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.common.base.analytics.EventTracker;
import app.core.common.data.PreferenceStore;
import app.core.common.model.check.AccessChecker;
import app.core.session.SessionState;
import app.util.ClickGuard;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class MasterPasswordSecondAlertActivity extends BaseActivity implements View.OnClickListener {
	public Button backButton;
	public TextView dontCareText;
	public TextView setUpText;
	public TextView titleText;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// A click that ClickGuard flags as a fast double click is dropped, so one quick double tap
		// cannot count two skips.
		if (ClickGuard.isFastDoubleClick())
			return;
		int id = v.getId();
		if (id == R.id.i_dont_care) {
			// count how often the user skipped setting a master password
			int count = PreferenceStore.getInt(PreferenceStore.MASTER_PASSWORD_IGNORE_COUNT, this);
			// Example: a stored count of 2 becomes 3. This skip path is the only place here that
			// sets RESULT_OK, so the back button and a finished setup leave the activity's default
			// result.
			PreferenceStore.putInt(PreferenceStore.MASTER_PASSWORD_IGNORE_COUNT, count + 1, this);
			setResult(RESULT_OK);
			EventTracker.trackEvent(this, "master password", "i do not care", null, 0L);
			finish();
		} else if (id == R.id.set_super_password_alert_back_btn) {
			finish();
		} else if (id == R.id.set_up) {
			startActivityForResult(new Intent(this, SetSuperPasswordActivity.class), 1);
			EventTracker.trackEvent(this, "master password", "second alert setup", null, 0L);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.master_password_second_alert_layout);
		
		findViews();
		initListeners();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!AccessChecker.isAccessAllowed(this)) {
			finish();
		}
	}

	public final void initListeners() {
		backButton.setOnClickListener(this);
		dontCareText.setOnClickListener(this);
		setUpText.setOnClickListener(this);
	}
	
	public final void findViews(){
		backButton = (Button) findViewById(R.id.set_super_password_alert_back_btn);
		dontCareText = (TextView) findViewById(R.id.i_dont_care);
		setUpText = (TextView) findViewById(R.id.set_up);
		titleText = (TextView) findViewById(R.id.safe_dot_lock_alert__title);
		if (SessionState.isRewriteMode()){
			titleText.setText(R.string.rewrite_Key_5155_set_master_password_1_title);
		}else{
			titleText.setText(R.string.Key_5155_set_master_password_1_title);
		}
		// Logged from findViews, so the show event fires once per onCreate, including each time
		// the activity is created again.
		EventTracker.trackEvent(this, "master password", "show second alert activity", null, 0L);
	}

}
