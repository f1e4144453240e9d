/*
 * Sets the vault activity's menu-pending-close flag and then opens the cloud plan subscription
 * screen for one product when a view is clicked.
 */
package app.vault.safebox.listeners;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.cloud.CloudPlanSubscribeActivity;
import ws.cysano.im.ui.vault.SafeboxActivity;

    public class SubscribePlanClickListener implements View.OnClickListener {
  public final SafeboxActivity activity;
  
  /**
   * This value is set once at construction and sent unchanged as the productId extra.
   */
  public final String productId;
  
  public SubscribePlanClickListener(SafeboxActivity activity, String productId) {
    this.activity = activity;
    this.productId = productId;
  }
  
  @Override
  public void onClick(View view) {
    SafeboxActivity.accessSetMenuPendingClose(activity, true);
    Intent intent = new Intent(activity, CloudPlanSubscribeActivity.class);
    intent.putExtra("productId", productId);
    // The outcome comes back to the activity's onActivityResult under request code 101, the same
    // code the fragment listener uses.
    activity.startActivityForResult(intent, 101);
  }
}
