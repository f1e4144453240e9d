/*
 * Lets the user choose how to use a received gift plan: on a new phone number, or as a refill of
 * an existing number's plan. initData reads packageName, giftplanId and productId from the intent
 * and uses packageName as the title. It shows the refill option only when hasRefillablePhone finds
 * a matching number for the current user. Choosing a new plan opens the number picker under
 * request code 8, and choosing refill opens the refill list under code 7, both with the incoming
 * extras forwarded. A RESULT_OK from either closes this screen, and only the code-7 path also
 * reports RESULT_OK upward.
 */
package ws.cysano.im.ui.gift;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lib.app.core.db.PhoneNumberTable;
import lib.app.core.model.UserSession;
import lib.app.core.util.LogUtil;
import app.util.StringUtil;

import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.telvivex.BasePrivateActivity;
import ws.cysano.im.ui.telvivex.PrivateSelectPhoneNumberActivity;
import ws.cysano.sentry.R;

public class ReceiveGiftUseToSelectActivity extends BasePrivateActivity implements View.OnClickListener {

    public static String TAG = "ReceiveGiftUseToSelectActivity";
    public TextView titleText;
    public long giftPlanId = 0; // receive giftplan id
    public String productId = "";
    public String packageName = "";

    private void initData() {
        packageName = getIntent().getStringExtra("packageName");
        giftPlanId = getIntent().getLongExtra("giftplanId", 0);
        productId = getIntent().getStringExtra("productId");
        LogUtil.info(TAG, "giftPackageName:" + packageName + "\uff0c giftPlanid:" + giftPlanId + ", giftProductId:" + productId);

        UserSession kbean = UserSession.getInstance();
        List<PhoneBean> phoneList = PhoneNumberTable.getPhoneList(String.valueOf(kbean.getUserId()));
        boolean isShowRefill = hasRefillablePhone(phoneList, productId);
        // Nothing in this class hides the refill layout. When no number qualifies, it keeps the
        // visibility the layout gives it.
        if (isShowRefill) {
            findViewById(R.id.gift_refill_to_old_plan_layout).setVisibility(View.VISIBLE);
        }

        // The title is left unchanged when packageName is null or empty.
        if (!StringUtil.isEmpty(packageName)) {
            titleText.setText(packageName);
        }
    }

