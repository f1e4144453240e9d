/*
 * Offers two entry rows for starting a chat: one opens the add-friend guide for a result, the
 * other opens GuidePageTelviVexActivity. When the add-friend guide returns RESULT_OK, this screen
 * passes RESULT_OK to its own caller, opens the friend-request guide if requests are pending, and
 * closes. The back button is made visible only when the launching intent sets showBackBtn.
 */
package ws.cysano.im.ui.chat.nativechat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import app.analytics.ActivityTracker;
import app.core.AppState;
import app.group.session.MessageRecord;
import app.core.AlertHelper;
import app.ui.dialog2.CustomDialog;
import app.util.TelviVexUtils;

import ws.cysano.im.ui.guide_page.GuidePageAddCysaNoFriendActivity;
import ws.cysano.im.ui.guide_page.GuidePageFriendRequestActivity;
import ws.cysano.im.ui.guide_page.GuidePageTelviVexActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class ChooseContactsActivity extends BaseActivity implements
        View.OnClickListener {
    public RelativeLayout contact14Layout, contact24Layout;
    public Button topLeftButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chat_choose_contacts);
        bindViews();
        updateBackButton();
    }

    public final void bindViews() {
        this.topLeftButton = (Button) findViewById(R.id.choose_contacts_top_left_btn);
        topLeftButton.setOnClickListener(this);

        this.contact14Layout = (RelativeLayout) findViewById(R.id.choose_contacts_14_relativeLayout);
        contact14Layout.setOnClickListener(this);

        this.contact24Layout = (RelativeLayout) findViewById(R.id.choose_contacts_24_relativeLayout);
        contact24Layout.setOnClickListener(this);
    }

    public final void updateBackButton() {
        Intent intent = this.getIntent();
        // Only ever shows the button; when the extra is missing or false the layout's own
        // visibility is kept.
        if (intent.getBooleanExtra("showBackBtn", false)) {
            this.topLeftButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.choose_contacts_top_left_btn) {
            finish();
        } else if (id == R.id.choose_contacts_14_relativeLayout) {
            Intent guideIntent = new Intent();
            guideIntent.setClass(ChooseContactsActivity.this,
                    GuidePageAddCysaNoFriendActivity.class);
            // Request code 0 is the one onActivityResult checks for.
            startActivityForResult(guideIntent, 0);

        } else if (id == R.id.choose_contacts_24_relativeLayout) {
            // The page prefix is set before the guide page may open, even when the check below
            // shows the error dialog instead.
            ActivityTracker.setPagePrefix("ppnBuy_from_chat_compose_gp");
            openTelviVexPage();
        }
    }

    public final void openTelviVexPage() {
        // With isBusy false a network-error dialog is shown instead; with it true the guide page
        // still stays closed when TelviVexUtils reports the feature disabled.
        if(AppState.current().isBusy){
            if (!TelviVexUtils.isFeatureDisabled(this)) {
                Intent intent = new Intent(this, GuidePageTelviVexActivity.class);
                // Sets the backBtn extra, a different key from the showBackBtn extra this screen
                // reads.
                intent.putExtra("backBtn",true);
                startActivity(intent);
            }
        }else {
            CustomDialog dialog = new CustomDialog(this);
            dialog.setTitle(R.string.net_error_title);
            dialog.showMessageResource(R.string.net_error2);
            dialog.setPositiveButton(R.string.ok, null);
            dialog.show();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == RESULT_OK) {

            setResult(RESULT_OK);
            ArrayList<MessageRecord> messageList = AlertHelper
                    .getPendingRequests();
            // The friend-request guide opens only if AlertHelper holds at least one pending
            // request; either way this screen finishes.
            if (messageList != null && messageList.size() > 0) {
                Intent intent = new Intent(ChooseContactsActivity.this,
                        GuidePageFriendRequestActivity.class);
                intent.putExtra("showBackBtn", true);
                startActivity(intent);
            }
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
