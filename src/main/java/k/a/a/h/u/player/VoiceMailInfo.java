/*
 * Holds one voicemail record and converts it to and from JSON. toJson and parseJson use a flat
 * object with objectID and transactionId. toHeaderJson and parseHeader use the same keys nested
 * under "header", and toHeaderJson adds time and both phone numbers. BriveToVoiceMailHandler
 * stores the flat toJson form as a message's content. JSON errors are printed and leave fields
 * unchanged rather than being thrown.
 */
package k.a.a.h.u.player;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceMailInfo {
    /**
     * Kept as text; parseHeader also accepts a numeric objectID and stores its decimal form.
     */
    public String objectId;
    public int mediaType;
    public String fromPhoneNum;
    public String toPhoneNum;
    public int msgType;
    public int count;
    public long timestamp;
    public int status;
    public String time;

    public String transactionId;
    public byte flag;
    public long sequence;
    public short code;

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int type) {
        this.mediaType = type;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String id) {
        this.objectId = id;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getToPhoneNum() {
        return toPhoneNum;
    }

    public void setToPhoneNum(String toPhoneNum) {
        this.toPhoneNum = toPhoneNum;
    }

    public String getFromPhoneNum() {
        return fromPhoneNum;
    }

    public void setFromPhoneNum(String fromPhoneNum) {
        this.fromPhoneNum = fromPhoneNum;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * org.json's put with a null value removes the key, so a null transactionId or objectId is
     * left out: only objectId "42" set gives {"objectID":"42"}.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("transactionId", transactionId);
            jsonObject.put("objectID", objectId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public void parseJson(String content) {
        JSONObject jsonObject;
        try {
            // objectID is read first; if it is missing, the exception skips transactionId and
            // leaves it as before.
            jsonObject = new JSONObject(content);
            objectId = jsonObject.getString("objectID");
            transactionId = jsonObject.getString("transactionId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void parseObjectId(String content) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(content);
            objectId = jsonObject.getString("objectID");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public void setCode(short code) {
        this.code = code;
    }

    public void parseHeader(String content) {
        JSONObject header;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(content);
            // A missing header key or unparsable content leaves header null, and the method
            // returns with nothing changed.
            header = (JSONObject) jsonObject.get("header");
        } catch (JSONException e) {
            e.printStackTrace();
            header = null;
        }
        if (null == header) {
            return;
        }

        // Each id is read as a string first and, failing that, as a long turned into decimal text;
        // if both fail, the field keeps its previous value.
        try {
            objectId = header.getString("objectID");
        } catch (Exception e) {
            try {
                objectId = "" + header.getLong("objectID");
            } catch (Exception e1) {
            }
        }

        try {
            transactionId = header.getString("transactionId");
        } catch (Exception e) {
            try {
                transactionId = "" + header.getLong("transactionId");
            } catch (Exception e1) {
            }
        }
    }

    public String toHeaderJson() {
        JSONObject header = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            header.put("objectID", objectId);
            header.put("time", time);
            header.put("toPhoneNum", toPhoneNum);
            header.put("fromPhoneNum", fromPhoneNum);
            header.put("transactionId", transactionId);
            jsonObject.put("header", header);
        } catch (JSONException e) {
            e.printStackTrace();
            // A failed build yields an empty string rather than partial JSON; as in toJson, null
            // fields are omitted from header.
            return "";
        }
        return jsonObject.toString();
    }

}
