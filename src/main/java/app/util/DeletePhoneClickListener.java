/*
 * Click handler that, unless TelviVexUtils reports the feature disabled for the stored context,
 * hands the phone bean to TelviVexUtils.openPackageOrRenew and then finishes the activity.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import ws.cysano.im.telvivex.bean.PhoneBean;

public final class DeletePhoneClickListener implements View.OnClickListener {
  public final Context context;
  public final Activity activity;
  public final PhoneBean phoneBean;

  public DeletePhoneClickListener(Context context, Activity activity,
      PhoneBean phoneBean) {
    this.context = context;
    this.activity = activity;
    this.phoneBean = phoneBean;
  }

  @Override
  public void onClick(View v) {
    // When the feature is disabled the click does nothing and the activity stays open.
    if (TelviVexUtils.isFeatureDisabled(context)) {
      return;
    }
    TelviVexUtils.openPackageOrRenew(activity, phoneBean);
    activity.finish();
  }
}
