/*
 * Builds a screen for picking one of four call plans for a multi-country number. On creation it
 * reads the intent extras and fills each plan card from a cached comma-separated preference
 * string. It then registers a receiver for product-list and locale-change broadcasts and sends a
 * product-list request. The receiver and the per-plan click listeners are given the activity and
 * use the static accessors to read or write its text views, its four HashMaps and selectedPlan. A
 * tapped plan reaches openPackageDetail, which starts the detail screen for a result, and a
 * RESULT_OK from it closes this screen.
 */
package ws.cysano.im.ui.telvivex;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import app.telvivex.db.SettingPrefs;
import app.core.AppContext;
import app.core.AlertHelper;
import app.telvivex.ui.MediumPlanClickListener;
import app.telvivex.ui.MiniPlanClickListener;
import app.telvivex.ui.Plan180DayClickListener;
import app.telvivex.ui.ProductListReceiver;
import app.telvivex.ui.UnlimitedPlanClickListener;
import app.util.ClickGuard;
import app.util.DateTextUtil;
import app.util.FileUtils;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.telvivex.bean.CodeBean;
import ws.cysano.sentry.R;

/**
 * Screen that lists four call plans for a multi-country private number. Each card is filled from
 * plan info cached in SettingPrefs under multiCountryTelviVexKey + plan id +
 * codeBean.countryCode. When renewing, cards are hidden according to the plan being renewed. The
 * static accessors below hand this activity's fields to classes that are given the activity, such
 * as the receiver and the plan click listeners.
 */
public class PrivateMultiCountrySelectPackageActivity extends BasePrivateActivity implements View.OnClickListener {
    /**
     * Not final, so anything that reassigns it changes what getTag() returns for every instance.
     */
    public static String TAG = "PrivateSelectPackageActivity";
    /**
     * Card views are looked up in the bind methods during onCreate. They stay null until
     * bindAllPackages has run, so the accessors return null before then.
     */
    public TextView onePackageName;
    public TextView onePackageTextsNumber;
    public TextView onePackageMinsNumber;
    public TextView onePackagePrice;

    public TextView oldSixPackageName;
    public TextView oldSixPackageTextsNumber;
    public TextView oldSixPackagePrice;
    public TextView oldSixPackageMinsNumber;

    public TextView sixPackageName;
    public TextView sixPackageTextsNumber;
    public TextView sixPackagePrice;
    public TextView sixPackageMinsNumber;

    public TextView yearPackageName;
    public TextView yearPackageTextsNumber;
    public TextView yearPackageMinsNumber;
    public TextView yearPackagePrice;
    /**
     * These are read from the intent in initData before bindAllPackages, because the bind methods
     * read them to decide which cards to hide or re-show.
     */
    public boolean isRenew;
    public String renewPlanId;
    public boolean isRefillOneYear;
    public String pendingPlanText = "";
    public String pendingTelText = "";
    public String pendingSmsText = "";
    public String pendingValidText = "";

    /**
     * Each map is keyed by plan id. This class only creates them empty, and other code reaches the
     * live instances through the static getters. openPackageDetail looks planId up in each map, so
     * a missing key sends a null extra.
     */
    public HashMap<String, String> priceMap;
    public HashMap<String, String> telTimeMap;
    public HashMap<String, String> smsCountMap;
    public HashMap<String, String> validMap;
    /**
     * Comes from the "code_bean" extra. Its countryCode ends every preference key and its sent
     * flag is passed as hideMonthPackage. If the extra is absent, reading sent in initData throws
     * a NullPointerException.
     */
    public CodeBean codeBean;
    /**
     * Starts empty and is written only through setSelectedPlan.
     */
    public String selectedPlan = "";

    /**
     * Created when the field is initialised, with a reference to this activity. It is registered
     * in onCreate and unregistered in onDestroy, so it only receives broadcasts between those two
     * calls.
     */
    public BroadcastReceiver productListReceiver = new ProductListReceiver(this);

    /**
     * These static accessors do no checks and return the field as it is now, including null before
     * the views are bound.
     */
    public static CodeBean getCodeBean(PrivateMultiCountrySelectPackageActivity activity) {
        return activity.codeBean;
    }

