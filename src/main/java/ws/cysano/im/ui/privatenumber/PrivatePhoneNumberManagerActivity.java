/*
 * Lists the signed-in user's private numbers from PhoneNumberTable and sends each entry to its
 * select, renew, gift or coupon page. loadPhoneList rebuilds the list on every onStart and after a
 * successful gift, renew or delete. As it goes it prunes stale table rows, and it closes the
 * screen when nothing is left. Static forwarders expose fields and page openers to outside code,
 * and the item listener and receiver are both constructed with this activity. The receiver is
 * registered in onCreate after the views exist and unregistered in onDestroy, so the two calls
 * stay paired.
 */
package ws.cysano.im.ui.privatenumber;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import lib.app.core.model.UserSession;
import lib.app.core.db.PhoneNumberTable;
import client.app.main.ui.dialog.OptionsDialog;
import client.app.main.ui.phone.util.NumberHelper;
import app.telvivex.ui.PhoneNumberItemClickListener;
import app.telvivex.ui.PhoneManagerReceiver;
import app.telvivex.select.PhoneNumberAdapter;
import lib.app.core.util.LogUtil;
import client.app.main.util.PrivateNumberFlow;
import client.app.main.util.TextUtil;

import ws.cysano.im.telvivex.bean.CodeBean;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.gift.ReceiveGiftUseToSelectActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;
import ws.cysano.im.ui.telvivex.PrivateInterimActivity;
import ws.cysano.im.ui.telvivex.PrivateSelectPhoneNumberActivity;
import ws.cysano.im.ui.telvivex.PrivateGetAPhoneNumberActivity;
import ws.cysano.im.ui.telvivex.PrivateMultiCountrySelectNumberActivity;
import ws.cysano.im.ui.telvivex.PrivateRenewActivity;

public class PrivatePhoneNumberManagerActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener {
    public final String logTag = "PrivatePhoneNumberManagerActivity";
    public final int maxNumbers = 10;
    public ListView listView;
    public Button applyButton;
    public View footerView;
    public PhoneNumberAdapter adapter;
    public OptionsDialog deleteDialog;
    public String deletePhoneNumber;
    /**
     * True until the first loadPhoneList finishes; it gates the one-time marking of the intent's
     * number and the order-selection prompt.
     */
    public boolean isFirstLoad = true;
    /**
     * Read from the "result" extra in initViews, defaulting to true when absent; only a false
     * value lets the first load call showOrderSelection.
     */
    public boolean resultRequired = false;
    /**
     * Request codes are constant variables, which lets onActivityResult use them as case labels; a
     * select result closes this screen while the other two reload the list.
     */
    public final int requestGift = 7;
    public final int requestRenew = 8;
    public final int requestSelect = 9;
    /**
     * Count of table numbers with a positive expireTime from the latest load; entries appended
     * from the state-1 query are not included.
     */
    public int validCount = 0;
    public boolean usingCoupon = false;// using coupon to apply number

    /**
     * Each static forwarder reads a field of, or calls the matching method on, the given instance;
     * several pairs reach the same method, such as showSelectPage and openSelectPageFor.
     */
    public static boolean isUsingCoupon(PrivatePhoneNumberManagerActivity activity) {
        return activity.usingCoupon;
    }

    public static void reloadPhoneList(PrivatePhoneNumberManagerActivity activity) {
        activity.loadPhoneList();
    }

    public static int getValidCount(PrivatePhoneNumberManagerActivity activity) {
        return activity.validCount;
    }

    public static void showSelectPage(PrivatePhoneNumberManagerActivity activity, PhoneBean phone) {
        activity.openSelectPage(phone);
    }

    public static void showRenewPage(PrivatePhoneNumberManagerActivity activity, PhoneBean phone) {
        activity.openRenewPage(phone);
    }

    /**
     * Returns true when gifts remain and the gift page opened, false when the coupon path was
     * taken.
     */
    public static boolean handlePlanItem(PrivatePhoneNumberManagerActivity activity, PhoneBean phone, int giftCount) {
        return activity.openGiftOrCouponPage(phone, giftCount);
    }

