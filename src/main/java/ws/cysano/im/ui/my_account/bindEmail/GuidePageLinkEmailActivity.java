/*
 * Shows the link-email guide screen and, on creation, decides whether to stay, hand off to
 * NewConfirmEmailActivity, or close at once, based on a launch extra and stored settings. onCreate
 * binds views, runs updateLinkState, then registers a receiver for the close action, which
 * onDestroy unregisters. NewSetupEmailActivity is opened with request code 5, either from the link
 * button or automatically when launched with the fromConfirm extra. An OK result for that code is
 * passed back to the caller before this screen finishes.
 */
package ws.cysano.im.ui.my_account.bindEmail;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.core.AppState;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.account.listeners.bindemail.GuidePageCloseReceiver;
import app.util.DateTextUtil;

import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class GuidePageLinkEmailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it listens for the close broadcast
	 * for the whole lifetime of the screen.
	 */
	public BroadcastReceiver closeReceiver = new GuidePageCloseReceiver(this);

	public TextView closeTextView;
	public Button backButton;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK from the request-code-5 setup screen closes this one; a cancelled setup
		// leaves the guide showing.
		if (requestCode == 5 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn:
			case R.id.top_close_textview:
				finish();
				break;
			case R.id.link_email_button:
				Intent newSetupEmailIntent = new Intent(this, NewSetupEmailActivity.class);
				startActivityForResult(newSetupEmailIntent, 5);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_page_link_email);

		findViews();

		// Needs the views bound by findViews first. It may call finish, and the receiver
		// registered next is still released in onDestroy.
		updateLinkState();

		registerCloseReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeReceiver);
	}

	@Override
	public void onStart() {
		super.onStart();
		Intent intent = getIntent();
		// The extra is removed from the launch intent once used, so the setup screen is started
		// only on the first onStart.
		if (intent.hasExtra("fromConfirm")) {
			intent.removeExtra("fromConfirm");
			Intent newSetupEmailIntent = new Intent(this, NewSetupEmailActivity.class);
			newSetupEmailIntent.putExtra("fromConfirm", "fromConfirmChangeBtn");
			startActivityForResult(newSetupEmailIntent, 5);
		}
	}

	public final void updateLinkState() {
		Intent intent = getIntent();
		// With this extra the close text replaces the back button and no setting is read, so
		// neither redirect below can happen.
		if (intent.hasExtra("3DaysOr7Days")) {
			closeTextView.setVisibility(View.VISIBLE);
			closeTextView.setOnClickListener(this);
			backButton.setVisibility(View.GONE);
		} else {
			boolean isSettingSuperPassword = SettingDatabase.getBooleanSetting(
					SettingPrefs.isSettingSuperPasswordKey,
					GuidePageLinkEmailActivity.this);
			AppState appState = AppState.getInstance();
			int userType = appState.resolveUserType(appState.getCurrentUser(), this);
			boolean hasSuperPassword = SettingDatabase.getBooleanSetting(SettingPrefs.hasSuperPasswordKey, this);

			String linkedEmail = SettingDatabase.getSetting(SettingPrefs.linkEmailKey, this);
			String bindedEmail = SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, this);

			// Redirects when setup is in progress, the user type is 0, and an email is linked but
			// not bound: the bound email is queried, then the confirm screen replaces this one.
			if (isSettingSuperPassword && hasSuperPassword && userType == 0 && DateTextUtil.isEmpty(bindedEmail) && !DateTextUtil.isEmpty(linkedEmail)) {// 如果已绑定邮件就不再跳转到邮箱确认界面
				IClientInstance instance = Jucore.getInstance().getClientInstance();
				instance.QueryBindedEmail(0L, 0);
				Intent newActivity = new Intent(this, NewConfirmEmailActivity.class);
				startActivity(newActivity);
				finish();
			}

			// This branch needs a non-empty bindedEmail and the one above needs an empty one, so
			// at most one of them runs.
			if (hasSuperPassword && userType == 0 && !DateTextUtil.isEmpty(bindedEmail)) {
				finish();
			}
		}
	}

	public final void findViews() {
		closeTextView = (TextView) findViewById(R.id.top_close_textview);
		backButton = (Button) findViewById(R.id.back_btn);
	}

	public final void registerCloseReceiver() {
		IntentFilter filter = new IntentFilter("action_new_link_email_activity_close_btn");
		registerReceiver(closeReceiver, filter);
	}
}
