/*
 * Decodes a file message's metadata, given as the bytes of a JSON array, into public fields filled
 * by position in the constructor. Indices 0 to 9 are required, while 10, 11 to 13 and 14 are read
 * as separate optional groups, so a shorter array still yields the required fields. The value at
 * index 14 can replace the lock level read at index 3.
 */
package ws.cysano.im.ui.chat.meta_model;

import app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;

public class FileMsgMeta {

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
    public int encryptType;
    public int fileNameType;
    public String fileName;
    public int yellowTime;

    public FileMsgMeta(byte[] meta) {
        JSONArray jsonArray;
        try {
            // Bytes decode with the platform default charset; the ids at 0, 2, 4 and 9 arrive as
            // JSON strings and are parsed as longs.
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
            // A tag other than these four leaves chatType at 0, the same value 4_0_6 gives.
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
            // A missing or mistyped required index returns at once, leaving later fields at their
            // defaults and skipping the log.
            return;
        }

        try {
            version = jsonArray.getString(10);
        } catch (JSONException e) {

        }

        // These three share one try, so if index 12 is missing, encryptType is already set while
        // fileNameType and fileName stay default.
        try {
            encryptType = jsonArray.getInt(11);
            fileNameType = jsonArray.getInt(12);
            fileName = jsonArray.getString(13);
        } catch (JSONException e) {

        }

        try {
            yellowTime = jsonArray.getInt(14);
            // Through MsgMeta.setLockLevel, a yellowTime of 15 turns lockLevel into 2, and an
            // unlisted value keeps the level from index 3.
            lockLevel = MsgMeta.setLockLevel(yellowTime, lockLevel);
        } catch (Exception e) {

        }

        Logger.info("FileMsgMeta", targetID + " " + publidUsrID + " "
                + groupId + " " + objectID);
    }
}
