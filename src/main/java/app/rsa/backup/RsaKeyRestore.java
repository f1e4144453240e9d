package app.rsa.backup;

import android.content.Context;

import java.security.PrivateKey;
import java.security.PublicKey;

import app.aeskey.storage.KeyStorage;
import k.a.a.h.crypto.CipherWrapper;
import app.crypto.KeyManager;
import app.crypto.StoredKey;
import app.crypto.file.KeyPacker;
import app.telvivex.db.KeyDiagnostics;
import app.util.Logger;

/**
 * Restores the RSA key pair from a backup.
 */
public class RsaKeyRestore {
    /**
     * Restore the RSA keys from the given bytes - or generate a new key pair if either of them is missing.
     * @param publicKeyBytes Binary contents of the public key.
     * @param privateKeyBytes Binary contents of the packed private key.
     * @param ctx The application context.
     */
    public void restoreKeys(byte [] publicKeyBytes, byte [] privateKeyBytes, Context ctx, final String sKeyPhone) {
        if (publicKeyBytes == null || privateKeyBytes == null) {
            recoverKeyPair(ctx, sKeyPhone);
            return;
        }

        // Unpack the encrypted private key.
        KeyPacker kp = new KeyPacker();
        byte[] decryptedPrivateBytes = kp.unpackWithIv(privateKeyBytes, "KEY_PLACEHOLDER", 16);

        // Parse the byte data into the keys.
        KeyManager keyManager = new KeyManager();
        PublicKey key = keyManager.parseRsaPublicKey(publicKeyBytes);
        PrivateKey privateKey = keyManager.parseRsaPrivateKey(decryptedPrivateBytes);

        // Save the key pair.
        storeKeyPair(key, privateKey, ctx, sKeyPhone);
    }

    /**
     * Store the given public and private keys encrypted in the key storage, replacing existing ones.
     * @param publicKey The public key.
     * @param privateKey The private key.
     * @param ctx The application context.
     */
    public final void storeKeyPair(PublicKey publicKey, PrivateKey privateKey, Context ctx, final String sKeyPhone) {
        //Save public key to database
        byte [] pub_bytes = publicKey.getEncoded();
        CipherWrapper crypto = new CipherWrapper();
        byte [] encryptedPub = crypto.encryptBytes(pub_bytes);
        if(encryptedPub != null) {

            Logger.error("RsaKeyRestore", "public rsa key not null!");

            //Store public key
            StoredKey newKey = new StoredKey();
            newKey.keyVersion = 0;
            newKey.encryptedKey = encryptedPub;

            if (KeyStorage.count("mypubkey", ctx, sKeyPhone) > 0) {
                Logger.error("RsaKeyRestore","delete exist RSAPublicKey!");
                KeyStorage.delete("mypubkey", ctx, sKeyPhone);
            }
            boolean bRet = KeyStorage.save("mypubkey", newKey, ctx, sKeyPhone);
            if (!bRet){
                Logger.error("RsaKeyRestore","add public failed!");
                Logger.info("RsaKeyRestore","try add again, ret:" + KeyDiagnostics.describe("mypubkey", newKey, ctx));
            }
        }

        //Save private key to database
        byte[] pri_bytes = privateKey.getEncoded();
        crypto = new CipherWrapper();
        byte[] encryptedPri = crypto.encryptBytes(pri_bytes);
        if (encryptedPri != null) {

            Logger.error("RsaKeyRestore", "private key not null!");

            //Store private key
            StoredKey myPriKey = new StoredKey();
            myPriKey.keyVersion = 0;
            myPriKey.encryptedKey = encryptedPri;
            if(KeyStorage.count("myprikey",ctx,sKeyPhone) > 0){
                Logger.error("RsaKeyRestore", "delete exist RSAPrivateKey!");
                KeyStorage.delete("myprikey", ctx, sKeyPhone);
            }
            boolean bRet = KeyStorage.save("myprikey", myPriKey, ctx, sKeyPhone);
            if(!bRet){
                Logger.error("RsaKeyRestore","add private failed!");
                Logger.info("RsaKeyRestore","try add again, ret:" + KeyDiagnostics.describe("myprikey", myPriKey, ctx));
            }
        }
    }

    /**
     * Recover the key pair by generating a new one.
     * @param appContext The application context.
     */
    public final void recoverKeyPair(Context appContext, final String sKeyPhone) {
        Logger.info("RsaKeyRestore", "rsa exception deal");
        KeyManager kmg = new KeyManager();
        kmg.generateKeyPair(2048, appContext);
        storeKeyPair(kmg.publicKey, kmg.privateKey, appContext, sKeyPhone);
    }
}
