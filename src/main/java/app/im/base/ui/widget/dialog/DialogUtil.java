package app.im.base.ui.widget.dialog;

import android.os.Handler;
import android.os.Looper;

import app.ui.dialog2.CustomDialog;

/**
 * Keeps a dialog up through the button click that would close it (the password dialogs stay while
 * the password is checked), or closes it.
 */
public class DialogUtil {

	/** The dialog stays shown after the click being handled. */
	public static void forceShow(final CustomDialog dialog) {
		dialog.dismissOnPositive = false;
		// the negative button always dismisses after its listener: show the dialog again then
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

	public static void forceHide(CustomDialog dialog) {
		dialog.dismissOnPositive = true;
		dialog.dismiss();
	}
}
