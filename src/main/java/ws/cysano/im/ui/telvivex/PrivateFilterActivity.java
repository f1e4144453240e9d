/*
 * Shows the filter options for a private phone number that arrives in the launching intent's
 * "phone_number" extra. Each option opens another screen and passes that same extra along. The
 * blacklist and contact options first check PremiumFeatureTypes.isUpgraded(); if it is false, they
 * show the "B4" premium alert and open nothing.
 */
package ws.cysano.im.ui.telvivex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import app.core.AlertHelper;
import app.premium.analytics.PremiumFeatureTypes;

import ws.cysano.sentry.R;

public class PrivateFilterActivity extends BasePrivateActivity implements View.OnClickListener {

    public String phoneNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before any content is added, so this
        // call has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.private_filter_notification);
        initViews();
        loadPhoneNumber();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void initViews() {

    }

    private void loadPhoneNumber() {
        // The result is null when the launching intent has no "phone_number" extra.
        phoneNumber = getIntent().getStringExtra("phone_number");
    }

    @Override
    public void onClick(View v) {
        // One Intent is shared by all the branches. The back branch never uses it.
        Intent intent = new Intent();
        switch (v.getId()) {

            case R.id.private_filter_notify_back_btn: {
                finish();
                break;
            }

            case R.id.private_smscall_notify_relativelayout: {
                intent.setClass(this, PrivateNotificationActivity.class);
                intent.putExtra("phone_number", getIntent().getStringExtra("phone_number"));
                startActivity(intent);
                break;
            }

            case R.id.private_filter_blacklist_relativelayout: {
                // The branch returns here instead of breaking, so without the upgrade only the
                // alert appears and no activity starts.
                if (!PremiumFeatureTypes.isUpgraded()) {//not Upgrade
                    AlertHelper.showPremiumAlert("B4", this);
                    return;
                }
                intent.setClass(this, PrivateSetNumListActivity.class);
                intent.putExtra("phone_number", getIntent().getStringExtra("phone_number"));
                // Besides the number, PrivateSetNumListActivity also receives a "type" extra of 2.
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            }

            case R.id.private_filter_contact_relativelayout: {
                if (!PremiumFeatureTypes.isUpgraded()) {
                    AlertHelper.showPremiumAlert("B4", this);
                    return;
                }
                intent.setClass(this, PrivateContactPermissionActivity.class);
                intent.putExtra("phone_number", getIntent().getStringExtra("phone_number"));
                startActivity(intent);
                break;
            }

        }
    }

}
