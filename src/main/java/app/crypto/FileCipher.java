/*
 * Encrypts a file into a run of separately AES-encrypted parts under a 16-byte key, and decrypts
 * such a file back. encryptFile writes a little-endian int part count, then for each part a
 * little-endian int length and that many encrypted bytes. decryptFile reads the same layout
 * through readInt. Both file methods delete the output file whenever an error was recorded.
 */
package app.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import app.util.DateTextUtil;
import app.util.Logger;

public class FileCipher {

    /**
     * Plaintext bytes per part, 65536; every part but the last holds exactly this many.
     */
    private static final int PART_SIZE = 1024 * 64;
    /**
     * Static, so every instance shares one copy. Constructing any FileCipher with a valid key
     * overwrites this copy; each instance encrypts and decrypts with its own key.
     */
    public static byte[] key;
    /**
     * Private copy made with clone, so later changes to the caller's array do not reach it; null
     * when the key was rejected.
     */
    private byte[] instanceKey;
    /**
     * encryptFile and decryptFile return -1 and false while this is false; it becomes true only
     * when a 16-byte key is accepted.
     */
    public boolean keySet = false;

    static {
        // Allocated up front so the constructor's arraycopy has a 16-byte target.
        key = new byte[16];
    }

    public FileCipher(byte[] keyBytes) {
        keySet = false;
        // A null or wrong-length key leaves this instance unusable and the shared static array
        // unchanged.
        if (keyBytes == null || keyBytes.length != 16) {
            keySet = false;
            Logger.error("SyveViaCrypto", "key error!");
            return;
        }

        keySet = true;
        instanceKey = keyBytes.clone();
        System.arraycopy(keyBytes, 0, key, 0, 16);
    }

