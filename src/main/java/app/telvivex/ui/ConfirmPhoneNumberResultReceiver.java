/*
 * Turns phone-number broadcasts into the confirm screen's next step while its loading dialog
 * waits. A lock result stores the display name and primary flag into the activity's code bean,
 * then opens a package screen. A trial result applies number settings. An order result with tag 2
 * rebinds the number, clears local plan data and refreshes. A parameter result binds the number.
 * Failures show a toast chosen by error code and close the loading dialog.
 */
package app.telvivex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.alipay.codec.ProductCatalog;
import app.core.AppState;
import app.telvivex.db.ChatGroupMessageTable;
import app.telvivex.db.TelviVexTableOperation;
import app.util.DateTextUtil;
import app.util.Logger;
import ws.cysano.im.JucoreAdp.Types.DataStructs.Callplan;
import ws.cysano.im.ui.telvivex.PrivateConfirmPhoneNumberActivity;
import ws.cysano.sentry.R;

public class ConfirmPhoneNumberResultReceiver extends BroadcastReceiver {
	public final PrivateConfirmPhoneNumberActivity activity;

	public ConfirmPhoneNumberResultReceiver(PrivateConfirmPhoneNumberActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Results that arrive while the activity does not report its dialog state as shown are
		// dropped entirely, so nothing is toasted or dismissed.
		if (!activity.isDialogStateShown())
			return;

		String action = intent.getAction();
		if ("ws.cysano.im.model.constant.LOCK_PRIVATE_NUMBER".equals(action)) {
			boolean isSuccess = intent.getBooleanExtra("lock_phone_number", false);
			if (isSuccess) {
				PrivateConfirmPhoneNumberActivity.getCodeBean(activity).displayName = PrivateConfirmPhoneNumberActivity.getDisplayName(activity);
				PrivateConfirmPhoneNumberActivity.getCodeBean(activity).primaryFlag = PrivateConfirmPhoneNumberActivity.getPrimaryFlag(activity);
				int country_code = PrivateConfirmPhoneNumberActivity.getCodeBean(activity).countryCode;
				// Country code 1 opens the single package list; any other code, for example 44,
				// opens the multi-country package screen.
				if (country_code == 1) {
					PrivateConfirmPhoneNumberActivity.callOpenSelectPackage(activity);
				} else
					PrivateConfirmPhoneNumberActivity.callOpenMultiCountryPackage(activity);
			} else {
				int errCode = intent.getIntExtra("errCode", -1);
				// A missing errCode reads as -1, so it toasts timeout just like -2; 0 shows no
				// toast; 660 reports the number as unavailable; anything else is a server failure.
				switch (errCode) {
					case -2:
					case -1:
						Toast.makeText(context, R.string.timeout_content, Toast.LENGTH_LONG).show();
						break;
					case 660:
						Toast.makeText(context, R.string.private_toast_phone_number_unavailable, Toast.LENGTH_LONG).show();
						break;
					case 0:
						break;
					default:
						Toast.makeText(context, R.string.private_toast_server_failure, Toast.LENGTH_LONG).show();
						break;
				}
			}
			activity.dismissLoadingDialog();
		} else if ("ws.cysano.im.model.constant.TRIAL_PRIVATE_NUMBER".equals(action)) {
			boolean isSuccess = intent.getBooleanExtra("result", false);
			if (isSuccess) {
				// On success the loading dialog is left open here; only the failure path below
				// closes it.
				PrivateConfirmPhoneNumberActivity.callApplyNumberSetting(activity);
			} else {
				Toast.makeText(context, R.string.private_toast_server_failure, Toast.LENGTH_LONG).show();
				activity.dismissLoadingDialog();
			}
		} else if ("ws.cysano.im.model.constant.ORDER_PRIVATE_NUMBER".equals(action)) {
			int commandTag = intent.getIntExtra("command_tag", 0);

			// Order results with any other command tag change nothing, not even the loading
			// dialog.
			if (commandTag == 2) {
				int errCode = intent.getIntExtra("errCode", -1);
				if (errCode == 0) {
					int retCode = intent.getIntExtra("result", -1);
					if (retCode == 0) {
						String coupon = intent.getStringExtra("coupon");
						// A non-empty coupon extra is handled as a failure: it toasts, closes the
						// dialog and skips every rebind step below.
						if (!DateTextUtil.isEmpty(coupon)) {
							Toast.makeText(context, R.string.private_toast_server_failure, Toast.LENGTH_LONG).show();
							activity.dismissLoadingDialog();

							return;
						}

						int plan = intent.getIntExtra("callPlanId", 0);
						Logger.info("PrivateConfirmPhoneNumberActivity",
								"has confirm rebind phonenumber:" + PrivateConfirmPhoneNumberActivity.getCodeBean(activity).phoneNumber + ", callplanid:" + plan);
						Callplan planInfo = TelviVexTableOperation.getCallplan(plan);
						// Only a plan whose record exists, with giftFlag 1, a non-empty productId
						// and a positive gift sender, gets its message flags updated, keyed by the
						// gift sender and the product's plan index.
						if ((planInfo != null) && (planInfo.giftFlag == 1) && (!DateTextUtil.isEmpty(planInfo.productId)) && (planInfo.giftSender > 0L)) {
							Logger.info("PrivateConfirmPhoneNumberActivity", "giftCallPlan , update msg with no msgId , productId:" + planInfo.productId + ", giftSender:" + planInfo.giftSender);

							ChatGroupMessageTable.setFlagByKexinIdAndData7(null, 1, "messageHigh", planInfo.giftSender,
									new ProductCatalog().getPlanIndex(planInfo.productId));
						}
						// The plan row is deleted for the current user id and the token is cleared
						// before the close broadcast goes out; the phone bean is then saved and
						// the number list, balance and settings are refreshed, while the loading
						// dialog stays open.
						TelviVexTableOperation.deletePlan(String.valueOf(AppState.getInstance().getUserId()), plan);
						AppState.getInstance().setCurrentToken(null);
						Intent closeIntent = new Intent("ws.cysano.im.model.constant.CLOSE_RESELECT_PHONE_NUMBER");
						closeIntent.setPackage(activity.getPackageName());
						activity.sendBroadcast(closeIntent);
						PrivateConfirmPhoneNumberActivity.callSavePhoneBean(activity);
						PrivateConfirmPhoneNumberActivity.callFetchNumberList(activity);
						PrivateConfirmPhoneNumberActivity.callFetchBalance(activity);
						PrivateConfirmPhoneNumberActivity.callApplyNumberSetting(activity);
					} else {
						Toast.makeText(context, R.string.private_toast_server_failure, Toast.LENGTH_LONG).show();
						activity.dismissLoadingDialog();
					}
				} else if (errCode == -2) {
					Toast.makeText(context, R.string.timeout_content, Toast.LENGTH_LONG).show();
					activity.dismissLoadingDialog();
				} else {
					Toast.makeText(context, R.string.private_toast_server_failure, Toast.LENGTH_LONG).show();
					activity.dismissLoadingDialog();
				}
			}
		} else if ("ws.cysano.im.model.constant.SET_PRIVATE_NUMBER_PARAM".equals(action)) {
			int commandTag = intent.getIntExtra("command_tag", 0);

			if (commandTag == 2) {
				// The extra key is read exactly as spelled here; a missing extra counts as false
				// and still reaches bindNumber.
				boolean isSuccess = intent.getBooleanExtra("param_staus", false);
				PrivateConfirmPhoneNumberActivity.bindNumber(activity, isSuccess);
			}
			activity.dismissLoadingDialog();
		}
	}
}
