/*
 * Shows a standalone page that offers a private phone number, with texts from ConsentText, a
 * select button and a Back button. The select action checks the gift trial state, records a guide
 * source based on the "from" extra, logs an analytics event and opens the private number manager,
 * finishing this page straight away. Back simply finishes the page.
 */
package ws.cysano.im.ui.guide_page_new;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import app.analytics.GaReporter;
import app.guide.ConsentText;
import app.core.account.AccountConstants;
import app.telvivex.db.SettingDatabase;
import app.telvivex.dial.GiftTrialManager;
import app.util.DateTextUtil;
import app.util.Logger;

import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class GuidePageNewTelviVexActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Value of the "from" extra; it is null when the caller sent none.
     */
    public String fromSource;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guide_page_new_text_3_views_3_us);
        // The layout is also a page of the chat guide, whose activity has no onClick: Back shows here only.
        findViewById(R.id.choose_contacts_top_left_btn).setVisibility(View.VISIBLE);
        bindTextViews();
        // Runs in onCreate, so fromSource is already set by the time onClick reads it.
        readFromExtra();
    }

    // 绑定UI控件
    public final void bindTextViews() {
        final TextView anonymousText = (TextView) findViewById(R.id.private_text_annoymous_tv);
        anonymousText.setText(ConsentText.key6815Text(this));
        final TextView connectionText = (TextView) findViewById(R.id.private_text_connection_tv);
        connectionText.setText(ConsentText.key6816Text(this));
    }

    public final void readFromExtra() {
        Intent intent = getIntent();
        fromSource = intent.getStringExtra("from");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 请求码为0且结果为OK时，返回OK并关闭本页
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        // 获取私密号码
        case R.id.select_phone_number_button:
            // 检查禮品狀態
            if (!GiftTrialManager.getInstance().checkState()) {
                // A failed trial check shows the Key_7000 toast and returns before any source,
                // setting or analytics change is made.
                Logger.info("GuidePageNewTelviVexActivity", "can not enter TelviVex");
                // 不可进入时提示
                Toast.makeText(this,
                        this.getString(R.string.Key_7000), Toast.LENGTH_SHORT).show();
                return;
            }

            // An empty or missing source selects fromEmptyPhoneSource and saves the emptyFromKey
            // flag; any other value selects fromPhoneSource and saves no flag.
            if (DateTextUtil.isEmpty(fromSource)) {
                AccountConstants.guideSource = AccountConstants.fromEmptyPhoneSource;
                SettingDatabase.saveSetting(AccountConstants.emptyFromKey, true, this);
            } else {
                AccountConstants.guideSource = AccountConstants.fromPhoneSource;
            }
            GaReporter.logEventIfNotNull(this, "Private Number",
                    "点击私密号码行事件(更多)-引导", null, 0L);

            intent = new Intent();
            intent.setClass(this, PrivatePhoneNumberManagerActivity.class);
            this.startActivityForResult(intent, 0);
            // Finishing right after the launch takes this page off the back stack, so Back from
            // the number manager does not return here.
            this.finish();
            break;
        case R.id.choose_contacts_top_left_btn:
            this.finish();
            break;
        default:
            break;
        }
    }
}
