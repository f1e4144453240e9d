/*
 * Maps message codes from the account setup screen to UI work. Code 50 hides the countdown layout
 * and shows the confirm button again. Code 60 writes the seconds from arg1 into the countdown
 * text, 30 closes the screen, and 16 is ignored. Code 29 carries the setup result in arg1. On 0 it
 * stores the MD5 of the verify code, the trimmed email and a bound flag, starts the super-password
 * timer and opens ConfirmEmailActivity. The codes 60108, 80301 and -2 show a toast or result
 * dialog 1 or 2.
 */
package app.account.listeners;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import k.a.a.h.timer.SuperPasswordTimer;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.util.ToastUtil;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.ui.my_account.ConfirmEmailActivity;
import ws.cysano.im.ui.my_account.SetupAccountActivity;
import ws.cysano.sentry.R;

/**
 * Handles the UI messages of the account setup screen.
 */
public class SetupAccountHandler extends Handler {
	public final SetupAccountActivity activity;

	public SetupAccountHandler(SetupAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 50:
				SetupAccountActivity.getConfirmButton(activity).setVisibility(View.VISIBLE);
				SetupAccountActivity.getTimeLayout(activity).setVisibility(View.GONE);
				break;
			case 30:
				activity.finish();
				break;
			case 16:
				break;
			case 60:
				// arg1 is shown as is, so a countdown value of 45 appears as the text "45".
				int sec = msg.arg1;
				SetupAccountActivity.getTimeTextView(activity).setText(String.valueOf(sec));
				break;
			case 29:
				if ((SetupAccountActivity.getLoadingDialog(activity) != null) && (SetupAccountActivity.getLoadingDialog(activity).isShowing())) {
					SetupAccountActivity.getLoadingDialog(activity).dismiss();
				}

				int errCode = msg.arg1;
				if (errCode == 0) {
					Jucore jucore = Jucore.getInstance();
					// Only the MD5 of the verify code is stored in settings; the plain code
					// travels to the confirm screen as the "PinCode" extra below.
					String tmpMd5 = jucore.getCrypto().MD5String(SetupAccountActivity.getVerifyCode(activity));

					SettingDatabase.saveSetting(SettingPrefs.passwordAtMd5Key, tmpMd5, activity);
					SettingDatabase.saveSetting(SettingPrefs.linkEmailKey, SetupAccountActivity.getEmailEditText(activity).getText().toString().trim(), activity);

					// this is used to judge this email is binded.
					SettingDatabase.saveSetting(SettingPrefs.queryBindedEmailKey, true, activity);

					// start supper password timer when register
					SuperPasswordTimer.getInstance().startTimer();

					Intent intent = new Intent();
					intent.putExtra("PinCode", SetupAccountActivity.getVerifyCode(activity));
					intent.setClass(activity, ConfirmEmailActivity.class);

					// The confirm screen is started for a result under request code 5.
					activity.startActivityForResult(intent, 5);
				} else if (errCode == 60108) {
					ToastUtil.showToast(activity, R.string.my_account_login_email_tip);
				} else if (errCode == 80301) {
					SetupAccountActivity.showResultDialogFor(activity, 1);
				} else if (errCode == -2) {
					SetupAccountActivity.showResultDialogFor(activity, 2);
				}

			default:
				break;
		}
	}

}
