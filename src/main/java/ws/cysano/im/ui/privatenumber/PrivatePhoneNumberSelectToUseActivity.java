/*
 * Shows the numbers passed in the "phone_list" extra so the user can pick one to use, judging each
 * entry with canUseNumber according to the query mode read from the "title" extra. In "query_text"
 * mode it can also append a SIM card entry built from the device's number and country. Static
 * forwarders expose fields and page openers to outside code, and the click listener, settings
 * receiver and restore dialog listeners are constructed with this activity. Renewals and visits to
 * the manager page reload the list when they return RESULT_OK, and updateNumberSetting sends a
 * pause or restore request through Jucore.
 */
package ws.cysano.im.ui.privatenumber;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import lib.app.core.model.UserSession;
import client.app.main.account.locale.SimCountryInfo;
import lib.app.core.db.PhoneNumberTable;
import client.app.main.ui.dialog.ConfirmDialog;
import client.app.main.ui.phone.util.NumberHelper;
import client.app.main.ui.privatenumber.RestoreCancelListener;
import app.telvivex.ui.SelectPhoneClickListener;
import app.telvivex.ui.SelectToUseClickListener;
import app.telvivex.ui.TelviVexSelectReceiver;
import app.telvivex.select.PhoneNumberAdapter3;
import lib.app.core.util.LogUtil;
import client.app.main.util.PrivateNumberFlow;
import client.app.main.util.SimInfo;
import client.app.main.util.TextUtil;
import client.app.main.util.TimeUtil;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.TelviVexSettingParam;
import ws.cysano.im.telvivex.bean.CodeBean;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.sentry.R;
import ws.cysano.im.ui.telvivex.BasePrivateActivity;
import ws.cysano.im.ui.telvivex.PrivateRenewActivity;

public class PrivatePhoneNumberSelectToUseActivity extends BasePrivateActivity implements View.OnClickListener {

    public TextView titleView;
    public ListView listView;
    public PhoneNumberAdapter3 adapter;
    /**
     * Written through setSelectedPhone by outside code; within this class only getSelectedPhone
     * reads it.
     */
    public PhoneBean selectedPhone;
    /**
     * Taken from the "phone_list" extra; loadPhones replaces null with an empty list before use.
     */
    public ArrayList<PhoneBean> phoneList;
    public String phoneNumber;
    public String friendName;
    /**
     * From the "title" extra with no default; canUseNumber and loadPhones call equals on it, so
     * the extra must be present.
     */
    public String queryMode;
    public String fromPage = "";
    /**
     * Both request codes reload the list on RESULT_OK.
     */
    public final int requestRenew = 201;
    public final int requestManage = 202;

    /**
     * From "extra_dest_type", or 0 when absent.
     */
    public int destType = 0;
    /**
     * Stays empty unless the "extra_dest_phone_number" extra is present, in which case it holds
     * the normalized number.
     */
    public String destPhoneNumber = "";

    /**
     * Each static forwarder reads or writes a field, or calls the matching method, on the given
     * instance; the two setters return the value they stored.
     */
    public static PhoneBean getSelectedPhone(PrivatePhoneNumberSelectToUseActivity activity) {
        return activity.selectedPhone;
    }

    public static PhoneBean setSelectedPhone(PrivatePhoneNumberSelectToUseActivity activity, PhoneBean phone) {
        activity.selectedPhone = phone;
        return phone;
    }

    public static void refreshList(PrivatePhoneNumberSelectToUseActivity activity) {
        activity.refreshAdapter();
    }

    public static void requestNumberSetting(PrivatePhoneNumberSelectToUseActivity activity, PhoneBean phone) {
        activity.updateNumberSetting(phone);
    }

    public static void promptRestore(PrivatePhoneNumberSelectToUseActivity activity, PhoneBean phone) {
        activity.showRestoreDialog(phone);
    }

    public static boolean isNumberUsable(PrivatePhoneNumberSelectToUseActivity activity, PhoneBean phone) {
        return activity.canUseNumber(phone);
    }

    public static void startRenewPage(PrivatePhoneNumberSelectToUseActivity activity, PhoneBean phone) {
        activity.openRenewPage(phone);
    }

