package ws.cysano.im.ui.login_registe;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.lang.ref.SoftReference;
import java.util.Timer;
import java.util.TimerTask;

import app.broadcast.BroadcastActions;
import app.core.AppState;
import app.core.callback.AccountLookup;
import app.core.callback.CryptoHelper;
import app.core.session.SessionState;
import app.crypto.AesRsaCrypto;
import app.login.listeners.PasswordClearLongClickListener;
import app.login.listeners.PasswordFocusChangeListener;
import app.login.listeners.PasswordGravityTextWatcher;
import app.login.listeners.PasswordKeypadClickListener;
import app.login.listeners.SignInButtonClickListener;
import app.login.listeners.SignInDelayTask;
import app.login.listeners.SignInEnableRunnable;
import app.login.listeners.SignInInitRunnable;
import app.login.listeners.SignInInitThread;
import app.login.listeners.SignInItemClickListener;
import app.login.listeners.SignInReceiver;
import app.login.listeners.SignInResizeListener;
import app.login.listeners.SignInRunnable;
import app.login.listeners.SignInSyncListener;
import app.login.listeners.SignInTimerTask;
import app.login.listeners.SignInTimerTask2;
import app.profile.ProfileRecord;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.ui.adapters.DialPadAdapter;
import app.ui.dialog2.CustomDialog;
import app.util.AccountDialogs;
import app.util.FileUtils;
import app.util.LoadingDialog;
import app.util.SoftKeyboardUtil;

import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PingRespond;
import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.my_account.ForgotMainPasswordActivity;
import ws.cysano.im.ui.my_account.ReSetSuperPasswordFirstActivity;
import ws.cysano.im.ui.telvivex.PrivateReceiveCallActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.NumberGridView;
import ws.cysano.sentry.R;

/**
 * The sign-in screen: the password picks the local account it opens (as on the lock screen).
 * The "StrongPassword" setting chooses the soft keyboard (true) or the number keypad (false).
 * Handler codes: 1 keyboard shown, 2 data load took too long (go on anyway), 3 open the main
 * screen, 5 account data loaded, 11/12 the layout grew/shrank (keyboard hidden/shown). The
 * switch view (the strong password hint) swaps the two inputs.
 */
