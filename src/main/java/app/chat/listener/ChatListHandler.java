/*
 * Applies queued UI events to a ChatListViewActivity on this Handler's Looper, choosing the work
 * by Message.what. Extra values come from arg1, arg2, obj or the Bundle, depending on the code.
 * The handler changes views, the message list, the adapter and database rows through activity
 * fields and static accessors of ChatListViewActivity. Codes 1 and 2 switch between the
 * multi-select toolbar and the normal input bar, and codes 9 and 8 keep the selection counters in
 * step. Codes 12, 36 and 41 update the loaded messages, and codes not listed do nothing.
 */
package app.chat.listener;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;
import java.util.Vector;

import app.chat.crypto.ChatFilePaths;
import app.chat.emoticon.InputSaveListener;
import app.chat.sync.ChatFileSync;
import app.chat.listview.status.MessageStatusUpdater;
import k.a.a.l.e.stretch.ChatRecordPanel;
import k.a.a.l.e.t.touch.UnreadMessageHelper;
import app.chat.voice.VoicePlaybackState;
import app.chat.voice.VoiceTooShortPopup;
import app.telvivex.db.ChatGroupMessageTable;
import app.util.Logger;
import ws.cysano.im.JucoreAdp.Types.DataStructs.FriendPresence;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.chat.nativechat.DownloadAdapter;
import ws.cysano.im.ui.chat.view.listview.XListView;
import ws.cysano.sentry.R;

public class ChatListHandler extends Handler {
  /**
   * The handler keeps a strong reference to this activity for as long as the handler object lives.
   */
  private final ChatListViewActivity activity;

  public ChatListHandler(ChatListViewActivity chatListViewActivity) {
    this.activity = chatListViewActivity;
  }