    public static ArrayList<PhoneBean> getPhoneList(PrivatePhoneNumberSelectToUseActivity activity) {
        return activity.phoneList;
    }

    public static String getFromPage(PrivatePhoneNumberSelectToUseActivity activity) {
        return activity.fromPage;
    }

    public static String getPhoneNumber(PrivatePhoneNumberSelectToUseActivity activity) {
        return activity.phoneNumber;
    }

    public static String getQueryMode(PrivatePhoneNumberSelectToUseActivity activity) {
        return activity.queryMode;
    }

    public static String getDestPhoneNumber(PrivatePhoneNumberSelectToUseActivity activity) {
        return activity.destPhoneNumber;
    }

    public static String setDestPhoneNumber(PrivatePhoneNumberSelectToUseActivity activity, String number) {
        activity.destPhoneNumber = number;
        return number;
    }

    public static int getDestType(PrivatePhoneNumberSelectToUseActivity activity) {
        return activity.destType;
    }

    public static boolean canUseNumberFor(PrivatePhoneNumberSelectToUseActivity activity, PhoneBean phone) {
        return activity.canUseNumber(phone);
    }

    public static void openRenewPageFor(PrivatePhoneNumberSelectToUseActivity activity, PhoneBean phone) {
        activity.openRenewPage(phone);
    }

    public static void showRestoreDialogFor(PrivatePhoneNumberSelectToUseActivity activity, PhoneBean phone) {
        activity.showRestoreDialog(phone);
    }

    public static void updateNumberSettingFor(PrivatePhoneNumberSelectToUseActivity activity, PhoneBean phone) {
        activity.updateNumberSetting(phone);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_private_phone_number_select_touse);

        initViews();
        // Must run after initViews, because it writes the title and ends in loadPhones, which uses
        // the adapter.
        readIntentExtras();
        registerPhoneReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public BroadcastReceiver receiver = new TelviVexSelectReceiver(this);

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        listView = (ListView) findViewById(R.id.lv_phone);

