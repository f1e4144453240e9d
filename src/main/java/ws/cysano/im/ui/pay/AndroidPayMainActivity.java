/*
 * Runs one in-app purchase screen from setup to delivery. onCreate builds a BillingHelper, reads
 * the launching intent's extras, registers purchaseReceiver and starts billing setup. The billing
 * listeners and the receiver call back into the activity through the static methods. Those lead
 * into one of three inventory branches: each either asks the server to create an order or resumes
 * a purchase the user already owns, based on the status stored for it in PurchaseTable. A verified
 * purchase is consumed and then delivered through REST calls on the client instance. The steps
 * share pendingPurchase, normalFlow, tag, planId and AppState flags such as isDone, which
 * onDestroy checks before delivering a saved purchase again.
 */
package ws.cysano.im.ui.pay;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.db.PurchaseTable;
import app.core.AppState;
import app.billing.google.AndroidPayUrlParams;
import app.billing.google.BillingHelper;
import app.billing.google.Purchase;
import app.billing.google.PurchaseStore;
import app.billing.google.SkuDetails;
import app.core.purchase.PurchaseRecord;
import app.alipay.codec.ProductCatalog;
import app.ui.dialog2.CustomDialog;
import app.pay.listener.BillingSetupListener;
import app.pay.listener.CloseClickListener;
import app.pay.listener.ConsumeFinishedListener;
import app.pay.listener.InventoryQueryListener;
import app.pay.listener.PayResultReceiver;
import app.pay.listener.PurchaseFinishedListener;
import app.util.DateTextUtil;
import app.util.Logger;
import app.util.TelviVexUtils;

import org.json.JSONException;

import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.telvivex.bean.CodeBean;
import ws.cysano.im.ui.telvivex.BasePrivateActivity;
import ws.cysano.sentry.R;

public class AndroidPayMainActivity extends BasePrivateActivity {

	/**
	 * SKU ids are lowercased once at class load, so onPurchaseSuccessful can compare them with
	 * purchase.getSku(). Each _ALT constant holds the same text as the constant of the same name
	 * without the suffix.
	 */
	public static final String SKU_PREMIUM_FEATURES_EXT = "ST_AND_IAP_NEW_PREMIUM_FEATURES_EXT".toLowerCase();
	public static final String SKU_NEW_CALLINGPLAN_01 = "ST_AND_IAP_NEW_CALLINGPLAN_01".toLowerCase();
	public static final String SKU_CALLINGPLAN_06 = "ST_AND_IAP_CALLINGPLAN_06".toLowerCase();
	public static final String SKU_NEW_CALLINGPLAN_06 = "ST_AND_IAP_NEW_CALLINGPLAN_06".toLowerCase();
	public static final String SKU_CALLINGPLAN_11 = "ST_AND_IAP_CALLINGPLAN_11".toLowerCase();
	public static final String SKU_NEW_CALLINGPLAN_01_ALT = "ST_AND_IAP_NEW_CALLINGPLAN_01".toLowerCase();
	public static final String SKU_NEW_CALLINGPLAN_06_ALT = "ST_AND_IAP_NEW_CALLINGPLAN_06".toLowerCase();
	public static final String SKU_NEW_CALLINGPLAN_04= "ST_AND_NEWCALLINGPLAN_04".toLowerCase();
	public static final String SKU_NEW_CALLINGPLAN_03= "ST_AND_NEWCALLINGPLAN_03".toLowerCase();
	public static final String SKU_NEW_CALLINGPLAN_02= "ST_AND_NEWCALLINGPLAN_02".toLowerCase();
	public static final String SKU_NEW_CALLINGPLAN_01_BASIC= "ST_AND_NEWCALLINGPLAN_01".toLowerCase();

	public static final String SKU_BASIC_VAULT = "ST_AND_IAP_BASIC_VAULT".toLowerCase();
	public static final String SKU_PREMIUM_VAULT = "ST_AND_IAP_PREMIUM_VAULT".toLowerCase();
	public static final String SKU_SUPER_VAULT = "ST_AND_IAP_SUPER_VAULT".toLowerCase();

