/*
 * Dispatches taps on the parts of each chat message row by view id, with the row's
 * ChatGroupMessage read from the view tag. Depending on the part tapped, a branch cancels or
 * resends an outgoing message, starts image downloads, answers a group save request, plays audio
 * through onTalkClick, or opens a detail screen. Branches that change a message usually write the
 * change to ChatGroupMessageTable first and then post empty message 11 to the activity's
 * uiHandler. The list view, message list, adapter, chat mode and account type all come from the
 * owning activity. The layout cases drop repeated taps through ClickGuard.isFastClick(1000L).
 */
package app.chat.listener;

import android.content.Intent;
import android.view.View;

import java.util.Iterator;

import app.chat.ChatGroupMessageList;
import app.chat.crypto.ChatFilePaths;
import app.chat.emoticon.NetworkErrorHelper;
import app.chat.sync.ChatFileSync;
import app.chat.listview.status.MessageStatusUpdater;
import app.chat.listview.status.BriveToDialogs;
import k.a.a.h.u.lock.MessageLockHelper;
import app.core.AppState;
import app.core.account.AccountConstants;
import app.media.download.ChatGroupRequest;
import app.media.download.BriveToMmsDownloader;
import app.telvivex.db.ChatGroupMessageTable;
import app.ui.country.ChatActionSender;
import app.util.ClickGuard;
import app.util.DateTextUtil;
import app.util.PhoneCallUtil;
import app.util.TelviVexUtils;
import chat.gift.GiftMessageSender;
import chat.group.messages.GroupMessageHelper;
import chat.save.ChatListSaveHelper;
import chat.save.SaveNameDialog;

import org.json.JSONException;
import org.json.JSONObject;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.chat.ChatSinglePhotoActivity;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.chat.view.listview.XListView;
import ws.cysano.im.ui.group.GroupRequestActivity;
import ws.cysano.im.ui.notification_set.FriendNotifyActivity;
import ws.cysano.im.ui.others.advancedversion.AdvancedVersionActivity;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;
import ws.cysano.sentry.R;

/**
 * 消息Item的点击事件
 */
public class ChatMessageClickListener implements View.OnClickListener {

    /**
     * Owning activity; its fields and static accessors supply all the state the branches read and
     * change.
     */
    public final ChatListViewActivity activity;

