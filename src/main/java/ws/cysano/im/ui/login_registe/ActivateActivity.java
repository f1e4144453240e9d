/*
 * Runs the activation-code screen shown after a phone number is submitted, either for a new
 * registration or, when the "linkPhone" extra is set, for linking a phone number. onCreate builds
 * the views and reads the number from the intent. A countdown, driven by handler message 3 and
 * updateResendTimer, runs until codeExpired turns true; after that a "get new code" link leads
 * through dialog 9 to sendRegisterRequest. The Continue button checks the typed code and sends it
 * to the jucore client instance through activateWithCode; the instance callback registered in
 * onResume posts to the shared handler. handleUserData saves the returned account data, and
 * navigateNext picks the next screen. The state shared across these steps is codeExpired,
 * countdown, linkType and the attempt counters.
 */
package ws.cysano.im.ui.login_registe;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.TimerTask;

import k.a.a.h.push.PushProviderManager;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.telvivex.db.AccountApi;
import app.profile.UserProfile;
import app.countrycode.Country;
import app.ui.dialog2.CustomDialog;
import app.ui.adapters.DialPadAdapter;
import app.login.listeners.ResendCodeClickListener;
import app.login.listeners.ActivateSubmitListener;
import app.login.listeners.ActivateSetupPasswordListener;
import app.login.listeners.ActivateCodeReceiver;
import app.login.listeners.ActivateMessageHandler;
import app.login.listeners.ActivateTimeoutTask;
import app.login.listeners.ActivateKeypadListener;
import app.login.listeners.ActivateClearLongClickListener;
import app.login.listeners.ActivateFinishListener;
import app.login.listeners.ActivateBackListener;
import app.login.listeners.ActivateRetryListener;
import app.login.listeners.ActivateCancelListener;
import app.login.listeners.ActivateCloseClickListener;
import app.login.listeners.ActivateStepClickListener;
import app.login.listeners.ActivateAltClickListener;
import app.login.listeners.ActivationServerThread;
import app.util.SoftKeyboardUtil;
import app.util.ActivityStateUtil;
import app.util.DateTextUtil;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.ClickGuard;
import app.util.FileUtils;
import app.util.ValueHolder;
import app.util.AppInstalledUtil;
import app.core.AppState;
import app.core.ActivityStack;
import app.group.session.FriendManager;
import app.crypto.AesRsaCrypto;
import app.analytics.GaReporter;
import app.broadcast.AccountReset;
import app.broadcast.BroadcastActions;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.CbImplement.vault.MyVaultClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstanceBase;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.ResponseTimeout.CmdCookieAndTag;
import ws.cysano.im.JucoreAdp.Types.DataStructs.ActivationCmd;
import ws.cysano.im.JucoreAdp.Types.DataStructs.LoginCmd;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PhoneNumber;
import ws.cysano.im.JucoreAdp.Types.DataStructs.RegisterCmd;
import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.login_registe.vault.VaultSetupPasswordActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.NumberGridView;
import ws.cysano.sentry.R;

/**
 * Implements OnClickListener itself for the back, question, new-code and continue views; the dial
 * pad keys and the dialog buttons use separate helper listeners that hold this activity.
 */
public class ActivateActivity extends BaseActivity implements OnClickListener {
	public static String className = ActivateActivity.class.getSimpleName();

	public TextView explainTextView; //说明
	public EditText codeEditText;//验证码
	public RelativeLayout questionLayout;//问号
	public TextView newCodeTextView;//获得新验证码
	public TextView timeTextView;//剩余时间
	public ProgressBar progressBar; //进度条
	public Button continueButton, backButton;//继续、返回
	public NumberGridView numberGridView;//数字键盘
	public DialPadAdapter numberAdapter;
	public Jucore jucore;

	public IClientInstanceBase clientInstance;
	public AppState appSettings = null;// 程序全局参数
	public UserProfile myProfile;