	/**
	 * Created in onCreate, then disposed and set to null in onDestroy; onActivityResult and
	 * queryPurchase return early when it is null.
	 */
	public BillingHelper iabHelper;

	/**
	 * Read from the "planId" intent extra. It is lowercased for inventory lookups and the purchase
	 * flow, and keys PurchaseTable queries as this.planId, because several methods take a planId
	 * parameter that shadows it.
	 */
	public String planId;

	/**
	 * Static, so it reflects the last instance: true from onCreate until the last step of
	 * onDestroy.
	 */
	public static boolean activityActive = false;

	/**
	 * Read from the "tag" intent extra, default 0. It chooses which extras are read and which
	 * create-order parameters are built. startPurchase, deliverPurchaseByType and createOrder2 act
	 * only for 3, 5, 16 and 21; other values make them do nothing.
	 */
	public int tag ;

	public Jucore jucore = null;
	public IClientInstance clientInstance = null;

	/**
	 * Filled from the AppState account in readIntentExtras and sent as a decimal string in every
	 * request.
	 */
	public long userId = 0L;
	public String packageName;

	/**
	 * The purchase now in progress. It is set by verifyPurchaseData and by the status branches,
	 * consumed by queryPurchase and sent by deliver; onDestroy needs it to be non-null before it
	 * redelivers.
	 */
	public Purchase pendingPurchase;
	/**
	 * Set by startPurchase; while it is empty, reportPurchaseFailed sends nothing.
	 */
	public String pendingProductId = "";
	/**
	 * Set to true when inventory holds no owned purchase or the server created an order, and
	 * cleared by finishFlow and resetFlow; onDestroy redelivers only while it is true.
	 */
	public boolean normalFlow = false;

	/**
	 * When empty or null, a verified calling-plan purchase also records a phone flow in
	 * onPurchaseSuccessful.
	 */
	public String receiverUserId = "";

	public boolean isRenew;

	public CodeBean codeBean;

    /**
     * Built during field initialisation with this activity, so it exists before
     * registerPurchaseReceiver runs in onCreate.
     */
    public BroadcastReceiver purchaseReceiver =new PayResultReceiver(this);

    public String price;
    public String orderAction;

    /**
     * Holds an InventoryQueryListener used as the BillingHelper.InventoryListener.
     */
    public BillingHelper.InventoryListener purchaseFinishedListener =new InventoryQueryListener(this);

    /**
     * Passed to launchPurchaseFlow in buyPhoneNumber.
     */
    public BillingHelper.PurchaseListener buyListener =new PurchaseFinishedListener(this);

    /**
     * Passed to consumeAsync in queryPurchase.
     */
    public BillingHelper.ConsumeListener consumeListener =new ConsumeFinishedListener(this);

    // Reached by the billing listeners and the receiver of app.pay.listener.

    public static String getPlanId(AndroidPayMainActivity activity) {
        return activity.planId;
    }

    public static int getTag(AndroidPayMainActivity activity) {
        return activity.tag;
    }

    public static boolean isNormalFlow(AndroidPayMainActivity activity) {
        return activity.normalFlow;
    }

    /**
     * deliver sends nothing unless pendingPurchase has already been set.
     */
    public static void deliverOrder(AndroidPayMainActivity activity) {
        activity.deliver();
    }

    /** The server made the order (payload: the product id): its purchase starts, the normal flow. */
    public static void onOrderCreated(AndroidPayMainActivity activity, String payload) {
        activity.normalFlow = true;
        activity.startPurchase(payload);
    }

    /** No order could be made: the flow ends without a purchase to deliver. */
    public static void finishFlow(AndroidPayMainActivity activity) {
        // Clearing normalFlow is what stops onDestroy's redelivery; pendingPurchase is left as it
        // is.
        activity.normalFlow = false;
    }

    /** The purchase data verified: the purchase is consumed and then delivered. */
    public static void routePurchaseDelivery(AndroidPayMainActivity activity, String payload) {
        activity.deliverPurchaseByType(payload);
    }

    /** The purchase data did not verify: nothing is delivered when the screen closes. */
    public static void resetFlow(AndroidPayMainActivity activity) {
        activity.normalFlow = false;
    }

