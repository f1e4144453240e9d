package core.app.base.ui.privatedoc;

import app.syvevia.ui.DropboxEntryFinisher;

import ws.cysano.im.ui.private_document.SyveViaCheckListActivity;

/**
 * The Dropbox delete of the check list is done: the screen closes (DropboxEntryFinisher).
 */
public class DropboxDeleteCallback extends DropboxEntryFinisher {

	public DropboxDeleteCallback(SyveViaCheckListActivity.DeleteClickListener listener) {
		super(listener);
	}
}
