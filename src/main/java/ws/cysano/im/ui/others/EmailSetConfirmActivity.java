/*
 * Shows an email address passed in the "email" extra and, on confirm, sends the user's profile
 * with that address to the server through the client instance. initData fetches the shared AppData
 * and Jucore instances. onResume registers a fresh callback wired to the handler, and onPause
 * removes it, so replies reach the handler only while the screen is in front. The handler is built
 * with this activity and reads the profile and the previous address through the static getters.
 */
package ws.cysano.im.ui.others;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.Map;

import app.core.common.data.profile.MyProfile;
import app.client.core.model.AppData;
import app.lock.listeners.EmailSetConfirmHandler;
import lib.app.core.util.LogUtil;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.ResponseTimeout.CmdCookieAndTag;
import ws.cysano.im.JucoreAdp.Types.DataStructs.UserProfileInfo;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * Set Email class
 * 
 * Set Email on the set Email interface to pop up
 */
public class EmailSetConfirmActivity extends BaseActivity implements View.OnClickListener {
	public Button confirmButton, backButton;
	public TextView emailTextView;

	public MyProfile myProfile;
	public AppData appData;
    public String email;
    public String oldEmail;

	public Jucore jucore = null;
	public IClientInstance clientInstance = null;

	/**
	 * Built with this activity; reads myProfile and oldEmail through the getters below.
	 */
	public Handler handler = new EmailSetConfirmHandler(this);

	public static MyProfile getMyProfile(EmailSetConfirmActivity activity) {
		return activity.myProfile;
	}

	public static String getOldEmail(EmailSetConfirmActivity activity) {
		return activity.oldEmail;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notification_email_set_confirm);

		// 初始化控件
		initViews();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();

		// A new callback is made on each resume, since onPause unregisters the previous one.
		MyClientInstCallback callback = new MyClientInstCallback(this);
		callback.registHandler(handler);
		jucore.registInstCallback(callback);
	}

	@Override
	public void onPause() {
		super.onPause();
		jucore.unRegistInstCallback();
	}

	public final void initViews() {
		confirmButton = (Button) findViewById(R.id.email_set_confirm_button_layout);
		confirmButton.setOnClickListener(this);

		backButton = (Button) findViewById(R.id.email_set_confirm_back_btn);
		backButton.setOnClickListener(this);

		emailTextView = (TextView) findViewById(R.id.email_set_confirm_emailtext);
	}

	public final void initData() {
		appData = AppData.getInstance();

		jucore = Jucore.getInstance();
		clientInstance = jucore.getClientInstance();

		Intent intent = getIntent();
		if (intent != null) {
            // If the extra is missing, email and the shown text are null.
            email = intent.getStringExtra("email");
            emailTextView.setText(email);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.email_set_confirm_button_layout:
			// Modify the email to the server
			// Running the UpdateMyProfile interface
			long cookie = CmdCookieAndTag.getIncCmdCookie();
			int tag = CmdCookieAndTag.getIncCmdTag();
			Map<Long, Integer> cmdCookieAndTag = appData.getCommandMap();
			// The new cookie and tag pair is written back into AppData's command map before the
			// request goes out.
			cmdCookieAndTag.put(cookie, tag);
			appData.setCommandMap(cmdCookieAndTag);

			myProfile = appData.getMyProfile();
            // Keep the previous email before replacing it
            oldEmail = myProfile.email;
            myProfile.email = email;

            UserProfileInfo info = myProfile.toUserProfileInfo();

			clientInstance.UpdateMyProfile(cookie, tag, info);
			LogUtil.debug("setEmail", "setEmail clientInstance.UpdateMyProfile");
			break;
		case R.id.email_set_confirm_back_btn:
			// return
			finish();
			break;
		default:
			break;
		}
	}
}
