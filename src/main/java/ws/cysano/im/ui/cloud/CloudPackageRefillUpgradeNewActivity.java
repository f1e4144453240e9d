/*
 * Shows a screen that compares the user's current cloud vault plan with a target plan and lets the
 * user buy it. Buying the same product again is a refill, and buying a different one is an
 * upgrade. onCreate binds the views, reads the two product ids from the launching Intent, draws
 * both plan cards and registers a callback handler and a discount broadcast receiver. The buy
 * button goes through startPurchase, which either opens a payment-method dialog whose listeners
 * call the static start*From helpers, or sends an in-app receipt request directly. Results from
 * child payment activities and from the listener classes end in dismissLoadingDialog or
 * refreshPlanViews, which redraws both cards and may show a success dialog.
 */
package ws.cysano.im.ui.cloud;

import android.app.Activity;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.aeskey.AccountHelper;
import app.analytics.GaReporter;
import app.core.AppState;
import app.alipay.codec.ProductCatalog;
import app.backup.info.CloudSpaceInfo;
import app.guide.ConsentText;
import app.model.net.ActivityContextHolder;
import app.model.store.CouponItem;
import app.model.store.PaymentMethodDialog;
import app.ui.callback.GuideStepCallback;
import app.cloud.listeners.RefillUpgradeNewCloseClick;
import app.cloud.listeners.RefillUpgradeNewDiscountReceiver;
import app.cloud.listeners.RefillUpgradeNewHandler;
import app.cloud.listeners.RefillUpgradeNewOptionDialogClick;
import app.cloud.listeners.RefillUpgradeNewPayDialogClick;
import app.cloud.listeners.RefillUpgradeNewResultClick;
import app.ui.dialog2.CustomDialog;
import app.util.AppInstalledUtil;
import app.util.ClickGuard;
import app.util.FileUtils;
import app.util.Logger;
import app.util.TelviVexUtils;
import app.util.StringUtil;

import ws.cysano.im.JucoreAdp.CbImplement.CommonRestCallback;
import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.ui.pay.AndroidPayMainActivity;
import ws.cysano.im.ui.telvivex.BasePrivateActivity;
import ws.cysano.im.ui.telvivex.PrivatePackagePaypalActivity;
import ws.cysano.im.ui.purchase.BrainTreePurchaseActivity;
import ws.cysano.sentry.R;

