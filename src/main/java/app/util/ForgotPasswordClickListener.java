/*
 * Click handler that routes to password recovery: when a super password exists it opens
 * ReSetSuperPasswordFirstActivity, otherwise ForgotMainPasswordActivity.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.core.session.SessionState;
import ws.cysano.im.ui.my_account.ForgotMainPasswordActivity;
import ws.cysano.im.ui.my_account.ReSetSuperPasswordFirstActivity;

public final class ForgotPasswordClickListener implements View.OnClickListener {
  public final Activity activity;
  public final String from;

  public ForgotPasswordClickListener(Activity activity, String from) {
    this.activity = activity;
    this.from = from;
  }

  @Override
  public void onClick(View v) {
    if (SessionState.hasSuperPassword()) {
      Intent intent = new Intent(activity, ReSetSuperPasswordFirstActivity.class);
      activity.startActivity(intent);
    } else {
      // Only this branch forwards the stored from value as an extra and waits for a result under
      // request code 0; the super password branch passes neither.
      Intent intent = new Intent(activity, ForgotMainPasswordActivity.class);
      intent.putExtra("from", from);
      activity.startActivityForResult(intent, 0);
    }
  }
}
