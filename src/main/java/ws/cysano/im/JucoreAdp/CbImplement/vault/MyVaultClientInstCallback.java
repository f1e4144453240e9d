package ws.cysano.im.JucoreAdp.CbImplement.vault;

import android.content.Context;

/**
 * The client callback a vault build's screen registers while it is shown, with the responses
 * going to that screen's handler.
 */
public class MyVaultClientInstCallback extends VaultClientInstCallback {
	public MyVaultClientInstCallback(Context context) {
		super(context);
	}
}
