/*
 * Dispatches messages for the more screen by their what code. Code 2 refreshes and 12 announces
 * updated call history and reloads a list. Code 16 shows a timeout dialog, 602 reports a cloud key
 * failure, and 601 moves on to a cloud screen once the key is ready.
 */
package app.lock.listeners;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import app.core.AppState;
import app.ui.dialog2.CustomDialog;
import app.util.DateTextUtil;
import app.util.ToastUtil;
import ws.cysano.im.ui.cloud.CloudOperationChooseActivity;
import ws.cysano.im.ui.cloud.CloudPlanSubscribeActivity;
import ws.cysano.im.ui.others.MoreActivity;
import ws.cysano.sentry.R;

public class MoreMessageHandler extends Handler {

	public final MoreActivity activity;

	public MoreMessageHandler(MoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		int what = msg.what;
		switch (what) {
		case 2:

			MoreActivity.refresh(activity);
			break;

		case 12:
			// Setting the package limits delivery of the broadcast to receivers inside this app.
			Intent intent = new Intent("ws.cysano.im.model.constant.ACTION_UPDATE_PSTN_CALL_HISTORY");
			intent.setPackage(activity.getPackageName());
			AppState.getInstance().getContext().sendBroadcast(intent);
			activity.refreshList(7);
			break;

		case 16:
			CustomDialog dialog = new CustomDialog(activity);
			dialog.setTitle(R.string.timeout_title);
			dialog.showMessageResource(R.string.timeout_content);
			dialog.showSingleButton(R.string.ok, null);
			dialog.show();
			break;
		case 602:// 获取CloudEncrypt AES key失败
			ToastUtil.showToast(activity, "获取CloudEncrypt AES key失败，稍后再试！");
			break;
		case 601:
			// The key-ready step runs before the product id is read and before any screen opens.
			MoreActivity.onCloudKeyReady(activity);
			String productId = MoreActivity.getProductId(activity);
			// With a product id, the user goes to the operation chooser carrying that id. With
			// none, the subscribe screen opens for a result under request code 101.
			if (!DateTextUtil.isEmpty(productId)) {
				Intent chooseIntent = new Intent(activity, CloudOperationChooseActivity.class);
				chooseIntent.putExtra("productId", productId);
				activity.startActivity(chooseIntent);
			} else {
				Intent subscribeIntent = new Intent(activity, CloudPlanSubscribeActivity.class);
				activity.startActivityForResult(subscribeIntent, 101);
			}
			break;
		// Unknown codes are ignored.
		default:
			break;
		}
	}

}