    /** Delivery failed: the saved purchase is delivered again when the screen closes. */
    public static void clearFlow(AndroidPayMainActivity activity) {
        // Only AppState.isDone is reset. normalFlow and pendingPurchase keep their values, and
        // onDestroy needs both of them as well.
        AppState.getInstance().isDone = false;
    }

    public static void notifyPurchaseFailed(AndroidPayMainActivity activity, String responseCode) {
        activity.reportPurchaseFailed(responseCode);
    }

    /**
     * The two flags pass unchanged to onPurchaseSuccessful: isFinish decides whether a phone flow
     * is recorded and isAddDb whether the purchase row is written.
     */
    public static void startVerifyPurchase(AndroidPayMainActivity activity, Purchase purchase, boolean isFinish,
            boolean isAddDb) {
        activity.verifyPurchaseData(purchase, isFinish, isAddDb);
    }

    public static void startPhoneNumberPurchase(AndroidPayMainActivity activity, List<PurchaseRecord> list,
            PurchaseStore inventory, String planId) {
        activity.startPhoneNumberPurchase(list, inventory, planId);
    }

    public static void startPremiumFeature(AndroidPayMainActivity activity, PurchaseStore inventory, String planId) {
        activity.handlePremiumFeature(inventory, planId);
    }

    public static void startCloudPackage(AndroidPayMainActivity activity, PurchaseStore inventory, String planId) {
        activity.startCloudPackage(inventory, planId);
    }

