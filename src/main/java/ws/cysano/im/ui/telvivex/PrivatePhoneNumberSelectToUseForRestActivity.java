/*
 * Shows the signed-in user's private numbers, read from the local table, so the user can pick one
 * to call or text with, and returns the pick to the calling screen as an activity result. onCreate
 * binds the list adapter, then reads the intent extras, which sets queryType and runs
 * loadPhoneNumbers. That load may end the screen at once when there is nothing or only one number
 * to choose. Item clicks and the set-parameter broadcast are handled by listener objects in
 * another package, which reach this screen's state and actions through the static accessors at the
 * end. Renew and reload results come back through onActivityResult and rebuild the list.
 */
package ws.cysano.im.ui.telvivex;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.telvivex.db.TelviVexTableOperation;
import app.core.AppState;
import app.countrycode.Country;
import app.telvivex.ui.RestNumberParamReceiver;
import app.telvivex.ui.RestItemClickListener;
import app.telvivex.ui.RefillClickListener;
import app.telvivex.ui.DismissDialogListener2;
import app.telvivex.select.PhoneNumberAdapter3;
import app.ui.dialog2.CustomDialog;
import app.util.StringUtil;
import app.util.PhoneCallUtil;
import app.util.TelviVexUtils;
import app.util.Logger;
import app.util.DateFormats;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.TelviVexSettingParam;
import ws.cysano.im.telvivex.bean.CodeBean;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.sentry.R;

public class PrivatePhoneNumberSelectToUseForRestActivity extends BasePrivateActivity implements View.OnClickListener {
    public ListView phoneListView;
    /**
     * Created once and then cleared and refilled on each reload, so the same list object is handed
     * to the adapter and returned by getPhoneList every time.
     */
    public ArrayList<PhoneBean> phoneList;
    public PhoneNumberAdapter3 adapter;

    /**
     * Either "query_min" or "query_text"; it picks which rows load and which balance isAvailable
     * checks, and any other value leaves the list empty. It must be non-null before
     * loadPhoneNumbers runs, because equals is called on it.
     */
    public String queryType;
    public String source = "";
    /**
     * Set only through setSelectedPhone by the outside listeners.
     */
    public PhoneBean selectedPhone;
    public String phoneNumber;
    public String friendName;
    public TextView titleView;
    /**
     * Both request codes lead to the same reload in onActivityResult; they only tell the renew
     * screen's result apart from other launches.
     */
    public final int renewRequestCode = 201;
    public final int reloadRequestCode = 202;
    /**
     * Stays empty unless a non-empty "search_input_phone_number" extra arrives.
     */
    public String searchInputPhoneNumber = "";

    @Override
    public void onCreate(Bundle savedInstanceStat) {
        super.onCreate(savedInstanceStat);
        setContentView(R.layout.view_private_phone_number_select_touse);
        initViews();
        // Must follow initViews: it writes titleView and, through loadPhoneNumbers, uses the
        // adapter.
        parseIntentExtras();

        // Registered after the first load, so the receiver is registered even when that load has
        // already called finish.
        registerSetParamReceiver();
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
        titleView = (TextView) findViewById(R.id.tv_title);
        phoneListView = (ListView) findViewById(R.id.lv_phone);
        phoneListView = (ListView) findViewById(R.id.lv_phone);
        adapter = new PhoneNumberAdapter3(this);
        phoneListView.setAdapter(adapter);
    }

    private void parseIntentExtras() {
        if (getIntent().getStringExtra("phone_number") != null) {
            phoneNumber = getIntent().getStringExtra("phone_number");
        }

        if (getIntent().getStringExtra("from") != null) {
            source = getIntent().getStringExtra("from");
        }
        if (getIntent().getStringExtra("friendName") != null) {
            friendName = getIntent().getStringExtra("friendName");
        }

        // The "title" extra carries the query type, not the shown title; the title is always the
        // fixed string resource set on the next line.
        queryType = getIntent().getStringExtra("title");
        titleView.setText(getResources().getString(R.string.Key_5033_choose_number_to_use_title));

        if (!StringUtil.isEmpty(getIntent().getStringExtra("search_input_phone_number"))) {
            searchInputPhoneNumber = getIntent().getStringExtra("search_input_phone_number");
        }
        loadPhoneNumbers();
    }

    private void registerSetParamReceiver() {
        IntentFilter intentFilter = new IntentFilter("ws.cysano.im.model.constant.SET_PRIVATE_NUMBER_PARAM");
        registerReceiverSafely(setParamReceiver, intentFilter);
    }

