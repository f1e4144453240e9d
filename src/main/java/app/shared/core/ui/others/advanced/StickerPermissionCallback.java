package app.shared.core.ui.others.advanced;

import app.perm.PermissionHelper;

import ws.cysano.im.ui.others.advancedversion.AdvanceStickerFragment;

/**
 * Storage permission for the download of the sticker pack: once answered, the download is started again.
 */
public class StickerPermissionCallback implements PermissionHelper.ResultCallback {

	public final AdvanceStickerFragment fragment;

	public StickerPermissionCallback(AdvanceStickerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onComplete(PermissionHelper.PermissionResult result) {
		if (fragment.isAdded()) {
			fragment.downloadStickers();
		}
	}

	@Override
	public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean notAllowAnymore) {
	}
}
