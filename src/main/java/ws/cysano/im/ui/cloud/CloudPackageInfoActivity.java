/*
 * Shows one cloud vault plan, picked by the suffix of the "cloud_upgrade_productId" intent extra,
 * and lets the user buy it through Google Play, PayPal, Android Pay or Braintree. onCreate binds
 * the views, reads the extras, draws the plan, hooks the UI handler into the client callback and
 * registers a credit-card-discount receiver. The listener, receiver and handler classes from
 * app.cloud.listeners reach this activity's fields and methods only through the static accessors,
 * which store discounts, plan ids and trade numbers and trigger reloads or payment launches. After
 * a successful payment result, refreshPackage redraws the plan, re-checks the buy button and shows
 * a success dialog once the account's current plan equals the bought product.
 */
package ws.cysano.im.ui.cloud;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.aeskey.AccountHelper;
import app.analytics.GaReporter;
import app.core.AppState;
import app.guide.ConsentText;
import app.model.net.ActivityContextHolder;
import app.model.store.CouponItem;
import app.model.store.PaymentMethodDialog;
import app.alipay.codec.ProductCatalog;
import app.cloud.listeners.PackageInfoPayDialogClick;
import app.cloud.listeners.PackageInfoHandler;
import app.cloud.listeners.PackageInfoDiscountReceiver;
import app.cloud.listeners.PackageInfoOptionDialogClick;
import app.cloud.listeners.PackageInfoCloseClick;
import app.cloud.listeners.PackageInfoResultClick;
import shared.app.core.ui.purchase.PurchaseStepListener;
import app.ui.dialog2.CustomDialog;
import app.util.AppInstalledUtil;
import app.core.base.util.ClickUtil;
import app.util.DateTextUtil;
import shared.app.core.util.DeviceUtil;
import lib.app.core.util.LogUtil;
import app.util.TelviVexUtils;

import ws.cysano.im.JucoreAdp.CbImplement.CommonRestCallback;
import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.ui.pay.AndroidPayMainActivity;
import ws.cysano.im.ui.telvivex.BasePrivateActivity;
import ws.cysano.im.ui.telvivex.PrivatePackagePaypalActivity;
import ws.cysano.im.ui.purchase.BrainTreePurchaseActivity;
import ws.cysano.sentry.R;

public class CloudPackageInfoActivity extends BasePrivateActivity implements View.OnClickListener, PurchaseStepListener {
    public static String TAG = "CloudPackageInfoActivity";
    /**
     * Stays null until setCreditCardDiscount stores a value; startBuy passes it to the payment
     * method dialog and startBrainTree sends it as the "CreditCardDiscount" extra.
     */
    public CouponItem creditCardDiscount;

    /**
     * Holds the "productId" extra, or "" when that extra is absent.
     */
    public String productId = "";

    /**
     * The product that is drawn, compared with the current plan and bought; initData finishes the
     * activity when it is empty, and onClick ignores buy taps in that case.
     */
    public String upgradeProductId = "";
    /**
     * Created at the end of initData, so it is still null when initData finishes early;
     * registerListeners checks for that before registering the handler.
     */
    public MyClientInstCallback clientInstCallback;
    public Button buyButton;
    public TextView nameView;
    public TextView spaceView;
    public TextView priceView;
    public TextView detailView;
    public ImageView iconView;

    /**
     * planId is written only through setPlanId, and planTag is overwritten by each show*Plan
     * method with the second comma-separated field of that plan's tag resource.
     */
    public String planId = "";
    public String planTag = "";
    /** The Alipay trade number of the order being paid. */
    public String tradeNo = "";

