package ws.cysano.im.ui.my_account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import app.account.listeners.LoginAccountClickListener;
import app.account.listeners.MyLoginAccountClickListener;
import app.account.listeners.MyLoginAccountHandler;
import app.core.AppState;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.ui.dialog2.CustomDialog;
import app.util.AppInstalledUtil;
import app.util.LoadingDialog;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.CbImplement.vault.MyVaultClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.ResponseTimeout.CmdCookieAndTag;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * The email the account logs in with: its confirmation is checked (answer: handler message 31,
 * passed on from the GET.CONFIRMED_EMAIL broadcast), or it is unlinked (UnregisterEmail, answer:
 * message 32). Unlinking to change the email opens the account setup afterwards.
 */
public class MyLoginAccountActivity extends BaseActivity implements View.OnClickListener {
	public static final String ACTION_CONFIRMED_EMAIL = "ws.cysano.im.model.constant.GET.CONFIRMED_EMAIL";
	public static final String EMAIL_ACTIVE_KEY = "loginEmailActive";

	public Handler handler = new MyLoginAccountHandler(this);
	public LoadingDialog progressDialog;
	public IClientInstance clientInstance;
	public Jucore core;
	public String email;
	public TextView emailText;
	public TextView stateText;
	public View.OnClickListener unlinkListener = new MyLoginAccountClickListener(this);
	/** Set while the confirmation check awaits its answer. */
	public boolean loginRequested;
	/** Set while the unlink request awaits its answer. */
	public boolean requestPending;
	/** Set when the email is unlinked to link another one. */
	public boolean changeRequested;

	public BroadcastReceiver confirmReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (loginRequested) {
				loginRequested = false;
				handler.obtainMessage(31, intent.getIntExtra("errCode", -1), 0).sendToTarget();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_login_account);
		core = Jucore.getInstance();
		clientInstance = core.getClientInstance();
		progressDialog = new LoadingDialog(this);
		emailText = (TextView) findViewById(R.id.my_login_account_email_tv);
		stateText = (TextView) findViewById(R.id.my_login_account_state_tv);
		findViewById(R.id.my_login_account_back_btn).setOnClickListener(this);
		findViewById(R.id.my_login_account_confirm_btn).setOnClickListener(new LoginAccountClickListener(this));
		findViewById(R.id.my_login_account_change_btn).setOnClickListener(this);
		findViewById(R.id.my_login_account_unlink_btn).setOnClickListener(this);
		refreshViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (AppInstalledUtil.isVaultPackage(this)) {
			MyVaultClientInstCallback callback = new MyVaultClientInstCallback(this);
			callback.registHandler(handler);
			core.registInstCallback(callback);
		} else {
			MyClientInstCallback callback = new MyClientInstCallback(this);
			callback.registHandler(handler);
			core.registInstCallback(callback);
		}
		registerReceiver(confirmReceiver, new IntentFilter(ACTION_CONFIRMED_EMAIL));
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(confirmReceiver);
		core.unRegistInstCallback();
	}

	@Override
	public void onDestroy() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_login_account_back_btn:
			finish();
			break;
		case R.id.my_login_account_change_btn:
			changeRequested = true;
			unlinkListener.onClick(v);
			break;
		case R.id.my_login_account_unlink_btn:
			changeRequested = false;
			unlinkListener.onClick(v);
			break;
		default:
			break;
		}
	}

	public final void refreshViews() {
		email = SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, this);
		emailText.setText(email == null ? "" : email);
		stateText.setText(SettingDatabase.getBooleanSetting(EMAIL_ACTIVE_KEY, this)
				? getString(R.string.my_account_email_actived) : "");
	}

	/** Asks the server whether the email has been confirmed. */
	public final void checkConfirmed() {
		if (!AppState.getInstance().isBusy) {
			progressDialog.dismiss();
			showError(2);
			return;
		}
		loginRequested = true;
		clientInstance.checkEmailConfirmed(CmdCookieAndTag.getIncCmdCookie(), CmdCookieAndTag.getIncCmdTag(),
				clientInstance.CopyDeviceID(), clientInstance.GetUserID());
	}

	public final void unlink() {
		if (!AppState.getInstance().isBusy) {
			requestPending = false;
			progressDialog.dismiss();
			showError(2);
			return;
		}
		clientInstance.UnregisterEmail(CmdCookieAndTag.getIncCmdCookie(), CmdCookieAndTag.getIncCmdTag(), email);
	}

	/** 1 the request failed, 2 no connection, 4 the account is protected (error 60320). */
	public final void showError(int type) {
		if (isFinishing()) {
			return;
		}
		CustomDialog dialog = new CustomDialog(this);
		if (type == 2) {
			dialog.setTitle(R.string.my_account_login_connection_out);
			dialog.showMessageResource(R.string.my_account_login_connection_check);
		} else if (type == 4) {
			dialog.setTitle(R.string.info);
			dialog.showMessageResource(R.string.my_account_show_protect);
		} else {
			dialog.setTitle(R.string.error);
			dialog.showMessageResource(R.string.my_account_show_operate_fail);
		}
		dialog.showSingleButton(R.string.ok, null);
		dialog.show();
	}

	public static LoadingDialog getProgressDialog(MyLoginAccountActivity activity) {
		return activity.progressDialog;
	}

	public static LoadingDialog getLoadingDialog(MyLoginAccountActivity activity) {
		return activity.progressDialog;
	}

	public static void showErrorDialog(MyLoginAccountActivity activity, int type) {
		activity.showError(type);
	}

	public static void setLoginRequested(MyLoginAccountActivity activity, boolean requested) {
		activity.loginRequested = requested;
	}

	public static void startLogin(MyLoginAccountActivity activity) {
		activity.checkConfirmed();
	}

	public static void setRequestPending(MyLoginAccountActivity activity, boolean pending) {
		activity.requestPending = pending;
	}

	public static void sendRequest(MyLoginAccountActivity activity) {
		activity.unlink();
	}

	/** The email is confirmed: it is remembered as active. */
	public static void onConfirmSuccess(MyLoginAccountActivity activity) {
		SettingDatabase.saveSetting(EMAIL_ACTIVE_KEY, true, activity);
	}

	public static void updateViews(MyLoginAccountActivity activity) {
		activity.refreshViews();
	}

	public static boolean hasNextStep(MyLoginAccountActivity activity) {
		return activity.changeRequested;
	}

	/** After unlinking to change the email: the account setup links the new one. */
	public static void runNextStep(MyLoginAccountActivity activity) {
		SettingDatabase.saveSetting(EMAIL_ACTIVE_KEY, false, activity);
		activity.startActivity(new Intent(activity, SetupAccountActivity.class));
	}
}
