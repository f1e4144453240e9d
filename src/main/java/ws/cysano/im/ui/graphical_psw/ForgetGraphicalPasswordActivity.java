/*
 * Offers two recovery routes for a forgotten dot-lock pattern: AnswerResetActivity and
 * PinResetActivity, both started with the same request code. When a child comes back with
 * RESULT_OK and an "off" extra of true, onActivityResult clears the stored dot-lock value for the
 * current user. It then finishes with the same "off" result, which DrawDotLockActivity reads.
 */
package ws.cysano.im.ui.graphical_psw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import app.core.AppState;
import app.telvivex.db.AccountApi;
import app.util.ClickGuard;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class ForgetGraphicalPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	public LinearLayout answerQuestionLayout;
	public LinearLayout resetPinLayout;
	/**
	 * Both child activities share this code, so onActivityResult treats their results the same
	 * way.
	 */
	public final int requestCode = 1;
	public Button backButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.forget_psw);
		initViews();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled child, or an "off" extra that is missing or false, leaves the stored pattern
		// untouched and this screen open.
		if (requestCode == this.requestCode) {
			if (Activity.RESULT_OK == resultCode && data != null) {
				boolean forgetOff = data.getBooleanExtra("off", false);
				if (forgetOff) {
					String userId = String.valueOf(AppState.getInstance().getUserId());
					// The stored pattern is cleared before the result is set, so a caller that
					// sees "off" knows the clear call has already run.
					AccountApi.clearDotLockValue(userId, this);
					Intent intent = new Intent();
					intent.putExtra("off", true);
					setResult(Activity.RESULT_OK, intent);
					this.finish();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (ClickGuard.isBlocked()) {
			return;
		}

		int id = v.getId();
		switch (id) {
		case R.id.answer_question_layout:
			Intent questionIntent = new Intent(this, AnswerResetActivity.class);
			startActivityForResult(questionIntent, requestCode);
			break;
		case R.id.reset_pin_layout:
			Intent pinIntent = new Intent(this, PinResetActivity.class);
			startActivityForResult(pinIntent, requestCode);
			break;
		case R.id.back_button:
			// Finishing without setResult gives the caller RESULT_CANCELED.
			this.finish();
			break;
		default:
			break;
		}
	}

	public final void initViews() {
		answerQuestionLayout = (LinearLayout) this
				.findViewById(R.id.answer_question_layout);
		answerQuestionLayout.setOnClickListener(this);
		resetPinLayout = (LinearLayout) this.findViewById(R.id.reset_pin_layout);
		resetPinLayout.setOnClickListener(this);
		backButton = (Button) this.findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
	}
}