    /**
     * check whether the phone number list has a number that the gift plan
     * can be refilled to
     */
    public final boolean hasRefillablePhone(List<PhoneBean> pbeans, String planProductId) {
        // Applies the same rules as GiftRefilledToOldPlanActivity.initData. A number needs status
        // 0 and a non-empty productId; CALLINGPLAN_11 accepts all of them, the 06 group accepts
        // the 06, 03 and 01 numbers, and the 03/01 group accepts the same set minus numbers
        // flagged limited. Example: gift ST_AND_IAP_NEW_CALLINGPLAN_01 with a single limited
        // number on CALLINGPLAN_06 gives an empty list and returns false. An empty phone list also
        // returns false.
        List<PhoneBean> listGiftPlan = new ArrayList<PhoneBean>();
        for (PhoneBean pb : pbeans) {
            if (pb.status == 0) {
                if (StringUtil.isEmpty(pb.productId)) {
                    continue;
                }

                if (planProductId.equals("ST_AND_IAP_CALLINGPLAN_11")) {
                    listGiftPlan.add(pb);
                } else if (planProductId.equals("ST_AND_IAP_CALLINGPLAN_06") || planProductId.equals("ST_AND_IAP_NEW_CALLINGPLAN_06") || planProductId.equals("ST_AND_IAP_NEW_CALLINGPLAN_06")) {
                    if (pb.productId.equals("ST_AND_IAP_CALLINGPLAN_06") || pb.productId.equals("ST_AND_IAP_NEW_CALLINGPLAN_06") || pb.productId.equals("ST_AND_IAP_CALLINGPLAN_03") || pb.productId.equals("CM_AND_IAP_CALLINGPLAN_01")
                            || pb.productId.equals("ST_AND_IAP_NEW_CALLINGPLAN_01") || pb.productId.equals("ST_AND_IAP_NEW_CALLINGPLAN_06") || pb.productId.equals("ST_AND_IAP_NEW_CALLINGPLAN_01")) {
                        listGiftPlan.add(pb);
                    }
                } else if (planProductId.equals("ST_AND_IAP_CALLINGPLAN_03") || planProductId.equals("CM_AND_IAP_CALLINGPLAN_01") || planProductId.equals("ST_AND_IAP_NEW_CALLINGPLAN_01") || planProductId.equals("ST_AND_IAP_NEW_CALLINGPLAN_01")) {
                    if (pb.limited) {
                        continue;
                    }
                    if (pb.productId.equals("ST_AND_IAP_CALLINGPLAN_03") || pb.productId.equals("CM_AND_IAP_CALLINGPLAN_01") || pb.productId.equals("ST_AND_IAP_NEW_CALLINGPLAN_01") || pb.productId.equals("ST_AND_IAP_CALLINGPLAN_06")
                            || pb.productId.equals("ST_AND_IAP_NEW_CALLINGPLAN_06") || pb.productId.equals("ST_AND_IAP_NEW_CALLINGPLAN_01") || pb.productId.equals("ST_AND_IAP_NEW_CALLINGPLAN_06")) {
                        listGiftPlan.add(pb);
                    }
                }

            }
        }
        if (listGiftPlan.isEmpty()) { //do not show refill to old plan item here if
            // the list is empty
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Code 7 is the refill path, and its success is passed on as RESULT_OK. Code 8 is the
            // new-number path, which closes this screen without setting a result.
            if (requestCode == 7) {
                setResult(RESULT_OK, new Intent());
                finish();
            } else if (requestCode == 8) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.gift_choose_a_new_plan_layout:
                // The coupon id is the fixed string 100000. The gift plan id goes through its
                // string form into an int, so a value beyond int range makes Integer.parseInt
                // throw NumberFormatException.
                String callPlanId = 100000 + "";
                selectNewNumber(callPlanId, Integer.parseInt("" + giftPlanId)); // send the gift plan id
                break;
            case R.id.gift_refill_to_old_plan_layout:
                refillToOldPlan(productId, giftPlanId);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_receive_gift_use_to_select);

        initView();
        initListener();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initListener() {

    }

    public final void initView() {
        titleText = (TextView) findViewById(R.id.tv_receive_gift_title);
    }

    public final void selectNewNumber(String couponId, int callplanId) {
        Intent i = new Intent(this, PrivateSelectPhoneNumberActivity.class);

        i.putExtra("coupon", couponId);
        i.putExtra("callPlanId", callplanId);
        // These extras are copied after coupon and callPlanId, so same-named incoming keys would
        // replace them. gift_show_pretty_number is set afterwards and always keeps its value.
        i.putExtras(getIntent());

        // CALLINGPLAN_11 and the 06 group get the prettyNumber flag; every other product gets an
        // empty string.
        if (productId.equals("ST_AND_IAP_CALLINGPLAN_11") || productId.equals("ST_AND_IAP_CALLINGPLAN_06") || productId.equals("ST_AND_IAP_NEW_CALLINGPLAN_06") || productId.equals("ST_AND_IAP_NEW_CALLINGPLAN_06")) {
            i.putExtra("gift_show_pretty_number", "prettyNumber");
        } else {
            i.putExtra("gift_show_pretty_number", "");
        }

        startActivityForResult(i, 8);
    }

    public final void refillToOldPlan(String refillToOldPlanId, long giftPlanId) {

        // The first argument receives the gift's productId. If it is empty or giftPlanId is not
        // positive, the tap does nothing. The list screen reads productId and packageName from the
        // forwarded extras, and the detail screen later reads giftplanId from them.
        if (!StringUtil.isEmpty(refillToOldPlanId) && giftPlanId > 0) {
            Intent refillToOldPlan = new Intent(this, GiftRefilledToOldPlanActivity.class);
            refillToOldPlan.putExtras(getIntent());
            startActivityForResult(refillToOldPlan, 7);
        }
    }

}
