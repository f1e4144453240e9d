/*
 * Runs the client's first screen. On each resume it either forwards the user to sign-in, a news
 * list, a password screen or a restore screen, or it leaves the welcome page up for a new
 * registration. onCreate runs the device, storage and consent checks, the native Jucore setup and
 * the core service start. onResume registers the email receiver and an instance callback that
 * posts connection results into WelcomeHandler, and onPause removes both. Sign-up runs
 * proceedRegistration and then connectToServer, and a connection message with code 100000 leads to
 * openSetupPassword. Failures raise failCount, which picks the status dialog, and the static
 * invoke and get methods let listener and callback classes call into the activity.
 */
package ws.cysano.im.ui.login_registe;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import app.analytics.AnalyticsTracker;
import app.analytics.GaReporter;
import app.telvivex.db.AccountApi;
import app.telvivex.db.DatabaseUtil;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.ffmpeg.FfmpegUtil;
import app.core.ActivityCollector;
import app.core.ActivityStack;
import app.core.AppDefender;
import app.core.AppState;
import app.core.ConnectionMonitor;
import app.model.net.AppPaths;
import app.model.net.CookieKeys;
import app.guide.ConsentDialog;
import app.guide.ConsentManager;
import app.core.callback.CryptoHelper;
import app.upload.MessageDispatcher;
import app.core.base.model.messaging.cache.MessageIdCache;
import app.core.base.model.session.StateCleaner;
import app.broadcast.NetworkManager;
import app.syvevia.ui.SyveViaUtils;
import app.core.base.ui.rss.news.RssLaunchKeys;
import app.rss.launcher.RssNewsIntents;
import app.ui.dialog2.CustomDialog;
import app.login.listeners.IpCheckThread;
import app.login.listeners.WelcomeClickListener;
import app.login.listeners.WelcomeFirstClickListener;
import app.login.listeners.WelcomeSecondClickListener;
import app.login.listeners.WelcomeThirdClickListener;
import app.login.listeners.WelcomeCheckClickListener;
import app.login.listeners.WelcomeAccountRecoverClickListener;
import app.login.listeners.WelcomeReconnectClickListener;
import app.login.listeners.ConfirmedEmailReceiver;
import app.login.listeners.WelcomeDialogCallback;
import app.login.listeners.WelcomeStartServiceRunnable;
import app.login.listeners.WelcomeRestoreAgreeListener;
import app.login.listeners.WelcomeRestoreRefuseListener;
import app.login.listeners.WelcomeMigrateRefuseListener;
import app.login.listeners.WelcomeEmptyClickListener;
import app.login.listeners.WelcomeStartListener;
import app.util.PhoneCallUtil;
import app.util.DateTextUtil;
import app.util.AppInstalledUtil;
import app.util.FileLogger;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.FileUtils;
import app.util.ClickGuard;

