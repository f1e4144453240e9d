/*
 * Shows a three-item list dialog offering to restore the vault and reports the choice to the
 * starting activity through setResult before finishing. Item 0 returns type 1, item 2 returns type
 * 3, and item 1 sets no result; a cancel listener covers dismissal.
 */
package ws.cysano.im.ui.login_registe;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import app.ui.dialog2.ListDialog;
import app.login.listeners.CloudRecoverCancelListener;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class CloudRecoverPickupActivity extends BaseActivity {

    public ListDialog pickupDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        getIntent();

        // Click indexes map to the order of the strings array below. The dialog is shown before
        // its cancel listener is attached.
        pickupDialog = new ListDialog(this, new PickupClickListener());
        pickupDialog.setTitle(getResources().getString(R.string.info));
        pickupDialog.showHeaderTitle(getResources().getString(R.string.Key_6346_restore_vault));
        String[] strings = new String[] {getResources().getString(R.string.Key_6209_restore),
                getResources().getString(R.string.cancel),
                getResources().getString(R.string.Key_5289_never_remind)
        };
        pickupDialog.setItems(strings);
        pickupDialog.show();

        pickupDialog.setOnCancelListener(new CloudRecoverCancelListener(this));
    }

    private class PickupClickListener implements DialogInterface.OnClickListener {
        /**
         * One result intent exists per listener, and each click overwrites its "type" extra.
         */
        public Intent resultIntent = new Intent();

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Whatever index arrives, including one outside 0–2, the activity finishes after the
            // switch, so case 0 also closes the screen. Case 1 leaves the default result,
            // RESULT_CANCELED, because setResult is not called.
            switch (which) {
                case 0: // Restore
                    resultIntent.putExtra("type", 1);
                    CloudRecoverPickupActivity.this.setResult(Activity.RESULT_OK, resultIntent);
                    break;

                case 1: // Cancel
                    CloudRecoverPickupActivity.this.finish();
                    break;

                case 2: // Never remind
                    resultIntent.putExtra("type", 3);
                    CloudRecoverPickupActivity.this.setResult(Activity.RESULT_OK, resultIntent);
                    CloudRecoverPickupActivity.this.finish();
                    break;
            }

            CloudRecoverPickupActivity.this.finish();
        }

    }
}
