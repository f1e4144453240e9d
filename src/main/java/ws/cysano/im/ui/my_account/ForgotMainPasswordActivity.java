/*
 * Screen where the user enters an email address and a super password to recover a forgotten main
 * password. Click handling, message handling, a retry task and a broadcast receiver are separate
 * objects built with this activity in field initializers. They reach its state through the static
 * get, set and access methods. onResume loads services and registers the receiver plus a Jucore
 * instance callback carrying the handler, and onPause unregisters the receiver. Connection
 * attempts ping, then either connect or count a failure. showDialogByMode renders the
 * connection-failure, attempt-warning and invalid-email dialogs by numeric mode.
 */
package ws.cysano.im.ui.my_account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.AppState;
import app.profile.ProfileRecord;
import app.core.session.SessionState;
import app.account.listeners.ForgotPasswordClickListener;
import app.account.listeners.ForgotPasswordHandler;
import app.account.listeners.ForgotPasswordReceiver;
import app.account.listeners.ForgotPasswordResetClickListener;
import app.account.listeners.ForgotPasswordRunnable;
import app.account.listeners.ResetSuperPasswordClickListener;
import app.ui.dialog2.CustomDialog;
import app.util.AppInstalledUtil;
import app.util.DateTextUtil;
import app.util.LoadingDialog;
import app.util.ToastUtil;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.CbImplement.vault.MyVaultClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PingRespond;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class ForgotMainPasswordActivity extends BaseActivity {
	/**
	 * Created in initServices only if still null and then reused. It is shown by sendVerifyEmail
	 * and pingAndConnectSecond and dismissed in handleConnectFailure.
	 */
	public LoadingDialog waitDialog = null;
	/**
	 * Raised by handleConnectFailure; from the third failure on, dialog mode 6 replaces mode 5.
	 */
	public int failureCount = 0;
	public CustomDialog dialog;
	public boolean receiverRegistered = false;
	public Jucore jucore;
	public ProfileRecord settings = null;

	public AppState appState = null;

	/**
	 * Fetched in onResume after the instance callback is registered. pingAndConnectSecond works on
	 * this instance, while pingAndConnect and sendVerifyEmail use clientInstance from
	 * initServices.
	 */
	public IClientInstance pendingClientInstance;
	public IClientInstance clientInstance;
	
	public EditText emailInput;
	public EditText superPasswordInput;
	public TextView superPasswordLink;
	public TextView emailLink;
	public TextView nextButton;
	public Button backButton;
	public TextView explainText;

	public boolean verifying;
	public String emailAddress;
	public String recoveryEmail;
	public String from;
	public String superPassword;
	public String password;
	public int savedCount; // shown in the third warning dialog

	public int attemptsLeft; // invalid password attempt

	/**
	 * Static accessors for the listener objects. Each get returns a field, each access method
	 * forwards to an instance method, and each set stores the value and returns it, so a caller
	 * can assign and use it in one expression.
	 */
	public static String getRecoveryEmail(ForgotMainPasswordActivity activity) {
		return activity.recoveryEmail;
	}

	public static AppState getAppState(ForgotMainPasswordActivity activity) {
		return activity.appState;
	}

	public static String getPassword(ForgotMainPasswordActivity activity) {
		return activity.password;
	}

	public static EditText getEmailInput(ForgotMainPasswordActivity activity) {
		return activity.emailInput;
	}

	public static EditText getSuperPasswordInput(ForgotMainPasswordActivity activity) {
		return activity.superPasswordInput;
	}

	public static boolean accessIsAppIdle(ForgotMainPasswordActivity activity) {
		return activity.isAppIdle();
	}

	public static void accessPingAndConnect(ForgotMainPasswordActivity activity) {
		activity.pingAndConnect();
	}

	public static void accessPingAndConnectSecond(ForgotMainPasswordActivity activity) {
		activity.pingAndConnectSecond();
	}

	public static String getEmailAddress(ForgotMainPasswordActivity activity) {
		return activity.emailAddress;
	}

	public static boolean isVerifying(ForgotMainPasswordActivity activity) {
		return activity.verifying;
	}

	public static void accessHandleConnectFailure(ForgotMainPasswordActivity activity) {
		activity.handleConnectFailure();
	}

	public static LoadingDialog getWaitDialog(ForgotMainPasswordActivity activity) {
		return activity.waitDialog;
	}

	public static String getSuperPassword(ForgotMainPasswordActivity activity) {
		return activity.superPassword;
	}

	public static IClientInstance getClientInstance(ForgotMainPasswordActivity activity) {
		return activity.clientInstance;
	}

	public static String getFrom(ForgotMainPasswordActivity activity) {
		return activity.from;
	}

	public static int getAttemptsLeft(ForgotMainPasswordActivity activity) {
		return activity.attemptsLeft;
	}

	public static String setRecoveryEmail(ForgotMainPasswordActivity activity, String recoveryEmail) {
		activity.recoveryEmail = recoveryEmail;
		return recoveryEmail;
	}

	public static String setPassword(ForgotMainPasswordActivity activity, String password) {
		activity.password = password;
		return password;
	}

	public static String setSuperPassword(ForgotMainPasswordActivity activity, String superPassword) {
		activity.superPassword = superPassword;
		return superPassword;
	}

	public static int setSavedCount(ForgotMainPasswordActivity activity, int savedCount) {
		activity.savedCount = savedCount;
		return savedCount;
	}

	public static int setAttemptsLeft(ForgotMainPasswordActivity activity, int attemptsLeft) {
		activity.attemptsLeft = attemptsLeft;
		return attemptsLeft;
	}

	public static boolean accessValidateInputs(ForgotMainPasswordActivity activity, String email, String superPassword) {
		return activity.validateInputs(email, superPassword);
	}

	public static boolean setVerifying(ForgotMainPasswordActivity activity, boolean verifying) {
		activity.verifying = verifying;
		return verifying;
	}

	public static String setEmailAddress(ForgotMainPasswordActivity activity, String emailAddress) {
		activity.emailAddress = emailAddress;
		return emailAddress;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			this.finish();
		}
	}

	/**
	 * These final fields have constant initializers, which makes them constant variables. That
	 * lets the switch in showDialogByMode use them as case labels next to the literal modes 5 and
	 * 6.
	 */
	public final int warningOneMode = 7;
	public final int warningTwoMode = 8;
	public final int warningThreeMode = 9;
	public final int invalidEmailMode = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the framework rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forgot_main_password);
		initViews();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Balances the registration made through initServices on every resume. unregisterReceiver
		// throws IllegalArgumentException for a receiver that is not registered, so the two calls
		// must stay paired.
		unregisterReceiver(receiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not once. It refreshes appState, jucore, clientInstance and the
		// from extra, and registers the receiver again after onPause removed it.
		initServices();

		// The vault and non-vault callbacks are both given the same handler, so either one is
		// wired to ForgotPasswordHandler.
		if (AppInstalledUtil.isVaultPackage(this)) {
			MyVaultClientInstCallback clientInstCallback = new MyVaultClientInstCallback(
					ForgotMainPasswordActivity.this);
			clientInstCallback.registHandler(handler);
			jucore.registInstCallback(clientInstCallback);
		} else {
			MyClientInstCallback ci = new MyClientInstCallback(
					ForgotMainPasswordActivity.this);
			ci.registHandler(handler);
			jucore.registInstCallback(ci);
		}
		
		// register callback first, then get proper client instance
		pendingClientInstance = jucore.getClientInstance();
		
	}

	/**
	 * send Verify Email
	 */
	public void sendVerifyEmail() {
		// Needs initServices to have set waitDialog and clientInstance, and both password fields
		// to be stored through their setters first.
		waitDialog.show();

		// The main password is digested once and the super password three times in a row (MD5 of
		// MD5 of MD5). Both digests then go to VeryfyEmailAccount.
		String passwordMd5 = clientInstance.MD5Digest(password);

		String sPassword = superPassword;
		sPassword = clientInstance.MD5Digest(sPassword);
		sPassword = clientInstance.MD5Digest(sPassword);
		sPassword = clientInstance.MD5Digest(sPassword);
		clientInstance.VeryfyEmailAccount(0, 10,
				passwordMd5, sPassword, 0);
	}

	public final boolean isAppIdle() {
		// appState is only set by initServices, so this is valid only after the first onResume. It
		// compares with 0, the value pingAndConnect writes after ping error -1 or -2.
		return appState.state == 0;
	}

	/**
	 * Writes state 3 before pinging with a 12000 timeout. Error code 0 sets state 1 and connects
	 * to the returned server and port. Code -1 or -2 sets state 0 and calls handleConnectFailure.
	 * Any other code returns with state still 3 and no dialog.
	 */
	public final void pingAndConnect() {
		AppState.getInstance().state = 3;
		PingRespond pingRespond = clientInstance.Ping(12000);
		int errCode = pingRespond.errorCode;
		if (errCode ==0){
			String serverPing = pingRespond.bestServerPing;
			int nPort = pingRespond.nPort;
			AppState.getInstance().state = 1;
			clientInstance.Connect(serverPing, nPort);
		}else if (errCode == -1 || errCode == -2){
			AppState.getInstance().state = 0;
			handleConnectFailure();
		}
	}

	public final void initServices() {
		appState = AppState.getInstance(this);
		settings = appState.getCurrentUser();
		jucore = Jucore.getInstance();
		Intent intent = getIntent();
		from = intent.getStringExtra("from");

		// initialize
		clientInstance = jucore.getClientInstance();
		// Only the first resume creates the loading dialog; later resumes keep the same object, so
		// the one shown earlier is the one later dismissed.
		if (waitDialog == null) {
			waitDialog = new LoadingDialog(this);
		}
		appState.hasNetwork = true;
		registerVerifyReceiver();
	}

	public final void registerVerifyReceiver() {
		IntentFilter filter = new IntentFilter(
				"ws.cysano.im.model.constant.CANCEL.SET_SUPER_PASSWORD");
		filter.addAction("ws.cysano.im.model.constant.VERIFY.SUPER_PASSWORD");
		// The exported-state flag for context-registered receivers exists from API 33. There it
		// restricts the receiver to broadcasts from the app itself; older levels use the
		// two-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	public final void initViews() {
		nextButton = (TextView) findViewById(R.id.forget_main_password_next_tv);
		// clickListener is already assigned, because field initializers run during construction,
		// before onCreate calls this method.
		nextButton.setOnClickListener(clickListener);
		backButton = (Button) findViewById(R.id.forget_main_password_back_btn);
		backButton.setOnClickListener(clickListener);
		emailInput = (EditText) findViewById(R.id.forgot_main_password_email);

		superPasswordInput = (EditText) findViewById(R.id.forgot_main_password_super_password);
		superPasswordInput.setTypeface(Typeface.DEFAULT);
		superPasswordInput
				.setTransformationMethod(new PasswordTransformationMethod());
		superPasswordLink = (TextView) findViewById(R.id.forgot_super_password_textview);
		superPasswordLink.setOnClickListener(clickListener);
		superPasswordLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		emailLink = (TextView) findViewById(R.id.forgot_email_textview);
		emailLink.setOnClickListener(clickListener);
		emailLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		SpannableString emailHint = new SpannableString(
				getString(R.string.Key_5190_forget_master_password_tip_2));
		// Each hint gets a 14 dp size span over its whole text (true selects dip units), then an
		// immutable SpannedString copy of it is set as the hint. A new span object is made for the
		// second hint rather than sharing this one.
		AbsoluteSizeSpan absoluteSizeSpan14 = new AbsoluteSizeSpan(14, true);
		emailHint.setSpan(absoluteSizeSpan14, 0, emailHint.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannedString spannedStringEmailHint = new SpannedString(emailHint);
		emailInput.setHint(spannedStringEmailHint);

	    
		SpannableString superHint = null;
		// Rewrite mode swaps the super password hint, the explanation text and the link label for
		// rewrite_ keys. The email hint has a single variant.
		if (SessionState.isRewriteMode()){
			superHint = new SpannableString(
					getString(R.string.rewrite_Key_5107_master_password_login_box_title1));
		}else{
			superHint = new SpannableString(
					getString(R.string.Key_5107_master_password_login_box_title1));
		}
	    
		absoluteSizeSpan14 = new AbsoluteSizeSpan(14, true);
		superHint.setSpan(absoluteSizeSpan14, 0, superHint.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannedString spannedStringSuperHint = new SpannedString(superHint);
		superPasswordInput.setHint(spannedStringSuperHint);

		explainText = (TextView) findViewById(R.id.password_explain_1);
		if (SessionState.isRewriteMode()){
			explainText
					.setText(getString(R.string.rewrite_Key_5213_forget_login_password_note));
			superPasswordLink
					.setText(getString(R.string.rewrite_Key_5216_forget_master_password));
		}else{
			explainText
					.setText(getString(R.string.Key_5213_forget_login_password_note));
			superPasswordLink.setText(getString(R.string.Key_5216_forget_master_password));
		}
	}

	/**
	 * Built during construction with this activity. The handler is handed to the instance callback
	 * in onResume, and the receiver is registered in registerVerifyReceiver.
	 */
	public View.OnClickListener clickListener = new ForgotPasswordClickListener(this);
	
	
	public Handler handler = new ForgotPasswordHandler(this);
	
    public Runnable retryTask = new ForgotPasswordRunnable(this);
    
    public BroadcastReceiver receiver = new ForgotPasswordReceiver(this);

	/**
	 * Same flow as pingAndConnect, but it runs on pendingClientInstance with a 10000 timeout and
	 * shows waitDialog first. Here state 1 is written after Connect returns. It needs onResume to
	 * have set pendingClientInstance.
	 */
	public final void pingAndConnectSecond() {
		waitDialog.show();
		AppState.getInstance().state = 3;
		PingRespond pingRespond = pendingClientInstance.Ping(10000);
		int errCode = pingRespond.errorCode;
		if (errCode ==0){
			String serverPing = pingRespond.bestServerPing;
			int nPort = pingRespond.nPort;
			pendingClientInstance.Connect(serverPing, nPort);
			AppState.getInstance().state = 1;
			
		}else if (errCode == -1 || errCode == -2){
			AppState.getInstance().state = 0;
			handleConnectFailure();
		}

	}

	public final void handleConnectFailure() {
		// Returns without counting while the activity is finishing, so a late failure shows no
		// dialog and leaves failureCount unchanged.
		if (ForgotMainPasswordActivity.this.isFinishing()) {
			return;
		}
		
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
		}

		// Trace: the first and second failures make the count 1 and 2 and show mode 5, whose OK
		// button uses ForgotPasswordResetClickListener. The third makes it 3, sets state 4 and
		// shows mode 6, as do later ones.
		failureCount++;
		if (failureCount > 2) {
			AppState.getInstance().state = 4;
			showDialogByMode(6);
		} else {
			showDialogByMode(5);
		}

	}

	public void showDialogByMode(int pDialogMode) {
		// Keeps one dialog at a time: a showing one is dismissed before the new one is built, and
		// nothing new appears once the activity is finishing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (isFinishing()) {
			return;
		}

		dialog = new CustomDialog(ForgotMainPasswordActivity.this);
		// A mode outside 5 to 10 leaves a dialog constructed but never shown.
		switch (pDialogMode) {
		// when connect failure
		case 5:
			dialog.setTitle(R.string.net_error_title2);
			dialog.showMessageResource(R.string.net_error2);
			dialog.showSingleButton(R.string.ok,
					new ForgotPasswordResetClickListener(this));
			dialog.show();
			break;
		case 6:
			dialog.setTitle(R.string.net_error_title2);
			dialog.showMessageResource(R.string.net_error3);
			dialog.setNegativeButton(R.string.ok, null);
			dialog.setPositiveButton(R.string.report, null);
			dialog.show();
			break;

		case warningOneMode:
			dialog = new CustomDialog(this);
			if (SessionState.isRewriteMode()){
				dialog.setTitle(R.string.rewrite_Key_5101_master_password_login_box_warning_1_title);
				// attemptsLeft is read when the message is formatted, so it must be stored before
				// this mode is requested. For example, with 2 left the content string is formatted
				// with 2.
				dialog.showMessage(getString(
						R.string.rewrite_Key_5102_master_password_login_box_warning_1_content,
						attemptsLeft));
			}else{
				dialog.setTitle(R.string.Key_5101_master_password_login_box_warning_1_title);
				dialog.showMessage(getString(
						R.string.Key_5102_master_password_login_box_warning_1_content,
						attemptsLeft));
			}

			dialog.showSingleButton(R.string.ok, null);
			dialog.show();
			break;
			
		case warningTwoMode:
			dialog = new CustomDialog(this);
			if (SessionState.isRewriteMode()){
				dialog.setTitle(R.string.rewrite_Key_5101_master_password_login_box_warning_1_title);
				dialog.showMessage(getString(
						R.string.rewrite_Key_5103_master_password_login_box_warning_2_content,
						attemptsLeft));
			}else{
				dialog.setTitle(R.string.Key_5101_master_password_login_box_warning_1_title);
				dialog.showMessage(getString(
						R.string.Key_5103_master_password_login_box_warning_2_content,
						attemptsLeft));
			}


			// Only this warning offers the reset action, via ResetSuperPasswordClickListener on
			// the positive button, with cancel as the negative button.
			if (SessionState.isRewriteMode()){
				dialog.setPositiveButton(
						R.string.rewrite_Key_5104_master_password_login_box_warning_2_link,
						new ResetSuperPasswordClickListener(this));
			}else{
				dialog.setPositiveButton(
						R.string.Key_5104_master_password_login_box_warning_2_link,
						new ResetSuperPasswordClickListener(this));
			}

			dialog.setNegativeButton(R.string.cancel, null);
			dialog.show();
			break;
			
			
		case warningThreeMode:
			dialog = new CustomDialog(this);
			// The third warning has no rewrite variant. It formats savedCount as a string, unlike
			// the int attemptsLeft passed by the first two.
			dialog.setTitle(R.string.Key_5105_master_password_login_box_warning_3_title);
			dialog.showMessage(getString(
					R.string.Key_5106_master_password_login_box_warning_3_content,
					savedCount + ""));
			dialog.showSingleButton(R.string.cancel, null);
			dialog.show();
			break;

		case invalidEmailMode: {
			// Reuses the dialog built before the switch, whereas modes 7 to 9 replace it with a
			// fresh one.
			dialog.setTitle(R.string.Key_5298_what_email);
			dialog.showMessageResource(R.string.Key_5297_that_email);
			dialog.showSingleButton(R.string.ok, null);
			dialog.show();
		}
			break;
		}

	}

	
	public final boolean isValidEmail(String email) {
		String check = "^[a-z0-9A-Z]([-|_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(email);
		return matcher.matches();
	}
	
	/**
	 * validate email address and super password
	 * 
	 * @param email
	 * @param superPassword
	 * @return true when both are valid
	 */
	public final boolean validateInputs(String email, String superPassword) {
		// The email is checked first. An invalid one shows only a toast and returns before the
		// password check, so a call reports at most one error.
		if (!isValidEmail(email)) {
			ToastUtil.showToast(this, R.string.my_account_login_email_tip);
			return false;
		}

		// A failed password check shows its own CustomDialog rather than the dialog field, so it
		// does not dismiss or replace a dialog from showDialogByMode.
		if (!DateTextUtil.isValidPassword(superPassword)) {
			CustomDialog errorDialog = new CustomDialog(this);
			errorDialog
					.setTitle(R.string.Key_5156_set_master_password_1_warning_1_title);
			errorDialog
					.showMessageResource(R.string.Key_5157_set_master_password_1_warning_1_content);
			errorDialog.showSingleButton(R.string.ok, null);
			errorDialog.show();
			return false;
		}
		
		return true;
	}
	
}
