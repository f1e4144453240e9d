/*
 * Offers a one-of-three choice between private texting, calling and the vault, and returns that
 * choice to the caller as a result. Clicks on the three rows record a selection from 1 to 3 and
 * redraw the radio icons. The start button then maps the selection to a "switchActivityIndex"
 * extra, stores a setting flag and closes. The back key is swallowed, so leaving the screen goes
 * through the start button once a choice is made.
 */
package ws.cysano.im.ui.guide_page_new;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.guide.ConsentText;
import app.telvivex.db.SettingDatabase;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class GuidePageAllActivity extends BaseActivity implements View.OnClickListener {

    public TextView privateCallText;
    public TextView privateTextText;

    public ImageView textIcon;
    public ImageView callIcon;
    public ImageView vaultIcon;

    public Button startButton;
    /**
     * 0 means nothing chosen yet; 1 is texting, 2 is calling and 3 is the vault.
     */
    public int selectedIndex = 0;    // 记录当前被点击的为哪一个

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guide_page_new_guide_page_0);
        bindViews();

        setDescriptions();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Returning true consumes Back, so the screen cannot be closed before a choice is
            // made.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void setDescriptions() {

        // Both labels get their text from ConsentText instead of fixed resources and are set once,
        // at creation.
        privateCallText.setText(ConsentText.key6792Text(this));
        privateTextText.setText(ConsentText.key6790Text(this));
    }

    public final void bindViews() {
        // Keeps the radio icons and labels for later updates; this must run after setContentView,
        // otherwise every lookup returns null.
        textIcon = (ImageView) findViewById(R.id.text_imageview);
        callIcon = (ImageView) findViewById(R.id.call_imageview);
        vaultIcon = (ImageView) findViewById(R.id.vault_imageview);
        startButton = (Button) findViewById(R.id.start_button);
        privateCallText = (TextView) findViewById(R.id.private_call_textview);
        privateTextText = (TextView) findViewById(R.id.private_text_textview);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
        case R.id.private_texting_linearlayout:
            selectedIndex = 1;
            updateSelection(selectedIndex);
            break;
        case R.id.private_calling_linearlayout:
            selectedIndex = 2;
            updateSelection(selectedIndex);
            break;
        case R.id.private_vault_linearlayout:
            selectedIndex = 3;
            updateSelection(selectedIndex);
            break;
        case R.id.start_button:
            /*
             * 如果选择的索引大于0才能添加选择完成，否则直接跳过。
             */
            if (selectedIndex > 0) {
                finishWithSelection();
            }
            break;
        default:
            break;

        }
    }

    public final void finishWithSelection() {

        Intent intent = new Intent();

        // Selection 1 becomes 0, 2 becomes 1 and 3 stays 3, so the value 2 is never sent. For
        // example, choosing the vault row returns switchActivityIndex 3 with RESULT_OK.
        if (1 == selectedIndex) {
            intent.putExtra("switchActivityIndex", 0);
            setResult(Activity.RESULT_OK, intent);
        } else if (2 == selectedIndex) {
            intent.putExtra("switchActivityIndex", 1);
            setResult(Activity.RESULT_OK, intent);
        } else if (3 == selectedIndex) {
            intent.putExtra("switchActivityIndex", 3);
            setResult(Activity.RESULT_OK, intent);
        }
        // Saved whichever branch ran, before finish hands the result back to the caller.
        SettingDatabase.saveSetting("show3ItemDialogAfterSigin",
                true, this);
        finish();
    }

    /**
     *  设置页面上各个控件的状态
     * @param index :texting、calling还是vault
     */
    public final void updateSelection(int index) {

        /*
         * 设置按钮的颜色。
         */
         startButton.setBackgroundResource(R.drawable.large_blue_btn);

        /*
         * 只选中一个选项。
         */
        if (1 == index) {
            // Any index other than 1 or 2 falls through to the vault case below.
            textIcon.setBackgroundResource(R.drawable.icon_radio_s);
            callIcon.setBackgroundResource(R.drawable.icon_radio);
            vaultIcon.setBackgroundResource(R.drawable.icon_radio);
        } else if (2 == index) {
            textIcon.setBackgroundResource(R.drawable.icon_radio);
            callIcon.setBackgroundResource(R.drawable.icon_radio_s);
            vaultIcon.setBackgroundResource(R.drawable.icon_radio);
        } else {
            textIcon.setBackgroundResource(R.drawable.icon_radio);
            callIcon.setBackgroundResource(R.drawable.icon_radio);
            vaultIcon.setBackgroundResource(R.drawable.icon_radio_s);
        }
    }
}
