package app.ui.dialog;

import app.util.ContactImporter;

import ws.cysano.im.ui.TempMainUI;

/**
 * Runs the contact import off the UI thread, then posts message 1 so TempMainHandler dismisses the
 * progress dialog.
 */
public class DelayedDismissThread extends Thread{
    public final TempMainUI ui;
    public DelayedDismissThread(TempMainUI ui){
        this.ui = ui;
    }
    @Override
    public void run() {
        ContactImporter.importContacts(500, false, TempMainUI.getHandler(ui), ui);
        // Sent only after importContacts returns.
        TempMainUI.getHandler(ui).sendEmptyMessage(1);
    }
}
