/*
 * Shows a two-option list dialog to confirm a circle or note action, chosen by the intent's "type"
 * extra, and reports the user's pick as the activity result. configureFromIntent must run before
 * the dialog is built, because it fills message and options. Picking the first option returns
 * RESULT_OK, and any pick closes the screen.
 */
package ws.cysano.im.ui.group;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import app.ui.dialog2.ListDialog;
import app.group.callbacks.GroupDeleteCancelListener;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class GroupDeleteAcitivity extends BaseActivity {
	public ListDialog dialog;
	public String message;
	public String[] options;
	public boolean isNoteDelete = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		configureFromIntent();
		// Note deletion has no header text, so only the options are shown.
		if(isNoteDelete == true){
			dialog = new ListDialog(this, new ConfirmListener());
			dialog.setItems(options);
			dialog.show();
		}else{
			dialog = new ListDialog(this, new ConfirmListener());
			dialog.showHeaderTitle(message);
			dialog.setItems(options);
			dialog.show();
		}
		
		dialog.setOnCancelListener(new GroupDeleteCancelListener(this));
	}

	public final void configureFromIntent() {
		// Types 1 to 4 set a hint message and a confirm/cancel pair; type 5 sets only options. Any
		// other value leaves message and options null.
		int type = getIntent().getIntExtra("type", 0);
		switch (type) {
		case 1:
			message = getResources().getString(R.string.new_circle_delete_hint);
			options = new String[] {
					getResources().getString(R.string.circle_disband),
					getResources().getString(R.string.cancel) };
			break;
		case 2:
			message = getResources().getString(R.string.new_circle_quit_hint);
			options = new String[] {
					getResources().getString(R.string.ok),
					getResources().getString(R.string.cancel) };
			break;
		case 3:
			message = getResources().getString(R.string.new_circle_delete_member);
			options = new String[] { 
					getResources().getString(R.string.ok),
					getResources().getString(R.string.cancel) };
			break;
		case 4:
			message = getResources().getString(R.string.new_circle_delete_recommend_member);
			options = new String[] { 
					getResources().getString(R.string.ok),
					getResources().getString(R.string.cancel) };
			break;
		case 5:
			options = new String[] {
					getResources().getString(R.string.note_delete),
					getResources().getString(R.string.cancel) };
			isNoteDelete = true;
			break;
		default:
			break;
		}
	}

	private class ConfirmListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialogInterface, int index) {
			// Index 0 is the confirming option; any other pick finishes without setting a result,
			// so the caller gets the default RESULT_CANCELED.
			if (index == 0) {
				setResult(RESULT_OK);
			}
			finish();
		}
	}
}
