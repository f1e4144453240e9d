/*
 * Screen where the user picks a security question and types an answer during super-password setup.
 * The question arrives from SelectSecurityQuestionActivity as text and an index. A previously
 * saved question is restored by matching its double MD5 hash against indices 0 to 19. submitAnswer
 * checks permission, answer length and storage, then stores the index and answer in AppState,
 * saves the hashed index, shows the loading dialog and hands off to
 * SecurityQuestionHelper.sendAnswer. A receiver for three actions lives from onCreate to
 * onDestroy, and an OK result for request code 2 is passed to the caller.
 */
package ws.cysano.im.ui.my_account.bindEmail;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.telvivex.db.SettingDatabase;
import app.base.common.core.question.SecurityQuestionHelper;
import app.core.AppState;
import app.ui.dialog2.CustomDialog;
import app.account.listeners.bindemail.NewSuperPasswordReceiver;
import app.account.listeners.bindemail.NewSuperPasswordQuestionCallback;
import app.util.SoftKeyboardUtil;
import app.util.DateTextUtil;
import app.util.LoadingDialog;
import app.util.ClickGuard;
import app.util.FileUtils;

import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.ui.graphical_psw.SelectSecurityQuestionActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class NewSuperPasswordSecurityQuestionActivity extends BaseActivity implements View.OnClickListener {
	public TextView questionLabel;
	public RelativeLayout chooseLayout;
	public EditText answerInput;
	public String[] questions;
	public AppState settings;
	/**
	 * Request code for the question picker; resultRequestCode's OK result is forwarded to this
	 * screen's caller.
	 */
	public final int questionRequestCode = 1;
	public final int resultRequestCode = 2;
	/**
	 * Decimal string of the chosen index; it stays null until a question is restored or picked,
	 * and can be "-1" if the picker omits the index extra.
	 */
	public String selectedIndex;
	public String fromSource;
	public IClientInstance clientInstance;
	public TextView nextStepView;
	public LoadingDialog progressDialog = null;

	public BroadcastReceiver receiver = new NewSuperPasswordReceiver(this);
	public Button backButton;
	public Jucore jucore;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_super_password_security_question_layout_new);
		initViews();
		initData();
		registerReceivers();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterCancelReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();
		SoftKeyboardUtil.hideSoftKeyboard(this);
	}

	/**
	 * 验证答案是否合法
	 */
	public final void submitAnswer() {

		// When requestPermission returns false, submission stops here; the callback object is
		// given this activity.
		if (!requestPermission("NewSuperPasswordSecruityQuestionActivity", "storage", true, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, new NewSuperPasswordQuestionCallback(this))) {
			return;
		}

		String answer = answerInput.getText().toString().trim().toLowerCase();
		// Character count is tried first, and byte length only when it is under 4. Two ASCII
		// characters stay at 2 and are rejected; two CJK characters become 6 UTF-8 bytes and pass.
		int bytesLength = answer.length();

		if (bytesLength < 4) {
			bytesLength = answer.getBytes().length;
		}

		if (bytesLength >= 4) {
			boolean externalStorageReady = FileUtils.isExternalStorageReady(NewSuperPasswordSecurityQuestionActivity.this);
			if (externalStorageReady) {

				// countryCode and zone carry the question index and answer; the email screen
				// hashes them for the secure-question JSON and uses them in the cookie's location
				// string.
				settings.countryCode = selectedIndex;
				settings.zone = answer;

				IClientInstance clientInstance = Jucore.getInstance().getClientInstance();
				// This double hash is the form findQuestionIndex matches when the screen is opened
				// again.
				String enSelectedIndex = clientInstance.MD5Digest(clientInstance.MD5Digest(selectedIndex));
				SettingDatabase.saveSetting("question", enSelectedIndex, this);

				progressDialog.show();

				SecurityQuestionHelper.sendAnswer(clientInstance, jucore, this, settings.model);
			} else {
				showNetError();
			}
		} else {
			Toast.makeText(NewSuperPasswordSecurityQuestionActivity.this, R.string.shape_psw_answer_too_short, Toast.LENGTH_SHORT).show();
		}
	}

	/* 初始化 */
	public final void initViews() {
		backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		chooseLayout = (RelativeLayout) findViewById(R.id.choose_layout);
		chooseLayout.setOnClickListener(this);
		answerInput = (EditText) findViewById(R.id.set_super_password_answer_edit_text);
		nextStepView = (TextView) findViewById(R.id.set_super_pwd_qusetion_next_step_tv);
		nextStepView.setOnClickListener(this);
		questionLabel = (TextView) findViewById(R.id.label);
	}

	public final void initData() {

		settings = AppState.getInstance();
		jucore = Jucore.getInstance();
		clientInstance = jucore.getClientInstance();

		Intent intent = getIntent();
		fromSource = intent.getStringExtra("from");
		questions = getResources().getStringArray(R.array.security_question_array);

		// A missing or unmatched setting yields -1, leaving the label empty and the answer
		// disabled below.
		int index = findQuestionIndex(SettingDatabase.getSetting("question", this));
		if (questions != null && index >= 0 && index < questions.length) {

			selectedIndex = "" + index;
			questionLabel.setText(questions[index]);
		}
		String questionText = questionLabel.getText().toString().trim();
		// Blocks typing an answer until a question is chosen; onActivityResult re-enables the
		// input.
		if (DateTextUtil.isEmpty(questionText)) {
			answerInput.setEnabled(false);
		}

		progressDialog = new LoadingDialog(this);

	}
	public final void registerReceivers() {
		IntentFilter filter = new IntentFilter("ws.cysano.im.model.constant.CANCEL.SET_SUPER_PASSWORD");
		filter.addAction("ws.cysano.im.model.constant.LINK_EMAIL_REWRITE");
		filter.addAction("ws.cysano.im.model.constant.SET_SPACEURL");
		registerReceiver(receiver, filter);
	}
	
	public final void unregisterCancelReceiver() {
		// unregisterReceiver throws IllegalArgumentException for an unregistered receiver, which
		// happens if unregisterReceiverFor already ran.
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
			// 未注册时忽略
		}
	}

	public final void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public final void showNetError() {
		CustomDialog dialog = new CustomDialog(this);
		dialog.setTitle(R.string.net_error_title);
		dialog.showMessageResource(R.string.net_error2);
		dialog.showSingleButton(R.string.ok, null);
		dialog.show();
	}

	public static void submitAnswerFor(NewSuperPasswordSecurityQuestionActivity s) {
		s.submitAnswer();
	}

	public static void unregisterReceiverFor(NewSuperPasswordSecurityQuestionActivity s) {
		s.unregisterCancelReceiver();
	}

	public static void dismissProgressFor(NewSuperPasswordSecurityQuestionActivity s) {
		s.hideProgress();
	}

	public static void showNetErrorFor(NewSuperPasswordSecurityQuestionActivity s) {
		s.showNetError();
	}

	/**
	 * Tries indices 0 to 19, computing two MD5 digests each, and returns the first match or -1. A
	 * null setting never matches, so it returns -1.
	 */
	public int findQuestionIndex(String question) {
		int index = -1;
		IClientInstance clientInstance = Jucore.getInstance().getClientInstance();
		for (int i = 0; i < 20; i++) {
			if (clientInstance.MD5Digest(clientInstance.MD5Digest(i + "")).equals(question)) {
				index = i;
				break;
			}
		}
		return index;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Only an OK result carrying a non-empty question is applied; the answer is cleared
		// because it belonged to the previous question.
		case questionRequestCode:
			if (data != null) {
				if (resultCode == RESULT_OK) {
					String question = data.getStringExtra("question");
					if (!DateTextUtil.isEmpty(question)) {
						questionLabel.setText(question);
						answerInput.setText("");
						if (!answerInput.isEnabled()) {
							answerInput.setEnabled(true);
						}
						selectedIndex = "" + data.getIntExtra("index", -1);
					}
				}
			}
			break;
		case resultRequestCode:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, data);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View arg0) {
		// Fast repeated taps are ignored, so the picker or submission does not start twice.
		if (ClickGuard.isFastClick()) {
			return;
		}
		switch (arg0.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.choose_layout:

			Intent intent = new Intent(NewSuperPasswordSecurityQuestionActivity.this, SelectSecurityQuestionActivity.class);
			// selectedIndex is only ever set from ints, so Integer.valueOf parses it; -1 tells the
			// picker that nothing is selected.
			int index = !DateTextUtil.isEmpty(selectedIndex) ? Integer.valueOf(selectedIndex) : -1;
			intent.putExtra("index", index);
			startActivityForResult(intent, questionRequestCode);
			break;
		case R.id.set_super_pwd_qusetion_next_step_tv:
			submitAnswer();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch-down outside an input hides the soft keyboard for the focused view.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (this.getCurrentFocus() != null) {
				if (this.getCurrentFocus().getWindowToken() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.onTouchEvent(event);
	}

}
