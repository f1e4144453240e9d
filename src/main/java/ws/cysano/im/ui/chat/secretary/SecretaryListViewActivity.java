/*
 * Shows the secretary messages loaded from ChatStore in a list. A top-right label reflects the
 * secretary switch, and a tapped item opens a screen or dialog chosen by the item's bubbleHeight
 * code. onCreate records the orientation for the background code, finds the views, fills the list,
 * and registers a receiver for "action_update_secretary". onDestroy unregisters that receiver and
 * dismisses any open delete dialog. The listener and receiver objects built in the field
 * initializers reach this activity's list, adapter, dialog and switch flag through the static
 * accessors. The background loads once on attach, and again on each later window focus change.
 */
package ws.cysano.im.ui.chat.secretary;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.analytics.GaReporter;
import app.telvivex.db.ChatSettingDao;
import app.telvivex.db.ChatStore;
import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.core.AppState;
import app.countrycode.RangeRecord;
import app.chat.secretary.ui.CheckedChangeListener;
import app.chat.secretary.ui.ConfirmDeleteListener;
import app.chat.secretary.ui.ItemTagClickListener;
import app.chat.secretary.ui.NoOpClickListener;
import app.chat.secretary.ui.SecretaryAdapter;
import app.chat.secretary.ui.SecretaryItem;
import app.chat.secretary.ui.SecretaryReminder;
import app.chat.secretary.ui.ToggleClickListener;
import app.chat.secretary.ui.UpdateReceiver;
import app.chat.secretary.ui.UpgradeClickListener;
import lib.app.core.ui.chat.theme.ChatBackgroundSetter;
import app.chat.emoticon.ChatBackgroundLoader;
import app.chat.emoticon.TextLayoutUtil;
import app.ui.dialog2.CustomDialog;
import app.premium.analytics.PremiumFeatureTypes;
import app.util.TelviVexUtils;

import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.applockmanager.AppLockManagerActivity;
import ws.cysano.im.ui.chat.nativechat.ChatLockIllustrateActivity;
import ws.cysano.im.ui.gift.ChooseFriendToUseActivity;
import ws.cysano.im.ui.my_account.ConfirmEmailActivity;
import ws.cysano.im.ui.my_account.MyAccountActivity;
import ws.cysano.im.ui.others.ChangeLogoSetActivity;
import ws.cysano.im.ui.others.EmailSetActivity;
import ws.cysano.im.ui.others.FeedbackActivity;
import ws.cysano.im.ui.others.InviteFriendsActivity;
import ws.cysano.im.ui.others.NewPasswordActivity;
import ws.cysano.im.ui.others.SecuritySettingsActivity;
import ws.cysano.im.ui.others.advancedversion.AdvancedVersionActivity;
import ws.cysano.im.ui.telvivex.PrivateFilterActivity;
import ws.cysano.im.ui.telvivex.TelviVexHelpActivity;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;
import ws.cysano.im.ui.telvivex.VoiceMailSetActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.CMCheckBox;
import ws.cysano.sentry.R;

/**
 *
 * @description A secretary module's list view
 *
 * 1). display list item with two types(without value and with switch checkBox) 2). long click
 * without switch checkBox item to delete it
 *
 */