    public static void openSelectPageFor(PrivatePhoneNumberManagerActivity activity, PhoneBean phone) {
        activity.openSelectPage(phone);
    }

    public static void openRenewPageFor(PrivatePhoneNumberManagerActivity activity, PhoneBean phone) {
        activity.openRenewPage(phone);
    }

    /**
     * A number won by a gift or coupon: the gift page while gifts remain, the coupon path after.
     */
    public static void handleNumberSelectFor(PrivatePhoneNumberManagerActivity activity, PhoneBean phone, int count) {
        activity.openGiftOrCouponPage(phone, count);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_private_phone_number_manager);

        initViews();
        registerListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call made from onCreate through registerListeners.
        unregisterReceiver(phoneReceiver);
    }

    public final void registerListeners() {
        listView.setOnItemLongClickListener(this);
        applyButton.setOnClickListener(this);
        // All three actions are delivered to phoneReceiver.
        IntentFilter filter = new IntentFilter("ws.cysano.im.model.constant.GET_MY_PRIVATE_NUMBERS");
        filter.addAction("ws.cysano.im.model.constant.GET_PRIVATE_NUMBER_PACKAGE_DETAILS");
        filter.addAction("ws.cysano.im.model.constant.RESELECT_PHONE_NUMBER");
        registerReceiver(phoneReceiver, filter);
    }

    public final void initViews() {
        listView = (ListView) findViewById(R.id.lv_phone);

        // The footer holding the apply button is inflated without a parent, so its list layout
        // params are set by hand below.
        footerView = getLayoutInflater().inflate(R.layout.view_private_phone_number_manager_footer, null);
        applyButton = (Button) footerView.findViewById(R.id.btn_apply);

        // The footer is wrapped in a LinearLayout sized to the full display width, and it is added
        // before setAdapter, which older platform versions require for footers.
        LinearLayout ll = new LinearLayout(this);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(),
                AbsListView.LayoutParams.WRAP_CONTENT);
        footerView.setLayoutParams(lp);
        ll.addView(footerView);
        listView.addFooterView(ll);

        adapter = new PhoneNumberAdapter(this);
        listView.setAdapter(adapter);

        resultRequired = getIntent().getBooleanExtra("result", true);
    }

    public final void loadPhoneList() {
        // Numbers in state 1 are fetched first and appended after the filtered list, so they are
        // shown but not counted in validCount.
        List<PhoneBean> phoneChargingList = PhoneNumberTable.getPhonesByState(String.valueOf(UserSession.getInstance().getUserId()),
                1);

        List<PhoneBean> phonesAll = PhoneNumberTable.getAllPhones(String.valueOf(UserSession.getInstance().getUserId()));
        List<PhoneBean> phones = new ArrayList<PhoneBean>();
        // Each table row takes one of three paths: sortOrder 3 removes both the phone and its
        // record, a positive expireTime keeps it, and anything else removes only the record keyed
        // by lastSyncTime.
        for (PhoneBean phone : phonesAll) {
            if (phone.sortOrder == 3) {
                PhoneNumberTable.deletePhone(String.valueOf(UserSession.getInstance().getUserId()), phone.phoneNumber);
                PhoneNumberTable.deleteRecord(phone.lastSyncTime);
            } else if (phone.expireTime > 0) {
                phones.add(phone);
                LogUtil.info(logTag, "phonesAll:" + phone.phoneNumber);
            } else {
                LogUtil.info(logTag, "phone expireTime = 0. de");
                PhoneNumberTable.deleteRecord(phone.lastSyncTime);
            }
        }
        validCount = phones.size();

        for (PhoneBean p : phoneChargingList) {
            phones.add(p);
        }
        LogUtil.info(logTag, "phones without failure num is : " + phones.size());

        // on first load, mark the number passed in with the intent
        if (isFirstLoad) {
            // Only the first phone whose number equals the extra gets type 0; the break leaves
            // later matches unchanged.
            String number = getIntent().getStringExtra("phone_number");
            if (!TextUtil.isEmpty(number)) {
                for (PhoneBean phone : phones) {
                    if (number.equals(phone.phoneNumber)) {
                        phone.type = 0;
                        break;
                    }
                }
            }
        }

        adapter.setPhoneBeans(phones);
        adapter.setItemClickListener(itemClickListener);
        footerView.setVisibility(View.VISIBLE);

        LogUtil.info(logTag, "initData,EXTRA_FROM :" + getIntent().getStringExtra("from") +
                ", adapter.isEmpty(): " + adapter.isEmpty());
        // An empty list closes the screen; it opens PrivateInterimActivity first unless the "from"
        // extra names that page, so a launch from there returns to it instead of opening another
        // copy.
        if (adapter.isEmpty()) {
            if (!PrivateInterimActivity.class.getSimpleName()
                    .equals(getIntent().getStringExtra("from"))) {
                LogUtil.info(logTag, "initData,11111111111111, hasNumber:" + PhoneNumberTable.hasNumber(String.valueOf(UserSession.getInstance().getUserId())));
                Intent intent = new Intent(this, PrivateInterimActivity.class);
                startActivity(intent);
            }
            finish();
        } else {
            // The order-selection prompt appears once per activity instance, and only when the
            // caller passed result as false.
            if (isFirstLoad && !resultRequired) {
                PrivateNumberFlow.showOrderSelection(this);
            }
        }

        // Cleared after the first run, so reloads from onStart, results and deletes skip the
        // marking and the prompt.
        isFirstLoad = false;
    }

    @Override
    public void onBackPressed() {
        // Always reports RESULT_OK with an empty intent, so a caller that started this page for a
        // result sees success however it was left.
        Intent data = new Intent();
        setResult(RESULT_OK, data);
        finish();
    }

    public final void openSelectPage(PhoneBean phone) {
        Intent intent;
        // Multi-country numbers go to their own select page; country_code is written again below
        // for both pages.
        if (NumberHelper.isMultiCountry(phone.countryCode)) {
            intent = new Intent(this, PrivateMultiCountrySelectNumberActivity.class);
            intent.putExtra("country_code", phone.countryCode);
        } else {
            intent = new Intent(this, PrivateSelectPhoneNumberActivity.class);
        }

        intent.putExtra("coupon", String.valueOf(phone.label));
        intent.putExtra("phone_number", phone.phoneNumber);
        intent.putExtra("callPlanId", phone.status);
        intent.putExtra("country_code", phone.countryCode);
        // True when the phone is hidden or the table lists the number as pretty.
        intent.putExtra("is_pretty_number", phone.hidden || PhoneNumberTable.isPrettyNumber(String.valueOf(UserSession.getInstance().getUserId()), phone.phoneNumber));
        // CLEAR_TOP reuses an instance of the target page already in the task and finishes the
        // activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public final void openRenewPage(PhoneBean phone) {
        Intent intent = new Intent(this, PrivateRenewActivity.class);
        intent.putExtra("phone_number", phone.phoneNumber);
        // The renew page receives a CodeBean copied field by field from the phone, with hidden
        // carried over as sent; its RESULT_OK reloads the list.
        CodeBean code = new CodeBean();
        code.phoneType = phone.payType;
        code.phoneNumber = phone.phoneNumber;
        code.countryCode = phone.countryCode;
        code.areaCode = phone.areaCode;
        code.sent = phone.hidden;
        intent.putExtra("code_bean", code);
        startActivityForResult(intent, requestRenew);
    }

    public final void openGiftPage(PhoneBean phone) {
        Intent intent = new Intent(this, ReceiveGiftUseToSelectActivity.class);
        // status is an int, so going through a string gives the same value as a long; for example
        // 42 becomes 42L.
        intent.putExtra("giftplanId", Long.parseLong("" + phone.status));
        intent.putExtra("productId", phone.planCode);
        intent.putExtra("packageName", phone.packageName);
        // putExtras copies this activity's own extras afterwards, so any incoming extra with one
        // of the names above replaces the value just set.
        intent.putExtras(getIntent());
        startActivityForResult(intent, requestGift);
    }

    public final void openSelectPageWithCoupon(PhoneBean phone, String coupon) {
        int callPlanId = phone.status;
        String planCode = phone.planCode;
        Intent intent = new Intent(this, PrivateSelectPhoneNumberActivity.class);
        intent.putExtra("coupon", coupon);
        intent.putExtra("callPlanId", callPlanId);
        intent.putExtras(getIntent());
        // Plan codes outside the listed ones send an empty gift_show_pretty_number, and the listed
        // ones send "prettyNumber".
        if (!planCode.equals("ST_AND_IAP_CALLINGPLAN_11") && !planCode.equals("ST_AND_IAP_CALLINGPLAN_06")
                && !planCode.equals("ST_AND_IAP_NEW_CALLINGPLAN_06") && !planCode.equals("ST_AND_IAP_NEW_CALLINGPLAN_06")) {
            intent.putExtra("gift_show_pretty_number", "");
        } else {
            intent.putExtra("gift_show_pretty_number", "prettyNumber");
        }
        startActivityForResult(intent, requestSelect);
    }

    // opens the gift page when gifts are left, otherwise the select page with a coupon
    public final boolean openGiftOrCouponPage(PhoneBean phone, int giftCount) {
        // Example: giftCount 2 opens the gift page and returns true; 0 or a negative count sets
        // usingCoupon, opens the select page with the fixed coupon string and returns false.
        if (giftCount > 0) {
            openGiftPage(phone);
            return true;
        }
        // Stays true for the rest of this instance, because nothing here resets it.
        usingCoupon = true;
        openSelectPageWithCoupon(phone, "100000");
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_apply:
                // Returns without opening the apply page when the shared flow reports the action
                // blocked.
                if (PrivateNumberFlow.isActionBlocked(this)) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(this, PrivateGetAPhoneNumberActivity.class);
                startActivity(intent);
                break;

            case R.id.iv_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    public View.OnClickListener itemClickListener = new PhoneNumberItemClickListener(this);

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {
        // Positions at or past the adapter count belong to the footer; returning true consumes the
        // long click without a dialog.
        if (position >= adapter.getCount()) {
            return true;
        }
        PhoneBean bean = adapter.getItem(position);
        // Only entries with sortOrder 3 offer deletion, and other long clicks are consumed
        // silently.
        if(bean.sortOrder == 3) {
            showDeleteDialog(bean.phoneNumber);
        }
        return true;
    }

    public final void showDeleteDialog(String callee) {
        // Kept in a field because DeleteListener reads it when the option is picked, not when the
        // dialog is built.
        deletePhoneNumber = callee;

        // Built once and reused; each show relies on deletePhoneNumber being set just above.
        if (deleteDialog == null) {
            deleteDialog = new OptionsDialog(this,
                    new DeleteListener());
            deleteDialog.setItems(getResources()
                    .getStringArray(R.array.password_delete));
            deleteDialog
                    .setTitle(R.string.private_dialog_title_delete_order);
        }
        deleteDialog.show();
    }

    private class DeleteListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                // Option 0 deletes the number from the table, and the list reloads only when the
                // delete reports success, so a failed delete leaves the screen unchanged.
                case 0:
                    LogUtil.info(logTag, " DeleteListener == callee:" + deletePhoneNumber);
                    boolean isDeleSuccess = PhoneNumberTable.deletePhone(String.valueOf(UserSession.getInstance().getUserId()), deletePhoneNumber);
                    if(isDeleSuccess) {
                        loadPhoneList();
                    }
                    break;
            }
        }
    }

    @Override
    public void onStart() {
        LogUtil.info(logTag, "onStart==");
        super.onStart();
        // Reloading on every start keeps the list current after returning from pages started
        // without a result, such as the select and apply pages.
        loadPhoneList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case requestGift:
                if (resultCode == RESULT_OK) {
                    loadPhoneList();
                }
                break;

            case requestRenew:
                if (resultCode == RESULT_OK) {
                    loadPhoneList();
                }
                break;

            case requestSelect:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;

            default:
                break;
        }
    }

    public BroadcastReceiver phoneReceiver = new PhoneManagerReceiver(this);
}
