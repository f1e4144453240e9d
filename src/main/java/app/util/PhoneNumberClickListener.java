/*
 * Click handler that opens PrivatePhoneNumberManagerActivity with the bean's phone number under
 * the phone_number extra, then finishes the current activity.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;

public final class PhoneNumberClickListener implements View.OnClickListener {
  public final Activity activity;
  public final PhoneBean phoneBean;

  public PhoneNumberClickListener(Activity activity, PhoneBean phoneBean) {
    this.activity = activity;
    this.phoneBean = phoneBean;
  }

  @Override
  public void onClick(View v) {
    Intent intent = new Intent(activity, PrivatePhoneNumberManagerActivity.class);
    // phoneBean is read only at click time, so a null bean fails here rather than in the
    // constructor.
    intent.putExtra("phone_number", phoneBean.phoneNumber);
    activity.startActivity(intent);
    activity.finish();
  }
}