    /**
     * Request codes that onActivityResult uses to tell the Braintree screen apart from the Android
     * Pay and PayPal screens, which share payRequestCode.
     */
    public final int brainTreeRequestCode = 101;
    public final int payRequestCode = 102;
    /**
     * Read by openPaymentQuery to choose the pending dialog; startBrainTree leaves it unchanged.
     */
    public int payType = 0;//1 Google Play 2 Paypal 5 Android Pay
    /**
     * These four objects are built with this activity during field initialisation, before onCreate
     * runs.
     */
    public BroadcastReceiver purchaseReceiver = new PackageInfoDiscountReceiver(this);
    public DialogInterface.OnClickListener paypalListener = new PackageInfoOptionDialogClick(this);
    public DialogInterface.OnClickListener braintreeListener = new PackageInfoPayDialogClick(this);
    public Handler uiHandler = new PackageInfoHandler(this);

    // Accessors used by the listener and handler classes of this screen
    public static CouponItem setCreditCardDiscount(CloudPackageInfoActivity activity, CouponItem discount) {
        // Like every static setter here, it returns the value it stored.
        activity.creditCardDiscount = discount;
        return discount;
    }

    /**
     * hideLoadingDialog, closeLoadingDialog, stopLoadingDialog and endLoadingDialog all do the
     * same thing: they call dismissLoadingDialog on the given activity.
     */
    public static void hideLoadingDialog(CloudPackageInfoActivity activity) {
        activity.dismissLoadingDialog();
    }

    public static String getProductId(CloudPackageInfoActivity activity) {
        return activity.productId;
    }

    /**
     * Opens the pending-payment dialog for the payment type chosen last.
     */
    public static void showPaymentQuery(CloudPackageInfoActivity activity) {
        activity.openPaymentQuery();
    }

    public static void closeLoadingDialog(CloudPackageInfoActivity activity) {
        activity.dismissLoadingDialog();
    }

    public static String getPlanTag(CloudPackageInfoActivity activity) {
        return activity.planTag;
    }

    public static String getPlanId(CloudPackageInfoActivity activity) {
        return activity.planId;
    }

    public static void stopLoadingDialog(CloudPackageInfoActivity activity) {
        activity.dismissLoadingDialog();
    }

    public static void endLoadingDialog(CloudPackageInfoActivity activity) {
        activity.dismissLoadingDialog();
    }

    /**
     * Runs the full refreshPackage sequence, including the possible success dialog.
     */
    public static void reloadPackage(CloudPackageInfoActivity activity) {
        activity.refreshPackage();
    }

    public static String getUpgradeProductId(CloudPackageInfoActivity activity) {
        return activity.upgradeProductId;
    }

    /**
     * The three launch helpers return without doing anything when the price or the product id is
     * empty, because each start method checks both.
     */
    public static void launchAndroidPay(CloudPackageInfoActivity activity, String price, String productId) {
        activity.startAndroidPay(price, productId);
    }

    public static void launchBrainTree(CloudPackageInfoActivity activity, String price, String productId) {
        activity.startBrainTree(price, productId);
    }

    public static void launchPaypal(CloudPackageInfoActivity activity, String price, String productId) {
        activity.startPaypal(price, productId);
    }

    public static String setUpgradeProductId(CloudPackageInfoActivity activity, String upgradeProductId) {
        activity.upgradeProductId = upgradeProductId;
        return upgradeProductId;
    }

    public static String setPlanId(CloudPackageInfoActivity activity, String planId) {
        activity.planId = planId;
        return planId;
    }

    public static String getTradeNo(CloudPackageInfoActivity activity) {
        return activity.tradeNo;
    }

    public static String setTradeNo(CloudPackageInfoActivity activity, String tradeNo) {
        activity.tradeNo = tradeNo;
        return tradeNo;
    }