    public ChatMessageClickListener(ChatListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The row's message is expected as the tag of the tapped view.
        ChatGroupMessage message = (ChatGroupMessage) v.getTag();
        // A message with isDeleteFromRemote 11 ignores taps on every part of its row, before the
        // view id is checked.
        if (message != null && 11 == message.isDeleteFromRemote) {
            return;
        }
        switch (v.getId()) {
            case R.id.chat_item_search_btn:
            case R.id.chat_item_back_request_save_btn: // 点击搜索按钮或者点击不启用按钮
                // Type 0 moves the search selection back. Any other type undoes a saved message
                // through ChatListSaveHelper with the current list view, list and adapter.
                if (0 == message.messageType) {
                    activity.messageSearcher.selectPrevious();
                } else {
                    XListView listView = activity.listView;
                    ChatGroupMessageList list = ChatListViewActivity.getMessageList(activity);
                    ChatListViewActivity ctx = activity;
                    ChatListSaveHelper.unsaveMessage(message, listView, list, ctx, ChatListViewActivity.getAdapter(ctx));
                }
                break;
            case R.id.chat_item_failed_textview: // 发送失败消息，点击重发
                // The failed-text tap goes on only in chat mode 10. It then falls through into the
                // cancel case with no break; in other modes it is ignored.
                if (R.id.chat_item_failed_textview == v.getId() && 10 != activity.chatMode) {
                    return;
                }
            case R.id.chat_item_cancel:
                // Type 9 with isReadedFlag 10 is set to 4 and handed to PhoneCallUtil.sendSms with
                // the contact name and message text. This happens before, and without, the network
                // check below.
                if (9 == message.messageType && 10 == message.isReadedFlag) {
                    ChatGroupMessageTable.setLongFieldByMsgId(activity, message.id,
                            4L, "isReadedFlag");
                    activity.uiHandler.sendEmptyMessage(11);
                    PhoneCallUtil.sendSms(ChatListViewActivity.getContactName(activity), message.message, message.id, activity);
                    return;
                }

                // Every path after this needs a network connection; without one the tap is
                // dropped.
                if (!NetworkErrorHelper.checkNetwork(activity)) {
                    return;
                }

                // Types other than 100, 102 and 103 are settled inside this block, by cancel,
                // resend or nothing. They never reach the file send or ChatActionSender code
                // further down.
                if (100 != message.messageType &&
                        102 != message.messageType &&
                        103 != message.messageType) {
                    // Resend happens only for type 0 or 6 with isReadedFlag 0; every other
                    // combination goes to the cancel check. For example, type 0 with flag 0 is
                    // resent, while type 0 with flag 10 goes to the cancel check.
                    if ((0 != message.messageType && 6 != message.messageType)
                            || 0 != message.isReadedFlag) {
                        // Only the failed-text and cancel ids reach this case, so the first half
                        // of this test is always false. In effect, non-zero types are cancelled
                        // and type 0 returns without action.
                        if ((R.id.chat_item_failed_textview != v.getId() && R.id.chat_item_cancel != v.getId())
                                || 0 != message.messageType) {
                            // 取消发送，并从列表和数据库中删除该消息
                            SendCancelHelper sendCancelHelper = activity.sendCancelHelper;
                            String text = message.message;
                            int sessionId = (int) ChatListViewActivity.getChatSession(activity).sessionId;
                            // Cancels the send with the session, circle, mode, lock level and file
                            // ids. After that, the list entry, adapter contents, database row and
                            // any stored file are removed in that order.
                            sendCancelHelper.cancel(text, sessionId, activity.circleId, message.lockLevel,
                                    activity.chatMode, message.messageType, message.id, activity.subChatId,
                                    message.jucoreMsgId, activity.accountType, message.fileObjectId);
                            // Removes only the first list entry with a matching id. The list is
                            // then given back to the adapter and notified, so the row leaves the
                            // view.
                            Iterator<ChatGroupMessage> iterator = ChatListViewActivity.getMessageList(activity).iterator();
                            while (iterator.hasNext()) {
                                if (iterator.next().id == message.id) {
                                    iterator.remove();
                                    break;
                                }
                            }
                            ChatListViewActivity.getAdapter(activity).setMessages(ChatListViewActivity.getMessageList(activity));
                            ChatListViewActivity.getAdapter(activity).notifyDataSetChanged();
                            ChatGroupMessageTable.deleteMessage(message.jucoreMsgId, message.kexinId, message.isSelf,
                                    activity, message);
                            long fileObjectId = message.fileObjectId;
                            // Stored files are deleted only for a positive fileObjectId, passed as
                            // a one-element array.
                            if (fileObjectId > 0L) {
                                long[] fileObjectIds = {fileObjectId};
                                ChatFileSync.deleteFiles(fileObjectIds, activity.chatMode, activity.circleId,
                                        activity.subChatId);
                            }
                            break;
                        }
                        return;
                    }

                    // 重发消息
                    ChatGroupMessageTable.setLongFieldByMsgId(activity, message.id,
                            10L, "isReadedFlag");
                    // The row was just marked 10. A fresh id from Jucore now replaces jucoreMsgId
                    // on both the object and its table row before the message is dispatched again.
                    long dbMsgId = Jucore.getInstance().getMessageInstance().AllocMessageID();
                    message.jucoreMsgId = dbMsgId;
                    ChatGroupMessageTable.setLongFieldByMsgId(activity, message.id, dbMsgId, "jucoreMsgId");
                    activity.uiHandler.sendEmptyMessage(11);

                    // Only types 0 and 6 get here. Type 0 goes through dispatchMessage with its
                    // lock level and then refreshLastMessage; type 6 is reported through
                    // GiftMessageSender.
                    if (0 == message.messageType) {
                        activity.dispatchMessage(message, message.lockLevel);
                        ChatListViewActivity.refreshLastMessage(activity, message);
                    } else {
                        GiftMessageSender.notifyGroupMessageSent(message, activity.chatGroup, activity);
                    }
                    return;
                }

                // Type 102 with flag 11 or 0 is re-sent as a file. The row is marked 10, a new
                // ChatGroupRequest is stored on the activity, and the message text is used as the
                // compressed path for sendFile with the current jucoreMsgId.
                if (102 == message.messageType
                        && (11 == message.isReadedFlag || 0 == message.isReadedFlag)) {
                    ChatGroupMessageTable.setLongFieldByMsgId(activity, message.id,
                            10L, "isReadedFlag");
                    activity.uiHandler.sendEmptyMessage(11);
                    ChatListViewActivity listActivity = activity;
                    ChatGroupRequest request = new ChatGroupRequest(
                            listActivity.uiHandler,
                            ChatListViewActivity.getFriendName(listActivity),
                            "" + ChatListViewActivity.getGroupId(activity), activity);
                    ChatListViewActivity.setChatGroupRequest(listActivity, request);// 设置当前事件的异步请求任务
                    ChatFilePaths chatFilePaths = new ChatFilePaths();
                    chatFilePaths.setCompressedPath(message.message);
                    ChatListViewActivity.getChatManager(activity).sendFile(chatFilePaths, activity.accountType, message.jucoreMsgId);
                    return;
                }

                // Types 100 and 103, and type 102 with other flags, need sending to be allowed. If
                // it is not, the unusable dialog appears only when a phone bean exists, and the
                // tap ends either way.
                if (!ChatListViewActivity.isSendAllowed(activity)) {
                    if (null != ChatListViewActivity.getPhoneBean(activity)) {
                        BriveToDialogs.showUnusableDialogForBean(
                                activity.accountType,
                                ChatListViewActivity.getPhoneBean(activity),
                                ChatListViewActivity.getContactName(activity),
                                "", activity);
                    }
                    return;
                }
                // Type 102 keeps its stored flag. Other types are marked 10 both in the table and
                // in the first in-memory entry with the same jucoreMsgId, so the list and the
                // table agree before the send.
                if(102 != message.messageType) {
                    ChatGroupMessageTable.setLongFieldByMsgId(activity, message.id,
                            10L, "isReadedFlag");
                    ChatGroupMessageList messageList = ChatListViewActivity.getMessageList(activity);
                    for (ChatGroupMessage listed : messageList) {
                        if (listed.jucoreMsgId == message.jucoreMsgId) {
                            listed.isReadedFlag = 10;
                            break;
                        }
                    }
                }
                // The row is put into its sending state in the list view, found by jucoreMsgId,
                // before ChatActionSender sends the message with the friend name and group id.
                new MessageStatusUpdater().markSending(activity.listView, message.jucoreMsgId, activity);

                ChatActionSender.send(
                        ChatListViewActivity.getFriendName(activity),
                        "" + ChatListViewActivity.getGroupId(activity),
                        activity, message);
                break;
            case R.id.chat_item_receive_back_btn:
                // Acts like the type-0 search button and moves the selection back.
                activity.messageSearcher.selectPrevious();
                break;
            case R.id.chat_item_receive_message_layout:
                // A tap that ClickGuard reports as too soon after the last one, within 1000 ms, is
                // dropped.
                if (ClickGuard.isFastClick(1000L)) {
                    return;
                }
                if (10 == message.isDeleteFromRemote){//已焚毁消息
                    return;
                }

                // Tapping a type 0 row does nothing here.
                if (0 == message.messageType) {
                    break;
                }
                // Type 102 with fileProgress -12 opens the single-photo screen. The first
                // "scompress" in the path becomes "fcompress", and the message, its jucoreMsgId
                // and messageHigh (as downloadStatus) go along as extras.
                if (102 == message.messageType && -12 == message.fileProgress) {
                    String nCompressedPath = message.message.replaceFirst("scompress", "fcompress");
                    Intent intent = new Intent(activity, ChatSinglePhotoActivity.class);
                    intent.putExtra("srcFile", nCompressedPath);
                    intent.putExtra("cgm", message);
                    intent.putExtra("msgId", message.jucoreMsgId);
                    intent.putExtra("downloadStatus", message.messageHigh);
                    activity.startActivity(intent);
                    break;
                }
                // Type 104 is treated as a talk click.
                if (104 == message.messageType) {
                    activity.onTalkClick(message);
                    break;
                }
                if (6 == message.messageType) { // 礼物消息
                    activity.highlightMessage(message);
                    // giftType 1 opens the advanced-version screen. Other gift types set the entry
                    // source and open the private number manager with the gift type and id. With
                    // no break here, the fileProgress check below still runs for type 6.
                    if (1 == message.giftType) {
                        Intent intent = new Intent(activity, AdvancedVersionActivity.class);
                        activity.startActivity(intent);
                    } else {
                        AccountConstants.entrySource = AccountConstants.giftEntrySource;
                        Intent intent = new Intent(activity, PrivatePhoneNumberManagerActivity.class);
                        intent.putExtra("result", true);
                        intent.putExtra("gift_type", message.giftType);
                        intent.putExtra("id", message.id);
                        activity.startActivity(intent);
                    }
                }

                // With fileProgress -2, type 18 is lock-checked and passed to onTalkClick. Other
                // types are opened by ChatMessageOpener, have their read flag handled, and post
                // message 11.
                if (message.fileProgress == -2){
                    if (18 != message.messageType) {
                        ChatMessageOpener.openMessage(message, activity, activity.kexinApp.hasMaps, activity.accountType);
                        GroupMessageHelper.handleReadFlag(message, activity);
                        activity.uiHandler.sendEmptyMessage(11);
                    } else {
                        MessageLockHelper.lockIfNeeded(message, activity);
                        activity.onTalkClick(message);
                    }

                }


                break;

            case R.id.chat_item_receive_message_soft_delete:
                // Type 102 with fileProgress -10 starts image downloads. fileProgress is stored
                // back as 0, and subPath is parsed as a JSON object holding "small" and "big"
                // URLs.
                if (message != null && 102 == message.messageType
                        && -10 == message.fileProgress) {
                    ChatGroupMessageTable.setLongFieldByMsgId(activity, message.id,
                            0L, "fileProgress");
                    String urlStr = message.subPath;
                    JSONObject jsonAddress = null;
                    String smallUrl = "";
                    String bigUrl = "";
                    int isSaved = 0;
                    try {
                        jsonAddress = new JSONObject(urlStr);
                        // isSaved counts the JSON keys and is passed to both downloaders, and the
                        // big image is fetched only when it equals 1. With both small and big
                        // keys, isSaved is 2 and only the small URL is downloaded. With only a big
                        // key, smallUrl stays empty and only the big URL is downloaded.
                        isSaved = jsonAddress.length();
                        smallUrl = jsonAddress.getString("small");
                    } catch (JSONException e) {
                        // A parse error or a missing small key leaves smallUrl empty. jsonAddress
                        // stays null only when parsing itself failed, which skips the big lookup.
                        smallUrl = "";
                    }
                    try {
                        if (jsonAddress != null) {
                            bigUrl = jsonAddress.getString("big");
                        }
                    } catch (JSONException e) {
                    }
                    // Both downloads share the message id, account type, isSaved and the file name
                    // taken from the message text. They pass 2 for the small URL and 1 for the big
                    // one.
                    String nameStr = BriveToMmsDownloader.fileNameOf(message.message);

                    if (!DateTextUtil.isEmpty(smallUrl)) {
                        BriveToMmsDownloader downImage = new BriveToMmsDownloader(
                                message.id, activity.accountType,
                                smallUrl, 2,
                                isSaved, nameStr);
                        downImage.startDownload();
                    }
                    if (!DateTextUtil.isEmpty(bigUrl) && isSaved == 1) {
                        BriveToMmsDownloader downImage = new BriveToMmsDownloader(
                                message.id, activity.accountType,
                                bigUrl, 1,
                                isSaved, nameStr);
                        downImage.startDownload();
                    }
                    // Message 11 is posted only when none is already queued, so repeated taps do
                    // not stack duplicate posts.
                    if (!activity.uiHandler.hasMessages(11)) {
                        activity.uiHandler.sendEmptyMessage(11);
                    }
                }
                break;

            case R.id.chat_item_receive_message_right_btn:
                // The fast-click check, network check and burned-message check run in that order
                // before the activity's right-button handler.
                if (ClickGuard.isFastClick(1000L)) {
                    return;
                }
                if(!NetworkErrorHelper.checkNetwork(activity)) {
                    return;
                }
                if (10 == message.isDeleteFromRemote){//已焚毁消息
                    return;
                }
                ChatListViewActivity.onRightButtonClick(activity, message);
                break;

            case R.id.chat_item_receive_message_talk_first_img: // 单击音频消息
                activity.onTalkClick(message);
                break;
            case R.id.chat_item_receive_middle_img_back_relativelayout:
                XListView listView = activity.listView;
                ChatGroupMessageList list = ChatListViewActivity.getMessageList(activity);
                ChatListViewActivity ctx = activity;
                // Shows the saved message using the current list view, list, account type and
                // adapter.
                ChatListSaveHelper.showSavedMessage(message, listView, list, ctx.accountType, ctx, ChatListViewActivity.getAdapter(ctx));
                break;
            case R.id.chat_item_receive_speaker:
            case R.id.chat_item_send_speaker:
                // Both speaker buttons only reset the activity's input state.
                activity.resetInputState();
                break;

            case R.id.chat_item_receive_middle_message_bottom_agree_button: // 保存群组消息点击同意按钮
                {
                    // The agree response is sent only when a stored message with this fileObjectId
                    // and jucoreMsgId exists, and its own jucoreMsgId is the one sent. kexinId
                    // must parse as a long, or Long.parseLong throws NumberFormatException;
                    // afterwards data5 becomes 1.
                    ChatGroupMessage savedMessage = ChatGroupMessageTable.getMessageByFileObjectId(activity,
                            message.fileObjectId, message.jucoreMsgId, activity.accountType);
                    if (savedMessage != null) {
                        ChatFileSync.sendAgreeResponse(Long.parseLong(message.kexinId), savedMessage.jucoreMsgId,
                                message.messageType, message.fileObjectId);
                        ChatGroupMessageTable.setLongFieldByMsgId(activity, message.id, 1L, "data5");
                        activity.uiHandler.sendEmptyMessage(11);
                    }
                    break;
                }

            case R.id.chat_item_receive_middle_message_bottom_save_button: // 保存群组消息点击保存按钮
                SaveNameDialog.showSaveNameDialog(message, activity.displayName, activity);
                break;

            case R.id.chat_item_receive_middle_message_bottom_ignore_button: // 保存群组消息点击忽略按钮
                ChatListViewActivity chatGroupsActivityCallback = activity;
                // Ignore writes 2 to data5, where agree writes 1, and then posts message 11.
                ChatGroupMessageTable.setLongFieldByMsgId(chatGroupsActivityCallback, message.id,
                        2L, "data5");
                chatGroupsActivityCallback.uiHandler.sendEmptyMessage(11);
                break;

            case R.id.chat_item_receive_middle_message_layout:
                if (ClickGuard.isFastClick(1000L)) {
                    return;
                }
                // Only non-zero types with a non-zero requestSaveFlag react. Type 18 goes to
                // onTalkClick, and every other type is opened by ChatMessageOpener.
                if (0 != message.messageType && 0 != message.requestSaveFlag) {
                    if (18 == message.messageType) {
                        activity.onTalkClick(message);
                        return;
                    }
                    if (3 == message.requestSaveFlag && -2 == message.fileProgress) {
                        ChatMessageOpener.openMessage(message, activity, activity.kexinApp.hasMaps, activity.accountType);
                        break;
                    }
                    ChatMessageOpener.openMessage(message, activity, activity.kexinApp.hasMaps, activity.accountType);
                }
                break;

            case R.id.chat_item_receive_voice_mail_phone: // 接收语音讯息中拨号按钮
                // The dial button acts only in chat mode 10. It is dropped on a network error or
                // when settings report busy; otherwise the activity's group action runs.
                if (10 != activity.chatMode) {
                    break;
                }
                if (TelviVexUtils.checkNetworkError(activity)) {
                    return;
                }
                if (AppState.getInstance().getSettings().isBusy()) {
                    return;
                }
                ChatListViewActivity.runGroupAction(activity);
                break;

            case R.id.chat_item_receive_middle_circle_2_layout: // 小圈子群的请求消息点击
                // Type 1103 opens the group request screen for the activity's circle. Type 150
                // opens the friend notification screen for the friend's KID, but only in chat mode
                // 0 with a known friend.
                if(1103 == message.messageType){
                    Intent intent = new Intent(activity, GroupRequestActivity.class);
                    intent.putExtra("circleID",  activity.circleId);
                    activity.startActivity(intent);

                } else if(150 == message.messageType
                        && 0 == activity.chatMode
                        && null != activity.friend) {
                    Intent intent = new Intent();
                    intent.putExtra("KID", activity.friend.kID);
                    intent.setClass(activity, FriendNotifyActivity.class);
                    activity.startActivity(intent);
                }
                break;

            case R.id.chat_item_send_message_layout:
                if(ClickGuard.isFastClick(1000L)) {
                    return;
                }

                // On sent rows, non-zero types other than 18 are opened. Type 18 plays only when
                // its id differs from the one held in currentMessageRef.
                if (0 != message.messageType) {
                    if (18 != message.messageType) {
                        ChatMessageOpener.openMessage(message, activity, activity.kexinApp.hasMaps, activity.accountType);
                        break;
                    }
                    if (message.id != activity.currentMessageRef.getValue()) {
                        activity.onTalkClick(message);
                    }
                }
                break;

            case R.id.chat_item_send_message_talk_first_img:
                // Tapping the first talk image does nothing when this message is already the one
                // in currentMessageRef.
                if (message.id != activity.currentMessageRef.getValue()) {
                    activity.onTalkClick(message);
                }
                break;

            default:
                break;
        }
    }
}
