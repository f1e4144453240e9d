/*
 * Lists the preset entries of one password category for selection and opens the detail screen for
 * the chosen entry. The category comes from the "parentId" extra, with 2 to 7 handled and 2 as the
 * default. populateItems reads the matching string array and splits each entry on "@" into a name
 * and an optional alternate name. It pairs each entry by position with an icon name from a table
 * picked by system language. A tap fills in the item's id, column array and category from the "id"
 * extra, then starts the detail screen with request code 3. A RESULT_OK from that screen is passed
 * back, and this screen finishes after any result.
 */
package ws.cysano.im.ui.passwordmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import app.password.adapter.PasswordSelectAdapter;
import app.util.TelviVexUtils;
import app.util.Logger;

import ws.cysano.im.ui.passwordmanager.bean.PasswordItem;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class PasswordSelectActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    public ListView listView;
    public PasswordSelectAdapter adapter;

    /**
     * Icon resource names keyed by parentId and read by position alongside the matching string
     * array. Each icon array needs at least as many entries as its string array, or populateItems
     * goes out of bounds. The tables differ only for keys 4, 5 and 6.
     */
    public static HashMap<Integer, String[]> chineseIconNames = new HashMap<>();
    public static HashMap<Integer, String[]> englishIconNames = null;

    static {
        chineseIconNames.put(2, new String[]{"password_icon_zhengjiancustom",
                "password_icon_id",
                "password_icon_driver_license",
                "password_icon_passport",
                "password_icon_social",
                "password_icon_greencard",
                "password_icon_insurance",
                "password_icon_membership"});
        chineseIconNames.put(3, new String[]{"password_icon_qianbaocustom",
                "password_icon_credit",
                "password_icon_debit",
                "password_icon_bankaccount",
                "password_icon_securities",
                "password_icon_paypal",
                "password_icon_alipay",
                "password_icon_reward"});
        // The "zh" list for key 4 has 19 icon names, while the other-language list has 18.
        chineseIconNames.put(4, new String[]{"password_icon_zidingyi",
                "password_icon_baidu",
                "password_icon_souhu",
                "password_icon_wangyi",
                "password_icon_sina",
                "password_icon_tianya",
                "password_icon_renren",
                "password_iocn_youku",
                "password_iocn_aiqiyi",
                "password_icon_taobao",
                "password_icon_jingdong",
                "password_icon_yixun",
                "password_icon_suning",
                "password_icon_meituan",
                "password_icon_12306",
                "passwrod_icon_xiecheng",
                "password_icon_yilong",
                "password_icon_qunaer",
                "password_icon_dazhong"});
        chineseIconNames.put(5, new String[]{"password_icon_zhanghaocustom",
                "password_icon_qq",
                "password_icon_weixing",
                "password_icon_skype",
                "password_icon_itunes",
                "password_icon_dropbox",
                "password_icon_computer",
                "password_icon_server",
                "password_icon_internet",
                "password_icon_wireless",
                "password_icon_game"});
        chineseIconNames.put(6, new String[]{"password_icon_ypuxiang_custom",
                "password_icon_qqmail",
                "password_icon_163mail",
                "password_icon_126",
                "password_icon_ypuxiang_corporate"});
        chineseIconNames.put(7, new String[]{"password_icon_qitacustom",
                "password_icon_safety",
                "password_icon_calling",
                "password_icon_software"});

        // Assigned inside the static block after the Chinese table, so the field is null until
        // class initialization reaches this point.
        englishIconNames = new HashMap<>();
        englishIconNames.put(2, new String[]{"password_icon_zhengjiancustom",
                "password_icon_id",
                "password_icon_driver_license",
                "password_icon_passport",
                "password_icon_social",
                "password_icon_greencard",
                "password_icon_insurance",
                "password_icon_membership"});
        englishIconNames.put(3, new String[]{"password_icon_qianbaocustom",
                "password_icon_credit",
                "password_icon_debit",
                "password_icon_bankaccount",
                "password_icon_securities",
                "password_icon_paypal",
                "password_icon_alipay",
                "password_icon_reward"});
        englishIconNames.put(4, new String[]{"password_icon_zidingyi",
                "password_icon_facebook",
                "password_icon_twitter",
                "password_icon_google",
                "password_icon_yahoo",
                "password_icon_linkedin",
                "password_icon_pinterest",
                "password_icon_netflix",
                "password_icon_youtube",
                "password_icon_instagram",
                "password_icon_flickr",
                "password_icon_amazon",
                "password_icon_ebay",
                "password_icon_groupon",
                "password_icon_craigslist",
                "password_icon_priceline",
                "password_icon_expedia",
                "password_icon_yelp"});
        englishIconNames.put(5, new String[]{"password_icon_zhanghaocustom",
                "password_icon_whatsapp",
                "password_icon_line",
                "password_icon_skype",
                "password_icon_itunes",
                "password_icon_dropbox",
                "password_icon_computer",
                "password_icon_server",
                "password_icon_internet",
                "password_icon_wireless",
                "password_icon_game"});
        englishIconNames.put(6, new String[]{"password_icon_ypuxiang_custom",
                "password_icon_gmail",
                "password_icon_hotmail",
                "password_icon_hyahoomail",
                "password_icon_ypuxiang_corporate"});
        englishIconNames.put(7, new String[]{"password_icon_qitacustom",
                "password_icon_safety",
                "password_icon_calling",
                "password_icon_software"});

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_password_select);
        // initViews must run first because setupAdapter attaches the adapter to listView.
        initViews();
        setupAdapter();
        setupItemClick();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful detail result is forwarded. The screen closes in every case, so
        // backing out of the detail screen also leaves this one.
        if (RESULT_OK == resultCode) {
            setResult(resultCode, data);
        }
        finish();
    }

    public final void setupItemClick() {
        listView.setOnItemClickListener(this);
    }

    public final void setupAdapter() {
        adapter = new PasswordSelectAdapter(this);
        listView.setAdapter(adapter);
        populateItems();
    }

    public final void populateItems() {
        // Both extras default to 2 when absent.
        Logger.info("PasswordSelectActivity", " onActivityResult == parentId : "
                + getIntent().getIntExtra("parentId", 2) + " id:" + getIntent().getIntExtra("id", 2));
        String[] items = null;
        // Any other parentId leaves items null, and the method returns with the adapter left
        // unfilled.
        switch (getIntent().getIntExtra("parentId", 2)) {
            case 2:
                items = getResources().getStringArray(R.array.password_idcard);
                break;
            case 3:
                items = getResources().getStringArray(R.array.password_wallet);
                break;
            case 4:
                items = getResources().getStringArray(R.array.password_website);
                break;
            case 5:
                items = getResources().getStringArray(R.array.password_account);
                break;
            case 6:
                items = getResources().getStringArray(R.array.password_email);
                break;
            case 7:
                items = getResources().getStringArray(R.array.password_other);
                break;
            default:
                break;
        }
        if (items == null)
            return;

        String[] icons;
        String language = TelviVexUtils.getSystemLanguage();
        // An exact "zh" match picks the Chinese table; every other language uses the English one.
        if ("zh".equals(language)) {
            icons = chineseIconNames.get(getIntent().getIntExtra("parentId", 2));
        } else {
            icons = englishIconNames.get(getIntent().getIntExtra("parentId", 2));
        }

        ArrayList<PasswordItem> itemContents = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            PasswordItem item = new PasswordItem();
            // Example: "Passport@Other" gives name "Passport" and altName "Other"; an entry with
            // no '@' leaves altName unset.
            String[] values = items[i].split("@");
            item.name = values[0];
            // The icon is taken from the same index as the string entry.
            item.iconName = icons[i];
            if (values.length > 1) {
                item.altName = values[1];
            }
            itemContents.add(item);
        }
        adapter.setItems(itemContents);
    }

    public final void initViews() {
        listView = (ListView) findViewById(R.id.lv_select);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // Closes without setting a result.
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 跳转到详情页
        Intent intent = new Intent(this, PasswordDetalisActivity.class);
        PasswordItem item = adapter.getItem(position);
        // Only the first row swaps in its alternate name. Clearing altName on the adapter's item
        // means a second tap keeps the swapped name.
        if (position == 0 && item.altName != null) {
            item.name = item.altName;
            item.altName = null;
        }
        // Gives the item id -1, the fixed column array and the category from the "id" extra (1
        // when absent) before it is handed to the detail screen with "isEdit" set to true.
        item.id = -1;
        item.columnsArrayId = R.array.password_idcard_other_default;
        item.categoryId = getIntent().getIntExtra("id", 1);
        intent.putExtra("item", item);
        intent.putExtra("isEdit", true);
        startActivityForResult(intent, 3);
    }
}