public class SignInActivity extends BaseActivity implements View.OnClickListener {
	public static final int MODE_PHONE = 1;
	public static final int MODE_EMAIL = 2;
	public static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE};

	public AppState appState;
	public EditText passwordEdit;
	public Button signInButton;
	public NumberGridView keypadLayout;
	public View strongPasswordHint;
	public ListView helpList;
	public LoadingDialog loadingDialog;
	public Handler handler = new SignInHandler(this);
	public SignInReceiver receiver;
	public String savedAccount;
	public int signInMode;
	public String accountName;
	public int selectedItem = -1;
	public boolean syncing;
	public boolean signingIn;
	/** Set when the super password rewrite succeeds; the credentials are then stored. */
	public boolean needsSetPasswordRewrite;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_in);
		appState = AppState.getInstance();
		savedAccount = SettingDatabase.getSetting(SessionState.KEY_SIGN_IN_ACCOUNT, this);
		signInMode = SettingDatabase.getIntSetting(SessionState.KEY_SIGN_IN_MODE, this);
		if (signInMode != MODE_EMAIL) {
			signInMode = MODE_PHONE;
		}
		selectedItem = signInMode == MODE_EMAIL ? 1 : 0;

		((ResizeLayout) findViewById(R.id.sign_in_root)).setOnResizeListener(new SignInResizeListener(this));
		passwordEdit = (EditText) findViewById(R.id.sign_in_password_edit);
		passwordEdit.addTextChangedListener(new PasswordGravityTextWatcher(this));
		passwordEdit.setOnFocusChangeListener(new PasswordFocusChangeListener(this));
		passwordEdit.setOnClickListener(this);
		signInButton = (Button) findViewById(R.id.sign_in_button);
		signInButton.setOnClickListener(new SignInButtonClickListener(this));
		strongPasswordHint = findViewById(R.id.sign_in_switch_keypad);
		strongPasswordHint.setOnClickListener(this);
		keypadLayout = (NumberGridView) findViewById(R.id.sign_in_keypad);
		keypadLayout.setAdapter(new DialPadAdapter(this, new PasswordKeypadClickListener(this),
				new PasswordClearLongClickListener(this)));
		helpList = (ListView) findViewById(R.id.sign_in_help_list);
		helpList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
				new String[] {getString(R.string.add_contact_phone), getString(R.string.add_contact_email),
						getString(R.string.Key_5210_login_page_warning_2_link)}));
		helpList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		helpList.setItemChecked(selectedItem, true);
		helpList.setOnItemClickListener(new SignInItemClickListener(this));
		loadingDialog = new LoadingDialog(this);

		receiver = new SignInReceiver(this);
		IntentFilter filter = new IntentFilter(BroadcastActions.actionSigninEndCall);
		filter.addAction(BroadcastActions.actionSigninIncomingPushCall);
		filter.addAction("ws.cysano.im.model.constant.SET_SUPERPASSWORD_REWRITE");
		registerReceiver(receiver, filter);

		if (SettingDatabase.getBooleanSetting("StrongPassword", this)) {
			keypadLayout.setVisibility(View.GONE);
			new Timer().schedule(new SignInTimerTask2(this), 300);
		} else {
			SoftKeyboardUtil.disableSoftKeyboard(this, passwordEdit);
			new Timer().schedule(new SignInTimerTask(this), 300);
		}
		updateHint();
		if (getIntent().getBooleanExtra("popInvalidateKillCysanoDialog", false)) {
			CustomDialog dialog = new CustomDialog(this);
			dialog.showMessageResource(R.string.system_killed_cysano_dialog_content);
			dialog.showSingleButton(R.string.ok, null);
			dialog.show();
		}
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		try {
			unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// not registered
		}
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == strongPasswordHint) {
			if (keypadLayout.getVisibility() == View.VISIBLE) {
				// To the soft keyboard, as the keypad's "down" key does.
				keypadLayout.setVisibility(View.GONE);
				SoftKeyboardUtil.disableSoftKeyboardAdjust(this, passwordEdit);
				SettingDatabase.saveSetting("StrongPassword", true, this);
				new Timer().schedule(new SignInDelayTask(this), 100);
			} else {
				SoftKeyboardUtil.hideSoftKeyboard(this);
				SoftKeyboardUtil.disableSoftKeyboard(this, passwordEdit);
				SettingDatabase.saveSetting("StrongPassword", false, this);
				keypadLayout.setVisibility(View.VISIBLE);
			}
			updateHint();
		} else if (v == passwordEdit && keypadLayout.getVisibility() != View.VISIBLE) {
			passwordEdit.post(new SignInRunnable(this));
		}
	}

	/** The switch names the other input: the keypad while typing, the keyboard on the keypad. */
	public final void updateHint() {
		((android.widget.TextView) strongPasswordHint).setText(
				keypadLayout.getVisibility() == View.VISIBLE ? "abc" : "123");
	}

	/** Re-enables the sign-in button once a tap has been handled. */
	public class EnableCallback extends TimerTask {
		@Override
		public void run() {
			runOnUiThread(new SignInEnableRunnable(this, SignInActivity.this));
		}
	}

	/**
	 * The first step of a tap: the storage permission the account's data needs. The password check
	 * follows in onSyncComplete, now or when the request is answered.
	 */
	public final void signIn() {
		if (signingIn || passwordEdit.getText().length() == 0) {
			return;
		}
		signInButton.setEnabled(false);
		new Timer().schedule(new EnableCallback(), 1000);
		if (syncing || requestPermission("SignInActivity", "storage", true, PERMISSIONS,
				new SignInSyncListener(this))) {
			checkPassword();
		}
	}

	/** Opens the account the password belongs to, or counts a wrong attempt. */
	public final void checkPassword() {
		String password = passwordEdit.getText().toString();
		if (signingIn || password.length() == 0) {
			return;
		}
		// Five wrong passwords lock sign-in for an hour, as on the lock screen (LockoutActivity).
		if (SettingDatabase.getIntSetting("wrongLoginTime", this) > 4) {
			if (System.currentTimeMillis() - SettingDatabase.getLongSetting(SettingPrefs.lockTimeKey, this) <= 3600000L) {
				passwordEdit.setText("");
				AccountDialogs.showLoginFailedDialog(this,
						SettingDatabase.getBooleanSetting(SettingPrefs.hasSuperPasswordKey, this), "SignInActivity");
				return;
			}
			SettingDatabase.saveSetting("wrongLoginTime", 0, this);
		}
		ProfileRecord profile = new AccountLookup().findProfile(password);
		CryptoHelper cryptoHelper = new CryptoHelper();
		if (profile == null || !cryptoHelper.verifyPassword(password, profile.payload)) {
			handleWrongPassword();
			return;
		}
		signingIn = true;
		cryptoHelper.activateUser(profile.recordId);
		SettingPrefs.putInt2("currentUserId", profile.recordId, this);
		SettingDatabase.saveSetting("wrongLoginTime", 0, this);
		appState.isReady = true;
		AesRsaCrypto keyCrypto = new AesRsaCrypto();
		keyCrypto.clearStoredKeys(this);
		keyCrypto.initKeyStore(this);
		FileUtils.onPasswordVerified(true, password, this);
		// The main account's password is its super password too (the sign-up sets it so), kept as
		// startSession keeps it; a decoy's password is no super password (SetSuperPasswordActivity).
		if (appState.resolveUserType(profile, this) == 0) {
			AppState.deviceName = password;
		}
		accountName = appState.accountName != null ? appState.accountName : SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, this);
		SoftKeyboardUtil.hideKeyboard(this);
		loadingDialog.setCancelable(false);
		loadingDialog.show();
		// Message 2 goes on if loading the data does not report back in time.
		handler.sendEmptyMessageDelayed(2, 15000);
		new SignInInitThread(this).start();
	}

	public final void handleWrongPassword() {
		FileUtils.onPasswordVerified(false, passwordEdit.getText().toString(), this);
		passwordEdit.setText("");
		int failures = SettingDatabase.getIntSetting("wrongLoginTime", this) + 1;
		SettingDatabase.saveSetting("wrongLoginTime", failures, this);
		if (failures <= 4) {
			CustomDialog dialog = new CustomDialog(this);
			dialog.setTitle(R.string.Key_5207_login_page_warning_1_title);
			dialog.showMessage(getString(R.string.Key_5208_login_page_warning_1_content, "" + (5 - failures)));
			dialog.showSingleButton(R.string.ok, null);
			dialog.show();
		} else {
			SettingDatabase.saveSetting(SettingPrefs.lockTimeKey, System.currentTimeMillis(), this);
			AccountDialogs.showLoginFailedDialog(this,
					SettingDatabase.getBooleanSetting(SettingPrefs.hasSuperPasswordKey, this), "SignInActivity");
		}
	}

	/** Connects to the server and remembers the account signed in with. */
	public final void signInAccount(String account, String saved) {
		if (account != null && account.length() > 0 && !account.equals(saved)) {
			savedAccount = account;
			SessionState.setSignInCredentials(account, signInMode);
		}
		if (appState.isSyncDone && !appState.isBusy && appState.state == 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					IClientInstance client = Jucore.getInstance().getClientInstance();
					appState.state = 3;
					PingRespond ping = client.Ping(12000);
					if (ping.errorCode == 0) {
						appState.state = 1;
						client.Connect(ping.bestServerPing, ping.nPort);
					} else {
						appState.state = 0;
					}
				}
			}).start();
		}
	}

	public final void openMain() {
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	public final void showForgotPasswordDialog() {
		CustomDialog dialog = new CustomDialog(this);
		dialog.setTitle(R.string.Key_5210_login_page_warning_2_link);
		dialog.showMessageResource(R.string.Key_5213_forget_login_password_note);
		dialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SessionState.isSuperPasswordSession()) {
					startActivity(new Intent(SignInActivity.this, ReSetSuperPasswordFirstActivity.class));
				} else {
					Intent intent = new Intent(SignInActivity.this, ForgotMainPasswordActivity.class);
					intent.putExtra("from", "SignInActivity");
					startActivity(intent);
				}
			}
		});
		dialog.setNegativeButton(R.string.cancel, null);
		dialog.show();
	}

	// Pass-throughs for the listeners, tasks and the receiver of this screen.

	public static EditText getPasswordEdit(SignInActivity activity) {
		return activity.passwordEdit;
	}

	public static EditText getInputView(SignInActivity activity) {
		return activity.passwordEdit;
	}

	public static View getKeypadLayout(SignInActivity activity) {
		return activity.keypadLayout;
	}

	public static View getStrongPasswordHintView(SignInActivity activity) {
		return activity.strongPasswordHint;
	}

	public static Handler getHandler(SignInActivity activity) {
		return activity.handler;
	}

	public static Handler getUiHandler(SignInActivity activity) {
		return activity.handler;
	}

	public static LoadingDialog getLoadingDialog(SignInActivity activity) {
		return activity.loadingDialog;
	}

	public static AppState getAppState(SignInActivity activity) {
		return activity.appState;
	}

	public static String getSavedAccount(SignInActivity activity) {
		return activity.savedAccount;
	}

	public static String getAccountName(SignInActivity activity) {
		return activity.accountName;
	}

	public static int getSignInMode(SignInActivity activity) {
		return activity.signInMode;
	}

	public static void onSignInButtonClicked(SignInActivity activity) {
		activity.signIn();
	}

	public static void setButtonEnabled(SignInActivity activity, boolean enabled) {
		activity.signInButton.setEnabled(enabled);
	}

	/** The permission request was answered: the sign-in goes on. */
	public static void onSyncComplete(SignInActivity activity) {
		activity.checkPassword();
	}

	/** Set once the permission request has been answered, so it is not asked again. */
	public static void setSyncing(SignInActivity activity, boolean syncing) {
		activity.syncing = syncing;
	}

	public static void autoSignIn(SignInActivity activity, String account, String saved) {
		activity.signInAccount(account, saved);
	}

	public static void scheduleNextStep(SignInActivity activity) {
		activity.handler.sendEmptyMessage(3);
	}

	public static void selectItem(SignInActivity activity, int position) {
		activity.selectedItem = position;
		if (position == 0) {
			activity.signInMode = MODE_PHONE;
		} else if (position == 1) {
			activity.signInMode = MODE_EMAIL;
		}
	}

	public static boolean isPhoneSelected(SignInActivity activity) {
		return activity.selectedItem == 0;
	}

	public static boolean isEmailSelected(SignInActivity activity) {
		return activity.selectedItem == 1;
	}

	public static void showChoiceDialog(SignInActivity activity) {
		activity.helpList.setItemChecked(activity.signInMode == MODE_EMAIL ? 1 : 0, true);
		activity.showForgotPasswordDialog();
	}

	/** A private number call came in by push: the call screen asks for the password itself. */
	public static void handleIncomingPushCall(SignInActivity activity) {
		Intent intent = new Intent(activity, PrivateReceiveCallActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.putExtra("launchState", "pushCall");
		activity.startActivity(intent);
	}

	/** The super password rewrite answered: a signed-in user goes on to the main screen. */
	public static void finishSetPasswordRewrite(SignInActivity activity) {
		if (activity.signingIn && activity.appState.isInitialized) {
			activity.openMain();
		}
	}

	public static class SignInHandler extends Handler {
		public final SoftReference<SignInActivity> activityRef;

		public SignInHandler(SignInActivity activity) {
			activityRef = new SoftReference<SignInActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SignInActivity activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 1:
			case 12:
				activity.keypadLayout.setVisibility(View.GONE);
				activity.updateHint();
				activity.strongPasswordHint.setVisibility(View.VISIBLE);
				break;
			case 2:
				autoSignIn(activity, activity.accountName, activity.savedAccount);
				scheduleNextStep(activity);
				break;
			case 3:
				activity.openMain();
				break;
			case 5:
				post(new SignInInitRunnable(activity));
				break;
			case 11:
				if (!SettingDatabase.getBooleanSetting("StrongPassword", activity)) {
					activity.keypadLayout.setVisibility(View.VISIBLE);
				}
				activity.updateHint();
				break;
			default:
				break;
			}
		}
	}
}
