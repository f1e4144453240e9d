package core.app.base.ui.widget;

import android.content.Context;
import android.content.DialogInterface;

import app.ui.dialog2.ListDialog;

/**
 * A bottom menu of items (ListDialog) that the screen keeps and shows again.
 */
public class MenuDialog extends ListDialog {

	public MenuDialog(Context context, DialogInterface.OnClickListener listener) {
		super(context, listener);
	}

	/** Shows the menu again with the items it was given. */
	public void showAgain() {
		show();
	}
}
