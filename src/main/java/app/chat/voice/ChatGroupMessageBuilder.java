/*
 * Creates outgoing chat messages for one peer and session and stores them. The constructor fixes
 * the peer, session, send mode, context and a builder type. createMessage allocates a message id
 * from the Jucore core, builds the ChatGroupMessage and sets its duration. It then inserts the
 * message through ChatGroupMessageTable and stores the returned row id in message.id.
 */
package app.chat.voice;

import android.content.Context;

import app.util.Logger;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.model.messages.ChatGroupMessage;
import app.telvivex.db.ChatGroupMessageTable;

public class ChatGroupMessageBuilder {
    public int messageType;
    public String peerName;
    public int sessionId;
    public String peerAccount;
    public int sendMode;
    public Context context;

    public ChatGroupMessageBuilder(int type, String peerName, int sessionId, String peerAccount, int sendMode, Context context) {
        this.messageType = type;
        this.peerName = peerName;
        this.sessionId = sessionId;
        this.peerAccount = peerAccount;
        this.sendMode = sendMode;
        this.context = context;
    }

    /**
     * The messageType argument goes into the message, but whether an id is allocated depends on
     * the builder's own messageType field.
     */
    public ChatGroupMessage createMessage(String kexinId, int requestSaveFlag, String body, String fileName,
                                          int messageType, int isReadedFlag, String filePath, long duration) {
        long jucoreMsgId = 0;
        // builders of type 9 get no message id from the core
        if (this.messageType != 9) {
            jucoreMsgId = Jucore.getInstance().getMessageInstance().AllocMessageID();
        }
        ChatGroupMessage message = ChatGroupMessage.getInstance(kexinId, requestSaveFlag, 1, peerName, 10,
                isReadedFlag, sessionId, peerAccount, body, messageType, fileName, filePath, jucoreMsgId);
        message.fileTimeDuration = duration;
        // Insertion comes after the duration is set, so the stored record already includes it.
        message.id = ChatGroupMessageTable.insertMessageForAuthority(message, context, sendMode);
        Logger.info("chatListViewActivity+++++++++++++++++ jucoreMsgId", "" + jucoreMsgId);
        return message;
    }
}
