package app.ui.dialog;

import app.telvivex.db.AccountApi;
import app.profile.ProfileRecord;

import ws.cysano.im.ui.TempMainUI;

public class LowRangeIdGenerator extends Thread {
    public final TempMainUI ui;

    public LowRangeIdGenerator(TempMainUI ui) {
        this.ui = ui;
    }

    @Override
    public void run() {
        // Pre-increment makes the first label 4445 and the last 6665, which is 2221 records.
        int contactId = 4444;
        while (++contactId < 6666) {
            ProfileRecord contact = new ProfileRecord();
            // The label is the decimal number as a string.
            contact.label = "" + contactId;
            contact.sortOrder = 0;
            contact.kind = 0;
            AccountApi.saveRecord(contact, ui);
        }
    }
}
