/*
 * Shows a private phone number guide whose appearance depends on intent extras and stored
 * settings. applyIntentOptions runs after initViews and swaps the close control for a back button
 * when backBtn is set. It also closes the screen at once with RESULT_OK when the three-view limit
 * has been reached or the per-login guide flag is off. The top controls add to the stored view
 * count, and the close control or the get-number button can clear the guide flag, so later
 * launches skip the screen.
 */
package ws.cysano.im.ui.guide_page;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.db.SettingDatabase;
import app.analytics.GaReporter;
import app.core.AppState;
import app.util.TelviVexUtils;
import app.core.account.AccountConstants;

import ws.cysano.im.ui.telvivex.PrivateGetAPhoneNumberActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class GuidePageTelviVexActivity extends BaseActivity implements View.OnClickListener {

  public Button backButton;
  public TextView closeTextView;

  public boolean showBackButton = false;

  public boolean showEveryLogin = false;
  /**
   * When true, each close through either top control adds one to the stored show count, and the
   * screen will not stay open once that count is 3 or more.
   */
  public boolean showThreeCount = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.guide_page_private_number);

    initViews();
    applyIntentOptions();
  }

  public final void applyIntentOptions() {
    showBackButton = getIntent().getBooleanExtra("backBtn", false);
    if (showBackButton) {
      backButton.setVisibility(View.VISIBLE);
      closeTextView.setVisibility(View.GONE);
    }

    showThreeCount = getIntent().getBooleanExtra("show3Count", false);
    if (showThreeCount) {
      int hadShowCount = SettingDatabase.getIntSetting(AccountConstants.telviVexShowCountKey, this);
      // For example, with a stored count of 3 the screen finishes with RESULT_OK before showing,
      // and the showEveryLogin check below is skipped.
      if (hadShowCount >= 3) {
        setResult(RESULT_OK);
        finish();
        return;
      }
    }

    showEveryLogin = getIntent().getBooleanExtra("showEveryLogin", false);
    if (showEveryLogin) {
      if (!SettingDatabase.getBooleanSetting(AccountConstants.telviVexGuideKey, this)) {
        setResult(RESULT_OK);
        finish();
        return;
      }
    }
  }

  public final void initViews() {
    backButton = (Button) findViewById(R.id.private_number_top_left_btn);
    closeTextView = (TextView) findViewById(R.id.private_number_top_close_textview);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {

      case R.id.private_number_alert_btn:
        boolean hasActivePhone = TelviVexTableOperation.hasActivePhoneNumber(String.valueOf(AppState.getInstance().getUserId()));
        // The button acts when the user already has an active number or the feature is not
        // disabled; otherwise the tap does nothing.
        if (hasActivePhone || !TelviVexUtils.isFeatureDisabled(this)) {
          GaReporter.logEventIfNotNull(this, "Guide Page Private Number", "get now btn", null, 0L);
          if (showEveryLogin) {
            SettingDatabase.saveSetting(AccountConstants.telviVexGuideKey, false, this);
          }
          Intent intt = new Intent();
          intt.setClass(this, PrivateGetAPhoneNumberActivity.class);
          startActivity(intt);
        }
        break;

      // The back control counts a view but leaves the guide flag set, unlike the close control
      // below.
      case R.id.private_number_top_left_btn:
        countShowTimes();
        GaReporter.logEventIfNotNull(this, "Guide Page Private Number", "close btn", null, 0L);
        finish();
        break;

      case R.id.private_number_top_close_textview:
        countShowTimes();
        if (showEveryLogin) {
          SettingDatabase.saveSetting(AccountConstants.telviVexGuideKey, false, this);
        }
        GaReporter.logEventIfNotNull(this, "Guide Page Private Number", "close btn", null, 0L);
        finish();
        break;

      default:
        break;
    }
  }

  public final void countShowTimes() {
    if (showThreeCount) {
      int hadShowCount = SettingDatabase.getIntSetting(AccountConstants.telviVexShowCountKey, this);
      hadShowCount++;
      SettingDatabase.saveSetting(AccountConstants.telviVexShowCountKey, hadShowCount, this);
      // The analytics event fires only on the step from 2 to 3, so later increments do not report
      // it again.
      if (hadShowCount == 3) {
        GaReporter.logEventIfNotNull(this, "Guide Page Private Number",
            "Guide Page Private Number Show 3 Count", null, 0L);
      }
    }
  }

}