    public final void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    public final void loadPhoneNumbers() {
        if (phoneList == null) {
            phoneList = new ArrayList<>();
        } else {
            phoneList.clear();
        }

        // The user id is turned into a string because the table query takes it as text.
        String userId = String.valueOf(AppState.getInstance().getUserId());
        if (queryType.equals("query_min")) {
            List<PhoneBean> list = TelviVexTableOperation.queryPhoneBeans(userId, queryType, true);

            // 只显示状态为0的号码
            for (PhoneBean item : list) {
                if (item.sortOrder == 0) {
                    phoneList.add(item);
                }
            }

            // 如果只有一个号码, 则直接切换到对应的号码
            if (list.size() == 1) {
                // The single-row shortcut returns the row only if isAvailable accepts it;
                // otherwise the screen stays open and shows the list. The "count" extra is the
                // size of the filtered list, so it is 1 when that row has sortOrder 0 and 0 when
                // it does not.
                PhoneBean item = list.get(0);
                if (this.isAvailable(item)) { // 判断是否有效的号码
                    // 通过intent返回选中的号码
                    Intent intent = new Intent();
                    intent.putExtra("phone_item", item);
                    intent.putExtra("count", this.phoneList.size());
                    // Copies every incoming extra into the result, so the caller gets its own
                    // extras back beside phone_item; an incoming key of the same name would
                    // overwrite phone_item.
                    intent.putExtras(this.getIntent());
                    this.setResult(RESULT_OK, intent);
                    // finish does not leave the method, so the adapter update at the end still
                    // runs.
                    finish();
                }
            }
        } else if (queryType.equals("query_text")) {
            List<PhoneBean> privateList = TelviVexTableOperation.queryPhoneBeans(userId, queryType, true);

            // 只显示状态为0的号码
            for (PhoneBean item : privateList) {
                if (item.sortOrder == 0) {
                    phoneList.add(item);
                }
            }

            // sim卡号码显示
            if (PhoneCallUtil.useSimCard
                    && getIntent().getBooleanExtra("is_show_sim", false))
            {
                // A null or empty SIM number becomes "" so the startsWith check cannot fail on
                // null.
                String simCardNumber = PhoneCallUtil.getPhoneNumber(this);

                if (StringUtil.isEmpty(simCardNumber)) {
                    simCardNumber = "";
                }

                if (simCardNumber.startsWith("+")) {
                    // Drops the leading plus, e.g. "+12025550123" becomes "12025550123".
                    simCardNumber = simCardNumber.substring(1);
                }

                // A synthetic SIM row; the "is_show_sim" filterString is the marker isAvailable
                // uses to accept it without a plan.
                PhoneBean phoneItem = new PhoneBean();
                phoneItem.displayName = getString(R.string.privacy_sim);
                phoneItem.filterString = "is_show_sim";
                phoneItem.sortOrder = 0;

                // 根据sim卡所在国家设置号码
                if (!StringUtil.isEmpty(simCardNumber) && simCardNumber.length() > 5) {
                    // Only numbers longer than five characters get a country; shorter ones, or
                    // countries other than CN and US, still add the row but leave phoneNumber and
                    // the codes unset.
                    Country country = PhoneCallUtil.detectDefaultCountry(this);
                    if (!StringUtil.isEmpty(country.domainName) && country.domainName.equals("CN")) {
                        phoneItem.phoneNumber = simCardNumber;
                        phoneItem.countryCode = 86;
                    } else if (!StringUtil.isEmpty(country.domainName) && country.domainName.equals("US")) {
                        phoneItem.countryCode = 1;
                        // Ten digits means no leading country digit, so the area code is the first
                        // three; otherwise one leading character is skipped. "2025550123" and
                        // "12025550123" both give 202. parseInt throws if those three characters
                        // are not digits.
                        int areaStart = simCardNumber.length() == 10 ? 0 : 1;
                        phoneItem.areaCode = Integer.parseInt(simCardNumber.substring(areaStart, areaStart + 3));
                        phoneItem.phoneNumber = simCardNumber;
                    }
                }

                // Appended after all private numbers, so the SIM row is always last.
                phoneList.add(phoneList.size(), phoneItem);
            }

            // 没有可选号码或只有一个号码时直接返回结果
            if ("ChooseFriendActivity".equals(source) || "ContactsDetailsShowActivity1_Sms".equals(source)
                    || "FriendActivity_ContactsSms".equals(source)) {
                // For these three sources the screen returns at once when there is at most one
                // real choice.
                if (getIntent().getBooleanExtra("is_show_sim", false)) {
                    if (PhoneCallUtil.useSimCard) {  // 如果是sim卡情况，phoneList中会添加一个取自sim卡的号码对象
                        // Here the SIM row is already in the list, so a size of 0 or 1 means no
                        // private number, and an empty result is returned.
                        if (phoneList.size() <= 1) {
                            setResult(RESULT_OK, new Intent());
                            finish();
                        }
                    } else {
                        if (phoneList.size() == 0) {
                            setResult(RESULT_OK, new Intent());
                            finish();
                        } else if (phoneList.size() == 1) {
                            PhoneBean item = phoneList.get(0);
                            setResult(RESULT_OK, new Intent().putExtra("phone_number", item.phoneNumber).putExtra("country_code", item.countryCode));
                            finish();
                        }
                    }
                } else {
                    if (phoneList.size() == 0) {
                        setResult(RESULT_OK, new Intent());
                        finish();
                    } else if (phoneList.size() == 1) {
                        PhoneBean item = phoneList.get(0);
                        setResult(RESULT_OK, new Intent().putExtra("phone_number", item.phoneNumber).putExtra("country_code", item.countryCode));
                        finish();
                    }
                }
            }
        }

        // Runs on every load, including after finish, and re-attaches the click listener each
        // time.
        adapter.updateData(phoneList, queryType);
        adapter.setClickListener(itemClickListener);
    }