    public static void refreshBuyButton(CloudPackageInfoActivity activity, String productId, String upgradeProductId) {
        activity.updateBuyButton(productId, upgradeProductId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, or Android throws an
        // AndroidRuntimeException. bindViews must run before initData, which writes into the
        // views. registerListeners runs after initData because initData creates
        // clientInstCallback. registerListeners also runs when initData has already called finish,
        // so onDestroy always has a registered receiver to remove.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_cloud_plan_info);
        bindViews();
        initData();
        registerListeners();
        new PaymentMethodDialog().requestCoupon();
    }

    private void initData() {
        // A null extra keeps the "" default, so later string calls never see null.
        if (getIntent().getStringExtra("productId") != null) {
            productId = getIntent().getStringExtra("productId");
        }

        if (getIntent().getStringExtra("cloud_upgrade_productId") != null) {
            upgradeProductId = getIntent().getStringExtra("cloud_upgrade_productId");
        }

        // Without an upgrade product there is nothing to show or buy, so the activity closes
        // before any view is filled and before the callback is created.
        if (DateTextUtil.isEmpty(upgradeProductId)) {
            finish();
            return;
        }

        updateBuyButton(productId, upgradeProductId);
        showPlanByProduct(productId, upgradeProductId);

        clientInstCallback = new MyClientInstCallback(this);

    }

    private void registerListeners() {
        if (clientInstCallback != null) {
            clientInstCallback.registHandler(uiHandler);
        }
        // Discount broadcasts with this action reach PackageInfoDiscountReceiver, which can store
        // a CouponItem through setCreditCardDiscount.
        IntentFilter filter = new IntentFilter("ws.cysano.im.model.constant.ACTION_CREDIT_CARD_DISCOUNT_MAX");
        registerReceiver(purchaseReceiver, filter);
    }

    /**
     * 完成购买后的 数据刷新
     */
    public final void refreshPackage() {
        // First the plan details are redrawn, then the buy button is hidden if upgradeProductId is
        // now the account's current plan, and last the success dialog is shown under that same
        // condition.
        showPlanByProduct(productId, upgradeProductId);
        updateBuyButton(productId, upgradeProductId);
        onPlanSelected(upgradeProductId);
    }

    public final void showBasicPlan() {
        // The tag resource must hold "price,tag" with at least one comma, or index 1 throws
        // ArrayIndexOutOfBoundsException. For a value of the form "P,T", P goes to the price view
        // and the button text, and T goes to planTag.
        String[] priceStringSplit = getResources().getString(R.string.cloud_package_basic_tag).split(",");
        iconView.setImageResource(R.drawable.cloud_icon_basic);
        nameView.setText(R.string.Key_6609_product_1g_online_vault);
        // The expiry line is formatted with a fixed 365.
        String space = this.getString(R.string.Key_6223_1g_space) + "\n" + this.getString(R.string.Key_6334_expiration_365, 365);
        spaceView.setText(space);
        priceView.setText(priceStringSplit[0]);
        String content = getString(R.string.Key_6227_backup_content1);
        detailView.setText(content);
        // The button label is the "buy" string, a space, then the price field.
        String str = getString(R.string.buy) + " " + priceStringSplit[0];
        planTag = priceStringSplit[1];
        buyButton.setText(str);
    }

    public final void showPremiumPlan() {
        // Same steps as showBasicPlan with the premium tag, icon and name, and three backup
        // content lines.
        String[] priceStringSplit = getResources().getString(R.string.cloud_package_premium_tag).split(",");
        iconView.setImageResource(R.drawable.cloud_icon_premium);
        nameView.setText(R.string.Key_6610_product_4g_online_vault);
        String space = this.getString(R.string.Key_6224_4g_space) + "\n" + this.getString(R.string.Key_6334_expiration_365, 365);
        spaceView.setText(space);
        priceView.setText(priceStringSplit[0]);
        String content = getString(R.string.Key_6227_backup_content1) + "\n" + getString(R.string.Key_6228_backup_content2) + "\n" + getString(R.string.Key_6229_backup_content3);
        detailView.setText(content);
        String str = getString(R.string.buy) + " " + priceStringSplit[0];
        planTag = priceStringSplit[1];
        buyButton.setText(str);
    }

    public final void showStandardPlan() {
        // Same steps as showBasicPlan with the standard tag, icon and name, the same space string
        // as premium, and two backup content lines.
        String[] priceStringSplit = getResources().getString(R.string.cloud_package_standard_tag).split(",");
        iconView.setImageResource(R.drawable.cloud_icon_standard);
        nameView.setText(R.string.Key_6219_standard_plan);
        String space = this.getString(R.string.Key_6224_4g_space) + "\n" + this.getString(R.string.Key_6334_expiration_365, 365);
        spaceView.setText(space);
        priceView.setText(priceStringSplit[0]);
        String content = getString(R.string.Key_6227_backup_content1) + "\n" + getString(R.string.Key_6228_backup_content2);
        detailView.setText(content);
        String str = getString(R.string.buy) + " " + priceStringSplit[0];
        planTag = priceStringSplit[1];
        buyButton.setText(str);
    }

    public final void showSuperPlan() {
        // Same steps as showBasicPlan with the super tag, icon and name, and three backup content
        // lines.
        String[] priceStringSplit = getResources().getString(R.string.cloud_package_super_tag).split(",");
        iconView.setImageResource(R.drawable.cloud_icon_super);
        nameView.setText(R.string.Key_6611_product_16g_online_vault);
        String space = this.getString(R.string.Key_6225_16g_space) + "\n" + this.getString(R.string.Key_6334_expiration_365, 365);
        spaceView.setText(space);
        priceView.setText(priceStringSplit[0]);
        String content = getString(R.string.Key_6227_backup_content1) + "\n" + getString(R.string.Key_6228_backup_content2) + "\n" + getString(R.string.Key_6229_backup_content3);
        detailView.setText(content);
        String str = getString(R.string.buy) + " " + priceStringSplit[0];
        planTag = priceStringSplit[1];
        buyButton.setText(str);
    }

    public final void bindViews() {
        nameView = (TextView) findViewById(R.id.package_name);
        spaceView = (TextView) findViewById(R.id.package_space_expiration);
        priceView = (TextView) findViewById(R.id.package_price);
        detailView = (TextView) findViewById(R.id.package_content_detail);
        iconView = (ImageView) findViewById(R.id.package_icon_iv);

        buyButton = (Button) findViewById(R.id.package_buy);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A Braintree OK closes the loading dialog that startBrainTree opened, then refreshes. An
        // OK from the Android Pay or PayPal screens only refreshes. Any other result code leaves
        // the screen as it is.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case brainTreeRequestCode:
                if (resultCode == RESULT_OK) {
                    dismissLoadingDialog();
                    refreshPackage();
                }
                break;
            case payRequestCode:
                if (resultCode == RESULT_OK) {
                    refreshPackage();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The event is logged after super.onBackPressed, so it is still sent while the activity
        // finishes.
        GaReporter.logEventIfNotNull(this, "Cloud Storage", "click_back_btn", TAG, 0);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.package_buy:
                // The buy button buys upgradeProductId, not productId.
                if (DateTextUtil.isEmpty(upgradeProductId)) {
                    return;
                }
                startBuy(upgradeProductId);
                break;
            case R.id.without_plan_left_tv:
            case R.id.without_plan_top_layout_left:
                CloudPackageInfoActivity.this.onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears two flags on the shared AppState singleton, then removes the discount receiver
        // that onCreate always registered.
        AppState.getInstance().isRefreshing = false;
        AppState.getInstance().isLinked = false;
        unregisterReceiver(purchaseReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The static CommonRestCallback.uiHandler points at the last activity that resumed, so
        // REST callbacks reach this screen's handler while it is in front.
        CommonRestCallback.uiHandler = uiHandler;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public final void openPaymentQuery() {
        // PackageInfoCloseClick handles the close action of the pending dialog.
        TelviVexUtils.showPendingDialogWithListener(CloudPackageInfoActivity.this, payType, new PackageInfoCloseClick(this));
    }

    public final void showPlanByProduct(String productId, String upgradeProductId) {
        // 跟据product id 展示订阅计划
        if (DateTextUtil.isEmpty(upgradeProductId))
            upgradeProductId = "";
        // Only the suffix is checked, so any prefix before the suffix picks the same plan. An id
        // that matches none of the four suffixes leaves the layout defaults and planTag unchanged.
        if (upgradeProductId.endsWith("ST_AND_IAP_BASIC_VAULT")) {
            showBasicPlan();
        } else if (upgradeProductId.endsWith("ST_AND_IAP_STANDARD_VAULT")) {
            showStandardPlan();
        } else if (upgradeProductId.endsWith("ST_AND_IAP_PREMIUM_VAULT")) {
            showPremiumPlan();
        } else if (upgradeProductId.endsWith("ST_AND_IAP_SUPER_VAULT")) {
            showSuperPlan();
        }
    }

    @Override
    public void onFirstStep() {
        dismissLoadingDialog();
    }

    @Override
    public void onSecondStep() {
        dismissLoadingDialog();
    }

    @Override
    public void onThirdStep() {
        dismissLoadingDialog();
    }

    public final void showPurchaseSucceed(String plan) {
        // The dialog appears only when the given plan equals the plan AccountHelper reports as
        // current. The isFinishing check keeps a dialog from being attached to a closing window.
        if (plan.equals(AccountHelper.getCurrentPlan(this))) {
            if (!this.isFinishing()) {
                CustomDialog dialog = new CustomDialog(this);
                dialog.setTitle(R.string.Key_6337_purchase_succeed);

                ProductCatalog catalog = new ProductCatalog();
                // The vault name comes from ProductCatalog and is formatted into the success
                // message.
                String vaultName = catalog.getPlanName(this, plan);
                dialog.showMessage(this.getString(R.string.Key_6338_vault_purchase_succeed, vaultName));

                // Cannot be dismissed except through OK, so PackageInfoResultClick always
                // runs.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.showSingleButton(R.string.ok, new PackageInfoResultClick(this));
                dialog.show();
            }
        }
    }

    public final void updateBuyButton(String productId, String upgradeProductId) {
        // 购买 或升级
        if (!DateTextUtil.isEmpty(upgradeProductId)) {
            if (upgradeProductId.equals(AccountHelper.getCurrentPlan(this))) {
                buyButton.setVisibility(View.GONE);
            } else {
                buyButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void startBuy(String productId) {
        // Returns at once when ClickUtil.isFastClick(4000L, R.id.package_buy) returns true, so
        // repeated taps do not start a second payment flow.
        if (ClickUtil.isFastClick(4000L, R.id.package_buy)) {
            return;
        }
        // When offline, an error dialog with a single OK button and no listener is shown, and no
        // payment flow starts.
        if (AppState.getInstance().isOnline) {
            LogUtil.log(TAG, "pay btn clicked!");
            GaReporter.logEventIfNotNull(this, "Cloud Storage", "click_buy_cloud_storage_" + productId, null, 0);
            // Google Play is used only when it is available and no consent is needed. When consent
            // is needed, the PayPal-listener dialog is always chosen. For example, with Play
            // installed and needsConsent() true, the first test fails and the second passes. The
            // Braintree-listener dialog is the fallback when neither test passes.
            if ((DeviceUtil.supportsGooglePlay(this) || AppInstalledUtil.hasGooglePlay(this)) && !ConsentText.needsConsent()) {// 谷歌支付
                startGooglePurchase(productId);
            } else if (AppInstalledUtil.hasPaypal(this) || ConsentText.needsConsent()) {// paypal支付
                PaymentMethodDialog.showPaymentDialog(CloudPackageInfoActivity.this, creditCardDiscount, paypalListener);
            } else {
                PaymentMethodDialog.showPaymentDialog(CloudPackageInfoActivity.this, creditCardDiscount, braintreeListener);
            }
        } else {
            LogUtil.log(TAG, "kexin is not online");
            CustomDialog dialog = new CustomDialog(this);
            dialog.setTitle(R.string.net_error_title);
            dialog.showMessageResource(R.string.net_error2);
            dialog.showSingleButton(R.string.ok, null);
            dialog.show();
        }
    }

    public final void startAndroidPay(String price, String productId) {
        // Sets payType 5 and opens AndroidPayMainActivity with the plan id, price, display name,
        // tag 21 and empty receiver and order fields. The result comes back under payRequestCode.
        if (DateTextUtil.isEmpty(price) || DateTextUtil.isEmpty(productId)) {
            return;
        }
        payType = 5;
        Intent i = new Intent(this, AndroidPayMainActivity.class);
        i.putExtra("planId", productId);

        // When GetBuildType() returns 1, the price extra is the fixed "0.01" instead of the given
        // price.
        if (Jucore.getInstance().getClientInstance().GetBuildType() == 1) {
            String debugPrice = "0.01";
            i.putExtra("price", debugPrice);
        } else {
            i.putExtra("price", price);
        }

        ProductCatalog catalog = new ProductCatalog();
        i.putExtra("packageName", catalog.getPlanName(this, productId));
        i.putExtra("receiver_user_id", "");
        i.putExtra("tag", 21);
        i.putExtra("orderAction", "");
        startActivityForResult(i, payRequestCode);
    }

    public final void onPlanSelected(String plan) {
        // Delegates to showPurchaseSucceed, so the dialog appears only when plan is the current
        // plan.
        showPurchaseSucceed(plan);
    }

    public final void startPaypal(String price, String productId) {
        if (DateTextUtil.isEmpty(price) || DateTextUtil.isEmpty(productId)) {
            return;
        }
        // Same extras and request code as startAndroidPay, but a loading dialog is shown first and
        // payType is set to 2.
        showLoadingDialog();
        payType = 2;
        Intent i = new Intent(this, PrivatePackagePaypalActivity.class);
        i.putExtra("planId", productId);

        if (Jucore.getInstance().getClientInstance().GetBuildType() == 1) {
            String debugPrice = "0.01";
            i.putExtra("price", debugPrice);
        } else {
            i.putExtra("price", price);
        }

        ProductCatalog catalog = new ProductCatalog();
        i.putExtra("packageName", catalog.getPlanName(this, productId));
        i.putExtra("receiver_user_id", "");
        i.putExtra("tag", 21);
        i.putExtra("orderAction", "");
        startActivityForResult(i, payRequestCode);
    }

    public final void startGooglePurchase(String productId) {
        if (DateTextUtil.isEmpty(productId)) {
            return;
        }
        // No activity is started here. The purchase goes out as a GetNewProductReceipt request
        // with a zero user id, a 10-character random token and fixed country and quantity
        // arguments. The loading dialog stays up until one of the dismiss paths runs.
        showLoadingDialog();
        payType = 1;
        long userId = 0;
        int tpc = 0;
        String purchaseToken = DeviceUtil.randomString(10);
        String countryId = "CN";
        Jucore.getInstance().getClientInstance().GetNewProductReceipt(userId, tpc, productId, purchaseToken, 1L, countryId, 0, "");
    }

    public final void startBrainTree(String price, String productId) {
        if (DateTextUtil.isEmpty(price) || DateTextUtil.isEmpty(productId)) {
            return;
        }

        // payType keeps its old value on this path.
        showLoadingDialog();

        Intent i = new Intent(this, BrainTreePurchaseActivity.class);
        i.putExtra("planId", productId);

        if (Jucore.getInstance().getClientInstance().GetBuildType() == 1) {
            // When GetBuildType() returns 1, the price extra comes from
            // ActivityContextHolder.debugPrice.
            String debugPrice = ActivityContextHolder.debugPrice;
            i.putExtra("price", debugPrice);
        } else {
            i.putExtra("price", price);
        }

        ProductCatalog catalog = new ProductCatalog();
        i.putExtra("packageName", catalog.getPlanName(this, productId));
        i.putExtra("receiver_user_id", "");
        i.putExtra("orderAction", "");
        i.putExtra("tag", 21);
        // Beyond the shared extras, this path also sends "from" and the stored discount. It uses
        // brainTreeRequestCode so that onActivityResult closes the loading dialog.
        i.putExtra("from", TAG);
        i.putExtra("CreditCardDiscount", creditCardDiscount);
        startActivityForResult(i, brainTreeRequestCode);
    }
}
