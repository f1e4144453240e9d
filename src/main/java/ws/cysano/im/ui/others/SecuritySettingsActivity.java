/*
 * Security settings screen: check boxes and rows that read and write the shared SecuritySettings
 * object held by AppState. onCreate builds the views, loads the settings and stored flags,
 * registers a receiver for the pin action and then applies premium and package rules to hide mode.
 * onResume pushes the stored values into the check boxes. Each check box tap toggles the box and
 * calls a save method that copies its state into settings, writes it to SettingPrefs as a string
 * and hands settings back to AppState. Some taps also reach the client instance through Jucore,
 * and numbered dialogs explain or gate the options.
 */
package ws.cysano.im.ui.others;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.core.AppState;
import app.shared.lib.core.hidden.HiddenModeHelper;
import app.profile.UserProfile;
import app.core.session.SessionState;
import app.settings.ClientInfo;
import app.settings.SecuritySettings;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.chat.emoticon.NetworkErrorHelper;
import app.ui.country.PhoneNumbers;
import app.chat.secretary.ui.SecretaryReminder;
import app.ui.dialog2.CustomDialog;
import app.ui.lock.dotlock.DotLockUtils;
import app.lock.listeners.AdvancedVersionClickListener;
import app.lock.listeners.LinkEmailClickListener;
import app.lock.listeners.NoOpClickListener;
import app.lock.listeners.PinActionReceiver;
import app.lock.listeners.SecurityOptionClickListener;
import app.lock.listeners.SuperPasswordAlertClickListener;
import app.premium.analytics.PremiumFeatureTypes;
import app.util.AppInstalledUtil;
import app.util.Logger;
import app.util.StringUtil;
import app.util.ToastUtil;

import org.json.JSONException;

import ws.cysano.im.JucoreAdp.ClientInst.IClientInstanceBase;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.ui.hidemode.HideModifyPwActivity;
import ws.cysano.im.ui.hidemode.HideSetPasswordActivity;
import ws.cysano.im.ui.login_registe.LoginFailedListActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.CMCheckBox;
import ws.cysano.sentry.R;

/**
 * initViews must run before initData, which hides a row found by initViews, and
 * updateHideModeState needs settings from initData, so the order in onCreate matters.
 */
