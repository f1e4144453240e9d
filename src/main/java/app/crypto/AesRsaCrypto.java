/*
 * Combines RSA and AES helpers over two static key stores that every instance shares:
 * friendKeyStore holds this device's RSA key pair and friends' public keys, and aesKeyStore holds
 * AES keys indexed by ids from buildKeyId. RSA wraps data for a friend or unwraps it with our
 * private key. AES calls look up a key by (from, to, type) and fall back to (from, from, type).
 * Chunked AES keeps per-instance chain IVs that each chunk updates, so chunks must be processed in
 * order. Failures are logged and returned as null rather than thrown.
 */
package app.crypto;

import android.content.Context;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.core.callback.CipherCore;
import app.util.DateTextUtil;
import app.util.Logger;

public class AesRsaCrypto
{
    /**
     * Zero-length arrays used purely as monitors. friendKeyLock guards friend key reads and
     * writes, rsaEncryptLock and rsaDecryptLock serialize the RSA cipher calls, and aesStoreLock
     * keeps each persistent-then-memory AES key update from interleaving with another.
     */
    public static final Object friendKeyLock = new byte[0];
    public static final Object rsaEncryptLock = new byte[0];
    public static final Object keyIdLock  = new byte[0];
    public static final Object keyPairLock  = new byte[0];
    public static final Object rsaDecryptLock = new byte[0];
    public static final Object aesStoreLock  = new byte[0];
    public static final Object ivLock  = new byte[0];
    public static final Object chunkLock  = new byte[0];

    /**
     * Static, so every instance and the static helpers below read and change the same key stores.
     */
    public static KeyManager friendKeyStore = new KeyManager();
    public static AESKeyManager aesKeyStore = new AESKeyManager();

    /**
     * Running IVs for splitAesEncrypt and splitAesDecrypt, kept per instance. Each starts null, is
     * seeded on first use, then overwritten with the last ciphertext block of every chunk.
     */
    public byte[] encChainIv = null;
    public byte[] decChainIv = null;

    public void initKeyStore(Context context)
    {
        aesKeyStore.reset(context);
    }

    /**
     * Empties the in-memory AES keys and friend keys.
     */
    public void clearAll()
    {
        aesKeyStore.clearKeys();
        friendKeyStore.clear();
    }

    /**
     * Writes our own public key, then our private key, to the database through friendKeyStore.
     */
    public void resetStore(Context context)
    {
        friendKeyStore.saveMyPublicKeyToDb(context);
        friendKeyStore.saveMyPrivateKeyToDb(context);
    }

    public void clearStoredKeys(Context context)
    {
        friendKeyStore.reinitKeyManager(context);
    }

    public PublicKey getPublicKey()
    {
        return friendKeyStore.publicKey;
    }

    public String getMyPublicKeyString()
    {
        return friendKeyStore.getMyPublicKeyString();
    }

    public String getFriendKeyString(long friendId)
    {
        synchronized (friendKeyLock)
        {
            return friendKeyStore.getFriendPublicKeyString(friendId);
        }
    }

    /**
     * Reads the persisted encoded key for (from, to, type), falling back to (from, from, type).
     * Example: 5, 9, 2 tries "5_9_2" then "5_5_2". Returns null and logs the first id if neither
     * exists.
     */
    public static String getAesKeyString(long fromUid,long toUid,int type,Context context)
    {
        String keyId = buildKeyId(fromUid, toUid, type);
        String keyEncoded = aesKeyStore.getEncodedKey(keyId,context);
        //找不到时使用 uid_,uid_,type 作为key id
        if(keyEncoded==null){
            keyId = buildKeyId(fromUid,fromUid,type);
            keyEncoded = aesKeyStore.getEncodedKey(keyId,context);
        }
        if(keyEncoded==null){
            Logger.error("getAESKey", "not find key for ID :" + buildKeyId(fromUid, toUid, type));
        }
        return keyEncoded;
    }

