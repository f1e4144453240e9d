/*
 * Runnable that makes the activity's code input focusable, including in touch mode, and then shows
 * the keyboard.
 */
package app.telvivex.ui;

import android.widget.EditText;

import ws.cysano.im.ui.telvivex.PrivateSelectLiangNumberActivity;

public class SelectLiangNumberFocusRunnable implements Runnable {
	public final PrivateSelectLiangNumberActivity activity;

	public SelectLiangNumberFocusRunnable(PrivateSelectLiangNumberActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		EditText input = PrivateSelectLiangNumberActivity.getCodeInput(activity);
		// When no input is available yet, the run does nothing, so the keyboard is not shown
		// either.
		if (input != null) {
			input.setFocusable(true);
			input.setFocusableInTouchMode(true);
			PrivateSelectLiangNumberActivity.accessShowKeyboard(activity);
		}
	}
}