    public static TextView getOnePackageTextsNumber(PrivateMultiCountrySelectPackageActivity activity) {
        return activity.onePackageTextsNumber;
    }

    public static TextView getOnePackageMinsNumber(PrivateMultiCountrySelectPackageActivity activity) {
        return activity.onePackageMinsNumber;
    }

    public static TextView getOldSixPackagePrice(PrivateMultiCountrySelectPackageActivity activity) {
        return activity.oldSixPackagePrice;
    }

    public static TextView getOldSixPackageName(PrivateMultiCountrySelectPackageActivity activity) {
        return activity.oldSixPackageName;
    }

    public static TextView getOldSixPackageTextsNumber(PrivateMultiCountrySelectPackageActivity activity) {
        return activity.oldSixPackageTextsNumber;
    }

    public static TextView getOldSixPackageMinsNumber(PrivateMultiCountrySelectPackageActivity activity) {
        return activity.oldSixPackageMinsNumber;
    }

    public static TextView getSixPackagePrice(PrivateMultiCountrySelectPackageActivity activity) {
        return activity.sixPackagePrice;
    }

    public static TextView getSixPackageName(PrivateMultiCountrySelectPackageActivity activity) {
        return activity.sixPackageName;
    }

    public static TextView getSixPackageTextsNumber(PrivateMultiCountrySelectPackageActivity activity) {
        return activity.sixPackageTextsNumber;
    }

    public static TextView getSixPackageMinsNumber(PrivateMultiCountrySelectPackageActivity activity) {
        return activity.sixPackageMinsNumber;
    }

    public static TextView getYearPackagePrice(PrivateMultiCountrySelectPackageActivity activity) {
        return activity.yearPackagePrice;
    }

    public static TextView getYearPackageName(PrivateMultiCountrySelectPackageActivity activity) {
        return activity.yearPackageName;
    }

    public static TextView getYearPackageTextsNumber(PrivateMultiCountrySelectPackageActivity activity) {
        return activity.yearPackageTextsNumber;
    }

    public static TextView getYearPackageMinsNumber(PrivateMultiCountrySelectPackageActivity activity) {
        return activity.yearPackageMinsNumber;
    }

    public static String getSelectedPlan(PrivateMultiCountrySelectPackageActivity activity) {
        return activity.selectedPlan;
    }

    /**
     * Returns the live map, not a copy, so entries a caller adds are the ones openPackageDetail
     * later reads.
     */
    public static HashMap getPriceMap(PrivateMultiCountrySelectPackageActivity activity) {
        return activity.priceMap;
    }

    public static HashMap getTelTimeMap(PrivateMultiCountrySelectPackageActivity activity) {
        return activity.telTimeMap;
    }

    public static HashMap getSmsCountMap(PrivateMultiCountrySelectPackageActivity activity) {
        return activity.smsCountMap;
    }

    public static HashMap getValidMap(PrivateMultiCountrySelectPackageActivity activity) {
        return activity.validMap;
    }

    public static TextView getOnePackagePrice(PrivateMultiCountrySelectPackageActivity activity) {
        return activity.onePackagePrice;
    }

