/*
 * Holds the user's RSA key pair and a map of friends' RSA public keys in memory, and moves them to
 * and from KeyDiagnostics storage. Own keys are stored under "mypubkey" and "myprikey" after
 * passing through CipherWrapper. Friend keys are stored under the friend id as a string after
 * passing through LocalCrypto together with a stored keySize. loadKeysFromDb reverses both and
 * refills the fields, and getters that find a key missing call reinitKeyManager to reload before
 * giving up. Other methods convert between Java's X.509 and PKCS#8 encodings and the bare PKCS#1
 * forms used for Base64 export and import.
 */
package app.crypto;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.core.AppState;
import app.core.callback.LocalCrypto;
import k.a.a.h.crypto.CipherWrapper;
import app.telvivex.db.KeyDiagnostics;
import app.util.Logger;

import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.DERInteger;
import org.spongycastle.asn1.pkcs.PrivateKeyInfo;
import org.spongycastle.asn1.pkcs.RSAPublicKey;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;

public class KeyManager {
    public PublicKey publicKey;
    public PrivateKey privateKey;
    /**
     * Keys are friend ids written with String.valueOf(long), the same strings the save and delete
     * methods use as storage names.
     */
    public Map<String, PublicKey> friendKeys = null;

    public KeyManager() {
        friendKeys = new HashMap<String, PublicKey>();
    }

    /**
     * Empties memory only; stored keys remain and return on the next loadKeysFromDb.
     */
    public void clear() {
        friendKeys.clear();
        publicKey = null;
        privateKey = null;
    }

    /**
     * Replaces both fields in memory only; nothing is stored until saveMyPublicKeyToDb and
     * saveMyPrivateKeyToDb run. A missing RSA provider is the one case that returns false;
     * exceptions from initialize propagate.
     */
    public boolean generateKeyPair(int keysize, Context ctx) {
        KeyPairGenerator keyGen = null;
        try {
            keyGen = KeyPairGenerator.getInstance("RSA");
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
            return false;
        }
        keyGen.initialize(keysize);

        KeyPair pair = keyGen.genKeyPair();
        publicKey = pair.getPublic();
        privateKey = pair.getPrivate();

        return true;
    }

