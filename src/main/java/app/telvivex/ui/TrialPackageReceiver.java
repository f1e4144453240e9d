/*
 * Reacts to trial, order and parameter-set replies for the trial package details screen. A
 * successful trial saves the number and settings, requests package details and logs analytics by
 * region and number type; a successful order moves on to requesting the trial call plan. Failures
 * choose a toast from the error code.
 */
package app.telvivex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.util.Logger;
import app.analytics.GaReporter;
import app.telvivex.db.SettingDatabase;
import app.util.FileUtils;
import ws.cysano.im.ui.telvivex.PrivateTrialPackageDetailsActivity;
import ws.cysano.sentry.R;

public class TrialPackageReceiver extends BroadcastReceiver {
	public final PrivateTrialPackageDetailsActivity activity;

	public TrialPackageReceiver(PrivateTrialPackageDetailsActivity activity) {
		this.activity = activity;
	}

    @Override
	public void onReceive(Context context, Intent intent) {
		// Replies that arrive while the dialog state is not shown are dropped before any action
		// check, so the loading dialog is left untouched.
		if (!activity.isDialogStateShown())
			return;

		String action = intent.getAction();
		if ("ws.cysano.im.model.constant.TRIAL_PRIVATE_NUMBER".equals(action)) {
			boolean result = intent.getBooleanExtra("result", false);
			// On success the order is: save the bean, update settings, then request package
			// details; analytics follow.
			if (result) {
				PrivateTrialPackageDetailsActivity.accessSavePhoneBean(activity);
				PrivateTrialPackageDetailsActivity.accessUpdateNumberSetting(activity);

				PrivateTrialPackageDetailsActivity.accessRequestPackageDetailsBroadcast(activity);
				if (FileUtils.isChinaMainland(activity)) {
					Logger.logWithTag("CNY", "trial_phonenumber", "");
                    GaReporter.logEventIfNotNull(activity, "Private Number Trial", "cn", null, 0);
				} else {
					Logger.logWithTag("USD", "trial_phonenumber", "");
                    GaReporter.logEventIfNotNull(activity, "Private Number Trial", "us", null, 0);
				}
				// With no code bean, both the per-type event and the
				// trialPhoneNumberOrFeatureNumber setting are skipped; otherwise a feature number
				// stores 1 and any other number stores 2.
				if (null != PrivateTrialPackageDetailsActivity.getCodeBean(activity))
					if (PrivateTrialPackageDetailsActivity.getCodeBean(activity).isFeatureNumber) {
						GaReporter.logEventIfNotNull(activity, "Feature Number Trial", "feature_number_trial_ok", null, 0);
						SettingDatabase.saveSetting("trialPhoneNumberOrFeatureNumber", 1, activity);
					} else {
                        GaReporter.logEventIfNotNull(activity, "Private Number", "私密号码—试用trial套餐成功", null, 0);
						SettingDatabase.saveSetting("trialPhoneNumberOrFeatureNumber", 2, activity);
					}
				// Returning here skips the final dismissLoadingDialog call, so on trial success
				// the loading dialog stays up.
				return;

			} else {

				if (null != PrivateTrialPackageDetailsActivity.getCodeBean(activity))
					if (PrivateTrialPackageDetailsActivity.getCodeBean(activity).isFeatureNumber) {
                        GaReporter.logEventIfNotNull(activity, "Feature Number Trial", "feature_number_trial_fail", null, 0);
					} else {
                        GaReporter.logEventIfNotNull(activity, "Private Number", "私密号码—试用trial套餐失败", null, 0);
					}

				// A missing errCode reads as -1 and shares the timeout toast with -2; 0 shows
				// nothing, and any other code reports the number as unavailable.
				int errCode = intent.getIntExtra("errCode", -1);
				switch (errCode) {
				case 0:
					break;
				case -2:
				case -1:
					Toast.makeText(context, R.string.timeout_content, Toast.LENGTH_LONG).show();
					break;
				default:
					Toast.makeText(context, R.string.private_toast_phone_number_unavailable, Toast.LENGTH_LONG).show();
					break;
				}

			}
		} else if ("ws.cysano.im.model.constant.ORDER_PRIVATE_NUMBER".equals(action)) {
			int errCode = intent.getIntExtra("errCode", -1);
			switch (errCode) {
			case 0:
                // Order success hands off to the trial call plan request and returns, so the
                // screen stays open and the loading dialog is not dismissed here.
                PrivateTrialPackageDetailsActivity.accessRequestTrialCallPlanNow(activity);
				return;
			case -2:
			case -1:
				Toast.makeText(context, R.string.timeout_content, Toast.LENGTH_LONG).show();
				break;
			case 630:
				Toast.makeText(context, R.string.private_toast_phone_number_unavailable, Toast.LENGTH_LONG).show();
				break;
			case 631:
				Toast.makeText(context, R.string.private_toast_no_freechance, Toast.LENGTH_LONG).show();
				break;
			default:
				Toast.makeText(context, R.string.private_toast_phone_number_unavailable, Toast.LENGTH_LONG).show();
				break;
			}

            // Every order failure closes the details screen, whatever toast it showed.
            PrivateTrialPackageDetailsActivity.accessFinishDetails(activity);
		} else if ("ws.cysano.im.model.constant.SET_PRIVATE_NUMBER_PARAM".equals(action)) {
            int commandTag = intent.getIntExtra("command_tag", 0);
			// Only tag 7 is acted on, passing the param_staus flag to the activity; any other tag
			// still dismisses the loading dialog below.
			if (commandTag == 7) {
				boolean result = intent.getBooleanExtra("param_staus", false);
                PrivateTrialPackageDetailsActivity.accessSaveTrialBean(activity, result);
			}
		}
        activity.dismissLoadingDialog();
	}
}
