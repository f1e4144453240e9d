package client.app.main.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import app.ui.dialog2.ListDialog;

/**
 * A bottom menu of options (ListDialog) with a title above them.
 */
public class OptionsDialog extends ListDialog {

	public OptionsDialog(Context context, DialogInterface.OnClickListener listener) {
		super(context, listener);
	}

	/** Shows the title in the menu's header. */
	@Override
	public void setTitle(int titleId) {
		showHeaderTitle(getContext().getString(titleId));
	}
}
