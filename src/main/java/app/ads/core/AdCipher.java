/*
 * Encrypts strings to URL-safe Base64 and decrypts Base64 input back to hex, handing the
 * cryptography to CryptoUtil. The constructor always fills the static key and IV the first time
 * either is null, even for non-shared instances, then uses either that process-wide pair or a
 * freshly generated one. The salt is always generated per instance.
 */
package app.ads.core;

import android.util.Base64;

import app.ads.commons.sdk.encoding.HexUtil;
import app.ads.commons.sdk.security.crypto.CryptoUtil;

public final class AdCipher {

    public final byte[] key; // CryptoUtil.generateKey()

    public final byte[] iv; // CryptoUtil.randomBytes(16)

    public final byte[] salt; // CryptoUtil.randomBytes(8)

    public static byte[] sharedKey;

    public static byte[] sharedIv;

    public AdCipher(boolean shared) {
        this.salt = CryptoUtil.randomBytes(8);

        sharedKey = sharedKey == null ? CryptoUtil.generateKey() : sharedKey;
        sharedIv  = sharedIv == null ? CryptoUtil.randomBytes(16) : sharedIv;
        if (shared) {
            key = sharedKey;
            iv  = sharedIv;
        } else {
            key = CryptoUtil.generateKey();
            iv  = CryptoUtil.randomBytes(16);
        }
    }

    public final String encrypt(String header, String data) {
        try {
            byte[] raw = CryptoUtil.pack(key);
            byte[] iv  = CryptoUtil.pack(this.iv);
            byte[] rk  = CryptoUtil.concat(raw, CryptoUtil.pack(this.salt));
            // Any failure yields null instead of an exception.
            return new String(Base64.encode(CryptoUtil.encrypt(CryptoUtil.concat(rk, iv), data, header), Base64.URL_SAFE));
        } catch (Exception e) {
            return null;
        }
    }

    public final String decrypt(String encoded) {
        String decrypted = null;
        if (encoded != null) {
            try {
                // The input is decoded with default Base64 flags and decrypted with the plain key
                // and IV. The result bytes are returned hex-encoded, not as a decoded string, and
                // any failure returns null.
                decrypted = HexUtil.encode(CryptoUtil.decrypt(Base64.decode(encoded, Base64.DEFAULT), key, iv));
            } catch (Exception e) {
                return null;
            }
        }
        return decrypted;
    }
}
