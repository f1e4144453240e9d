/*
 * Receives message events the core service forwards. CoreServiceCallback calls five of these
 * methods through service.messageListener, each after a null check; onNewCmdMessage,
 * onMessageNumsChange and onBriveToMsgNumsChange are reached only when the messages screen is not
 * bound.
 */
package app.broadcast;

import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.chat.nativechat.DownloadAdapter;

public interface MessageListener {

    void onNewCmdMessage();

    void onMessageNumsChange();

    void onBriveToSms(byte result, long timestret);

    void onBriveToMsgNumsChange(int count, ChatGroup vnumberChatGroup);

    boolean onMessage(ChatGroup chatGroup, ChatGroupMessage chatGroupMessage);

    void onCmdMessageReceived();

    void onSendMessage(String filePath, String msgBody, long msgId,
                       int fileType, int duration, DownloadAdapter downloadAdapter,
                       ChatGroupMessage chatGroupMessage);
}
