/*
 * Opens the plan subscribe screen from the choose-operation screen, passing the product id fixed
 * at construction as the "productId" extra.
 */
package app.cloud.listeners;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.cloud.CloudOperationChooseActivity;
import ws.cysano.im.ui.cloud.CloudPlanSubscribeActivity;

public class PlanSubscribeClick implements View.OnClickListener {
    public final CloudOperationChooseActivity activity;
    public final String productId;

    public PlanSubscribeClick(CloudOperationChooseActivity activity, String productId) {
        this.activity = activity;
        // The product id is captured once, so each button needs its own listener for its own
        // product.
        this.productId = productId;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, CloudPlanSubscribeActivity.class);
        intent.putExtra("productId", productId);
        activity.startActivity(intent);
    }
}
