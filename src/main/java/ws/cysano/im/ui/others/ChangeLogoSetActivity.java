/*
 * Acts as the entry screen for changing the logo. The go ahead button launches
 * MigrateFirstStepActivity for a result, and the "hasLogout" extra from any returned intent is
 * kept. That value goes back to the caller with result code 65284, and AppearanceActivity uses it
 * to decide whether to return to sign in. Going ahead requires the basic premium feature; without
 * it, a premium dialog is shown instead.
 */
package ws.cysano.im.ui.others;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import app.lock.listeners.AdvancedVersionClickListener2;
import app.premium.analytics.PremiumFeatureTypes;
import app.ui.dialog2.CustomDialog;
import app.util.AccountDialogs;
import app.util.AppInstalledUtil;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class ChangeLogoSetActivity extends BaseActivity implements OnClickListener {
    public Button backButton;
    public Button goAheadButton;
    public boolean hasLogout = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.change_logo_set);
        initViews();
        setListeners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any returned intent updates hasLogout, while null
        // data leaves it unchanged.
        if (data != null) {
            hasLogout = data.getBooleanExtra("hasLogout", false);
        }
    }

    @Override
    public void finish() {
        // A result is set here only when hasLogout is true. The back button path has already set
        // one either way before calling finish.
        if (hasLogout) {
            Intent intent = new Intent();
            intent.putExtra("hasLogout", hasLogout);
            setResult(65284, intent);
        }
        super.finish();
    }

    public final void initViews() {
        backButton = (Button) findViewById(R.id.change_logo_back_btn);
        goAheadButton = (Button) findViewById(R.id.change_logo_go_ahead_button);
    }

    public final void setListeners() {
        backButton.setOnClickListener(this);
        goAheadButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //Back button.
            case R.id.change_logo_back_btn:
                // The back button always returns the extra, even when it is false; finish then
                // sets the result again only if hasLogout is true.
                Intent intent = new Intent();
                intent.putExtra("hasLogout", hasLogout);
                setResult(65284, intent);
                finish();
                break;
            //Go ahead button.
            case R.id.change_logo_go_ahead_button:
                // The delete app dialog does not stop the flow: the premium check and the launch
                // below run straight after it is shown.
                if (AppInstalledUtil.isCmnInstalled(this) && AppInstalledUtil.hasMultipleApps(this)) {
                    AccountDialogs.showDeleteAppDialog(this);
                }

                if (!PremiumFeatureTypes.hasBasicPremiumFeature()) {
                    showPremiumDialog();
                    return;
                }

                intent = new Intent(this, MigrateFirstStepActivity.class);
                startActivityForResult(intent, 65283);
                break;
            default:
                break;
        }
    }

    public final void showPremiumDialog() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(R.string.premium_feature);
        dialog.showMessageResource(R.string.private_premium_tip);
        // Because the dialog cannot be cancelled, the user must pick a button. The positive button
        // hands this screen to AdvancedVersionClickListener2, and the negative button has no
        // listener.
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.secretary_msg13_applock_trial_btn, new AdvancedVersionClickListener2(this));
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }
}
