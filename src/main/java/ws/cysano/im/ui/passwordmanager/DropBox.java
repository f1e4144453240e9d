/*
 * Shows a title-less activity whose only content is a two-entry options menu, and reports the
 * user's choice back to the caller. Picking the first entry finishes with RESULT_OK and the extra
 * "result" set to "downdropbox". Any other entry finishes without setting a result, so the caller
 * gets Android's default RESULT_CANCELED. Dismissing the dialog is handed to
 * DropBoxCancelListener.
 */
package ws.cysano.im.ui.passwordmanager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import app.passwordui.listeners.DropBoxCancelListener;
import app.passwordui.listeners.PasswordMenuDialog;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class DropBox extends BaseActivity {
    public PasswordMenuDialog optionsDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        optionsDialog = new PasswordMenuDialog(DropBox.this, new ChoiceListener());
        optionsDialog.setOnCancelListener(new DropBoxCancelListener(DropBox.this));

        // Array order is the contract with ChoiceListener: index 0 is the add-from-DropBox entry
        // and index 1 is cancel.
        optionsDialog.setItems(new String[] {
                getResources().getString(R.string.Key_5008_photo_vault_add_photo_dropbox),
                getResources().getString(R.string.cancel)
        });

        optionsDialog.show();
    }

    private class ChoiceListener implements DialogInterface.OnClickListener {
        public Intent resultIntent = null;

        public ChoiceListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0:
                    resultIntent = new Intent();
                    resultIntent.putExtra("result", "downdropbox");
                    setResult(Activity.RESULT_OK, resultIntent);
                    break;
                default:
                    break;
            }
            // Runs for every index, so the cancel entry also closes the activity, with no result
            // set.
            finish();
        }
    }
}
