/*
 * Handles long presses on chat message rows by choosing which numbered dialog the activity shows.
 * The message, its text and its jucoreMsgId go to the dialog in a Bundle. Received and sent views
 * are handled separately by id, and each side accepts only messages whose isSelf value matches it.
 * The dialog then depends on message type, lock level, chat mode, remote-delete state and voice
 * playback. Every return is true, so each long press is consumed even when no dialog opens.
 */
package app.chat.listener;

import android.os.Bundle;
import android.view.View;

import app.chat.emoticon.DateUtils2;
import app.chat.voice.VoicePlaybackState;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.sentry.R;

/**
 * 消息Item的长按事件
 */
public class ChatMessageLongClickListener implements View.OnLongClickListener {

    public final ChatListViewActivity activity;

    public ChatMessageLongClickListener(ChatListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        ChatGroupMessage message = null;
        // A missing tag, or a tag that is not a ChatGroupMessage, consumes the press without a
        // dialog.
        try {
            message = (ChatGroupMessage) v.getTag();
            if (message == null) return true;
        } catch (Exception ex) {
            return true;
        }

        if (11 == message.isDeleteFromRemote) {
            return true;
        }

        Bundle bundle = new Bundle();
        bundle.putLong("msgId", message.jucoreMsgId);
        bundle.putString("msg", message.message);
        bundle.putSerializable("cgm", message);

        int messageType = message.messageType;
        // Type 6 never gets a long-press dialog.
        if (6 == messageType) return true;

        // On the receive side, isDeleteFromRemote 10 suppresses any dialog.
        boolean isBurnMode = (10 == message.isDeleteFromRemote);


        switch (v.getId()) {
            case R.id.chat_item_receive_message:
            case R.id.chat_item_receive_message_layout:
                if (message.isSelf != 0) {
                    return true;
                }

                //已焚毁消息
                if(isBurnMode) {
                    // do nothing
                } else if (18 == messageType) {
                    // Received type 18 gets a dialog only once fileProgress is -2. Lock level 3
                    // shows 11, lock level 0 without requestSaveFlag 10 shows 10, and everything
                    // else shows 6.
                    if (-2 == message.fileProgress) {
                        if (3 == message.lockLevel) {
                            activity.showDialog(11, bundle);

                        } else {
                            if (0 == message.lockLevel
                                    && 10 != message.requestSaveFlag) {
                                activity.showDialog(10, bundle);
                            } else {
                                activity.showDialog(6, bundle);
                            }
                        }
                    }
                } else if (0 == messageType) {
                    // Received type 0 shows 9 at lock level 3 and 6 otherwise. Type 100 always
                    // shows 9, and any other type shows 6.
                    if (3 == message.lockLevel) {
                        activity.showDialog(9, bundle);
                    } else {
                        activity.showDialog(6, bundle);
                    }

                } else if (100 == messageType) {
                    activity.showDialog(9, bundle);
                } else {
                    activity.showDialog(6, bundle);
                }
                break;

            case R.id.chat_item_send_message_layout:
            case R.id.chat_item_send_message:
                if (message.isSelf != 1) {
                    return true;
                }

                // Chat modes 9 and 10 come before every other sent-side rule: types 102 and 103
                // show 6, and all others show 4.
                if (9 == activity.chatMode
                        || 10 == activity.chatMode ){
                    if(102 != messageType
                            && 103 != messageType) {
                        activity.showDialog(4, bundle);
                    } else {
                        activity.showDialog(6, bundle);
                    }

                } else if (message.isDeleteFromRemote == 1) {
                    // With isDeleteFromRemote 1, type 0 shows 4, type 18 shows 12 unless it is
                    // playing right now, and other types show 7.
                    if (0 == messageType) {
                        activity.showDialog(4, bundle);
                    } else if (18 == messageType) {
                        VoicePlaybackState playback = activity.voicePlayer;
                        // The player's startTime is compared with the message id. A match that is
                        // playing shows nothing, while a paused match or any other message shows
                        // the dialog.
                        if (playback.startTime == message.id) {// 播放器播放的正是当前消息
                            if (playback.playing) {// 同时处于播放状态
                                // 不处理
                            } else {// 同时处于暂停状态
                                activity.showDialog(12, bundle);
                            }
                        } else {
                            activity.showDialog(12, bundle);
                        }

                    } else {
                        activity.showDialog(7, bundle);
                    }

                } else if (0 == messageType) {
                    // Type 0 shows 14 when DateUtils2.isRecent(time) holds, it is not deleted
                    // remotely, the chat mode is 0 and the lock level is not 2; otherwise it shows
                    // 5. For example, lock level 0 in mode 0 with a recent time gives 14, and the
                    // same message with lock level 2 gives 5.
                    if (DateUtils2.isRecent(message.time) && 0 == message.isDeleteFromRemote
                            && 0 == activity.chatMode ) {
                        if (2 == message.lockLevel) {
                            activity.showDialog(5, bundle);
                        } else {
                            activity.showDialog(14, bundle);
                        }
                    } else {
                        activity.showDialog(5, bundle);
                    }

                } else if (18 == messageType) {
                    // Same playback check as for remotely deleted messages, but the dialog is 13.
                    VoicePlaybackState playback = activity.voicePlayer;
                    if (playback.startTime == message.id) {// 播放器播放的正是当前消息
                        if (playback.playing) {// 同时处于播放状态
                            // 不处理
                        } else {// 同时处于暂停状态
                            activity.showDialog(13, bundle);
                        }
                    } else {
                        activity.showDialog(13, bundle);
                    }

                } else if (5 == messageType) { // 只有文件ID大于0才显示
                    // Type 5 shows 8 only for a positive fileObjectId; every remaining type always
                    // shows 8.
                    if (0 < message.fileObjectId) {
                        activity.showDialog(8, bundle);
                    }
                } else {
                    activity.showDialog(8, bundle);
                }
                break;

            default:
                break;
        }
        return true;
    }
}
