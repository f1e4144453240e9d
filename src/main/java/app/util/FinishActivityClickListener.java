/*
 * Click handler that finishes the activity it was built with, whatever view was clicked.
 */
package app.util;

import android.app.Activity;
import android.view.View;

public final class FinishActivityClickListener implements View.OnClickListener {
  public final Activity activity;

  public FinishActivityClickListener(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.finish();
  }
}
