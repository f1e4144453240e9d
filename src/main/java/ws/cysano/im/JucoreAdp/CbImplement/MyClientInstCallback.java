package ws.cysano.im.JucoreAdp.CbImplement;

import android.content.Context;

/**
 * The client callback a screen registers while it is shown: the app-wide work of
 * ClientInstCallback, with the responses going to that screen's handler.
 */
public class MyClientInstCallback extends ClientInstCallback {
	public MyClientInstCallback(Context context) {
		super(context);
	}
}