    /**
     * If publicKey is null it reloads from storage once, and returns null if the key is still
     * missing or cannot be parsed.
     */
    public byte[] getMyPublicKeyBytes() {
        if (publicKey == null) {
            Logger.warn("getMyPubKeyServerString", "myPublicKey == null, reInitKeyManager");
            reinitKeyManager(AppState.getInstance().getContext());
        }
        if (publicKey == null) {
            return null;
        }

        // getEncoded yields an X.509 SubjectPublicKeyInfo; parsePublicKey unwraps the inner PKCS#1
        // RSAPublicKey, holding only modulus and exponent, whose DER is returned.
        byte[] pubBytes = publicKey.getEncoded();
        SubjectPublicKeyInfo pki = new SubjectPublicKeyInfo(ASN1Sequence.getInstance(pubBytes));

        try {
            return pki.parsePublicKey().getEncoded();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Gives an empty string, not null, when no key is available; the result can be turned back
     * into a key with decodePublicKeyBase64.
     */
    public String getMyPublicKeyString() {

        String pubKey = "";
        byte[] keyBytes = getMyPublicKeyBytes();
        if (keyBytes != null) {
            pubKey = Base64.encodeToString(keyBytes, Base64.NO_WRAP);
        }
        return pubKey;
    }

    /**
     * Unwraps the PKCS#8 PrivateKeyInfo from getEncoded to the inner PKCS#1 RSAPrivateKey DER, the
     * layout parseRsaPrivateKey reads. Returns null when no key can be loaded or parsing fails.
     */
    public byte[] getPrivateKeyPkcs1() {
        if (privateKey == null) {
            Logger.warn("getMyPubKeyServerString", "myPublicKey == null, reInitKeyManager");
            reinitKeyManager(AppState.getInstance().getContext());
        }
        if (privateKey == null) {
            return null;
        }

        byte[] priByte = privateKey.getEncoded();
        new PrivateKeyInfo(ASN1Sequence.getInstance(priByte));
        PrivateKeyInfo pki = PrivateKeyInfo.getInstance(priByte);

        byte[] ret = null;
        try {
            ret = pki.parsePrivateKey().toASN1Primitive().getEncoded();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void reinitKeyManager(Context ctx) {
        loadKeysFromDb(ctx);
    }

    /**
     * friendKeys is emptied first, so friends removed from storage disappear from memory.
     * publicKey and privateKey, however, keep their old values when storage has no usable entry
     * for them. Synchronized, so a reload does not interleave with the synchronized friend-map
     * methods.
     */
    public final synchronized void loadKeysFromDb(Context ctx) {
        Map<String, KeyEntry> dbValues = KeyDiagnostics.readAllKeys(ctx);
        Set<Map.Entry<String, KeyEntry>> entrySet = dbValues.entrySet();
        Iterator<Map.Entry<String, KeyEntry>> it = entrySet.iterator();

        CipherWrapper cw = new CipherWrapper();
        LocalCrypto crypto = new LocalCrypto();
        friendKeys.clear();
        while (it.hasNext()) {
            Map.Entry<String, KeyEntry> entry = it.next();
            String key = entry.getKey();

            KeyEntry ke = entry.getValue();
            byte[] encMyKey = ke.encryptedKey;

            if (key.equals("mypubkey")) {
                // When the first pass gives null and the stored bytes are non-empty, the same call
                // is tried once more; if that also fails the field is left unchanged.
                byte[] decodedMyKey = cw.encryptBytes(encMyKey);
                if (decodedMyKey == null) {
                    Logger.error("readAllKeysFromDB", "decoded mypubkey key bytes is null!");
                    if (encMyKey == null || encMyKey.length == 0) {
                        Logger.error("readAllKeysFromDB", "the enced mypubkey key bytes read from db is null!");
                    } else {
                        decodedMyKey = cw.encryptBytes(encMyKey);
                        if (decodedMyKey == null) {
                            Logger.error("readAllKeysFromDB", "decoded mypubkey key bytes again, but still get null!");
                        } else {
                            publicKey = decodePublicKey(decodedMyKey);
                        }
                    }
                } else {
                    publicKey = decodePublicKey(decodedMyKey);
                }
            } else if (key.equals("myprikey")) {
                byte[] decodedMyKey = cw.encryptBytes(encMyKey);
                if (decodedMyKey == null) {
                    Logger.error("readAllKeysFromDB", "decoded myprikey key bytes is null!");
                    if (encMyKey == null || encMyKey.length == 0) {
                        Logger.error("readAllKeysFromDB", "the enced myprikey key bytes read from db is null!");
                    } else {
                        decodedMyKey = cw.encryptBytes(encMyKey);
                        if (decodedMyKey == null) {
                            Logger.error("readAllKeysFromDB", "decoded myprikey key bytes again, but still get null!");
                        } else {
                            privateKey = decodePrivateKey(decodedMyKey);
                        }
                    }
                } else {
                    privateKey = decodePrivateKey(decodedMyKey);
                }
            } else {
                // Friend keys
                byte[] friendKey = crypto.decryptBytesWithId(encMyKey, ke.keySize);
                if (friendKey != null) {
                    friendKeys.put(key, decodePublicKey(friendKey));
                }
            }
        }


    }


    /*
     * Friend public key
     * */
    public synchronized PublicKey getFriendPublicKey(long idFriend) {
        if (friendKeys == null) {
            Logger.warn("getFriendsPubKeyDBString", "keyChain == null, reInitKeyManager");
            reinitKeyManager(AppState.getInstance().getContext());

        }

        // An unknown friend triggers a full reload and a second lookup, so each call for a friend
        // with no key reads storage again; the result is null if the key is still absent.
        PublicKey pk = friendKeys.get(String.valueOf(idFriend));
        if (pk == null) {
            Logger.warn("getFriendsPubKeyDBString", "x509PubKey from keyChain == null, reInitKeyManager");
            reinitKeyManager(AppState.getInstance().getContext());
            pk = friendKeys.get(String.valueOf(idFriend));
        }
        return pk;
    }

    /**
     * Checks memory only, without the reload that getFriendPublicKey performs.
     */
    public synchronized boolean hasFriendKey(long idFriend) {
        return friendKeys.containsKey(String.valueOf(idFriend));
    }

    /**
     * Removes the stored rows only; publicKey and privateKey stay set in memory.
     */
    public void deleteMyKeysFromDb(Context ctx) {
        KeyDiagnostics.deleteKey("mypubkey", ctx);
        KeyDiagnostics.deleteKey("myprikey", ctx);
    }

    /**
     * Removes only the in-memory entry; deleteFriendKeyFromDb removes the stored row.
     */
    public synchronized void removeFriendKey(long idFriend) {
        friendKeys.remove(String.valueOf(idFriend));
    }

    /**
     * Produces the same PKCS#1 Base64 form as getMyPublicKeyString. Returns an empty string when
     * the key is absent or cannot be parsed.
     */
    public String getFriendPublicKeyString(long idFriend) {
        PublicKey pk = getFriendPublicKey(idFriend);
        if (pk == null) {
            return "";
        }

        String pubKey = "";
        byte[] pubBytes = pk.getEncoded();
        SubjectPublicKeyInfo pki = new SubjectPublicKeyInfo(ASN1Sequence.getInstance(pubBytes));
        try {
            pubKey = Base64.encodeToString(pki.parsePublicKey().getEncoded(), Base64.NO_WRAP);
        } catch (IOException e) {
            Logger.error("getFriendsPubKeyServerString", "error: " + e.getMessage());
        }
        return pubKey;
    }

    public synchronized void putFriendKey(long idFriend, PublicKey pkey) {
        friendKeys.put(String.valueOf(idFriend), pkey);
    }

    /**
     * Stores pkey's X.509 bytes after LocalCrypto under the friend id, deleting any existing row
     * first. keySize is set from AppState's getUserId and is the value loadKeysFromDb later hands
     * back to decryptBytesWithId. Nothing is written when encryptBytesWithId returns null. The
     * in-memory map is untouched, so putFriendKey is needed for the key to show before the next
     * reload.
     */
    public void replaceFriendKey(long idFriend, PublicKey pkey, Context ctx) {
        byte[] keyBytes = pkey.getEncoded();

        int keySize = AppState.getInstance().getUserId();

        LocalCrypto crypto = new LocalCrypto();
        byte[] encKey = crypto.encryptBytesWithId(keyBytes, keySize);

        if (encKey != null) {
            if (KeyDiagnostics.getKeyCount(String.valueOf(idFriend), ctx) > 0) {
                KeyDiagnostics.deleteKey(String.valueOf(idFriend), ctx);
            }

            KeyEntry ke = new KeyEntry();
            ke.keySize = keySize;
            ke.encryptedKey = encKey;
            KeyDiagnostics.saveKey(String.valueOf(idFriend), ke, ctx);
        }
    }

    /**
     * Follows the same steps as replaceFriendKey, except the row is written with addKey instead of
     * saveKey.
     */
    public void saveFriendKey(long idFriend, PublicKey pkey, Context ctx) {
        byte[] keyBytes = pkey.getEncoded();
        int keySize = AppState.getInstance().getUserId();

        LocalCrypto crypto = new LocalCrypto();
        byte[] encKey = crypto.encryptBytesWithId(keyBytes, keySize);
        if (encKey != null) {
            if (KeyDiagnostics.getKeyCount(String.valueOf(idFriend), ctx) > 0) {
                KeyDiagnostics.deleteKey(String.valueOf(idFriend), ctx);
            }

            KeyEntry ke = new KeyEntry();
            ke.keySize = keySize;
            ke.encryptedKey = encKey;
            KeyDiagnostics.addKey(String.valueOf(idFriend), ke, ctx);
        }
    }

    /**
     * publicKey must be set, since getEncoded is called on it directly. Any existing "mypubkey"
     * row is deleted first, and a failed addKey is retried once. Returns false when CipherWrapper
     * gives null or both adds fail. keySize is 0 because loadKeysFromDb does not read it for own
     * keys.
     */
    public boolean saveMyPublicKeyToDb(Context ctx) {
        byte[] keyBytes = publicKey.getEncoded();
        CipherWrapper cw = new CipherWrapper();
        byte[] encKey = cw.decryptBytes(keyBytes);

        boolean ok = false;
        if (encKey != null) {
            if (KeyDiagnostics.getKeyCount("mypubkey", ctx) > 0) {
                KeyDiagnostics.deleteKey("mypubkey", ctx);
            }

            KeyEntry ke = new KeyEntry();
            ke.keySize = 0;
            ke.encryptedKey = encKey;
            ok = KeyDiagnostics.addKey("mypubkey", ke, ctx);
            if (!ok) {
                Logger.error("addMyPubKeyToDB", "add failed!");
                ok = KeyDiagnostics.addKey("mypubkey", ke, ctx);
                Logger.info("addMyPubKeyToDB", "try add again, ret:" + ok);
            }
        }

        return ok;
    }

    /**
     * Follows the same flow as saveMyPublicKeyToDb for privateKey, storing its PKCS#8 bytes under
     * "myprikey"; privateKey must be set.
     */
    public boolean saveMyPrivateKeyToDb(Context ctx) {
        byte[] keyBytes = privateKey.getEncoded();
        CipherWrapper cw = new CipherWrapper();
        byte[] encKey = cw.decryptBytes(keyBytes);

        boolean ok = false;
        if (encKey != null) {
            if (KeyDiagnostics.getKeyCount("myprikey", ctx) > 0) {
                KeyDiagnostics.deleteKey("myprikey", ctx);
            }

            KeyEntry ke = new KeyEntry();
            ke.keySize = 0;
            ke.encryptedKey = encKey;
            ok = KeyDiagnostics.addKey("myprikey", ke, ctx);
            if (!ok) {
                Logger.error("addMyPriKeyToDB", "add failed!");
                ok = KeyDiagnostics.addKey("myprikey", ke, ctx);
                Logger.info("addMyPriKeyToDB", "try add again, ret:" + ok);
            }
        }

        return ok;
    }

    public void deleteFriendKeyFromDb(long idFriend, Context ctx) {
        KeyDiagnostics.deleteKey(String.valueOf(idFriend), ctx);
    }

    /**
     * Expects Base64 of a PKCS#1 RSAPublicKey, as getMyPublicKeyString and
     * getFriendPublicKeyString produce, not of an X.509 key.
     */
    public PublicKey decodePublicKeyBase64(String publicKeyBase64) {
        byte[] pubBytes = android.util.Base64.decode(publicKeyBase64, Base64.NO_WRAP);
        return parseRsaPublicKey(pubBytes);
    }

    /**
     * Takes PKCS#8 bytes, the form PrivateKey.getEncoded gives and loadKeysFromDb reads back; any
     * failure returns null.
     */
    public PrivateKey decodePrivateKey(byte[] privateKey) {
        try {
            PKCS8EncodedKeySpec ks = new PKCS8EncodedKeySpec(privateKey);
            return KeyFactory.getInstance("RSA").generatePrivate(ks);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Takes X.509 SubjectPublicKeyInfo bytes, the form PublicKey.getEncoded gives; any failure
     * returns null.
     */
    public PublicKey decodePublicKey(byte[] publicKey) {
        try {
            X509EncodedKeySpec ks = new X509EncodedKeySpec(publicKey);
            return KeyFactory.getInstance("RSA").generatePublic(ks);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // RSA private key in PKCS#1 encoding
    public synchronized PrivateKey parseRsaPrivateKey(byte[] priKey) {
        try {
            // Fields are read in their fixed PKCS#1 order: version, modulus, public exponent,
            // private exponent, primes p and q, the two CRT exponents, then the CRT coefficient. A
            // version other than 0 or 1, a short sequence or a non-integer element ends in the
            // catch and returns null.
            ASN1Sequence primitive = (ASN1Sequence) ASN1Primitive.fromByteArray(priKey);
            Enumeration e = primitive.getObjects();
            BigInteger v = ((DERInteger) e.nextElement()).getValue();

            int version = v.intValue();
            if (version != 0 && version != 1) {
                throw new IllegalArgumentException("wrong version for RSA private key");
            }

            BigInteger m = ((DERInteger) e.nextElement()).getValue();
            BigInteger pe = ((DERInteger) e.nextElement()).getValue();
            BigInteger se = ((DERInteger) e.nextElement()).getValue();
            BigInteger p = ((DERInteger) e.nextElement()).getValue();
            BigInteger q = ((DERInteger) e.nextElement()).getValue();
            BigInteger dp = ((DERInteger) e.nextElement()).getValue();
            BigInteger dq = ((DERInteger) e.nextElement()).getValue();
            BigInteger qinv = ((DERInteger) e.nextElement()).getValue();

            RSAPrivateCrtKeySpec kps = new RSAPrivateCrtKeySpec(m, pe, se, p, q, dp, dq, qinv);

            KeyFactory kf = KeyFactory.getInstance("RSA");
            return kf.generatePrivate(kps);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // RSA public key in PKCS#1 encoding
    public synchronized PublicKey parseRsaPublicKey(byte[] pubKey) {
        try {
            // Only the modulus and public exponent are read from the PKCS#1 structure; malformed
            // input returns null.
            RSAPublicKey e_key = RSAPublicKey.getInstance(pubKey);

            RSAPublicKeySpec kps = new RSAPublicKeySpec(e_key.getModulus(), e_key.getPublicExponent());
            KeyFactory kf = KeyFactory.getInstance("RSA");
            return kf.generatePublic(kps);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
