/*
 * Shows the pending join requests for one circle, whose id comes from the launching intent, and
 * lets the user accept one, open its details or clear them all. Requests are read from
 * FriendRelationDao into the requests list and handed to GroupRequestAdapter; loadRequests
 * refreshes both, and finishIfRequestsEmpty closes the screen once that list is empty. The
 * handler, the broadcast receiver and the clear-dialog listener are built around this activity,
 * and the static methods forward to its reload, dismiss and close steps. The Jucore callback is
 * registered on resume and removed on pause.
 */
package ws.cysano.im.ui.group;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.R;

import java.util.ArrayList;

import app.telvivex.db.FriendRelationDao;
import app.group.CmdMessageHandler;
import app.group.GroupRequestInfo;
import app.ui.dialog2.CustomDialog;
import app.group.callbacks.GroupRequestReceiver;
import app.group.callbacks.GroupRequestHandler;
import app.group.callbacks.GroupRequestClickListener;
import app.contacts.picker.GroupRequestAdapter;
import app.util.DateTextUtil;
import app.util.LoadingDialog;
import app.crypto.AesRsaCrypto;
import app.broadcast.BroadcastActions;
import app.group.GroupManager;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstanceBase;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.StretchListView;

/**
 * Group request activity.
 */
public class GroupRequestActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    public Button backButton;
    public TextView clearButton;
    public StretchListView requestListView;
    public RelativeLayout topLayoutRight;

    public LoadingDialog loadingDialog = null;
    /**
     * Circle whose requests are shown; it stays 0 when the launching intent has no "circleID"
     * extra.
     */
    public long circleId = 0;
    public GroupRequestAdapter adapter;
    /**
     * Result of the last loadRequests call; when it is null, both the adapter refresh and the
     * close check leave things as they are.
     */
    public ArrayList<GroupRequestInfo> requests;
    public Jucore jucore;
    public IClientInstanceBase clientInstance;
    public MyClientInstCallback clientCallback;

    public final int codeNone = 0;
    public final int codeOne = 1;
    public final int codeTwo = 2;
    public final int codeThree = 3;
    public final int codeFour = 4;
    public final int codeSix = 6;
    public final int codeSeven = 7;
    /**
     * Request code for the details screen; onActivityResult reloads only for this code.
     */
    public final int codeEight = 8;

    /**
     * Both are built with this activity during field initialization, before onCreate runs, so they
     * already exist when initData and registerReceivers use them.
     */
    public Handler handler = new GroupRequestHandler(this);
    public BroadcastReceiver receiver = new GroupRequestReceiver(this);

    public static void refreshRequests(GroupRequestActivity activity) {
        activity.loadRequests();
    }

    public static void hideLoadingDialog(GroupRequestActivity activity) {
        activity.dismissLoadingDialog();
    }

    public static void closeIfNoRequests(GroupRequestActivity activity) {
        activity.finishIfRequestsEmpty();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ws.cysano.sentry.R.layout.group_request);

        // findViews must run first: initData sets the adapter on the list and loadRequests toggles
        // topLayoutRight, and both views are null until they are found.
        findViews();
        initData();
        bindListeners();
        registerReceivers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            // One call removes the receiver from both filters it was registered with in
            // registerReceivers.
            unregisterReceiver(receiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attaching the handler and callback on every resume pairs with the unregister in onPause,
        // so Jucore events reach this screen only while it is in front.
        clientCallback.registHandler(handler);
        jucore.registInstCallback(clientCallback);
    }

    @Override
    public void onPause() {
        super.onPause();
        jucore.unRegistInstCallback();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
        // The item comes from the adapter, so the position maps to the request list as last set by
        // loadRequests.
        GroupRequestInfo request = (GroupRequestInfo) arg0.getItemAtPosition(arg2);
        Intent intent = new Intent(GroupRequestActivity.this, GroupRecommendInfoActivity.class);
        intent.putExtra("recommendID", request.recommendId);
        intent.putExtra("photoID", request.photoId);
        // Launching with codeEight lets onActivityResult reload the list when the details screen
        // returns RESULT_OK.
        startActivityForResult(intent, codeEight);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
        case ws.cysano.sentry.R.id.group_back_button:
            onBackPressed();
            break;
        case R.id.add:
            // The tapped view's tag holds the request; a view without a tag does nothing and shows
            // no loading dialog.
            GroupRequestInfo request = (GroupRequestInfo) v.getTag();

            if (request != null) {
                // The dialog cannot be cancelled by the user (see findViews), so it stays up until
                // dismissLoadingDialog runs.
                showLoadingDialog();
                handleRequest(request);
            }

            break;
        case ws.cysano.sentry.R.id.clear:
        // The clear label and the right-hand top area open the same confirmation.
        case ws.cysano.sentry.R.id.top_layout_right:
            showClearDialog();
            break;
        default:
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == codeEight) {
                // The reload must come before the empty check, because finishIfRequestsEmpty looks
                // only at the list this reload produced.
                loadRequests();
                finishIfRequestsEmpty();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Every way out of this screen reports RESULT_OK to the caller.
        setResult(RESULT_OK);
        finish();
    }

    public final void loadRequests() {
        requests = FriendRelationDao.getRequests(circleId, this);

        if (requests != null) {
            // A non-empty list is marked read, shown, and the clear area appears; an empty list
            // clears the adapter and hides the area; a null result changes nothing, so the
            // previous rows stay on screen.
            if (!requests.isEmpty()) {
                FriendRelationDao.markRequestsRead(circleId, this);
                GroupRequestActivity.this.adapter.setItems(requests);

                topLayoutRight.setVisibility(View.VISIBLE);
            } else {
                GroupRequestActivity.this.adapter.clearItems();
                topLayoutRight.setVisibility(View.GONE);
            }
        }
    }

    public final void finishIfRequestsEmpty() {
        // A null list keeps the screen open; only an empty list closes it, through onBackPressed
        // so the caller still gets RESULT_OK.
        if (requests != null) {
            if (requests.isEmpty()) {
                onBackPressed();
            }
        }
    }

    public final void dismissLoadingDialog() {
        // Each guard makes a repeated or late call harmless: a hidden dialog or a finishing
        // activity is left alone.
        if ((loadingDialog != null) && loadingDialog.isShowing() && (isFinishing() == false)) {
            loadingDialog.dismiss();
        }
    }

    public final void initData() {
        jucore = Jucore.getInstance();
        clientInstance = jucore.getClientInstance();
        clientCallback = new MyClientInstCallback(this);
        // The handler is attached here and again in onResume, which always follows onCreate, so
        // the second call repeats this one.
        clientCallback.registHandler(handler);

        Intent intent = getIntent();

        circleId = intent.getLongExtra("circleID", 0);
        adapter = new GroupRequestAdapter(this, this);
        requestListView.setAdapter(adapter);
        requestListView.setDivider(null);
        loadRequests();
    }

    public final void bindListeners() {
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        requestListView.setOnItemClickListener(this);
    }

    public final void findViews() {
        backButton = (Button) findViewById(ws.cysano.sentry.R.id.group_back_button);
        clearButton = (TextView) findViewById(ws.cysano.sentry.R.id.clear);
        topLayoutRight = (RelativeLayout) findViewById(ws.cysano.sentry.R.id.top_layout_right);
        requestListView = (StretchListView) findViewById(ws.cysano.sentry.R.id.group_request_list);
        loadingDialog = new LoadingDialog(this);

        // The back key and outside touches cannot close it, so it stays up while a request is
        // being handled.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    public final void registerReceivers() {
        IntentFilter filter = new IntentFilter(BroadcastActions.actionCircleRecommendDownload);
        IntentFilter filter2 = new IntentFilter(BroadcastActions.actionCircleRecommendDone);

        // The same receiver is registered twice, once per action, so it receives both the download
        // and the done broadcasts.
        registerReceiver(receiver, filter);
        registerReceiver(receiver, filter2);
    }

    public final void showClearDialog() {
        // No dialog is built for an activity that is already finishing.
        if (isFinishing()) {
            return;
        }

        CustomDialog dialog = new CustomDialog(this);

        dialog.setTitle(ws.cysano.sentry.R.string.warning);
        dialog.showMessageResource(ws.cysano.sentry.R.string.Key_6047_clear_all_requests);
        // The positive button runs GroupRequestClickListener with this activity; the negative
        // button gets no listener of its own.
        dialog.setPositiveButton(ws.cysano.sentry.R.string.main_sure, new GroupRequestClickListener(this));
        dialog.setNegativeButton(ws.cysano.sentry.R.string.main_cancle, null);
        dialog.show();
    }

    public final void showLoadingDialog() {
        // The guards keep a second tap from showing the dialog twice and skip showing it while the
        // activity finishes.
        if ((loadingDialog != null) && (loadingDialog.isShowing() == false) && (isFinishing() == false)) {
            loadingDialog.show();
        }
    }

    public final void handleRequest(GroupRequestInfo request) {
        AesRsaCrypto rsaCrypto = new AesRsaCrypto();
        // The stored key string for the requester's user id decides which path follows.
        String friendKeyString = rsaCrypto.getFriendKeyString(request.userId);

        // With a key string present, a request command goes out by phone and user id; with an
        // empty one the request is marked STATE_ACCEPTED, saved, and the member status is sent for
        // its circle.
        if (!DateTextUtil.isEmpty(friendKeyString)) {
            CmdMessageHandler.sendRequest(request.phone, request.userId, this);
        } else {
            // The status is set before updateRequest, so the saved row and the request passed to
            // sendMemberStatus carry the same status.
            request.status = GroupRequestInfo.STATE_ACCEPTED;
            FriendRelationDao.updateRequest(request, this);
            GroupManager.sendMemberStatus(request.circleId, request);
        }
    }
}
