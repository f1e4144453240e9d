/*
 * Shows the user's own public id together with pending friend requests. A list footer leads to
 * adding a friend or to the private number screens. The request list and id are reloaded from
 * AlertHelper and AppState on every onResume, so requests that arrived while another screen was in
 * front appear. A FriendAgreeReceiver is registered in onCreate for the guide page friend-agree
 * broadcast and unregistered in onDestroy. initViews has to run before loadFriendRequests, because
 * the latter writes into the views it finds.
 */
package ws.cysano.im.ui.guide_page;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.telvivex.db.TelviVexTableOperation;
import app.profile.UserProfile;
import app.group.session.MessageRecord;
import app.core.AppState;
import app.ui.dialog2.CustomDialog;
import app.guide2.FriendAgreeReceiver;
import app.guide2.CopyIdClickListener;
import app.guide2.FriendRequestAdapter;
import app.util.TelviVexUtils;
import app.core.AlertHelper;

import ws.cysano.im.ui.telvivex.PrivateGetAPhoneNumberActivity;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class GuidePageFriendRequestActivity extends BaseActivity implements View.OnClickListener {

    public View friendRequestFooterView;
    public UserProfile myContact;
    public AppState userManager;

    public TextView myIdTextView;
    public ListView friendListView;
    public Button topLeftButton;
    public ArrayList<MessageRecord> friendRequests = null;
    /**
     * Built once per activity instance; registerReceiver and unregisterReceiver must be given this
     * same object.
     */
    public BroadcastReceiver friendAgreeReceiver = new FriendAgreeReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning early also skips receiver registration, so onDestroy's unregister call can
        // meet a receiver that was never registered.
        if (!super.isAppReady()) {
            return;
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guide_page_friend_request);
        initViews();
        registerAgreeReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadFriendRequests();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the exception is swallowed so onDestroy still completes.
        try {
            unregisterReceiver(friendAgreeReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    public final void loadFriendRequests() {
        userManager = AppState.getInstance();
        // Without an app state instance there is no account to show, so the screen closes.
        if (userManager == null) {
            finish();
            return;
        }

        // The back button stays as the layout defines it unless the caller passes showBackBtn
        // true; this method never hides it again.
        boolean isShowBackBtn = getIntent().getBooleanExtra("showBackBtn", false);

        if (isShowBackBtn) {
            topLeftButton.setVisibility(View.VISIBLE);
        }

        myContact = userManager.getAccount();
        friendRequests = AlertHelper.getFriendRequests();
        if (myContact != null) {
            // The label is the localized prefix followed directly by the public id, with no
            // separator added here.
            myIdTextView.setText(this.getString(R.string.Key_6527_urid) + myContact.publicUserId);
        }

        // A fresh adapter is set on every resume, replacing the previous one instead of updating
        // it.
        FriendRequestAdapter adapter = new FriendRequestAdapter(friendRequests, this);
        friendListView.setAdapter(adapter);
        friendListView.setDivider(null);


        // Checking the footer count stops repeated onResume calls from adding a second footer.
        if (friendListView.getFooterViewsCount() == 0) {
            friendRequestFooterView = getLayoutInflater().inflate(R.layout.guide_page_friend_request_listview_footer,
                    null);
            friendRequestFooterView.findViewById(R.id.friend_request_add_friend_btn)
                    .setOnClickListener(this);
            friendRequestFooterView.findViewById(R.id.friend_request_footer_private_number_textview)
                    .setOnClickListener(this);
            friendListView.addFooterView(friendRequestFooterView);
        }
    }


    public final void initViews() {
        myIdTextView = (TextView) findViewById(R.id.friend_request_me_id_textview);
        friendListView = (ListView) findViewById(R.id.friend_request_listview);
        topLeftButton = (Button) findViewById(R.id.friend_request_top_left_btn);
        topLeftButton.setOnClickListener(this);

        // The copy button may be absent from the layout, so it is null-checked before its listener
        // is set.
        View double_listview = findViewById(R.id.friend_request_copy_btn);
        if (null != double_listview) {
            double_listview.setOnClickListener(this);
        }
    }

    public final void registerAgreeReceiver() {
        IntentFilter intentFilter = new IntentFilter("action_guide_page_receive_friend_agree_request");
        registerReceiver(friendAgreeReceiver, intentFilter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.friend_request_add_friend_btn:
                Intent intent = new Intent();
                intent.setClass(this, GuidePageAddCysaNoFriendActivity.class);
                startActivity(intent);
                break;

            case R.id.friend_request_top_left_btn:
                finish();
                break;

            case R.id.friend_request_copy_btn: {
                CustomDialog copyIdDialog = new CustomDialog(this);
                copyIdDialog.setTitle(R.string.Key_6523_copy_id1);
                copyIdDialog.showMessageResource(R.string.Key_6525_copy_id2);
                copyIdDialog.showSingleButton(R.string.password_confirm, new CopyIdClickListener(this));
                copyIdDialog.show();
                break;
            }

            case R.id.friend_request_footer_private_number_textview: {
                // When the feature is open, the user goes straight to getting a number. Otherwise
                // the manager screen opens, except when the user has no active number and the
                // feature is disabled.
                if (AlertHelper.isTelviVexOpened()) {
                    Intent getNumberIntent = new Intent();
                    getNumberIntent.setClass(this, PrivateGetAPhoneNumberActivity.class);
                    startActivity(getNumberIntent);
                } else {
                    // The current user id is converted to a string to match the table lookup's
                    // parameter.
                    boolean hasActivePhone = TelviVexTableOperation.hasActivePhoneNumber(String.valueOf(AppState.getInstance().getUserId()));
                    if (!hasActivePhone && TelviVexUtils.isFeatureDisabled(this)) {
                        return;
                    }
                    Intent managerIntent = new Intent(this, PrivatePhoneNumberManagerActivity.class);
                    startActivity(managerIntent);
                }
                break;
            }

            default:
                break;
        }
    }
}
