package app.ui.dialog;

import app.telvivex.db.AccountApi;
import app.profile.ProfileRecord;

import ws.cysano.im.ui.TempMainUI;

public class HighRangeIdGenerator extends Thread {
    public final TempMainUI ui;

    public HighRangeIdGenerator(TempMainUI ui) {
        this.ui = ui;
    }

    @Override
    public void run() {
        // Pre-increment gives labels 6667 through 8887, which is 2221 records; 6666 falls in
        // neither generator's range.
        int contactId = 6666;
        while (++contactId < 8888) {
            ProfileRecord contact = new ProfileRecord();
            // The label is the decimal number as a string.
            contact.label = "" + contactId;
            contact.sortOrder = 0;
            contact.kind = 0;
            AccountApi.saveRecord(contact, ui);
        }
    }
}