import ws.cysano.im.JucoreAdp.CbImplement.ClientInstCallback;
import ws.cysano.im.JucoreAdp.CbImplement.ContentObjectDownloadCallback;
import ws.cysano.im.JucoreAdp.CbImplement.ContentObjectUploadCallback;
import ws.cysano.im.JucoreAdp.CbImplement.MessageCallback;
import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.CbImplement.SessionCallback;
import ws.cysano.im.JucoreAdp.CbImplement.BriveToCallback;
import ws.cysano.im.JucoreAdp.CbImplement.WalkieTalkieCallback;
import ws.cysano.im.JucoreAdp.CbImplement.vault.MyVaultClientInstCallback;
import ws.cysano.im.JucoreAdp.CbImplement.vault.VaultClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.SystemContext.SystemContext;
import ws.cysano.im.JucoreAdp.Types.DataStructs.AppVersion;
import ws.cysano.im.JucoreAdp.Types.DataStructs.ClientConnectedIndication;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PingRespond;
import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.service.GenericService;
import ws.cysano.im.ui.KexinApp;
import ws.cysano.im.ui.cloud.CloudFirstRestoreOperationActivity;
import ws.cysano.im.ui.login_registe.vault.VaultSetupPasswordActivity;
import ws.cysano.im.ui.messages.WebViewActivity;
import ws.cysano.im.ui.my_account.FirstLoginAlertActivity;
import ws.cysano.im.ui.my_account.ModifySuperPasswordConfirmEmailActivity;
import ws.cysano.im.ui.others.vaultfirstguide.VaultFirstGuideActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

	public static String TAG = "WelcomeActivity";

	public Button signUpButton;
	public TextView termsTextView;
	public TextView privacyTextView;
	public TextView byTappingTextView;
	public TextView andTextView;
	public TextView welcomeNameTextView;
	public TextView firstCmnTextView;
	public TextView secondCmnTextView;
	public TextView loginTextView;
	public RelativeLayout bottomLayout;
	public Timer timer;
	public TimerTask timerTask;
	public LoadingDialog progressDialog;
	public Jucore jucore;
	public IClientInstance clientInstance;
	public AppState kexinData;
	/**
	 * Set nowhere else in this class.
	 */
	public boolean connectTimerFlag = false;
	/**
	 * Cleared once openSetupPassword has opened the password screen, so a later sign-up tap skips
	 * the server connection and goes straight to openSetupPassword.
	 */
	public boolean shouldConnect = true;
	/**
	 * Failed connection attempts counted by handleConnectError. Nothing in this class resets it,
	 * so it keeps rising across retries for the life of this instance.
	 */
	public int failCount = 0;
	public String fromAnotherApp = null;
	/**
	 * Name returned by FileUtils.findLatestBackupFile. checkDataMigration reads a yyyy-MM-dd date
	 * from the text before its first space, and restoreBackup hands it to FileUtils.restoreBackup.
	 */
	public String backupFile = null;
	/**
	 * Set by proceedRegistration. openSetupPassword does nothing until it is true, so a
	 * connect-success message that arrives before the sign-up tap opens no password screen.
	 */
	public boolean registerStarted = false;
	/**
	 * True when onCreate found a backup while no account exists. routeToNextActivity then leaves
	 * Vault builds on this screen, and setRestoring lets listeners change it.
	 */
	public boolean restoreFromBackup = false;
	public boolean firstTimeRun;
	public boolean invalidateKillDialog = false;
	/**
	 * Status-dialog code read from the launching intent by getLaunchAction. The value -1 means
	 * none and selects the normal start-up path.
	 */
	public int launchAction = -1;
	/**
	 * Static, so its value outlives a single activity instance. onResume and onPause return early
	 * while it is false, and only the normal onCreate path recomputes it.
	 */
	public static boolean deviceSupported;
	/**
	 * Result of FileUtils.checkSdcard. Start-up continues only on 1, and every other value
	 * finishes the activity.
	 */
	public static int sdcardStatus = -1;
	/**
	 * Read from the intent in onCreate and possibly replaced from AppState's cache in
	 * routeToNextActivity. A non-null value selects the message branch there.
	 */
	public String msgType;
	public String kexinId;
	public String meta;
	public boolean alive = false;

	/**
	 * Handed to the instance callback in onResume, so connection and ping results from the native
	 * client reach WelcomeHandler on the main thread.
	 */
	public Handler messageHandler = new WelcomeHandler(this);
	/**
	 * Registered by registerEmailReceiver in onResume and unregistered in onPause, so it listens
	 * only while the activity is in front.
	 */
	public BroadcastReceiver confirmedEmailReceiver = new ConfirmedEmailReceiver(this);

	/**
	 * Called on every onResume and paired with the unregister call in onPause, so registrations
	 * and removals stay balanced.
	 */
	public final void registerEmailReceiver() {
		IntentFilter getConfirmedEmailFilter = new IntentFilter("ws.cysano.im.model.constant.GET.CONFIRMED_EMAIL");
		registerReceiver(confirmedEmailReceiver, getConfirmedEmailFilter);
	}

	/**
	 * Binds the views of the activation layout and must run after setContentView. onCreate calls
	 * it on every path that shows the layout, and initClient relies on the bottomLayout it sets.
	 */
	public final void initViews() {
		bottomLayout = (RelativeLayout) findViewById(R.id.activation_bottom_relativelayout);
		termsTextView = (TextView) findViewById(R.id.activation_termsofservice_textview);
		// setFlags replaces the paint's flags rather than adding to them, so anti-aliasing has to
		// be switched back on right after the underline.
		termsTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		termsTextView.getPaint().setAntiAlias(true);
		termsTextView.setOnClickListener(this);
		byTappingTextView = (TextView) findViewById(R.id.activation_and_textview);
		privacyTextView = (TextView) findViewById(R.id.activation_privacypolicy_textview);
		privacyTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		privacyTextView.getPaint().setAntiAlias(true);
		privacyTextView.setOnClickListener(this);
		byTappingTextView = (TextView) findViewById(R.id.activation_bytapping_textview);
		andTextView = (TextView) findViewById(R.id.activation_and_textview);

		firstCmnTextView = (TextView) findViewById(R.id.tv_cmn_text_first);
		secondCmnTextView = (TextView) findViewById(R.id.tv_cmn_text_second);

		signUpButton = (Button) findViewById(R.id.activation_signup_btn);
		welcomeNameTextView = (TextView) findViewById(R.id.tv_welcome_name);
		loginTextView = (TextView) findViewById(R.id.login_2_textview);
		loginTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		loginTextView.getPaint().setAntiAlias(true);
		loginTextView.setOnClickListener(this);
		// Builds matching isCmnPackage hide the welcome name and recolor the button and links. The
		// underline and anti-alias steps are repeated after each color change.
		if (AppInstalledUtil.isCmnPackage(this)) {
			welcomeNameTextView.setVisibility(View.INVISIBLE);
			signUpButton.setTextColor(getResources().getColor(R.color.contact_text_color_white));
			signUpButton.setBackgroundResource(R.drawable.welcome_cmn_btn);
			byTappingTextView.setTextColor(getResources().getColor(R.color.contact_text_color_black));
			andTextView.setTextColor(getResources().getColor(R.color.contact_text_color_black));
			termsTextView.setTextColor(getResources().getColor(R.color.contact_text_color_blue));
			termsTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			termsTextView.getPaint().setAntiAlias(true);
			privacyTextView.setTextColor(getResources().getColor(R.color.contact_text_color_blue));
			privacyTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			privacyTextView.getPaint().setAntiAlias(true);
			loginTextView.setTextColor(getResources().getColor(R.color.contact_text_color_blue));
			loginTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			loginTextView.getPaint().setAntiAlias(true);
		}

		// These three variants hide both cmn text views, and every other variant keeps them as the
		// layout defines them.
		if (AppInstalledUtil.isCysaNoPackage(this) || AppInstalledUtil.isSentryPackage(this)
				|| AppInstalledUtil.isSafetexPackage(this)) {
			firstCmnTextView.setVisibility(View.GONE);
			secondCmnTextView.setVisibility(View.GONE);
		}

		// Created here because connectToServer and reconnect call show on it without a null check,
		// and WelcomeHandler dismisses it later.
		progressDialog = new LoadingDialog(this);

	}

	/**
	 * Reads a stored millisecond timestamp and returns true only when it lies more than 240000 ms
	 * (four minutes) in the past. An empty mark or a mark in the future returns false. For
	 * example, a mark 300000 ms old returns true and one 200000 ms old returns false. onCreate
	 * stores the result in invalidateKillDialog, which routeToNextActivity passes to
	 * SignInActivity.
	 */
	public final boolean isRestartedAbnormally() {
		String timeMark = SettingPrefs.getString2("cysano_app_normal_running_time_mark", this);
		if (DateTextUtil.isEmpty(timeMark)) {
			return false;
		}

		long nowTime = new Date().getTime();
		// Long.parseLong throws NumberFormatException when the stored mark is not a plain number,
		// and nothing here catches it.
		long timeStamp = Long.parseLong(timeMark);

		if (timeStamp < nowTime) {

			long differValue = nowTime - timeStamp;

			if (differValue <= 240000L) // 4*60*1000=240000
			{
				return false;
			} else {
				Logger.info(TAG, "differValue=" + differValue + " nowTime = " + nowTime + " timeMark=" + timeMark);
				return true;
			}
		}

		return false;

	}

	/**
	 * Called from every onResume. It either starts another screen and finishes this one, or
	 * returns and leaves the welcome page up. The account count chooses between the existing-user
	 * branches and the no-account branches. In Vault builds a pending backup restore stops all
	 * routing, and a first run goes to the vault guide.
	 */
	public final void routeToNextActivity() {
		if (AppInstalledUtil.isVaultPackage(this)) {
			if (restoreFromBackup) {
				return;
			} else if (firstTimeRun) {
				startActivity(new Intent(this, VaultFirstGuideActivity.class));
				finish();
				return;
			}
		}
		int iCount = AccountApi.getAccountCount(this);
		Logger.debug(TAG, "judgeToStartNextActivity  iCount=" + iCount);
		if (iCount > 0) {
			if (kexinData == null) {
				kexinData = AppState.getInstance();
			}
			// Existing accounts must sign in again, so verification is cleared here; the
			// no-account branches set it to true instead.
			kexinData.isVerified = false;

			// A cached target in AppState takes precedence over the msgType, kexinId and meta
			// values read from the intent in onCreate.
			if (AppState.getInstance().cache != null) {
				msgType = AppState.getInstance().cache.msgType;
				kexinId = AppState.getInstance().cache.kexinId;
				meta = AppState.getInstance().cache.meta;
			}

			if (msgType != null) {
				// In cmn builds, any message type other than "6" or "252" opens the news intent.
				// When RssNewsIntents returns null, the plain sign-in screen opens instead.
				if (AppInstalledUtil.isCmnPackage(this) && !msgType.equals("6") && !msgType.equals("252")) {
					// RSS
					Intent intent = RssNewsIntents.getNewsIntent(this);
					if (intent != null) {
						Logger.info("DataMigrate", "start RssNewsListActivity with msgType:" + msgType + ",and launcher desktop click");
					} else {
						intent = new Intent(this, SignInActivity.class);
					}
					startActivity(intent);
				} else {
					Intent it = new Intent(this, SignInActivity.class);
					it.putExtra("popInvalidateKillCysanoDialog", invalidateKillDialog);
					startActivity(it);
				}
				finish();
			} else {
				Intent it = new Intent(this, SignInActivity.class);
				it.putExtra("popInvalidateKillCysanoDialog", invalidateKillDialog);

				boolean isShowLogin = SettingDatabase.getBooleanSetting("isShowLogin",
						this);
				boolean isInRewriteSuperPassword = SettingDatabase.getBooleanSetting(
						SettingPrefs.isReSettingSuperPasswordKey, this);
				// While a super-password reset is in progress and isShowLogin is false, the reset
				// confirmation screen replaces sign-in.
				if (isInRewriteSuperPassword && !isShowLogin) {
					startActivity(new Intent(this, ModifySuperPasswordConfirmEmailActivity.class));
					finish();
				} else {
					if (AppInstalledUtil.isCmnPackage(this)) {
						fromAnotherApp = SettingPrefs.getString2("fromAnotherApp", this);
						// The caller name saved in onCreate is used up here once. The isShowLogin
						// setting and the four login_Pwd settings are switched off before the
						// sign-in intent starts.
						if (fromAnotherApp != null && !"".equals(fromAnotherApp)) {
							SettingPrefs.putString2("fromAnotherApp", null, this);
							SettingDatabase.saveSetting("isShowLogin", false, this);
							SettingDatabase.saveSetting("login_Pwd_corner", false, this);
							SettingDatabase.saveSetting("login_Pwd_tap", false, this);
							SettingDatabase.saveSetting("login_Pwd_hold", false, this);
							SettingDatabase.saveSetting("login_Pwd_pinch", false, this);
							Logger.info("DataMigrate",
									"start SignInActivity with msgType is null, isInResettingSuperPassword:" + isInRewriteSuperPassword + ",isMonitorShake:"
											+ isShowLogin + ",and launcher by:" + fromAnotherApp);
						} else {
							// RSS
							Intent intent = RssNewsIntents.getNewsIntent(this);
							if (intent != null) {
								Logger.info("DataMigrate", "start RssNewsListActivity with msgType is null, isInResettingSuperPassword:"
										+ isInRewriteSuperPassword + ",isMonitorShake:" + isShowLogin + ",and launcher desktop click");
							} else {
								intent = new Intent(this, SignInActivity.class);
							}
							// With no caller app recorded, cmn builds replace the sign-in intent
							// with the news intent when one exists, or with a new plain sign-in
							// intent when none does.
							it = intent;
						}
					}
					startActivity(it);
					finish();
				}
			}
		} else {

			boolean isInRecoverSuperAccountFromCloud = SettingDatabase.getBooleanSetting(
					SettingPrefs.isInRecoverCloudSuperAccountKey, this);
			// Cloud recovery passes AppState's prefix on as the pwd extra. If kexinData was still
			// null it is fetched and the method returns, and an empty prefix also returns, so the
			// welcome page stays up in both cases.
			if (isInRecoverSuperAccountFromCloud) {
				if (kexinData == null) {
					kexinData = AppState.getInstance();
					return;
				}
				if (DateTextUtil.isEmpty(kexinData.prefix)) {
					return;
				}
				kexinData.isVerified = true;
				// The bound email and the cookie are loaded into CookieKeys before the restore
				// screen starts.
				CookieKeys.bindedEmail = SettingDatabase.getSetting(SettingPrefs.bindedEmailKey,
						this);
				CookieKeys.cookie = SettingDatabase.getSetting(CookieKeys.cookieKey, this);
				Intent it = new Intent(this, CloudFirstRestoreOperationActivity.class);
				it.putExtra("pwd", kexinData.prefix);
				startActivity(it);
				finish();

			} else {
				// No account and no cloud recovery: the welcome page stays up for registration,
				// and only the view events are logged.
				if (kexinData == null) {
					kexinData = AppState.getInstance();
				}
				kexinData.isVerified = true;
				GaReporter.logEventIfNotNull(this, "Register", "Register_Welcome_View", null, 0L);
				AnalyticsTracker.logSimpleEvent("register", "screen_launch_view");
			}
		}
	}

	/**
	 * Holds the activity through a SoftReference so queued messages do not hold it strongly, and
	 * drops every message once the activity is gone or finishing. Its messages come from the
	 * instance callback registered in onResume.
	 */
	static class WelcomeHandler extends Handler {
		public SoftReference<WelcomeActivity> activityRef;

		public WelcomeHandler(WelcomeActivity activity) {
			activityRef = new SoftReference<WelcomeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			WelcomeActivity activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			Bundle b = null;
			switch (msg.what) {
			case 19:
				GaReporter.logEventIfNotNull(activity, "Register", "Register_Connect_Timeout", null, 0L);
				if (activity.isFinishing()) {
					return;
				}
				invokeConnectFailed(activity);
				break;
			// Carries a ClientConnectedIndication under the key "connect". A result of 0 closes
			// the progress dialog and calls openSetupPassword, which acts only if registration was
			// started; any other result is only logged.
			case 100000:
				ClientConnectedIndication connected = (ClientConnectedIndication) msg.getData().getSerializable("connect");
				int result = connected.result;
				if (result == 0) {
					// 连接服务器成功
					GaReporter.logEventIfNotNull(activity, "Register", "Register_Connect_Success", null, 0L);
					if (getProgressDialog(activity) != null) {
						if (getProgressDialog(activity).isShowing()) {
							getProgressDialog(activity).dismiss();
						}
					}
					invokeSetupPassword(activity);
				} else {
					// 连接服务器失败
					GaReporter.logEventIfNotNull(activity, "Register", "Register_Connect_Fail", String.valueOf(result), 0L);
				}
				break;
			// Carries an errorCode. The progress dialog is dismissed for every code, but only -1,
			// -2 and -99 go on to handleConnectError.
			case 100002:
				b = msg.getData();
				int errCode = b.getInt("errorCode");
				Logger.verbose(TAG, "HandlerConstans.WHAT_OnPingResponse: errCode=" + errCode);
				if (getProgressDialog(activity) != null) {
					if (getProgressDialog(activity).isShowing()) {
						getProgressDialog(activity).dismiss();
					}
				}
				if (errCode == -1 || errCode == -2 || errCode == -99) {
					GaReporter.logEventIfNotNull(activity, "Register", "Register_Connect_Ping_Error", String.valueOf(errCode), 0L);
					if (activity.isFinishing()) {
						return;
					}
					invokeConnectFailed(activity);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Returns the RssLaunchKeys.LaunchAction int extra, or -1 when there is no intent or no such
	 * extra. onCreate treats any other value as a showStatusDialog code.
	 */
	public final int getLaunchAction() {
		Intent intent = this.getIntent();
		if (intent != null) {
			return intent.getIntExtra(RssLaunchKeys.LaunchAction, -1);
		}
		return -1;
	}

	/**
	 * Retry path. It disconnects when state is not 0, sets state to 3, pings, and on error code 0
	 * connects to the best server and sets state to 1. Codes -1 and -2 reset state to 0 and go
	 * through handleConnectError, and any other code leaves state at 3. It needs clientInstance
	 * from initClient and progressDialog from initViews.
	 */
	public final void reconnect() {
		progressDialog.show();
		if (kexinData == null) {
			kexinData = AppState.getInstance();
		}
		Crashlytics.log("WelcomeActivity reconnect()  Disconnect");
		if (kexinData.state != 0) {
			clientInstance.Disconnect();
		}

		kexinData.state = 3;
		// Ping runs synchronously on the calling thread, and its result carries both the server
		// and the port that Connect uses.
		PingRespond pingResult = clientInstance.Ping(10000);
		int errorCode = pingResult.errorCode;
		if (errorCode == 0) {
			clientInstance.Connect(pingResult.bestServerPing, pingResult.nPort);
			AppState.getInstance().state = 1;
		} else if (errorCode == -1 || errorCode == -2) {
			AppState.getInstance().state = 0;
			handleConnectError();
		}
	}

	/**
	 * Finishes the activities tracked by both ActivityStack and ActivityCollector, then kills this
	 * process by its own pid.
	 */
	public final void killProcess() {
		ActivityStack.getInstance().finishAll();
		ActivityCollector.getInstance().finishAll();

		Process.killProcess(Process.myPid());
	}

	/**
	 * Returns at once while AppState reports isLinked. Otherwise it clears notifications and
	 * session state, disconnects the native client, resets AppState's flags and data and the
	 * stored currentUserId, then finishes all tracked activities and kills the process. invokeExit
	 * is the only way to reach it from outside this class.
	 */
	private void exitIfUnlinked() {
		kexinData = AppState.getInstance();
		if (kexinData.isLinked) {
			return;
		}
		Logger.info(TAG, "exit app");
		MessageDispatcher.resume();
		if (GenericService.notificationManager != null) {
			GenericService.notificationManager.cancelAll();
		}
		new StateCleaner().clean();
		SyveViaUtils.decodeName(kexinData.getUserId());

		Crashlytics.log("WelcomeActivity exit() Disconnect");
		clientInstance.Disconnect();

		kexinData.state = 0;
		kexinData.isBusy = false;
		kexinData.isSessionActive = false;
		kexinData.isInitialized = false;
		kexinData.isScanning = false;
		kexinData.isConnected = false;
		kexinData.cleanAllData(false);

		SettingPrefs.putInt2("currentUserId", 0, this);
		ActivityStack.getInstance().finishAll();
		ActivityCollector.getInstance().finishAll();
		Process.killProcess(Process.myPid());
		kexinData.isPrimary = false;
	}

	/**
	 * Counts the failure and picks a dialog: the first two failures show dialog 1, and from the
	 * third on state becomes 4 and dialog 2 is shown. For example, failCount going from 0 to 1 or
	 * from 1 to 2 shows dialog 1, and going from 2 to 3 sets state 4 and shows dialog 2.
	 */
	public final void handleConnectError() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		GaReporter.logEventIfNotNull(this, "bind email", "注册网络连接失败", null, 0L);
		failCount++;
		if (failCount > 2) {
			AppState.getInstance().state = 4;
			showStatusDialog(2);
		} else {
			showStatusDialog(1);
		}
	}

	@Override
	public void onDestroy() {
		// Cancels the timer task and closes a showing progress dialog before the base teardown, so
		// no dialog stays attached to the destroyed window.
		alive = false;
		if (timerTask != null) {
			timerTask.cancel();
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();

	}

	/**
	 * Opens FirstLoginAlertActivity without finishing this screen, so pressing back returns here;
	 * tryDelayLoad(false) is called first.
	 */
	public final void openAccountRecover() {
		KexinApp.getInstance().tryDelayLoad(false);
		Intent intent = new Intent();
		intent.setClass(WelcomeActivity.this, FirstLoginAlertActivity.class);
		startActivity(intent);
		GaReporter.logEventIfNotNull(this, "bind email", "welcome页面点击登录", null, 0L);
		AnalyticsTracker.logSimpleEvent("register", "account_recover");
	}

	/**
	 * Returns unless proceedRegistration set registerStarted. Otherwise it clears shouldConnect
	 * and opens the Vault or the standard password setup screen, with the activity extra set to
	 * TAG, without finishing this screen.
	 */
	public final void openSetupPassword() {
		if (!registerStarted) {
			return;
		}
		shouldConnect = false;
		Intent intent = new Intent();
		intent.putExtra("activity", TAG);
		if (AppInstalledUtil.isVaultPackage(this)) {
			intent.setClass(WelcomeActivity.this, VaultSetupPasswordActivity.class);
		} else {
			intent.setClass(WelcomeActivity.this, SetupPasswordActivity.class);
		}
		startActivity(intent);
		GaReporter.logEventIfNotNull(this, "Register", "Register_Into_Setup_Password_Activity", null, 0L);

		GaReporter.logEventIfNotNull(this, "bind email", "welcome页面点击登录进入注册页面", null, 0L);

	}

	/** Restores the latest backup when it is newer than the recorded data migration date. */
	public final void checkDataMigration() {
		// cmn and Vault builds never run the migration check, and the other builds check only when
		// a migration date was saved.
		if (AppInstalledUtil.isCmnPackage(this) || AppInstalledUtil.isVaultPackage(this)) {
			return;
		}
		String secretSpaceDataTime = SettingDatabase
				.getSetting(SettingPrefs.dataMigrateTimeKey, this);
		if (secretSpaceDataTime == null || "".equals(secretSpaceDataTime)) {
			Logger.info(TAG, "The phone only install CysaNo,data not migrate,so CysaNo work normal!");
			return;
		}
		// With accounts present, the newest backup's date is compared with the migration date. A
		// backup dated after it clears the saved date and is restored; no backup, or an older or
		// same-day backup, changes nothing.
		int iCount = AccountApi.getAccountCount(this);

		if (iCount > 0) {
			backupFile = FileUtils.findLatestBackupFile();
			if (backupFile != null) {
				Logger.info(TAG, "cysano data is:" + secretSpaceDataTime + ",latestFile data is:" + backupFile);
				// The backup name must contain a space, because indexOf would return -1 and
				// substring(0, -1) throws StringIndexOutOfBoundsException.
				String latestFileTime = backupFile.substring(0, backupFile.indexOf(" "));
				if (isDateBefore(latestFileTime, secretSpaceDataTime)) {
					// The date is cleared before restoreBackup relaunches this activity, so the
					// new instance returns early from this check.
					SettingDatabase.saveSetting(SettingPrefs.dataMigrateTimeKey, "", this);
					restoreBackup();
					return;
				}
			} else {
				return;
			}
		}
	}

	/**
	 * Returns true if date2 is before date1, otherwise false.
	 *
	 * @param date1 yyyy-MM-dd
	 * @param date2 yyyy-MM-dd
	 */
	public final boolean isDateBefore(String date1, String date2) {
		// Compares whole days in the default time zone. If date1 is one day after date2 the result
		// is true. Equal days, or a later date2, give false, and an unparseable string prints its
		// stack trace and also gives false.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date dt1 = sdf.parse(date1);
			Date dt2 = sdf.parse(date2);
			if (dt2.getTime() < dt1.getTime()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		KexinApp app = (KexinApp) getApplication();
		Logger.info(TAG, "WelcomActivity.onCreate, app.newAppInited == " + KexinApp.clientReady);
		// firstTimeRun is true when nothing was ever stored. It decides between restoring a backup
		// at once and asking the user first.
		firstTimeRun = SettingPrefs.getBooleanDefaultTrue("firstTimeRun", this);
		restoreFromBackup = false;

		Intent mIntent = getIntent();
		if (mIntent != null) {
			fromAnotherApp = mIntent.getStringExtra("fromAnotherApp");
			// A non-empty caller name is saved so that routeToNextActivity can use it once after
			// onResume.
			if (fromAnotherApp != null && !"".equals(fromAnotherApp)) {
				SettingPrefs.putString2("fromAnotherApp", fromAnotherApp, this);
			}
			Logger.info("DataMigrate", getPackageName()+" welcomeactivity get intent params with from:" + fromAnotherApp);
		}
		launchAction = getLaunchAction();
		// A launch that carries a status code only shows that dialog over the layout and returns.
		// It skips the device checks, client setup and service start, and deviceSupported keeps
		// whatever value the static field already holds.
		if (-1 != launchAction) {
			setContentView(R.layout.activation);
			initViews();
			showStatusDialog(launchAction);
			return;
		} else {
			// No account but a backup on disk sets restoreFromBackup. After the first run the
			// backup is restored at once and the activity relaunches; on the first run dialog 3
			// asks the user and start-up continues.
			if (AccountApi.getAccountCount(this) <= 0) {
				backupFile = FileUtils.findLatestBackupFile();
				if (backupFile != null) {
					restoreFromBackup = true;
					if (!firstTimeRun) {
						Logger.info(TAG, "DB corrupted, Restore " + backupFile);
						restoreBackup();
						return;
					} else {
						showStatusDialog(3);
					}
				}
			}
			checkDataMigration();
		}

		// requestWindowFeature must come before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activation);

		FileUtils.initEnvironment(this);
		deviceSupported = FileUtils.isDeviceSupported();
		sdcardStatus = FileUtils.checkSdcard(100, this);

		// An unsupported device still gets the layout so the sign-up and login taps can show the
		// chipset warning, but the native client is never set up.
		if (!deviceSupported) {
			initViews();
			GaReporter.logInstallOnce(this, "Device_not_supported_ga", "Activation", "Device_not_supported", null);
			return;
		}

		// Status 2 and 3 show a toast first, and any other value other than 1 finishes without a
		// message.
		if (sdcardStatus != 1) {
			if (sdcardStatus == 2) {
				FileUtils.showToast(this, R.string.not_have_the_sdcard, Toast.LENGTH_LONG);
			} else if (sdcardStatus == 3) {
				FileUtils.showToast(this, R.string.sdcard_in_your_device_runs_out_of_space, Toast.LENGTH_LONG);
			}
			finish();
		} else {
			if (!KexinApp.clientReady) {
				GaReporter.reportGaOnce(WelcomeActivity.this, "Download");
			}

			// When consent data is loaded, the consent dialog is shown and start-up continues
			// behind it. Otherwise start-up stops if consent was not given.
			if (ConsentManager.getInstance().loaded) {
				ConsentDialog consentDialog = new ConsentDialog(this);
				consentDialog.setCallback(new WelcomeDialogCallback(this, consentDialog));
				consentDialog.show();
			} else if (!ConsentManager.getInstance().isConsentGiven()) {
				Logger.info(TAG, "Consent unGranted at WelcomeActivity");
				finish();
				return;
			}

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			AppState.screenWidth = dm.widthPixels;
			AppState.screenHeight = dm.heightPixels;
			// Joins the height digits and then the width digits, so a 1920 by 1080 display gives
			// "19201080".
			AppState.screenSize = String.valueOf(dm.heightPixels)+String.valueOf(dm.widthPixels);

			FileUtils.loadDeviceInfo();
			FfmpegUtil.removeLegacyBinary();
			AppDefender.cleanOldDefender();

			Logger.info(TAG, "WelcomActivity init!");
			// initViews must run before initClient, which sets the background of bottomLayout.
			initViews();
			initClient();
			Logger.info(TAG, "WelcomActivity init finished!");
			// This flag must be set after initClient, because initJucore reads it to skip a
			// second native init.
			KexinApp.clientReady = true;
			Intent intent = getIntent();
			// These intent values may later be replaced from AppState's cache in
			// routeToNextActivity.
			msgType = intent.getStringExtra("msgType");
			kexinId = intent.getStringExtra("kexinId");
			meta = intent.getStringExtra("meta");
			invalidateKillDialog = isRestartedAbnormally();
			Intent intentService = new Intent(WelcomeActivity.this, CMCoreService.class);
			intentService.putExtra("startReason", "startOnBootCompleted");
			// From API 26 a service started this way must be started with startForegroundService;
			// older versions use startService.
			if (Build.VERSION.SDK_INT >= 26) {
				startForegroundService(intentService);
			} else {
				startService(intentService);
			}

			NetworkManager.setContext(AppState.getInstance().getContext());
			NetworkManager.registerNetworkReceiver();
		}

		Logger.info(TAG, "WelcomActivity onCreate finished!");
		new IpCheckThread().start();
		Debug.stopMethodTracing();
	}

	@Override
	public void onPause() {
		// Returns early on unsupported devices, matching onResume, which registered nothing there.
		// Otherwise it forgets fromAnotherApp, removes the instance callback from jucore and
		// unregisters the email receiver. unregisterReceiver throws IllegalArgumentException for a
		// receiver that is not registered, and that exception is caught here.
		super.onPause();
		if (!deviceSupported) {
			return;
		}
		fromAnotherApp = null;
		jucore.unRegistInstCallback();
		if (confirmedEmailReceiver != null) {
			try {
				unregisterReceiver(confirmedEmailReceiver);
			} catch (IllegalArgumentException e) {
				// receiver was not registered
			}
		}
	}

	@Override
	public void onResume() {
		// The receiver and the SIM and network checks run before routeToNextActivity, which may
		// finish this activity. The callback registration with messageHandler follows in either
		// case, and onPause removes it.
		super.onResume();
		if (!deviceSupported) {
			return;
		}
		AppState.getInstance().isEnabledDefault = true;
		registerEmailReceiver();
		checkSimState();
		checkNetworkAvailable();
		routeToNextActivity();

		jucore = Jucore.getInstance();
		// Vault builds use the vault callback type. Both types wrap messageHandler, so results
		// reach WelcomeHandler.
		if (AppInstalledUtil.isVaultPackage(this)) {
			MyVaultClientInstCallback tmp = new MyVaultClientInstCallback(this);
			tmp.registHandler(messageHandler);
			jucore.registInstCallback(tmp);
		} else {
			MyClientInstCallback tmp = new MyClientInstCallback(this);
			tmp.registHandler(messageHandler);
			jucore.registInstCallback(tmp);
		}
	}

	/**
	 * Sets isSyncDone to true when the network is available; an unavailable network leaves the
	 * flag as it was.
	 */
	public final void checkNetworkAvailable() {
		boolean available = FileUtils.isNetworkAvailable(this, true);
		if (available) {
			if (kexinData == null) {
				kexinData = AppState.getInstance();
				Logger.info("checkNetWork", "kexinData==null");
			}
			kexinData.isSyncDone = true;
		}
	}

	/**
	 * First connection after sign-up. It follows the same disconnect, ping and connect steps as
	 * reconnect, but pings with 12000, logs analytics events and sets state to 1 before Connect
	 * instead of after. Success arrives later as WelcomeHandler's 100000 message.
	 */
	public final void connectToServer() {
		progressDialog.show();
		if (kexinData == null) {
			kexinData = AppState.getInstance();
		}
		Crashlytics.log("WelcomeActivity connect()  Disconnect");
		if (kexinData.state != 0) {
			clientInstance.Disconnect();
		}
		kexinData.state = 3;
		PingRespond pingResult = clientInstance.Ping(12000);
		int errorCode = pingResult.errorCode;
		if (errorCode == 0) {
			GaReporter.logEventIfNotNull(this, "Register", "Register_Connect_Ping_Success", null, 0L);
			kexinData.state = 1;
			clientInstance.Connect(pingResult.bestServerPing, pingResult.nPort);
		} else if (errorCode == -1 || errorCode == -2) {
			GaReporter.logEventIfNotNull(this, "Register", "Register_Connect_Ping_Error", String.valueOf(pingResult.errorCode), 0L);
			AppState.getInstance().state = 0;
			handleConnectError();
		}
	}

	/**
	 * Prepares the registration files and sets registerStarted before any connection, because the
	 * later success message needs it in openSetupPassword. While shouldConnect is set it connects
	 * only on a good network and otherwise shows the poor-network alert. Once the password screen
	 * has been opened, it goes straight there.
	 */
	public final void proceedRegistration() {
		KexinApp.getInstance().tryDelayLoad(false);
		GaReporter.logInstallOnce(this, "continue_ga", "Activation", "welcome_continue", null);
		GaReporter.logEventIfNotNull(this, "Register", "Register_Continue", null, 0L);
		AnalyticsTracker.logSimpleEvent("register", "launch_view_new_user_register");
		if ((AppInstalledUtil.isVaultPackage(this))) {
			FileUtils.setVaultMode(true);
		}
		FileUtils.prepareRegistration();
		registerStarted = true;
		if (shouldConnect) {
			if (FileUtils.isNetworkGood(this)) {
				GaReporter.logEventIfNotNull(this, "Register", "Register_Connect_Network", null, 0L);
				connectToServer();
			} else {
				GaReporter.logEventIfNotNull(this, "Register", "Register_Connect_Network_Poor_Alert", null, 0L);
				FileUtils.showPoorNetworkAlert(this);
			}
		} else {
			openSetupPassword();
		}
	}

	/**
	 * Closes the shared database before FileUtils.restoreBackup replaces its data, waits one
	 * second on the calling thread, then finishes and starts a fresh WelcomeActivity. The new
	 * Handler is bound to the calling thread's looper and runs WelcomeStartServiceRunnable 2000 ms
	 * later.
	 */
	public void restoreBackup() {
		DatabaseUtil.instance.close();
		FileUtils.restoreBackup(this, backupFile);
		// sleep 1 second to let the database recovery finish.
		try {
			Thread.sleep(1000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		finish();
		Intent intent = new Intent();
		intent.setClass(WelcomeActivity.this, WelcomeActivity.class);
		startActivity(intent);

		new Handler().postDelayed(new WelcomeStartServiceRunnable(this), 2000L);

	}

	public final void checkSimState() {
		// "phone" is the Context.TELEPHONY_SERVICE name. useSimCard is set to true when the SIM is
		// ready and left unchanged otherwise.
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService("phone");
		if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
			PhoneCallUtil.useSimCard = true;
		}

	}

	@Override
	public void onClick(View v) {
		// ClickGuard drops a tap that follows the previous one too quickly, so a double tap cannot
		// start registration twice.
		if (ClickGuard.isFastDoubleClick()) {
			return;
		}
		Intent intent;
		switch (v.getId()) {
		// Sign-up and login share the same two gates. An unsupported chipset only shows a warning,
		// and a failed display check shows a warning whose OK button is handled by a listener.
		case R.id.activation_signup_btn:
			if (!deviceSupported) {
				GaReporter.logEventIfNotNull(this, "Register", "不支持的设备", null, 0L);
				CustomDialog ShowDialog1 = new CustomDialog(this);
				ShowDialog1.setTitle(R.string.warning);
				ShowDialog1.showMessageResource(R.string.check_device_chipset);
				ShowDialog1.showSingleButton(R.string.ok, null);
				ShowDialog1.show();
				break;
			}
			if (!FileUtils.checkDeviceDisplay(this)) {
				CustomDialog ShowDialog1 = new CustomDialog(this);
				ShowDialog1.setTitle(R.string.warning);
				ShowDialog1.showMessageResource(R.string.check_device_display);
				ShowDialog1.showSingleButton(R.string.ok, new WelcomeCheckClickListener(this));
				ShowDialog1.show();
				break;
			}
			proceedRegistration();
			break;
		case R.id.activation_termsofservice_textview:
			intent = new Intent();
			// The type extra tells WebViewActivity which link was tapped: "0" for terms and "1"
			// for privacy.
			intent.putExtra("type", "0");
			intent.setClass(this, WebViewActivity.class);
			startActivity(intent);
			break;
		case R.id.activation_privacypolicy_textview:
			intent = new Intent();
			intent.putExtra("type", "1");
			intent.setClass(this, WebViewActivity.class);
			startActivity(intent);
			break;
		case R.id.login_2_textview:
			if (!deviceSupported) {
				GaReporter.logEventIfNotNull(this, "bind email", "不支持的设备", null, 0L);
				CustomDialog ShowDialog1 = new CustomDialog(this);
				ShowDialog1.setTitle(R.string.warning);
				ShowDialog1.showMessageResource(R.string.check_device_chipset);
				ShowDialog1.showSingleButton(R.string.ok, null);
				ShowDialog1.show();
				break;
			}
			if (!FileUtils.checkDeviceDisplay(this)) {
				CustomDialog ShowDialog1 = new CustomDialog(this);
				ShowDialog1.setTitle(R.string.warning);
				ShowDialog1.showMessageResource(R.string.check_device_display);
				ShowDialog1.showSingleButton(R.string.ok, new WelcomeAccountRecoverClickListener(this));
				ShowDialog1.show();
				break;
			}
			openAccountRecover();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true when the path already is a directory or mkdirs creates it. A path held by a
	 * plain file, or one that cannot be created, returns false, and initJucore ignores the result.
	 */
	public final boolean ensureDirectory(String strDirectory) {
		boolean isSuccess = true;
		File f = new File(strDirectory);
		if (!f.isDirectory()) {
			isSuccess = f.mkdirs();
		}
		return isSuccess;
	}

	/**
	 * AppState is opened before initJucore, and the client instance is fetched only after it.
	 * That way clientInstance refers to the instance just created.
	 */
	public final void initClient() {
		// AppState is created with this context and shared through the application object, and its
		// account is opened before the native client starts.
		kexinData = AppState.getInstance(this);
		KexinApp app = (KexinApp) getApplication();
		app.appConfig = kexinData;
		app.rawBytes = CryptoHelper.kConstRawBytes;
		kexinData.openAccount(false);
		kexinData.isClientInited = true;

		timer = new Timer();
		jucore = Jucore.getInstance();

		initJucore();
		ConnectionMonitor.scheduleHeartbeat();
		MessageDispatcher.initWorkers();
		MessageDispatcher.attachHandler(BaseActivity.lockHandler);

		clientInstance = jucore.getClientInstance();
		Logger.info("Welcome", "deviceLocale : " + getResources().getConfiguration().locale.getCountry());
		bottomLayout.setBackgroundResource(R.drawable.welcome_bg);
		// Set to true only after the client setup steps above have run.
		kexinData.isPrimary = true;
		FileUtils.initClientData();
	}

	/**
	 * One-time native setup. It returns at once once KexinApp.clientReady is set. Otherwise it
	 * installs every base callback and the system context on the Jucore singleton, destroys any
	 * native client instance and creates a new one with the data path and a dated log file.
	 */
	public final void initJucore() {

		KexinApp app = (KexinApp) getApplication();
		if (KexinApp.clientReady) {
			return;
		} else {
			Logger.info(TAG, "Start Init Jucore!");
			FileLogger.log("\n");
			FileLogger.close();

			jucore = Jucore.getInstance();
			if (AppInstalledUtil.isVaultPackage(this)) {
				// Vault builds use their own base instance callback, and all other callbacks are
				// the same for every build.
				jucore.setBaseInstCallback(new VaultClientInstCallback(this));
			} else {
				jucore.setBaseInstCallback(new ClientInstCallback());
			}
			jucore.setBaseSessionCallback(new SessionCallback());
			jucore.setBaseMessageCallback(new MessageCallback());
			jucore.setBaseUploaderCallback(new ContentObjectUploadCallback());
			jucore.setBaseDownloaderCallback(new ContentObjectDownloadCallback());
			jucore.setSystemContext(new SystemContext());
			jucore.setBaseWalkieTalkieCallback(new WalkieTalkieCallback());
			jucore.setBaseBriveToCallback(new BriveToCallback());

			jucore.getMessageInstance().SetMessageIDCache(new MessageIdCache());

			// Locale.US keeps the digits in the log file name ASCII whatever the device locale.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			String nowDate = sdf.format(new Date());
			ensureDirectory(AppPaths.logPath);
			AppVersion version = FileUtils.getAppVersion(this);
			Crashlytics.log("WelcomeActivity initJucore() destory client Instance");
			Jucore.getInstance().getClientInstance().DestroyClientInstance();
			int ret = Jucore
					.getInstance()
					.getClientInstance()
					.CreateClientInstance(AppPaths.dataPath, true, AppPaths.logPath + nowDate + ".log",
							version);
			// Set whatever CreateClientInstance returned.
			Jucore.initDone = true;
			// 1: the native instance already exists
			if (ret == 1) {
				Logger.info(TAG, "native ClientInstance already exist!");
			}

		}

	}

	/**
	 * Builds one CustomDialog for the given code and shows it; an unknown code shows nothing.
	 * handleConnectError uses 1 and 2, onCreate uses 3 for the backup prompt, and any other code
	 * can arrive through the launching intent's LaunchAction extra. The dialogs for the four large
	 * codes cannot be cancelled, so the user has to press their single button.
	 */
	public void showStatusDialog(int iDialog) {
		CustomDialog myDialog = null;
		boolean needShowDialog = false;
		switch (iDialog) {
		// Single OK button with no listener attached.
		case 0:
			needShowDialog = true;
			myDialog = new CustomDialog(WelcomeActivity.this);
			myDialog.setTitle(R.string.net_error_title);
			myDialog.showMessageResource(R.string.net_error);
			myDialog.showSingleButton(R.string.ok, null);
			break;
		case 2:
			needShowDialog = true;
			myDialog = new CustomDialog(WelcomeActivity.this);
			myDialog.setTitle(R.string.net_error_title2);
			myDialog.showMessageResource(R.string.net_error3);
			myDialog.setNegativeButton(R.string.ok, null);
			// Shown from the third failure on; neither button has a listener attached.
			myDialog.setPositiveButton(R.string.report, null);
			break;
		case 1:
			needShowDialog = true;
			myDialog = new CustomDialog(WelcomeActivity.this);
			myDialog.setTitle(R.string.net_error_title2);
			myDialog.showMessageResource(R.string.net_error2);
			myDialog.showSingleButton(R.string.ok, new WelcomeReconnectClickListener(this));
			break;
		case 3:
			needShowDialog = true;
			myDialog = new CustomDialog(WelcomeActivity.this);
			myDialog.setTitle(R.string.info);
			myDialog.showMessageResource(R.string.dbrestore_backup_prompt);
			myDialog.setNegativeButton(R.string.yes, new WelcomeRestoreAgreeListener(this));
			myDialog.setPositiveButton(R.string.no, new WelcomeRestoreRefuseListener(this));
			break;
		case 5:
			needShowDialog = true;
			myDialog = new CustomDialog(WelcomeActivity.this);
			myDialog.setTitle(R.string.warning);
			myDialog.showMessageResource(R.string.Key_6119_import_failed);
			myDialog.showSingleButton(R.string.main_sure, new WelcomeMigrateRefuseListener(this));
			break;
		case 4:
			needShowDialog = true;
			myDialog = new CustomDialog(WelcomeActivity.this);
			myDialog.setTitle(R.string.warning);
			myDialog.showMessageResource(R.string.cmn_data_migrate_content);
			myDialog.setPositiveButton(R.string.cmn_data_migrate_positive, new WelcomeEmptyClickListener(this));
			myDialog.setNegativeButton(R.string.main_cancle, new WelcomeStartListener(this));
			break;
		// cmn 三个推窗信息
		case 65290:
			needShowDialog = true;
			myDialog = new CustomDialog(WelcomeActivity.this);
			myDialog.setTitle(R.string.warning);
			myDialog.showMessageResource(R.string.Key_6149_already_install_cmn);
			myDialog.setCancelable(false);
			myDialog.showSingleButton(R.string.main_sure, new WelcomeSecondClickListener(this));
			break;
		case 65292:
			needShowDialog = true;
			myDialog = new CustomDialog(WelcomeActivity.this);
			myDialog.setTitle(R.string.warning);
			myDialog.showMessageResource(R.string.Key_6150_3_app_delete_one);
			myDialog.setCancelable(false);
			myDialog.showSingleButton(R.string.main_sure, new WelcomeThirdClickListener(this));
			break;
		case 65289:
			needShowDialog = true;
			myDialog = new CustomDialog(WelcomeActivity.this);
			myDialog.setTitle(R.string.warning);
			myDialog.showMessageResource(R.string.Key_6151_app_delete_clean_up);
			myDialog.setCancelable(false);
			myDialog.showSingleButton(R.string.main_sure, new WelcomeFirstClickListener(this));
			break;
		case 65287:
			needShowDialog = true;
			myDialog = new CustomDialog(WelcomeActivity.this);
			myDialog.setTitle(R.string.Key_6146_thanks_install_cmn);
			myDialog.showMessageResource(R.string.Key_6145_please_import_data_to_cmn);
			myDialog.setCancelable(false);
			myDialog.showSingleButton(R.string.main_sure, new WelcomeClickListener(this));
			break;
		default:
			break;
		}
		if (needShowDialog && myDialog != null)
			myDialog.show();
	}

	/**
	 * Static bridges let listener and callback classes call this activity's methods and read its
	 * fields. invokeExit is the only way in to the private exitIfUnlinked.
	 */
	public static void invokeContinue(WelcomeActivity welcomeActivity) {
		welcomeActivity.proceedRegistration();
	}

	public static void invokeAccountRecover(WelcomeActivity welcomeActivity) {
		welcomeActivity.openAccountRecover();
	}

	public static void invokeExit(WelcomeActivity welcomeActivity) {
		welcomeActivity.exitIfUnlinked();
	}

	public static void invokeKillProcess(WelcomeActivity welcomeActivity) {
		welcomeActivity.killProcess();
	}

	public static void invokeReconnect(WelcomeActivity welcomeActivity) {
		welcomeActivity.reconnect();
	}

	public static void invokeConnectFailed(WelcomeActivity welcomeActivity) {
		welcomeActivity.handleConnectError();
	}

	/**
	 * Returns the value just assigned, as any assignment expression does.
	 */
	public static boolean setRestoring(WelcomeActivity welcomeActivity, boolean restoring) {
		return welcomeActivity.restoreFromBackup = restoring;
	}

	public static LoadingDialog getProgressDialog(WelcomeActivity welcomeActivity) {
		return welcomeActivity.progressDialog;
	}

	public static AppState getKexinData(WelcomeActivity welcomeActivity) {
		return welcomeActivity.kexinData;
	}

	public static void invokeSetupPassword(WelcomeActivity welcomeActivity) {
		welcomeActivity.openSetupPassword();
	}

	public static IClientInstance getClientInstance(WelcomeActivity welcomeActivity) {
		return welcomeActivity.clientInstance;
	}

	public static String getBackupFile(WelcomeActivity welcomeActivity) {
		return welcomeActivity.backupFile;
	}

	public static String getLogTag() {
		return TAG;
	}

}
