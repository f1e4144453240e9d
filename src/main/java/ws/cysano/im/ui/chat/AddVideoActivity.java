/*
 * Shows a four-item list dialog with no layout of its own and returns the picked video source to
 * the caller as a result string. Items 0 to 2 map to "chooseVideo", "chooseHiddenVideo" and
 * "takeVideo". The cancel item, like any other index, closes without setting a result.
 * AddVideoCancelListener handles a dialog that is cancelled without a choice.
 */
package ws.cysano.im.ui.chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import app.ui.chat.AddVideoCancelListener;
import app.ui.dialog2.ListDialog;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class AddVideoActivity extends BaseActivity {
    public ListDialog chooserDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        chooserDialog = new ListDialog(this, new ChoiceClickListener());
        chooserDialog.setOnCancelListener(new AddVideoCancelListener(this));
        // The order of these labels must match the indices handled in ChoiceClickListener.onClick.
        chooserDialog.setItems(new String[] { getResources().getString(R.string.chat_choose_visible_video1), getResources().getString(R.string.chat_choose_hidden_video1),
                getResources().getString(R.string.chat_choose_take_video), getResources().getString(R.string.cancel) });
        chooserDialog.show();
    }

    private class ChoiceClickListener implements DialogInterface.OnClickListener {
        public Intent result = null;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Index 3, the cancel label, falls to default, so the activity closes with no result
            // set.
            switch (which) {
                case 0:
                    result = new Intent();
                    result.putExtra("result", "chooseVideo");
                    setResult(RESULT_OK, result);
                    break;
                case 1:
                    result = new Intent();
                    result.putExtra("result", "chooseHiddenVideo");
                    setResult(RESULT_OK, result);
                    break;
                case 2:
                    result = new Intent();
                    result.putExtra("result", "takeVideo");
                    setResult(RESULT_OK, result);
                    break;
                default:
                    break;
            }
            // Every choice, including cancel, closes the activity.
            finish();
        }
    }
}