public class SecretaryListViewActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
    /** left top back button */
    public Button mBackButton;
    /** content linear layout */
    public LinearLayout mContentLayout;
    /** content linear layout params */
    public LinearLayout.LayoutParams contentLayoutParams;
    public RelativeLayout mRootLayout;
    public RelativeLayout mRightTopLayout;
    public ListView listView;
    /** right top text button */
    public TextView mRightTopTextView;
    /**
     * Display size read in initList and passed to the adapter for item layout.
     */
    public int width = 0;
    public int height = 0;
    public SecretaryAdapter adapter = null;
    /**
     * Cached switch state that picks the top-right label. Changing it does not refresh the label
     * by itself.
     */
    public boolean secretaryOn;
    /**
     * Holds the delete dialog from onLongClick or setDialog, so that onDestroy can dismiss it if
     * it is still showing.
     */
    public AlertDialog dialog;
    /** content's width */
    public int contentWidth;
    /** list view data resource */
    public ArrayList<SecretaryItem> dataList;
    /**
     * Lets the first focus change skip the background reload, because onAttachedToWindow has just
     * loaded it.
     */
    public boolean firstFocus = true;

    public boolean hasLoad = false;

    /** listener for switch check box item */
    public CMCheckBox.OnCheckedChangeListener checkedChangeListener = new CheckedChangeListener(this);

    /** listener for item which without switch check box */
    public View.OnClickListener clickListener = new ItemTagClickListener(this);

    /** receiver for msg Update */
    public BroadcastReceiver updateReceiver = new UpdateReceiver(this);

    /** The state and steps the listeners and the receiver reach. */
    public static ArrayList<SecretaryItem> getSecretaries(SecretaryListViewActivity activity) {
        return activity.dataList;
    }

    public static ArrayList<SecretaryItem> setSecretaries(SecretaryListViewActivity activity,
            ArrayList<SecretaryItem> list) {
        // Each setter returns the value it stored, so a caller can assign and use the value in one
        // expression.
        activity.dataList = list;
        return list;
    }

    public static SecretaryAdapter getAdapter(SecretaryListViewActivity activity) {
        return activity.adapter;
    }

    public static ListView getListView(SecretaryListViewActivity activity) {
        return activity.listView;
    }

    public static AlertDialog setDialog(SecretaryListViewActivity activity, AlertDialog dialog) {
        activity.dialog = dialog;
        return dialog;
    }

    public static boolean isSecretaryOn(SecretaryListViewActivity activity) {
        return activity.secretaryOn;
    }

    /**
     * Only stores the flag; refreshTopRightText must follow for the label to match.
     */
    public static boolean setSecretaryOn(SecretaryListViewActivity activity, boolean on) {
        activity.secretaryOn = on;
        return on;
    }

    public static void refreshTopRightText(SecretaryListViewActivity activity) {
        activity.updateTopRightText();
    }

    public static void triggerItemAction(SecretaryListViewActivity activity, SecretaryItem item) {
        activity.handleItemAction(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.chat_secretary);
        // Stored in the shared static that background views compare with ORIENTATION_LANDSCAPE
        // during sizing. It is set here, before the first layout pass.
        ChatBackgroundLoader.bgOffsetY = this.getResources().getConfiguration().orientation;
        // initViews must come first, because initList writes to mRightTopTextView and sets the
        // adapter on listView.
        this.initViews();
        this.initList();
        // Registered here and unregistered in onDestroy; these two calls must stay paired.
        this.registerReceiver(updateReceiver, new IntentFilter("action_update_secretary"));
        TextLayoutUtil.applyTextLayout(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // root layout background image
        this.loadBackground();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(updateReceiver);
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed and the reference dropped.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.chat_secretary_top_left_btn:
            finish();
            break;
        case R.id.chat_secretary_top_right_btn: {
            SecretaryItem item = (SecretaryItem) view.getTag();
            item.getContent();
            break;
        }
        default:
            break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // The view's tag carries the item that was pressed. ConfirmDeleteListener receives it
        // together with the chosen entry from the chat_delete array.
        SecretaryItem item = (SecretaryItem) view.getTag();
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setItems(R.array.chat_delete,
                new ConfirmDeleteListener(this, item));
        builder.create();
        // show() builds and displays the dialog. It is kept in the field so that onDestroy can
        // dismiss it.
        dialog = builder.show();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(true);
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Reloads on every focus gain or loss after the first, so a changed background setting
        // appears when the user returns.
        if (firstFocus == false) {
            loadBackground();
        }
        super.onWindowFocusChanged(hasFocus);
        firstFocus = false;
    }

    /**
     * @description view initialization include top-title, list and it's content
     * @return void
     */
    public final void initViews() {
        // the whole view
        mRootLayout = (RelativeLayout) this.findViewById(R.id.chat_secretary_content_relativelayout);

        // left top back button
        mBackButton = (Button) this.findViewById(R.id.chat_secretary_top_left_btn);
        // The back button's click reaches onClick, which finishes the activity.
        mBackButton.setOnClickListener(this);

        // the listView
        listView = (ListView) this.findViewById(R.id.chat_secretary_list_view);

        // list content
        mContentLayout = (LinearLayout) this.findViewById(R.id.chat_secretary_content);

        // right top button
        mRightTopLayout = (RelativeLayout) this.findViewById(R.id.chat_secretary_top_right_btn_relativelayout);

        mRightTopTextView = (TextView) this.findViewById(R.id.chat_secretary_top_right_btn);

        // Clicks on the enclosing layout, not on the label, go to ToggleClickListener.
        mRightTopLayout.setOnClickListener(new ToggleClickListener(this));

        // the listView content's params
        contentLayoutParams = (LinearLayout.LayoutParams) mContentLayout.getLayoutParams();

        // get width
        contentWidth = this.getWindowManager().getDefaultDisplay().getWidth();

        // Forces the list content to the full display width.
        contentLayoutParams.width = contentWidth;
    }

    /**
     * @description set root layout background
     * @return void
     */
    public final void loadBackground() {
        int myUserId = AppState.getInstance(this).getUserId();
        // The chat setting's text holds the background path. The built-in background 01 name is
        // used when there is no setting or no text.
        RangeRecord chatsetting = ChatSettingDao.loadChatSetting(this, myUserId);

        String path = "R.drawable.chat_background_01";
        if (chatsetting != null && chatsetting.text != null) {
            path = chatsetting.text;
        }

        // The background is applied to the root layout, which covers the whole screen.
        ChatBackgroundSetter loader = new ChatBackgroundSetter(mRootLayout, this);
        loader.applyBackground(path);
    }

    /**
     * @description init list and it's adapter
     * @return void
     */
    public final void initList() {
        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();
        // The switch state is read before updateTopRightText so the label matches it from the
        // start.
        secretaryOn = SecretaryReminder.isSwitchOn(this);
        updateTopRightText();
        dataList = ChatStore.loadSecretaryItems(this);
        adapter = new SecretaryAdapter(dataList, this, width, height);
        adapter.setLongClickListener(this);
        adapter.setClickListener(clickListener);
        listView.setAdapter(adapter);
        // Selecting the position equal to the item count scrolls the list to its bottom.
        listView.setSelection(listView.getCount());
        adapter.notifyDataSetChanged();

        // Marks the secretary messages as read after the list has been loaded and shown.
        ChatStore.markSecretaryRead(this);
    }

    public final void updateTopRightText() {
        if (secretaryOn) {
            mRightTopTextView.setText(R.string.secretary_top_right_on_textview);
        } else {
            mRightTopTextView.setText(R.string.secretary_top_right_off_textview);
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose upgrade or cancel. Upgrade goes to
     * UpgradeClickListener.
     */
    public final void showUpgradeDialog() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(R.string.premium_feature);
        dialog.showMessageResource(R.string.notifications_set_hint);
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.upgrade, new UpgradeClickListener(this));
        dialog.setNegativeButton(R.string.cancel, new NoOpClickListener(this));
        dialog.show();
    }

    /**
     * Dispatches on the item's bubbleHeight value. Values 101 to 103, and any value not listed, do
     * nothing.
     */
    public final void handleItemAction(SecretaryItem item) {
        switch (item.bubbleHeight) {
        case 8:
        case 116:
        case 118:
            startActivity(new Intent(SecretaryListViewActivity.this, AdvancedVersionActivity.class));
            break;
        case 101:
        case 102:
        case 103:
            // Do nothing
            break;
        case 121: {
            boolean emailVerified = SettingDatabase.getBooleanSetting(SettingPrefs.emailVerifiedKey, this);
            boolean emailBound = SettingDatabase.getBooleanSetting(SettingPrefs.emailBoundKey, this);
            // The confirm-email screen opens only when an email is bound but not yet verified. For
            // example, bound true and verified false opens ConfirmEmailActivity; every other
            // combination opens MyAccountActivity.
            if (!emailVerified && emailBound) {
                startActivity(new Intent(SecretaryListViewActivity.this, ConfirmEmailActivity.class));
            } else {
                startActivity(new Intent(SecretaryListViewActivity.this, MyAccountActivity.class));
            }
            break;
        }
        case 2:
            startActivity(new Intent(SecretaryListViewActivity.this, NewPasswordActivity.class));
            break;
        case 3:
            startActivity(new Intent(SecretaryListViewActivity.this, EmailSetActivity.class));
            break;
        case 4:
            startActivity(new Intent(SecretaryListViewActivity.this, ChatLockIllustrateActivity.class));
            break;
        case 6:
            CustomDialog customDialog = new CustomDialog(this);
            // Shows the message with an empty title and a single OK button that has no listener.
            customDialog.setTitleText("");
            customDialog.showMessageResource(R.string.secretary_msg6_notify2);
            customDialog.showSingleButton(R.string.ok, null);
            customDialog.show();
            break;
        case 5:
            startActivity(new Intent(SecretaryListViewActivity.this, SecuritySettingsActivity.class));
            break;
        case 1:
            startActivity(new Intent(SecretaryListViewActivity.this, InviteFriendsActivity.class));
            break;
        case 127:
        case 128:
            GaReporter.logEventIfNotNull(this, "Private Number", "see private number help from secretry", null, 0L);
            Intent help = new Intent(this, TelviVexHelpActivity.class);
            startActivity(help);
            break;
        case 105:
        case 106:
        case 109:
        case 110:
        case 113:
            // Nothing happens when the feature is disabled. Otherwise, the item's hint is looked
            // up as a phone number under the current user id, passed as a string. The dialog
            // appears only when a matching phone bean is found.
            if (TelviVexUtils.isFeatureDisabled(this)) {
                break;
            }
            String pn = item.hint;
            PhoneBean phoneBean = TelviVexTableOperation.getFirstPhoneBean(AppState.getInstance().getUserId() + "", pn);
            if (phoneBean != null) {
                TelviVexUtils.showNoMinuteDialog(this, phoneBean);
            }
            break;
        case 123:
            Intent intent = new Intent(this, PrivatePhoneNumberManagerActivity.class);
            startActivity(intent);
            break;
        case 115:
        case 117:
            Intent lockIntent = new Intent(this, AppLockManagerActivity.class);
            startActivity(lockIntent);
            break;
        case 120:
            Intent feedback = new Intent(this, FeedbackActivity.class);
            startActivity(feedback);
            break;
        case 125:
            Intent logo = new Intent(this, ChangeLogoSetActivity.class);
            startActivity(logo);
            break;
        case 114:
            Intent manageFriends = new Intent(this, ChooseFriendToUseActivity.class);
            startActivity(manageFriends);
            break;
        case 112:
            Intent privateFilter = new Intent(this, PrivateFilterActivity.class);
            String numItem = item.hint;
            // The item's hint is passed on as the "phone_number" extra.
            privateFilter.putExtra("phone_number", numItem);
            startActivity(privateFilter);
            break;
        case 111:
            // Users who are not premium get the upgrade dialog instead of the voice mail screen.
            if (!PremiumFeatureTypes.isPremiumUser()) {
                showUpgradeDialog();
            } else {
                Intent voiceMail = new Intent(this, VoiceMailSetActivity.class);
                voiceMail.putExtra("phone_number", item.hint);
                startActivity(voiceMail);
            }
            break;
        default:
            break;
        }
    }
}
