package app.telvivex.ui;

import ws.cysano.im.ui.telvivex.PrivateSelectLiangNumberActivity;

/**
 * Holds the special-number screen the number list is shown on.
 */
public class LiangNumberPresenter {

	public final PrivateSelectLiangNumberActivity activity;

	public LiangNumberPresenter(PrivateSelectLiangNumberActivity activity) {
		this.activity = activity;
	}
}
