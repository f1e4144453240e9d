/*
 * Reacts to message 601 for a GuidePageCloudStorageActivity by dismissing its loading dialog and
 * then routing on the activity's product id; all other message codes are ignored.
 */
package app.guide2;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import app.util.DateTextUtil;

import ws.cysano.im.ui.cloud.CloudOperationChooseActivity;
import ws.cysano.im.ui.cloud.CloudPlanSubscribeActivity;
import ws.cysano.im.ui.guide_page.GuidePageCloudStorageActivity;

public class CloudStorageHandler extends Handler {

    public final GuidePageCloudStorageActivity activity;

    public CloudStorageHandler(GuidePageCloudStorageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 601) {
            GuidePageCloudStorageActivity.dismissLoadingDialogOf(activity);
            String productId = GuidePageCloudStorageActivity.productIdOf(activity);
            // A non-empty product id opens CloudOperationChooseActivity with the id as the
            // "productId" extra and closes the guide. Otherwise CloudPlanSubscribeActivity is
            // opened for a result with request code 101, and the guide stays open to receive it.
            if (!DateTextUtil.isEmpty(productId)) {
                Intent intent = new Intent(activity, CloudOperationChooseActivity.class);
                intent.putExtra("productId", productId);
                activity.startActivity(intent);
                activity.finish();
            } else {
                Intent intent = new Intent(activity, CloudPlanSubscribeActivity.class);
                activity.startActivityForResult(intent, 101);
            }
        }
    }

}
