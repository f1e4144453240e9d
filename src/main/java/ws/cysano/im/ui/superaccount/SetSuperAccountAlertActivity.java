/*
 * Shows a prompt urging the user to set a master password, and counts how often it has appeared.
 * On creation it binds the later button and two text views, then increments a stored display
 * counter and picks the label text from that counter and from the session's version flag. A tap
 * either opens the account screen, shows a warning dialog before deferring, or returns to the main
 * screen. A result with request code 1 and RESULT_OK closes the prompt.
 */
package ws.cysano.im.ui.superaccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.core.AppState;
import app.core.session.SessionState;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.ui.dialog2.CustomDialog;
import app.ui.superaccount.SuperAccountAlertClickListener;
import app.util.ClickGuard;
import app.util.SoftKeyboardUtil;

import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.my_account.MyAccountActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class SetSuperAccountAlertActivity extends BaseActivity implements View.OnClickListener {
    public static String TAG = "SetSuperAccountAlertActivity";
    /**
     * Holds the stored counter after updateAlertContent has incremented it, so the value includes
     * the current display.
     */
    public int alertShowCount = 0;

    public Button laterButton;
    public TextView titleTextView, tipTextView;

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the code passed to startActivityForResult when the account screen
        // is opened.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            this.finish();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.set_super_account_alert_btn:
                // A tap that ClickGuard reports as a fast repeat is dropped before any navigation
                // starts.
                if (ClickGuard.isFastDoubleClick()) {
                    return;
                }
                Intent intent = new Intent(this, MyAccountActivity.class);
                // The extra tells the account screen which screen launched it, using this class's
                // TAG as the value.
                intent.putExtra("from", TAG);
                AppState.getInstance().isDebug = true;
                startActivityForResult(intent, 1);
                finish();
                break;
            case R.id.set_super_account_later_btn:
                if (ClickGuard.isFastDoubleClick()) {
                    return;
                }

                // The dialog only shows the warning; what OK does is left to
                // SuperAccountAlertClickListener, which receives this activity.
                CustomDialog dialog = new CustomDialog(
                        this);
                dialog.setTitle(R.string.info);
                dialog.showMessage(this.getString(R.string.Key_5187_intro_master_password_warning));

                dialog.showSingleButton(R.string.ok,
                        new SuperAccountAlertClickListener(this));
                dialog.show();
                break;

            case R.id.set_super_password_alert_back_btn:
                // The keyboard is hidden before the main screen is started and this one finishes.
                SoftKeyboardUtil.hideSoftKeyboard(this);
                intent = new Intent();
                intent.setClass(this, MainActivity.class);
                startActivity(intent);
                this.finish();
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the app is not ready, the method returns before any layout is set, so the views
        // stay unbound and the counter is not incremented for this launch.
        if (!super.isAppReady())
            return;

        // Window features must be requested before setContentView, so this call has to come before
        // the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.set_super_account_alert);

        // bindViews must run first because updateAlertContent writes to the bound views.
        bindViews();
        updateAlertContent();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public final void updateAlertContent() {
        // Read, increment, save: a stored 2 becomes 3 and is written back before the comparison
        // below.
        alertShowCount = SettingDatabase.getIntSetting(
                SettingPrefs.setSuperAccountAlertCountKey, this);
        alertShowCount += 1;
        SettingDatabase.saveSetting(SettingPrefs.setSuperAccountAlertCountKey,
                alertShowCount, this);

        int alertCount = SettingDatabase.getIntSetting(SettingPrefs.totalSetSuperPasswordAlertCountKey, this);
        // Only exact equality switches the label. With a total of 3, the third display shows the
        // never-remind text, while any other count keeps the layout's default text.
        if (alertShowCount == alertCount) {
            laterButton.setText(this.getString(R.string.Key_5289_never_remind));
        }
        // The version flag selects between two parallel sets of title and tip strings.
        if (SessionState.isRewriteVersion()) {
            titleTextView.setText(getResources().getText(R.string.rewrite_Key_5108_master_password));
            tipTextView.setText(this.getString(R.string.rewrite_Key_5299_if_not_setup_master));
        } else {
            titleTextView.setText(getResources().getText(R.string.Key_5108_master_password));
            tipTextView.setText(this.getString(R.string.Key_5299_if_not_setup_master));
        }
    }

    public final void bindViews() {
        laterButton = (Button) this.findViewById(R.id.set_super_account_later_btn);
        titleTextView = (TextView) this.findViewById(R.id.safe_dot_lock_alert__title);
        tipTextView = (TextView) this.findViewById(R.id.set_super_password_tip_why_first);
    }
}
