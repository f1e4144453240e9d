/*
 * Shows the screen that urges the user to set a master password: a title, an intro line and four
 * reason lines, each filled from one of two string sets chosen by
 * SessionState.useRewriteStrings(). Both actions start a child screen with request code 1, either
 * SetSuperPasswordActivity or MasterPasswordSecondAlertActivity, and a RESULT_OK from either one
 * closes this screen. onResume also closes it as soon as the hasSuperPasswordKey setting reads
 * true. initViews must run before initData, because initData writes into the views that initViews
 * looks up.
 */
package ws.cysano.im.ui.my_account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.analytics.GaReporter;
import app.core.session.SessionState;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.util.ClickGuard;
import app.util.SoftKeyboardUtil;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class SetSuperPasswordAlertActivity extends BaseActivity implements View.OnClickListener {
    public Button backButton;
    public TextView closeTextView;
    public TextView bottomTextView;
    public TextView titleTextView;
    public TextView whyFirstTextView;
    public TextView whySecondTextView;
    public TextView whyThirdTextView;
    public TextView whyFourthTextView;
    public String fromSource;
    public boolean showCloseBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base activity reports the app is not ready, this returns before the layout is
        // set, so none of the view fields are assigned.
        if (!super.isAppReady()) {
            return;
        }

        // A window feature has to be requested before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.set_super_password_alert);
        initViews();
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The setting is checked on every resume, so the alert closes itself once a master
        // password exists, including when the user comes back from the set-password screen.
        if (SettingDatabase.getBooleanSetting(SettingPrefs.hasSuperPasswordKey, this)) {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1 is shared by both child screens, so a RESULT_OK from either one ends
            // this alert, and any other result leaves it open.
            case 1:
                if (resultCode == RESULT_OK) {
                    this.finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_super_password_alert_back_btn:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                finish();
                break;
            // The close text does not close the alert directly; it opens a second alert, and this
            // screen finishes only if that one returns RESULT_OK.
            case R.id.set_super_password_top_close_textview: {
                Intent intent = new Intent(SetSuperPasswordAlertActivity.this, MasterPasswordSecondAlertActivity.class);
                startActivityForResult(intent, 1);
            }
            break;
            case R.id.set_super_password_alert_btn:
                // A rapid repeat tap is dropped, so only one set-password screen is started and
                // only one event is logged.
                if (ClickGuard.isFastDoubleClick()) {
                    return;
                }
                Intent intent = new Intent(SetSuperPasswordAlertActivity.this, SetSuperPasswordActivity.class);
                startActivityForResult(intent, 1);
                GaReporter.logEventIfNotNull(this, "master password", "first alert setup", null, 0L);
                break;
        }
    }

    // disable back button
    @Override
    public void onBackPressed() {
    }

    public final void initData() {
        fromSource = getIntent().getStringExtra("from");
        // The flag defaults to false when the extra is absent; when it is true, the close text
        // replaces the back button and the title is capped at the space_188 dimension so it leaves
        // room for the close text.
        showCloseBtn = getIntent().getBooleanExtra("showCloseBtn", false);
        if (showCloseBtn) {
            closeTextView.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            titleTextView.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.space_188));
        }
        // Each of the six texts comes from the same set: rewrite_ keys when the session asks for
        // rewritten strings, and plain Key_ keys otherwise.
        if (SessionState.useRewriteStrings()) {
            titleTextView.setText(getResources().getString(R.string.rewrite_Key_5108_master_password));
            bottomTextView.setText(getResources().getString(R.string.rewrite_Key_5149_set_master_password_introduce_title));
            whyFirstTextView.setText(getResources().getString(R.string.rewrite_Key_5150_set_master_password_introduce_1));
            whySecondTextView.setText(getResources().getString(R.string.rewrite_Key_5151_set_master_password_introduce_2));
            whyThirdTextView.setText(getResources().getString(R.string.rewrite_Key_5152_set_master_password_introduce_3));
            whyFourthTextView.setText(getString(R.string.rewrite_Key_6540_set_master_password_introduce_4));
        } else {
            titleTextView.setText(getResources().getString(R.string.Key_5108_master_password));
            bottomTextView.setText(getResources().getString(R.string.Key_5149_set_master_password_introduce_title));
            whyFirstTextView.setText(getResources().getString(R.string.Key_5150_set_master_password_introduce_1));
            whySecondTextView.setText(getResources().getString(R.string.Key_5151_set_master_password_introduce_2));
            whyThirdTextView.setText(getResources().getString(R.string.Key_5152_set_master_password_introduce_3));
            whyFourthTextView.setText(getString(R.string.Key_6540_set_master_password_introduce_4));
        }
    }

    /**
     * Looks up the views after setContentView and logs one analytics event each time the screen is
     * created.
     */
    public final void initViews() {
        closeTextView = (TextView) findViewById(R.id.set_super_password_top_close_textview);
        titleTextView = (TextView) findViewById(R.id.safe_dot_lock_alert__title);
        backButton = (Button) findViewById(R.id.set_super_password_alert_back_btn);
        bottomTextView = (TextView) findViewById(R.id.set_super_password_alert_bottom);
        whyFirstTextView = (TextView) findViewById(R.id.set_super_password_tip_why_first);
        whySecondTextView = (TextView) findViewById(R.id.set_super_password_tip_why_second);
        whyThirdTextView = (TextView) findViewById(R.id.set_super_password_tip_why_third);
        whyFourthTextView = (TextView) findViewById(R.id.set_super_password_tip_why_fourth);
        // Add GA Log
        GaReporter.logEventIfNotNull(this, "master password", "show first alert activity", null, 0L);
    }
}
