/*
 * Confirms removal of the account's primary phone number. The confirm button sends an
 * UnregisterPrimaryPhoneNumber command through the shared Jucore client instance, and the back
 * button closes the screen. initJucore runs in onCreate so that jucore is set before onResume
 * registers an instance callback carrying the RemoveNoConfirmHandler. onPause unregisters that
 * callback, so it is attached only while the activity is in the foreground. The static account
 * accessors let other code store and read a UserProfile on a given instance.
 */
package ws.cysano.im.ui.friends;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import app.profile.UserProfile;
import app.friend.listeners.RemoveNoConfirmHandler;
import app.util.AppInstalledUtil;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.CbImplement.vault.MyVaultClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.ResponseTimeout.CmdCookieAndTag;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class RemoveNOConfirmActivity extends BaseActivity implements
		View.OnClickListener {
	public Button layoutButton;
	public Jucore jucore = null;
	public IClientInstance clientInstance = null;
	public UserProfile account = null;
	public Button backButton;
	/**
	 * Built by the field initializer, so it exists before onCreate, and this one handler is given
	 * to every callback created in onResume.
	 */
	public Handler handler = new RemoveNoConfirmHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.remove_phoneno_confirm);
		initButtons();
		initJucore();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Undoes the registration made in onResume; it depends on initJucore having set jucore in
		// onCreate.
		jucore.unRegistInstCallback();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Vault package builds get the vault-specific callback class and any other build gets
		// MyClientInstCallback. Both receive the same handler before registration.
		if (AppInstalledUtil.isVaultPackage(this)) {
			MyVaultClientInstCallback instCallback = new MyVaultClientInstCallback(
					this);
			instCallback.registHandler(handler);
			jucore.registInstCallback(instCallback);
		} else {
			MyClientInstCallback instCallback = new MyClientInstCallback(this);
			instCallback.registHandler(handler);
			jucore.registInstCallback(instCallback);
		}
	}

	public final void initJucore() {
		jucore = Jucore.getInstance();
		clientInstance = jucore.getClientInstance();
	}

	public final void initButtons() {
		layoutButton = (Button) findViewById(R.id.remove_phoneno_button_layout);
		layoutButton.setOnClickListener(this);
		backButton = (Button) findViewById(R.id.remove_phoneno_confirm_back_btn);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.remove_phoneno_confirm_back_btn:
			finish();
			break;
		case R.id.remove_phoneno_button_layout:
			// Each press draws a cookie and a tag from CmdCookieAndTag and passes both with the
			// request. The reply is not handled in this method.
			int cmdCookie = CmdCookieAndTag.getIncCmdCookie(); 
			int cmdTag = CmdCookieAndTag.getIncCmdTag();
			clientInstance.UnregisterPrimaryPhoneNumber(cmdCookie, cmdTag);
			break;
		default:
			break;
		}
	}

	/**
	 * Stores the profile on the given instance and returns the same object, so the call can be
	 * used as an expression.
	 */
	public static UserProfile setAccount(RemoveNOConfirmActivity act,
			UserProfile account) {
		act.account = account;
		return account;
	}

	public static UserProfile getAccount(RemoveNOConfirmActivity act) {
		return act.account;
	}
}
