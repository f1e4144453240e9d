/*
 * Shows a title-less four-entry photo menu and returns the user's choice to the caller. The first
 * three entries finish with RESULT_OK and the extra "result" set to "choosePhoto",
 * "chooseHiddenPhoto" or "takePhoto". The fourth, cancel entry matches no case, so the activity
 * finishes with the default RESULT_CANCELED. Dismissing the dialog goes to PhotoAddCancelListener.
 */
package ws.cysano.im.ui.passwordmanager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import app.passwordui.listeners.PasswordMenuDialog;
import app.passwordui.listeners.PhotoAddCancelListener;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class PasswordAddPhotoActivity extends BaseActivity {
    public PasswordMenuDialog optionsDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        optionsDialog = new PasswordMenuDialog(PasswordAddPhotoActivity.this, new PhotoChoiceListener());
        optionsDialog.setOnCancelListener(new PhotoAddCancelListener(PasswordAddPhotoActivity.this));

        // Entry order must match the case indices in PhotoChoiceListener: 0 is visible photo, 1 is
        // hidden photo, 2 is take photo and 3 is cancel.
        optionsDialog.setItems(new String[]{
                getResources().getString(R.string.chat_choose_visible_photo),
                getResources().getString(R.string.chat_choose_hidden_photo),
                getResources().getString(R.string.chat_take_photo),
                getResources().getString(R.string.cancel)
        });

        optionsDialog.show();
    }

    private class PhotoChoiceListener implements DialogInterface.OnClickListener {
        public Intent resultIntent = null;

        public PhotoChoiceListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0:
                    resultIntent = new Intent();
                    resultIntent.putExtra("result", "choosePhoto");
                    setResult(Activity.RESULT_OK, resultIntent);
                    break;
                case 1:
                    resultIntent = new Intent();
                    resultIntent.putExtra("result", "chooseHiddenPhoto");
                    setResult(Activity.RESULT_OK, resultIntent);
                    break;
                case 2:
                    resultIntent = new Intent();
                    resultIntent.putExtra("result", "takePhoto");
                    setResult(Activity.RESULT_OK, resultIntent);
                    break;
            }
            // Every index reaches this line, so any tap closes the activity, whether or not a
            // result was set.
            finish();
        }

    }
}
