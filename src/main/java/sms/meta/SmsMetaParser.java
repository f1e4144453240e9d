/*
 * Reads message meta JSON into three public fields: the int k1 as type, info, and k2 as extra.
 * Both constructors behave the same, and a parse failure is printed and keeps whatever was set
 * before it, so type 0 and null strings when k1 fails.
 */
package sms.meta;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsMetaParser {

    public int type;
    public String info;
    public String extra;


    /**
     * parser meta data by json
     */
    public SmsMetaParser(byte[] metaData) {

        try {
            // new String uses the platform default charset, UTF-8 on Android.
            JSONObject topLevel = new JSONObject(new String(metaData));
            this.type = topLevel.getInt("k1");
            this.info = topLevel.getString("info");
            this.extra = topLevel.getString("k2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public SmsMetaParser(String metaData) {
        try {
            JSONObject topLevel = new JSONObject(metaData);
            this.type = topLevel.getInt("k1");
            this.info = topLevel.getString("info");
            this.extra = topLevel.getString("k2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
