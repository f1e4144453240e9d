/*
 * Manages circle membership and removal in local storage. When deleting a circle, it also notifies
 * the circle's members through the messaging core. deleteCircle both notifies and cleans up, while
 * removeCircle only clears local data and the group record.
 */
package app.chat.adapter;

import android.content.Context;

import org.json.JSONArray;

import app.telvivex.db.ChatGroupDao;
import app.group.GroupManager;
import app.client.core.ui.chat.circle.GroupDeleter;
import app.chat.sync.ChatFileSync;
import app.util.Logger;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;

public class CircleHandler {
    public Context context;

    public CircleHandler(Context ctx) {
        this.context = ctx;
    }

    /**
     * Adds one user by wrapping the id in a single-element JSON array for ChatGroupDao.addMembers.
     */
    public void addUserToCircle(long circleId, long userId) {
        final JSONArray members = new JSONArray();
        members.put(userId);
        if (members.length() > 0) {
            ChatGroupDao.addMembers(context, circleId, members);
        }

    }

    public void deleteCircle(long[] allFriendInCircle, long circleId) {
        // A null member array skips only the notice; the local cleanup below still runs.
        if (allFriendInCircle != null) {
            Logger.info("CircleHandler",
                    "deleteCircle ++++++++ allFriendInCircle = " + allFriendInCircle + " +++++++++ circleId = " + circleId);
            DtMessage dtMessage = new DtMessage();
            dtMessage.msgId = Jucore.getInstance().getMessageInstance()
                    .AllocMessageID();
            // The meta carries the encoded circle id and there is no content, so msgMetaLen is
            // taken from the encoded bytes.
            dtMessage.enumMsgType = 17;
            dtMessage.msgSubType = 40;
            dtMessage.pUTF8_Meta = encodeCircleId(circleId);
            dtMessage.msgContentLen = 0;
            dtMessage.msgMetaLen = dtMessage.pUTF8_Meta.length;

            int numberOfFriendInCircle = allFriendInCircle.length;
            Jucore.getInstance().getMessageInstance()
                    .SendMsgToUser(allFriendInCircle, numberOfFriendInCircle, dtMessage, 768);
        }

        // Local cleanup runs after the send call: circle data first, then the group record, then
        // the GroupManager entry.
        clearCircleData(circleId);
        ChatGroupDao.deleteGroup(circleId);
        GroupManager.deleteFriend(circleId);
    }

    /**
     * Wraps the circle id in a one-element JSON array, converts it with ChatFileSync.toMetaString,
     * then encodes it to bytes in the platform default charset.
     */
    public final byte[] encodeCircleId(long circleId) {
        JSONArray userIds = new JSONArray();
        userIds.put(circleId);
        String value = ChatFileSync.toMetaString(userIds);
        return value.getBytes();
    }

    public final void clearCircleData(long circleId) {
        new GroupDeleter().deleteCircleData(context, circleId);
    }

    /**
     * Unlike deleteCircle, this sends nothing and leaves GroupManager untouched.
     */
    public void removeCircle(long circleId) {
        clearCircleData(circleId);
        ChatGroupDao.deleteGroup(circleId);
    }

    public void onCircleMembersChanged(final long[] allFriendInCircle, long circleId) {

    }

}
