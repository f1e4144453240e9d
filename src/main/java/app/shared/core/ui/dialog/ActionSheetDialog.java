package app.shared.core.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import app.ui.dialog2.ListDialog;

/**
 * A menu of items sliding up from the bottom, as wide as the screen: ListDialog under the name
 * ShareActivity uses.
 */
public class ActionSheetDialog extends ListDialog {

	public ActionSheetDialog(Context context, DialogInterface.OnClickListener listener) {
		super(context, listener);
	}
}