	/**
	 * Seconds left before the resend link appears. initData starts it at 15, and updateResendTimer
	 * shows it and then counts it down; when it reaches -1, codeExpired is set.
	 */
	public int countdown = 0; //倒计时秒数
	/**
	 * While false, the timer is showing and a message 3 is pending; when true, the resend link is
	 * shown instead. It also chooses between dialogs 3 and 4, and between 5 and 6.
	 */
	public boolean codeExpired; //验证码无效 true. 是否有效。
	/**
	 * Set to 1 when the screen opens already expired, and raised by one on each
	 * sendRegisterRequest; other code reads it through getRegistCount.
	 */
	public int registCount;
	public LoadingDialog loadingDialog;
	/**
	 * While false, onStop posts handler message 4 with a 15-second delay.
	 */
	public boolean homeKeyPressed; //Home 按键 。
	/**
	 * Counts non-empty codes submitted on this screen; onClick refuses the sixth and any later
	 * submission with dialog 12. Nothing in this class resets it.
	 */
	public int codeAttempts = 0;
	public boolean registerStarted = false;
	/**
	 * Picks which of three stored per-number registration counters is read and raised. Only 0, 1
	 * and 2 map to a counter.
	 */
	public int numIndex; //第几个电话号。。
	public String formatNumber;
	/**
	 * Only read or written through the static getSavedBundle and setSavedBundle.
	 */
	public Bundle savedBundle; //保存数据。
	public CustomDialog dialog;

	public String phoneNumber; //手机号码。
	/**
	 * The exact value "linkPhone" switches on link mode, which changes the jucore commands sent,
	 * the empty-code dialog and the navigation.
	 */
	public String linkType;

	/**
	 * Stays -1 when the extra is missing; sendRegisterRequest turns any negative value into 0.
	 */
	public int areaCode;
	public String wholePhoneNumber;
	public Country country;

	/**
	 * Registered in onResume and unregistered in onPause, so it only receives broadcasts while
	 * this screen is in the foreground.
	 */
	public BroadcastReceiver receiver = new ActivateCodeReceiver(this);
	/**
	 * Gets message 3 (a countdown tick, posted once a second) and message 4 (posted by onStop).
	 * onResume also hands it to the jucore instance callback.
	 */
	public Handler handler = new ActivateMessageHandler(this);
	public TimerTask timer = new ActivateTimeoutTask(this);
	// 监听Dialpad 长按
	public OnLongClickListener longClickListener = new ActivateClearLongClickListener(this);

	public static String getClassName() {
		return className;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must come after requestWindowFeature, because Android rejects window feature requests
		// once content has been set.
		setContentView(R.layout.activate);
		GaReporter.logInstallOnce(this, "Waiting_Access_Code_ga", "Activation", "waiting_access_code", null);
		// Order matters: initData writes to explainTextView, continueButton and the timer views,
		// which initViews has to look up first.
		initViews();//初始化控件
		initData();
	}

	public final void initViews() {
		explainTextView = (TextView) findViewById(R.id.activate_explain_textview);
		codeEditText = (EditText) findViewById(R.id.activate_code_editview);
		// Long-press and the soft keyboard are turned off, so digits reach the field only through
		// the NumberGridView dial pad.
		codeEditText.setLongClickable(false);
		SoftKeyboardUtil.disableSoftKeyboard(this, codeEditText);
		continueButton = (Button) findViewById(R.id.activate_continue_btn);
		continueButton.setOnClickListener(this);
		backButton = (Button) findViewById(R.id.activate_back_btn);
		backButton.setOnClickListener(this);
		questionLayout = (RelativeLayout) findViewById(R.id.activate_question_imageview);
		questionLayout.setOnClickListener(this);
		newCodeTextView = (TextView) findViewById(R.id.activate_newcode_textview);
		newCodeTextView.setOnClickListener(this);
		timeTextView = (TextView) findViewById(R.id.activate_time_textview);
		progressBar = (ProgressBar) findViewById(R.id.activate_progressBar);
		loadingDialog = new LoadingDialog(this);
		numberGridView = (NumberGridView) findViewById(R.id.activate_number_gridview);
	}

