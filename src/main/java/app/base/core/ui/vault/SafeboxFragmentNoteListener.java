package app.base.core.ui.vault;

import app.vault.safebox.listeners.SafeboxFragmentNotesCallback;
import ws.cysano.im.ui.vault.SafeboxFragment;

/**
 * The vault screen's storage permission callback for the notes, under the name the screen uses: on
 * completion the section is opened again (SafeboxFragmentNotesCallback).
 */
public class SafeboxFragmentNoteListener extends SafeboxFragmentNotesCallback {

	public SafeboxFragmentNoteListener(SafeboxFragment fragment) {
		super(fragment);
	}
}