  @Override
  public void handleMessage(Message msg) {
    // Codes with no case, such as 4 or 16, fall to default and are ignored.
    switch (msg.what) {
      case 1:
        // Enters selection mode: the input and menu areas are hidden, forward and delete are
        // shown, and both counters start at zero through updateSelectionUi(0, 0).
        activity.clickContainer.setVisibility(View.GONE);
        activity.rightMenuLayout.setVisibility(View.GONE);
        activity.bottomLayoutTop.setVisibility(View.GONE);
        ChatListViewActivity.getMessageImage(activity).setVisibility(View.GONE);
        ChatListViewActivity.getForwardButton(activity).setVisibility(View.VISIBLE);
        ChatListViewActivity.getDeleteButton(activity).setVisibility(View.VISIBLE);
        ChatListViewActivity.applyCollapsed(activity, false);
        // In mode 9 the lock hint replaces the popup layout; every other mode shows the popup
        // layout instead.
        if (9 != activity.chatMode) {
          ChatListViewActivity.getPopupLayout(activity).setVisibility(View.VISIBLE);
          ChatListViewActivity.getLockHintLayout(activity).setVisibility(View.GONE);
        } else {
          ChatListViewActivity.getPopupLayout(activity).setVisibility(View.GONE);
          ChatListViewActivity.getLockHintLayout(activity).setVisibility(View.VISIBLE);
        }
        activity.updateSelectionUi(0, 0);
        break;
      case 2:
        // Leaves selection mode by undoing case 1, then refreshes the group through
        // runGroupRefresh.
        ChatListViewActivity.getForwardButton(activity).setVisibility(View.GONE);
        ChatListViewActivity.getDeleteButton(activity).setVisibility(View.GONE);
        ChatListViewActivity.getPopupLayout(activity).setVisibility(View.GONE);
        ChatListViewActivity.getLockHintLayout(activity).setVisibility(View.GONE);
        activity.clickContainer.setVisibility(View.VISIBLE);
        activity.rightMenuLayout.setVisibility(View.VISIBLE);
        ChatListViewActivity.getMessageImage(activity).setVisibility(View.VISIBLE);
        ChatListViewActivity.applyCollapsed(activity, true);
        activity.bottomLayoutTop.setVisibility(View.VISIBLE);
        ChatListViewActivity.runGroupRefresh(activity);
        break;
      case 3: {
        // obj must hold a Long message id; without one the message is dropped and nothing is
        // touched.
        if (null == msg || null == msg.obj) {
          return;
        }
        long msgId = (Long) msg.obj;
        // Status -1 is written to the database row first and then to the in-memory copy, so both
        // agree before the remote delete request and the list redraw.
        ChatGroupMessageTable.updateMessageStatus(activity, msgId, -1);
        ChatListViewActivity.setMessageStatus(activity, -1, msgId);
        ChatFileSync.deleteRemoteInChat(Long.valueOf(activity.targetId), Long.valueOf(msgId), activity.chatMode);
        ChatListViewActivity.notifyListChanged(activity);
        break;
      }
      case 8:
        // Resets the labels that case 9 fills back to (0): mode 9 has a single counter, other
        // modes show both the selected and the lockable count.
        if (9 == activity.chatMode) {
          ChatListViewActivity.getSingleCountText(activity).setText("(0)");
        } else {
          ChatListViewActivity.getSelectedCountText(activity).setText("(0)");
          ChatListViewActivity.getLockableCountText(activity).setText("(0)");
        }
        activity.updateSelectionUi(0, 0);
        ChatListViewActivity.notifyListChanged(activity);
        break;
      case 9: {
        // Copies the adapter's selection into the activity first, so the loop below reads the same
        // map that later code sees.
        ChatListViewActivity.setSelectedMessages(activity, ChatListViewActivity.getAdapter(activity).getSelectedMessages());
        int selectedCount = 0;
        int lockableCount = 0;
        for (Object key : ChatListViewActivity.getSelectedMessages(activity).keySet()) {
          ChatGroupMessage selected = ChatListViewActivity.getSelectedMessages(activity).get(key);
          // Null values in the map are skipped and not counted as selected.
          if (selected == null) {
            continue;
          }
          selectedCount++;
          int type = selected.messageType;
          int deleteFromRemote = selected.isDeleteFromRemote;
          boolean countable;
          // Own messages count unless they are of type 61 or 6; received ones only when locked at level 3 and of a countable type
          if (selected.isSelf == 1 && 61 != type && 6 != type) {
            countable = true;
          } else {
            countable = selected.isSelf == 0 && 3 == selected.lockLevel
                && 17 != type && 61 != type
                && 10 != deleteFromRemote && 11 != deleteFromRemote
                && 104 != type && 6 != type && 102 != type;
          }
          // For example, a received message with lockLevel 3, type 1 and isDeleteFromRemote 0 is
          // lockable, while the same message with isDeleteFromRemote 10 is selected but not
          // lockable.
          if (countable) {
            lockableCount++;
          }
        }
        activity.updateSelectionUi(selectedCount, lockableCount);
        if (9 == activity.chatMode) {
          ChatListViewActivity.getSingleCountText(activity).setText("(" + selectedCount + ")");
        } else {
          ChatListViewActivity.getSelectedCountText(activity).setText("(" + selectedCount + ")");
          ChatListViewActivity.getLockableCountText(activity).setText("(" + lockableCount + ")");
        }
        break;
      }
      case 10: {
        // Turns off pull-to-refresh; nothing happens when the list view is absent.
        XListView listView = activity.listView;
        if (null != listView) {
          listView.setPullRefreshEnable(false);
        }
        break;
      }
      case 11:
        ChatListViewActivity.reloadMessages(activity);
        break;
      case 12: {
        // Handles one new message: obj carries the message and arg1 a code for follow-up work,
        // where 2 reinitialises the session and chatter count and 10 refreshes the adapter.
        ChatGroupMessage cgm = (ChatGroupMessage) msg.obj;

        if (null == cgm || null == ChatListViewActivity.getAdapter(activity)) {
          return;
        }
        int invisibleWhat = msg.arg1;

        // A new arrival ends an all-selected state, so the forward button takes the
        // chat_list_clear_all text again.
        if (ChatListViewActivity.getAdapter(activity).isAllSelected() && ChatListViewActivity.getAdapter(activity).isSelectMode()) {
          ChatListViewActivity.getAdapter(activity).setAllSelected(false);
          ChatListViewActivity.getForwardButton(activity).setText(R.string.chat_list_clear_all);
          ChatListViewActivity.setClearAllShown(activity, true);
        }

        ChatListViewActivity.tryAddMessage(activity, cgm);

        // Type 18 messages with requestSaveFlag 0 or 10 queue a voice download through the
        // DownloadAdapter stored in the Bundle under downloadAdapter. Without that adapter the
        // rest of this case is skipped, including the progress entry and the arg1 follow-ups.
        if (18 == cgm.messageType) {
          if (0 == cgm.requestSaveFlag || 10 == cgm.requestSaveFlag) {
            DownloadAdapter da = (DownloadAdapter) msg.getData().getSerializable("downloadAdapter");
            if (da == null) {
              return;
            }
            if (!VoicePlaybackState.playbackInProgress) {
              // Scrolling is also turned off through isScrollEnabled only when no playback runs,
              // arg1 is 0 and the duration is still 0.
              if (0 == invisibleWhat && 0L == cgm.fileTimeDuration) {
                da.addVoiceTaskToDownloadTaskOnReceive();
                activity.isScrollEnabled = false;
              } else {
                da.addVoiceTaskToDownloadTaskOnReceive();
              }
            } else {
              da.addVoiceTaskToDownloadTaskOnReceive();
            }
          }
        }
        // requestSaveFlag 0 starts this id's download progress in the adapter at 0.
        if (cgm.requestSaveFlag == 0) {
          ChatListViewActivity.getAdapter(activity).downloadProgress.put(cgm.id, 0);
        }

        if (2 == invisibleWhat) {
          activity.initChatSession();
          activity.updateChatterCount();
        }

        if (10 == invisibleWhat) {
          ChatListViewActivity.refreshAdapter(activity);
        }
        break;
      }
      case 13:
        activity.finish();
        break;
      case 14:
        // Shows the presence and balance texts and hides the bottom tip and landscape typing text;
        // each view is null-checked, and nothing runs once the activity is finishing.
        if (!activity.isFinishing()) {
          TextView friendPresenceInfoTv = activity.friendStatusText;
          if (null != friendPresenceInfoTv) {
            friendPresenceInfoTv.setVisibility(View.VISIBLE);
          }

          TextView ctStatusTV = activity.balanceTextView;
          if (null != ctStatusTV) {
            ctStatusTV.setVisibility(View.VISIBLE);
          }

          TextView tipText = activity.bottomStatusText;
          if (null != tipText) {
            tipText.setVisibility(View.GONE);
          }

          TextView landscapeTypingText = activity.friendLandscapeTypingText;
          if (null != landscapeTypingText) {
            landscapeTypingText.setVisibility(View.GONE);
          }
        }
        break;
      case 15:
        ChatListViewActivity.showListBottom(activity);
        break;
      case 17:
        ChatListViewActivity.setNeedRefresh(activity, true);
        break;
      case 18: {
        Dialog dialog = activity.progressDialog;
        // The progress dialog is dismissed only if it is showing; the loader position is then
        // updated before onMessagesLoaded.
        if (dialog != null && dialog.isShowing()) {
          activity.progressDialog.dismiss();
        }
        ChatListViewActivity.getMessageLoader(activity).updateLocation();
        ChatListViewActivity.onMessagesLoaded(activity);
        break;
      }
      case 20: {
        Logger.info(ChatListViewActivity.TAG, "query presence callback USER_PRESENCE_CHANGED_CALLBACK_HANDLER");
        Bundle data = msg.getData();
        // Bundle keys status, friendId and presenceString feed one presence update; missing keys
        // give the Bundle defaults 0 and null.
        int status = data.getInt("status");
        long friendId = data.getLong("friendId");
        String presenceMsg = data.getString("presenceString");
        activity.onPresenceChanged(status, friendId, presenceMsg);
        break;
      }
      case 21: {
        Logger.info(ChatListViewActivity.TAG, "query presence callback Query_Friends_Presence_Response_CALLBACK_HANDLER");
        // obj holds a Vector of presences, and each entry goes through the same onPresenceChanged
        // path as case 20, in order.
        Vector<FriendPresence> fpList = (Vector<FriendPresence>) msg.obj;
        if (fpList == null) {
          return;
        }
        for (FriendPresence fp : fpList) {
          activity.onPresenceChanged(fp.presenceStatus, fp.userId, fp.presenceMessage);
        }
        break;
      }
      case 22: {
        ChatGroupMessage messageObj = (ChatGroupMessage) msg.getData().getSerializable("cgm");
        // Marks the message under Bundle key cgm as read; a missing message is ignored.
        if (null != messageObj) {
          activity.markMessageRead(messageObj.id);
        }
        break;
      }
      case 23:
        if (null != activity.listView && null != ChatListViewActivity.getMessageList(activity)) {
          // Uses the loaded message count plus one as the target position, moving the list toward
          // its end.
          activity.listView.setSelection(ChatListViewActivity.getMessageList(activity).size() + 1);
        }
        break;
      case 24:
        activity.refreshTimeView();
        break;
      case 25:
        ChatListViewActivity.handleMessageFlag(activity, msg, true);
        break;
      case 26: {
        ChatGroupMessage chatGroupMessage = (ChatGroupMessage) msg.getData().getSerializable("cgm");
        // The message under key cgm is passed on as it is, even when it is null.
        activity.updateCreateGroupMessage(chatGroupMessage);
        break;
      }
      case 27:
        ChatListViewActivity.refreshHeader(activity);
        break;
      case 28:
        if (!activity.isFinishing()) {
          // One popup object, so a new show dismisses the window still shown.
          if (activity.voiceTooShortPopup == null) {
            activity.voiceTooShortPopup = new VoiceTooShortPopup(activity);
          }
          activity.voiceTooShortPopup.show();
        }
        break;
      case 30: {
        // Progress is read from arg2, not arg1.
        int progress = msg.arg2;
        activity.updateTalkProgress(progress);
        break;
      }
      case 31: {
        int id = msg.arg1;
        long msgId = id;
        // arg1 holds the message id as an int, widened to long; the row's data4 column is set to 1
        // before the playback state is checked.
        ChatGroupMessageTable.setLongFieldByMsgId(activity, msgId, 1L, "data4");
        // Playback starts only if none is in progress: the shared flag is set first, then a new
        // VoicePlaybackState begins at position 0 and the talk and voice views are refreshed.
        if (!VoicePlaybackState.playbackInProgress) {
          VoicePlaybackState.playbackInProgress = true;
          activity.voicePlayer = new VoicePlaybackState(msgId, 0L, 0L);
          activity.initTalkState();
          activity.refreshVoiceDisplay();
        }
        break;
      }
      case 32: {
        // Expects voiceTooShortPopup to exist already, as case 28 creates it. Dismissal is skipped
        // once the activity is finishing.
        PopupWindow window = activity.voiceTooShortPopup.popupWindow;
        if (window != null && window.isShowing() && !activity.isFinishing()) {
          activity.voiceTooShortPopup.popupWindow.dismiss();
        }
        break;
      }
      case 33: {
        InputSaveListener callListener = activity.callListener;
        // Saves the pending input for this account type and chat group only when a listener is
        // set.
        if (null != callListener) {
          callListener.saveInput(activity.accountType, activity.chatGroupId);
        }
        break;
      }
      case 34:
        if (null != msg) {
          ListView listView = activity.listView;
          if (null != listView) {
            // arg1 gives the position the list moves to.
            int firstIndex = msg.arg1;
            int lastIndex = msg.arg2;
            listView.setSelection(firstIndex);
          }
        }
        break;
      case 35:
        if (null != msg) {
          // obj must be a ChatFilePaths; updateMessageDuration receives null when obj is empty.
          ChatFilePaths cfp = (ChatFilePaths) msg.obj;
          activity.updateMessageDuration(cfp);
        }
        break;
      case 36: {
        // Applies a send result from the Bundle (result, jucoreMsgId, url) to the first loaded
        // message with that jucoreMsgId; the loop stops after that message.
        Bundle bundleSst = msg.getData();
        int resultSst = bundleSst.getInt("result");
        long jucoreMsgId = bundleSst.getLong("jucoreMsgId");
        String resultUrl = bundleSst.getString("url");

        if (null == ChatListViewActivity.getMessageList(activity)) {
          return;
        }

        for (ChatGroupMessage gm : ChatListViewActivity.getMessageList(activity)) {
          if (gm.jucoreMsgId == jucoreMsgId) {
            // Types 100 and 103 map result 0 or 2 to isReadedFlag 4 with a redraw, and any other
            // result to 0. Type 102 also keeps results 11 and 12 as flags 11 and 12: with result
            // 12 it gets flag 12, and with result 5 it gets flag 0.
            if (100 == gm.messageType || 103 == gm.messageType) {
              if (0 == resultSst || 2 == resultSst) {
                gm.isReadedFlag = 4;
                ChatListViewActivity.refreshAdapter(activity);
              } else {
                gm.isReadedFlag = 0;
              }
            } else if (102 == gm.messageType) {
              if (11 == resultSst) {
                gm.isReadedFlag = 11;
              } else if (12 == resultSst) {
                gm.isReadedFlag = 12;
              } else if (0 == resultSst || 2 == resultSst) {
                gm.isReadedFlag = 4;
                ChatListViewActivity.refreshAdapter(activity);
              } else {
                gm.isReadedFlag = 0;
              }
            }
            // Runs for the matching message whatever its type, so its row status view follows the
            // new flag.
            new MessageStatusUpdater().refreshMessageStatus(activity.listView, jucoreMsgId, resultSst, gm, activity);
            break;
          }
        }
        break;
      }
      case 37:
        // Takes the lock manager's result as the display name and updates the title; in mode 10
        // the record layout is visible only while isRefreshing is true.
        if (ChatListViewActivity.getLockManager(activity) != null) {
          activity.displayName = ChatListViewActivity.getLockManager(activity).getResult();
          ChatListViewActivity.refreshTitle(activity);
          if (10 == activity.chatMode) {
            RelativeLayout layout = activity.recordLayout;
            if (null != layout) {
              if (activity.isRefreshing) {
                layout.setVisibility(View.VISIBLE);
              } else {
                layout.setVisibility(View.GONE);
              }
            }
          }
        }
        break;
      case 39:
        if (null != msg) {
          // arg1 carries the list position.
          int position = msg.arg1;
          activity.onListPositionChanged(position);
        }
        break;
      case 40:
        if (null != msg) {
          // arg1 carries the number of removed messages.
          int num = msg.arg1;
          ChatListViewActivity.onMessagesRemoved(activity, num);
        }
        break;
      case 41: {
        // Loads ten more messages; the count taken before loading is used to keep the same
        // messages in view afterwards.
        int preCount = null != ChatListViewActivity.getMessageList(activity)
            ? ChatListViewActivity.getMessageList(activity).size() : 0;
        ChatListViewActivity.setPageSize(activity, ChatListViewActivity.getPageSize(activity) + 10);
        activity.pageSize2 += 10;
        ChatListViewActivity.loadMessages(activity, activity.pageSize2, true);
        ChatListViewActivity.notifyListChanged(activity);
        activity.onPageSizeChanged(activity.pageSize2);
        ChatListViewActivity.updateFooter(activity);

        if (null != ChatListViewActivity.getMessageList(activity) && null != activity.listView) {
          // For example, with 20 messages before loading and 30 after, the selection moves to 30 -
          // 20 + 1 = 11.
          activity.listView.setSelection(ChatListViewActivity.getMessageList(activity).size() - preCount + 1);
        }
        if (null != activity.listView) {
          ChatListViewActivity.restoreScroll(activity);
        }
        // When the activity is not sendable, the selection is cleared and the button gets the
        // clear-all text; multi-select is turned off in every case.
        if (!ChatListViewActivity.isSendable(activity)) {
          ChatListViewActivity.getForwardButton(activity).setText(R.string.chat_list_clear_all);
          ChatListViewActivity.getAdapter(activity).setAllSelected(false);
          ChatListViewActivity.getAdapter(activity).notifyDataSetChanged();
          ChatListViewActivity.setClearAllShown(activity, true);
        }
        activity.isMultiSelect = false;
        break;
      }
      case 42:
        ChatListViewActivity.reloadMessages(activity);
        ChatListViewActivity.updateFooter(activity);
        break;
      case 43: {
        // The unread count chooses the status image resource through adjustPosition.
        int tmpCount = ChatListViewActivity.getUnreadCount(activity);
        ChatListViewActivity.getStatusImage(activity).setImageResource(ChatListViewActivity.adjustPosition(activity, tmpCount));
        break;
      }
      case 44:
        // isRefreshing is set before the panel shows; case 37 reads it to show the record layout
        // in mode 10.
        activity.isRefreshing = true;
        ChatRecordPanel.showPanel(ChatListViewActivity.getRecordTopLayout(activity),
            ChatListViewActivity.getRecordMiddleLayout(activity),
            ChatListViewActivity.getRecordBottomLayout(activity), activity);
        break;
      case 45:
        ChatListViewActivity.refreshUserStatus(activity);
        break;
      case 46:
        ChatListViewActivity.loadFromDatabase(activity);
        break;
      case 47:
        // Caps retry counts: a count above 5 is reduced by 5, so 7 becomes 2 while 5 stays 5. Each
        // key is written back, then unread messages are marked from the list view.
        for (Map.Entry<Long, Integer> entry : ChatListViewActivity.pendingReadMsgs.entrySet()) {
          Long key = entry.getKey();
          Integer tryCount = entry.getValue();
          if (tryCount.intValue() > 5) {
            tryCount = tryCount.intValue() - 5;
          }
          ChatListViewActivity.pendingReadMsgs.put(key, tryCount);
        }
        UnreadMessageHelper.markUnreadMessages(activity.listView, activity);
        break;
      case 48:
        // Moves toward the end of the list only while recording is on.
        if (null != activity.listView && null != ChatListViewActivity.getMessageList(activity) && activity.isRecording) {
          activity.listView.setSelection(ChatListViewActivity.getMessageList(activity).size() + 1);
        }
        break;
      default:
        break;
    }
  }
}
