/*
 * Runs as a pop-up whose only UI is a two-item list dialog offering delete and cancel. Choosing
 * item 0 sets RESULT_OK with the launching intent and finishes. Choosing any other item finishes
 * with no result set. Cancelling the dialog is handled by DeleteNoteCancelListener.
 */
package ws.cysano.im.ui.note;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import app.note.listeners.DeleteNoteCancelListener;
import app.ui.dialog2.ListDialog;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * DeleteNotePopActivity.java
 * 
 * 弹出式删除笔记对话框
 */
public class DeleteNotePopActivity extends BaseActivity {

	public ListDialog optionsDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (Build.VERSION.SDK_INT > 4) {
			// The zoom animations are applied as the pop-up opens.
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		}

		showDeleteDialog();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public final void showDeleteDialog() {
		String[] options = new String[] {
				getString(R.string.pull_in_convert_delete),
				getString(R.string.cancel)
		};
		optionsDialog = new ListDialog(this, new DeleteConfirmListener());
		optionsDialog.setOnCancelListener(new DeleteNoteCancelListener(this));

		optionsDialog
				.setItems(
						options);
		optionsDialog.show();
	}

	// delete confirm listener
	private class DeleteConfirmListener implements
			DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which is the tapped item's index, and 0 is the delete option.
			if (which == 0) {
				// The launching intent is returned as the result data, so the caller receives its
				// own extras back and can tell which note to delete.
				setResult(RESULT_OK,
						getIntent());
			}
			finish();
		}
	}
}
