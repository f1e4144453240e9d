package app.base.core.ui.vault;

import app.vault.safebox.listeners.SafeboxFragmentPhotosCallback;
import ws.cysano.im.ui.vault.SafeboxFragment;

/**
 * The vault screen's storage permission callback for the photos, under the name the screen uses: on
 * completion the section is opened again (SafeboxFragmentPhotosCallback).
 */
public class SafeboxFragmentPhotoListener extends SafeboxFragmentPhotosCallback {

	public SafeboxFragmentPhotoListener(SafeboxFragment fragment) {
		super(fragment);
	}
}
