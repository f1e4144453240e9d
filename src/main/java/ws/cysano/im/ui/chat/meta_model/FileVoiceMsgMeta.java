/*
 * Decodes a voice file message's metadata from the bytes of a JSON array, with the same required
 * layout at indices 0 to 9 as FileMsgMeta. Only version at index 10 and the lock time at index 14
 * are optional, and indices 11 to 13 are never read.
 */
package ws.cysano.im.ui.chat.meta_model;

import app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;

public class FileVoiceMsgMeta {

    public long targetID;
    public int publidUsrID;
    public long groupId;
    public int lockLevel;
    public long objectID;
    public int totalLength;
    public int thumbnailLength;
    public int videoDuration;
    public String version;
    public int chatType;
    public long mainMsgID;
    public int yellowTime;

    public FileVoiceMsgMeta(byte[] meta) {
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(new String(meta));
            targetID = Long.parseLong(jsonArray.getString(0));
            publidUsrID = jsonArray.getInt(1);
            groupId = Long.parseLong(jsonArray.getString(2));
            lockLevel = jsonArray.getInt(3);
            objectID = Long.parseLong(jsonArray.getString(4));
            totalLength = jsonArray.getInt(5);
            thumbnailLength = jsonArray.getInt(6);
            videoDuration = jsonArray.getInt(7);
            String sc = jsonArray.getString(8);
            if ("4_0_6".equals(sc)) {
                chatType = 0;
            } else if ("4_0_7".equals(sc)) {
                chatType = 1;
            } else if ("4_0_4".equals(sc)) {
                chatType = 3;
            } else if ("4_0_5".equals(sc)) {
                chatType = 2;
            }
            mainMsgID = Long.parseLong(jsonArray.getString(9));

        } catch (JSONException e) {
            e.printStackTrace();
            // A failure in the required fields ends the constructor here, so version, yellowTime
            // and the log are skipped.
            return;
        }

        try {
            version = jsonArray.getString(10);
        } catch (JSONException e) {

        }

        // Index 14 is read even when 11 to 13 are absent; if present it can override the lockLevel
        // from index 3, for example 720 gives 4.
        try {
            yellowTime = jsonArray.getInt(14);
            lockLevel = MsgMeta.setLockLevel(yellowTime, lockLevel);
        } catch (Exception e) {

        }

        Logger.info("FileVoiceMsgMeta", targetID + " " + groupId + " "
                + objectID + " ");
    }
}
