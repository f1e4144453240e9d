/*
 * Removes one contact's non-VoIP call records: it fetches them from CallLogDao by contactId and
 * deletes each by its record id. A null context, or a null or empty result, returns with nothing
 * deleted.
 */
package app.call.listeners;

import android.content.Context;

import java.util.LinkedList;

import app.contact.data.Contact;
import app.core.call.CallRecord;
import app.telvivex.db.CallLogDao;

public class CallLogDeleter {
    public void deleteCallLogs(Context context, Contact contact, long contactId, boolean hidden) {
        if (context == null) {
            return;
        }

        LinkedList<CallRecord> nonVoipCalls = CallLogDao.getNonVoipCallsByContact(contactId, context);

        if (nonVoipCalls == null || nonVoipCalls.size() <= 0) {
            return;
        }

        // Each pass deletes the head record and then drops it from the list, so every fetched
        // record id is deleted exactly once before the loop ends.
        while (nonVoipCalls.size() > 0) {
            CallLogDao.deleteCallById(nonVoipCalls.get(0).recordId, context);
            nonVoipCalls.remove(0);
        }
    }
}
