/*
 * Shows the details of a document attached to a chat message and lets the user request it, save it
 * to a folder or delete it. onCreate parses the document from the file path in the "datas" extra
 * and takes the message from "cgm", reloading the message in some cases. It then chooses which
 * button bar and buttons show from the message's isSelf and lockLevel, the stored request state
 * and the opening screen. The buttons write request state to ChatRequestTable, start file sync and
 * launch SyveViaFolderActivity. commitMessageState runs once on leaving, from either the back
 * button or onStop, and the broadcast receiver registered in onCreate is unregistered in
 * onDestroy.
 */
package ws.cysano.im.ui.private_document;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.broadcast.BroadcastActions;
import app.core.AppState;
import app.core.AlertHelper;
import app.model.net.AppPaths;
import app.telvivex.db.ChatGroupDao;
import app.telvivex.db.ChatGroupMessageTable;
import app.db.ChatRequestTable;
import app.chat.sync.ChatFileSync;
import app.ui.dialog2.CustomDialog;
import app.premium.analytics.PremiumFeatureTypes;
import app.syvevia.ui.ChatDocDeleteListener;
import app.syvevia.ui.ChatDocUpdateReceiver;
import app.syvevia.ui.SyveViaUtils;
import app.util.AccountDialogs;
import app.util.AppInstalledUtil;
import app.util.ClickGuard;
import app.util.FileUtils;