    /**
     * Must run before any REST call, because it fetches the Jucore client instance that every
     * request uses. It also copies tag into AppState.retryLimit. Tag 3 or 5 reads packageName,
     * is_renew (default false) and code_bean; tag 21 reads only packageName; tag 16 and any other
     * value read no more extras.
     */
    private void readIntentExtras() {
        jucore = Jucore.getInstance();
        clientInstance = jucore.getClientInstance();
        userId = AppState.getInstance().getAccount().userId;
        Intent intent = this.getIntent();
        tag = intent.getIntExtra("tag", 0);
        AppState.getInstance().retryLimit = tag;
        planId = intent.getStringExtra("planId");
        receiverUserId = intent.getStringExtra("receiver_user_id");

        price = intent.getStringExtra("price");
        orderAction = intent.getStringExtra("orderAction");
        if (16 == tag) {
            // this tag carries no extra data
        } else if (3 == tag || 5 == tag) {
            packageName = intent.getStringExtra("packageName");
            isRenew = intent.getBooleanExtra("is_renew" , false);
            // codeBean is assigned only when the extra is present, so with no extra it keeps its
            // null default.
            if (intent.getParcelableExtra("code_bean") != null) {
                codeBean = intent.getParcelableExtra("code_bean");
            }
        } else if (21 == tag) {
            packageName = intent.getStringExtra("packageName");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_android_pay_main);
        activityActive = true;
        String packageName = this.getPackageName();

        // The key is chosen by the first matching package prefix; a package that matches none
        // passes an empty string to BillingHelper.
        String base64EncodedPublicKey = "";
        if (packageName.startsWith("ws.cysano.privatecall")) {
            base64EncodedPublicKey = "PLACEHOLDER_PRIVATECALL_IAP_PUBLIC_KEY";
        } else if (packageName.startsWith("ws.cysano.im")) {
            base64EncodedPublicKey = "PLACEHOLDER_IM_IAP_PUBLIC_KEY";
        } else if (packageName.startsWith("ws.cysano.cmn")) {
            base64EncodedPublicKey = "PLACEHOLDER_CMN_IAP_PUBLIC_KEY";
        } else if (packageName.startsWith("ws.cysano.test")) {
            base64EncodedPublicKey = "PLACEHOLDER_TEST_IAP_PUBLIC_KEY";
        } else if (packageName.startsWith("ws.cysano.sentry")) {
            base64EncodedPublicKey = "PLACEHOLDER_SENTRY_IAP_PUBLIC_KEY";
        } else if (packageName.startsWith("ws.cysano.safetex")) {
            base64EncodedPublicKey = "PLACEHOLDER_SAFETEX_IAP_PUBLIC_KEY";
        }

        Log.d("AndroidPayMainActivity","Creating IAB helper.");
        iabHelper = new BillingHelper(this, base64EncodedPublicKey);

        // Debug logging is switched on for every build.
        iabHelper.enableDebugLogging(true);

        Log.d("AndroidPayMainActivity","Starting setup.");
        readIntentExtras();
        registerPurchaseReceiver();
        showLoadingDialog();
        // If startSetup throws, the activity finishes right away; onDestroy still runs and
        // unregisters the receiver registered above.
        try {
            iabHelper.startSetup(new BillingSetupListener(this));
        } catch (Exception e) {
            Logger.info("AndroidPayMainActivity","e: " + e.getLocalizedMessage());
            this.finish();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper claims results from its own purchase flow, started with request code 10001 in
        // buyPhoneNumber; any other result goes to super. After onDestroy has nulled the helper,
        // results are dropped.
        Log.d("AndroidPayMainActivity","onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (iabHelper == null) {
            return;
        } else if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d("AndroidPayMainActivity","onActivityResult handled by IABUtil.");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("AndroidPayMainActivity","Destroying helper.");

        if (iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
        }

        // Registration in onCreate happens before anything that can throw, so the receiver is
        // registered by the time this runs.
        unregisterReceiver(purchaseReceiver);

        // Redelivers only when the normal flow left a purchase behind and no delivery has set
        // isDone, which deliver and deliverSavedPurchase set to true and clearFlow sets back to
        // false. The row is found by planId and pay id, and only statuses 10 and 11 are sent
        // again.
        if (normalFlow && pendingPurchase != null && !AppState.getInstance().isDone) {
            String planIdStr = planId;
            PurchaseRecord purchaseRecord = PurchaseTable.getPurchaseByPayId(this, planIdStr, pendingPurchase.getPayId());

            if(purchaseRecord != null && (10 == purchaseRecord.status || 11 == purchaseRecord.status)){
                Logger.info("AndroidPayMainActivity","deliver in onDestory");
                deliverSavedPurchase(purchaseRecord);
            }
        }


        // Cleared last, after any redelivery request has been sent.
        activityActive = false;
    }

    /**
     * Both create-order and verify-purchase broadcasts reach PayResultReceiver, which holds this
     * activity.
     */
    private void registerPurchaseReceiver() {
        IntentFilter filter = new IntentFilter("ws.cysano.im.model.constant.ACTION_ANDROID_PAY_CREATE_ORDER");
        filter.addAction("ws.cysano.im.model.constant.ACTION_ANDROID_PAY_VERIFY_PURCHASE_DATA");
        registerReceiver(purchaseReceiver, filter);
    }

    /**
     * On success the loading dialog stays up for the next request; on failure it is dismissed and
     * nothing more starts here.
     */
    public void onSetupComplete(boolean success) {
        if (success){
            showLoadingDialog();
        } else {
            dismissLoadingDialog();
        }
    }

    /**
     * The product id is recorded before the tag check, so a later failure report has it even for
     * tags that start no purchase.
     */
    public final void startPurchase(String id) {
        this.pendingProductId = id;
        if (16 == tag) {
            buyPhoneNumber(id);
        } else if (3 == tag || 5 == tag) {
            buyPhoneNumber(id);
        } else if (21 == tag) {
            buyPhoneNumber(id);
        }
    }

    /**
     * The parameter named planId receives the response code passed to notifyPurchaseFailed. It is
     * sent with the user and pending product id as request 24.
     */
    public final void reportPurchaseFailed(String planId) {
        if (DateTextUtil.isEmpty(pendingProductId)) { return; }

        String purchaseFailedParams = AndroidPayUrlParams.buildPurchaseFailedParams(userId + "", pendingProductId, planId, clientInstance);
        clientInstance.CommonRestCall(0, 24, purchaseFailedParams, "/billing/gpiab/purchaseFailed",0);
    }

    /**
     * A row is written with empty receipt and signature and status 13 before the billing flow
     * opens. If the app stops before verification, the next inventory pass finds status 13 for the
     * owned purchase and calls verifyPurchaseData(purchase, true, true). The product id goes to
     * the flow as its payload, with request code 10001.
     */
    public final void buyPhoneNumber(String id) {
        Logger.info("AndroidPayMainActivity","start buy phone number in google pay");
        String receipt = "";
        String signature = "";
        String likedPhone = "";
        int payTag = 13;
            PurchaseTable.insertAndroidPayPurchase(id, receipt, signature, payTag, planId, receiverUserId, likedPhone,this);
            iabHelper.launchPurchaseFlow(this, planId.toLowerCase(), 10001, buyListener, id);
    }

    /**
     * The id argument is not read; what is consumed is pendingPurchase, so callers set it first.
     */
    public final void queryPurchase(String id) {
        if(iabHelper == null){
            return;
        } else {
            iabHelper.consumeAsync(pendingPurchase, consumeListener);
        }
    }

    /**
     * Every handled tag consumes the same way; other tags consume nothing.
     */
    public final void deliverPurchaseByType(String id) {
        if (16 == tag) {
            queryPurchase(id);
        } else if (3 == tag || 5 == tag) {
            queryPurchase(id);
        } else if (21 == tag) {
            queryPurchase(id);
        }
    }

    // Empty hook, called when a premium feature purchase succeeds.
    public void onPurchaseSuccessHook() {
    }

    /**
     * Matches the lowercased SKU against three groups: premium feature, calling plans and vaults.
     * In each group isSave writes the receipt, signature and the verify parameters with status
     * 96125487. For a calling plan, an empty receiverUserId together with isVerify also records a
     * phone flow for the current user. A SKU outside all three groups records nothing.
     */
    public final void onPurchaseSuccessful(Purchase purchase,String params,boolean isVerify,boolean isSave) {
        Logger.info("AndroidPayMainActivity","purchase successful");
        String purchaseId = purchase.getSku();

        if (purchaseId.equals(SKU_PREMIUM_FEATURES_EXT)) {
            Log.d("AndroidPayMainActivity","Purchase is premium upgrade. Congratulating user.");
            onPurchaseSuccessHook();
            if (isSave) {
                PurchaseTable.insertAndroidPayPurchase(purchase.getPayId(), purchase.getReceiptJson(), purchase.getSignature(), 96125487, planId,
                        receiverUserId, params, this);
            }
        } else if (SKU_NEW_CALLINGPLAN_01.equals(purchaseId) || SKU_CALLINGPLAN_06.equals(purchaseId) || SKU_NEW_CALLINGPLAN_06.equals(purchaseId)
                || SKU_CALLINGPLAN_11.equals(purchaseId) || SKU_NEW_CALLINGPLAN_04.equals(purchaseId) || SKU_NEW_CALLINGPLAN_03.equals(purchaseId) || SKU_NEW_CALLINGPLAN_02.equals(purchaseId)
                || SKU_NEW_CALLINGPLAN_01_BASIC.equals(purchaseId)|| SKU_NEW_CALLINGPLAN_01_ALT.equals(purchaseId) || SKU_NEW_CALLINGPLAN_06_ALT.equals(purchaseId)) {
            if (DateTextUtil.isEmpty(receiverUserId) && isVerify) {
                TelviVexUtils.insertPhoneFlow(String.valueOf(AppState.getInstance().getUserId()), codeBean, 0L, planId, purchase.getPayId(), 5, null, 0,
                        5, isRenew);
            }
            if (isSave) {
                PurchaseTable.insertAndroidPayPurchase(purchase.getPayId(), purchase.getReceiptJson(), purchase.getSignature(), 96125487, planId,
                        receiverUserId, params, this);
            }

        } else if (SKU_BASIC_VAULT.equals(purchaseId) || SKU_PREMIUM_VAULT.equals(purchaseId) || SKU_SUPER_VAULT.equals(purchaseId)) {
            if (isSave) {
                PurchaseTable.insertAndroidPayPurchase(purchase.getPayId(), purchase.getReceiptJson(), purchase.getSignature(), 96125487, planId,
                        receiverUserId, params, this);
            }
        }
    }

    /**
     * showWarningDialog already dismisses the loading dialog, so the last call only repeats that.
     */
    public void onPurchaseError(String msg) {
        Logger.info("AndroidPayMainActivity","**** TrivialDrive Error: " + msg);
        showWarningDialog("Error: " + msg);
        dismissLoadingDialog();
    }

    /**
     * With nothing owned, a row at status 11 is delivered again; without one, an order is created.
     * An owned purchase with no row is consumed directly if its pay id is empty, otherwise
     * verified and saved. With a row, status 0, 4, 10 or 12 consumes, 13 verifies with isFinish
     * and save, and 96125487 verifies without saving; any other status, 11 included, does nothing.
     * Example: status 13 from buyPhoneNumber leads to verifyPurchaseData(purchase, true, true).
     */
    public final void startCloudPackage(PurchaseStore productInvent,String planId) {
        Purchase purchase = productInvent.getPurchase(planId.toLowerCase());
        if (purchase == null) {
            Logger.info("AndroidPayMainActivity","normal flow.cloud package");
            normalFlow = true;
            PurchaseRecord deliverPurchaseRecord = PurchaseTable.getAndroidPayPurchaseByState(this, this.planId, 11);
            if (deliverPurchaseRecord == null) {
                createOrder2(productInvent);

            } else {
                // delivered last time, so deliver the saved purchase again
                deliverSavedPurchase(deliverPurchaseRecord);

            }
        } else {
            PurchaseRecord premiumPreviousRecord = PurchaseTable.getPurchaseByPayId(this, this.planId, purchase.getPayId());
            if (premiumPreviousRecord == null) {
                Logger.info("AndroidPayMainActivity","unNormal flow.cloud package .receipt null");
                if (DateTextUtil.isEmpty(purchase.getPayId())) {
                    Logger.info("AndroidPayMainActivity","CloudPackage payload null");
                    pendingPurchase = purchase;
                    deliverPurchaseByType(purchase.getPayId());
                } else {
                    verifyPurchaseData(purchase, false, true);
                }
            } else {
                int status = premiumPreviousRecord.status;
                Logger.info("AndroidPayMainActivity","CloudPackage:: purchase table has records and  productId = " + planId + " , status = " + status);

                if (status == 0) {
                    pendingPurchase = purchase;
                    deliverPurchaseByType(purchase.getPayId());
                } else if (status == 4) {
                    pendingPurchase = purchase;
                    deliverPurchaseByType(purchase.getPayId());
                } else if (status == 10) {
                    pendingPurchase = purchase;
                    deliverPurchaseByType(purchase.getPayId());
                } else if (status == 13) {
                    verifyPurchaseData(purchase, true, true);
                } else if (status == 96125487) {
                    verifyPurchaseData(purchase, false, false);
                } else if (status == 12) {
                    pendingPurchase = purchase;
                    deliverPurchaseByType(purchase.getPayId());
                }
            }
        }
    }

    /**
     * Differs from startCloudPackage in two ways. The normal flow always creates an order without
     * looking for a status-11 row, and status 10 delivers at once and finishes the screen instead
     * of consuming. Status 0 or 11, or any other unlisted status, does nothing.
     */
    public final void handlePremiumFeature(PurchaseStore productInvent, String planId) {
        Purchase purchase = productInvent.getPurchase(planId.toLowerCase());
        if (purchase == null) {
            Logger.info("AndroidPayMainActivity","Normal flow.PremiumFeature");
            normalFlow = true;
            createOrder2(productInvent);
        } else {
            PurchaseRecord premiumPreviousRecord = PurchaseTable.getPurchaseByPayId(this, this.planId, purchase.getPayId());
            if (premiumPreviousRecord == null) {
                Logger.info("AndroidPayMainActivity","unNormal flow.PremiumFeature");
                if (DateTextUtil.isEmpty(purchase.getPayId())) {
                    Logger.info("AndroidPayMainActivity","Premium Feature payload null");
                    pendingPurchase = purchase;
                    deliverPurchaseByType(purchase.getPayId());
                } else {
                    verifyPurchaseData(purchase, false, true);
                }
            } else {
                int status = premiumPreviousRecord.status;
                Logger.info("AndroidPayMainActivity","Premium Features:: purchase table has records and  productId = " + planId + " , status = " + status);

                if (status == 4) {
                    pendingPurchase = purchase;
                    deliverPurchaseByType(purchase.getPayId());
                } else if (status == 10) {
                    pendingPurchase = purchase;
                    deliver();
                    finish();
                } else if (status == 13) {
                    verifyPurchaseData(purchase, true, true);
                } else if (status == 96125487) {
                    verifyPurchaseData(purchase, false, false);
                } else if (status == 12) {
                    pendingPurchase = purchase;
                    deliverPurchaseByType(purchase.getPayId());
                }
            }
        }
    }

    /**
     * The phone number lookup uses the same user, plan and pay id as the PurchaseTable row.
     * Whether or not a number is found, an owned purchase with no row is verified and saved, and
     * one at status 96125487 is verified without saving. Status 11 delivers straight away and
     * finishes. Status 0, 4, 10 and 12 consume first, and 13 verifies with isFinish and save.
     */
    public final void startPhoneNumberPurchase(List<PurchaseRecord> list, PurchaseStore purchaseInvent,String planId) {
        Purchase purchase = purchaseInvent.getPurchase(planId.toLowerCase());
        if (purchase == null) {
            Logger.info("AndroidPayMainActivity","Normal flow.PhoneNumber");
            normalFlow = true;
            PurchaseRecord deliverPurchaseRecord = PurchaseTable.getAndroidPayPurchaseByState(this, this.planId, 11);

            if (deliverPurchaseRecord == null) {
                createOrder2(purchaseInvent);
            } else {
                deliverSavedPurchase(deliverPurchaseRecord);
            }
        } else {

            PurchaseRecord premiumPreviousRecord = PurchaseTable.getPurchaseByPayId(this, this.planId, purchase.getPayId());

            String phoneNumber = TelviVexTableOperation.queryPhoneNumberByTradeNo(String.valueOf(AppState.getInstance().getUserId()), -1L, this.planId,
                    purchase.getPayId(), 5);
            if (premiumPreviousRecord == null) {
                Logger.info("AndroidPayMainActivity","purchase table no records and  VERIFY productId = " + planId);
                if (DateTextUtil.isEmpty(phoneNumber)) {
                    Logger.info("AndroidPayMainActivity","purchase table no records .noNumber.PhoneNumber");
                    verifyPurchaseData(purchase, false, true);
                } else {
                    verifyPurchaseData(purchase, false, true);
                }
            } else {
                int status = premiumPreviousRecord.status;
                Logger.info("AndroidPayMainActivity","purchase table has records and  productId = " + planId + " , status = " + status);

                if (status == 0) {
                    pendingPurchase = purchase;
                    deliverPurchaseByType(purchase.getPayId());
                } else if (status == 4) {
                    pendingPurchase = purchase;
                    deliverPurchaseByType(purchase.getPayId());
                } else if (status == 96125487) {
                    if (DateTextUtil.isEmpty(phoneNumber)) {
                        verifyPurchaseData(purchase, false, false);
                    } else {
                        verifyPurchaseData(purchase, false, false);
                    }
                } else if (status == 10) {
                    pendingPurchase = purchase;
                    deliverPurchaseByType(purchase.getPayId());
                } else if (status == 11) {
                    pendingPurchase = purchase;
                    deliver();
                    finish();
                } else if (status == 12) {
                    pendingPurchase = purchase;
                    deliverPurchaseByType(purchase.getPayId());
                } else if (status == 13) {

                    verifyPurchaseData(purchase, true, true);
                }
            }
        }

    }

    /**
     * isDone is set before the request goes out, so onDestroy will not send the same purchase a
     * second time. The product type comes from planId, and the request code is 23.
     */
    public final void deliver() {

        if (pendingPurchase != null) {
            AppState.getInstance().isDone = true;
            String deliverUrlParams = AndroidPayUrlParams.buildDeliverParams(userId + "", pendingPurchase, clientInstance);
            clientInstance.CommonRestCall(new ProductCatalog().getProductType(planId), 23,
                    deliverUrlParams, "/billing/gpiab/deliver", 0);
        } else {
            Logger.info("AndroidPayMainActivity","deliver() verifyPurchase null");
        }
    }

    /**
     * Needs both the stored JSON and signature; the purchase is rebuilt as an "inapp" purchase and
     * sent as request 26. If the JSON fails to parse, the stack trace is printed, nothing is sent
     * and isDone stays as it was, since it is set only after the constructor succeeds.
     */
    public final void deliverSavedPurchase(PurchaseRecord purchaseRecord) {
        if (purchaseRecord != null && !DateTextUtil.isEmpty(purchaseRecord.json) && !DateTextUtil.isEmpty(purchaseRecord.signature)) {
            try {
                AppState.getInstance().lastName = purchaseRecord.name;
                AppState.getInstance().lastTag = planId;
                Purchase purchase = new Purchase("inapp", purchaseRecord.json, purchaseRecord.signature);
                AppState.getInstance().isDone = true;
                String deliverUrlParams = AndroidPayUrlParams.buildDeliverParams(userId + "", purchase, clientInstance);
                clientInstance.CommonRestCall(new ProductCatalog().getProductType(planId), 26,
                        deliverUrlParams, "/billing/gpiab/deliver", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Logger.info("AndroidPayMainActivity","deliver params null from last time");
        }
    }

    /**
     * Saves the pay id and uppercased SKU in AppState and sets pendingPurchase, so a later consume
     * or deliver uses this purchase. The verify parameters are built once: they are stored by
     * onPurchaseSuccessful before the request is sent. The product type here comes from the
     * uppercased SKU, not from planId.
     */
    public final void verifyPurchaseData(Purchase purchase, boolean isFinish, boolean isAddDb) {
        String productId = purchase.getSku().toUpperCase();
        AppState.getInstance().lastKey = purchase.getPayId();
        AppState.getInstance().lastValue = productId;
        AppState.getInstance().isWaiting = true;
        pendingPurchase = purchase;
        String verifyPurchaseUrlParams = AndroidPayUrlParams.buildVerifyParams(userId + "", purchase, clientInstance);
        onPurchaseSuccessful(purchase, verifyPurchaseUrlParams, isFinish, isAddDb);

        clientInstance.CommonRestCall(new ProductCatalog().getProductType(productId), 22, verifyPurchaseUrlParams, "/billing/gpiab/verifyPurchaseData", 0);
    }


    /**
     * Needs the SkuDetails for the lowercased planId; if they are missing, only a log line is
     * written. Tags 3 and 5 send codeBean, while 16 and 21 send null. Any other tag sends request
     * 21 with an empty parameter string.
     */
    public final void createOrder2(PurchaseStore productInvent) {
        SkuDetails skuDetails = productInvent.getSku(planId.toLowerCase());
        if (skuDetails != null) {
            String createOrderUrlParams = "";
            if (3 == tag || 5 == tag) {
                createOrderUrlParams = AndroidPayUrlParams.buildCreateOrderParams(userId + "", planId, skuDetails, codeBean, isRenew, clientInstance);
            } else if (16 == tag || 21 == tag) {
                createOrderUrlParams = AndroidPayUrlParams.buildCreateOrderParams(userId + "", planId, skuDetails, null, isRenew, clientInstance);
            }

            clientInstance.CommonRestCall(0, 21, createOrderUrlParams, "/billing/gpiab/createOrder",0);
        } else {
            Logger.info("AndroidPayMainActivity","createOrder() skuDetails null");
        }
    }

    /**
     * Returns true for every purchase; the result of getPayId is discarded.
     */
    public boolean canHandlePurchase(Purchase purchase) {
        purchase.getPayId();
        return true;
    }

    /**
     * The dialog is tied to this activity, and CloseClickListener handles its single OK button;
     * the loading dialog is dismissed once the warning is showing.
     */
    public void showWarningDialog(String warning) {
        CustomDialog dialog = new CustomDialog(AndroidPayMainActivity.this);
        dialog.setPayActivity(this);
        dialog.setTitle(R.string.warning);
        dialog.showMessage(warning);
        dialog.showSingleButton(R.string.ok, new CloseClickListener(this));
        dialog.show();
        dismissLoadingDialog();
    }


}