public class SecuritySettingsActivity extends BaseActivity implements
		View.OnClickListener {
	public Button backButton;
	public TextView autoLockText;
	public RelativeLayout autoLockLayout;
	public RelativeLayout emailSetLayout;
	public RelativeLayout photoIntruderLayout;
	public RelativeLayout hideModeLayout;
	public RelativeLayout hideNumLayout;
	public RelativeLayout emailIntruderLayout;
	public TextView emailSetText;
	/**
	 * Labels for the auto-lock dialog; label i stands for the minutes in autoLockValues[i].
	 */
	public String[] autoLockTimes;
	public SecuritySettings settings;
	/**
	 * Minutes offered for auto-lock; 0 is the never choice, which refreshAutoLockText shows as the
	 * never text.
	 */
	public int[] autoLockValues;
	public CMCheckBox hideModeCheckBox;
	public CMCheckBox hideNumCheckBox;
	public CMCheckBox autoLockCheckBox;
	public CMCheckBox photoIntruderCheckBox;
	public CMCheckBox emailIntruderCheckBox;
	public CMCheckBox shakeToCloseCheckBox;
	public TextView hideOnlineInfoText;
	public TextView emailIntruderInfoText;
	public RelativeLayout hideModeCheckboxLayout;
	public TextView hideModeText;
	/**
	 * State of the hide-number option as last stored; onClick reads it before the tap to decide
	 * which way the server call goes.
	 */
	public boolean blockSearchMe;
	public RelativeLayout loginLogsLayout;

	/**
	 * Bound email from SettingDatabase, loaded in initData and reloaded after a successful email
	 * request.
	 */
	public String email;
	// Activity Request Code for email obtaining
	public final int emailRequestCode = 1;

	/**
	 * Registered in onCreate and unregistered in onDestroy; those two calls must stay paired.
	 */
	public BroadcastReceiver pinReceiver = new PinActionReceiver(this);

	/**
	 * Source of the shared settings object and the account; null until initData runs.
	 */
	public AppState settingsManager = null;
	public final int defaultRequestCode = 10;
	public RelativeLayout hideOnlineLayout;
	public CMCheckBox hideOnlineCheckBox;
	/**
	 * Set in onResume from the stored super-password flag, not from the email itself; when false
	 * the email intruder box shows the master password prompt instead of toggling.
	 */
	public boolean emailVerified;

	/**
	 * Static entry points that read this instance's settings and auto-lock values or run its
	 * auto-lock save and text refresh for a caller holding the activity.
	 */
	public static SecuritySettings accessSettings(SecuritySettingsActivity activity) {
		return activity.settings;
	}

	public static int[] accessAutoLockValues(SecuritySettingsActivity activity) {
		return activity.autoLockValues;
	}

	public static void accessSaveAutoLockTime(SecuritySettingsActivity activity) {
		activity.saveAutoLockTime();
	}

	public static void accessRefreshAutoLockText(SecuritySettingsActivity activity) {
		activity.refreshAutoLockText();
	}

	/**
	 * Copies the hide-number box into blockSearchMe and stores it under the BlockSearchMe key, so
	 * it must run after the box is toggled.
	 */
	public final void loadBlockSearchMe() {
		blockSearchMe = hideNumCheckBox.isChecked();
		SettingPrefs.putBoolean2("BlockSearchMe", blockSearchMe,
				this);
	}

	/**
	 * Stored as the text "true" or "false", like the other string settings here.
	 */
	public final void saveHideOnlineStatus() {
		settings.hideOnlineStatus = hideOnlineCheckBox.isChecked();
		SettingPrefs.putString2("securitysettings_hide_online_status",
				settings.hideOnlineStatus + "", this);
		settingsManager.setMediaHelper(settings);
	}

	/**
	 * save security settings to preferences
	 */
	public final void saveSecuritySettings() {
		// Reads the auto-lock, photo intruder and hide mode boxes; email intruder, shake-to-close
		// and hide-online are not written here and are stored only by their own tap handlers.
		settings.autoLockInBackground = autoLockCheckBox.isChecked();
		settings.photoIntruder = photoIntruderCheckBox.isChecked();
		settings.hideMode = hideModeCheckBox.isChecked();

		SettingPrefs.putString2("securitysettings_auto_lock", settings.autoLockTime
				+ "", this);

		SettingPrefs.putString2("securitysettings_auto_lock_in_background",
				settings.autoLockInBackground + "", this);

		SettingPrefs.putString2("securitysettings_photo_intruder",
				settings.photoIntruder + "", this);
		SecuritySettings.saveHideMode(settings.hideMode, this);
		settingsManager.setMediaHelper(settings);
	}

	/**
	 * Save the shake_to_close setting to the Sharepreference
	 */
	public final void saveShakeToClose() {
		// Same pattern as the other savers: box state into settings, string into prefs, settings
		// back to AppState.
		settings.shakeToClose = shakeToCloseCheckBox.isChecked();
		SettingPrefs.putString2("securitysettings_shake_to_close",
				settings.shakeToClose + "", this);
		settingsManager.setMediaHelper(settings);
	}

	/**
	 * save photo intruder settings to preferences
	 */
	public final void savePhotoIntruder() {
		// Called right after the box toggles, so isChecked already gives the new state.
		settings.photoIntruder = photoIntruderCheckBox.isChecked();
		SettingPrefs.putString2("securitysettings_photo_intruder",
				settings.photoIntruder + "", this);
		settingsManager.setMediaHelper(settings);
	}

	/**
	 * refresh the text of auto-lock
	 */
	public final void refreshAutoLockText() {
		// For example autoLockTime 5 gives "5 " plus the minute string; 0 or any negative value
		// shows the never text.
		if (settings.autoLockTime > 0) {
			String minuteStr = getResources().getString(
					R.string.settings_minute);
			autoLockText.setText(settings.autoLockTime + " " + minuteStr);
		} else {
			autoLockText.setText(R.string.notification_set_never);
		}
	}

	/**
	 * Show a dialog which reminds the user to upgrade to advanced version
	 */
	public final void showHideOnlineDialog() {
		// Not cancelable, so the user must pick upgrade or cancel; the hide-online box stays
		// unchanged either way.
		CustomDialog alertDialog = new CustomDialog(this);
		alertDialog.setTitle(R.string.secretary_hide_online_status);
		alertDialog.showMessageResource(R.string.security_hide_online_status_buy);
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton(R.string.upgrade, new AdvancedVersionClickListener(
				this));
		alertDialog.setNegativeButton(R.string.cancel, new NoOpClickListener(this));
		alertDialog.show();
	}

	public final void updateHideModeState() {
		// Hide mode is locked when the user is not premium or the premium has expired, unless the
		// account is the advanced version.
		if ((!PremiumFeatureTypes.isPremium() || PremiumFeatureTypes.isPremiumExpired())
				&& !PremiumFeatureTypes.isAdvancedVersion()) {
			// If hide mode was on, it is switched off and the hidden mode exited and reset, so a
			// lapsed premium cannot keep it.
			if (settings.hideMode) {
				// hide mode is not available, switch it off
				settings.hideMode = false;
				HiddenModeHelper modeHelper = new HiddenModeHelper();
				modeHelper.exitHiddenMode(this);
				modeHelper.resetHiddenMode(this);
				Toast.makeText(this, R.string.hiddenmode_has_off,
						Toast.LENGTH_LONG).show();
			}
			hideModeText.setTextColor(getResources().getColor(
					R.color.security_hint));
			hideModeCheckBox.setChecked(false);
			// Removing the click listener makes later taps on the box do nothing, so it stays
			// unchecked.
			hideModeCheckBox.setOnClickListener(null);
		}

		// For the vault package the hide-mode box row is shown only while hide mode is on.
		if (AppInstalledUtil.isVaultPackage(this)) {
			if (settings.hideMode) {
				hideModeCheckboxLayout.setVisibility(View.VISIBLE);
			} else {
				hideModeCheckboxLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Only the photo intruder row is hidden when no front camera is found; the email intruder row
	 * is left as it is.
	 */
	public final void updateEmailIntruderLayout() {
		if (!hasFrontCamera()) {
			photoIntruderLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Pushes settings and blockSearchMe into the boxes; called from onResume so changes made on
	 * other screens show on return.
	 */
	public final void refreshViews() {
		refreshAutoLockText();
		photoIntruderCheckBox.setChecked(settings.photoIntruder);
		hideOnlineCheckBox.setChecked(settings.hideOnlineStatus);
		autoLockCheckBox.setChecked(settings.autoLockInBackground);
		hideModeCheckBox.setChecked(settings.hideMode);
		hideNumCheckBox.setChecked(blockSearchMe);
		emailIntruderCheckBox.setChecked(settings.emailIntruder);
		shakeToCloseCheckBox.setChecked(settings.shakeToClose);
		// The hide-number row makes sense only with a phone on the account, so it is hidden when
		// phone is null.
		if (settingsManager.getAccount().phone == null) {
			hideNumLayout.setVisibility(View.GONE);
		} else {
			hideNumLayout.setVisibility(View.VISIBLE);
		}
		// The row for changing the hide mode password is shown only while hide mode is on and lock
		// is not supported.
		if (settings.hideMode && !AppInstalledUtil.isLockSupported(this)) {
			hideModeLayout.setVisibility(RelativeLayout.VISIBLE);
		} else {
			hideModeLayout.setVisibility(RelativeLayout.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the email request with RESULT_OK reloads the email; other results keep the old
		// value.
		if ((requestCode == emailRequestCode)
				&& (Activity.RESULT_OK == resultCode)) {
			// email has been set successfully
			email = SettingDatabase.getSetting(SettingPrefs.bindedEmailKey,
					this);
		}
	}

	@Override
	public void onClick(View v) {
		// Check boxes register this listener, so each box case toggles the box itself before
		// saving.
		int id = v.getId();
		switch (id) {
		case R.id.usage_login_logs_intruder_relativelayout:
			Intent loginLogsIntent = new Intent(this, LoginFailedListActivity.class);
			startActivity(loginLogsIntent);
			break;
		case R.id.security_settings_top_back_button:
			// Back saves all main options first, so the latest box states are stored before the
			// screen closes.
			saveSecuritySettings();
			updateLockTimeout();
			finish();
			break;

		case R.id.security_settings_hidemode_relativelayout:
			// enter the activity of modify hide mode password
			Intent intent = new Intent();
			intent.setClass(this, HideModifyPwActivity.class);
			startActivity(intent);
			break;

		case R.id.security_settings_autolock_relativelayout:
			// Opens the auto-lock time choice; the chosen value is saved through the dialog
			// listener.
			showSettingDialog(2);
			break;

		case R.id.security_settings_photo_intruder_checkbox:
			((CMCheckBox) v).toggle();
			// Toggled just before, so savePhotoIntruder stores the new state.
			savePhotoIntruder();
			break;

		case R.id.security_settings_shake_to_close_checkbox:
			((CMCheckBox) v).toggle();
			saveShakeToClose();
			break;
		case R.id.security_settings_emailset_relativelayout:
			Intent intentEmail = new Intent(this, EmailSetActivity.class);
			startActivity(intentEmail);
			break;

		case R.id.security_settings_autolock_checkbox_checkbox:
			((CMCheckBox) v).toggle();
			// Stores the new auto-lock state, then notifies SecretaryReminder.
			saveAutoLockInBackground();
			SecretaryReminder.enableAutoLockScreen();
			break;

		case R.id.security_settings_hidemode_checkbox_checkbox:
			((CMCheckBox) v).toggle();
			// refresh the hide mode layout or load hide mode set password Act
			boolean checked = hideModeCheckBox.isChecked();
			// Turning hide mode off is handled fully in setHideModeEnabled; turning it on only
			// opens the password screen, where setup continues.
			setHideModeEnabled(checked);
			if (checked) {
				// Reuses the intent local declared in the hide-mode row case; all cases of a
				// switch share one scope.
				intent = new Intent(this, HideSetPasswordActivity.class);
				startActivity(intent);
			}
			break;

		case R.id.security_settings_email_intruder_checkbox:
			// Three outcomes: no super password shows dialog 6; an active session with no bound
			// email shows dialog 10; only otherwise does the box toggle and save.
			if (!emailVerified) {
				showSettingDialog(6);
			} else if (SessionState.isActive()&&StringUtil.isEmpty(email)) {
				showSettingDialog(10);
			} else {
				((CMCheckBox) v).toggle();
				saveEmailIntruder();
			}
			break;

		case R.id.security_settings_hidenum_checkbox_checkbox:
			((CMCheckBox) v).toggle();
			IClientInstanceBase clientInstance = Jucore.getInstance()
					.getClientInstance();
			// blockSearchMe still holds the state before this tap: if it was off, the server is
			// told to block search and dialog 4 explains; if on, the block is lifted and dialog 5
			// shows the number.
			if (!blockSearchMe) {
				// use blocksearhme
				clientInstance.BlockSearchMe(0L, 0, true);
				// give a alert dialog
				showSettingDialog(4);
			} else {
				// use blocksearhme
				clientInstance.BlockSearchMe(0L, 0, false);
				// give a alert dialog
				showSettingDialog(5);
			}
			// Stores the new box state so the next tap reverses the server call.
			loadBlockSearchMe();
			break;

		case R.id.security_settings_hide_online_checkbox:
			// With no network the tap returns without toggling; with network a non-advanced
			// account gets the upgrade dialog and the box stays unchanged.
			if (NetworkErrorHelper.checkNetwork(this)) {
				// If the account is not advanced version, offer the upgrade
				if (!PremiumFeatureTypes.isAdvancedVersion()) {
					showHideOnlineDialog();
					return;
				}
			} else {
				return;
			}
			((CMCheckBox) v).toggle();
			// Saves the new state before building the presence info, so the info can reflect it.
			saveHideOnlineStatus();

			ClientInfo clientInfo = new ClientInfo();
			// If building the JSON fails, info stays empty and the presence call still goes out
			// with it.
			String info = "";
			try {
				info = clientInfo.buildInfoJson();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// set presence
			Jucore.getInstance().getClientInstance()
					.SetPresence(2, info);
			// Logs the info that was sent, which may be empty.
			Logger.info("SecuritySettingsActivity", "SetPresence: " + info.toString());
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.security_settings);

		initViews();
		initData();
		registerPinReceiver();
		updateHideModeState();

		// Runs after the views and settings are ready.
		DotLockUtils.checkDotLock(this, 255, 15);
	}

	@Override
	public void onDestroy() {
		// Unregisters before the base teardown; onCreate registers the receiver every time, so
		// this call always has a match.
		unregisterReceiver(pinReceiver);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		UserProfile account = settingsManager.getAccount();
		
		// Reloaded on every resume, so setting a super password elsewhere takes effect on return.
		emailVerified = SettingDatabase.getBooleanSetting(SettingPrefs.hasSuperPasswordKey, this);
		
		// Only the empty case sets the text; a set email leaves whatever the layout shows.
		if (StringUtil.isEmpty(account.email)) {
			emailSetText
					.setText((R.string.security_settings_email_unsettled));
		}
		refreshViews();
	}

	/**
	 * View initialization
	 */
	public final void initViews() {
		// Rows with their own screens or dialogs get this listener; the info rows and the
		// hide-number and photo intruder rows do not.
		loginLogsLayout= (RelativeLayout) findViewById(R.id.usage_login_logs_intruder_relativelayout);
		loginLogsLayout.setOnClickListener(this);
				
		backButton = (Button) findViewById(R.id.security_settings_top_back_button);
		backButton.setOnClickListener(this);

		hideModeLayout = (RelativeLayout) findViewById(R.id.security_settings_hidemode_relativelayout);
		hideModeLayout.setOnClickListener(this);

		autoLockText = (TextView) findViewById(R.id.security_settings_autolock_2minutes_textview);

		autoLockLayout = (RelativeLayout) findViewById(R.id.security_settings_autolock_relativelayout);
		autoLockLayout.setOnClickListener(this);

		emailSetLayout = (RelativeLayout) findViewById(R.id.security_settings_emailset_relativelayout);
		emailSetLayout.setOnClickListener(this);

		emailSetText = (TextView) findViewById(R.id.security_settings_emailset_setting_textview);

		autoLockCheckBox = (CMCheckBox) findViewById(R.id.security_settings_autolock_checkbox_checkbox);
		autoLockCheckBox.setOnClickListener(this);

		photoIntruderCheckBox = (CMCheckBox) findViewById(R.id.security_settings_photo_intruder_checkbox);
		photoIntruderCheckBox.setOnClickListener(this);

		emailIntruderCheckBox = (CMCheckBox) findViewById(R.id.security_settings_email_intruder_checkbox);
		emailIntruderCheckBox.setOnClickListener(this);

		shakeToCloseCheckBox = (CMCheckBox) findViewById(R.id.security_settings_shake_to_close_checkbox);
		shakeToCloseCheckBox.setOnClickListener(this);
		hideModeCheckBox = (CMCheckBox) findViewById(R.id.security_settings_hidemode_checkbox_checkbox);
		hideModeCheckBox.setOnClickListener(this);

		hideNumCheckBox = (CMCheckBox) findViewById(R.id.security_settings_hidenum_checkbox_checkbox);
		hideNumCheckBox.setOnClickListener(this);

		hideNumLayout = (RelativeLayout) findViewById(R.id.security_settings_hidenum_checkbox_relativelayout);
		photoIntruderLayout = (RelativeLayout) findViewById(R.id.security_settings_photo_intruder_relativelayout);

		hideModeText = (TextView) findViewById(R.id.security_settings_hidemode_checkbox_textview);

		hideModeCheckboxLayout = (RelativeLayout) findViewById(R.id.security_settings_hidemode_checkbox_relativelayout);

		hideOnlineCheckBox = (CMCheckBox) findViewById(R.id.security_settings_hide_online_checkbox);
		hideOnlineCheckBox.setOnClickListener(this);

		hideOnlineInfoText = (TextView) findViewById(R.id.security_settings_hide_online_info_textview);
		emailIntruderInfoText = (TextView) findViewById(R.id.security_settings_email_intruder_info_textview);

		emailIntruderLayout = (RelativeLayout) findViewById(R.id.security_settings_email_intruder_relativelayout);
		hideOnlineLayout = (RelativeLayout) findViewById(R.id.security_settings_hide_online_relativelayout);

		updateEmailIntruderLayout();

		// The vault package hides the hide-online, email intruder and hide-number options with
		// their info texts.
		if (AppInstalledUtil.isVaultPackage(this)) {
			hideOnlineInfoText.setVisibility(View.GONE);
			emailIntruderInfoText.setVisibility(View.GONE);
			emailIntruderLayout.setVisibility(View.GONE);
			hideNumLayout.setVisibility(View.GONE);
			hideOnlineLayout.setVisibility(View.GONE);
		}

		// Where lock is supported, both hide mode rows are hidden; refreshViews applies the same
		// rule to the password row again.
		if (AppInstalledUtil.isLockSupported(this)) {
			hideModeCheckboxLayout.setVisibility(View.GONE);
			hideModeLayout.setVisibility(View.GONE);
		}
		// hide auto lock layout
		hideExtraViews();
	}

	/**
	 * Always hides the auto-lock row and related views; findViewById returns null when an id is
	 * not in the layout, so those lookups are checked.
	 */
	public final void hideExtraViews() {
		autoLockLayout.setVisibility(View.GONE);
		View line = findViewById(R.id.line_security_setting);
		if (line != null) {
			line.setVisibility(View.GONE);
		}

		View checkBox = findViewById(R.id.security_settings_autolock_checkbox_relativelayout);
		if (checkBox != null) {
			checkBox.setVisibility(View.GONE);
		}

		View textView = findViewById(R.id.security_settings_autolock_info_textview);
		if (textView != null) {
			textView.setVisibility(View.GONE);
		}
	}

	/**
	 * Data initialization
	 */
	public final void initData() {
		// Must run before onResume, which reads the account from settingsManager.
		settingsManager = AppState.getInstance(this);
		settings = settingsManager.getHelper();
		// Must stay parallel to the setting_auto_lock_time array; the auto-lock dialog indexes
		// this array with positions of that one, so the string array may not be longer.
		autoLockValues = new int[] { 2, 3, 5, 10, 0 };
		autoLockTimes = getResources().getStringArray(
				R.array.setting_auto_lock_time);

		blockSearchMe = SettingPrefs.getBoolean2("BlockSearchMe",
				this);

		// Hides the hide-mode box row for the cmn package, after initViews has found it.
		if (AppInstalledUtil.isCmnPackage(this)) {
			hideModeCheckboxLayout.setVisibility(View.GONE);
		}
		email = SettingDatabase
				.getSetting(SettingPrefs.bindedEmailKey, this);
	}

	public final void registerPinReceiver() {
		// register broadcast receiver for the pin action
		IntentFilter intentFilter = new IntentFilter("ws.cysano.im.model.constant.ACTION_PIN");
		registerReceiver(pinReceiver, intentFilter);
	}

	/**
	 * Check if device has front camera
	 */
	public final boolean hasFrontCamera() {
		// One CameraInfo is reused and filled on each pass of the loop.
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int cameraCount = Camera.getNumberOfCameras();
		// Returns true at the first front-facing camera; with no cameras the loop is skipped and
		// the result is false.
		for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
			try {
				Camera.getCameraInfo(camIdx, cameraInfo);
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					return true;
				}
			} catch (RuntimeException e) {
				// A failed lookup is logged and ends the search, so the result is false unless a
				// front camera was already found.
				Logger.error("SecuritySettingsActivity", e.getMessage());
				break;
			}
		}
		return false;
	}

	/**
	 * Persists auto-lock on/off option state
	 */
	public final void saveAutoLockInBackground() {
		// Called after the box toggles, so this stores the new state.
		settings.autoLockInBackground = autoLockCheckBox.isChecked();
		SettingPrefs.putString2("securitysettings_auto_lock_in_background",
				settings.autoLockInBackground + "", this);
		settingsManager.setMediaHelper(settings);
	}

	/**
	 * Persist the current auto lock time
	 */
	public final void saveAutoLockTime() {
		// Reads no box: the caller must set settings.autoLockTime before calling, then the lock
		// timeout is updated.
		SettingPrefs.putString2("securitysettings_auto_lock", settings.autoLockTime
				+ "", this);
		settingsManager.setMediaHelper(settings);
		updateLockTimeout();
	}

	/**
	 * Persist email intruder option state
	 */
	public final void saveEmailIntruder() {
		// Called only after the super password and email checks in onClick have passed.
		settings.emailIntruder = emailIntruderCheckBox.isChecked();
		SettingPrefs.putString2("securitysettings_email_intruder",
				settings.emailIntruder + "", this);
		settingsManager.setMediaHelper(settings);
	}

	/**
	 * save hide mode settings to preferences
	 */
	public final void setHideModeEnabled(boolean hideModeEnabled) {
		// Only the off case does anything: hidden mode is exited and reset, the flag saved, and
		// the password row hidden; true is ignored here.
		if (!hideModeEnabled) {
			settings.hideMode = hideModeEnabled;
			HiddenModeHelper modeHelper = new HiddenModeHelper();
			modeHelper.exitHiddenMode(this);
			modeHelper.resetHiddenMode(this);
			SecuritySettings.saveHideMode(hideModeEnabled, this);
			settingsManager.setMediaHelper(settings);
			ToastUtil.showToast(this, R.string.hiddenmode_has_off);
			hideModeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles ids 2, 4, 5, 6 and 10; any other id shows nothing.
	 */
	public void showSettingDialog(int id) {
		// auto lock time alert
		if (id == 2) {
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.sexlist, null);

			AlertDialog dialog;
			// Stays 0 when the stored time matches no value, so the first choice is preselected.
			int index = 0;

			// Find index of current auto-lock time
			for (int i = 0; i < autoLockTimes.length; i++) {
				// For example autoLockTime 5 matches autoLockValues[2], so the third label is
				// preselected.
				if (settings.autoLockTime == autoLockValues[i]) {
					index = i;
					break;
				}
			}

			dialog = new AlertDialog.Builder(this)
					.setTitle(
							getResources()
									.getString(
											R.string.security_settings_autolock_dialog_title))
					.setSingleChoiceItems(autoLockTimes, index,
							new SecurityOptionClickListener(this))
					.setNegativeButton(R.string.cancel, null).show();
			// The view is set after show(), so it is applied to a dialog already on screen.
			dialog.setView(view, 0, 0, 0, 0);
		} else if (id == 4) {
			CustomDialog builder = new CustomDialog(this);
			builder.setTitle(R.string.security_settings_hide_mynumber);
			builder.showMessageResource(R.string.security_settings_hide_mynumber_tip);
			builder.showSingleButton(R.string.ok, null);
			builder.show();
		} else if (id == 5) {
			// Dialog 5 shows only when the account exists; otherwise the hide-number tap gives no
			// message.
			UserProfile userProfile = settingsManager.getAccount();
			if (userProfile != null) {
				// Joins the country phone code and the number, then formats them for the warning
				// text.
				String phoneNumber = userProfile.addressLocale.phoneCode
						+ userProfile.phone;
				phoneNumber = PhoneNumbers.formatNumber(phoneNumber);
				CustomDialog builder = new CustomDialog(this);
				builder.setTitle(R.string.warning);
				builder.showMessage(getResources()
						.getString(
								R.string.security_settings_hide_mynumber_off_tip,
								phoneNumber));
				builder.showSingleButton(R.string.ok, null);
				builder.show();
			}
		} else if (id == 6) {
			CustomDialog builder = new CustomDialog(this);
			builder.setTitle(R.string.tip);
			builder.showMessageResource(R.string.Key_5100_please_set_master_password_warning);
			builder.setNegativeButton(R.string.cancel, null);
			// The listener gets the dialog as well as the activity.
			builder.setPositiveButton(R.string.secretary_button_enable_now,new SuperPasswordAlertClickListener(this, builder));
			builder.show();
		} else if (id==10) {
			// Shown when the session is active but no email is bound; OK goes through
			// LinkEmailClickListener.
			CustomDialog builder = new CustomDialog(this);
			builder.setTitleText(getString(R.string.info));
			builder.showMessage(getString(R.string.Key_5112_account_recover_warning_1));
			builder.setPositiveButton(R.string.ok, new LinkEmailClickListener(this));
			builder.setNegativeButton(R.string.cancel, null);
			builder.show();
		}
	}

}
