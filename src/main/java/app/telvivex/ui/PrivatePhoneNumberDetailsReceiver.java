/*
 * Broadcast receiver for the phone number details screen. Set-param replies with cmdCookie 4 flip
 * the primary flag (tag 0) or the suspend flag (tag 1) on the screen's phone bean. The new flags
 * then go to CallEndHelper, the bean is saved and the views refresh; a false status shows a
 * server-failure toast instead. Package-details replies mark a reload as pending and refresh the
 * page with 1 for tag 4 and with 2 otherwise. The loading dialog is closed at the end when the tag
 * or the cookie is 4.
 */
package app.telvivex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.core.AppState;
import app.telvivex.CallEndHelper;
import app.telvivex.db.TelviVexTableOperation;
import ws.cysano.im.ui.telvivex.PrivatePhoneNumberDetailsActivity;
import ws.cysano.sentry.R;

public class PrivatePhoneNumberDetailsReceiver extends BroadcastReceiver {

	public final PrivatePhoneNumberDetailsActivity activity;

	public PrivatePhoneNumberDetailsReceiver(PrivatePhoneNumberDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// A missing cookie reads as -1, so a set-param reply without cookie 4 matches neither
		// branch below.
		int cmdCookie = intent.getIntExtra("cmdCookie", -1);

		if (cmdCookie == 4) {
			if ("ws.cysano.im.model.constant.SET_PRIVATE_NUMBER_PARAM".equals(action)) {
				// 设置私密号码参数返回
				int tag = intent.getIntExtra("command_tag", 0);
				boolean statu = intent.getBooleanExtra("param_staus", false);
				if (statu) {
					// This is the primary flag from before the flip. It is passed to
					// updatePhoneItem together with the changed bean.
					boolean oldFlag = PrivatePhoneNumberDetailsActivity.getPhoneBean(activity).primaryFlag;
					// Tag 0 also marks syncing, and the bean is changed in memory first so that
					// updateFlags and updatePhoneItem both see the new value.
					if (tag == 0) {
						activity.syncing = true;

						PrivatePhoneNumberDetailsActivity.getPhoneBean(activity).primaryFlag = !oldFlag;

						new CallEndHelper().updateFlags(PrivatePhoneNumberDetailsActivity.getPhoneBean(activity).silentFlag,
								PrivatePhoneNumberDetailsActivity.getPhoneBean(activity).suspendFlag, PrivatePhoneNumberDetailsActivity.getPhoneBean(activity).phoneNumber);
						TelviVexTableOperation.updatePhoneItem(String.valueOf(AppState.getInstance().getUserId()), PrivatePhoneNumberDetailsActivity.getPhoneBean(activity),
								oldFlag);
					} else if (tag == 1) {
						PrivatePhoneNumberDetailsActivity.getPhoneBean(activity).suspendFlag = !PrivatePhoneNumberDetailsActivity.getPhoneBean(activity).suspendFlag;

						new CallEndHelper().updateFlags(PrivatePhoneNumberDetailsActivity.getPhoneBean(activity).silentFlag,
								PrivatePhoneNumberDetailsActivity.getPhoneBean(activity).suspendFlag, PrivatePhoneNumberDetailsActivity.getPhoneBean(activity).phoneNumber);
						// For tag 1 the primary flag is unchanged, so oldFlag equals the bean's
						// current primary flag.
						TelviVexTableOperation.updatePhoneItem(String.valueOf(AppState.getInstance().getUserId()), PrivatePhoneNumberDetailsActivity.getPhoneBean(activity),
								oldFlag);
					}
					// Runs for every successful status, including tags other than 0 and 1 that
					// changed no flag.
					PrivatePhoneNumberDetailsActivity.callRefreshSettingViews(activity);
					PrivatePhoneNumberDetailsActivity.callBroadcastPackageDetails(activity);
				} else {
					if (tag == 0) {
						// On failure with tag 0, syncing is cleared and the page refresh is
						// posted.
						activity.syncing = false;
						if (!activity.syncing) {
							PrivatePhoneNumberDetailsActivity.callPostRefresh(activity);
						}
					}
					Toast.makeText(context, R.string.private_toast_server_failure, Toast.LENGTH_LONG).show();
				}
				// Cookie 4 also meets the check at the end of onReceive, so the dialog is
				// dismissed a second time there.
				activity.dismissLoadingDialog();
			}
		} else if ("ws.cysano.im.model.constant.GET_PRIVATE_NUMBER_PACKAGE_DETAILS".equals(action)) {
			// 获取私密号码套餐详情返回
			PrivatePhoneNumberDetailsActivity.setReloadPending(activity, true);
			// The reload is marked pending before the tag is read, so every package-details reply
			// sets it, whatever its tag.
			int tag = intent.getIntExtra("command_tag", 0);
			if (tag == 4) {
				// Tag 4 refreshes with 1; any other tag, including a missing one that defaults to
				// 0, refreshes with 2.
				PrivatePhoneNumberDetailsActivity.callRefreshPage(activity, 1);
				int errorCode = intent.getIntExtra("errCode", -1);
				// Both -1 (also the value when errCode is missing) and -2 show the timeout toast;
				// other codes show nothing more.
				if (errorCode == -2 || errorCode == -1) // 超时
					Toast.makeText(context, R.string.timeout_content, Toast.LENGTH_LONG).show();
			} else
				PrivatePhoneNumberDetailsActivity.callRefreshPage(activity, 2);
		}

		// Dismisses the dialog for any action whose command tag is 4, not only for package-details
		// replies.
		if (intent.getIntExtra("command_tag", 0) == 4 || cmdCookie == 4)
			activity.dismissLoadingDialog();
	}
}
