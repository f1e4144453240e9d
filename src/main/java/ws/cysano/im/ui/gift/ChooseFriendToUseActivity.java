/*
 * Shows the user's friends in a list so one can be picked as the receiver of a gifted premium
 * purchase, then walks through checking for an earlier gift, querying the server and starting a
 * payment screen. The activity's state is shared between its UI callbacks, the registered
 * ChooseFriendReceiver and the static helper methods: selectedUserId, price, creditCardDiscount
 * and orderTask. onCreate must run initListView, then setupViews, then loadFriendData, because
 * each step uses a field the one before it sets. A tap on a friend runs checkGiftReceipt and then
 * onPurchaseQuery; payment goes through showPayDialog, and results from the card screen come back
 * in onActivityResult under request code 101.
 */
package ws.cysano.im.ui.gift;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.db.PurchaseTable;
import app.core.AppState;
import app.model.net.ActivityContextHolder;
import app.premium.DownloadInfo;
import app.premium.PremiumFeatureNames;
import app.group.session.FriendManager;
import app.model.store.CouponItem;
import app.model.store.PaymentMethodDialog;
import app.ui.callback.GuideStepCallback;
import chat.gift.GiftMessageSender;
import app.ui.dialog2.CustomDialog;
import app.gift.receiver.ChooseFriendReceiver;
import app.ui.choosefriend.FriendListAdapter;
import app.telvivex.ui.DialerStateHandler;
import app.util.ClickGuard;
import app.util.FileUtils;
import app.util.Logger;
import app.util.TelviVexUtils;
import app.util.ToastUtil;
import app.util.StringUtil;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.purchase.PayMainActivity;
import ws.cysano.im.telvivex.bean.CodeBean;
import ws.cysano.im.ui.telvivex.BasePrivateActivity;
import ws.cysano.im.ui.purchase.BrainTreePurchaseActivity;
import ws.cysano.sentry.R;

