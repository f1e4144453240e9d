package lib.app.core.ui.dialog;

import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;

import app.ui.dialog2.CustomDialog;

/**
 * The app's dialog (CustomDialog) with the button and message names some screens use: the first
 * button is the left (negative) one, the second the right (positive) one.
 */
public class CommonDialog extends CustomDialog {

	public CommonDialog(Context context) {
		super(context);
	}

	public void setMessage(int id) {
		showMessageResource(id);
	}

	public void setMessageText(String message) {
		showMessage(message);
	}

	public void setMessageText(Spanned message) {
		showMessage(message);
	}

	public void setSingleButton(int id, View.OnClickListener listener) {
		showSingleButton(id, listener);
	}

	public void setFirstButton(int id, View.OnClickListener listener) {
		setNegativeButton(id, listener);
	}

	public void setSecondButton(int id, View.OnClickListener listener) {
		setPositiveButton(id, listener);
	}

	/** The input field; showInput shows it. */
	public EditText getEditText() {
		return editText;
	}

	public void showInput() {
		showEditText();
	}

	/** false keeps the dialog open after the positive button's listener ran. */
	public void setAutoDismiss(boolean autoDismiss) {
		dismissOnPositive = autoDismiss;
	}
}
