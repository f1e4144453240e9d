/*
 * Removes a friend locally and sends presence status messages to a single friend. Both static
 * senders fill a StatusJson from the signed-in account and the public key string from
 * AesRsaCrypto, then append a NUL. They send it as the meta of a DtMessage whose subtype follows
 * the online state. They differ only in the field code and in taking a Friend or a bare id.
 */
package app.chat.adapter;

import android.content.Context;

import app.broadcast.BroadcastActions;
import app.telvivex.db.ChatGroupDao;
import app.telvivex.db.ChatGroupMessageTable;
import app.core.AppState;
import app.crypto.AesRsaCrypto;
import app.client.core.model.json.StatusJson;
import app.profile.UserProfile;
import app.util.Logger;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Message.IMessageInstance;
import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;
import ws.cysano.im.model.friends.Friend;

public class FriendHandler {

    public Context context;

    public FriendHandler(Context ctx) {
        this.context = ctx;
    }

    /**
     * Deletes the friend record, then that user's messages, then broadcasts
     * actionChatDeleteFriend. Listeners therefore hear of the change only after both stores are
     * updated.
     */
    public void deleteFriend(long kid) {
        Logger.info("FriendHandler", "kid = " + kid);
        ChatGroupDao.removeFriend(context, kid);
        ChatGroupMessageTable.deleteMessagesByUserId(kid, context);
        BroadcastActions.sendBroadcast(BroadcastActions.actionChatDeleteFriend, context);
    }

    /**
     * Requires a signed-in account, because its fields are read without a null check. It also
     * requires a non-null friend, whose userId is the target.
     */
    public static void notifyFriendStatus(boolean isOnline, Friend friend) {
        UserProfile account = AppState.getInstance().getAccount();
        IMessageInstance messageInstance = Jucore.getInstance()
                .getMessageInstance();
        String myPublicKey = new AesRsaCrypto()
                .getMyPublicKeyString();
        StatusJson jsonObject = new StatusJson();
        jsonObject.setPublicUserId(account.publicUserId);
        jsonObject.setUserId(account.userId);
        jsonObject.setGender(account.gender);
        jsonObject.setFullName(account.fullName);
        // The note is always sent empty. The online flag and the action both follow isOnline.
        jsonObject.setNote("");
        jsonObject.setOnline(isOnline);
        jsonObject.setPublicKey(myPublicKey);
        jsonObject.setVersion("1_3_1");
        jsonObject.setFieldCode("1_4_0");
        jsonObject.setSchema(0);
        if (isOnline) {
            jsonObject.setAction("1_5_1");
        } else {
            jsonObject.setAction("1_5_2");
        }

        DtMessage userStatus = new DtMessage();
        userStatus.msgId = Jucore.getInstance().getMessageInstance().AllocMessageID();
        userStatus.enumMsgType = 10;
        // The subtype is 66 when going online and 67 when going offline, matching the action
        // chosen above.
        userStatus.msgSubType = isOnline ? 66 : 67;
        userStatus.msgContentLen = 0;
        // A NUL character is appended before encoding, so the meta bytes end in a zero byte and
        // msgMetaLen counts it. For example, a 40-character ASCII JSON string gives 41 bytes.
        String userStatusJsonStr = jsonObject.toJson() + "\0";
        userStatus.pUTF8_Meta = userStatusJsonStr.getBytes();
        userStatus.msgMetaLen = userStatus.pUTF8_Meta.length;
        messageInstance.SendMsgToUser(friend.userId, userStatus,
                768);
    }

    /**
     * Builds the same message as notifyFriendStatus but addresses it by id, and its field code
     * differs.
     */
    public static void notifyFriendStatusById(boolean isOnline, long friendId) {
        UserProfile account = AppState.getInstance().getAccount();
        IMessageInstance messageInstance = Jucore.getInstance()
                .getMessageInstance();
        String myPublicKey = new AesRsaCrypto()
                .getMyPublicKeyString();
        StatusJson jsonObject = new StatusJson();
        jsonObject.setPublicUserId(account.publicUserId);
        jsonObject.setUserId(account.userId);
        jsonObject.setGender(account.gender);
        jsonObject.setFullName(account.fullName);
        jsonObject.setNote("");
        jsonObject.setOnline(isOnline);
        jsonObject.setPublicKey(myPublicKey);
        jsonObject.setVersion("1_3_1");
        jsonObject.setFieldCode("1_4_2");
        jsonObject.setSchema(0);
        if (isOnline) {
            jsonObject.setAction("1_5_1");
        } else {
            jsonObject.setAction("1_5_2");
        }

        DtMessage userStatus = new DtMessage();
        userStatus.msgId = Jucore.getInstance().getMessageInstance().AllocMessageID();
        userStatus.enumMsgType = 10;
        userStatus.msgSubType = isOnline ? 66 : 67;
        userStatus.msgContentLen = 0;
        String userStatusJsonStr = jsonObject.toJson() + "\0";
        userStatus.pUTF8_Meta = userStatusJsonStr.getBytes();
        userStatus.msgMetaLen = userStatus.pUTF8_Meta.length;
        messageInstance.SendMsgToUser(friendId, userStatus,
                768);
    }

}
