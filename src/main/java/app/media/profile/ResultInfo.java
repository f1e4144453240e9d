/*
 * Parses key k1 into statusCode and key info into info, from either bytes or a string. Parse
 * errors are swallowed, so a bad input leaves statusCode 0 and info null.
 */
package app.media.profile;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultInfo {
    public int statusCode;
    public String info;

    public ResultInfo(byte[] data) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(new String(data));
            this.statusCode = obj.getInt("k1");
            // If k1 was read but info is missing, statusCode keeps its parsed value while info
            // stays null.
            this.info = obj.getString("info");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ResultInfo(String data) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(data);
            this.statusCode = obj.getInt("k1");
            this.info = obj.getString("info");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
