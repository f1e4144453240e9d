package app.ui.more;

import app.lock.listeners.MoreFragmentCallback;

import ws.cysano.im.ui.others.MoreFragment;

/**
 * Storage permission for the backup entry (MoreFragmentCallback): the backup runs once it is answered.
 */
public class BackupPermissionCallback extends MoreFragmentCallback {

	public BackupPermissionCallback(MoreFragment fragment) {
		super(fragment);
	}
}
