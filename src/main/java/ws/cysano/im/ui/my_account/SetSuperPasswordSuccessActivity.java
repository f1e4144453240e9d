/*
 * Shows the confirmation after a master password has been set or reset, and decides where the user
 * goes next. initViews binds the views and sets a default title. initData runs on every resume and
 * replaces the title, the bottom text and the button label according to the "from" extra or the
 * AppState flags isCallActive and isSwitching. On confirm, a connected session just returns
 * RESULT_OK. Otherwise the same checks, in the same order, choose between logging out to the
 * sign-in screen, clearing a flag and closing, or reopening FirstLoginActivity.
 */
package ws.cysano.im.ui.my_account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import app.core.ActivityStack;
import app.core.AppState;
import app.countrycode.Placeholder;
import app.core.session.SessionState;
import app.telvivex.db.SettingPrefs;
import app.syvevia.ui.SyveViaUtils;
import app.util.ClickGuard;
import app.util.Logger;
import app.util.SoftKeyboardUtil;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.service.GenericService;
import ws.cysano.im.ui.login_registe.SignInActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class SetSuperPasswordSuccessActivity extends BaseActivity implements View.OnClickListener {
    public Button confirmButton;
    public TextView bottomTextView;
    public TextView titleTextView;
    /**
     * Because the field is static, every instance shares the value from the latest initData call,
     * and onClick reads it from here.
     */
    public static String fromSource;
    public AppState account;
    public Jucore jucore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!super.isAppReady()) {
            return;
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.set_super_password_success);
        initViews();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Texts are refreshed on every resume, so the current AppState flags are applied each time
        // the screen returns; if no branch matches, the title set in initViews stays.
        initData();
    }

    public final void initData() {
        fromSource = getIntent().getStringExtra("from");
        account = AppState.getInstance();
        // Calling equals on the literal means a missing "from" extra, which is null, just fails
        // the test.
        if ("modifypwd".equals(fromSource)) {
            if (SessionState.useRewriteStrings()) {
                titleTextView.setText(getString(R.string.rewrite_Key_5104_master_password_login_box_warning_2_link));
                bottomTextView.setText(getString(R.string.rewrite_Key_5201_reset_master_password_success));
            } else {
                titleTextView.setText(getString(R.string.Key_5104_master_password_login_box_warning_2_link));
                bottomTextView.setText(getString(R.string.Key_5170_set_master_password_done));
            }
            confirmButton.setText(getString(R.string.Key_5202_reset_master_password_success_button_1));
        } else if (account.isCallActive) {
            titleTextView.setText(getString(R.string.rewrite_Key_5104_master_password_login_box_warning_2_link));
            bottomTextView.setText(getString(R.string.rewrite_Key_5201_reset_master_password_success));
            confirmButton.setText(getString(R.string.Key_5203_reset_master_password_success_button_2));
        } else if (account.isSwitching) {
            if (SessionState.useRewriteStrings()) {
                titleTextView.setText(getString(R.string.rewrite_Key_5104_master_password_login_box_warning_2_link));
                bottomTextView.setText(getString(R.string.rewrite_Key_5201_reset_master_password_success));
            } else {
                titleTextView.setText(getString(R.string.Key_5104_master_password_login_box_warning_2_link));
                bottomTextView.setText(getString(R.string.Key_5201_reset_master_password_success));
            }
            confirmButton.setText(getString(R.string.Key_5203_reset_master_password_success_button_2));
        }
    }

    public final void initViews() {
        confirmButton = (Button) findViewById(R.id.set_super_password_success_btn);
        confirmButton.setOnClickListener(this);
        titleTextView = (TextView) findViewById(R.id.set_super_password_success_title);
        bottomTextView = (TextView) findViewById(R.id.set_super_password_alert_bottom);
        if (SessionState.useRewriteStrings()) {
            titleTextView.setText(getString(R.string.rewrite_Key_5266_master_password_title));
        } else {
            titleTextView.setText(getString(R.string.Key_5266_master_password_title));
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_super_password_alert_back_btn:
                // Finishing without setResult hands the caller RESULT_CANCELED.
                SoftKeyboardUtil.hideSoftKeyboard(this);
                finish();
                break;
            case R.id.set_super_password_success_btn:
                // A second tap in quick succession is ignored, so logout or navigation cannot run
                // twice.
                if (ClickGuard.isFastDoubleClick()) {
                    return;
                }
                // With a network, every source gets the same outcome: RESULT_OK and close.
                if (account.hasNetwork) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // The checks run in a fixed order, first modifypwd, then isCallActive, then
                    // isSwitching, and the first match wins; for example, a modifypwd source with
                    // isCallActive also true still logs out.
                    if ("modifypwd".equals(fromSource)) {
                        if (SessionState.useRewriteStrings()) {
                            titleTextView.setText(getString(R.string.rewrite_Key_5104_master_password_login_box_warning_2_link));
                        } else {
                            titleTextView.setText(getString(R.string.Key_5104_master_password_login_box_warning_2_link));
                        }
                        confirmButton.setText(getString(R.string.Key_5202_reset_master_password_success_button_1));
                        // logout finishes every activity tracked by ActivityStack and opens
                        // sign-in, so no result reaches the caller on this path.
                        logout();
                    } else if (account.isCallActive) {
                        if (SessionState.useRewriteStrings()) {
                            titleTextView.setText(getString(R.string.rewrite_Key_5104_master_password_login_box_warning_2_link));
                        } else {
                            titleTextView.setText(getString(R.string.Key_5104_master_password_login_box_warning_2_link));
                        }
                        confirmButton.setText(getString(R.string.Key_5203_reset_master_password_success_button_2));
                        // The flag is cleared before the screen closes, so later screens do not
                        // see the call state again.
                        account.isCallActive = false;
                        setResult(RESULT_OK);
                        finish();
                    } else if (account.isSwitching) {
                        // The flag is reset before FirstLoginActivity starts with ReActive set to
                        // true, and this screen then closes with RESULT_OK.
                        account.isSwitching = false;
                        Intent ret = new Intent(this, FirstLoginActivity.class);
                        ret.putExtra("ReActive", true);
                        startActivity(ret);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
                break;
        }

    }

    /**
     * Ends the session. It cancels notifications, disconnects the client, resets the AppState
     * flags and data, stores a current user id of 0, finishes every tracked activity and then
     * opens SignInActivity.
     */
    private void logout() {
        Logger.info("appStatus", "logout");
        // The static notification manager can be null, so it is guarded before every notification
        // is cancelled.
        if (GenericService.notificationManager != null) {// after log out, cancel all notifications
            GenericService.notificationManager.cancelAll();
        }
        SyveViaUtils.formatSize(account.getUserId());
        new Placeholder().noOp();
        jucore = Jucore.getInstance();
        Crashlytics.log("SetSuperPasswordSuccessActivity Disconnect");
        // The client is disconnected before the AppState fields are reset below.
        jucore.getClientInstance().Disconnect();
        account.state = 0;
        account.isBusy = false;
        account.isReady = false;
        account.isInitialized = false;
        account.isVerified = false;
        account.cleanAllData(false);

        // Storing 0 as currentUserId leaves no user selected in the settings.
        SettingPrefs.putInt2("currentUserId", 0, this);

        // Tracked activities are finished first, and only then does the sign-in screen start.
        ActivityStack.getInstance().finishAll();
        Intent intent = new Intent(this, SignInActivity.class);
        startActivity(intent);
    }
}