import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.model.private_doc.SyveViaData;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class ChatSyveViaInfoActivity extends BaseActivity implements View.OnClickListener {

    public Button backButton;
    public Button requestButton;
    public Button deleteButton;
    public Button deleteFileButton;
    public Button saveButton;

    /**
     * The code switches to the two-button bar and hides the one-button bar when lockLevel is 3 or
     * the stored request state is 3.
     */
    public RelativeLayout oneButtonMenuBar;
    public RelativeLayout twoButtonMenuBar;
    public ChatGroupMessage chatMessage;

    public String fromActivity;
    /**
     * Last value read from ChatRequestTable in refreshRequestState; -1, 1 and 3 change the views,
     * and any other value leaves them as they are.
     */
    public int requestState;
    /**
     * Set by the back button after it has committed, so onStop does not run commitMessageState a
     * second time.
     */
    public boolean backPressed = false;
    public ChatGroup chatGroup;
    public SyveViaData docData;
    /**
     * Created with this activity, registered for actionApplySaveResult in onCreate and
     * unregistered in onDestroy.
     */
    public BroadcastReceiver receiver = new ChatDocUpdateReceiver(
            ChatSyveViaInfoActivity.this);

    public TextView titleView;

    /**
     * Static entry point that rereads the stored request state for the given instance and updates
     * its buttons.
     */
    public static void triggerRefreshRequestState(ChatSyveViaInfoActivity activity) {
        activity.refreshRequestState();
    }

    /**
     * Static accessor for the document loaded in onCreate, which is null before that point.
     */
    public static SyveViaData getDocData(ChatSyveViaInfoActivity activity) {
        return activity.docData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.chat_syvevia_info);

        backButton = (Button) findViewById(R.id.chat_syvevia_info_back_button);
        backButton.setOnClickListener(this);

        requestButton = (Button) findViewById(R.id.chat_syvevia_info_request_btn);
        requestButton.setOnClickListener(this);

        deleteButton = (Button) findViewById(R.id.chat_syvevia_info_del_btn);
        deleteButton.setOnClickListener(this);

        deleteFileButton = (Button) findViewById(R.id.chat_syvevia_info_delete_btn);
        deleteFileButton.setOnClickListener(this);

        saveButton = (Button) findViewById(R.id.chat_syvevia_info_save_btn);
        saveButton.setOnClickListener(this);

        oneButtonMenuBar = (RelativeLayout) findViewById(R.id.chat_syvevia_info_menubar_1btn);
        twoButtonMenuBar = (RelativeLayout) findViewById(R.id.chat_syvevia_info_menubar_2btn);

        titleView = (TextView) findViewById(R.id.chat_syvevia_info_title_textview);

        // The receiver is registered before the extras are read, so the early finish paths below
        // still leave it to onDestroy to unregister.
        registerDocReceiver();

        Intent intent = getIntent();
        if (intent != null) {
            // "datas" holds a file path, and the document is parsed from that file; a null parse
            // result closes the screen.
            String path = intent.getExtras().getString("datas");
            chatMessage = (ChatGroupMessage) intent.getSerializableExtra("cgm");
            // The group is looked up by the message's group id and used later to hide the request
            // button for group types 2 and 3.
            chatGroup = ChatGroupDao.getChatGroup(this, chatMessage.chatGroupId);
            fromActivity = getIntent().getStringExtra("fromActivity");
            docData = SyveViaUtils.readDocument(new File(path));
            if (docData == null) {
                finish();
                return;
            }
        }
        // a save request is pending or answered: reload the message for this file
        if (0 != chatMessage.requestSaveFlag && 10 != chatMessage.requestSaveFlag) {
            // Looks up a message by file object id, message id and the current user id; a null
            // result is caught by the check below, which closes the screen.
            int uId = AppState.getInstance().getUserId();
            chatMessage = ChatGroupMessageTable.getOtherMessageByFileObjectId(
                    this, chatMessage.fileObjectId, chatMessage.jucoreMsgId, uId);
        }
        if (chatMessage == null) {
            finish();
            return;
        }

        // Only messages not sent by this user (isSelf 0) change the bars. lockLevel 0 consults the
        // stored request state, while lockLevel 3 shows the two-button bar directly.
        if (0 == chatMessage.isSelf) {
            if (0 == chatMessage.lockLevel) {
                refreshRequestState();
            } else if (3 == chatMessage.lockLevel) {
                twoButtonMenuBar.setVisibility(View.VISIBLE);
                oneButtonMenuBar.setVisibility(View.GONE);
            }
        }

        populateViews();

        // When opened from the unread-message list the screen is view-only, so all four action
        // buttons are hidden.
        if (null != fromActivity && "ChatListViewActivityUnreadMsg".equals(fromActivity)) {
            saveButton.setVisibility(View.GONE);
            requestButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            deleteFileButton.setVisibility(View.GONE);
        }

        // With no fromActivity extra, in a group of type 2 or 3, the request button is hidden
        // unless lockLevel is 3.
        if (null == fromActivity && (chatGroup.groupType == 3 || chatGroup.groupType == 2) && 3 != chatMessage.lockLevel) {
            requestButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // Rapid repeat clicks are ignored before any action runs.
        if (ClickGuard.isRapidClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.chat_syvevia_info_back_button:
                // Commits first, then marks backPressed so that onStop, which runs after finish,
                // skips a second commit.
                commitMessageState();
                backPressed = true;
                finish();
                break;
            case R.id.chat_syvevia_info_del_btn:
            case R.id.chat_syvevia_info_delete_btn:
                // Both delete buttons open the same confirmation. The negative button, labelled
                // ok, runs ChatDocDeleteListener, while the positive one, labelled cancel, just
                // closes the dialog.
                CustomDialog dialog = new CustomDialog(
                        ChatSyveViaInfoActivity.this);
                dialog.setTitle(R.string.syvevia_single_deletefile_title);
                dialog.showMessageResource(R.string.syvevia_delete_file);
                dialog.setNegativeButton(R.string.ok,
                        new ChatDocDeleteListener(
                                ChatSyveViaInfoActivity.this));
                dialog.setPositiveButton(R.string.cancel, null);
                dialog.show();
                break;
            case R.id.chat_syvevia_info_request_btn:
                // When AppInstalledUtil.isCmnPackage is true and PremiumFeatureTypes does not
                // report blocked, the premium dialog is shown instead of sending the request.
                if (AppInstalledUtil.isCmnPackage(this) && !PremiumFeatureTypes.isBlocked()) {
                    AccountDialogs.showPremiumDialog(this);
                    return;
                }

                // A request only goes out for lockLevel 0. The stored state becomes 2, which
                // refreshRequestState leaves untouched, the button hides, a file sync with code 61
                // starts and the message's data5 column is set to 10.
                if (0 == chatMessage.lockLevel) {
                    ChatRequestTable.setRequestState(chatMessage.jucoreMsgId,
                            ChatSyveViaInfoActivity.this, 2);
                    requestButton.setVisibility(View.GONE);

                    ChatFileSync.requestFileSync(Long.parseLong(chatMessage.kexinId), chatMessage.jucoreMsgId, 61, chatMessage.fileObjectId);
                    ChatGroupMessageTable.setLongFieldByMsgId(this, chatMessage.id, 10L, "data5");
                }
                break;
            case R.id.chat_syvevia_info_save_btn:
                // Applies the same premium gate as the request button.
                if (AppInstalledUtil.isCmnPackage(this) && !PremiumFeatureTypes.isBlocked()) {
                    AccountDialogs.showPremiumDialog(this);
                    return;
                }

                int userId = AppState.getInstance().getUserId();

                // saved documents outside the temp folder, plus the one being saved
                int documentCount = FileUtils.countFiles(
                        new File(AppPaths.basePath + String.valueOf(userId)),
                        ".manifest")
                        - FileUtils.countFiles(
                        new File(AppPaths.basePath + String.valueOf(userId) + "/temp"),
                        ".manifest") + 1;

                // && binds tighter than ||, so saving proceeds if the count is at most 5, or the
                // plan is unlimited and not locked, or features are blocked. For example, 8
                // manifests under the user folder and 3 under temp give 8 - 3 + 1 = 6, which needs
                // one of the other two conditions; otherwise alert "B5" shows.
                if (documentCount <= 5 || PremiumFeatureTypes.isUnlimited()
                        && !PremiumFeatureTypes.isLocked() || PremiumFeatureTypes.isBlocked()) {
                    // The folder screen receives a one-item list under "datas", along with
                    // openModule 0 and operation 5.
                    List<SyveViaData> listData = new ArrayList<SyveViaData>();
                    listData.add(docData);
                    Bundle bundle = new Bundle();
                    bundle.putInt("openModule", 0);
                    bundle.putInt("operation", 5);
                    bundle.putParcelableArrayList("datas",
                            (ArrayList<? extends Parcelable>) listData);
                    intent.setClass(ChatSyveViaInfoActivity.this,
                            SyveViaFolderActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    AlertHelper.showAlert("B5", this);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        // Leaving by any path other than the back button, including moving to the background,
        // commits here.
        if (!backPressed) {
            commitMessageState();
        }
        super.onStop();
    }

    /**
     * For a received message at lockLevel 2, leaving deletes the message and cancels its file
     * sync. Result code 12 is set in every case.
     */
    public final void commitMessageState() {
        if (chatMessage != null && 0 == chatMessage.isSelf
                && 2 == chatMessage.lockLevel) {
            ChatGroupMessageTable.deleteMessageByMsgId(chatMessage.jucoreMsgId,
                    chatMessage.kexinId, chatMessage.isSelf, ChatSyveViaInfoActivity.this, chatMessage);
            ChatFileSync.cancelFileSync(Long.valueOf(Long.parseLong(chatMessage.kexinId)), Long.valueOf(chatMessage.jucoreMsgId));
        }
        setResult(12);
    }

    @Override
    public void onDestroy() {
        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered, and that case is ignored so destruction continues.
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {

        }
        super.onDestroy();
    }

    public final void populateViews() {
        TextView createDate = (TextView) findViewById(R.id.chat_syvevia_info_createdate);
        TextView docName = (TextView) findViewById(R.id.chat_syvevia_info_name);
        TextView docType = (TextView) findViewById(R.id.chat_syvevia_info_type);
        TextView size = (TextView) findViewById(R.id.chat_syvevia_info_size);

        if (null != docData) {
            // Only the text before the first space of createTime is shown, so "A B" displays as
            // "A".
            createDate.setText(docData.createTime.split(" ")[0]);
            docName.setText(SyveViaUtils.stripExtension(docData.name));
            titleView.setText(docData.name);
            // An empty type is shown as empty text.
            if (!docData.type.equals("")) {
                docType.setText(docData.type);
            } else {
                docType.setText("");
            }
            size.setText(SyveViaUtils.formatSize(docData.size));
        }

        // The comparison value is "wav", and documents of that type are opened right away. If the
        // stored path does not exist, every ".dat" in it is removed and that path is opened
        // instead.
        if (docData.type.equals(".wav".substring(1))) {
            File file = new File(docData.filePath);
            if (!file.exists()) {
                docData.filePath = docData.filePath.replace(".dat", "");
            }
            SyveViaUtils.openDocument(docData, ChatSyveViaInfoActivity.this);
        }
    }

    public final void registerDocReceiver() {
        IntentFilter intentFilter = new IntentFilter(
                BroadcastActions.actionApplySaveResult);
        registerReceiver(receiver, intentFilter);
    }

    /**
     * -1 means no state is stored yet, so the request button shows and the state is stored as 1,
     * sending later visits down the 1 branch. State 3 swaps to the two-button bar.
     */
    public final void refreshRequestState() {
        requestState = ChatRequestTable.getRequestState(
                chatMessage.jucoreMsgId, ChatSyveViaInfoActivity.this);
        if (-1 == requestState) {
            requestButton.setVisibility(View.VISIBLE);
            ChatRequestTable.updateRequestState(chatMessage.jucoreMsgId,
                    ChatSyveViaInfoActivity.this, 1);
        } else if (1 == requestState) {
            requestButton.setVisibility(View.VISIBLE);
        } else if (3 == requestState) {
            twoButtonMenuBar.setVisibility(View.VISIBLE);
            oneButtonMenuBar.setVisibility(View.GONE);
        }
    }
}
