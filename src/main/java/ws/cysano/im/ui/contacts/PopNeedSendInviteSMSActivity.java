/*
 * Shows a two-item list dialog, send or cancel, and returns the choice to the caller. It sets
 * RESULT_OK on the launching intent with WhichBtn set to 1 for send or 2 for cancel, then finishes
 * the activity.
 */
package ws.cysano.im.ui.contacts;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import app.ui.dialog2.ListDialog;
import app.contacts.handler.InviteSmsCancelListener;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * Asks whether to send an invitation SMS to the selected contacts.
 */
public class PopNeedSendInviteSMSActivity extends BaseActivity {
    public ListDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog = new ListDialog(this, new PopNeedChoiceListener());
        dialog.showHeaderTitle(getResources().getString(R.string.select_contact_to_invite_tip1));
        
        String[] items = new String[2];
        items[0] = getResources().getString(R.string.send_sms_send);
        items[1] = getResources().getString(R.string.cancel);
        dialog.setItems(items);
        dialog.show();
        // The cancel listener is attached after show, so it covers a dismissal such as the back
        // key rather than a list choice.
        dialog.setOnCancelListener(new InviteSmsCancelListener(this));
    }


    /**
     * Invite sms send/cancel listener
     */
    private class PopNeedChoiceListener implements DialogInterface.OnClickListener {
        public Intent intent = null;


        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            // whichButton is the list index: index 0 maps to WhichBtn 1 and index 1 to WhichBtn 2.
            // Any other index sets no result, but the activity still finishes.
            switch (whichButton) {
            case 0: // send
                // Reuses the launching intent, so its original extras go back to the caller along
                // with WhichBtn.
                intent = getIntent();
                intent.putExtra("WhichBtn", 1);
                setResult(Activity.RESULT_OK, intent);
                break;
            case 1: // cancel
                intent = getIntent();
                intent.putExtra("WhichBtn", 2);
                setResult(Activity.RESULT_OK, intent);
                break;
            }
            finish();
        }
    }



}