public class CloudPackageRefillUpgradeNewActivity extends BasePrivateActivity implements View.OnClickListener,
        GuideStepCallback {
    /**
     * Used as the analytics label in onBackPressed and sent as the "from" extra to the BrainTree
     * purchase screen.
     */
    public static String TAG = "CloudPackageRefillUpgradeNewActivity";
    /**
     * Values stored in payType and handed to the pending-payment dialog; 0 means no flow has set a
     * type yet.
     */
    private final int PAY_IAP = 1;
    private final int PAY_PAYPAL = 2;
    private final int PAY_ANDROID_PAY = 5;
    /**
     * Request codes that onActivityResult switches on; the PayPal and Android Pay screens share
     * payRequestCode.
     */
    public final int brainTreeRequestCode = 101;
    public final int payRequestCode = 102;

    /**
     * Set by startIapPurchase, startPaypal and startAndroidPay; startBrainTree leaves it
     * unchanged.
     */
    public int payType = 0;
    public TextView topTitle;
    public ImageView nowPlanIcon;
    public TextView nowPlanName;
    public TextView nowPlanSpace;
    public TextView nowPlanExpiration;
    public ImageView futurePlanIcon;
    public TextView futurePlanName;
    public TextView futurePlanSpace;
    public TextView futurePlanExpiration;
    public Button buyButton;
    public MyClientInstCallback clientCallback;
    public RelativeLayout upgradeContent;
    public TextView upgradeContentText;
    /**
     * Stays null until setCreditCardDiscount runs; passed to the payment-method dialog and as the
     * "CreditCardDiscount" extra for BrainTree.
     */
    public CouponItem creditCardDiscount;
    /**
     * productId is the current plan and upgradeProductId the target plan. Both start as "" so the
     * isEmpty and endsWith checks never see null when an Intent extra is missing.
     */
    public String productId = "", upgradeProductId = "", pendingProductId = "";
    /**
     * True when both ids are equal; it picks the title, the colour of the future space text, the
     * expiry source, whether the upgrade note shows, and the wording of the success dialog.
     */
    public boolean isRefill;
    /**
     * Second comma-separated field of the target plan's tag resource, written by the apply*Plan
     * methods.
     */
    public String planTag = "";
    /**
     * Filled lazily by ensureExpiryInfo and never reset, so every later redraw reuses the first
     * computed value.
     */
    public CloudSpaceInfo.SpaceExpiry expiryInfo = null;

    /**
     * Each listener is built with this activity at construction time and calls back through the
     * static helpers below.
     */
    public BroadcastReceiver discountReceiver = new RefillUpgradeNewDiscountReceiver(this);
    public DialogInterface.OnClickListener payDialogListener = new RefillUpgradeNewPayDialogClick(this);
    public DialogInterface.OnClickListener purchaseListener = new RefillUpgradeNewOptionDialogClick(this);
    /**
     * Installed as CommonRestCallback.uiHandler in onResume and also registered with
     * clientCallback.
     */
    public Handler callbackHandler = new RefillUpgradeNewHandler(this);

    // Reached by the listeners of app.cloud.listeners.

    public static String getUpgradeProductId(CloudPackageRefillUpgradeNewActivity activity) {
        return activity.upgradeProductId;
    }

    /**
     * The setters return the value they store, so a caller can use the assignment inside an
     * expression.
     */
    public static String setUpgradeProductId(CloudPackageRefillUpgradeNewActivity activity, String productId) {
        activity.upgradeProductId = productId;
        return productId;
    }

    public static String getPendingProductId(CloudPackageRefillUpgradeNewActivity activity) {
        return activity.pendingProductId;
    }

    public static String setPendingProductId(CloudPackageRefillUpgradeNewActivity activity, String productId) {
        activity.pendingProductId = productId;
        return productId;
    }

    public static String getPlanTag(CloudPackageRefillUpgradeNewActivity activity) {
        return activity.planTag;
    }

    public static CouponItem setCreditCardDiscount(CloudPackageRefillUpgradeNewActivity activity, CouponItem discount) {
        activity.creditCardDiscount = discount;
        return discount;
    }

    /**
     * The price argument comes before productId here, and the call forwards them in the instance
     * method's order, productId first.
     */
    public static void startBrainTreeFrom(CloudPackageRefillUpgradeNewActivity activity, String price, String productId) {
        activity.startBrainTree(productId, price);
    }

    public static void startPaypalFrom(CloudPackageRefillUpgradeNewActivity activity, String price, String productId) {
        activity.startPaypal(productId, price);
    }

    public static void startAndroidPayFrom(CloudPackageRefillUpgradeNewActivity activity, String price, String productId) {
        activity.startAndroidPay(productId, price);
    }

    // A payment step ends the loading dialog that the purchase opened.

    public static void refreshAfterCancel(CloudPackageRefillUpgradeNewActivity activity) {
        activity.dismissLoadingDialog();
    }

    public static void refreshAfterPurchase(CloudPackageRefillUpgradeNewActivity activity) {
        activity.dismissLoadingDialog();
    }

    public static void refreshAfterRefill(CloudPackageRefillUpgradeNewActivity activity) {
        activity.dismissLoadingDialog();
    }

    public static void refreshAfterFailure(CloudPackageRefillUpgradeNewActivity activity) {
        activity.dismissLoadingDialog();
    }

    /** The payment is still being confirmed: the pending-payment dialog shows. */
    public static void refreshAfterPayment(CloudPackageRefillUpgradeNewActivity activity) {
        activity.queryPurchaseReceipt();
    }

    public static void refreshPlanViewsFromActivity(CloudPackageRefillUpgradeNewActivity activity) {
        activity.refreshPlanViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // bindViews must run first because initIntentExtras writes to the views. registerCallbacks
        // must run after it because initIntentExtras creates clientCallback. If finish() was
        // called, the receiver is still registered, which matches the unconditional unregister in
        // onDestroy.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_cloud_plan_refill_upgrade_new);
        bindViews();
        initIntentExtras();
        registerCallbacks();

        PaymentMethodDialog paymentMethodDialog = new PaymentMethodDialog();
        paymentMethodDialog.requestCoupon();
    }

    @Override
    public void onClick(View arg0) {
        // Both back-arrow ids behave like the system back key; only the buy id starts a purchase.
        switch (arg0.getId()) {
            case R.id.cloud_plan_refill_upgrade_left_tv:
            case R.id.cloud_plan_refill_upgrade_top_layout_left:
                onBackPressed();
                break;
            case R.id.cloud_plan_refill_upgrade_buy:
                // An empty target id means there is nothing to buy, so the tap is ignored.
                if (StringUtil.isEmpty(upgradeProductId)) {
                    return;
                }
                startPurchase(upgradeProductId);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears two shared AppState flags whenever this screen is torn down.
        AppState.getInstance().isRefreshing = false;
        AppState.getInstance().isLinked = false;
        unregisterReceiver(discountReceiver);
        // The shared handler is cleared only if it still belongs to this activity, so a handler
        // that another screen installed in its own onResume is left in place.
        if (CommonRestCallback.uiHandler == this.callbackHandler) {
            CommonRestCallback.uiHandler = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        // uiHandler is a static field shared across screens, so it is reinstalled on every resume
        // in case another activity replaced it while this one was paused.
        super.onResume();

        // set the uiHandler
        CommonRestCallback.uiHandler = this.callbackHandler;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The event is logged after super, which may already have started finishing the activity.
        GaReporter.logEventIfNotNull(this, "Cloud Storage", "click_back_btn", TAG, 0);
    }

    private void initIntentExtras() {
        // A missing extra leaves the "" default in place rather than storing null.
        if (getIntent().getStringExtra("productId") != null) {
            productId = getIntent().getStringExtra("productId");
        }

        if (getIntent().getStringExtra("cloud_upgrade_productId") != null) {
            upgradeProductId = getIntent().getStringExtra("cloud_upgrade_productId");
        }

        // Both ids are required, otherwise the activity finishes. For example, two equal ids
        // ending in ST_AND_IAP_BASIC_VAULT give a refill titled as such, while a current BASIC id
        // with a STANDARD target gives an upgrade.
        if (!StringUtil.isEmpty(upgradeProductId) && !StringUtil.isEmpty(productId)) {
            if (productId.equals(upgradeProductId)) {
                isRefill = true;
                topTitle.setText(R.string.Key_6556_refill_online_vault);
            } else {
                isRefill = false;
                topTitle.setText(R.string.Key_6230_upgrade_online_vault);
            }

            // The cards are drawn before clientCallback exists, so drawing does not depend on the
            // callback.
            showCurrentPlan(productId);
            showPlanStatus(productId, upgradeProductId);

            clientCallback = new MyClientInstCallback(this);
        } else {
            finish();
        }
    }

    private void registerCallbacks() {
        // clientCallback is null only when initIntentExtras took the finish() branch.
        if (clientCallback != null) {
            clientCallback.registHandler(callbackHandler);
        }

        IntentFilter filter = new IntentFilter("ws.cysano.im.model.constant.ACTION_CREDIT_CARD_DISCOUNT_MAX");
        // Registered on every run so that the matching unregisterReceiver in onDestroy always has
        // a registration to remove.
        registerReceiver(discountReceiver, filter);
    }

    public final void showCurrentPlan(String productId) {
        // Tiers are matched by suffix, so any prefix before the tier name is accepted. An id with
        // none of the four suffixes leaves the icon and name as the layout defines them.
        if (productId.endsWith("ST_AND_IAP_BASIC_VAULT")) {
            nowPlanIcon.setImageResource(R.drawable.cloud_icon_basic);
            nowPlanName.setText(R.string.Key_6609_product_1g_online_vault);
        } else if (productId.endsWith("ST_AND_IAP_STANDARD_VAULT")) {
            nowPlanIcon.setImageResource(R.drawable.cloud_icon_standard);
            nowPlanName.setText(R.string.Key_6219_standard_plan);
        } else if (productId.endsWith("ST_AND_IAP_PREMIUM_VAULT")) {
            nowPlanIcon.setImageResource(R.drawable.cloud_icon_premium);
            nowPlanName.setText(R.string.Key_6610_product_4g_online_vault);
        } else if (productId.endsWith("ST_AND_IAP_SUPER_VAULT")) {
            nowPlanIcon.setImageResource(R.drawable.cloud_icon_super);
            nowPlanName.setText(R.string.Key_6611_product_16g_online_vault);
        }

        // The space and expiry lines come from CloudSpaceInfo and not from the product id.
        CloudSpaceInfo cloudSpaceInfo = new CloudSpaceInfo();
        String freeSpace = cloudSpaceInfo.getFreeSpaceText(this);
        nowPlanSpace.setText(getString(R.string.Key_6343_vault_space_left, freeSpace));

        CloudSpaceInfo.SpaceExpiry accountExpiry = cloudSpaceInfo.getAccountExpiry();
        // Both strings take the day count; the expired flag only picks the wording.
        if (accountExpiry.expired) {
            nowPlanExpiration.setText(getString(R.string.Key_6557_expired, accountExpiry.days));
        } else {
            nowPlanExpiration.setText(getString(R.string.Key_6562_expired_in, accountExpiry.days));
        }
    }

    public final void showPlanStatus(String productId, String pendingProductId2) {
        // The tier is chosen from the target id, which callers pass as upgradeProductId; the card,
        // buy label and planTag come from the matching apply*Plan method.
        if (pendingProductId2.endsWith("ST_AND_IAP_BASIC_VAULT")) {
            applyBasicPlan();
        } else if (pendingProductId2.endsWith("ST_AND_IAP_STANDARD_VAULT")) {
            applyStandardPlan();
        } else if (pendingProductId2.endsWith("ST_AND_IAP_PREMIUM_VAULT")) {
            applyPremiumPlan();
        } else if (pendingProductId2.endsWith("ST_AND_IAP_SUPER_VAULT")) {
            applySuperPlan();
        }

        CloudSpaceInfo cloudSpaceInfo = new CloudSpaceInfo();
        // Free space is computed for the target plan rather than the current one.
        String freeSpace = cloudSpaceInfo.getFreeSpaceTextForPlan(this, pendingProductId2);

        // An upgrade shows the future space in the red colour, and a refill shows it in the grey
        // colour_aaaaaa.
        if (!isRefill) {
            futurePlanSpace.setTextColor(this.getResources().getColor(R.color.text_red));
        } else {
            futurePlanSpace.setTextColor(this.getResources().getColor(R.color.color_aaaaaa));
        }

        futurePlanSpace.setText(getString(R.string.Key_6343_vault_space_left, freeSpace));

        // The expiry is computed once and cached, so the first call decides the date for the life
        // of the activity.
        ensureExpiryInfo(cloudSpaceInfo, pendingProductId2);
        if (expiryInfo.expired) {
            futurePlanExpiration.setText(getString(R.string.Key_6557_expired, expiryInfo.days));
        } else {
            futurePlanExpiration.setText(getString(R.string.Key_6562_expired_in, expiryInfo.days));
        }

        updateUpgradeNote(productId, pendingProductId2);
    }

    public final void applyBasicPlan() {
        // The tag resource must contain a comma, because index 1 is read. For a resource "A,B" the
        // button reads the buy string, a space and A, and planTag becomes B.
        String[] cloudPackageTag = this.getResources().getString(R.string.cloud_package_basic_tag).split(",");
        futurePlanIcon.setImageResource(R.drawable.cloud_icon_basic);
        futurePlanName.setText(R.string.Key_6609_product_1g_online_vault);
        String buyBtnText = getString(R.string.buy) + " " + cloudPackageTag[0];
        planTag = cloudPackageTag[1];
        buyButton.setText(buyBtnText);
    }

    public final void applyStandardPlan() {
        String[] cloudPackageTag = this.getResources().getString(R.string.cloud_package_standard_tag).split(",");
        futurePlanIcon.setImageResource(R.drawable.cloud_icon_standard);
        futurePlanName.setText(R.string.Key_6219_standard_plan);
        String buyBtnText = getString(R.string.buy) + " " + cloudPackageTag[0];
        planTag = cloudPackageTag[1];
        buyButton.setText(buyBtnText);
    }

    public final void applyPremiumPlan() {
        String[] cloudPackageTag = this.getResources().getString(R.string.cloud_package_premium_tag).split(",");
        futurePlanIcon.setImageResource(R.drawable.cloud_icon_premium);
        futurePlanName.setText(R.string.Key_6610_product_4g_online_vault);
        String buyBtnText = getString(R.string.buy) + " " + cloudPackageTag[0];
        planTag = cloudPackageTag[1];
        buyButton.setText(buyBtnText);
    }

    public final void applySuperPlan() {
        String[] cloudPackageTag = this.getResources().getString(R.string.cloud_package_super_tag).split(",");
        futurePlanIcon.setImageResource(R.drawable.cloud_icon_super);
        futurePlanName.setText(R.string.Key_6611_product_16g_online_vault);
        String buyBtnText = getString(R.string.buy) + " " + cloudPackageTag[0];
        planTag = cloudPackageTag[1];
        buyButton.setText(buyBtnText);
    }

    public final void startPurchase(String productId2) {
        // Taps on the buy id that come within the guard's 4000 window of an earlier tap are
        // dropped, which prevents duplicate receipt requests.
        if (ClickGuard.isRapidClick(4000, R.id.cloud_plan_refill_upgrade_buy)) {
            return;
        }

        // Only a busy AppState proceeds to payment; otherwise a network-error dialog with a single
        // OK button is shown.
        if (AppState.getInstance().isBusy) {
            Logger.info(TAG, "pay btn clicked!");

            GaReporter.logEventIfNotNull(this, "Cloud Storage", "click_buy_cloud_storage_" + productId2, null, 0);

            // Because && binds tighter than ||, the dialog opens when either neither Android Pay
            // nor the Kexin package is available, or consent is needed. For example, with Android
            // Pay available and no consent needed, the code goes straight to startIapPurchase.
            if (!FileUtils.isAndroidPayAvailable(this) && !AppInstalledUtil.isKexinPackage(this) || ConsentText.needsConsent()) {
                // purchaseListener is used only when this is not the private-call package and no
                // consent is needed; every other case gets payDialogListener.
                if (!AppInstalledUtil.isPrivateCallPackage(this) && !ConsentText.needsConsent()) {
                    PaymentMethodDialog.showPaymentDialogWithAndroidPay(CloudPackageRefillUpgradeNewActivity.this, this.creditCardDiscount, this.purchaseListener);

                } else {
                    PaymentMethodDialog.showPaymentDialogWithAndroidPay(CloudPackageRefillUpgradeNewActivity.this, this.creditCardDiscount, this.payDialogListener);
                }
            } else {
                startIapPurchase(productId2);
            }

        } else {
            Logger.info(TAG, "kexin is not online");
            CustomDialog customDialog = new CustomDialog(CloudPackageRefillUpgradeNewActivity.this);
            customDialog.setTitle(R.string.net_error_title);
            customDialog.showMessageResource(R.string.net_error2);
            customDialog.showSingleButton(R.string.ok, null);
            customDialog.show();
        }
    }

    public final void startIapPurchase(String productId2) {
        // An empty id returns before the loading dialog opens, so no dialog is left without a
        // dismiss.
        if (StringUtil.isEmpty(productId2)) {
            return;
        }
        // The loading dialog stays up until a handler or listener path calls dismissLoadingDialog.
        showLoadingDialog();
        this.payType = PAY_IAP;
        // Each request carries a fresh random 10-character string from FileUtils.randomString.
        Jucore.getInstance().getClientInstance().GetNewProductReceipt(0, 0, productId2, FileUtils.randomString(10), 1, "CN", 0, "");
    }

    public final void startAndroidPay(String productId2, String price) {
        // Unlike the BrainTree and PayPal paths, this one opens no loading dialog before starting
        // the child screen.
        if (StringUtil.isEmpty(productId2) || StringUtil.isEmpty(price)) {
            return;
        }
        this.payType = PAY_ANDROID_PAY;

        Intent intent = new Intent(this, AndroidPayMainActivity.class);
        intent.putExtra("planId", price);

        // When the build type is 1, the fixed price "0.01" replaces the real value.
        if (Jucore.getInstance().getClientInstance().GetBuildType() == 1) {
            intent.putExtra("price", "0.01");
        } else {
            intent.putExtra("price", productId2);
        }

        ProductCatalog productCatalog = new ProductCatalog();
        String packageName = productCatalog.getVaultName(this, price);
        intent.putExtra("packageName", packageName);
        intent.putExtra("receiver_user_id", "");
        intent.putExtra("tag", 21);
        intent.putExtra("orderAction", "");

        // The result returns through payRequestCode, the same code PayPal uses.
        startActivityForResult(intent, payRequestCode);
    }

    public final void startBrainTree(String productId2, String price) {
        if (StringUtil.isEmpty(productId2) || StringUtil.isEmpty(price)) {
            return;
        }

        // The loading dialog is closed in onActivityResult under brainTreeRequestCode.
        showLoadingDialog();

        Intent intent = new Intent(this, BrainTreePurchaseActivity.class);
        intent.putExtra("planId", price);

        if (Jucore.getInstance().getClientInstance().GetBuildType() == 1) {
            // When the build type is 1, the price comes from ActivityContextHolder.debugPrice
            // instead of the fixed string the other flows use.
            intent.putExtra("price", ActivityContextHolder.debugPrice);
        } else {
            intent.putExtra("price", productId2);
        }

        ProductCatalog productCatalog = new ProductCatalog();
        String packageName = productCatalog.getVaultName(this, price);
        intent.putExtra("packageName", packageName);
        intent.putExtra("receiver_user_id", "");
        intent.putExtra("orderAction", "");
        intent.putExtra("tag", 21);
        intent.putExtra("from", TAG);
        intent.putExtra("CreditCardDiscount", creditCardDiscount);

        startActivityForResult(intent, brainTreeRequestCode);
    }

    public final void startPaypal(String productId2, String price) {
        if (StringUtil.isEmpty(productId2) || StringUtil.isEmpty(price)) {
            return;
        }

        // payType is set before the PayPal screen starts so that a later pending dialog shows the
        // PayPal type.
        showLoadingDialog();
        this.payType = PAY_PAYPAL;

        Intent intent = new Intent(this, PrivatePackagePaypalActivity.class);
        intent.putExtra("planId", price);

        if (Jucore.getInstance().getClientInstance().GetBuildType() == 1) {
            intent.putExtra("price", "0.01");
        } else {
            intent.putExtra("price", productId2);
        }

        ProductCatalog productCatalog = new ProductCatalog();
        String packageName = productCatalog.getVaultName(this, price);
        intent.putExtra("packageName", packageName);
        intent.putExtra("receiver_user_id", "");
        intent.putExtra("tag", 21);
        intent.putExtra("orderAction", "");

        startActivityForResult(intent, payRequestCode);
    }

    public final void bindViews() {
        // The casts must match the widget types in view_cloud_plan_refill_upgrade_new, or they
        // throw ClassCastException.
        nowPlanIcon = (ImageView) findViewById(R.id.cloud_plan_now_icon_iv);
        nowPlanName = (TextView) findViewById(R.id.cloud_plan_now_name);
        nowPlanSpace = (TextView) findViewById(R.id.cloud_plan_now_space);
        nowPlanExpiration = (TextView) findViewById(R.id.cloud_plan_now_expiration);

        futurePlanIcon = (ImageView) findViewById(R.id.cloud_plan_future_icon_iv);
        futurePlanName = (TextView) findViewById(R.id.cloud_plan_future_name);
        futurePlanSpace = (TextView) findViewById(R.id.cloud_plan_future_space);
        futurePlanExpiration = (TextView) findViewById(R.id.cloud_plan_future_expiration);

        topTitle = (TextView) findViewById(R.id.cloud_plan_refill_upgrade_top_title_tv);
        buyButton = (Button) findViewById(R.id.cloud_plan_refill_upgrade_buy);

        upgradeContent = (RelativeLayout) findViewById(R.id.cloud_plan_upgrade_new_content);
        upgradeContentText = (TextView) findViewById(R.id.cloud_plan_upgrade_new_content_c);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK redraws the plans and reports success. A cancelled or failed flow only
        // closes the loading dialog.
        switch (requestCode) {
            // PayPal and Android Pay both return here because they share this request code.
            case payRequestCode:
                dismissLoadingDialog();
                if (resultCode == Activity.RESULT_OK) {
                    refreshPlanViews();
                }
                break;
            case brainTreeRequestCode:
                // On a BrainTree result the loading dialog is dismissed whatever the result.
                dismissLoadingDialog();
                if (resultCode == Activity.RESULT_OK) {
                    refreshPlanViews();
                }
                break;
        }
    }

    /**
     * The three guide-step callbacks only close the loading dialog; none of them redraws the
     * plans.
     */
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

    public final void refreshPlanViews() {
        // The current card is redrawn from the stored productId, then the target card and the
        // success dialog follow. expiryInfo is not cleared, so the cached expiry stays in use.
        showCurrentPlan(this.productId);

        showPlanStatus(this.productId, this.upgradeProductId);
        notifyPurchaseResult(this.upgradeProductId);
    }

    public final void queryPurchaseReceipt() {
        // Only shows the pending-payment dialog for the current payType, with a close listener
        // bound to this activity; no receipt request is sent here.
        TelviVexUtils.showPendingDialogWithListener(this, payType, new RefillUpgradeNewCloseClick(this));
    }

    public final void updateUpgradeNote(String productId, String upgradeProductId2) {
        // Only check for upgrade
        if (!isRefill) {
            // A basic-to-standard upgrade shows content2, and basic to premium or super shows
            // content2 and content3 joined by a newline. Standard to premium or super shows
            // content3 alone, and any other current plan leaves the note as laid out.
            if (productId.endsWith("ST_AND_IAP_BASIC_VAULT")) {
                upgradeContent.setVisibility(View.VISIBLE);
                if (upgradeProductId2.endsWith("ST_AND_IAP_STANDARD_VAULT")) {
                    upgradeContentText.setText(getString(R.string.Key_6228_backup_content2));
                } else if (upgradeProductId2.endsWith("ST_AND_IAP_PREMIUM_VAULT") || upgradeProductId2.endsWith("ST_AND_IAP_SUPER_VAULT")) {
                    upgradeContentText.setText(getString(R.string.Key_6228_backup_content2) + "\n" + getString(R.string.Key_6229_backup_content3));
                }
            } else if (productId.endsWith("ST_AND_IAP_STANDARD_VAULT")) {
                upgradeContent.setVisibility(View.VISIBLE);
                if (upgradeProductId2.endsWith("ST_AND_IAP_PREMIUM_VAULT") || upgradeProductId2.endsWith("ST_AND_IAP_SUPER_VAULT")) {
                    upgradeContentText.setText(getString(R.string.Key_6229_backup_content3));
                }
            }
        }
    }

    public final void ensureExpiryInfo(CloudSpaceInfo cloudSpaceInfo, String productId) {
        // Only the first call computes a value. A refill uses the account's existing expiry, and
        // an upgrade asks for the expiry after moving to the given product.
        if (this.expiryInfo == null) {
            if (isRefill) {
                this.expiryInfo = cloudSpaceInfo.getExpiryInfo();
            } else {
                this.expiryInfo = cloudSpaceInfo.getExpiryAfterUpgrade(productId, this);
            }
        }
    }

    public final void showPurchaseResult(String productId2) {
        if (productId2.equals(AccountHelper.getAccountName(this))) {
            // No dialog is shown on an activity that is already finishing.
            if (this.isFinishing()) {
                return;
            }
            // The expiry may not have been computed yet; if it is still null after one attempt, no
            // dialog is shown.
            if (expiryInfo == null) {
                ensureExpiryInfo(new CloudSpaceInfo(), productId2);
            }

            if (expiryInfo == null) return;

            final ProductCatalog productCatalog = new ProductCatalog();
            String free_vault_name = productCatalog.getVaultName(this, productId2);

            final CustomDialog AlertDialog = new CustomDialog(this);
            // The refill and purchase titles differ, but both messages take the vault name and the
            // expiry day count.
            if (isRefill) {
                AlertDialog.setTitle(R.string.Key_6581_refill_succeed);
                AlertDialog.showMessage(getString(R.string.Key_6561_refill_some_online_vault, free_vault_name, expiryInfo.days));
            } else {
                AlertDialog.setTitle(R.string.Key_6337_purchase_succeed);
                AlertDialog.showMessage(getString(R.string.Key_6580_purchase_succeed2, free_vault_name, expiryInfo.days));
            }
            // The dialog can only be closed through its OK button, whose listener receives this
            // activity.
            AlertDialog.setCancelable(false);
            AlertDialog.setCanceledOnTouchOutside(false);
            AlertDialog.showSingleButton(R.string.ok, new RefillUpgradeNewResultClick(this));
            AlertDialog.show();
        }
    }

    public final void notifyPurchaseResult(String productId2) {
        // Forwards the id unchanged; refreshPlanViews passes upgradeProductId here.
        showPurchaseResult(productId2);
    }
}
