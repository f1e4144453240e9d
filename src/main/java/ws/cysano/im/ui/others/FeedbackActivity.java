/*
 * Collects a feedback message and hands it to a system share chooser, optionally attaching a zip
 * of the log directory. onCreate wires the views and picks the zip path from the installed package
 * variant, then deletes any leftover zip and reads a starting issue id from the launching intent.
 * The issue-type row can replace that id later through IssueTypeActivity's result. Submitting
 * first passes a storage permission request, then either runs one of several exact keyword
 * commands or shows a blocking dialog and starts FeedbackSendRunnable on a new thread. The static
 * accessors give those helper classes the activity's dialog, handler, input field and submit
 * button, and a way into sendFeedbackEmail.
 */
package ws.cysano.im.ui.others;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Locale;

import app.core.AppContext;
import app.backup.info.BackupUtils;
import app.model.net.AppPaths;
import k.a.a.h.push.JPushPrefs;
import app.treeview.tips.IssueTextResolver;
import app.lock.listeners.FeedbackDismissHandler;
import app.lock.listeners.FeedbackListener;
import app.lock.listeners.FeedbackSendRunnable;
import app.lock.listeners.FeedbackTextWatcher;
import app.perm.PermissionHelper;
import app.util.AppInstalledUtil;
import app.util.FileIntents;
import app.photo.FileUtil;
import app.util.FileUtils;
import app.util.LoadingDialog;
import app.util.SoftKeyboardUtil;

