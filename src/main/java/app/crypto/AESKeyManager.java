/*
 * Keeps AES keys per account in an in-memory map, backed by a key database where each key is
 * stored encrypted by LocalCrypto together with a size value. getKey and hasKey check the map
 * first and, on a miss, decrypt the stored record into the map, while loadKeys rebuilds the whole
 * map from the database. storeKey writes only to the database and putKey writes only to the map,
 * so keeping both in step takes both calls. The instance also holds an IV built from an MD5
 * digest; clearKeys nulls it and initIv or reset rebuilds it. New key bytes come from a random
 * seed fed through an AES KeyGenerator.
 */
package app.crypto;

import android.content.Context;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.core.AppState;
import app.core.callback.LocalCrypto;
import app.telvivex.db.KeyDatabase;
import app.util.Logger;

public class AESKeyManager {
    /**
     * Maps account to its decrypted AES key; the synchronized methods here read and change it
     * under this object's lock, and the unsynchronized loadKeyFromStore writes to it from inside
     * getKey and hasKey.
     */
    public Map<String, SecretKeySpec> keyCache = null;
    /**
     * Sixteen bytes, the length of an MD5 digest and of an AES block; null after clearKeys until
     * initIv runs again.
     */
    public IvParameterSpec iv = null;

    public AESKeyManager() {
        initIv();
        keyCache = new HashMap<String, SecretKeySpec>();
    }

    /**
     * Reloads every key from the database and then rebuilds the IV, which undoes both halves of
     * clearKeys.
     */
    public void reset(Context context) {
        loadKeys(context);

        initIv();
    }

    public synchronized void removeKey(String key) {
        keyCache.remove(key);
    }

    /**
     * On a cache miss this decrypts the account's database record into the cache through the
     * app-wide context; it returns null when there is no record or decryption yields null.
     */
    public synchronized SecretKeySpec getKey(String key) {
        SecretKeySpec retObj = keyCache.get(key);
        if (retObj == null) {
            Logger.warn("AESKeyManager getFromKeyChain", "aesKey == null, check in db");
            if (loadKeyFromStore(key, AppState.getInstance().getContext())) {
                retObj = keyCache.get(key);
            }
        }

        return retObj;
    }

