/*
 * Lets the user choose between getting a private number and adding a friend, then closes once the
 * chosen screen reports success. Both choices start their screen with request code 0, and
 * onActivityResult passes a RESULT_OK back to this screen's own caller and finishes. The
 * private-number path is gated by the gift trial state and records a guide source and an analytics
 * event before it launches.
 */
package ws.cysano.im.ui.guide_page_new;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.analytics.GaReporter;
import app.telvivex.dial.GiftTrialManager;
import app.core.account.AccountConstants;
import app.util.Logger;

import ws.cysano.im.ui.friends.AddFriendActivity;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class GuidePageChooseContactsActivity extends BaseActivity implements View.OnClickListener {

    public TextView contacts11Text;
    public TextView contacts21Text;
    public RelativeLayout contacts1Layout;
    public RelativeLayout contacts2Layout;
    public Button topLeftButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题 栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guide_page_choose_2_to_1);
        bindViews();
        initData();

    }

    public final void bindViews() {

        topLeftButton = (Button) findViewById(R.id.choose_contacts_top_left_btn);
        topLeftButton.setOnClickListener(this);
        contacts1Layout = (RelativeLayout) findViewById(R.id.choose_contacts_1_relativelayout);
        contacts1Layout.setOnClickListener(this);
        contacts2Layout = (RelativeLayout) findViewById(R.id.choose_contacts_2_relativelayout);
        contacts2Layout.setOnClickListener(this);
        contacts11Text = (TextView) findViewById(R.id.choose_contacts_11_textview);
        contacts21Text = (TextView) findViewById(R.id.choose_contacts_21_textview);
        //添加下划线
        contacts11Text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        //抗锯齿
        contacts11Text.getPaint().setAntiAlias(true);
        // setFlags replaces the whole flag set, so anti-aliasing must be turned back on after the
        // underline is set, as is done for the first label.
        contacts21Text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        contacts21Text.getPaint().setAntiAlias(true);
    }

    public final void initData() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 请求码为0且结果为OK时，返回OK并关闭本页
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // Both child screens use code 0, so success from either one also closes this chooser
            // and reports OK upward.
            setResult(Activity.RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        //左上角返回
        case R.id.choose_contacts_top_left_btn:
            this.finish();
            break;
        //去获取私密号码
        case R.id.choose_contacts_1_relativelayout:

            //检查禮品狀態
            if (!GiftTrialManager.getInstance().checkState()) {
                // When the trial check fails, the user sees the Key_7000 message and nothing is
                // started or recorded.
                Logger.info("GuidePageChooseContactsActivity", "can not enter TelviVex");
                // 不可进入时提示
                Toast.makeText(this,
                        this.getString(R.string.Key_7000), Toast.LENGTH_SHORT).show();
                return;
            }
            // This is static shared state, assigned before the launch so it holds this entry
            // point's source while the number screen runs.
            AccountConstants.guideSource = AccountConstants.privateCallSource;
            GaReporter.logEventIfNotNull(this, "Private Number",
                    "Compose获取号码", null, 0L);

            intent = new Intent();
            intent.setClass(this, PrivatePhoneNumberManagerActivity.class);
            this.startActivityForResult(intent, 0);
            break;
        //去新建朋友
        case R.id.choose_contacts_2_relativelayout:

            //跳转到新建朋友界面
            intent = new Intent();
            intent.setClass(this, AddFriendActivity.class);
            // Same request code as the number screen, so an OK result from either child is handled
            // the same way.
            this.startActivityForResult(intent, 0);
            break;
        default:
            break;
        }
    }
}
