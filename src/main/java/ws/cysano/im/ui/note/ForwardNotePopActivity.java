/*
 * Runs as a pop-up whose only UI is a two-item list dialog offering forward and cancel. Choosing
 * item 0 sets RESULT_OK with the launching intent and finishes. Choosing any other item finishes
 * with no result set. Cancelling the dialog is handled by ForwardNoteCancelListener.
 */
package ws.cysano.im.ui.note;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import app.note.listeners.ForwardNoteCancelListener;
import app.ui.dialog2.ListDialog;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * ForwardNotePopActivity.java
 *
 * 弹出式转发笔记对话框
 */
public class ForwardNotePopActivity extends BaseActivity {
    public ListDialog optionsDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (Build.VERSION.SDK_INT > 4) {
            // The zoom animations are applied as the pop-up opens, the same as the delete pop-up.
            overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        }

        showForwardDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public final void showForwardDialog() {
        String[] options = new String[]{
                getString(R.string.chat_forward),
                getString(R.string.cancel)
        };
        // The confirm listener is an inner class, so it can call setResult and finish on this
        // activity.
        optionsDialog = new ListDialog(this, new ForwardConfirmListener());
        optionsDialog.setOnCancelListener(new ForwardNoteCancelListener(this));

        optionsDialog
                .setItems(
                        options);
        optionsDialog.show();
    }

    // forward confirm listener
    private class ForwardConfirmListener implements
            DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is the tapped item's index, and 0 is the forward option.
            if (which == 0) {
                // The caller gets its own launching intent back as the result data, so any extras
                // it sent return with it.
                setResult(RESULT_OK,
                        getIntent());
            }
            finish();
        }
    }
}
