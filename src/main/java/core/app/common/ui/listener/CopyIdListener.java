package core.app.common.ui.listener;

import app.friend.listeners.CysaNoIdCopyClickListener;

import ws.cysano.im.ui.friends.CysaNoIdIntroduceActivity;

/**
 * "Confirm" of "copy your id": the id goes to the clipboard (CysaNoIdCopyClickListener).
 */
public class CopyIdListener extends CysaNoIdCopyClickListener {

	public CopyIdListener(CysaNoIdIntroduceActivity activity) {
		super(activity);
	}
}