import ws.cysano.im.ui.login_registe.AdActivity;
import ws.cysano.im.ui.others.help.IssueTypeActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code for the share chooser; onActivityResult finishes the activity for it whatever
	 * the result code, so cancelling the chooser also closes this screen.
	 */
	private static final int SEND_EMAIL = 1;
	public Button backButton;
	public Button submitButton;
	public EditText inputEditText;
	public CheckBox logCheckBox;
	public RelativeLayout adLayout;
	public RelativeLayout recommendLayout;
	public TextView issueTypeTextView;
	public ImageView arrowImageView;
	public TextView titleTextView;
	public TextView issueTypeContentTextView;
	/**
	 * Request code for the issue-type picker; onClick passes the literal 2, so the two values must
	 * stay equal.
	 */
	private static final int SELECT_ISSUE_TYPE = 2;
	/**
	 * Set by initViews and read by onCreate straight after, so initViews must run before the
	 * stale-zip check.
	 */
	public String logFilePath;
	public RelativeLayout issueTypeLayout;
	/**
	 * Zero means no issue type; updateIssueType then hides the arrow and makes the issue row
	 * unclickable.
	 */
	public int issueId = 0;
	public LoadingDialog progressDialog;
	/**
	 * Both helpers receive this activity while its fields are still being initialised, before
	 * onCreate has found any views.
	 */
	public Handler handler = new FeedbackDismissHandler(this);

	public TextWatcher textWatcher = new FeedbackTextWatcher(this);


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SEND_EMAIL) {
			finish();
		} else if (requestCode == SELECT_ISSUE_TYPE) {
			// A missing extra reads as 0 and is ignored, so the earlier issue id stays in place.
			if (data != null && data.getIntExtra("feedback_issue_id", 0) != 0) {
				issueId = data.getIntExtra("feedback_issue_id", 0);
				updateIssueType(issueId);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
			case R.id.feedback_back_btn:
				this.finish();
				break;
			case R.id.feedback_submit_btn:
				submitFeedback();
				break;
			case R.id.recommand_relativelayout:
				intent = new Intent(this, RecommendAppActivity.class);
				startActivity(intent);
				break;
			case R.id.issue_type_relativelayout:
				intent = new Intent();
				intent.setClass(this, IssueTypeActivity.class);
				intent.putExtra("issue_only_get_issueId", true);
				startActivityForResult(intent, 2);
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);
		initViews();
		// Removes a zip left from an earlier send; a new one is only written when the log box is
		// checked.
		File zipLogFile = new File(logFilePath);
		if (zipLogFile.exists()) {
			FileUtils.deleteFile(zipLogFile);
		}
		showAdLayout();
		loadIssueFromIntent();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the keyboard whenever the screen loses the foreground.
		SoftKeyboardUtil.hideSoftKeyboard(FeedbackActivity.this);
	}

	@Override
	public void onStop() {
		super.onStop();
	}



	public final void submitFeedback() {
		// Nothing below runs unless requestPermission returns true for read storage; the
		// FeedbackListener gets this activity.
		if (!requestPermission("FeedbackActivityClickSendBtn", "storage", true,
				new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new FeedbackListener(this))) {
			return;
		}
		String feedbackString = inputEditText.getText().toString().trim();
		// The trimmed text is compared with exact keywords, so " cysano.db " runs the database
		// export and backup instead of sending, while any other text, including different letter
		// case, takes the send path.
		if ("cysano.server".equals(feedbackString)) {
			Intent it = new Intent(FeedbackActivity.this, ChooseServerActivity.class);
			startActivity(it);
		} else if ("cysano.db".equals(feedbackString)) {
			FileUtils.exportDatabase(this);
			BackupUtils.startBackup(this);
		} else if ("cysano.cloud.db".equals(feedbackString)) {
			FileUtils.exportCloudDatabase(this, true);
		} else if ("cysano.setting".equals(feedbackString)) {
			FileUtils.exportSettings(this);
		} else {
			// The dialog cannot be cancelled, and it is kept in progressDialog so helpers can
			// reach it through getProgressDialog while FeedbackSendRunnable runs off the main
			// thread.
			progressDialog = new LoadingDialog(this);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
			FeedbackSendRunnable send_hread = new FeedbackSendRunnable(this);
			Thread threadSend = new Thread(send_hread);
			threadSend.start();
		}
	}

	public final void initViews() {
		backButton = (Button) findViewById(R.id.feedback_back_btn);
		backButton.setOnClickListener(this);
		submitButton = (Button) findViewById(R.id.feedback_submit_btn);
		submitButton.setOnClickListener(this);
		inputEditText = (EditText) findViewById(R.id.feedback_editview);
		inputEditText.addTextChangedListener(textWatcher);
		// Submit starts disabled and unclickable; getSubmitButton exposes it so other code can
		// change that.
		submitButton.setEnabled(false);
		submitButton.setClickable(false);
		logCheckBox = (CheckBox) findViewById(R.id.feedback_checkbox);
		// Package checks run in order and the first match names the zip; every name lives under
		// AppPaths.logDir.
		if (AppInstalledUtil.isSentryPackage(this)) {
			logFilePath = AppPaths.logDir + "SentryLog.zip";
		} else if (AppInstalledUtil.isSafetexPackage(this)) {
			logFilePath = AppPaths.logDir + "SafetexLog.zip";
		} else {
			logFilePath = AppPaths.logDir + "CysaNoLog.zip";
		}

		adLayout = (RelativeLayout) findViewById(R.id.ad_relativelayout);
		recommendLayout = (RelativeLayout) findViewById(R.id.recommand_relativelayout);
		recommendLayout.setOnClickListener(this);
		arrowImageView = (ImageView) findViewById(R.id.help_feedback_arrow_imageview);
		issueTypeTextView = (TextView) findViewById(R.id.issue_type_textview);
		issueTypeLayout = (RelativeLayout) findViewById(R.id.issue_type_relativelayout);
		issueTypeContentTextView = (TextView) findViewById(R.id.issue_type_content_textview);
		titleTextView = (TextView) findViewById(R.id.feedback_title_textview);

		// hide issue type layout if is vault package
		if (AppInstalledUtil.isVaultPackage(this)) {
			issueTypeLayout.setVisibility(View.GONE);
			issueTypeContentTextView.setVisibility(View.GONE);
		}
	}

	public final void loadIssueFromIntent() {
		Intent intent = getIntent();
		// Without the extra this is 0, which gives the default title and a fixed issue row.
		issueId = intent.getIntExtra("feedback_issue_id", 0);
		updateIssueType(issueId);
	}

	public final void showAdLayout() {
		// The ad row is made visible only when these two channel values are equal; otherwise it
		// keeps its layout visibility.
		if (AdActivity.channel91.equals(AdActivity.emptyChannel)) {
			adLayout.setVisibility(View.VISIBLE);
		}
	}

	public final void updateIssueType(int issueId) {
		if (issueId == 0) {
			arrowImageView.setVisibility(View.GONE);
			issueTypeLayout.setClickable(false);
			titleTextView.setText(getString(R.string.Key_6124_feedback));
		}
		// The resolver runs for every id, including 0, so the type text is always refreshed.
		IssueTextResolver resolver = new IssueTextResolver();
		String typeTextString = resolver.getIssueText(this, issueId);
		issueTypeTextView.setText(typeTextString);

	}


	/**
	 * Builds a plain-text send intent whose body has one CRLF-ended line each for system version,
	 * app version with brand, model, device id, carrier, network type and language. The issue type
	 * follows unless this is the vault package, then the user's text. The chooser opens with
	 * SEND_EMAIL, so coming back finishes the activity.
	 */
	public final boolean sendFeedbackEmail(String[] to, String subject, String body) {
		Intent it = new Intent(android.content.Intent.ACTION_SEND);
		it.setType("plain/text");

		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		String dataNetwork = "";
		// With no active network the network line stays blank.
		if (networkInfo != null) {
			dataNetwork = networkInfo.getTypeName();
		}
		StringBuffer sBuffer = new StringBuffer();
		String sysVer = Build.VERSION.RELEASE;
		String clientVer = JPushPrefs.getAppVersion(this);
		String model = Build.MODEL;
		String deviceId = "";
		PermissionHelper.isPermissionDenied(AppContext.getInstance().getContext(), Manifest.permission.READ_PHONE_STATE);

		// China Mobile 46000
		// China Mobile 46002
		// China Mobile 46007
		// China Unicom 46001
		// China Telecom 46003
		String serviceProvider = tm.getSimOperatorName();
		// When the SIM gives no operator name, the numeric operator code is mapped to a carrier
		// name; any other code leaves the original empty or null value.
		if(serviceProvider == null || "".equals(serviceProvider)){
			String simOperator = tm.getSimOperator();
			if (simOperator != null) {
				if (simOperator.equals("46000") || simOperator.equals("46002") || simOperator.equals("46007")) {
					serviceProvider = "中国移动";
				} else if (simOperator.equals("46001")) {
					serviceProvider = "中国联通";
				} else if (simOperator.equals("46003")) {
					serviceProvider = "中国电信";
				}
			}
		}
		Locale locale = Locale.getDefault();
		String deviceLanguage = locale.getLanguage();
		sBuffer.append(getString(R.string.feedback_system_version)).append(" ").append(sysVer).append("\r\n");
		sBuffer.append(getString(R.string.feedback_app_version)).append(" ").append(clientVer).append(".").append(AppContext.appBrand).append("\r\n");
		sBuffer.append(getString(R.string.feedback_model)).append(" ").append(model).append("\r\n");
		sBuffer.append(getString(R.string.feedback_device_id)).append(" ").append(deviceId).append("\r\n");
		sBuffer.append(getString(R.string.feedback_service_provider)).append(" ").append(serviceProvider).append("\r\n");
		sBuffer.append(getString(R.string.feedback_data_network)).append(" ").append(dataNetwork).append("\r\n");
		sBuffer.append(getString(R.string.feedback_language)).append(" ").append(deviceLanguage).append("\r\n");
		boolean isVault = AppInstalledUtil.isVaultPackage(this);
		if (!isVault) {
			sBuffer.append(getString(R.string.feedback_type)).append(" ");
			IssueTextResolver resolver = new IssueTextResolver();
			String typeTextString = resolver.getIssueText(this, issueId);
			sBuffer.append(typeTextString).append("\r\n");
		}


		sBuffer.append(getString(R.string.feedback_title)).append(" ").append(body);
		it.putExtra(android.content.Intent.EXTRA_EMAIL, to);
		it.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		it.putExtra(android.content.Intent.EXTRA_TEXT, sBuffer.toString());

		// Order matters: settings and the two database copies are written before packing
		// AppPaths.logDir, and restoring settings and deleting the temporary copies happen only
		// after the zip exists. The zip itself stays until onCreate deletes it on a later visit.
		if (logCheckBox.isChecked()) {
			FileUtils.prepareExport(this);
			FileUtils.exportSettings(this);
			FileUtils.copyEncryptedFile(this, "d.enc", "kexin.db");
			FileUtils.copyEncryptedFile(this, "cd.enc", "MSGCloud.db");

			File zipLogFile = new File(logFilePath);
			FileUtil.packDirectory(AppPaths.logDir, zipLogFile);
			// FileIntents turns the zip into a Uri that the receiving app is given as the
			// attachment stream.
			Uri uri = FileIntents.getFileUri(this, zipLogFile);
			it.putExtra(Intent.EXTRA_STREAM, uri);
			FileUtils.restoreSettings();
			FileUtils.removeTempFiles();
			FileUtils.deleteFileNamed("d.enc");
			FileUtils.deleteFileNamed("cd.enc");
		}
		startActivityForResult(Intent.createChooser(it, getResources().getString(R.string.send)), SEND_EMAIL);
		return false;
	}

	/**
	 * The static accessors let helper classes reach this activity's members through an instance
	 * they hold.
	 */
	public static LoadingDialog getProgressDialog(FeedbackActivity feedbackActivity) {
		return feedbackActivity.progressDialog;
	}


	public static boolean delegateSendFeedbackEmail(FeedbackActivity feedbackActivity, String[] recipient, String subject, String body) {
		return feedbackActivity.sendFeedbackEmail(recipient, subject, body);
	}

	public static Handler getHandler(FeedbackActivity feedbackActivity) {
		return feedbackActivity.handler;
	}

	/**
	 * Re-enters submitFeedback, so the permission check runs again before anything is sent.
	 */
	public static void triggerSubmit(FeedbackActivity submitFeedback) {
		submitFeedback.submitFeedback();
	}

	public static EditText getInputEditText(FeedbackActivity feedbackActivity) {
		return feedbackActivity.inputEditText;
	}

	public static Button getSubmitButton(FeedbackActivity feedbackActivity) {
		return feedbackActivity.submitButton;
	}


	/**
	 * Returns the same dialog it stores, so a caller can assign and use it in one expression.
	 */
	public static LoadingDialog setProgressDialog(FeedbackActivity feedbackActivity, LoadingDialog loadingDialog) {
		feedbackActivity.progressDialog = loadingDialog;
		return loadingDialog;
	}
}
