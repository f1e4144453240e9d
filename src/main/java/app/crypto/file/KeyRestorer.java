/*
 * Registers a new authority's key in CryptoHelper.keyStore, builds KeyShare records that
 * cross-encrypt it with every stored key, and uploads them. Bytes 1 to 16 of the new key material
 * serve as its AES key, so the material must hold at least 17 bytes. An id that is already present
 * ends the call early, and id 0 is only stored, with no shares and no upload.
 */
package app.crypto.file;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.aeskey.KeyUploader;
import app.core.FileLog;
import app.core.callback.CryptoHelper;
import app.core.callback.KeyShare;
import app.core.callback.LocalCrypto;

public class KeyRestorer {
	

	public void restoreUserKey(byte[] keyMaterial, int newAuthorityId, String deviceId) {
		String newAuthorityIdString = String.valueOf(newAuthorityId);

		if (CryptoHelper.keyStore.containsKey(newAuthorityIdString)) {
			return;
		}

		byte[] newAesKey = new byte[16];
		System.arraycopy(keyMaterial, 1, newAesKey, 0, newAesKey.length);

		if (newAuthorityIdString.equals("0")) {
			CryptoHelper.keyStore.put(newAuthorityIdString, keyMaterial);
			return;
		}

		Iterator iterator = CryptoHelper.keyStore.entrySet().iterator();
		List<KeyShare> shares = new ArrayList<KeyShare>();

		LocalCrypto blockCipher = new LocalCrypto();

		while (iterator.hasNext()) {
			Map.Entry pairs = (Map.Entry) iterator.next();
			String entry = (String) pairs.getKey();
			byte[] key = (byte[]) pairs.getValue();

			// Each stored key is encrypted under the new AES key, giving a share owned by the
			// stored id and addressed to the new one.
			byte[] encryptedLastAuthorityUserKey = blockCipher.encryptBytesWithKeyData(key, newAesKey);
			KeyShare ls = new KeyShare();
			ls.ownerId = entry;
			ls.peerId = newAuthorityIdString;
			ls.encryptedKey = encryptedLastAuthorityUserKey;
			shares.add(ls);

			if (!entry.equals("0")) {
				byte[] authorityAesKey = null;

				// A stored entry's AES key is either the 16-byte key itself or bytes 1 to 16 of a
				// 33-byte block whose first byte is 2, the layout KeyPacker.buildVersionedBlock
				// returns.
				if (key.length == 16) {
					authorityAesKey = key;
				} else if (key.length == 33) {
					if (key[0] == (byte) 2) {
						authorityAesKey = new byte[16];
						System.arraycopy(key, 1, authorityAesKey, 0, authorityAesKey.length);
					}
				}

				byte[] encryptedNewUserKey = blockCipher.encryptBytesWithKeyData(keyMaterial, authorityAesKey);
				KeyShare newls = new KeyShare();
				newls.ownerId = newAuthorityIdString;
				newls.peerId = entry;
				newls.encryptedKey = encryptedNewUserKey;
				shares.add(newls);
			}
		}

		LocalCrypto newBlockCipher = new LocalCrypto();

		byte[] encryptedOnLocalKey = newBlockCipher.encryptBytesWithKeyData(keyMaterial, newAesKey);
		KeyShare ls = new KeyShare();
		ls.ownerId = newAuthorityIdString;
		ls.peerId = newAuthorityIdString;
		ls.encryptedKey = encryptedOnLocalKey;
		shares.add(ls);

		// Storing after the loop keeps the new id out of the iteration, so its only self share is
		// the one added just above.
		CryptoHelper.keyStore.put(newAuthorityIdString, keyMaterial);

		FileLog.log("restore one user key -- newAuthorityId: %d", newAuthorityId);
		KeyUploader.upload(shares, null, deviceId);
	}
}
