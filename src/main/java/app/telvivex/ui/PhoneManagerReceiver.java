/*
 * Broadcast receiver for the number manager screen that reloads its phone list when number data
 * changes. A successful my-numbers or package-details fetch triggers a reload, unless a coupon is
 * in use or the command tag is 2. A reselect broadcast always reloads.
 */
package app.telvivex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;

public class PhoneManagerReceiver extends BroadcastReceiver {
  public final PrivatePhoneNumberManagerActivity activity;

  public PhoneManagerReceiver(PrivatePhoneNumberManagerActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("ws.cysano.im.model.constant.GET_MY_PRIVATE_NUMBERS".equals(action) || "ws.cysano.im.model.constant.GET_PRIVATE_NUMBER_PACKAGE_DETAILS".equals(action)) {
      // A missing result extra counts as failure and a missing command_tag counts as 0, so only
      // explicit successes reload.
      if (intent.getBooleanExtra("result", false) && (PrivatePhoneNumberManagerActivity.isUsingCoupon(activity) == false)
        && (2 != intent.getIntExtra("command_tag", 0))) {
        PrivatePhoneNumberManagerActivity.reloadPhoneList(activity);
      }
    } else if ("ws.cysano.im.model.constant.RESELECT_PHONE_NUMBER".equals(action)) {
      PrivatePhoneNumberManagerActivity.reloadPhoneList(activity);
    }
  }
}
