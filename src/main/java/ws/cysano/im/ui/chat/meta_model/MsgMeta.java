/*
 * Decodes a text-style message's metadata from the bytes of a JSON array, and holds the lock-level
 * mapping that the file metadata classes also call. Indices 0 to 6 are required and the four after
 * them are each optional, so a missing later index leaves only that field at its default.
 */
package ws.cysano.im.ui.chat.meta_model;

import app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;

public class MsgMeta {

    public String type;
    public long targetId;
    public int kexinId;
    public int lockLevel;
    public String version;
    public int splitIndex;
    public int splitCount;
    public String stickerFileName = "";
    public long mainMsgID;
    public int giftType;
    public int yellowTime;
    public MsgMeta(byte[] meta) {
        try {
            JSONArray jsonArray = new JSONArray(new String(meta));
            type = jsonArray.getString(0);
            kexinId = jsonArray.getInt(1);
            targetId = Long.parseLong(jsonArray.getString(2));
            lockLevel = jsonArray.getInt(3);
            // The count comes before the index in the array, the reverse of the field order above.
            splitCount = jsonArray.getInt(4);
            splitIndex = jsonArray.getInt(5);
            mainMsgID = Long.parseLong(jsonArray.getString(6));

            try {
                version = jsonArray.getString(7);
            } catch (JSONException e) {

            }

            try {
                // When index 8 is absent, stickerFileName keeps its non-null initial value.
                stickerFileName = jsonArray.getString(8);
            } catch (JSONException e) {

            }

            try {
                giftType = jsonArray.getInt(9);
            } catch (JSONException e) {

            }
            try {
                yellowTime = jsonArray.getInt(10);
                lockLevel = setLockLevel(yellowTime, lockLevel);
            } catch (JSONException e) {

            }

            Logger.info("MsgMeta", targetId + " " + mainMsgID + " " + giftType + " " + yellowTime);

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * Maps nine listed yeTime values to fixed lock levels and returns lockLevel unchanged for any
     * other value; for example 30 yields -1, while 100 returns the caller's level.
     */
    public static int setLockLevel(int yeTime, int lockLevel) {
        switch (yeTime) {
            case 5:
                lockLevel = 1;
                break;
            case 15:
                lockLevel = 2;
                break;
            case 30:
                lockLevel = -1;
                break;
            case 60:
                lockLevel = 3;
                break;
            case 180:
                lockLevel = -2;
                break;
            case 720:
                lockLevel = 4;
                break;
            case 1440:
                lockLevel = 5;
                break;
            case 10080:
                lockLevel = 6;
                break;
            case 43200:
                lockLevel = 7;
                break;
        }
        return lockLevel;
    }
}
