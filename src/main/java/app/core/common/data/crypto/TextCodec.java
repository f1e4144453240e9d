package app.core.common.data.crypto;

import app.core.callback.LocalCrypto;

/**
 * Texts the vault stores encrypted (album names), keyed by the user id.
 */
public class TextCodec {

	public String decode(String data, int userId) {
		return new LocalCrypto().decryptTextWithId(data, userId);
	}
}
