package app.telvivex.ui;

import android.os.Handler;

import ws.cysano.im.ui.login_registe.ResizeLayout;
import ws.cysano.im.ui.telvivex.PrivateReceiveCallActivity;

/**
 * Listens for layout resizes and tells the activity's handler whether
 * the layout became smaller (112) or not (111).
 * 
 */
public class CallLayoutResizeListener implements ResizeLayout.OnResizeListener {
	public final PrivateReceiveCallActivity activity;

	public CallLayoutResizeListener(PrivateReceiveCallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void OnResize(int w, int h, int oldw, int oldh) {
		// Equal heights count as not smaller, so 800 to 800 sends 111, while 1200 to 700 sends
		// 112.
		int change = 111;
		if (h < oldh) {
			change = 112;
		}
		Handler handler = PrivateReceiveCallActivity.getHandler(activity);
		handler.sendEmptyMessage(change);
	}
}
