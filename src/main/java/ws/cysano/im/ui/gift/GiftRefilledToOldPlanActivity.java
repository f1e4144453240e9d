/*
 * Lists the signed-in user's phone numbers that a received gift plan can be refilled onto, and
 * opens the refill detail screen for the tapped number. onCreate builds the list view and adapter
 * and attaches the item listener. It then filters the numbers stored for the current user by the
 * gift's productId extra and hands the result to the adapter. A tap forwards the chosen number,
 * its planId and all incoming extras to the detail screen under request code 7. A RESULT_OK reply
 * from that screen is passed up to this screen's caller before it closes.
 */
package ws.cysano.im.ui.gift;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import lib.app.core.db.PhoneNumberTable;
import lib.app.core.model.UserSession;
import lib.app.core.ui.dialog.CommonDialog;
import lib.app.core.ui.phone.adapter.PhoneListAdapter;
import lib.app.core.util.LogUtil;
import app.util.StringUtil;

import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.telvivex.BasePrivateActivity;
import ws.cysano.sentry.R;

public class GiftRefilledToOldPlanActivity extends BasePrivateActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static String TAG = "GiftRefilledToOldPlanActivity";
    public ListView listView;
    public PhoneListAdapter adapter;
    /**
     * Both strings are replaced in initData by the intent extras, which are null when those extras
     * are absent.
     */
    public String productId = "";
    public String packageName = "";

    private void initData() {
        productId = getIntent().getStringExtra("productId");
        packageName = getIntent().getStringExtra("packageName");
        LogUtil.info(TAG, "receiveProductId:" + productId + ", receiveProductName:" + packageName);

        UserSession bean = UserSession.getInstance();
        List<PhoneBean> phoneList = PhoneNumberTable.getPhoneList(String.valueOf(bean.getUserId()));
        List<PhoneBean> list = new ArrayList<>();

        // keep only the numbers whose current plan can take the received gift plan
        for (PhoneBean pb : phoneList) {
            // Only numbers with status 0 and a non-empty productId are considered. A
            // CALLINGPLAN_11 gift accepts each of them. A gift in the 06 group accepts a number on
            // any of the listed 06, 03 or 01 products. A gift in the 03/01 group accepts the same
            // set but skips numbers flagged limited. Example: for gift ST_AND_IAP_CALLINGPLAN_03,
            // a number on ST_AND_IAP_CALLINGPLAN_06 is kept unless pb.limited is true. A gift
            // productId outside these groups leaves the list empty.
            if (pb.status == 0) {
                if (StringUtil.isEmpty(pb.productId)) {
                    continue;
                }

                if (productId.equals("ST_AND_IAP_CALLINGPLAN_11")) {
                    list.add(pb);
                } else if (productId.equals("ST_AND_IAP_CALLINGPLAN_06") || productId.equals("ST_AND_IAP_NEW_CALLINGPLAN_06") || productId.equals("ST_AND_IAP_NEW_CALLINGPLAN_06")) {
                    if (pb.productId.equals("ST_AND_IAP_CALLINGPLAN_06") || pb.productId.equals("ST_AND_IAP_NEW_CALLINGPLAN_06") || pb.productId.equals("ST_AND_IAP_CALLINGPLAN_03") || pb.productId.equals("CM_AND_IAP_CALLINGPLAN_01")
                            || pb.productId.equals("ST_AND_IAP_NEW_CALLINGPLAN_01") || pb.productId.equals("ST_AND_IAP_NEW_CALLINGPLAN_06") || pb.productId.equals("ST_AND_IAP_NEW_CALLINGPLAN_01")) {
                        list.add(pb);
                    }
                } else if (productId.equals("ST_AND_IAP_CALLINGPLAN_03") || productId.equals("CM_AND_IAP_CALLINGPLAN_01") || productId.equals("ST_AND_IAP_NEW_CALLINGPLAN_01") || productId.equals("ST_AND_IAP_NEW_CALLINGPLAN_01")) {
                    if (pb.limited) {
                        continue;
                    }
                    if (pb.productId.equals("ST_AND_IAP_CALLINGPLAN_03") || pb.productId.equals("CM_AND_IAP_CALLINGPLAN_01") || pb.productId.equals("ST_AND_IAP_NEW_CALLINGPLAN_01") || pb.productId.equals("ST_AND_IAP_CALLINGPLAN_06")
                            || pb.productId.equals("ST_AND_IAP_NEW_CALLINGPLAN_06") || pb.productId.equals("ST_AND_IAP_NEW_CALLINGPLAN_01") || pb.productId.equals("ST_AND_IAP_NEW_CALLINGPLAN_06")) {
                        list.add(pb);
                    }
                }
            }
        }

        // setData needs the adapter created in initView, which is why onCreate calls initView
        // before initData.
        adapter.setData(list);
    }

    private void initListener() {
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 7 is the detail screen. Its RESULT_OK is forwarded with an empty intent, so
        // ReceiveGiftUseToSelectActivity also reports success and closes.
        if (resultCode == RESULT_OK) {
            if (requestCode == 7) {
                setResult(RESULT_OK, new Intent());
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
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_gift_refill_to_old_plan);

        initView();
        initListener();
        initData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a network connection, only an error dialog is shown and nothing is launched.
        if (UserSession.getInstance().networkConnected) {
            PhoneBean bean = adapter.getItem(position);

            Intent intent = new Intent(this, GiftRefilledToOldPlanDetailActivity.class);
            intent.putExtra("phone_number", bean.phoneNumber);
            // planId is turned into a long through its string form, so the detail screen can read
            // it with getLongExtra as its old plan id.
            intent.putExtra("planId", Long.parseLong("" + bean.planId));
            // Incoming extras such as productId, packageName and giftplanId are copied after the
            // two above. A same-named key in the incoming intent would therefore replace them.
            intent.putExtras(getIntent());
            startActivityForResult(intent, 7);
        } else {
            CommonDialog di = new CommonDialog(this);
            di.setTitle(R.string.net_error_title);
            di.setMessage(R.string.net_error2);
            di.setPositiveButton(R.string.ok, null);
            di.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void initView() {
        listView = (ListView) findViewById(R.id.choose_old_plan_to_refill_to_use_listview);

        adapter = new PhoneListAdapter(this);
        listView.setAdapter(adapter);
    }

}
