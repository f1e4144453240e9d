package app.shared.core.ui.others.advanced;

import android.os.Handler;
import android.os.Message;

import ws.cysano.im.ui.others.advancedversion.AdvanceStickerFragment;

/**
 * The sticker pack download as the sticker page shows it (StickerZipDownloadTask's messages):
 * 0 a part is done (still downloading), 1 all downloaded, 2 a part failed (ready to try again).
 */
public class StickerDownloadHandler extends Handler {

	public final AdvanceStickerFragment fragment;

	public StickerDownloadHandler(AdvanceStickerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		if (fragment.btnDownload == null) {
			return;
		}
		switch (msg.what) {
			case 0:
				fragment.setButtonState(1);
				break;
			case 1:
				fragment.setButtonState(2);
				break;
			case 2:
				fragment.setButtonState(0);
				break;
			default:
				break;
		}
	}
}
