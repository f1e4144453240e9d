/*
 * Shows the signed-in user's stored security question and checks the typed answer against the
 * stored answer. loadSecurityQuestion reads the account record once in onCreate. It fills the
 * question label and correctAnswer, and onClick compares against correctAnswer later. A correct
 * answer sends the package-restricted ACTION_PIN broadcast and finishes with RESULT_OK and an
 * "off" extra of true. A wrong answer only shows a toast and leaves the screen open.
 */
package ws.cysano.im.ui.graphical_psw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.core.AppState;
import app.telvivex.db.AccountApi;
import app.util.ClickGuard;
import app.util.Logger;
import app.util.SoftKeyboardUtil;
import app.util.StringUtil;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class AnswerResetActivity extends BaseActivity implements View.OnClickListener {

	public TextView questionLabel;
	public EditText answerInput;
	public Button okButton;
	public Button backButton;
	/**
	 * Trimmed answer taken from the account record. It stays null when no answer is stored, and
	 * then every attempt is rejected.
	 */
	public String correctAnswer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.security_answer_layout);
		// The views must be bound before loadSecurityQuestion runs, because it writes into
		// questionLabel.
		initViews();
		loadSecurityQuestion();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the soft keyboard whenever the screen leaves the foreground, so it does not stay
		// up over the next screen.
		SoftKeyboardUtil.hideSoftKeyboard(this);
	}

	@Override
	public void onClick(View v) {
		// While ClickGuard reports a block, the click is dropped without effect.
		if (ClickGuard.isBlocked()) {
			return;
		}

		int id = v.getId();
		switch (id) {
		case R.id.back_button:
			this.finish();
			break;
		case R.id.ok_button:
			// Both sides are trimmed and compared ignoring case, so a stored "Paris" accepts "
			// paris ". An empty or missing stored answer never matches.
			if (!StringUtil.isEmpty(correctAnswer)
					&& correctAnswer.equalsIgnoreCase(answerInput.getText().toString()
							.trim())) {
				Toast.makeText(this, R.string.shape_psw_answer_right,
						Toast.LENGTH_SHORT).show();
				final Intent broadcastIntent = new Intent("ws.cysano.im.model.constant.ACTION_PIN");
				// Limiting the broadcast to this app's package keeps it from being delivered to
				// other apps.
				broadcastIntent.setPackage(AppState.getInstance().getContext().getPackageName());
				sendBroadcast(broadcastIntent);
				final Intent intent = new Intent();				
				intent.putExtra("off", true);
				// The caller reads the "off" extra to learn that the answer was accepted.
				setResult(Activity.RESULT_OK, intent);
				this.finish();
			} else {
				Toast.makeText(this, R.string.shape_psw_answer_wrong,
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A touch-down that no child view consumed hides the keyboard. HIDE_NOT_ALWAYS leaves
			// up a keyboard that was shown with SHOW_FORCED.
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	public final void loadSecurityQuestion() { 
		String userId = String.valueOf(AppState.getInstance().getUserId());
		// In the returned record, index 2 holds the question index and index 3 holds the answer. A
		// null record leaves both the label and correctAnswer untouched.
		String[] accountInfos = AccountApi.getAccountInfo(userId, this);
		if (accountInfos != null) {
			if (!StringUtil.isEmpty(accountInfos[2])) {
				String indexStr = accountInfos[2];
				int index = -1;
				try {
					// A non-numeric value is logged and leaves index at -1, so the label keeps its
					// layout text.
					index = Integer.valueOf(indexStr);
				} catch (Throwable e) {
					Logger.error("AnswerResetActivity", "index error");
				}
				String[] questions = getResources().getStringArray(
						R.array.security_question_array);
				// Example: "2" shows the third entry of security_question_array. An index at or
				// past the array length is ignored the same way as -1.
				if (null != questions && index > -1 && index < questions.length) {
					questionLabel.setText(questions[index]);
				}
			}

			if (!StringUtil.isEmpty(accountInfos[3])) {
				correctAnswer = accountInfos[3].trim();
			}
		}
	}

	public final void initViews() {
		questionLabel = (TextView) this.findViewById(R.id.label);
		answerInput = (EditText) findViewById(R.id.edit_text);
		okButton = (Button) findViewById(R.id.ok_button);
		okButton.setOnClickListener(this);
		backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
	}
}
