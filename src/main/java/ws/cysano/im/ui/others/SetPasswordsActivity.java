/*
 * Lets the user open the main-password, decoy-password and pattern-lock screens, and deactivate or
 * reactivate the account. onCreate binds the views and registers a receiver for the deactivation
 * broadcast. Each onResume rebuilds the state from AppState and registers a core instance callback
 * that posts to the shared handler; onPause unregisters it. Deactivation runs startDeactivate,
 * then the confirm dialog from showMoveDialog(3). Outside listener, handler and receiver classes
 * reach back through the static accessors and startMoveService, which starts CMCoreService.
 * finishDeactivate then tears down the session and routes to sign-in or welcome, depending on how
 * many groups exist.
 */
package ws.cysano.im.ui.others;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.util.ArrayList;

import app.telvivex.db.AlbumDataTableOperation;
import app.telvivex.db.RecordDao;
import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.db.SettingPrefs;
import app.profile.UserProfile;
import app.core.AppState;
import app.core.ActivityStack;
import app.ui.dialog2.CustomDialog;
import app.lock.listeners.SetPasswordsHandler;
import app.lock.listeners.DeactivateReceiver;
import app.lock.listeners.WebViewClickListener;
import app.lock.listeners.NewPasswordClickListener;
import app.lock.listeners.ClearDataClickListener;
import app.lock.listeners.SendMessageClickListener;
import app.lock.listeners.PasswordModeClickListener;
import app.lock.listeners.PasswordEnableClickListener;
import app.base.im.ui.listeners.HideAlbumClickListener;
import app.base.im.ui.listeners.ConfirmAlbumClickListener;
import app.premium.analytics.PremiumFeatureTypes;
import app.model.net.AppPaths;
import app.broadcast.BroadcastActions;
import app.broadcast.AccountReset;
import app.util.DateTextUtil;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.ClickGuard;
import app.util.FileUtils;
import app.util.AppInstalledUtil;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.CbImplement.vault.MyVaultClientInstCallback;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.ui.graphical_psw.SetLockActivity;
import ws.cysano.im.ui.graphical_psw.vault.VaultSetLockActivity;
import ws.cysano.im.ui.login_registe.ReActivateActivity;
import ws.cysano.im.ui.login_registe.SignInActivity;
import ws.cysano.im.ui.login_registe.WelcomeActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * 设置密码界面
 */
