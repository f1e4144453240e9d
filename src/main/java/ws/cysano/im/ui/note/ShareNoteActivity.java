/*
 * Shows a list dialog of ways to share a note, hands the chosen option back to the calling
 * activity as a numeric result code, then closes. The dialog has four items when
 * AppInstalledUtil.isVaultPackage is true and five otherwise, with an extra "send to friend" entry
 * placed before "cancel". The inner click listener turns the clicked index into a result code, so
 * it repeats the same vault check to know what index 3 means.
 */
package ws.cysano.im.ui.note;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import app.ui.dialog2.ListDialog;
import app.note.listeners.ShareNoteCancelListener;
import app.util.AppInstalledUtil;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class ShareNoteActivity extends BaseActivity {
    public ListDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any content is added to the window; this activity sets no layout of its
        // own and shows only the dialog.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog = new ListDialog(this, new ShareOptionListener());
        dialog.showHeaderTitle(getString(R.string.note_share));
        // Cancelling the dialog goes to this listener instead of onClick, so no result code is set
        // on that path.
        dialog.setOnCancelListener(new ShareNoteCancelListener(this));
        if (AppInstalledUtil.isVaultPackage(this)) {
            dialog.setItems(new String[]{
                    getResources().getString(R.string.share_cysano_id_copy),
                    getResources().getString(R.string.share_cysano_id_sms),
                    getResources().getString(R.string.share_cysano_id_email),
                    getResources().getString(R.string.cancel)});
        } else {
            dialog.setItems(new String[]{
                    getResources().getString(R.string.share_cysano_id_copy),
                    getResources().getString(R.string.share_cysano_id_sms),
                    getResources().getString(R.string.share_cysano_id_email),
                    getResources().getString(R.string.share_send_to_kexin_friend),
                    getResources().getString(R.string.cancel)});
        }

        dialog.show();
    }

    private class ShareOptionListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Result codes are copy 10, sms 9, email 8 and send-to-friend 7. An index with no
            // code, such as cancel, leaves the result unset, and the activity still finishes.
            switch (which) {
                case 0:
                    // copy
                    setResult(10);
                    break;
                case 1:
                    // sms
                    setResult(9);
                    break;
                case 2:
                    // email
                    setResult(8);
                    break;
                // In the vault package the condition fails and control falls through to default.
                // For example, index 3 there is "cancel", so no result is set.
                case 3:
                    // in the vault package item 3 is "cancel", not "send to friend"
                    if (!AppInstalledUtil.isVaultPackage(ShareNoteActivity.this)) {
                        setResult(7);
                        break;
                    }
                default:
                    break;
            }
            // Runs after every branch, so the activity closes whichever item was clicked.
            finish();
        }

    }
}
