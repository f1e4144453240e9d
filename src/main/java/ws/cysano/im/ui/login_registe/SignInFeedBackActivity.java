package ws.cysano.im.ui.login_registe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import app.login.listeners.SignInFeedBackCancelListener;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * The sign-in help offered on the lock screen: reset the password ("type" 1) or send feedback
 * ("type" 2), returned with RESULT_OK; dismissing the choice closes this screen with nothing.
 */
public class SignInFeedBackActivity extends BaseActivity implements DialogInterface.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] choices = {getString(R.string.Key_5210_login_page_warning_2_link), getString(R.string.Key_6124_feedback)};
		AlertDialog dialog = new AlertDialog.Builder(this).setItems(choices, this).create();
		dialog.setOnCancelListener(new SignInFeedBackCancelListener(this));
		dialog.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent result = new Intent();
		result.putExtra("type", which + 1);
		setResult(RESULT_OK, result);
		dialog.dismiss();
		finish();
	}
}
