/*
 * Hub screen for the safe box settings. After the base class reports the app ready, it inflates
 * the layout and routes taps on three rows to the password, security and appearance screens, each
 * started with an explicit Intent, while the back button finishes the activity. It holds no state
 * beyond the view references.
 */
package ws.cysano.im.ui.others;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class SafeBoxSettingActivity extends BaseActivity implements
		View.OnClickListener {
	public Button backButton;
	public RelativeLayout setPasswordLayout;
	public RelativeLayout securityLayout;
	public RelativeLayout appearanceLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the app is not ready this returns before setContentView and initViews, so no layout
		// is shown and the view fields stay null.
		if (!super.isAppReady()) {
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.safebox_setting);
		initViews();
	}

	public final void initViews() {
		backButton = (Button) findViewById(R.id.top_back_button);
		setPasswordLayout = (RelativeLayout) findViewById(R.id.setting_setpassword_relativelayout);
		securityLayout = (RelativeLayout) findViewById(R.id.setting_security_relativelayout);
		appearanceLayout = (RelativeLayout) findViewById(R.id.setting_appearance_relativelayout);

		backButton.setOnClickListener(this);
		setPasswordLayout.setOnClickListener(this);
		securityLayout.setOnClickListener(this);
		appearanceLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each row opens its own screen on top of this one without finishing it, so back from that
		// screen returns here.
		switch (v.getId()) {
		case R.id.top_back_button:
			finish();
			break;
		case R.id.setting_setpassword_relativelayout:
			Intent intent = new Intent();
			intent.setClass(this, SetPasswordsActivity.class);
			startActivity(intent);
			break;
		
		case R.id.setting_security_relativelayout:
			Intent securityIntent = new Intent();
			securityIntent.setClass(this, SecuritySettingsActivity.class);
			startActivity(securityIntent);
			break;
		case R.id.setting_appearance_relativelayout:
			Intent appearanceIntent = new Intent();
			appearanceIntent.setClass(this, AppearanceActivity.class);
			startActivity(appearanceIntent);
			break;
		default:
			break;
		}
	}

}
