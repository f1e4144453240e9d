/*
 * Builds a contact from JSON bytes, mapping dispname, pnac, pncc and pnrm to the four fields. On a
 * JSONException the fields read before the failing key keep their values and the rest stay null.
 */
package app.media.profile;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactProfile {
    public String displayName;
    public String accountNumber;
    public String countryCode;
    public String phoneNumber;

    public ContactProfile(byte[] data) {
        JSONObject obj = null;
        try {
            // new String(data) decodes with the platform default charset.
            obj = new JSONObject(new String(data));
            this.displayName = obj.getString("dispname");
            this.accountNumber = obj.getString("pnac");
            this.countryCode = obj.getString("pncc");
            this.phoneNumber = obj.getString("pnrm");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
