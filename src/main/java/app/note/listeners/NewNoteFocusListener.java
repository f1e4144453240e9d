/*
 * Switches the new-note screen between editing and viewing as the content field gains or loses
 * focus. Gaining focus shows the cursor and keyboard, swaps the title-bar views, starts auto-save
 * and hides the bottom layout. Losing focus hides the cursor and keyboard and shows the bottom
 * layout again.
 */
package app.note.listeners;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import ws.cysano.im.ui.note.NewNoteActivity;

public class NewNoteFocusListener implements View.OnFocusChangeListener {

	public final NewNoteActivity activity;

	public NewNoteFocusListener(NewNoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			NewNoteActivity.getContentEdit(activity).setCursorVisible(true);

			InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// SHOW_FORCED keeps the keyboard open until it is hidden explicitly, which the
			// focus-loss branch does through the field's window token.
			manager.showSoftInput(NewNoteActivity.getContentEdit(activity), InputMethodManager.SHOW_FORCED);
			NewNoteActivity.getTitleAdd(activity).setVisibility(View.GONE);
			NewNoteActivity.getTitleRight(activity).setVisibility(View.VISIBLE);

			// Auto-save is started on every focus gain, not only the first.
			NewNoteActivity.runStartAutoSave(activity);
			NewNoteActivity.getBottomLayout(activity).setVisibility(View.GONE);
		} else {
			NewNoteActivity.getContentEdit(activity).setCursorVisible(false);

			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(NewNoteActivity.getContentEdit(activity).getWindowToken(), 0);
			NewNoteActivity.getBottomLayout(activity).setVisibility(View.VISIBLE);
		}
	}

}
