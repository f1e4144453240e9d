/*
 * Moves AES keys between the local key database and a list of KeyEntry items. Export decrypts each
 * stored key with the local cipher, splits its map key into owner, peer and type, and encrypts the
 * raw key with the RSA public key as Base64 text. Import decodes the text, decrypts it with the
 * RSA private key and passes each key to AesRsaCrypto for storage. Keys that fail to decrypt are
 * skipped in both directions.
 */
package app.rsa.backup;

import android.content.Context;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import app.crypto.AesRsaCrypto;
import app.crypto.EncryptionInfo;
import app.crypto.StoredKey;
import app.core.callback.LocalCrypto;
import app.telvivex.db.KeyDatabase;

/**
 * Backup/restore RSA-secured AES keys.
 */
public class KeyBackup {
    /**
     * Export all locally stored AES keys encrypted with our RSA public key.
     */
    public ArrayList<KeyEntry> exportKeys(Context ctx) {
        ArrayList<KeyEntry> result = new ArrayList<KeyEntry>();
        Map<String,StoredKey> aesMap = KeyDatabase.loadAll(ctx);

        Iterator<Map.Entry<String,StoredKey>> entries = aesMap.entrySet().iterator();
        LocalCrypto localCrypto = new LocalCrypto();
        AesRsaCrypto rsacrypto = new AesRsaCrypto();

        while (entries.hasNext()) {
            Map.Entry<String,StoredKey> entry = entries.next();
            String keyId = entry.getKey();
            StoredKey value = entry.getValue();
            // The stored version selects the local key used to decrypt the entry; a null result
            // leaves this entry out of the export.
            byte[] aesKeyBytes = localCrypto.decryptBytesWithId(value.encryptedKey, value.keyVersion);

            if (aesKeyBytes == null) {
                continue;
            }

            // Any exception while parsing the id or encrypting skips only this entry, so the
            // result may hold fewer items than the database.
            try {
                KeyEntry entrynew = new KeyEntry();

                // The map key encodes owner, peer and type, which come back in the offset, length
                // and flags fields of EncryptionInfo.
                EncryptionInfo ei = rsacrypto.parseKeyId(keyId);

                entrynew.keyOwnerId      = ei.offset;
                entrynew.keyPeerId       = ei.length;
                entrynew.keyType         = ei.flags;
                entrynew.keyVersion      = value.keyVersion;

                byte[] encryptedAesKeyBytes = rsacrypto.rsaEncryptWithPublicKey(rsacrypto.getPublicKey(), aesKeyBytes);
                // NO_WRAP keeps the Base64 text on one line; importKeys decodes it with the same
                // flag.
                entrynew.encryptedKey = Base64.encodeToString(encryptedAesKeyBytes, Base64.NO_WRAP);

                result.add(entrynew);
            } catch (Exception e) { }
        }

        return result;
    }

    /**
     * Import AES keys from the passed-in transfer list, storing them in the database after decrypting with the RSA private key.
     */
    public void importKeys(ArrayList<KeyEntry> importList, Context ctx) {
        AesRsaCrypto rsacrypto = new AesRsaCrypto();
        for (KeyEntry entry : importList) {
            byte[] encryptedAesKeyBytes = Base64.decode(entry.encryptedKey, Base64.NO_WRAP);

            // Get the decrypted byte data.
            byte[] aesKey = rsacrypto.rsaDecryptWithMyPrivateKey(encryptedAesKeyBytes);
            // An entry the private key cannot decrypt is skipped and nothing is stored for it.
            if (aesKey == null) {
                continue;
            }

            // Add the AES key to the database.
            rsacrypto.addAesKey(entry.keyOwnerId, entry.keyPeerId, entry.keyType, aesKey, entry.keyVersion, ctx);
        }
    }
}