    /**
     * Built as a field initializer, so it gets this activity before onCreate runs.
     */
    public BroadcastReceiver setParamReceiver = new RestNumberParamReceiver(this);

    public View.OnClickListener itemClickListener = new RestItemClickListener(this);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from child screens leave the list as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case renewRequestCode: {
                    loadPhoneNumbers();
                    break;
                }

                case reloadRequestCode:
                    loadPhoneNumbers();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    public final boolean isAvailable(PhoneBean item) {
        if (item == null) {
            return false;
        }

        // The synthetic SIM row counts as available only in the text query with the SIM feature on
        // and the "is_show_sim" extra set.
        if (queryType.equals("query_text") && PhoneCallUtil.useSimCard && getIntent().getBooleanExtra("is_show_sim", false)
                && !StringUtil.isEmpty(item.filterString) && item.filterString.equals("is_show_sim")) { //  拨打电话的特殊情形
            return true;
        }

        // 没有套餐的号码不可用
        if (StringUtil.isEmpty(item.planCode)) {
            return false;
        }

        boolean numberExpired = false;
        // Days left come from expireTime; zero or fewer marks the number expired.
        int days = DateFormats.millisToDays((long) item.expireTime);
        // Minutes balance is read from level and text balance from count; a value of zero or less
        // counts as used up.
        boolean minOverdue = item.level <= 0;
        boolean textOverdue = item.count <= 0;

        boolean isExpired = false;
        if (days <= 0) {
            isExpired = true;
        }
        boolean isSuspended = item.suspendFlag;
        boolean isBalanceOverdue = false;

        // 是否过期
        if (queryType.equals("query_text")) { // 判断text是否为0
            // Rows on these two plan codes skip the text-count check, so a zero count does not
            // make them unavailable.
            if (!item.planCode.equals("ST_AND_IAP_CALLINGPLAN_11") && !item.planCode.equals("ST_AND_NEWCALLINGPLAN_01")) {
                if (textOverdue) { // 短信条数为0
                    isBalanceOverdue = true;
                }
            }
        } else if (queryType.equals("query_min")) { // 判断level是否为零
            if (minOverdue) {
                isBalanceOverdue = true;
            }
        }

        // Any of the three flags makes the number unavailable. For example, 30 days left, not
        // suspended, a text query and a count of 0 on another plan gives isBalanceOverdue true, so
        // the method returns false.
        numberExpired = isExpired | isSuspended | isBalanceOverdue;

        return !numberExpired;
    }

    public final void suspendNumber(final PhoneBean item) {
        // 过期的号码不允许操作
        if (item.sortOrder == 4) { // 过期号码
            Toast.makeText(this, R.string.private_toast_number_lapsed, Toast.LENGTH_LONG).show();
            return;
        }

        showLoadingDialog();

        // Every current setting is copied from the row so that only the suspend flag changes in
        // the request.
        TelviVexSettingParam param = new TelviVexSettingParam();
        param.phoneNumber = item.phoneNumber;
        param.displayName = item.displayName;
        param.primaryFlag = item.primaryFlag ? 1 : 0;
        param.silentFlag = item.silentFlag ? 1 : 0;

        // 切换休眠状态
        param.suspendFlag = item.suspendFlag ? 0 : 1;

        param.callForwardFlag = item.callForwardFlag ? 1 : 0;
        param.forwardNumber = item.forwardNumber;
        param.forwardCountryCode = item.forwardCountryCode;
        param.forwardDestCode = item.forwardDestCode;
        param.useVoicemail = item.useVoicemail;
        param.defaultGreetings = item.defaultGreetings;
        param.autoSMSReply = item.autoSMSReply;
        param.voicemailId = item.voicemailId;
        param.autoSMSContent = item.autoSMSContent;

        Logger.info("PrivatePhoneNumberSelectToUseForRestActivity", "pause: " + param.suspendFlag);

        try {
            // A thrown exception is logged and dismisses the loading dialog here.
            Jucore.getInstance().getBriveToInst().TelviVexSetting(4L, 1, param);
        } catch (Exception e) {
            e.printStackTrace();

            Logger.error("PrivatePhoneNumberSelectToUseForRestActivity", e.getMessage());
            dismissLoadingDialog();
        }

        showNetworkError();
    }