    /**
     * Decrypts one RSA block with our private key under rsaDecryptLock. Returns null on empty
     * input or on any cipher failure, such as a wrong key or bad padding.
     */
    public byte[] rsaDecryptWithMyPrivateKey(byte[] src)
    {
        if (src == null || src.length == 0)
        {
            Logger.error("RSADecryptWithMyPriKey", "decSrc empty!");
            return null;
        }

        Cipher cipher;
        byte[] decSrc;

        synchronized (rsaDecryptLock)
        {
            try
            {
                cipher = Cipher.getInstance("RSA/NONE/Pkcs1Padding");
                cipher.init(Cipher.DECRYPT_MODE, friendKeyStore.privateKey);
                decSrc = cipher.doFinal(src);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                String errorMsg = e.getMessage();
                if (errorMsg != null)
                    Logger.error("RSADecryptWithMyPriKey exception", errorMsg);

                return null;
            }
        }

        return decSrc;
    }

    /**
     * Like rsaEncryptWithFriendKey, but takes the key directly and takes no lock. Returns null on
     * empty input or failure.
     */
    public byte[] rsaEncryptWithPublicKey(PublicKey publicKey, byte[] src)
    {
        if (src == null || src.length == 0)
        {
            Logger.error("RSAEncryptWithFriendPubKey exception", "encSrc empty!");
            return null;
        }

        Cipher cipher;
        byte[] encSrc;

        try
        {
            cipher = Cipher.getInstance("RSA/NONE/Pkcs1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            encSrc = cipher.doFinal(src);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            String errorMsg = e.getMessage();
            if (errorMsg != null)
                Logger.error("RSAEncryptWithFriendPubKey exception", errorMsg);

            return null;
        }

        return encSrc;
    }

    /**
     * Looks up the friend's public key, then encrypts under rsaEncryptLock. With PKCS#1 padding,
     * input longer than the key size minus 11 bytes fails and yields null.
     */
    public byte[] rsaEncryptWithFriendKey(long friendId, byte[] src)
    {
        if (src == null || src.length == 0)
        {
            Logger.error("RSAEncryptWithFriendPubKey exception", "encSrc empty!");
            return null;
        }

        PublicKey friendKey = getFriendPublicKey(friendId);

        if (friendKey == null)
        {
            Logger.error("RSAEncryptWithFriendPubKey exception", "friendPubkey empty!");
            return null;
        }

        Cipher cipher;
        byte[] encSrc;

        synchronized (rsaEncryptLock)
        {
            try
            {
                cipher = Cipher.getInstance("RSA/NONE/Pkcs1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, friendKey);
                encSrc = cipher.doFinal(src);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                String errorMsg = e.getMessage();
                if (errorMsg != null)
                    Logger.error("RSAEncryptWithFriendPubKey exception", errorMsg);
                return null;
            }
        }

        return encSrc;
    }

    /**
     * Removes the key for the exact id (no fallback id), first from persistent storage, then from
     * memory.
     */
    public void removeAesKey(long myId, long toId, int type,Context context)
    {
        String keyId = buildKeyId(myId, toId, type);
        synchronized (aesStoreLock)
        {
            //先从本地删除key
            aesKeyStore.deleteKeyFromStore(keyId,context);
            //再从内存中删除
            aesKeyStore.removeKey(keyId);
        }
    }

    /**
     * Deletes the persisted entry for bucketNum, then clears every in-memory AES key, not only
     * that bucket's.
     */
    public void clearKeyBucket(int bucketNum,Context context)
    {
        synchronized (aesStoreLock)
        {
            //先从本地删除key
            aesKeyStore.deleteKeyById(bucketNum,context);
            //再从内存中删除
            aesKeyStore.clearKeys();
        }
    }

    /**
     * Removes the two ids built from chatID with zero in the other slot. Example: chatID 0x1a and
     * type 3 give "1a_0_3" and "0_1a_3". Each is removed from storage and then from memory.
     */
    public void removeAesKeys(long chatID, long toId, int type,Context context)
    {
        String myKeyId = buildKeyId(chatID, 0, type);
        String toKeyId = buildKeyId(0, chatID, type);
        synchronized (aesStoreLock)
        {
            aesKeyStore.deleteKeyFromStore(myKeyId,context);
            aesKeyStore.removeKey(myKeyId);
            aesKeyStore.deleteKeyFromStore(toKeyId,context);
            aesKeyStore.removeKey(toKeyId);
        }
    }

    /**
     * Replaces any existing key for the id: the old persisted entry is deleted, the new key and
     * version are stored, then the key is put in memory. When no key exists, checkAesKeyExists
     * logs an error, but the add still goes ahead.
     */
    public void addAesKey(long myId, long toId, int type, byte[] secretKey, int version,Context context)
    {
        synchronized (aesStoreLock)
        {
            String keyId = buildKeyId(myId, toId, type);
            if (checkAesKeyExists(keyId))
            {
                aesKeyStore.deleteKeyFromStore(keyId,context);
            }
            aesKeyStore.storeKey(keyId, secretKey, version,context);
            aesKeyStore.putKey(keyId, secretKey);
        }
    }

    /**
     * Delegates to friendKeyStore.generateKeyPair with keyType and returns its success flag.
     */
    public boolean deleteKeyByIndex(int keyType, Context context)
    {
        return friendKeyStore.generateKeyPair(keyType,context);
    }

    /**
     * Decrypts with the key found by getAesKeySpec (with its fallback id) and the shared
     * aesKeyStore.iv. The sender must have used the same key and IV. Null on empty input, missing
     * key, or cipher failure.
     */
    public byte[] aesDecrypt(byte[] src, long myId, long toId, int type)
    {
        if (src == null || src.length == 0)
        {
            Logger.error("AESDecrypt", "data empty!");
            return null;
        }

        try
        {
            SecretKeySpec keySpec = getAesKeySpec(myId, toId, type);
            if (keySpec == null)
            {
                Logger.error("AESDecrypt", "not find key");
                return null;
            }

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            // The IV is created lazily and then reused by all four AES methods.
            if (aesKeyStore.iv == null)
            {
                aesKeyStore.initIv();
            }

            cipher.init(Cipher.DECRYPT_MODE, keySpec, aesKeyStore.iv);

            return cipher.doFinal(src);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            String errorMsg = e.getMessage();
            if (errorMsg != null)
                Logger.error("AESDecrypt exception", errorMsg);

            return null;
        }
    }

    /**
     * Same as aesDecrypt, but with raw key bytes. The length must be a valid AES key size,
     * otherwise init throws and null is returned.
     */
    public byte[] aesDecryptWithKey(byte[] src, byte[] keyByte)
    {
        if (src == null || src.length == 0)
        {
            Logger.error("AESDecrypt", "data empty!");
            return null;
        }

        if (keyByte == null || keyByte.length == 0)
        {
            Logger.error("AESEncrypt", "keyByte empty!");
            return null;
        }

        try
        {
            SecretKeySpec keySpec = new SecretKeySpec(keyByte, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            if (aesKeyStore.iv == null)
            {
                aesKeyStore.initIv();
            }

            cipher.init(Cipher.DECRYPT_MODE, keySpec, aesKeyStore.iv);

            return cipher.doFinal(src);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            String errorMsg = e.getMessage();
            if (errorMsg != null)
                Logger.error("AESDecrypt exception", errorMsg);

            return null;
        }
    }

    /**
     * Encrypts with the looked-up key and the shared IV. Because the IV is fixed, equal plaintexts
     * under the same key give equal ciphertexts.
     */
    public byte[] aesEncrypt(byte[] src, long fromUid, long toId, int type)
    {
        if (src == null || src.length == 0)
        {
            Logger.error("AESEncrypt", "data empty!");
            return null;
        }

        try
        {
            SecretKeySpec keySpec = getAesKeySpec(fromUid, toId, type);
            if (keySpec == null)
            {
                Logger.error("AESEncrypt", "not find key");
                return null;
            }

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            if (aesKeyStore.iv == null)
            {
                aesKeyStore.initIv();
            }

            cipher.init(Cipher.ENCRYPT_MODE, keySpec, aesKeyStore.iv);
            return cipher.doFinal(src);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            String errorMsg = e.getMessage();
            if (errorMsg != null)
                Logger.error("AESEncrypt exception", errorMsg);

            return null;
        }
    }

    public byte[] aesEncryptWithKey(byte[] src, byte[] keyByte)
    {
        if (src == null || src.length == 0)
        {
            Logger.error("AESEncrypt", "data empty!");
            return null;
        }

        if (keyByte == null || keyByte.length == 0)
        {
            Logger.error("AESEncrypt", "keyByte empty!");
            return null;
        }

        try
        {
            SecretKeySpec keySpec = new SecretKeySpec(keyByte, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            if (aesKeyStore.iv == null)
            {
                aesKeyStore.initIv();
            }

            cipher.init(Cipher.ENCRYPT_MODE, keySpec, aesKeyStore.iv);

            return cipher.doFinal(src);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            String errorMsg = e.getMessage();
            if (errorMsg != null)
                Logger.error("AESEncrypt exception", errorMsg);

            return null;
        }
    }

    /**
     * Only reports whether a friend key exists, read under friendKeyLock; nothing is removed.
     */
    public boolean deleteFriendKey(long fromChatId)
    {
        synchronized (friendKeyLock)
        {
            return friendKeyStore.hasFriendKey(fromChatId);
        }
    }

    public final PublicKey getFriendPublicKey(long friendId)
    {
        synchronized (friendKeyLock)
        {
            return friendKeyStore.getFriendPublicKey(friendId);
        }
    }

    /**
     * Deletes the friend's key from the database first, then from memory, both under
     * friendKeyLock.
     */
    public void deleteFriendRecords(long toChatId,Context context)
    {
        synchronized (friendKeyLock)
        {
            //删除数据库存储
            friendKeyStore.deleteFriendKeyFromDb(toChatId,context);
            //删除内存存储
            friendKeyStore.removeFriendKey(toChatId);
        }
    }


    /**
     * Decodes the Base64 public key first. If decoding fails, it returns false and leaves both
     * stores untouched. Otherwise it persists the key, then caches it.
     */
    public boolean saveFriendPublicKey(long friendId, String pubkeyStr,Context context)
    {
        synchronized (friendKeyLock)
        {
            PublicKey friendKey = friendKeyStore.decodePublicKeyBase64(pubkeyStr);
            if (friendKey == null)
                return false;

            //保存到数据库中
            friendKeyStore.saveFriendKey(friendId, friendKey,context);
            //保存到内存中
            friendKeyStore.putFriendKey(friendId, friendKey);

            return true;
        }
    }

    /**
     * Same decoding rule as saveFriendPublicKey, but the database write goes through
     * replaceFriendKey.
     */
    public boolean replaceFriendPublicKey(long friendId, String pubkeyStr, Context context)
    {
        synchronized (friendKeyLock)
        {
            PublicKey friendKey = friendKeyStore.decodePublicKeyBase64(pubkeyStr);
            if (friendKey == null)
                return false;

            friendKeyStore.replaceFriendKey(friendId,friendKey,context);
            friendKeyStore.putFriendKey(friendId, friendKey);

            return true;
        }
    }

    /**
     * Returns fresh output of generateAes128Key; aesKeyStore.iv is not affected.
     */
    public byte[] getIv()
    {
        return aesKeyStore.generateAes128Key();
    }

    /**
     * Base64 without line breaks of freshly generated key bytes.
     */
    public String getEncodedAesIv(long fromComID, long toComID, int type,Context context) {
        return Base64.encodeToString(aesKeyStore.generateAes128Key(), Base64.NO_WRAP);
    }

    /**
     * The key must be read before removeAesKey, because removal deletes it. If it came from the
     * fallback id, it is re-added under the exact (from, to, type) id with the new version.
     * Exceptions are printed and swallowed.
     */
    public void refreshAesKey(long fromUid, long toId, int type , int ver,Context context)
    {
        try
        {
            //将之前的密钥取出来保存在临时变量
            String encodedKey = getAesKeyString(fromUid,toId,type,context);
            this.removeAesKey(fromUid, toId, type,context);
            this.addAesKeyFromBase64(fromUid, toId, type, encodedKey,ver,context);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Base64 that fails to decode is logged at debug level and ignored, so the stores stay
     * unchanged.
     */
    public void addAesKeyFromBase64(long fromUid,long toId,int type,String encodedKey, int version,Context context)
    {
        byte[] decodedString;
        try
        {
            decodedString = Base64.decode(encodedKey, Base64.NO_WRAP);
        }
        catch (IllegalArgumentException e)
        {
            Logger.debug("addAESKey - local crypto decryptText", e.getMessage());
            return;
        }

        addAesKey(fromUid, toId, type, decodedString, version,context);
    }

    /**
     * Joins the three values as lowercase hex, separated by underscores. Example: 255, 16, 1 gives
     * "ff_10_1". A negative long formats as 16 hex digits, such as ffffffffffffffff for -1.
     */
    public static String buildKeyId(long fromUid,long toId,int type)
    {
        return String.format("%x_", fromUid) + String.format("%x_", toId) + String.format("%x", type);
    }

    /**
     * Same fallback as getAesKeySpec, but on the in-memory store only. Returns the raw key bytes,
     * or null when both ids are missing.
     */
    public static byte[] getAesKeyBytes(long comID, long fromId, int type)
    {
        String keyId = buildKeyId(comID, fromId, type);
        SecretKeySpec secretKeySpec = aesKeyStore.getKey(keyId);

        if (secretKeySpec == null)
        {
            //找不到时使用 uid_,uid_,type 作为key id
            keyId = buildKeyId(comID,comID,type);
            secretKeySpec = aesKeyStore.getKey(keyId);
            if(secretKeySpec == null){

                Logger.error("getAESKeyByte", "not find key for ID :" + buildKeyId(comID, fromId, type));
                return null;
            }
        }

        return secretKeySpec.getEncoded();
    }

    /**
     * Checks memory only, not persistent storage. Tries the exact id, then (from, from, type), and
     * logs the exact id when both are missing.
     */
    public SecretKeySpec getAesKeySpec(long fromUid, long toId, int type)
    {
        SecretKeySpec keySpec = null;

        String keyId = buildKeyId(fromUid, toId, type);

        keySpec = aesKeyStore.getKey(keyId);
        //找不到时使用 uid_,uid_,type 作为key id
        if(keySpec == null){
            keyId = buildKeyId(fromUid,fromUid,type);
            keySpec = aesKeyStore.getKey(keyId);
            if(keySpec == null){
                Logger.error("getAESKeySpec", "not find key for ID :" + buildKeyId(fromUid, toId, type));
                return null;
            }
        }



        return keySpec;
    }

    /**
     * Exact id only, without the fallback that the lookups use.
     */
    public static boolean hasAesKeyById(long fromUid,long toId,int type)
    {
        String keyId = buildKeyId(fromUid,toId,type);
        return checkAesKeyExists(keyId);

    }

    /**
     * Looks only in memory. A miss is also logged as an error.
     */
    public static boolean checkAesKeyExists(String keyId)
    {
        boolean exists = true;

        if (!aesKeyStore.hasKey(keyId))
        {
            exists = false;
            Logger.error("checkAESKeyExsitence", "not find key for ID :" + keyId);
        }

        return exists;
    }


    /**
     * Splits on underscores and fills offset, length and flags from the first three parts in
     * order. Too few parts, or an unparsable part, returns null.
     */
    public EncryptionInfo parseKeyId(String keyId)
    {
        EncryptionInfo info = new EncryptionInfo();
        try
        {
            String[] strs = keyId.split("_");
            info.offset = DateTextUtil.parseHexLong(strs[0]);
            info.length = DateTextUtil.parseHexLong(strs[1]);
            info.flags = (int)DateTextUtil.parseHexLong(strs[2]);
        }
        catch (Exception e)
        {
            Logger.error("parseKeyId", "invalid key id :" + keyId);
            return null;
        }

        return info;
    }

    /**
     * Each call encrypts one chunk, continuing the chain from the previous call on this instance.
     * isTail is passed through to CipherCore.
     */
    public byte[] splitAesEncrypt(byte[] src, long fromId, long toId, int type, boolean isTail)
    {
        if (src == null || src.length == 0)
        {
            Logger.error("AESEncrypt", "data empty!");
            return null;
        }

        byte[] key = null;

        // This special type value selects FileCipher.key instead of a looked-up key; the decrypt
        // side checks the same value.
        if (type == -20131226)
        {
            key = FileCipher.key;
        }
        else
        {
            key = getAesKeyBytes(fromId, toId, type);
            if (key == null)
            {
                Logger.error("SplitAESEncrypt", "not find key");
                return null;
            }
        }

        // The first chunk starts from the 16-byte MD5 digest of a fixed string. The decrypt side
        // computes the same one, so both chains start alike.
        if (encChainIv == null)
        {
            try
            {
                MessageDigest ds = MessageDigest.getInstance("MD5");
                ds.update("com.example.messenger".getBytes());
                encChainIv = ds.digest();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
                return null;
            }
        }

        // Passes encChainIv both as the IV and as the buffer that encryptBlocks overwrites
        // afterwards.
        return encryptBlocks(src, encChainIv, key, isTail);
    }

    public byte[] splitAesDecrypt(byte[] src, long myId, long toId, int type, boolean isTail)
    {
        if (src == null || src.length == 0)
        {
            Logger.error("AESEncrypt", "data empty!");
            return null;
        }

        byte[] key = null;

        if (type == -20131226)
        {
            key = FileCipher.key;
        }
        else
        {
            key = getAesKeyBytes(myId, toId, type);
            if (key == null)
            {
                Logger.error("SplitAESDecrypt", "not find key");
                return null;
            }
        }

        if (decChainIv == null)
        {
            try
            {
                MessageDigest ds = MessageDigest.getInstance("MD5");
                ds.update("com.example.messenger".getBytes());
                decChainIv = ds.digest();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
                return null;
            }
        }

        return decryptBlocks(src, decChainIv, key, isTail);
    }

    /**
     * After encrypting, it copies the last 16 ciphertext bytes into encChainIv to serve as the
     * next chunk's IV. It expects encChainIv to be non-null, as splitAesEncrypt ensures.
     */
    public final byte[] encryptBlocks(byte[] src, byte[] iv, byte[] key, boolean isTail)
    {
        CipherCore cipherCore = new CipherCore();
        byte[] encSrc = cipherCore.encrypt(src, iv, key, isTail);

        // Output shorter than one block, or null, leaves the chain IV unchanged.
        if (encSrc != null && encSrc.length >= 16)
        {
            System.arraycopy(encSrc, encSrc.length - 16, encChainIv, 0, 16);
        }

        return encSrc;
    }

    /**
     * Takes the next IV from the tail of the input ciphertext, which mirrors the encrypt side. src
     * must hold at least 16 bytes, and decChainIv must already be set.
     */
    public final byte[] decryptBlocks(byte[] src, byte[] iv, byte[] key, boolean isTail)
    {
        byte[] decSrc;
        CipherCore cipherCore = new CipherCore();
        decSrc = cipherCore.decrypt(src, iv, key, isTail);
        // The copy happens after decrypting, so this chunk still used the previous IV.
        System.arraycopy(src, src.length - 16, decChainIv, 0, 16);

        return decSrc;
    }
}
