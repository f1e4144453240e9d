/*
 * A LinkedList of call records that, on construction, builds a map from number strings to ids
 * filled from the system contacts.
 */
package app.core.call;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedList;

import app.contact.data.SystemContactsAccess;

public class CallRecordCache extends LinkedList<CallRecord> {
    public static final long serialVersionUID = 1L;
    public HashMap<String, Long> idByNumber;

    public CallRecordCache(Context context) {
        if (idByNumber == null) {
            idByNumber = new HashMap<String, Long>();
        } else {
            idByNumber.clear();
        }
        // The map is filled during construction, so creating an instance reads the contacts.
        SystemContactsAccess.fillDisplayNamePhotoIds(context, idByNumber);
    }
}
