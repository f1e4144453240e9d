/*
 * Shows a welcome alert screen. Its alert button opens FirstLoginActivity and logs an analytics
 * event, and its back button hides the soft keyboard and closes the screen.
 */
package ws.cysano.im.ui.my_account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import app.analytics.GaReporter;
import app.util.ClickGuard;
import app.util.SoftKeyboardUtil;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class FirstLoginAlertActivity extends BaseActivity implements View.OnClickListener {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.first_email_login_alert);
    initViews();
    initListeners();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * Both init hooks are empty; click handling depends only on the view IDs in onClick.
   */
  public final void initViews() {
  }

  public final void initListeners() {
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.first_login_back_btn:
        SoftKeyboardUtil.hideSoftKeyboard(this);
        finish();
        break;
      case R.id.first_login_alert_btn:
        // Only the alert button is guarded against fast repeated taps; back always closes the
        // screen.
        if (ClickGuard.isFastClick()) {
          return;
        }
        Intent intent = new Intent(this, FirstLoginActivity.class);
        startActivity(intent);
        // Logged under the "bind email" category with no extra label and value 0.
        GaReporter.logEventIfNotNull(FirstLoginAlertActivity.this, "bind email",
            "welcome\u9875\u9762\u70b9\u51fb\u767b\u5f55\u8fdb\u5165\u6062\u590d\u9875\u9762", null, 0L);
        break;
    }

  }
}
