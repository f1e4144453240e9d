/*
 * Broadcast receiver for the select-number screen that turns server replies into UI steps. A
 * number-order reply with command tag 1 starts the pre-search and returns at once. All other
 * replies count only while the activity reports its dialog state shown. A successful search hands
 * the shared code list to a PhoneNumberFilterTask on a new thread, and a failed one clears the
 * list and shows an error. Check, order and set-param replies lead to the confirm step, to
 * save-and-refresh, or to the interim step.
 */
package app.telvivex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import java.util.LinkedHashMap;
import java.util.List;

import app.analytics.GaReporter;
import app.core.AppState;
import app.util.Logger;
import ws.cysano.im.telvivex.bean.CodeBean;
import ws.cysano.im.ui.telvivex.PrivateSelectPhoneNumberActivity;
import ws.cysano.sentry.R;

public class PrivateSelectPhoneNumberReceiver extends BroadcastReceiver {
	public final PrivateSelectPhoneNumberActivity activity;

	public PrivateSelectPhoneNumberReceiver(PrivateSelectPhoneNumberActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		// This check comes before the dialog-state gate, so a tag-1 reply starts the pre-search
		// even when the dialog state is not shown.
		if (("ws.cysano.im.model.constant.GET_ORDER_PRIVATE_NUMBER".equals(intent.getAction())) && (1 == intent.getIntExtra("command_tag", 0))) {
			Logger.info("PrivateSelectPhoneNumberActivity", "ACTION_GET_ORDER_PRIVATE_NUMBER command tag 1");
			PrivateSelectPhoneNumberActivity.callStartPreSearch(activity, intent);
			return;
		}

		// Everything below, including the final dismissLoadingDialog, is skipped when the dialog
		// state is not shown.
		if (!activity.isDialogStateShown()) {
			return;
		}

		String action = intent.getAction();

		if ("ws.cysano.im.model.constant.GET_ORDER_PRIVATE_NUMBER".equals(action)) {
			// Selection and adapter filtering are reset before the result is read, so they end up
			// off after both success and failure.
			PrivateSelectPhoneNumberActivity.setListSelected(activity, false);
			PrivateSelectPhoneNumberActivity.getAdapter(activity).setFiltering(false);

			boolean result = intent.getBooleanExtra("result", false);
			if (result) {
				// The beans come from AppState rather than the intent, and the filter task removes
				// owned numbers from this same list.
				List codeBeans = AppState.getInstance().codes;
				// A null or empty list only logs the search text when the field exists; the
				// loading dialog is still dismissed at the end.
				if ((codeBeans == null) || (codeBeans.isEmpty())) {
					if (PrivateSelectPhoneNumberActivity.getSearchEditText(activity) != null) {
						GaReporter.logEventIfNotNull(activity, "Private Number", "Private Number Search Empty",
								PrivateSelectPhoneNumberActivity.getSearchEditText(activity).getText().toString().trim(), 0L);
					}
				} else {
					GaReporter.logEventIfNotNull(activity, "Private Number", "search_phone_number_have_number", null, 0L);

					// The table query runs on a new thread, and PhoneNumberFilterTask posts the UI
					// update back through the activity's handler.
					new Thread(new PhoneNumberFilterTask(this, intent, codeBeans)).start();
				}
			} else {
				GaReporter.logEventIfNotNull(activity, "Private Number", "私密号码—搜索号码error", null, 0L);

				PrivateSelectPhoneNumberActivity.callShowTipState(activity, true, false, "" + PrivateSelectPhoneNumberActivity.getAreaCode(activity));

				PrivateSelectPhoneNumberActivity.getProgressView(activity).setVisibility(View.GONE);
				PrivateSelectPhoneNumberActivity.getResultListView(activity).setVisibility(View.GONE);
				// An empty ordered map clears the adapter's filtered codes, and the no-result text
				// is set only if the adapter then reports empty.
				PrivateSelectPhoneNumberActivity.getAdapter(activity).setFilteredCodes(new LinkedHashMap<CodeBean, Boolean>());
				if (PrivateSelectPhoneNumberActivity.getAdapter(activity).isEmpty()) {
					PrivateSelectPhoneNumberActivity.getNoResultTextView(activity).setText(R.string.private_no_search_country_code);
				}
				PrivateSelectPhoneNumberActivity.callSetFooterVisible(activity, false);

				int errorCode = intent.getIntExtra("errCode", -1);
				// A missing errCode reads as -1 and, like -2, gives the timeout toast; 0 gives no
				// toast, and any other code gives the unavailable toast.
				if ((errorCode == -2) || (errorCode == -1)) {
					GaReporter.logEventIfNotNull(activity, "Private Number", "私密号码—搜索号码TimeOut", null, 0L);
					Toast.makeText(context, R.string.timeout_content, Toast.LENGTH_LONG).show();
				} else if (errorCode != 0) {
					Toast.makeText(context, R.string.private_toast_phone_number_unavailable, Toast.LENGTH_LONG).show();
				}
			}
		} else if ("ws.cysano.im.model.constant.CHECK_PRIVATE_NUMBER".equals(action)) {
			// Dismissed here and again at the end; a successful check moves on to the confirm
			// step.
			activity.dismissLoadingDialog();
			boolean result = intent.getBooleanExtra("result", false);
			if (result)
				PrivateSelectPhoneNumberActivity.callGoToConfirm(activity);
			else {
				int errorCode = intent.getIntExtra("errCode", -1);
				if ((errorCode == -2) || (errorCode == -1))
					Toast.makeText(context, R.string.timeout_content, Toast.LENGTH_LONG).show();
				else if (errorCode != 0)
					Toast.makeText(context, R.string.private_toast_phone_number_unavailable, Toast.LENGTH_LONG).show();
			}
		} else if ("ws.cysano.im.model.constant.ORDER_PRIVATE_NUMBER".equals(action)) {
			int tag = intent.getIntExtra("command_tag", 0);
			// Only order replies with tag 6 are handled; other tags fall through to the final
			// dismissal.
			if (tag == 6) {
				int errorCode = intent.getIntExtra("errCode", -1);
				if ((errorCode == -2) || (errorCode == -1)) {
					Toast.makeText(context, R.string.timeout_content, Toast.LENGTH_LONG).show();
				} else if (errorCode == 0) {
					// Success clears the current token, then saves the phone bean and requests the
					// number list, the balance and the settings again.
					AppState.getInstance().setCurrentToken(null);

					// The close broadcast tells the reselect screen to close, and setPackage keeps
					// it inside this app's package.
					Intent closeIntent = new Intent("ws.cysano.im.model.constant.CLOSE_RESELECT_PHONE_NUMBER");
					closeIntent.setPackage(activity.getPackageName());
					activity.sendBroadcast(closeIntent);

					PrivateSelectPhoneNumberActivity.callSavePhoneBean(activity);
					PrivateSelectPhoneNumberActivity.callRequestTelviVexList(activity);
					PrivateSelectPhoneNumberActivity.callRequestBalance(activity);
					PrivateSelectPhoneNumberActivity.callUpdateSetting(activity);
					// Returns before the final dismissLoadingDialog, so this path leaves the
					// loading dialog as it is.
					return;
				} else if (errorCode == 638) {
					Toast.makeText(context, R.string.private_toast_no_coupon, Toast.LENGTH_LONG).show();
				} else if (errorCode == 631) {
					Toast.makeText(context, R.string.private_toast_no_freechance, Toast.LENGTH_LONG).show();
				} else if (errorCode == 641) {
					Toast.makeText(context, R.string.private_toast_change_failed, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, R.string.private_toast_server_failure, Toast.LENGTH_LONG).show();
				}
			}
		} else if (("ws.cysano.im.model.constant.SET_PRIVATE_NUMBER_PARAM".equals(action)) && (intent.getIntExtra("command_tag", 0) == 6)) {
			boolean isOperationFlag = intent.getBooleanExtra("param_staus", false);
			PrivateSelectPhoneNumberActivity.callProceedToInterim(activity, isOperationFlag);
		}

		// Reached by every path except the tag-1 pre-search, the dialog-state gate and a
		// successful order.
		activity.dismissLoadingDialog();
	}
}