public class ChooseFriendToUseActivity extends BasePrivateActivity implements View.OnClickListener, AdapterView.OnItemClickListener, GuideStepCallback {
    public ListView friendListView;
    public FriendManager currentUser;
    /**
     * Starts empty and is replaced by loadFriendData with the ids that
     * TelviVexTableOperation.queryNotValidTradeNos returns for the current user.
     */
    public List<Long> friendIds = new ArrayList<Long>();
    public FriendListAdapter friendAdapter;
    /**
     * Stays empty until a friend is tapped; onPurchaseQuery parses it with Long.parseLong, so it
     * must hold a numeric id by the time case 0 runs.
     */
    public String selectedUserId = "";
    public MyClientInstCallback clientCallback;
    /**
     * Rebuilt on every showPayDialog call and registered with clientCallback there.
     */
    public DialerStateHandler orderTask;
    /**
     * Set from the advan_ver_price string in showAdvancePrice and replaceable later through
     * setPrice.
     */
    public String price = "";
    public CouponItem creditCardDiscount;
    /**
     * Built with this activity, registered in setupViews for four actions and unregistered in
     * onDestroy, so it is live for the whole activity lifetime.
     */
    public BroadcastReceiver receiver = new ChooseFriendReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_choose_friend_to_use);
        // The order matters: initListView sets friendListView, which setupViews dereferences, and
        // setupViews creates friendAdapter, which loadFriendData fills.
        initListView();
        setupViews();
        showAdvancePrice();
        loadFriendData();
        loadProductList();
        PaymentMethodDialog paymentMethodDialog = new PaymentMethodDialog();
        // The coupon request is not awaited here; creditCardDiscount stays null until
        // setCreditCardDiscount assigns it.
        paymentMethodDialog.requestCoupon();
    }

    private void loadFriendData() {
        currentUser = AppState.getInstance().getFriends();
        // The same query is repeated in checkGiftReceipt; here its ids go to the adapter along
        // with the friend manager.
        friendIds = TelviVexTableOperation.queryNotValidTradeNos(String.valueOf(AppState.getInstance().getUserId()));
        friendAdapter.setFriends(currentUser, friendIds);
    }

    private void setupViews() {
        friendListView.setOnItemClickListener(this);
        friendAdapter = new FriendListAdapter(this);
        friendListView.setAdapter(friendAdapter);

        // One filter covers all four actions, and this registration is paired with the
        // unregisterReceiver call in onDestroy.
        IntentFilter filter = new IntentFilter("ws.cysano.im.model.constant.QUERY_FRIEND_PREMIUM");
        filter.addAction("ws.cysano.im.model.constant.GET_ORDER_RESULT");
        filter.addAction("ws.cysano.im.model.constant.GET_VIRTUAL_PRODUCTLIST");
        filter.addAction("ws.cysano.im.model.constant.ACTION_CREDIT_CARD_DISCOUNT_MAX");
        registerReceiver(receiver, filter);
    }

    public final void showAdvancePrice() {
        price = getString(R.string.advan_ver_price);
        TextView priceTextView = (TextView) findViewById(R.id.gift_notice_price);
        // The Key_5068_price format string takes the price text as its only argument.
        String content = getString(R.string.Key_5068_price, price);
        priceTextView.setText(content);
    }

    public final void initListView() {
        friendListView = (ListView) findViewById(R.id.choose_friends_to_use_listview);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for request code 101 is handled, which is the code startBrainTreePurchase
        // uses; startPayMainActivity uses plain startActivity, so its screen never reports back
        // here.
        if (resultCode == RESULT_OK) {
            if (requestCode == 101 && data != null) {
                // A missing extra gives -1, which matches neither branch below, so nothing
                // happens.
                int orderNumberErrCode = data.getIntExtra("orderNumberErrCode", -1);

                if (orderNumberErrCode == 0) {
                    ChatGroup chatGroup = (ChatGroup) data.getSerializableExtra("get_chatgroup");

                    // On success the chat opens and the activity finishes; a null ChatGroup or an
                    // empty groupId leaves the activity open without any message.
                    if (chatGroup != null && !StringUtil.isEmpty(chatGroup.groupId)) {
                        GiftMessageSender.openChatActivity(chatGroup, this);
                        finish();
                    }
                } else if (orderNumberErrCode == 34) {
                    // A code of 34 shows the gift-failed dialog, and any other nonzero code is
                    // ignored.
                    TelviVexUtils.showGiftFailedDialog(this);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped before dispatch; only iv_back does anything.
        if (ClickGuard.isFastClick()) {
            return;
        }
        switch (v.getId()) {
        case R.id.iv_back:
            this.finish();
            break;

        default:
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // When offline, only the network error dialog is shown and no friend is selected.
        if (AppState.getInstance().networkConnected) {
            Friend friend = (Friend) friendAdapter.getItem(position);

            if (friend != null) {
                // Adding "" turns the id into a string. The loading dialog opens before the local
                // check, and the value returned by checkGiftReceipt decides whether a server query
                // follows.
                String userId = friend.userId + "";

                if (!StringUtil.isEmpty(userId)) {
                    showLoadingDialog();
                    selectedUserId = userId + "";
                    Logger.info("ChooseFriendToUseActivity", "selectUserId: " + selectedUserId);
                    int result = checkGiftReceipt(selectedUserId);
                    onPurchaseQuery(result);
                }
            }
        } else {
            CustomDialog customDialog = new CustomDialog(this);
            customDialog.setTitle(R.string.net_error_title);
            customDialog.showMessageResource(R.string.net_error2);
            customDialog.showSingleButton(R.string.ok, null);
            customDialog.show();
        }
    }

    /**
     *
     * request the virtual product list from the server, for getting proId and price info;
     */
    public final void loadProductList() {
        // The loading dialog and the timeout start even when offline, so with no network
        // timeoutCheck closes the dialog after 10 s and shows the timeout toast.
        showLoadingDialog();

        if (AppState.getInstance().networkConnected) {
            // The country code is CN when FileUtils.isChinaMainland is true and US otherwise;
            // every other argument is fixed.
            String countrCode = FileUtils.isChinaMainland(this) ? "CN" : "US";
            long deviceId = 0;
            int inquriyType = 19;
            int skip = 2;
            int keep = 100;
            String packageName = "com.cysano.sentry";
            String timeStamp = "";
            Jucore.getInstance().getBriveToInst().GetVirtualProductList(deviceId, inquriyType, skip, keep, countrCode, packageName, timeStamp);
        }

        startTimeoutCheck();
    }

    public final void onPurchaseQuery(int flag) {
        // The flag comes from checkGiftReceipt. Values 1 and 2 close the loading dialog, because
        // checkGiftReceipt has already shown its own dialog; 0 asks the server about the friend's
        // purchased products and leaves the loading dialog open for the reply.
        switch (flag) {
        case 1:
            // Has gift record and has received, need to return;
            dismissLoadingDialog();
            break;
        case 0:
            long transactionTime = 6754958L;
            // Long.parseLong throws NumberFormatException if selectedUserId is not numeric.
            long productId = Long.parseLong(selectedUserId); // receiver's user id;
            Jucore.getInstance().getClientInstance().QueryFriendProductPurchased(0, 1, transactionTime, productId, PremiumFeatureNames.featureList);
            break;
        case 2:
            dismissLoadingDialog();
            break;

        default:
            break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new callback is created on each resume; showPayDialog registers orderTask with it, so
        // it depends on onResume having run at least once.
        clientCallback = new MyClientInstCallback(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     *
     * check receipt table whether have gift record for the receiver;return values: 0 don't have gift record ; 1 received; 2 pending;
     *
     * @param receiverNo receiver's user id
     */
    public final int checkGiftReceipt(String receiverNo) {
        // The ids are turned into strings below so they can be compared with info.filePath.
        List<Long> friendIdList = TelviVexTableOperation.queryNotValidTradeNos(String.valueOf(AppState.getInstance().getUserId()));
        List<DownloadInfo> receiptList = PurchaseTable.getReceiptList(this, receiverNo);
        List<String> tempFriendIds = new ArrayList<String>();

        for (Long friendId : friendIdList) {
            tempFriendIds.add(friendId + "");
        }

        if (null != receiptList && receiptList.size() > 0) {
            Logger.info("ChooseFriendToUseActivity", "query gift friend receipt list size:" + receiptList.size());
            for (DownloadInfo info : receiptList) {
                // Receipts with any other mimeType are skipped.
                if (info.mimeType.equals("ST_AND_IAP_NEW_PREMIUM_FEATURES_EXT")) {
                    int status = info.sizeBytes;

                    // This check runs before the status switch, so a receipt whose filePath is in
                    // the id list returns 2 whatever its sizeBytes holds.
                    if (tempFriendIds.contains(info.filePath)) {
                        TelviVexUtils.showPendingDialog(this, info.status);
                        Logger.info("ChooseFriendToUseActivity", " gift friend receipt has pending, productId:" + info.mimeType + ", payId:" + info.filePath + ", paymethod:" + info.status);
                        return 2;
                    }

                    // The status comes from sizeBytes: 0 gives 1, and 7 or 96125487 gives 2. Any
                    // other value moves on to the next receipt, the first receipt that matches
                    // decides the result, and 0 is returned if none matches.
                    switch (status) {
                    case 0:
                        TelviVexUtils.showGiftReceivedDialog(this);
                        Logger.info("ChooseFriendToUseActivity", " has gift friend premium, productId:" + info.mimeType + ", payId:" + info.filePath + ", paymethod: " + info.status);
                        return 1;
                    case 7:
                    case 96125487:
                        TelviVexUtils.showPendingDialog(this, info.status);
                        Logger.info("ChooseFriendToUseActivity", " gift friend receipt has pending, productId:" + info.mimeType + ", payId:" + info.filePath + ", paymethod:" + info.status);
                        return 2;
                    }
                }
            }
        }
        return 0;
    }

    /** Ends a wait for the server that no reply ends within 10 s. */
    public final Runnable timeoutCheck = new Runnable() {
        @Override
        public void run() {
            // The timeout acts only if the dialog is still showing and the activity is not
            // finishing, so a dialog that a reply has already closed leaves no toast.
            if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
                dismissLoadingDialog();
                ToastUtil.showToast(ChooseFriendToUseActivity.this, R.string.timeout_content);
            }
        }
    };
    public final Handler timeoutHandler = new Handler();

    public final void startTimeoutCheck() {
        // Removing the pending check before posting keeps at most one queued, and each call
        // restarts the full 10 * 1000 ms window.
        timeoutHandler.removeCallbacks(timeoutCheck);
        timeoutHandler.postDelayed(timeoutCheck, 10 * 1000);
    }

    @Override
    public void onFirstStep() {
        dismissLoadingDialog();
    }

    @Override
    public void onSecondStep() {
        dismissLoadingDialog();
    }

    @Override
    public void onThirdStep() {
        showLoadingDialog();
        startTimeoutCheck();
    }

    /**
     *
     * show pay method dialog;
     *
     * @param receiverUserId receiver's user id
     * @param proId product plan id
     * @param proPrice product price
     */
    public final void showPayDialog(final String receiverUserId, final String proId, final String proPrice) {
        AppState appState = AppState.getInstance(this);
        long currentUserID = appState.getUserId();
        // The order task is built and set to mode 16 before the network check, so it is replaced
        // even when the offline dialog follows.
        orderTask = TelviVexUtils.createPaymentTask(String.valueOf(currentUserID), this, this, new CodeBean(), false, receiverUserId);
        clientCallback.registHandler(orderTask);
        orderTask.setMode(16);

        if (AppState.getInstance().networkConnected) {
            String[] items = getResources().getStringArray(R.array.private_paymethod_choose);

            // In mainland China the receipt request is sent straight away without a choice;
            // elsewhere PayChoiceListener handles the user's choice from the payment dialog.
            if (FileUtils.isChinaMainland(this)) {
                sendNewProductReceipt(receiverUserId, proId);
            } else {
                PaymentMethodDialog.showPaymentDialog(this, creditCardDiscount, new PayChoiceListener(receiverUserId, proId, proPrice));
            }
        } else {
            CustomDialog customDialog = new CustomDialog(this);
            customDialog.setTitle(R.string.net_error_title);
            customDialog.showMessageResource(R.string.net_error2);
            customDialog.showSingleButton(R.string.ok, null);
            customDialog.show();
        }
    }

    /**
     *
     * start BrainTreePurchaseActivity for the gift purchase;
     *
     * @param receiverNo receiver's user id
     * @param proPrice product price
     * @param proId product plan id
     */
    public final void startBrainTreePurchase(String receiverNo, String proPrice, String proId) {
        // An empty price or plan id closes the loading dialog and skips the purchase screen.
        if (StringUtil.isEmpty(proPrice) || StringUtil.isEmpty(proId)) {
            dismissLoadingDialog();
            return;
        }
        Intent intent = new Intent(this, BrainTreePurchaseActivity.class);
        intent.putExtra("planId", proId);
        intent.putExtra("from", "ChooseFriendToUseActivity");

        // When the build type is 1, the price comes from ActivityContextHolder.price instead of
        // proPrice.
        if (Jucore.getInstance().getClientInstance().GetBuildType() == 1) {
            intent.putExtra("price", ActivityContextHolder.price);
        } else {
            intent.putExtra("price", proPrice);
        }
        intent.putExtra("receiver_user_id", receiverNo);
        String request = TelviVexUtils.buildGiftRequestJson(receiverNo);
        intent.putExtra("orderAction", request);
        intent.putExtra("tag", 15);
        intent.putExtra("CreditCardDiscount", creditCardDiscount);
        // Request code 101 sends this screen's result back to onActivityResult.
        startActivityForResult(intent, 101);
    }

    /**
     * Holds the receiver, plan and price for the payment dialog: choice 0 starts the card purchase
     * screen, choice 1 starts PayMainActivity, and other indexes do nothing. The constructor takes
     * planId before price, while the launch helpers take price before the id.
     */
    class PayChoiceListener implements DialogInterface.OnClickListener {
        public String receiverUserId;
        public String planId;
        public String price;

        public PayChoiceListener(String receiverUserId, String planId, String price) {
            super();
            this.receiverUserId = receiverUserId;
            this.planId = planId;
            this.price = price;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            switch (which) {
            case 0:
                launchBrainTree(ChooseFriendToUseActivity.this, receiverUserId, price, planId);
                break;
            case 1:
                launchPayMain(ChooseFriendToUseActivity.this, receiverUserId, price, planId);
                break;

            default:
                break;
            }
        }
    }

    public final void startPayMainActivity(String receiverNo, String proPrice, String proId) {
        if (StringUtil.isEmpty(proPrice) || StringUtil.isEmpty(proId)) {
            dismissLoadingDialog();
            return;
        }

        Intent intent = new Intent(this, PayMainActivity.class);
        intent.putExtra("planId", proId);

        // When the build type is 1, the fixed price "0.01" is sent; otherwise proPrice is sent.
        // Tag 16 is used here, against 15 on the card purchase screen.
        if (Jucore.getInstance().getClientInstance().GetBuildType() == 1) {
            intent.putExtra("price", "0.01");
        } else {
            intent.putExtra("price", proPrice);
        }

        intent.putExtra("receiver_user_id", receiverNo);
        intent.putExtra("tag", 16);
        String request = TelviVexUtils.buildGiftRequestJson(receiverNo);
        intent.putExtra("orderAction", request);
        startActivity(intent);
    }

    /**
     *
     * send new product receipt request to server for the gift purchase;
     *
     * @param receiverNo receiver's user id
     * @param planId product plan id
     */
    public final void sendNewProductReceipt(String receiverNo, String planId) {
        // An empty plan id closes the loading dialog and sends nothing.
        if (StringUtil.isEmpty(planId)) {
            dismissLoadingDialog();
            return;
        }
        // The receipt is a random 10-character string, sent with transaction id 1, status 0,
        // device id 0 and country CN.
        String transactionReceipt = FileUtils.generateRandomString(10);
        long transactionId = 1;
        int status = 0;
        long deviceId = 0;
        String country = "CN";
        String request = TelviVexUtils.buildGiftRequestJson(receiverNo);
        Jucore.getInstance().getClientInstance().GetNewProductReceipt(deviceId, status, planId, transactionReceipt, transactionId, country, 0, request);
    }

    /**
     * These static helpers take the activity explicitly and forward to its instance methods or
     * fields, so nested or outside classes can reach them.
     */
    public static void launchBrainTree(ChooseFriendToUseActivity activity, String receiverUserId, String proPrice, String proId) {
        activity.startBrainTreePurchase(receiverUserId, proPrice, proId);
    }

    public static void launchPayMain(ChooseFriendToUseActivity activity, String receiverUserId, String proPrice, String proId) {
        activity.startPayMainActivity(receiverUserId, proPrice, proId);
    }

    public static void launchPayDialog(ChooseFriendToUseActivity activity, String receiverUserId, String proId, String proPrice) {
        activity.showPayDialog(receiverUserId, proId, proPrice);
    }

    public static String getPrice(ChooseFriendToUseActivity activity) {
        return activity.price;
    }

    /**
     * Each setter returns the value it assigned, so callers can use it inline.
     */
    public static CouponItem setCreditCardDiscount(ChooseFriendToUseActivity activity, CouponItem couponItem) {
        activity.creditCardDiscount = couponItem;
        return couponItem;
    }

    public static String setPrice(ChooseFriendToUseActivity activity, String price) {
        activity.price = price;
        return price;
    }

    public static String getSelectedUserId(ChooseFriendToUseActivity activity) {
        return activity.selectedUserId;
    }

    /**
     * These four helpers all only close the loading dialog.
     */
    public static void dismissPayError(ChooseFriendToUseActivity activity) {
        activity.dismissLoadingDialog();
    }

    public static void showPayError(ChooseFriendToUseActivity activity) {
        activity.dismissLoadingDialog();
    }

    public static void resetState(ChooseFriendToUseActivity activity) {
        activity.dismissLoadingDialog();
    }

    public static void finishFlow(ChooseFriendToUseActivity activity) {
        activity.dismissLoadingDialog();
    }

    public static void loadFriendDataFor(ChooseFriendToUseActivity activity) {
        activity.loadFriendData();
    }
}
