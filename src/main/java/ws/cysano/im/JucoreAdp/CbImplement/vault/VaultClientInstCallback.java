package ws.cysano.im.JucoreAdp.CbImplement.vault;

import android.content.Context;

import ws.cysano.im.JucoreAdp.CbImplement.ClientInstCallback;

/**
 * The vault build's base client callback: like ClientInstCallback, but the vault keeps no friend
 * list, presence or groups, so it stores none of them.
 */
public class VaultClientInstCallback extends ClientInstCallback {
	public VaultClientInstCallback(Context context) {
		super(context);
	}

	@Override
	protected boolean keepsFriends() {
		return false;
	}
}
