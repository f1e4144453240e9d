package app.ui.dialog;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import ws.cysano.im.ui.TempMainUI;

public class TempMainHandler extends Handler {
    public final TempMainUI ui;

    public TempMainHandler(TempMainUI ui) {
        this.ui = ui;
    }

    @Override
    public void handleMessage(Message msg) {
        // Message what values other than 1 and 2 are ignored.
        switch (msg.what) {
            case 1:
                if (TempMainUI.getProgressDialog(ui).isShowing()) TempMainUI.getProgressDialog(ui).dismiss();
                break;
            case 2:
                // Case 2 expects a String in obj and a data bundle with "id"; a missing "id" reads
                // as 0.
                String contactName = (String) msg.obj;
                TempMainUI.getProgressDialog(ui).showMessage(contactName);
                long contactId = msg.getData().getLong("id");
                // The id list is created on first use.
                if (TempMainUI.getContactIds(ui) == null) TempMainUI.setContactIds(ui, new ArrayList<Long>());
                TempMainUI.getContactIds(ui).add(contactId);
                break;
        }
    }
}
