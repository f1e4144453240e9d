/*
 * Cancel-button listener for the save-failure dialog; clicking it finishes the activity that owns
 * the dialog.
 */
package app.telvivex.ui;

import android.view.View;

/**
 * The listener on cancel button.
 * 
 */
public class DialogCancelListener implements View.OnClickListener {
	public final BlackWhiteListFailureDialog owner;

	public DialogCancelListener(BlackWhiteListFailureDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.activity.finish();
	}
}