    public static TextView getOnePackageName(PrivateMultiCountrySelectPackageActivity activity) {
        return activity.onePackageName;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Delegates to indexOfPlan, so the result is the first matching position or -1.
     */
    public static int findPlanIndex(PrivateMultiCountrySelectPackageActivity activity, int desubscribe, int[] arrays) {
        return activity.indexOfPlan(desubscribe, arrays);
    }

    public static void showPackageDetail(PrivateMultiCountrySelectPackageActivity activity, int packageName, String planId) {
        activity.openPackageDetail(packageName, planId);
    }

    /**
     * Stores the value and also returns it, so a caller can use it in an expression.
     */
    public static String setSelectedPlan(PrivateMultiCountrySelectPackageActivity activity, String selectedPlan) {
        activity.selectedPlan = selectedPlan;
        return selectedPlan;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is checked; requestCode is ignored and any other result leaves this
        // screen open. When go_to is 1, RESULT_OK together with an intent naming
        // PrivateRenewActivity is passed back to this screen's caller before it finishes.
        if (resultCode == RESULT_OK) {
            if (data != null && 1 == data.getIntExtra("go_to", -1)) {
                setResult(RESULT_OK, new Intent(this, PrivateRenewActivity.class));
            }
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Drops a tap that comes too soon after the last one, so a double tap cannot finish the
        // screen twice.
        if (ClickGuard.isFastDoubleClick()) {
            return;
        }

        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Android, window features must be requested before setContentView, otherwise an
        // exception is thrown.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_private_multi_country_select_package);
        // initData has to run first because binding and the request both need codeBean. The
        // receiver is registered before the request is sent, so a reply broadcast cannot arrive
        // while nothing is listening.
        initData();
        registerProductReceiver();
        requestProductList(codeBean);
        AlertHelper.prepare();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This matches the registration in onCreate and stops the receiver from holding the
        // finished activity.
        unregisterReceiver(productListReceiver);
    }

    private void initData() {
        Intent intent = getIntent();
        // A null code_bean is not caught here. The binding call below dereferences it at once.
        codeBean = intent.getParcelableExtra("code_bean");
        boolean needrecommend = intent.getBooleanExtra("select_package_need_recommend", false);
        isRenew = intent.getBooleanExtra("is_renew", false);
        renewPlanId = intent.getStringExtra("extra_private_number_renew_ex_planid");
        // This flag only matters when renewPlanId is "ST_AND_NEWCALLINGPLAN_01". In that case the
        // bind methods make visible again the cards that the renew rules hid.
        isRefillOneYear = intent.getBooleanExtra("extra_private_number_refill_one_year_package_refill_3_days", false);
        // This runs before the maps are created, which works because no bind method touches them.
        bindAllPackages(codeBean.sent, needrecommend);
        priceMap = new HashMap<String, String>();
        telTimeMap = new HashMap<String, String>();
        smsCountMap = new HashMap<String, String>();
        validMap = new HashMap<String, String>();
    }

    private void registerProductReceiver() {
        // LOCALE_CHANGED is added to the same filter, so a language change also reaches
        // productListReceiver.
        IntentFilter iff = new IntentFilter("ws.cysano.im.model.constant.GET_VIRTUAL_PRODUCTLIST");
        iff.addAction("android.intent.action.LOCALE_CHANGED");
        registerReceiver(productListReceiver, iff);
    }

    /**
     * show package
     */
    public final void bindAllPackages(boolean hideMonthPackage, boolean reCommond) {
        // Each card applies its own renew rule. For example, renewing "ST_AND_NEWCALLINGPLAN_02"
        // hides the mini and medium cards. Renewing "ST_AND_NEWCALLINGPLAN_03" hides only the mini
        // card. Renewing "ST_AND_NEWCALLINGPLAN_01" hides every card except the year card, unless
        // isRefillOneYear brings them back. The year card has no renew rule.
        bindOnePackage(hideMonthPackage, reCommond);
        bindOldSixPackage(hideMonthPackage, reCommond);
        bindSixPackage(hideMonthPackage, reCommond);
        bindYearPackage(hideMonthPackage, reCommond);
    }

    public final void bindOnePackage(boolean hideMonthPackage, boolean reCommond) {
        // All four cards share the same child ids, so every lookup is made inside the card's own
        // root and never from the activity.
        LinearLayout onePackage = (LinearLayout) findViewById(R.id.rl_one);
        onePackageName = (TextView) onePackage.findViewById(R.id.tv_package_name);
        onePackageTextsNumber = (TextView) onePackage.findViewById(R.id.tv_package_texts_number);
        onePackageMinsNumber = (TextView) onePackage.findViewById(R.id.tv_package_mins_number);
        onePackagePrice = (TextView) onePackage.findViewById(R.id.tv_package_price);
        ((TextView) onePackage.findViewById(R.id.tv_package_texts)).setText(getString(R.string.Key_5043_call_plan_remainder_texts_new));
        ((TextView) onePackage.findViewById(R.id.tv_package_mins)).setText(getString(R.string.Key_5044_call_plan_remainder_minutes_new));

        onePackageName.getPaint().setFakeBoldText(true);
        onePackagePrice.getPaint().setFakeBoldText(true);

        // stored plan info: price,minutes,texts
        String planInfo = SettingPrefs.getString2(SettingPrefs.multiCountryTelviVexKey
                + "ST_AND_NEWCALLINGPLAN_04" + codeBean.countryCode, this);
        // With no cached value, the card keeps the text from its layout. A cached value needs at
        // least three comma-separated fields, or plans[2] throws. For example, "4.99,100,50" shows
        // 50 texts, 100 minutes and a price built from 4.99.
        if (!DateTextUtil.isEmpty(planInfo)) {
            String[] plans = planInfo.split(",");

            onePackageName.setText(getString(R.string.Key_5065_Mini_Plan));
            onePackageTextsNumber.setText(plans[2]);
            onePackageMinsNumber.setText(plans[1]);
            onePackagePrice.setText(getString(R.string.private_pay_money_show, plans[0]));
        }

        RelativeLayout packageRealative = (RelativeLayout) findViewById(R.id.rl_one).findViewById(R.id.package_relative);
        // Of the four cards, only this one reads hideMonthPackage. It hides the tappable area but
        // not the card.
        if (hideMonthPackage) {
            packageRealative.setVisibility(View.GONE);
        } else {
            packageRealative.setOnClickListener(new MiniPlanClickListener(this));
        }
        // Renewing plan 01, 02 or 03 hides the mini card.
        if (isRenew && !DateTextUtil.isEmpty(renewPlanId)) {
            if (renewPlanId.equals("ST_AND_NEWCALLINGPLAN_01") ||
                    renewPlanId.equals("ST_AND_NEWCALLINGPLAN_02") ||
                    renewPlanId.equals("ST_AND_NEWCALLINGPLAN_03")) {
                onePackage.setVisibility(View.GONE);
            }

            // This check runs after the hide, so it overrides it for a one-year refill of plan 01.
            if (isRefillOneYear && renewPlanId.equals("ST_AND_NEWCALLINGPLAN_01")) {
                onePackage.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void bindOldSixPackage(boolean hideMonthPackage, boolean reCommond) {
        LinearLayout oldSixPackage = (LinearLayout) findViewById(R.id.rl_old_six);
        oldSixPackageName = (TextView) oldSixPackage.findViewById(R.id.tv_package_name);
        oldSixPackageTextsNumber = (TextView) oldSixPackage.findViewById(R.id.tv_package_texts_number);
        oldSixPackageMinsNumber = (TextView) oldSixPackage.findViewById(R.id.tv_package_mins_number);
        oldSixPackagePrice = (TextView) oldSixPackage.findViewById(R.id.tv_package_price);
        ((TextView) oldSixPackage.findViewById(R.id.tv_package_texts)).setText(getString(R.string.Key_5043_call_plan_remainder_texts_new));
        ((TextView) oldSixPackage.findViewById(R.id.tv_package_mins)).setText(getString(R.string.Key_5044_call_plan_remainder_minutes_new));

        oldSixPackageName.getPaint().setFakeBoldText(true);
        oldSixPackagePrice.getPaint().setFakeBoldText(true);

        String planInfo = SettingPrefs.getString2(SettingPrefs.multiCountryTelviVexKey
                + "ST_AND_NEWCALLINGPLAN_03" + codeBean.countryCode, this);
        if (!DateTextUtil.isEmpty(planInfo)) {
            String[] plans = planInfo.split(",");

            oldSixPackageName.setText(getString(R.string.Key_5066_Medium_Plan));
            oldSixPackageTextsNumber.setText(plans[2]);
            oldSixPackageMinsNumber.setText(plans[1]);
            oldSixPackagePrice.setText(getString(R.string.private_pay_money_show, plans[0]));
        }

        RelativeLayout packageRealative = (RelativeLayout) findViewById(R.id.rl_old_six).findViewById(R.id.package_relative);
        // The listener is always attached here, because this card ignores hideMonthPackage.
        packageRealative.setOnClickListener(new MediumPlanClickListener(this));
        if (isRenew && !DateTextUtil.isEmpty(renewPlanId)) {
            if (renewPlanId.equals("ST_AND_NEWCALLINGPLAN_01") ||
                    renewPlanId.equals("ST_AND_NEWCALLINGPLAN_02")) {
                // Only renewing plan 01 or 02 hides the medium card, so renewing 03 leaves it
                // shown.
                oldSixPackage.setVisibility(View.GONE);
            }

            if (isRefillOneYear && renewPlanId.equals("ST_AND_NEWCALLINGPLAN_01")) {
                oldSixPackage.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void bindSixPackage(boolean hideMonthPackage, boolean reCommond) {
        LinearLayout sixPackage = (LinearLayout) findViewById(R.id.rl_six);
        sixPackageName = (TextView) sixPackage.findViewById(R.id.tv_package_name);
        sixPackageTextsNumber = (TextView) sixPackage.findViewById(R.id.tv_package_texts_number);
        sixPackageMinsNumber = (TextView) sixPackage.findViewById(R.id.tv_package_mins_number);
        sixPackagePrice = (TextView) sixPackage.findViewById(R.id.tv_package_price);
        TextView tvRecommend = (TextView) sixPackage.findViewById(R.id.tv_package_recommend);
        ((TextView) sixPackage.findViewById(R.id.tv_package_texts)).setText(getString(R.string.Key_5043_call_plan_remainder_texts_new));
        ((TextView) sixPackage.findViewById(R.id.tv_package_mins)).setText(getString(R.string.Key_5044_call_plan_remainder_minutes_new));

        sixPackageName.getPaint().setFakeBoldText(true);
        sixPackagePrice.getPaint().setFakeBoldText(true);

        String planInfo = SettingPrefs.getString2(SettingPrefs.multiCountryTelviVexKey
                + "ST_AND_NEWCALLINGPLAN_02" + codeBean.countryCode, this);
        if (!DateTextUtil.isEmpty(planInfo)) {
            String[] plans = planInfo.split(",");

            sixPackageName.setText(getString(R.string.Key_5031_call_plan_180day));
            sixPackageTextsNumber.setText(plans[2]);
            sixPackageMinsNumber.setText(plans[1]);
            sixPackagePrice.setText(getString(R.string.private_pay_money_show, plans[0]));
        }

        // Only this card reads reCommond. When it is false, the label keeps whatever visibility
        // the layout gives it.
        if (reCommond) {
            tvRecommend.setVisibility(View.VISIBLE);
            tvRecommend.setText(R.string.Key_5042_refill_recommend_label);
        }
        RelativeLayout sixRelative = (RelativeLayout) findViewById(R.id.rl_six).findViewById(R.id.package_relative);
        sixRelative.setOnClickListener(new Plan180DayClickListener(this));
        if (isRenew && !DateTextUtil.isEmpty(renewPlanId)) {
            // This card is hidden only when renewing plan 01, and the isRefillOneYear check below
            // can reverse that.
            if (renewPlanId.equals("ST_AND_NEWCALLINGPLAN_01")) {
                sixPackage.setVisibility(View.GONE);
            }

            if (isRefillOneYear && renewPlanId.equals("ST_AND_NEWCALLINGPLAN_01")) {
                sixPackage.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void bindYearPackage(boolean hideYearPackage, boolean reCommond) {
        LinearLayout yearPackage = (LinearLayout) findViewById(R.id.rl_year);
        yearPackageName = (TextView) yearPackage.findViewById(R.id.tv_package_name);
        yearPackageTextsNumber = (TextView) yearPackage.findViewById(R.id.tv_package_texts_number);
        yearPackageMinsNumber = (TextView) yearPackage.findViewById(R.id.tv_package_mins_number);
        yearPackagePrice = (TextView) yearPackage.findViewById(R.id.tv_package_price);
        ((TextView) yearPackage.findViewById(R.id.tv_package_texts)).setText(getString(R.string.Key_5043_call_plan_remainder_texts_new));
        ((TextView) yearPackage.findViewById(R.id.tv_package_mins)).setText(getString(R.string.Key_5044_call_plan_remainder_minutes_new));

        ((ImageView) yearPackage.findViewById(R.id.iv_packege_ultimate)).setVisibility(View.VISIBLE);

        yearPackageName.getPaint().setFakeBoldText(true);
        yearPackagePrice.getPaint().setFakeBoldText(true);

        String planInfo = SettingPrefs.getString2(SettingPrefs.multiCountryTelviVexKey
                + "ST_AND_NEWCALLINGPLAN_01" + codeBean.countryCode, this);
        // Texts are always shown as the unlimited string, so only plans[0] and plans[1] are read
        // and two fields are enough here.
        if (!DateTextUtil.isEmpty(planInfo)) {
            String[] plans = planInfo.split(",");

            yearPackageName.setText(getString(R.string.Key_5065_Unlimited_Plan));
            yearPackageTextsNumber.setText(getString(R.string.private_unlimited_text));
            yearPackageMinsNumber.setText(plans[1]);
            yearPackagePrice.setText(getString(R.string.private_pay_money_show, plans[0]));
        }

        ((RelativeLayout) findViewById(R.id.rl_year).findViewById(R.id.package_relative)).setOnClickListener(new UnlimitedPlanClickListener(this));
    }

    public final void requestProductList(CodeBean codeBean) {
        // The loading dialog is shown before the busy check, so it is up on both paths.
        showLoadingDialog();
        // When isBusy is false, no request is sent and the method returns after showing the
        // network error.
        if (!AppContext.getInstance().isBusy) {
            showNetworkError();
            return;
        }
        // The region string is "CN" when FileUtils.isChinaRegion reports true and "US" otherwise.
        String location = FileUtils.isChinaRegion(this) ? "CN" : "US";

        // The numeric arguments are passed to the request as they are written.
        Jucore.getInstance().getBriveToInst().GetVirtualProductList(
                0L, 9, 2, 2, location, "com.cysano.sentry", "");
        showNetworkError();
    }

    public final void openPackageDetail(int packageName, String planId) {
        // A repeat tap within the guard window opens nothing, which stops two detail screens from
        // stacking.
        if (ClickGuard.isFastDoubleClick()) {
            return;
        }

        // If any map is still null, the method returns without opening anything; initData creates
        // all four maps.
        if (priceMap == null || smsCountMap == null || validMap == null || telTimeMap == null) {
            return;
        }
        Intent intent = new Intent(PrivateMultiCountrySelectPackageActivity.this,
                PrivateMultiCountryPackageDetailsActivity.class);
        // Each value is looked up by planId, and a plan with no entry sends a null extra.
        intent.putExtra("price", priceMap.get(planId));
        intent.putExtra("planId", planId);
        // packageName is put as an int extra under "title".
        intent.putExtra("title", packageName);
        intent.putExtra("tel_time", telTimeMap.get(planId));
        intent.putExtra("sms_count", smsCountMap.get(planId));
        intent.putExtra("valid", validMap.get(planId));
        intent.putExtra("multi_country_number_tag", true);
        // putExtras runs after the puts above. If this screen's intent already carries a key of
        // the same name, such as "price", its value replaces the one set here; all other extras,
        // such as code_bean and is_renew, are passed through.
        intent.putExtras(getIntent());
        // Request code 0 is ignored when the result comes back, because onActivityResult checks
        // only the result code.
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.translate_left_in, R.anim.scale_center_out);
    }

    /**
     * Returns the first position that holds desubscribe. For example, with {3, 5, 5} a search for
     * 5 gives 1 and a search for 7 gives -1, and a null or empty array also gives -1.
     */
    public final int indexOfPlan (int desubscribe, int[] arrays) {
        if (arrays == null || arrays.length == 0)
            return -1;

        int index = -1;
        for (index = 0; index < arrays.length; index++) {
            if (arrays[index] == desubscribe) {
                break;
            }
        }
        // If the loop finds no match it ends with index equal to the length, which is turned into
        // -1 here.
        if (index == arrays.length) {
            index = -1;
        }
        return index;
    }
}