    @Override
    public void onClick(View v) {
        // A null view is ignored.
        if (v == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.iv_back: { // 返回
                onBackPressed();
                break;
            }

            case R.id.btn_apply: {
                // When the feature is disabled the apply button does nothing further here.
                if (TelviVexUtils.isFeatureDisabled(this)) {
                    return;
                }

                TelviVexUtils.startInterimActivity(this, null);
                break;
            }
            default:
                break;
        }
    }

    public final void startRenew(PhoneBean item) {
        // The renew screen gets the number and a CodeBean built from the row; its OK result comes
        // back under renewRequestCode and reloads the list.
        Intent intent = new Intent(this, PrivateRenewActivity.class);
        intent.putExtra("phone_number",  item.phoneNumber);

        CodeBean codeBean = new CodeBean();
        codeBean.phoneType = item.payType;
        codeBean.phoneNumber = item.phoneNumber;
        codeBean.countryCode =  item.countryCode;
        codeBean.areaCode =  item.areaCode;
        codeBean.sent = item.hidden;

        intent.putExtra("code_bean", codeBean);
        startActivityForResult(intent, renewRequestCode);
    }

    public final void showRestoreDialog(final PhoneBean item) {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(R.string.info);
        dialog.showMessageResource(R.string.Key_6214_restore_suspended);
        // OK passes the row to RefillClickListener; cancel dismisses the dialog through
        // DismissDialogListener2.
        dialog.setPositiveButton(R.string.ok,
                new RefillClickListener(this, item));
        dialog.setNegativeButton(R.string.cancel,
                new DismissDialogListener2(
                        PrivatePhoneNumberSelectToUseForRestActivity.this,
                        dialog));
        dialog.show();
    }

    // Accessors for this screen's listeners (app.telvivex.ui).

    public static ArrayList<PhoneBean> getPhoneList(PrivatePhoneNumberSelectToUseForRestActivity activity) {
        // Each static accessor reads or forwards to the given activity's instance member, so the
        // listeners never touch the fields directly.
        return activity.phoneList;
    }

    public static String getQueryType(PrivatePhoneNumberSelectToUseForRestActivity activity) {
        return activity.queryType;
    }

    public static String getSource(PrivatePhoneNumberSelectToUseForRestActivity activity) {
        return activity.source;
    }

    public static PhoneBean getSelectedPhone(PrivatePhoneNumberSelectToUseForRestActivity activity) {
        return activity.selectedPhone;
    }

    public static void setSelectedPhone(PrivatePhoneNumberSelectToUseForRestActivity activity, PhoneBean value) {
        // Lets a listener record which row the user chose.
        activity.selectedPhone = value;
    }

    public static String getPhoneNumber(PrivatePhoneNumberSelectToUseForRestActivity activity) {
        return activity.phoneNumber;
    }

    public static String getFriendName(PrivatePhoneNumberSelectToUseForRestActivity activity) {
        return activity.friendName;
    }

    public static void refreshAdapter(PrivatePhoneNumberSelectToUseForRestActivity activity) {
        // Redraws the list after a listener changes a row in place.
        activity.refreshAdapter();
    }

    public static boolean isAvailable(PrivatePhoneNumberSelectToUseForRestActivity activity, PhoneBean item) {
        return activity.isAvailable(item);
    }

    public static void suspendNumber(PrivatePhoneNumberSelectToUseForRestActivity activity, PhoneBean item) {
        // Gives listeners the same sortOrder-4 check and toggle request as a direct call.
        activity.suspendNumber(item);
    }

    public static void startRenew(PrivatePhoneNumberSelectToUseForRestActivity activity, PhoneBean item) {
        activity.startRenew(item);
    }

    public static void showRestoreDialog(PrivatePhoneNumberSelectToUseForRestActivity activity, PhoneBean item) {
        activity.showRestoreDialog(item);
    }
}