    public int encryptFile(String sourceFilePath, String toFilePath) {
        if (!keySet) {
            return -1;
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        boolean hasError = false;
        int fileLen = 0;

        AesRsaCrypto crypto = new AesRsaCrypto();
        byte[] buffer = null;
        try {
            fis = new FileInputStream(new File(sourceFilePath));
            fos = new FileOutputStream(new File(toFilePath));
            // available() is taken as the whole plaintext length; the part count and the last
            // part's size both come from it.
            int size = fis.available();

            // An empty source returns 0 at once; the output file has already been created and
            // stays empty, with no header.
            if (size == 0) {
                return 0;
            }

            // Ceiling division: 150000 bytes gives (150000 + 65535) / 65536 = 3 parts, the last
            // holding 150000 - 2 * 65536 = 18928 bytes.
            int blockNum = (size + PART_SIZE - 1) / PART_SIZE;
            writeInt(blockNum, fos);

            byte[] enc;
            int index = 0;
            while (index < (blockNum - 1)) {
                if (buffer == null) {
                    buffer = new byte[PART_SIZE];
                }

                if (buffer != null) {
                    int numBytesRead = fis.read(buffer, 0, buffer.length);
                    if (numBytesRead == -1) {
                        index++;
                        continue;
                    }

                    // Each part is encrypted on its own, so its encrypted length can differ from
                    // PART_SIZE and is written ahead of it.
                    enc = crypto.aesEncryptWithKey(buffer, instanceKey);
                    if (enc == null) {
                        hasError = true;
                        break;
                    }

                    // The returned total counts only encrypted part bytes, not the four-byte count
                    // and length headers.
                    fileLen += enc.length;
                    writeInt(enc.length, fos);
                    fos.write(enc);
                } else {
                    hasError = true;
                    break;
                }

                index++;
            }

            if (!hasError) {
                // last part
                int lastSize = size - index * PART_SIZE;
                if (lastSize != PART_SIZE) {
                    buffer = new byte[lastSize];
                } else if (buffer == null) {
                    buffer = new byte[PART_SIZE];
                }
                if (buffer != null) {
                    fis.read(buffer);

                    enc = crypto.aesEncryptWithKey(buffer, instanceKey);
                    if (enc != null) {
                        fileLen += enc.length;

                        writeInt(enc.length, fos);
                        fos.write(enc);
                    } else {
                        hasError = true;
                    }
                }
            }

        } catch (Exception e) {
            hasError = true;
            Logger.debug("Private Doc encrypt", e.getMessage());
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs after both streams are closed, so a partial output is removed on any recorded
            // failure, including an exception.
            if (hasError) {
                File f = new File(toFilePath);
                if (f.exists()) {
                    f.delete();
                }
            }
        }

        return hasError ? -1 : fileLen;
    }

    public boolean decryptFile(String sourceFilePath, String toFilePath) {
        if (!keySet) {
            return false;
        }

        if (DateTextUtil.isEmpty(sourceFilePath) || DateTextUtil.isEmpty(toFilePath)) {
            return false;
        }

        boolean hasError = false;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(new File(sourceFilePath));
            fos = new FileOutputStream(new File(toFilePath));

            int size = fis.available();
            if (size < 0) {
                return false;
            }

            // The first four bytes give how many length-prefixed parts follow.
            int part_num = readInt(fis);
            AesRsaCrypto crypto = new AesRsaCrypto();
            byte[] buffer = null;
            for (int i = 0; i < part_num; i++) {
                int read_len = readInt(fis);
                // The header holds the encrypted size. The buffer is reused only when its length
                // equals that size; otherwise a buffer of exactly read_len bytes is made.
                if (buffer == null || buffer.length != read_len) {
                    buffer = new byte[read_len];
                }
                if (buffer != null) {
                    fis.read(buffer);
                    // Parts are decrypted one by one and their plaintext appended in order; one
                    // failed part stops the loop and the output is deleted below.
                    byte[] dec = crypto.aesDecryptWithKey(buffer, instanceKey);
                    if (dec != null) {
                        fos.write(dec);
                    } else {
                        hasError = true;
                        break;
                    }
                } else {
                    hasError = true;
                    break;
                }
            }

        } catch (Exception e) {
            hasError = true;
            Logger.debug("Private Doc decrypt", e.getMessage());
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (hasError) {
                File f = new File(toFilePath);
                if (f.exists()) {
                    f.delete();
                }
            }
        }

        return !hasError;
    }

    /**
     * Rebuilds an int from four little-endian bytes, the inverse of writeInt; at end of stream the
     * array stays zero and the result is 0, while an IOException gives -1.
     */
    public final int readInt(FileInputStream fis) {
        if (fis == null) {
            return -1;
        }
        byte[] nbytes;
        nbytes = new byte[4];
        int length = -1;
        try {
            fis.read(nbytes);
            length = 0x00000000 | (nbytes[0] & 0x000000FF)
                    | (nbytes[1] & 0x000000FF) << 8
                    | (nbytes[2] & 0x000000FF) << 16
                    | (nbytes[3] & 0x000000FF) << 24;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return length;
    }

    /**
     * Writes the int least significant byte first, since write(int) keeps only the low 8 bits of
     * its argument; 300 becomes 0x2C, 0x01, 0x00, 0x00.
     */
    public final boolean writeInt(int val, FileOutputStream fos) {
        if (fos == null) {
            return false;
        }
        try {
            fos.write(val);
            fos.write(val >> 8);
            fos.write(val >> 16);
            fos.write(val >> 24);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /** A cipher for byte arrays given with their key; the file key is left as it was. */
    public FileCipher() {
    }

    /** AES-decrypts the bytes with the key, as decryptFile does each part; null on failure. */
    public byte[] decrypt(byte[] data, byte[] key) {
        // keySet is not consulted here, so an instance built without a key can still decrypt with
        // a key passed in.
        if (data == null || key == null) {
            return null;
        }
        return new AesRsaCrypto().aesDecryptWithKey(data, key);
    }
}