public class SetPasswordsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Filled by loadAlbums from authority types "1" and "4" together, and handed to AccountReset
	 * when the move service starts.
	 */
	public ArrayList<AlbumData> albums;
	public Button backButton;
	public Button deactivateButton;
	public UserProfile user;
	public AppState appState;
	public int albumCount;
	/**
	 * The same handler is given to the core instance callback in onResume and to
	 * AccountReset.uiHandler in startMoveService, so both report to one place.
	 */
	public Handler handler = new SetPasswordsHandler(this);
	/**
	 * Created in startDeactivate, or lazily in startMoveService; finishDeactivate dismisses it
	 * without a null check, so one of those must have run first.
	 */
	public LoadingDialog progressDialog;
	/**
	 * Read from the user in refreshState; on a deactivate tap, true routes to reactivation and
	 * false to deactivation.
	 */
	public boolean deactivated;
	public RelativeLayout mainPasswordLayout;
	public RelativeLayout decoyPasswordLayout;
	public RelativeLayout dotLockLayout;
	public TextView deactivateTipView;
	/**
	 * Together with contactsVisible, combined by computeMoveFlags into the move type.
	 */
	public boolean albumsVisible;
	public boolean contactsVisible;
	/**
	 * Value 1 hides the decoy-password row; any other value hides the deactivate button instead.
	 */
	public int decoyState;
	public Jucore core;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only receives while the activity
	 * exists.
	 */
	public BroadcastReceiver receiver = new DeactivateReceiver(this);

	/**
	 * This method and the static ones below give outside classes read and write access to this
	 * activity's fields and steps; each setter returns the value it stored.
	 */
	public static boolean setDeactivated(SetPasswordsActivity activity, boolean deactivated) {
		activity.deactivated = deactivated;
		return deactivated;
	}

	public static int getMoveFlags(SetPasswordsActivity activity) {
		return activity.computeMoveFlags();
	}

	public static Handler getHandler(SetPasswordsActivity activity) {
		return activity.handler;
	}

	public static int getAlbumCount(SetPasswordsActivity activity) {
		return activity.albumCount;
	}

	public static LoadingDialog getProgressDialog(SetPasswordsActivity activity) {
		return activity.progressDialog;
	}

	public static void callFinishDeactivate(SetPasswordsActivity activity) {
		activity.finishDeactivate();
	}

	public static AppState getAppState(SetPasswordsActivity activity) {
		return activity.appState;
	}

	public static UserProfile getUser(SetPasswordsActivity activity) {
		return activity.user;
	}

	public static boolean setAlbumsVisible(SetPasswordsActivity activity, boolean albumsVisible) {
		activity.albumsVisible = albumsVisible;
		return albumsVisible;
	}

	public static boolean setContactsVisible(SetPasswordsActivity activity, boolean contactsVisible) {
		activity.contactsVisible = contactsVisible;
		return contactsVisible;
	}

	public static void callStartMoveService(SetPasswordsActivity activity, int moveType) {
		activity.startMoveService(moveType);
	}

	public static void callSetDeactivateText(SetPasswordsActivity activity, long deactivateId) {
		activity.setDeactivateText(deactivateId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.set_passwords_top_back_button:
				finish();
				break;
			case R.id.setting_deactivate_button:
				// A tap that isFastClick reports as too quick is dropped, so a double tap cannot
				// start deactivation twice.
				if (!ClickGuard.isFastClick()) {
					if (deactivated) {
						startReActivate(user.getDeactivateUserId(this));
					} else {
						startDeactivate();
					}
				}
				break;
			case R.id.set_passwords_mainpassword_relativelayout:
				startActivity(new Intent(SetPasswordsActivity.this, PasswordActivity.class));
				break;
			case R.id.set_passwords_decoypassword_relativelayout:
				// The first tap ever shows an explanatory dialog, and later taps open
				// NewPasswordActivity directly; isFirstDecoyClick records the first tap.
				if (isFirstDecoyClick()) {
					CustomDialog messageDialog = new CustomDialog(this);
					messageDialog.setTitle(R.string.set_password_decoy_password_dialog);
					messageDialog.showMessageResource(R.string.set_password_decoy_password_dialog_content);
					messageDialog.setPositiveButton(R.string.ok, new NewPasswordClickListener(this));
					messageDialog.setNegativeButton(R.string.help_setting,
							new WebViewClickListener(this));
					messageDialog.show();
				} else {
					startActivity(new Intent(SetPasswordsActivity.this, NewPasswordActivity.class));
				}
				break;
			case R.id.set_dot_lock_relativelayout:
				// The vault package variant uses its own lock screen, matching the callback choice
				// in onResume.
				if (AppInstalledUtil.isVaultPackage(SetPasswordsActivity.this)) {
					startActivity(new Intent(SetPasswordsActivity.this, VaultSetLockActivity.class));
				} else {
					startActivity(new Intent(SetPasswordsActivity.this, SetLockActivity.class));
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*
		* It is necessary to inform the system or rom before you call {@link Activity#setContentView(View)},
		 * or throw {@link AndroidRuntimeException} on some roms.
		 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_passwords);
		// Kept so onResume and onPause register and unregister callbacks on the same core
		// instance.
		core = Jucore.getInstance();
		initViews();
		IntentFilter intentFilter = new IntentFilter(BroadcastActions.actionBeDeactivated);
		registerReceiver(receiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(receiver);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so a callback is held only while the screen is
		// in front.
		core.unRegistInstCallback();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so changes made in the password screens opened from here show up
		// on return.
		refreshState();

		if (AppInstalledUtil.isVaultPackage(SetPasswordsActivity.this)) {
			MyVaultClientInstCallback vaultCallback = new MyVaultClientInstCallback(this);
			vaultCallback.registHandler(handler);
			core.registInstCallback(vaultCallback);
		} else {
			MyClientInstCallback myClientInstCallback = new MyClientInstCallback(this);
			myClientInstCallback.registHandler(handler);
			core.registInstCallback(myClientInstCallback);
		}
	}


	public final void startDeactivate() {
		// Both flags start false, so computeMoveFlags yields 0 unless a later dialog step sets
		// them.
		contactsVisible = false;
		albumsVisible = false;
		progressDialog = new LoadingDialog(this);
		progressDialog.setCancelable(false);
		// Turn 3 is the deactivation confirmation, whose OK button carries
		// SendMessageClickListener.
		showMoveDialog(3);
	}

	public final void finishDeactivate() {
		progressDialog.dismiss();
		NotificationManager notifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification posted with id 0.
		notifyMgr.cancel(0);
		Intent stopCMServiceIntent = new Intent();
		stopCMServiceIntent.setClass(this, CMCoreService.class);
		stopService(stopCMServiceIntent);
		// Captured before the teardown below, so the branch reflects the group count before any
		// data is cleared.
		int groupCount = appState.getGroupManager().size();
		appState.isInitialized=false;
		// Closes every tracked activity before the next screen starts, so the user cannot navigate
		// back into the old session.
		ActivityStack.getInstance().finishAll();
		Intent intent;
		// With groups left, only cleanAllData(false) runs and the user goes to sign-in; with none,
		// the data directory is deleted, cleanAllData(true) runs, the client disconnects, and the
		// welcome screen opens.
		if (groupCount > 0) {
			appState.cleanAllData(false);
			Logger.info("wluotest", "SetPasswordsActivity-deactivateOver");
			intent = new Intent(this, SignInActivity.class);
		} else {
			Logger.info("wluotest", "SetPasswordsActivity-deactivateOver");
			FileUtils.deleteRecursively(AppPaths.appDataDir);
			appState.cleanAllData(true);
			Crashlytics.log("SetPasswordsActivity Disconnect");
			Jucore.getInstance().getClientInstance().Disconnect();
			intent = new Intent(this, WelcomeActivity.class);
		}
		startActivity(intent);
	}

	public final void initViews() {
		backButton = (Button) findViewById(R.id.set_passwords_top_back_button);
		backButton.setOnClickListener(this);

		mainPasswordLayout = (RelativeLayout) findViewById(R.id.set_passwords_mainpassword_relativelayout);
		mainPasswordLayout.setOnClickListener(this);

		decoyPasswordLayout = (RelativeLayout) findViewById(R.id.set_passwords_decoypassword_relativelayout);
		decoyPasswordLayout.setOnClickListener(this);

		dotLockLayout = (RelativeLayout) findViewById(R.id.set_dot_lock_relativelayout);
		dotLockLayout.setOnClickListener(this);
		deactivateButton = (Button) findViewById(R.id.setting_deactivate_button);
		deactivateButton.setOnClickListener(this);
		deactivateTipView = (TextView) findViewById(R.id.set_passwords_deactivate_tip_textview);
	}

	/**
	 * Contacts count as 1 and albums as 2, added together. For example, albums visible with
	 * contacts hidden gives 2, and both visible gives 3.
	 */
	public final int computeMoveFlags() {
		if (albumsVisible && contactsVisible) {
			return 3;
		} else if (albumsVisible) {
			return 2;
		} else if (contactsVisible) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Order matters here. The reactivation label is set first, and with more than one group the
	 * delete label overwrites it. After that, one group hides the button and tip, and a decoyState
	 * other than 1 hides the button, so it shows only for decoyState 1 with a group count other
	 * than 1.
	 */
	public final void refreshState() {
		appState = AppState.getInstance(this);
		user = appState.getAccount();

		decoyState = appState.resolveUserType(appState.getCurrentUser(), this);
		deactivated = user.getDeactivated(this);
		if (deactivated) {
			deactivateButton.setText(R.string.friend_deactivated_activation);
		}

		int groupCount = appState.getGroupManager().size();
		if (groupCount > 1) {
			deactivateButton.setText(R.string.settings_delete_pw);
		}
		// Needs appState assigned above, since loadAlbums reads the user id and group manager from
		// it.
		loadAlbums();
		if (groupCount == 1) {
			deactivateButton.setVisibility(View.GONE);
			deactivateTipView.setVisibility(View.GONE);
		}
		if (decoyState == 1) {
			decoyPasswordLayout.setVisibility(View.GONE);
		} else {
			deactivateButton.setVisibility(View.GONE);
		}
	}

	public final void setDeactivateText(long deactivateId) {
		deactivateButton.setText(R.string.friend_deactivated_activation);
	}

	/**
	 * Disables the deactivate button when the user still owns anything the checks find: albums of
	 * either type, .manifest files, records, an active phone number, or a locked premium feature
	 * with exactly one group. For example, zero albums but one .manifest file still disables it.
	 */
	public final void loadAlbums() {
		int userId = appState.getUserId();
		int groupCount = appState.getGroupManager().size();

		// The numeric user id is turned into a string by concatenation, as the table lookup takes
		// string keys.
		albums = AlbumDataTableOperation.getAlbumDataListByAuthorityAndType(userId + "",
				"1", this);
		albums.addAll(AlbumDataTableOperation.getAlbumDataListByAuthorityAndType(userId + "",
				"4", this));
		albumCount = albums.size();
		int manifestCount = FileUtils.countFiles(new File(AppPaths.manifestDir),
				".manifest");
		int recordCount = RecordDao.countRecords(String.valueOf(userId), this);
		boolean hasPremiumNumber = TelviVexTableOperation.hasActivePhoneNumber(String
				.valueOf(userId));
		if (albumCount > 0 || manifestCount > 0 || recordCount > 0
				|| (PremiumFeatureTypes.isFeatureLocked() && groupCount == 1)
				|| hasPremiumNumber) {
			deactivateButton.setClickable(false);
			deactivateButton.setBackgroundResource(R.drawable.button_delete_no);
		}
	}

	/**
	 * Sends the current user's own id as myUserId, the deactivated id passed in as
	 * beDeactivateUserId, and activate=true.
	 */
	public final void startReActivate(final long userId) {
		Intent intent = new Intent(this, ReActivateActivity.class);
		Bundle bundle = new Bundle();
		bundle.putLong("myUserId", user.userId);
		bundle.putLong("beDeactivateUserId", userId);
		bundle.putBoolean("activate", true);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * The flag is stored as a string. An empty value means no tap so far, so "false" is written
	 * and true is returned. Any stored value goes through Boolean.valueOf, which gives true only
	 * for "true" in any case. The first call therefore returns true and later calls return false.
	 */
	public final boolean isFirstDecoyClick() {
		String data = SettingPrefs.getString2("first_click_set_decoy_password", this);
		if (!DateTextUtil.isEmpty(data)) {
			return Boolean.valueOf(data);
		}
		SettingPrefs.putString2("first_click_set_decoy_password", "false", this);
		return true;
	}


	/**
	 * Builds a fresh dialog for turns 1, 3, 4, 5 and 7; any other turn shows nothing.
	 */
	public void showMoveDialog(int turn) {
		CustomDialog messageDialog;
		switch (turn) {
			case 1:
				messageDialog = new CustomDialog(this);
				messageDialog.setTitle(R.string.loginfailedlist_activity_dialog_clean_title);
				messageDialog.showMessageResource(R.string.loginfailedlist_activity_dialog_clean_message);
				messageDialog.setPositiveButton(R.string.loginfailedlist_activity_dialog_clean_ok, new ClearDataClickListener(this));
				messageDialog.setNegativeButton(R.string.loginfailedlist_activity_dialog_clean_cancel, null);
				messageDialog.show();
				break;
			case 7:
				messageDialog = new CustomDialog(this);
				messageDialog.setTitle(R.string.warning);
				messageDialog.showMessageResource(R.string.more_activity_deactivate_private_msg);
				messageDialog.showSingleButton(R.string.ok, null);
				messageDialog.show();
				break;
			case 3:
				messageDialog = new CustomDialog(this);
				messageDialog.setTitle(R.string.more_activity_rate_tip);
				messageDialog.showMessageResource(R.string.more_activity_deactivate_msg);
				// Cancel sits on the positive button and just closes; OK sits on the negative
				// button and proceeds with SendMessageClickListener.
				messageDialog.setPositiveButton(R.string.cancel, null);
				messageDialog.setNegativeButton(R.string.ok, new SendMessageClickListener(this));
				messageDialog.show();
				break;
			case 4:
				messageDialog = new CustomDialog(this);
				messageDialog.setTitle(R.string.more_activity_deactivate_move_visible_contacts_title);
				messageDialog.showMessageResource(R.string.more_activity_deactivate_move_visible_contacts_msg);
				messageDialog.setNegativeButton(R.string.no, new PasswordModeClickListener(this));
				messageDialog.setPositiveButton(R.string.yes, new PasswordEnableClickListener(this));
				messageDialog.show();
				break;
			case 5:
				messageDialog = new CustomDialog(this);
				messageDialog.setTitle(R.string.more_activity_deactivate_move_visible_album_title);
				messageDialog.showMessageResource(R.string.more_activity_deactivate_move_visible_album_msg);
				messageDialog.setNegativeButton(R.string.cancel, new HideAlbumClickListener(this));
				messageDialog.setPositiveButton(R.string.ok, new ConfirmAlbumClickListener(this));
				messageDialog.show();
				break;
		}
	}

	/**
	 * Reuses the dialog from startDeactivate when present. The UI handler and album list are
	 * published on AccountReset's static fields before the service starts, so they are in place
	 * when it runs. moveType comes from computeMoveFlags, and service_access is 2.
	 */
	public final void startMoveService(int moveType) {
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(this);
			progressDialog.setCancelable(false);
		}
		progressDialog.show();

		appState.isReady = false;
		appState.isVerified = false;
		AccountReset.uiHandler = handler;
		AccountReset.albums = this.albums;
		Intent startCMCoreService = new Intent(this, CMCoreService.class);
		startCMCoreService.putExtra("moveType", moveType);
		startCMCoreService.putExtra("service_access", 2);
		startService(startCMCoreService);
	}
}
