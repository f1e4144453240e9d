/*
 * Click handler that starts PrivatePhoneNumberManagerActivity from the stored context.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;

public final class OpenPrivatePhoneListener implements View.OnClickListener {
  public final Context context;

  public OpenPrivatePhoneListener(Context context) {
    this.context = context;
  }

  @Override
  public void onClick(View v) {
    Intent manager = new Intent(context, PrivatePhoneNumberManagerActivity.class);
    // No extras are added and nothing is finished, so the calling screen stays open underneath.
    context.startActivity(manager);
  }
}
