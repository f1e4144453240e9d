/*
 * Builds a list AlertDialog with a fixed icon, and item taps go to the listener given at
 * construction. showItems must run before show, and show turns on cancel-on-touch-outside for the
 * dialog it creates.
 */
package app.ui.dialog2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import ws.cysano.sentry.R;

public class ListAlertBuilder extends AlertDialog.Builder {
	
	public DialogInterface.OnClickListener itemListener;

	public ListAlertBuilder(Context context, DialogInterface.OnClickListener listener) {
		super(context);
		itemListener = listener;
		setIcon(R.drawable.icon);
	}

	public void showItems(String[] sections) {
		setItems(sections, itemListener);
	}

	@Override
	public AlertDialog show() {
		AlertDialog dialog = super.show();
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}


}
