/*
 * Shows the user's current cloud vault plan with its days left, and offers a refill or an upgrade.
 * The product id comes from the "productId" extra, and a missing or empty id finishes the screen
 * at once. Refill opens CloudPackageRefillUpgradeNewActivity and upgrade opens
 * CloudPlanSubscribeActivity, both under one request code; an OK result from either is passed back
 * to this screen's caller and the screen closes. RefillUpgradeReceiver, listening for the
 * package-details broadcast, can use the static accessors to replace the product id, redraw the
 * plan and disable the upgrade button.
 */
package ws.cysano.im.ui.cloud;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.aeskey.AccountHelper;
import app.cloud.listeners.RefillUpgradeReceiver;
import app.util.DateTextUtil;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class CloudPackageRefillUpgradeActivity extends BaseActivity implements View.OnClickListener {
    public String productId = "";
    public TextView nameView;
    public TextView spaceView;
    public TextView priceView;
    public TextView detailView;
    public ImageView iconView;

    public Button refillButton;
    public Button upgradeButton;

    /**
     * Both child screens use this one code, so onActivityResult handles refill and upgrade results
     * the same way.
     */
    public final int requestCode = 101;
    /**
     * Registered in onCreate after initData and removed in onDestroy.
     */
    public BroadcastReceiver planReceiver = new RefillUpgradeReceiver(this);

    // Accessors used by the receiver class of this screen
    public static String setProductId(CloudPackageRefillUpgradeActivity activity, String productId) {
        // Returns the stored id. It does not redraw; showPlanForProduct does that.
        activity.productId = productId;
        return productId;
    }

    public static void showPlanForProduct(CloudPackageRefillUpgradeActivity activity, String productId) {
        activity.showPlanByProduct(productId);
    }

    public static void disableSuperButtonFor(CloudPackageRefillUpgradeActivity activity, String productId) {
        activity.disableSuperButton(productId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // bindViews runs first because initData writes into the views. The receiver is registered
        // even when initData has called finish, and onDestroy removes it.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_cloud_plan_refill_upgrade);
        bindViews();
        initData();
        registerReceiver2();

    }

    public final void registerReceiver2() {
        IntentFilter filter = new IntentFilter("ws.cysano.im.model.constant.GET_PRIVATE_NUMBER_PACKAGE_DETAILS");
        registerReceiver(planReceiver, filter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Copies the child's result extras into a new Intent and returns OK to this screen's
        // caller before closing. Any other result keeps this screen open.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtras(data);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.package_refill:
                Intent refillIntent = new Intent(CloudPackageRefillUpgradeActivity.this, CloudPackageRefillUpgradeNewActivity.class);
                // The same id goes under both keys that CloudPackageInfoActivity reads.
                refillIntent.putExtra("productId", productId);
                refillIntent.putExtra("cloud_upgrade_productId", productId);
                CloudPackageRefillUpgradeActivity.this.startActivityForResult(refillIntent, CloudPackageRefillUpgradeActivity.this.requestCode);
                break;
            case R.id.package_upgrade:
                Intent upgradeIntent = new Intent(CloudPackageRefillUpgradeActivity.this, CloudPlanSubscribeActivity.class);
                upgradeIntent.putExtra("productId", productId);
                CloudPackageRefillUpgradeActivity.this.startActivityForResult(upgradeIntent, CloudPackageRefillUpgradeActivity.this.requestCode);
                break;
            case R.id.without_plan_left_tv:
            case R.id.without_plan_top_layout_left:
                CloudPackageRefillUpgradeActivity.this.onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The catch only prints the exception, so destruction still completes.
        try {
            unregisterReceiver(planReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public final void showPlanByProduct(String productId) {
        // initData has already checked that the id is non-empty. An id that matches none of the
        // suffixes leaves the layout defaults in place.
        if (productId.endsWith("ST_AND_IAP_BASIC_VAULT")) {
            showBasicPlan();
        } else if (productId.endsWith("ST_AND_IAP_STANDARD_VAULT")) {
            showStandardPlan();
        } else if (productId.endsWith("ST_AND_IAP_PREMIUM_VAULT")) {
            showPremiumPlan();
        } else if (productId.endsWith("ST_AND_IAP_SUPER_VAULT")) {
            showSuperPlan();
        }
    }

    public final void showBasicPlan() {
        String[] priceStringSplit = getResources().getString(R.string.cloud_package_basic_tag).split(",");
        iconView.setImageResource(R.drawable.cloud_icon_basic);
        nameView.setText(R.string.Key_6609_product_1g_online_vault);
        // The expiry time is in seconds, since it is compared with currentTimeMillis / 1000.
        // Integer division truncates toward zero, and + 1 counts a partial day as a whole one. For
        // example, 90000 s left gives 90000 / 86400 = 1, + 1 = 2 days. An expiry 200000 s in the
        // past gives -2 + 1 = -1, which is clamped to 0. An expiry 10 s in the past gives 0 + 1 =
        // 1.
        long time = (AccountHelper.getExpireTime(this) - System.currentTimeMillis() / 1000) / 60 / 60 / 24 + 1;
        if (time < 0) {
            time = 0;
        }
        String space = getString(R.string.Key_6223_1g_space) + "\n" + getString(R.string.private_tab_valid) + ": " + time + getString(R.string.chat_days_s);
        spaceView.setText(space);
        // Only the price field of the tag resource is read here, so this screen needs no comma in
        // it.
        priceView.setText(priceStringSplit[0]);
        String content = getString(R.string.Key_6227_backup_content1);
        detailView.setText(content);
        String str = getString(R.string.Key_5025_purchase_call_plan_purchase) + priceStringSplit[0];
    }

    public final void showPremiumPlan() {
        // Same as showBasicPlan with the premium tag, icon and name, and three backup content
        // lines.
        String[] priceStringSplit = getResources().getString(R.string.cloud_package_premium_tag).split(",");
        iconView.setImageResource(R.drawable.cloud_icon_premium);
        nameView.setText(R.string.Key_6610_product_4g_online_vault);
        long time = (AccountHelper.getExpireTime(this) - System.currentTimeMillis() / 1000) / 60 / 60 / 24 + 1;
        if (time < 0) {
            time = 0;
        }
        String space = getString(R.string.Key_6224_4g_space) + "\n" + getString(R.string.private_tab_valid) + ": " + time + getString(R.string.chat_days_s);
        spaceView.setText(space);
        priceView.setText(priceStringSplit[0]);
        String content = getString(R.string.Key_6227_backup_content1) + "\n" + getString(R.string.Key_6228_backup_content2) + "\n" + getString(R.string.Key_6229_backup_content3);
        detailView.setText(content);
        String str = getString(R.string.Key_5025_purchase_call_plan_purchase) + priceStringSplit[0];
    }

    public final void showStandardPlan() {
        // Same as showBasicPlan with the standard tag, icon and name, and two backup content
        // lines.
        String[] priceStringSplit = getResources().getString(R.string.cloud_package_standard_tag).split(",");
        iconView.setImageResource(R.drawable.cloud_icon_standard);
        nameView.setText(R.string.Key_6219_standard_plan);
        long time = (AccountHelper.getExpireTime(this) - System.currentTimeMillis() / 1000) / 60 / 60 / 24 + 1;
        if (time < 0) {
            time = 0;
        }
        String space = getString(R.string.Key_6224_4g_space) + "\n" + getString(R.string.private_tab_valid) + ": " + time + getString(R.string.chat_days_s);
        spaceView.setText(space);
        priceView.setText(priceStringSplit[0]);
        String content = getString(R.string.Key_6227_backup_content1) + "\n" + getString(R.string.Key_6228_backup_content2);
        detailView.setText(content);
        String str = getString(R.string.Key_5025_purchase_call_plan_purchase) + priceStringSplit[0];
    }

    public final void showSuperPlan() {
        // Same as showBasicPlan with the super tag, icon and name, and three backup content lines.
        String[] priceStringSplit = getResources().getString(R.string.cloud_package_super_tag).split(",");
        iconView.setImageResource(R.drawable.cloud_icon_super);
        nameView.setText(R.string.Key_6611_product_16g_online_vault);
        long time = (AccountHelper.getExpireTime(this) - System.currentTimeMillis() / 1000) / 60 / 60 / 24 + 1;
        if (time < 0) {
            time = 0;
        }
        String space = getString(R.string.Key_6225_16g_space) + "\n" + getString(R.string.private_tab_valid) + ": " + time + getString(R.string.chat_days_s);
        spaceView.setText(space);
        priceView.setText(priceStringSplit[0]);
        String content = getString(R.string.Key_6227_backup_content1) + "\n" + getString(R.string.Key_6228_backup_content2) + "\n" + getString(R.string.Key_6229_backup_content3);
        detailView.setText(content);
        String str = getString(R.string.Key_5025_purchase_call_plan_purchase) + priceStringSplit[0];
    }

    public final void bindViews() {
        nameView = (TextView) findViewById(R.id.package_name);
        spaceView = (TextView) findViewById(R.id.package_space_expiration);
        priceView = (TextView) findViewById(R.id.package_price);
        detailView = (TextView) findViewById(R.id.package_content_detail);
        iconView = (ImageView) findViewById(R.id.package_icon_iv);

        refillButton = (Button) findViewById(R.id.package_refill);
        upgradeButton = (Button) findViewById(R.id.package_upgrade);
    }

    public final void initData() {
        // A missing extra and an empty one both close the screen before anything is drawn.
        if (getIntent().getStringExtra("productId") == null) {
            finish();
            return;
        }

        productId = getIntent().getStringExtra("productId");
        if (DateTextUtil.isEmpty(productId)) {
            finish();
            return;
        }

        showPlanByProduct(productId);
        disableSuperButton(productId);

    }

    public final void disableSuperButton(String productId) {
        // This check uses exact equality, unlike the suffix match in showPlanByProduct, so only
        // the bare id restyles the upgrade button and makes it unclickable.
        if (productId.equals("ST_AND_IAP_SUPER_VAULT")) {
            this.upgradeButton.setBackgroundResource(R.drawable.icon_large_white_on);
            this.upgradeButton.setClickable(false);
        }
    }
}
