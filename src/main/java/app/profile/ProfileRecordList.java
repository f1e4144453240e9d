/*
 * Keeps an in-memory list of records loaded through AccountApi with the stored Context, and
 * applies each deletion to both storage and the list so lookups by recordId match what is stored.
 */
package app.profile;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import app.telvivex.db.AccountApi;

public class ProfileRecordList extends ArrayList<ProfileRecord> {
    public static final long serialVersionUID = 1L;
    public Context context;

    public ProfileRecordList(Context ctx) {
        context = ctx;
        reload();
    }

    /**
     * Appends without clearing, so records already in the list stay; the constructor calls it once
     * on an empty list.
     */
    public final void reload() {
        addAll(AccountApi.loadRecords(context));
    }

    public void removeByRecordId(int recordId) {
        for (int i = 0; i < this.size(); i++) {
            ProfileRecord record = get(i);
            if (record.recordId == recordId) {
                this.remove(record);
            }
        }
    }


    /**
     * Deletes from storage first, then from the list; it always returns true because neither step
     * reports failure here.
     */
    public boolean deleteRecord(int recordId, Context context) {
        AccountApi.deleteRecordById(recordId, context);
        removeByRecordId(recordId);
        return true;
    }

    /**
     * Linear scan returning the first match, or null when nothing matches or the list is empty.
     */
    public ProfileRecord findByRecordId(int recordId) {
        Iterator<ProfileRecord> iter = this.iterator();
        ProfileRecord ret = null;
        while (iter.hasNext()) {
            ProfileRecord item = iter.next();
            if (item.recordId == recordId){
                ret = item;
                break;
            }
        }
        return ret;
    }
}
