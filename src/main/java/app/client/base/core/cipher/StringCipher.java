package app.client.base.core.cipher;

import k.a.a.h.crypto.AesKeyCipher;

/**
 * Encrypts a text with AES for the server (AesKeyCipher.encryptToBase64), under the name the
 * account password screen uses.
 */
public class StringCipher extends AesKeyCipher {
}