    /**
     * The digest input is a constant, so every instance and every call yields the same IV; if MD5
     * is unavailable the exception is printed and iv keeps its previous value.
     */
    public void initIv() {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update("com.example.im".getBytes());
            byte[] ivData = md.digest();
            iv = new IvParameterSpec(ivData);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Later getKey or hasKey calls refill the map lazily from the database, but iv stays null
     * until initIv or reset is called.
     */
    public synchronized void clearKeys() {
        keyCache.clear();

        iv = null;

    }

    /**
     * Returns false and leaves the cache alone when the record is missing or LocalCrypto returns
     * null; the stored keySize is passed back to decryption as it was saved.
     */
    public boolean loadKeyFromStore(String account, Context context) {
        KeyEntry keyEntry = KeyDatabase.getKeyRecord(account, context);
        if (keyEntry == null)
            return false;

        byte[] encodeKey = new LocalCrypto().decryptBytesWithId(keyEntry.encryptedKey, keyEntry.keySize);
        if (encodeKey == null)
            return false;

        SecretKeySpec keySpec = new SecretKeySpec(encodeKey, "AES");
        keyCache.put(account, keySpec);
        return true;
    }

    /**
     * The map is cleared before the loop, so accounts absent from the database drop out; records
     * that fail to decrypt or to become a key spec are skipped without any report.
     */
    public final synchronized void loadKeys(Context context) {
        Map<String, KeyEntry> storedKeys = KeyDatabase.loadAllKeys(context);
        Iterator iter = storedKeys.entrySet().iterator();
        LocalCrypto crypt = new LocalCrypto();

        keyCache.clear();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String account = (String) entry.getKey();
            KeyEntry keyEntry = (KeyEntry) entry.getValue();

            byte[] encodeKey = crypt.decryptBytesWithId(keyEntry.encryptedKey, keyEntry.keySize);
            if (encodeKey == null)
                continue;

            try {
                SecretKeySpec keySpec = new SecretKeySpec(encodeKey, "AES");
                keyCache.put(account, keySpec);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Memory only; without storeKey the key is lost on the next loadKeys or reset.
     */
    public synchronized void putKey(String account, byte[] key) {
        keyCache.put(account, new SecretKeySpec(key, "AES"));
    }

    /**
     * The keySize saved with the record is what loadKeyFromStore and getEncodedKey later pass to
     * decryption; if encryption returns null nothing is written and no error is reported.
     */
    public void storeKey(String account, byte[] key, int keySize, Context context) {
        LocalCrypto crypt = new LocalCrypto();
        byte[] encryptedKey = crypt.encryptBytesWithId(key, keySize);
        if (encryptedKey != null) {
            KeyEntry keyEntry = new KeyEntry();
            keyEntry.keySize = keySize;
            keyEntry.encryptedKey = encryptedKey;
            KeyDatabase.saveKeyRecord(account, keyEntry, context);
        }
    }

    /**
     * Removes only the database record; a copy already in keyCache stays until removeKey,
     * clearKeys or loadKeys.
     */
    public void deleteKeyFromStore(String account, Context context) {
        KeyDatabase.deleteRecordByKey(account, context);
    }

    /**
     * The numeric row id is passed to the database as its decimal string, for example 42 becomes
     * "42"; the cache is not touched.
     */
    public void deleteKeyById(int idValue, Context context) {
        KeyDatabase.deleteRecordById(String.valueOf(idValue), context);
    }

    /**
     * Reads the database on every call and never the cache, returning the decrypted key as
     * single-line Base64, or null when the record is missing or cannot be decrypted.
     */
    public String getEncodedKey(String account, Context context) {
        KeyEntry keyEntry = KeyDatabase.getKeyRecord(account, context);
        if (keyEntry == null)
            return null;

        LocalCrypto crypt = new LocalCrypto();
        byte[] encodeKey = crypt.decryptBytesWithId(keyEntry.encryptedKey, keyEntry.keySize);
        if (encodeKey == null)
            return null;

        return Base64.encodeToString(encodeKey, Base64.NO_WRAP);
    }

    /**
     * A miss is not side-effect free: a key found in the database is added to the cache.
     */
    public synchronized boolean hasKey(String account) {
        boolean exist = keyCache.containsKey(account);

        if (exist == false) {
            Logger.warn("AESKeyManager checkExistence", "exist == false, check in db");
            exist = loadKeyFromStore(account, AppState.getInstance().getContext());
        }

        return exist;
    }

    /**
     * If derivation throws, the raw 16 random bytes are returned instead, so the result is
     * non-null.
     */
    public byte[] generateAes128Key() {
        byte[] bytes = new byte[16];
        SecureRandom rand = new SecureRandom();
        rand.nextBytes(bytes);

        byte[] derivedKey = bytes;
        try {
            derivedKey = deriveKey(bytes, 128);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return derivedKey;
    }

    /**
     * The seed is 16 random bytes here as well; on a derivation error the result is null.
     */
    public byte[] generateAes256Key() {
        byte[] bytes = new byte[16];
        SecureRandom rand = new SecureRandom();
        rand.nextBytes(bytes);

        byte[] derivedKey = null;
        try {
            derivedKey = deriveKey(bytes, 256);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return derivedKey;
    }

    /**
     * The generated key has keySize / 8 bytes, so 128 gives 16 bytes and 256 gives 32; the seed is
     * passed to a SHA1PRNG instance that KeyGenerator uses as its randomness.
     */
    public byte[] deriveKey(byte[] seed, int keySize) throws NoSuchAlgorithmException {

        final KeyGenerator kgen = KeyGenerator.getInstance("AES");
        final SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");

        sr.setSeed(seed);
        kgen.init(keySize, sr);

        final SecretKey skey = kgen.generateKey();

        return skey.getEncoded();
    }

}