        listView = (ListView) findViewById(R.id.lv_phone);
        adapter = new PhoneNumberAdapter3(this);
        listView.setAdapter(adapter);
    }

    private void registerPhoneReceiver() {
        // Only the SET_PRIVATE_NUMBER_PARAM broadcast reaches this receiver.
        IntentFilter filter = new IntentFilter("ws.cysano.im.model.constant.SET_PRIVATE_NUMBER_PARAM");
        registerReceiverSafely(receiver, filter);
    }

    private void readIntentExtras() {
        titleView.setText(getResources().getString(R.string.Key_5033_choose_number_to_use_title));
        if(getIntent().getStringExtra("phone_number") != null) {
            phoneNumber = getIntent().getStringExtra("phone_number");
        }
        if(getIntent().getStringExtra("from") != null) {
            fromPage = getIntent().getStringExtra("from");
        }
        if(getIntent().getStringExtra("friendName") != null) {
            friendName = getIntent().getStringExtra("friendName");
        }
        queryMode = getIntent().getStringExtra("title");
        destType = getIntent().getIntExtra("extra_dest_type", 0);
        phoneList = getIntent().getParcelableArrayListExtra("phone_list");
        if(getIntent().getStringExtra("extra_dest_phone_number") != null) {
            destPhoneNumber = getIntent().getStringExtra("extra_dest_phone_number");
            destPhoneNumber = NumberHelper.normalizeNumber(destPhoneNumber);
        }

        loadPhones();
    }

    public final boolean canUseNumber(PhoneBean p){
        // A null entry is never usable.
        if(p == null) {
            return false;
        }

        // The SIM entry skips every other check, but only in text mode with SIM enabled and the
        // is_show_sim extra set; it carries no plan code and would otherwise fail below.
        if(queryMode.equals("query_text") && SimInfo.simEnabled && getIntent().getBooleanExtra("is_show_sim", false)
                && !TextUtil.isEmpty(p.filterString) && p.filterString.equals("is_show_sim")) {
            return true;
        }

        // Any other entry needs a plan code to be usable.
        if(TextUtil.isEmpty(p.planCode)) {
            return false;
        }

        // A number with zero or fewer days left counts as expired.
        boolean expire = TimeUtil.daysUntil((long) p.expireTime) <= 0;
        boolean paused = p.suspendFlag;
        boolean limited;
        // Text mode limits on count, except for the two listed plans, which are never limited;
        // minute mode limits on level; any other mode is never limited. Example: text mode,
        // another plan, count 0, five days left and not suspended gives limited true and a false
        // result.
        if(queryMode.equals("query_text")) {
            if (!p.planCode.equals("ST_AND_IAP_CALLINGPLAN_11") && !p.planCode.equals(
                    "ST_AND_NEWCALLINGPLAN_01")) {
                limited = p.count <= 0;
            } else {
                limited = false;
            }
        } else {
            if(queryMode.equals("query_min")) {
                limited = p.level <= 0;
            } else {
                limited = false;
            }
        }
        return !expire && !paused && !limited;
    }

    public final void refreshAdapter(){
        adapter.notifyDataSetChanged();
    }

    public final void loadPhones(){
        if(phoneList == null){
            phoneList = new ArrayList<PhoneBean>();
        }

        String flag = String.valueOf(UserSession.getInstance().getUserId());

        if (!queryMode.equals("query_min")) {
            // text mode can offer the SIM card number as an extra entry
            if (queryMode.equals("query_text") && SimInfo.simEnabled
                    && getIntent().getBooleanExtra("is_show_sim", false)) {
                // A null or empty SIM number becomes empty and a leading plus is stripped before
                // the length check below.
                String iNumber = SimInfo.getSimNumber(this);
                if (TextUtil.isEmpty(iNumber)) {
                    iNumber = "";
                }
                if (iNumber.startsWith("+")) {
                    iNumber = iNumber.substring(1);
                }
                PhoneBean phone = new PhoneBean();
                phone.displayName = getString(R.string.privacy_sim);
                phone.filterString = "is_show_sim";
                phone.sortOrder = 0;
                // Number and country code are set only for numbers longer than five characters on
                // CN or US cards, and CN sets no area code; otherwise the entry keeps just its
                // display name and filter tag.
                if (!TextUtil.isEmpty(iNumber) && iNumber.length() > 5) {
                    SimCountryInfo countryInfo = SimInfo.getSimCountry(this);
                    if (!TextUtil.isEmpty(countryInfo.domainName) && countryInfo.domainName.equals("CN")) {
                        phone.phoneNumber = iNumber;
                        phone.countryCode = 86;
                    } else if (!TextUtil.isEmpty(countryInfo.domainName) && countryInfo.domainName.equals("US")) {
                        phone.countryCode = 1;
                        // A leading country digit is skipped: "15551234567" and "5551234567" give
                        // area code 555. parseInt throws if those characters are not digits.
                        int areaStart = iNumber.length() == 10 ? 0 : 1;
                        phone.areaCode = Integer.parseInt(iNumber.substring(areaStart, areaStart + 3));
                        phone.phoneNumber = iNumber;
                    }
                }
                // Earlier SIM entries are removed first, and walking from the end keeps unvisited
                // indices stable, so reloads never stack duplicate SIM rows.
                for (int i = phoneList.size() - 1; i >= 0; i--) {
                    PhoneBean old = phoneList.get(i);
                    if (old != null && "is_show_sim".equals(old.filterString)) {
                        phoneList.remove(i);
                    }
                }
                // The fresh SIM entry always goes last.
                phoneList.add(phoneList.size(), phone);
            }
        }

        // The adapter receives the list and query mode together, and the click listener is set
        // again on each load.
        adapter.updateData(phoneList, queryMode);
        adapter.setItemClickListener(itemClickListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK triggers a reload; the manager page returns RESULT_OK whenever it is left
        // by back.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case requestRenew:
                    loadPhones();
                    break;

                case requestManage:
                    loadPhones();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed(){
        // finish runs before the default back handling, which also finishes the activity.
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.btn_manage_my_phone:
                // Blocked only when the user has no number and the shared flow reports the action
                // blocked; a user who has a number always reaches the manager page.
                if (!PhoneNumberTable.hasNumber(String.valueOf(UserSession.getInstance().getUserId())) && PrivateNumberFlow.isActionBlocked(
                        this))
                    break;
                Intent managerIntent = new Intent(this, PrivatePhoneNumberManagerActivity.class);
                startActivityForResult(managerIntent, requestManage);
                break;
            case R.id.btn_apply: {
                // Returns early when the shared flow blocks the action; otherwise the apply flow
                // starts with a null second argument.
                if (PrivateNumberFlow.isActionBlocked(this)) {
                    return;
                }

                PrivateNumberFlow.startApplyNumber(this, null);
            }
            break;
        }
    }

    public final void updateNumberSetting(PhoneBean p){
        // Entries with sortOrder 4 only get a toast; no loading dialog is shown and no request is
        // sent.
        if(p.sortOrder == 4){
            Toast.makeText(this, R.string.private_toast_number_lapsed, Toast.LENGTH_LONG).show();
            return;
        }

        // This method closes the loading dialog only when the call throws.
        showLoadingDialog();
        TelviVexSettingParam param = new TelviVexSettingParam();
        param.phoneNumber = p.phoneNumber;
        param.displayName = p.displayName;
        // Boolean flags go out as 1 or 0, but suspendFlag is sent as the opposite of the current
        // state, so a suspended number sends 0 and an active one sends 1.
        param.primaryFlag = p.primaryFlag?1:0;
        param.silentFlag = p.silentFlag?1:0;
        param.suspendFlag = p.suspendFlag?0:1;
        param.callForwardFlag = p.callForwardFlag?1:0;
        param.forwardNumber = p.forwardNumber;
        param.forwardCountryCode = p.forwardCountryCode;
        param.forwardDestCode = p.forwardDestCode;
        param.useVoicemail = p.useVoicemail;
        param.defaultGreetings = p.defaultGreetings;
        param.autoSMSReply = p.autoSMSReply;
        param.voicemailId = p.voicemailId;
        param.autoSMSContent = p.autoSMSContent;
        LogUtil.info("PrivatePhoneNumberSelectToUseActivity", "pause: "+param.suspendFlag);
        try {
            Jucore.getInstance().getBriveToInst().TelviVexSetting(4L,
                    1, param);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error("PrivatePhoneNumberSelectToUseActivity", e.getMessage());
            dismissLoadingDialog();
        }
        // Runs after the call whether or not it threw.
        showNetworkError();
    }

    public View.OnClickListener itemClickListener = new SelectToUseClickListener(this);

    /**
     * OK hands the phone to SelectPhoneClickListener. Cancel receives the dialog itself.
     */
    public final void showRestoreDialog(final PhoneBean phone) {
        // A new dialog is built on each call, so each one's listeners hold their own phone and
        // dialog.
        ConfirmDialog d = new ConfirmDialog(
                PrivatePhoneNumberSelectToUseActivity.this);
        d.setTitle(R.string.info);
        d.setMessage(R.string.Key_6214_restore_suspended);
        d.setPositiveButton(R.string.ok, new SelectPhoneClickListener(this, phone));
        d.setNegativeButton(R.string.cancel, new RestoreCancelListener(this, d));
        d.show();
    }

    public final void openRenewPage(PhoneBean phone) {
        Intent renewIntent = new Intent(this, PrivateRenewActivity.class);
        renewIntent.putExtra("phone_number", phone.phoneNumber);
        // The renew page receives a CodeBean copied from the phone, with hidden carried over as
        // sent; RESULT_OK reloads the list.
        CodeBean code = new CodeBean();
        code.phoneType = phone.payType;
        code.phoneNumber = phone.phoneNumber;
        code.countryCode = phone.countryCode;
        code.areaCode = phone.areaCode;
        code.sent = phone.hidden;
        renewIntent.putExtra("code_bean", code);
        startActivityForResult(renewIntent, requestRenew);
    }

    /**
     * Exposes the inherited dismissLoadingDialog to code outside this class, which can close the
     * dialog updateNumberSetting opens.
     */
    public void dismissLoading() {
        dismissLoadingDialog();
    }
}
