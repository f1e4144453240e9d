/*
 * Limits an action per day using a JSON record with "time" and "count" kept on a ChatGroup.
 * canSendVoiceNote parses the stored record, then saveToGroup writes the new count back both to
 * the group object and to its data5 column through ChatGroupDao.
 */
package app.chat;

import app.telvivex.db.ChatGroupDao;
import app.util.DateFormats;

import org.json.JSONException;
import org.json.JSONObject;

import ws.cysano.im.model.messages.ChatGroup;

public class VnSendLimiter {
    public int count;
    public String time;

    /**
     * A JSONException is logged and leaves count and time as they were, including values from an
     * earlier parse on this instance.
     */
    public void parseFromJson(String s) {
        try {
            JSONObject json = new JSONObject(s);
            time = json.getString("time");
            count = json.getInt("count");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void saveToGroup(int count, String time, ChatGroup group) {
        JSONObject json = new JSONObject();
        try {
            json.put("time", time);
            json.put("count", count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        group.vnSendTimeAndCount = json.toString();
        ChatGroupDao.updateGroupField(null, group.id, json.toString(), "data5");
    }

    // Allows two sends per day and stores the updated count on the group
    public boolean canSendVoiceNote(String jsonText, ChatGroup group) {
        parseFromJson(jsonText);
        String todayTime = DateFormats.today();
        // Example: a stored record with today's date and count 1 saves count 2 and allows the
        // send. Count 2 refuses without saving, and any other date restarts the count at 1.
        if (todayTime.equals(this.time)) {
            if (count >= 2) {
                return false;
            } else {
                saveToGroup(count + 1, this.time, group);
            }

        } else {
            saveToGroup(1, todayTime, group);
        }
        return true;
    }
}