	/**
	 * Gets the jucore client instance and the account, reads the number details from the intent,
	 * and then chooses whether to start the countdown or show the resend link right away.
	 */
	public final void initData() {
		this.jucore = Jucore.getInstance();
		appSettings = AppState.getInstance(this);
		myProfile = appSettings.getAccount();
		this.jucore = Jucore.getInstance();
		this.clientInstance = jucore.getClientInstance();

		Intent intent = getIntent();
		if (intent != null) {
			country = (Country) intent.getSerializableExtra("country");
			phoneNumber = intent.getStringExtra("phoneNum");
			String formatNum = intent.getStringExtra("formatNum");
			// The display form of the number. For example, phoneCode "1" and formatNum "555 0100"
			// give "+1 555 0100"; dialogs 3, 4, 5, 6 and 9 reuse this string.
			formatNumber = "+" + country.phoneCode + " " + formatNum; //显示电话号。
			explainTextView.setText(getString(R.string.activate_explain2, formatNumber));
			linkType = intent.getStringExtra("linkPhone");
			numIndex = intent.getIntExtra("NumIndex", 0);
		}
		// Link mode also needs the full number and the area code from the intent for its jucore
		// commands. Otherwise appSettings.isRefreshing is set, and onDestroy clears it again.
		if (linkType != null && linkType.equals("linkPhone")) {
			wholePhoneNumber = intent.getStringExtra("wholePhoneNumber");
			areaCode = intent.getIntExtra("areaCode", -1);
			continueButton.setVisibility(View.VISIBLE);
		} else {
			continueButton.setVisibility(View.VISIBLE);
			appSettings.isRefreshing = true;
		}

		// 获得编号的注册次数，是否显示获取新验证码。
		int regCount = getRegistCountFor(numIndex);

		// Counts of 0 or 1 start the 15-second countdown by posting message 3 once;
		// updateResendTimer reposts it after that. A count of 2 or more skips the timer and shows
		// the resend link at once.
		if (regCount < 2) {
			codeExpired = false;
			countdown = 15;
			handler.sendEmptyMessage(3);// 开始启动倒计时 ,道出 timeTextView 显示剩余时间。
		} else {
			// 弹出 获得新验证码界面。
			this.codeExpired = true;
			int registcount = 1;
			registCount = registcount;
			String newCodeText;
			if (linkType != null && linkType.equals("linkPhone"))
				newCodeText = getString(R.string.activate_get_newcode);
			else
				newCodeText = getString(R.string.activate_get_newcode);
			timeTextView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE); //进度条隐藏了。
			// Wrapped in an HTML underline tag so the text looks like a link.
			newCodeTextView.setText(Html.fromHtml("<u>" + newCodeText + "</u>"));//下划线
			newCodeTextView.setTextColor(Color.BLUE);
			newCodeTextView.setVisibility(View.VISIBLE);
		}
		// numberClickListener is declared below this method, but as a field initialiser it is
		// already set before onCreate runs.
		numberAdapter = new DialPadAdapter(this, numberClickListener,
				longClickListener);
		numberGridView.setAdapter(numberAdapter);
	}

	public OnClickListener numberClickListener = new ActivateKeypadListener(this);

	/**
	 * Sends a Register command to jucore to request a new activation code.
	 */
	public final void sendRegisterRequest() {
		GaReporter.logInstallOnce(this, "code2_ga", "Activation", "second_time_to_get_activate_code", null);
		AesRsaCrypto crypto = new AesRsaCrypto();
		String publicKey = crypto.getMyPublicKeyString();
		// Set before the command goes out; other code reads it through isRegisterStarted.
		registerStarted = true;

		IClientInstanceBase clientInstance = this.jucore.getClientInstance();
		RegisterCmd registcmd = new RegisterCmd();
		// Throws NumberFormatException if the country's phoneCode is not a plain integer.
		registcmd.countryCode = Integer.parseInt(country.phoneCode);
		// For example, the default -1 from a missing intent extra is sent as 0.
		registcmd.areaCode = areaCode < 0 ? 0 : areaCode;

		registcmd.deviceOSVer = android.os.Build.VERSION.SDK;// 设备软件版本
		registcmd.deviceName = android.os.Build.DISPLAY;
		// The model is sent with a "Pad_" or "Phone_" prefix, depending on what FileUtils.isTablet
		// reports.
		if (FileUtils.isTablet(this))
			registcmd.deviceModel = "Pad_" + android.os.Build.MODEL;// 硬件型号
		else
			registcmd.deviceModel = "Phone_" + android.os.Build.MODEL;// 硬件型号

		String deviceModelCode = ValueHolder.value;

		registcmd.osType = 2;

		registcmd.wholephoneNum = this.buildWholeNumber(phoneNumber, country.phoneCode);

		registcmd.reaskActiveCode = 1;// 是否重发验证码
		registcmd.enum_activecode_through = 1;// 验证码发送渠道
		registcmd.enum_activecode_language = 0;// 验证码语言
		registcmd.publicKey = publicKey;// 公钥

		// In link mode, only the number, country code and area code are sent. The device fields
		// and public key built above travel only in the Register command. Each call takes a new
		// cookie and tag from CmdCookieAndTag.
		if (linkType != null && linkType.equals("linkPhone"))
			clientInstance.RegisterPrimaryPhoneNumberWithDevice(CmdCookieAndTag.getIncCmdCookie(), CmdCookieAndTag.getIncCmdTag(), registcmd.wholephoneNum,
					registcmd.countryCode, registcmd.areaCode, 1);
		else
			clientInstance.Register(CmdCookieAndTag.getIncCmdCookie(),
					CmdCookieAndTag.getIncCmdTag(), registcmd);

		registCount++;
	}

	@Override
	public void onDestroy() {
		// Undoes the isRefreshing flag that initData sets outside link mode.
		appSettings.isRefreshing = false;
		// While the countdown runs, each tick posts the next message 3. Removing it keeps ticks
		// from reaching a destroyed activity. Message 4 from onStop is always removed.
		if (!codeExpired)
			handler.removeMessages(3);
		handler.removeMessages(4);
		// Dialogs still showing are dismissed so their windows do not outlive the activity.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only logs key codes; key handling is always left to the superclass.
		Logger.debug("activate", "onkeydown------keyCode=" + keyCode);
		if (keyCode == KeyEvent.KEYCODE_HOME)
			Logger.debug("activate", "KEYCODE_HOME=====");
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onResume. The receiver and the instance callback are dropped so that no
		// broadcasts or jucore results reach the screen while it is paused.
		unregisterReceiverSafely(receiver);
		this.jucore.unRegistInstCallback();
	}

	@Override
	public void onResume() {
		super.onResume();
		registerActivationReceiver();
		// Cancels a message 4 that onStop posted, so coming back within the 15-second delay stops
		// it from firing.
		handler.removeMessages(4);
		// Vault builds use the vault callback type. Either callback is given this activity's
		// handler, then registered with jucore.
		if (AppInstalledUtil.isVaultPackage(this)) {
			MyVaultClientInstCallback callBack = new MyVaultClientInstCallback(
					this);
			callBack.registHandler(handler);
			this.jucore.registInstCallback(callBack);
		} else {
			MyClientInstCallback callBack = new MyClientInstCallback(this);
			callBack.registHandler(handler);
			this.jucore.registInstCallback(callBack);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Posts message 4 only if ActivityStateUtil reports the process as running and
		// homeKeyPressed is false. The 15000 ms delay gives onResume time to cancel it.
		if (ActivityStateUtil.isAppProcessRunning(this, "ActivateActivity")) {
			Logger.debug("activate", "KEYCODE_HOME=====");
			if (!homeKeyPressed) //Home 点击homeKeyPressed 处理的。
				handler.sendEmptyMessageDelayed(4, 15000);
		}
	}

	/**
	 * Android throws IllegalArgumentException for a receiver that is not registered; swallowing it
	 * makes a repeated unregister harmless.
	 */
	public final void unregisterReceiverSafely(BroadcastReceiver broadcastReceiver) {
		try {
			unregisterReceiver(broadcastReceiver);
		} catch (IllegalArgumentException illegalArgumentException) {
			//just suppress
		}
	}

	/**
	 * Shows dialog 5 while the code is still valid and dialog 6 once it has expired, whatever
	 * reason is passed.
	 */
	public void showWrongCodeDialog(int reason) {

		if (!codeExpired)
			showActivateDialog(5);
		else
			showActivateDialog(6);
	}

	/**
	 * Listens only for BroadcastActions.actionHoldMessageReceived.
	 */
	public void registerActivationReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BroadcastActions.actionHoldMessageReceived);
		registerReceiver(receiver, intentFilter);
	}

	// 跳过验证码，进入设置密码界面。
	public final void skipActivation() {
		GaReporter.logInstallOnce(this, "skip2_ga", "Activation", "skip_activite_code", null);
		Intent intent = new Intent();
		intent.putExtra("activity", "SetupActivity");
		if (AppInstalledUtil.isVaultPackage(this)) {
			intent.setClass(this, VaultSetupPasswordActivity.class);
		} else {
			intent.setClass(this, SetupPasswordActivity.class);
		}
		startActivity(intent);
	}

	/**
	 * Any dialog still showing is dismissed first, so the dialog field only ever holds the current
	 * one. Nothing is created while the activity is finishing. Ids without a case (for example 8
	 * or 18) build a dialog that is never shown.
	 */
	public void showActivateDialog(int dialogId) {
		String message = null;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		if (ActivateActivity.this.isFinishing()) {
			return;
		}

		dialog = new CustomDialog(ActivateActivity.this);

		switch (dialogId) {
			case 2: // 弹出界面说明。
				message = getString(R.string.activate_tip_one);
				dialog.setTitle(R.string.info);
				dialog.showMessage(message);
				dialog.showSingleButton(R.string.ok, null);
				dialog.alignMessageLeft();
				dialog.show();
				break;
			case 3: //验证码还没收到。
				dialog.setTitle(R.string.activate_no_code_tip);
				dialog.showMessage(getString(
						R.string.activate_no_code_content, formatNumber));
				// Dialogs 3 and 4 share the same title and buttons; only the message text and the
				// negative-button listener differ.
				dialog.setNegativeButton(R.string.setup_wrong_number,
						new ActivateFinishListener(this));
				dialog.setPositiveButton(R.string.ok, null);
				dialog.show();
				break;
			case 4: //验证码到期了。
				dialog.setTitle(R.string.activate_no_code_tip);
				dialog.showMessage(getString(
						R.string.activate_no_code_content1, formatNumber));
				dialog.setNegativeButton(R.string.setup_wrong_number,
						new ActivateBackListener(this));
				dialog.setPositiveButton(R.string.ok, null);
				dialog.show();
				break;
			case 5: //验证码收到了，错误。
				dialog.setTitle(R.string.activate_wrong_code_tip);
				dialog.showMessage(getString(
						R.string.activate_wrong_code_content, formatNumber));
				dialog.setNegativeButton(R.string.setup_wrong_number,
						new ActivateCancelListener(this));
				dialog.setPositiveButton(R.string.ok, null);
				dialog.show();
				break;
			case 6: //验证码到期了。
				dialog.setTitle(R.string.activate_wrong_code_tip);
				dialog.showMessage(getString(
						R.string.activate_wrong_code_content1, formatNumber));
				dialog.setNegativeButton(R.string.setup_wrong_number,
						new ActivateCloseClickListener(this));
				dialog.setPositiveButton(R.string.ok, null);
				dialog.show();
				break;
			case 7:
				dialog.setTitle(R.string.activate_no_code_tap_tip);
				dialog.showMessageResource(R.string.activate_no_code_tap_content1);
				dialog.setNegativeButton(R.string.cancel, null);
				dialog.setPositiveButton(R.string.ok,
						new ActivateStepClickListener(this));
				dialog.show();
				break;

			case 9: //点击获取新验证码。
				dialog.setTitle(R.string.activate_resend_code_tip);
				dialog.showMessage(getString(
						R.string.activate_resend_code_content, formatNumber));
				dialog.setNegativeButton(R.string.cancel, null);
				dialog.setPositiveButton(R.string.activation_continue,
						new ResendCodeClickListener(this));
				dialog.show();
				break;
			case 10:
				dialog.setTitle(R.string.activate_received_code_title);
				dialog.showMessageResource(R.string.activate_received_code_message);
				dialog.showSingleButton(R.string.ok, null);
				dialog.show();
				break;
			case 11:
				dialog.setTitle(R.string.activate_no_code_tap_tip);
				dialog.showMessageResource(R.string.activate_no_code_tap_content2);
				dialog.setNegativeButton(R.string.cancel, null);
				dialog.setPositiveButton(R.string.ok,
						new ActivateRetryListener(this));
				dialog.show();
				break;
			case 12:// 验证码错误次数过多
				dialog.setTitle(R.string.warning);
				dialog.showMessageResource(R.string.activate_wrong_code_content2);
				dialog.showSingleButton(R.string.ok, null);
				dialog.show();
				break;
			case 13:
				dialog.setTitle(R.string.activate_skip_code_title);
				dialog.showMessage(getString(R.string.activate_skip_code_message));
				dialog.setNegativeButton(R.string.cancel, null);
				dialog.setPositiveButton(R.string.ok,
						new ActivateAltClickListener(this));
				dialog.show();
				break;
			case 14: //激活超时
				dialog.setTitle(R.string.timeout_title);
				dialog.showMessageResource(R.string.timeout_content);
				dialog.showSingleButton(R.string.ok, null);
				dialog.show();
				break;
			case 15:
				dialog.setTitle(R.string.warning);
				dialog.showMessageResource(R.string.activation_be_regist_message);
				dialog.showSingleButton(R.string.ok, null);
				dialog.show();
				break;
			case 16:
				dialog.setTitle(R.string.warning);
				dialog.showMessageResource(R.string.reactivate_warn_message);
				// Not cancelable, so the single button with ActivateSubmitListener is the only way
				// out.
				dialog.setCancelable(false);
				dialog.showSingleButton(R.string.activation_continue,
						new ActivateSubmitListener(this));
				dialog.show();
				break;
			case 17:
				dialog.setTitle(R.string.info);
				dialog.showMessageResource(R.string.activate_no_code_warn);
				dialog.showSingleButton(R.string.ok, null);
				dialog.show();
				break;
			case 20:
				dialog.setTitle(R.string.Key_6569_phone_restore);
				dialog.showMessageResource(R.string.Key_6570_incomplete_restored);
				// Not cancelable; navigateNext relies on this dialog's button to continue when no
				// account exists outside vault builds.
				dialog.setCancelable(false);
				dialog.showSingleButton(R.string.pwd_confirm,
						new ActivateSetupPasswordListener(this));
				dialog.show();
				break;
		}
	}

	/**
	 * Maps index 0, 1 and 2 to the keys "Number1Regist", "Number2Regist" and "Number3Regist"; for
	 * example, numIndex 1 reads "Number2Regist". Any other index returns 0 without reading
	 * storage.
	 */
	public final int getRegistCountFor(int numberIndex) {
		if (numberIndex == 0) {
			return SettingPrefs.getInt2("Number1Regist", this);
		} else if (numberIndex == 1) {
			return SettingPrefs.getInt2("Number2Regist", this);
		} else if (numberIndex == 2) {
			return SettingPrefs.getInt2("Number3Regist", this);
		}

		return 0;
	}

	/**
	 * Reads the current count and writes it back plus one under the same key that
	 * getRegistCountFor uses. Indexes outside 0 to 2 change nothing.
	 */
	public final void incrementRegistCount(int numberIndex) {
		if (numberIndex == 0) {
			SettingPrefs.putInt2("Number1Regist", SettingPrefs.getInt2("Number1Regist", this) + 1, this);
		} else if (numberIndex == 1) {
			SettingPrefs.putInt2("Number2Regist", SettingPrefs.getInt2("Number2Regist", this) + 1, this);
		} else if (numberIndex == 2) {
			SettingPrefs.putInt2("Number3Regist", SettingPrefs.getInt2("Number3Regist", this) + 1, this);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks that ClickGuard reports inside its 1000 ms window are dropped before any view is
		// handled.
		if (ClickGuard.isFastClick(1000L)) {
			return;
		}
		switch (v.getId()) {
			case R.id.activate_back_btn: //返回。
				finish();
				break;
			case R.id.activate_question_imageview:
				showActivateDialog(2);
				break;
			case R.id.activate_newcode_textview: //获取新验证码。
				// The link only reacts once the code has expired; before that, updateResendTimer
				// keeps it hidden.
				if (codeExpired) {
					showActivateDialog(9);
				}
				break;
			case R.id.activate_continue_btn: //校验验证码。
				// Trace: a non-empty code raises codeAttempts. Attempts 1 to 5 call
				// activateWithCode; attempt 6 shows dialog 12 and sends nothing.
				String code = codeEditText.getText().toString().trim();
				if (isCodeValid(code)) {
					codeAttempts++;
					if (codeAttempts <= 5) {
						GaReporter.logInstallOnce(this, "Manual_Start_Activate_ga", "Activation", "manual_start_activate", null);
						activateWithCode(code);
					} else {
						showActivateDialog(12);
					}
				}
				break;
		}
	}

	/**
	 * Only checks that the trimmed code is not empty, and shows a dialog as a side effect. Link
	 * mode shows dialog 17; otherwise it shows dialog 4 if the code has expired and dialog 3 if
	 * not.
	 */
	public final boolean isCodeValid(String code) {
		if (DateTextUtil.isEmpty(code)) {
			if (linkType != null && linkType.equals("linkPhone"))
				showActivateDialog(17); //warning
			else {
				if (codeExpired)
					showActivateDialog(4);
				else //验证码没有收到
					showActivateDialog(3);
			}
			return false;
		}
		return true;
	}

	/**
	 * Builds an ActivationCmd from the typed code and the current push provider and token, shows
	 * the loading dialog, and sends it through the link or standard command.
	 */
	public final void activateWithCode(String code) {
		ActivationCmd cmd = new ActivationCmd();
		try {
			// A parse failure is only printed, and the command is still sent afterwards.
			cmd.confirmCode = Integer.parseInt(code);//整型
		} catch (Exception e) {
			e.printStackTrace();
		}

		cmd.enum_pushProvider = PushProviderManager.pushProvider;//推送服务商
		cmd.pushMsgToken = PushProviderManager.getPushToken();//推送 token

		// A non-empty push token sets AppState.isLoaded, which handleUserData later checks before
		// marking push as registered on the server.
		if (!DateTextUtil.isEmpty(cmd.pushMsgToken)) {
			AppState.isLoaded = true;
		}

		// Shown before the request goes out; this class does not dismiss it except in onDestroy,
		// and other code can reach it through getLoadingDialog.
		loadingDialog.show();
		if (linkType != null && linkType.equals("linkPhone"))
			clientInstance.ActivatePrimaryPhoneNumberWithDevice(CmdCookieAndTag.getIncCmdCookie(), CmdCookieAndTag.getIncCmdTag(),
					cmd.confirmCode, wholePhoneNumber, Integer.parseInt(country.phoneCode), areaCode);
		else
			clientInstance.Activation(CmdCookieAndTag.getIncCmdCookie(),
					CmdCookieAndTag.getIncCmdTag(), cmd);
	}

	//保存账户数据。
	public void handleUserData(Bundle bundle) {
		long userId = bundle.getLong("userID");
		long publicUserId = bundle.getLong("publicUserID");
		boolean hasRegist = bundle.getBoolean("hasRegist");

		// 启动后台工作。
		startBackgroundTask();

		if (AppState.isLoaded) {
			PushProviderManager.setRegisteredOnServer(this, true);
		}

		// Country code "1" turns BlockSearchMe on and every other code turns it off. The value is
		// stored locally and also sent to the client instance.
		if (country.phoneCode.equals("1")) {
			SettingPrefs.putBoolean2("BlockSearchMe", true, this);
			Jucore.getInstance().getClientInstance().BlockSearchMe(0L, 0, true);
		} else {
			SettingPrefs.putBoolean2("BlockSearchMe", false, this);
			Jucore.getInstance().getClientInstance().BlockSearchMe(0L, 0, false);
		}

		// Stored both in SettingPrefs and in SettingDatabase. Appending "" turns a null field into
		// the text "null".
		SettingPrefs.putString2("domainName", country.domainName + "", this);
		SettingPrefs.putString2("phoneCode", country.phoneCode + "", this);

		SettingDatabase.saveSetting("domainName", country.domainName + "", this);
		SettingDatabase.saveSetting("phoneCode", country.phoneCode + "", this);

		//关联手机号码后跳转。
		if (linkType != null && linkType.equals("linkPhone")) {
			myProfile.phone = phoneNumber;
			navigateNext(); //导航
		} else {
			// The profile and Jucore.myUserId are only updated when both ids are positive.
			// navigateNext runs in either case.
			if (userId > 0 && publicUserId > 0) {
				myProfile.phone = phoneNumber;
				myProfile.publicUserId = publicUserId;
				myProfile.accountId = publicUserId;
				myProfile.userId = userId;
				// save userId in jucore
				Jucore.myUserId = myProfile.userId;
				// An account that was already registered first has its old friend data cleared,
				// then its user id is passed on.
				if (hasRegist) {
					cleanupPreviousAccount();
					saveUserId(myProfile.userId);
				}
			}
			navigateNext();
		}
	}

	/**
	 * Passes the id to AccountReset.sendDeleteMessages; nothing is stored here.
	 */
	public final void saveUserId(long userId) {
		AccountReset.sendDeleteMessages(userId, this);
	}

	/**
	 * Does nothing when there is no current user. Otherwise it clears the friend list, if one
	 * exists, and all friend relations kept under appSettings.getUserId().
	 */
	public final void cleanupPreviousAccount() {
		if (appSettings.getCurrentUser() != null) {
			final FriendManager friends = appSettings.getFriends();
			if (friends != null) {
				friends.clear(this);
			}

			int userId = appSettings.getUserId();
			appSettings.getFriendRelations().clearAll(userId);
		}
	}

	public final void startBackgroundTask() {
		new ActivationServerThread(this).start();
	}

	//导航界面。
	public final void navigateNext() {
		int count = AccountApi.getAccountCount(this);
		Intent intent = new Intent();

		if (linkType != null && linkType.equals("linkPhone")) { //关联手机号码。
			// The profile is marked hidden and saved. The contacts-upload user id is only recorded
			// when a phone number is set.
			myProfile.hidden = true;
			myProfile.save(this);
			appSettings.isVerified = false;
			if (!DateTextUtil.isEmpty(myProfile.phone)) {
				SettingPrefs.putInt2("uploadContactsUserId",
						appSettings.getUserId(), this);
			}

			intent.setClass(this, MainActivity.class);
			ActivityStack.getInstance().finishAll();
			intent.putExtra("toFriends", true);
			intent.putExtra("enterMyAccountActivity", true);
		} else if (count > 0) {
			// The login uses presence value 2 with an empty presence message, cookie 0L and tag 0.
			LoginCmd loginCmd = new LoginCmd();
			loginCmd.enum_PRESENCE = 2;
			loginCmd.presenceMessage = "";

			clientInstance.Login(0L, 0, loginCmd);
			appSettings.isVerified = false;

			intent.setClass(this, MainActivity.class);

			//上报登录事件
			GaReporter.logEventIfNotNull(this, "Login", "Login", null, 0L);
		} else {
			if (AppInstalledUtil.isVaultPackage(this)) {
				intent.setClass(this, VaultSetupPasswordActivity.class);
			} else {
				showActivateDialog(20);
				// Returns without starting any activity; dialog 20's button carries the flow on
				// from here.
				return;
			}
		}
		// Every screen started here receives this class's simple name as the "activity" extra.
		intent.putExtra("activity", className);
		startActivity(intent);
	}

	/**
	 * 刷新倒计时，倒计时结束后显示获取新验证码的链接。
	 */
	public void updateResendTimer() {

		// Trace starting from 15: ticks show 15 down to 0. The tick that shows 0 sets countdown to
		// -1 and codeExpired to true. The tick one second later shows the link and posts no more
		// message 3.
		if (codeExpired) {
			String text = getString(R.string.activate_get_newcode);
			newCodeTextView.setText(Html.fromHtml("<u>" + text + "</u>"));
			newCodeTextView.setTextColor(Color.BLUE);
			newCodeTextView.setVisibility(View.VISIBLE);
			timeTextView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		} else {

			newCodeTextView.setVisibility(View.GONE);
			timeTextView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			timeTextView.setText("" + countdown);
			countdown--;
			// Reposted before the expiry check, so one more tick always follows the one that sets
			// codeExpired; that extra tick switches the views.
			handler.sendEmptyMessageDelayed(3, 1000);
			if (countdown == -1)
				codeExpired = true; //过期。
		}

	}

	//工具方法
	public final String buildWholeNumber(String localNum, String phoneCode) {
		PhoneNumber phoneNumber = new PhoneNumber();
		// Throws NumberFormatException for a code that is not numeric. The value is narrowed to
		// short, and the length to byte, to fit the PhoneNumber fields.
		phoneNumber.countryCode = (short) Integer.parseInt(phoneCode);
		phoneNumber.areacode = 0;
		phoneNumber.localNumLen = (byte) localNum.length();
		phoneNumber.wholePhoneNum = localNum;
		String wholeNumber = jucore.getPhoneNumberParser().BuildWholeNumber(localNum, phoneNumber, 1);

		if (wholeNumber.length() == 0) {
			wholeNumber = phoneCode + localNum;
		}

		return wholeNumber;
	}

	/**
	 * Public entry point for showActivateDialog.
	 */
	public void showMyDialog(int dialogId) {
		showActivateDialog(dialogId);
	}

	/**
	 * Static pass-throughs that take the activity as an argument and forward to its instance
	 * members.
	 */
	public static void activateWithCodeOf(ActivateActivity activity, String code) {
		activity.activateWithCode(code);
	}

	public static void resendRegisterRequest(ActivateActivity activity) {
		activity.sendRegisterRequest();
	}

	public static void triggerSkip(ActivateActivity activity) {
		activity.skipActivation();
	}

	public static void incrementRegistCountFor(ActivateActivity activity, int numberIndex) {
		activity.incrementRegistCount(numberIndex);
	}

	public static EditText getCodeEditText(ActivateActivity activity) {
		return activity.codeEditText;
	}

	public static LoadingDialog getLoadingDialog(ActivateActivity activity) {
		return activity.loadingDialog;
	}

	public static int getNumIndex(ActivateActivity activity) {
		return activity.numIndex;
	}

	public static String getPhoneNumber(ActivateActivity activity) {
		return activity.phoneNumber;
	}

	public static int getRegistCount(ActivateActivity activity) {
		return activity.registCount;
	}

	public static boolean isRegisterStarted(ActivateActivity activity) {
		return activity.registerStarted;
	}

	public static Bundle getSavedBundle(ActivateActivity activity) {
		return activity.savedBundle;
	}

	public static void setSavedBundle(ActivateActivity activity, Bundle bundle) {
		activity.savedBundle = bundle;
	}

	/**
	 * Setting this back to false does not restart the countdown on its own; like initData, a new
	 * message 3 has to be posted.
	 */
	public static void setCodeExpired(ActivateActivity activity, boolean expired) {
		activity.codeExpired = expired;
	}

	/**
	 * While ticks are running, the next tick displays the new value and counts down from there.
	 */
	public static void setCountdown(ActivateActivity activity, int seconds) {
		activity.countdown = seconds;
	}

	/**
	 * While true, onStop does not schedule message 4.
	 */
	public static void setHomeKeyPressed(ActivateActivity activity, boolean pressed) {
		activity.homeKeyPressed = pressed;
	}
}
