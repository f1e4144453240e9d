/*
 * Shows a titled ListDialog of options chosen by the "type" extra of the starting intent: 1 move,
 * 2 delete, 3 remove. Picking the first option returns RESULT_OK, and any pick finishes the
 * activity. Cancelling the dialog is handled by EditHiddenContactsPopCancelListener.
 */
package ws.cysano.im.ui.contacts;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import app.contacts.handler.EditHiddenContactsPopCancelListener;
import app.ui.dialog2.ListDialog;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class EditHiddenContactsPopActivity extends BaseActivity {
	public String title;
	/**
	 * Each type fills two entries, the action and then cancel, so the action is index 0.
	 */
	public String options[];
	public ListDialog optionsDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Must run before the dialog is built. An unknown type leaves title and options null.
		loadOptions();
		optionsDialog = new ListDialog(this, new ResultClickListener());
		optionsDialog.showHeaderTitle(title);
		optionsDialog.setOnCancelListener(new EditHiddenContactsPopCancelListener(this));
		optionsDialog.setItems(options);
		optionsDialog.show();
	}

	public final void loadOptions() {
		// A missing extra reads as 0, which matches no case.
		int which = this.getIntent().getIntExtra("type", 0);
		switch (which) {
		case 1:
			title = getResources().getString(R.string.ncontact_move_title);
			options = new String[] {
					getResources().getString(R.string.move),
					getResources().getString(R.string.cancel) };
			break;
		case 2:
			title = getResources().getString(R.string.ncontact_delete_title);
			options = new String[] {
					getResources().getString(
							R.string.pull_in_convert_delete),
					getResources().getString(R.string.cancel) };
			break;
		case 3:
			title = getResources().getString(
					R.string.shape_psw_remove_dropbox_tip);
			options = new String[] {
					getResources().getString(R.string.shape_psw_remove),
					getResources().getString(R.string.cancel) };
			break;
		}
	}

	// The first option confirms, any other choice just closes
	private class ResultClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The result carries the intent that started the popup, so its "type" extra goes back
			// to the caller.
			if (which == 0) {
				setResult(RESULT_OK, getIntent());
			}
			finish();
		}
	}
}
