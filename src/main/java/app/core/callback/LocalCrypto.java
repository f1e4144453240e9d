/*
 * Encrypts and decrypts text, byte arrays, whole files and images for local storage, sending all
 * cipher work through the CipherCore held in the cipher field. Text is turned into bytes,
 * encrypted and carried as URL-safe Base64, while thumbnails are stored as one encrypted blob.
 * Larger files are cut into 65536-byte blocks, each encrypted with a mode marking it first,
 * middle, last or only; with cipher version 1 a 4-byte little-endian plaintext length leads the
 * file and each block is prefixed by its encrypted length. The picture methods decrypt a file to a
 * temporary file beside it, decode a scaled, EXIF-rotated Bitmap from it and delete the temporary
 * file. The file methods that take a FileCryptoCallback poll it for cancellation, report progress
 * per block and delete their output on failure.
 */
package app.core.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.broadcast.BroadcastActions;
import app.core.AppState;
import app.crypto.file.FileCrypto;
import app.telvivex.db.SettingPrefs;
import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import app.util.FileUtils;
import app.util.Logger;

/**
 * Its only state is the cipher field; the picture decoders marked synchronized lock on the
 * instance, so on one instance they run one at a time.
 */
public class LocalCrypto {

    /**
     * Created in the constructor and public; every encrypt and decrypt path in this class goes
     * through this one instance.
     */
    public CipherCore cipher;

    /**
     * Hooks for the block-wise file methods: isCancelled is polled before each block, onProgress
     * follows each block, and onFinish runs once at the end with 0 for success and 1 for failure.
     */
    public interface FileCryptoCallback {
        /**
         * blockNum is the total the loop runs to and currentBlock the zero-based index just
         * handled; during encryption blockNum counts only full 65536-byte blocks, so a trailing
         * partial block gets no progress call, e.g. a 150000-byte file reports (2,0) and (2,1)
         * only.
         */
        void onProgress(int blockNum, int currentBlock);
        /**
         * A true answer stops the loop before the next block is read; the run then counts as
         * failed, onFinish gets 1 and the partial output is deleted.
         */
        boolean isCancelled();
        /**
         * When the source file is missing, the decrypt methods call this with 1 and return without
         * any progress calls.
         */
        void onFinish(int result);
    }

    /**
     * Each LocalCrypto gets its own CipherCore.
     */
    public LocalCrypto() {
        this.cipher = new CipherCore();
    }

    public byte[] encryptBytesWithKey(byte[] buffer, String key){
        return cipher.encryptBytesWithKey(buffer, key);
    }

    public byte[] encryptBytesWithKeyData(byte[] buffer, byte[] keyData){
        return cipher.encryptBytesWithKeyData(buffer, keyData);
    }

    /**
     * Returns an empty string for null or empty text and whenever the cipher returns null, so
     * callers cannot tell a failure from empty input. The bytes come from getBytes() with the
     * platform default charset, which decryptTextWithKey also uses to rebuild the text.
     */
    public String encryptTextWithKey(String text, String key){
        if(text == null) return "";

        if(text.length() == 0) return "";

        byte[] encBuf = cipher.encryptBytesWithKey(text.getBytes(), key);
        if (encBuf != null) {
            // URL_SAFE uses '-' and '_' in place of '+' and '/'; without NO_WRAP the Android
            // encoder also breaks the output into lines and ends it with a newline.
            return Base64.encodeToString(encBuf, Base64.URL_SAFE);
        }

        return "";

    }


    /**
     * The int id is used as the key string, e.g. id 42 becomes the key "42"; decryptTextWithId
     * must be given the same id.
     */
    public String encryptTextWithId(String text, int id){
        return encryptTextWithKey(text, String.valueOf(id));
    }

    public byte[] encryptBytesWithId(byte[] buffer, int id){
        return cipher.encryptBytesWithKey(buffer, String.valueOf(id));
    }

    /**Text*/
    public String encryptText(String text){
        // Same steps as encryptTextWithKey but through cipher.encryptBytes, which takes no key, so
        // the matching reader is decryptText.
        if(text == null) return "";

        if(text.length() == 0) return "";

        byte[] encBuf = cipher.encryptBytes(text.getBytes());
        if (encBuf != null) {
            return Base64.encodeToString(encBuf, Base64.URL_SAFE);
        }

        return "";
    }

    /**
     * Writes the whole buffer as one encrypted blob, with no length headers or blocks, which is
     * the layout decryptThumbToByte reads back. Null or empty input returns false before destPath
     * is touched; any later failure returns false and deletes destPath.
     */
    public boolean encryptThumb(byte[] srcBuffer, String destPath, String key) {

        if(srcBuffer == null) {
            Logger.error("encryptThumb", "buffer empty");
            return false;
        }
        if(srcBuffer.length == 0) {
            Logger.error("encryptThumb", "srcBufferLen == 0");
            return false;
        }

        boolean bRet = true;
        File thumbFile = new File(destPath);
        FileOutputStream thumbStream = null;
        try {
            // Opening the stream creates or truncates destPath before anything is encrypted.
            thumbStream = new FileOutputStream(thumbFile);
            // If the cipher returns null, write throws NullPointerException, which the catch below
            // handles like an I/O error.
            byte[] encBuf = this.encryptBytesWithKey(srcBuffer, key);
            thumbStream.write(encBuf);
            thumbStream.close();
        } catch (Exception e) {
            Logger.error("encryptThumb", "exception " + e.getMessage());
            e.printStackTrace();
            bRet = false;
            if (thumbStream != null) {
                try {
                    thumbStream.close();
                } catch (IOException ignored) {
                }
            }
            // Removes the empty or partly written file, so no broken thumbnail is left at
            // destPath.
            thumbFile.delete();
        }
        return bRet;
    }

    public boolean encryptThumbWithId(byte[] srcBuffer, String destPath, int id) {
        return encryptThumb(srcBuffer, destPath, String.valueOf(id));
    }

    /**Text*/
    public String decryptText(String data){
        if(data == null) return "";

        if(data.length() == 0) return "";

        byte[] encBuf = null;
        try{
            // Base64.decode throws IllegalArgumentException on bad characters or padding; catching
            // it turns bad input into "" rather than an exception.
            encBuf = Base64.decode(data, Base64.URL_SAFE);
        }catch (IllegalArgumentException i){
            Logger.debug("local crypto decryptText", i.getMessage());
            return "";
        }

        byte[] decBuf = cipher.decryptBytes(encBuf);
        if(decBuf != null){
            return new String(decBuf);
        }

        return "";
    }

    /**
     * Counterpart of encryptTextWithKey; the key must be the same string used to encrypt, and
     * every failure gives "".
     */
    public String decryptTextWithKey(String data, String key){
        if(data == null) return "";
        if(data.length() == 0) return "";

        byte[] encBuf = null;
        try {
            encBuf = Base64.decode(data, Base64.URL_SAFE);
        }catch (IllegalArgumentException i){
            Logger.debug("local crypto decryptText", i.getMessage());
            return "";
        }
        byte[] decBuf = cipher.decryptBytesWithKey(encBuf, key);
        if(decBuf != null) {
            return new String(decBuf);
        }

        return "";

    }

    public String decryptTextWithId(String data, int id){
        return decryptTextWithKey(data, String.valueOf(id));
    }

    /**
     * The long id becomes its decimal string, so decryptTextWithLongId(d, 42L) and
     * decryptTextWithId(d, 42) use the same key "42".
     */
    public String decryptTextWithLongId(String data, long lId){
        return decryptTextWithKey(data, String.valueOf(lId));
    }

    public byte[] decryptBytes(byte[] data){
        return cipher.decryptBytes(data);
    }

    /**
     * Key-string variant that decryptThumbToByte uses for whole-blob data.
     */
    public byte[] decryptBytesWithKey(byte[] data, String key){
        return cipher.decryptBytesWithKey(data, key);
    }

    public byte[] decryptBytesWithKeyData(byte[] data, byte[] keyData){
        return cipher.decryptBytesWithKeyData(data, keyData);
    }

    public byte[] decryptBytesWithId(byte[] data, int id){
        return cipher.decryptBytesWithKey(data, String.valueOf(id));
    }
    /**File*/
    public boolean encryptFile(String srcFile, String destFile, String key) {

        // Convenience form with no callback; progress and cancellation are skipped, but a failed
        // run still deletes destFile.
        return encryptFileWithCallback(srcFile, destFile, key, null);
    }

    public boolean encryptFileWithId(String srcFile, String destFile, int id) {

        return encryptFileWithCallback(srcFile, destFile, String.valueOf(id), null);
    }

    public boolean encryptFileWithIdAndCallback(String srcFile, String destFile, int id, FileCryptoCallback callback) {

        return encryptFileWithCallback(srcFile, destFile, String.valueOf(id), callback);
    }

    // Encrypt file with callback
    public final boolean encryptFileWithCallback(String srcFile, String destFile, String key, FileCryptoCallback callback) {

        // Streams srcFile to destFile in 65536-byte plaintext blocks: blockNum full blocks first,
        // then the remainder, each encrypted with a position mode. bRet collects every failure;
        // once it is false the later read steps are skipped, both streams are still closed,
        // onFinish gets 1 and destFile is deleted. Example: a 150000-byte file gives two full
        // blocks with modes 1 and 2, then an 18928-byte last block with mode 3.
        boolean bRet = true;
        File filein = new File(srcFile);
        File fileout = new File(destFile);
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(filein);
            // Opening fos truncates destFile even if a later check fails; the cleanup at the end
            // then deletes it.
            fos = new FileOutputStream(fileout);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("encryptFile", "Open fileStream Failed " + e.getMessage());
            bRet = false;
        }
        if (fis == null || fos == null) {
            Logger.error("encryptFile", "file stream is null");
            bRet = false;
        }

        // The file's byte count drives the whole split; a missing source file has length 0 and is
        // caught by the encSrcLen check below.
        int srcFileLen = (int)filein.length();

        int blockNum = 0;
        int encSrcLen = srcFileLen;
        // full blocks are 0x10000 bytes long
        if (encSrcLen >= 0x10000) {
            // encSrcLen becomes the size of the reused block buffer: the whole file when shorter
            // than 65536 bytes, otherwise exactly 65536. E.g. 150000 bytes gives blockNum 2 and
            // leaves 18928 bytes for the step after the loop; an exact multiple of 65536 leaves
            // nothing for that step.
            blockNum = encSrcLen / 0x10000;
            encSrcLen = 0x10000;
        }

        // Only true for an empty or missing file; it fails the run, though the version-1 header
        // below is still written, and that output is deleted at the end.
        if (encSrcLen == 0) {
            Logger.error("encryptFile", "encSrcLen == 0");
            bRet = false;
        }

        // version 1: length headers before the data and each block, version 2: plain blocks
        int version = new CryptoHelper().getCipherVersion(null, null, key);

        // The first version-1 header is the plaintext length, which the decryptors read back to
        // work out the block count. writeIntHeader also returns false when fos is null, which
        // fails the run.
        if (version == 1 && !writeIntHeader(srcFileLen, fos)) {
            Logger.error("encryptFile", "first writeIntValueToFile Failed");
            bRet = false;
        }

        if (bRet && blockNum > 0) {
            // One buffer serves every full block, since each full block is 65536 bytes long.
            byte[] encSrc = new byte[encSrcLen];
            // block position: 1 first, 2 middle, 3 last, 4 single block
            int mode = 3;
            for (int i = 0; i < blockNum; i++)
            {
                // Check cancelled
                if (callback != null && callback.isCancelled()) {
                    bRet = false;
                    Logger.error("encryptFile", "cb error");
                    break;
                }

                int readRet = -1;
                try {
                    readRet = fis.read(encSrc);
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.error("encryptFile", "Read first data Failed " + e.getMessage());
                    bRet = false;
                    break;
                }
                // -1 means end of stream, i.e. the file ended before this block was reached.
                if (readRet == -1) {
                    Logger.error("encryptFile", "first readRet == -1");
                    bRet = false;
                    break;
                }
                // Modes depend on whether a partial block follows. With an exact multiple of 65536
                // the final full block is last (mode 3) or the only block (mode 4); otherwise the
                // partial block takes mode 3 after the loop, so every full block is first or
                // middle. Example: 131072 bytes gives modes 1 then 3; 131073 bytes gives 1, 2 and
                // then 3 for the one-byte tail.
                if (srcFileLen % 0x10000 == 0)
                {
                    if (blockNum == 1 && i == 0)
                        mode = 4; // single file block
                    else if (blockNum >= 2)
                    {
                        if (i == 0) // "first"
                            mode = 1;
                        else if (i != blockNum -1) // "the other"
                            mode = 2;
                        else // "last"
                            mode = 3;
                    }
                }
                else
                {
                    if (blockNum + 1 == 1 && i == 0)
                        mode = 4; // single file block
                    else if (blockNum + 1 >= 2)
                    {
                        if (i == 0) // "first"
                            mode = 1;
                        else if (i != blockNum + 1 - 1) // "the other"
                            mode = 2;
                        else // "last"
                            mode = 3;
                    }
                }

                // encrypt
                byte[] encBuffer = cipher.encryptBytesWithKeyAndMode(encSrc, key, mode);
                if (encBuffer != null) {
                    int encBufferLen = encBuffer.length;
                    // In version 1 each encrypted block is prefixed by its encrypted length, which
                    // the decryptors read to size each block, so ciphertext blocks need not be
                    // 65536 bytes.
                    if (version == 1 && !writeIntHeader(encBufferLen, fos)) {
                        Logger.error("encryptFile", "writeIntValueToFile failed");
                        bRet = false;
                        break;
                    }

                    try {
                        fos.write(encBuffer);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Logger.error("encryptFile", "Write Failed " + e.getMessage());
                        bRet = false;
                        break;
                    }
                } else {
                    bRet = false;
                    Logger.error("encryptFile", "encrypt return null");
                    break;
                }

                // Progress callback
                if (callback != null) callback.onProgress(blockNum, i);
            }
        }
        // last block
        int lastBlockLen = srcFileLen % 0x10000;
        // This handles the remainder after the full blocks. When the file is smaller than 0x10000
        // bytes, this remainder is the whole file.
        if(lastBlockLen > 0 && bRet) {

            // The tail buffer is sized exactly, e.g. 18928 bytes for a 150000-byte file, and holds
            // the whole file when blockNum is 0.
            byte[] tmpBuf = new byte[lastBlockLen];
            int readRet = -1;
            try {
                readRet = fis.read(tmpBuf);
            } catch (IOException e) {
                e.printStackTrace();
                Logger.error("encryptFile", "Read data Failed " + e.getMessage());
                bRet = false;
            }
            // bRet is tested first so that a read exception already logged is not reported a
            // second time.
            if (bRet && readRet == -1) {
                bRet = false;
                Logger.error("encryptFile", "readRet == -1");
            }
            if(bRet) {
                byte[] encBuffer = null;
                // Mode 3 when full blocks came before, mode 4 when the tail is the entire file,
                // e.g. a 1000-byte file is written as one mode-4 block.
                int mode = 3;
                if (blockNum == 0)
                    mode = 4;

                encBuffer = cipher.encryptBytesWithKeyAndMode(tmpBuf, key, mode);
                if (encBuffer != null) {
                    int encBufferLen = encBuffer.length;
                    if (version == 1 && !writeIntHeader(encBufferLen, fos)) {
                        Logger.error("encryptFile", "last writeIntValueToFile failed");
                        bRet = false;
                    }
                    if(bRet) {
                        try {
                            fos.write(encBuffer);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Logger.error("encryptFile", "Write last data Failed " + e.getMessage());
                            bRet = false;
                        }
                    }
                } else {
                    bRet = false;
                    Logger.error("encryptFile", "last encrypt failed");
                }
            }
        }


        // Both streams are closed on every path; a close failure also fails the run and so leads
        // to deletion of destFile.
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
                Logger.error("encryptFile", "fis close exception " + e.getMessage());
                bRet = false;
            }
        }

        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
                Logger.error("encryptFile", "fos close exception " + e.getMessage());
                bRet = false;
            }
        }

        // onFinish runs before the failed output is deleted, so a listener that sees 1 cannot yet
        // rely on destFile being gone.
        if (callback != null) callback.onFinish(bRet?0:1);

        if(!bRet) {
            FileUtils.deleteFile(fileout);
        }

        return bRet;
    }

    public boolean decryptFile(String srcFile, String destFile, String key) {
        // String.valueOf on a String returns it unchanged, except that a null key becomes the text
        // "null".
        return decryptFileWithCallback(srcFile, destFile, String.valueOf(key), null);
    }

    public boolean decryptFileWithId(String srcFile, String destFile, int id) {

        return decryptFileWithCallback(srcFile, destFile, String.valueOf(id), null);
    }

    public boolean decryptFileWithIdAndCallback(String srcFile, String destFile, int id, FileCryptoCallback callback) {

        return decryptFileWithCallback(srcFile, destFile, String.valueOf(id), callback);
    }

    // Decrypt file with callback
    public final boolean decryptFileWithCallback(String srcFile, String destFile, String key, FileCryptoCallback callback) {

        // Reverses encryptFileWithCallback. The block count comes from the version-1 length header
        // or, in version 2, from the encrypted file's size; each block is read, decrypted with its
        // position mode and appended to destFile. Failures are collected in bRet as in encryption:
        // streams are closed, onFinish gets 1 and destFile is deleted.
        boolean bRet = true;
        File filein = new File(srcFile);
        File fileout = new File(destFile);
        // Parent directories of destFile are created first so the output stream can open; a
        // destFile with no parent is only logged.
        String parentDir = fileout.getParent();
        if (parentDir != null) {
            FileUtils.makeDirs(parentDir);
        } else {
            Logger.info("LocalCrypto", "file_dest parent path error");
        }

        // A missing source ends the call at once: onFinish(1) is reported, an
        // "action_file_not_exist" broadcast goes out with the app context, and no output file is
        // opened.
        if(!filein.exists()) {
            bRet = false;
            if (callback != null) callback.onFinish(1);
            Logger.error("decryptFile", "Src file not exist");
            BroadcastActions.sendBroadcast("action_file_not_exist", AppState.getInstance().getContext());
            return false;
        }

        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(filein);
            fos = new FileOutputStream(fileout);
        } catch(Exception e) {
            e.printStackTrace();
            // An open failure also sets the "SDCardWrite" preference to true before the run is
            // marked failed.
            SettingPrefs.putBoolean2("SDCardWrite", true, AppState.getInstance().getContext());
            Logger.error("decryptFile", "Open fileStream Failed " + e.getMessage());
            bRet = false;
        }
        if(fis == null || fos == null) {
            Logger.error("decryptFile", "fileStream is null");
            bRet = false;
        }

        int srcFileLen = 0;
        int blockNum = 0;
        int blockLen = 0;
        // version 1: length headers before the data and each block, version 2: plain blocks
        int version = new CryptoHelper().getCipherVersion(null, null, key);

        if (bRet) {
            if (version == 1) {
                // The version-1 header holds the plaintext length written by the encryptor.
                srcFileLen = readIntHeader(fis);
                if (srcFileLen == 0) { // length header is 0: derive the length from the file size
                    // The estimate treats the file as one leading byte plus blocks of 65537 bytes
                    // and counts any remainder as a single byte, which is enough for the block
                    // count. Example: a 131075-byte file gives 131074, times 2, no remainder, so
                    // 131072 and two blocks; a 100-byte file gives 99, times 0, remainder 99, so 1
                    // and one block.
                    srcFileLen = (int) filein.length() - 1;
                    int times = srcFileLen / (0x10000 + 1);
                    int oddLen = srcFileLen % (0x10000 + 1);
                    oddLen = oddLen > 0 ? 1 : 0;
                    srcFileLen = oddLen + times * 0x10000;

                }
            } else if (version == 2) {
                // Version 2 has no headers, so the encrypted file's own size is used and later
                // split at 65536-byte steps.
                srcFileLen = (int)filein.length();
            } else {
                // Any other version leaves 0, which makes blockNum 0 and fails the run.
                srcFileLen = 0;
            }
            // Ceiling division, e.g. 131172 gives (131172 + 65535) / 65536 = 3 blocks. An empty
            // encrypted file reads header 0, estimates 0 - 1 = -1, times 0 and no positive
            // remainder, so 0 blocks; a header of -1 also gives 0 here.
            blockNum = (srcFileLen + 0x10000 - 1) / 0x10000;
            if (blockNum == 0) {
                Logger.error("decryptFile", "Failed : block num is 0");
                bRet = false;
            }
        }

        // lastLen remembers the size of srcBuf, so the buffer is reallocated only when a block
        // length changes, e.g. for a shorter last block.
        int lastLen = -1;
        // block position: 1 first, 2 middle, 3 last, 4 single block
        int mode = 3;
        byte[] srcBuf = null;
        if (blockNum > 0 && bRet) {
            for (int i = 0; i < blockNum; i++) {

                // Check cancelled
                if (callback != null && callback.isCancelled()) {
                    bRet = false;
                    Logger.error("decryptFile", "cb error");
                    break;
                }

                if(version == 1) {
                    // In version 1 each block is preceded by its encrypted length, as written by
                    // the encryptor.
                    blockLen = readIntHeader(fis);
                } else if(version == 2) {
                    // Version 2 blocks are 65536 bytes except the last, which takes the remainder;
                    // e.g. a 150000-byte encrypted file reads 65536, 65536 and 18928 bytes.
                    blockLen = 0x10000;
                    if ((i == blockNum -1)) {
                        if (srcFileLen % 0x10000 > 0)
                            blockLen = srcFileLen % 0x10000;
                    }
                }

                // Catches a header read at end of stream (0) or a failed header read (-1) before
                // any buffer is allocated.
                if (blockLen <= 0) {
                    Logger.error("decryptFile", "Failed : block len <= 0");
                    bRet = false;
                    break;
                }

                if (blockLen != lastLen) {
                    // In effect any block over 50 * 1024 * 1024 = 52428800 bytes is rejected
                    // before the allocation below.
                    if(blockLen > 0x10000 && blockLen > 50 * 1024 * 1024) {
                        Logger.error("decryptFile - buffer size incorrect", "srcFile " + srcFile + ", blockLen = " + blockLen + ", blockNum = " + blockNum);
                        bRet = false;
                        break;
                    }
                    srcBuf = new byte[blockLen];
                    lastLen = blockLen;
                }

                if (srcBuf != null) {
                    try {
                        // The buffer is filled with a single read; only -1, end of stream, counts
                        // as an error.
                        int readRet = fis.read(srcBuf);
                        if (readRet == -1) {
                            Logger.error("decryptFile", "Failed : read file return -1");
                            bRet = false;
                            break;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Logger.error("decryptFile", "read file Failed " + e.getMessage());
                        bRet = false;
                        break;
                    }

                    // The mode follows the block's index among blockNum blocks, matching the
                    // encryptor's sequence: one block gives 4, otherwise 1 for the first, 3 for
                    // the last and 2 in between.
                    if (blockNum == 1)
                        mode = 4;
                    else if (blockNum >= 2) {
                        if (i == 0)
                            mode = 1;
                        else if (i != blockNum - 1)
                            mode = 2;
                        else
                            mode = 3;
                    }

                    // Decrypt
                    byte[] decBuffer = cipher.decryptBytesWithKeyAndMode(srcBuf, key, mode);
                    // Decrypted bytes are appended in block order; a null result from the cipher
                    // fails the run.
                    if (decBuffer != null) {
                        try {
                            fos.write(decBuffer);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Logger.error("decryptFile", "write file Failed " + e.getMessage());
                            bRet = false;
                            break;
                        }
                    } else {
                        bRet = false;
                        Logger.error("decryptFile", "decrypt failed");
                        break;
                    }
                }
                // Progress callback
                if (callback != null) callback.onProgress(blockNum, i);
            }
        }



        if (fis != null) {
            try {
                fis.close();
            } catch (Exception e) {
                Logger.error("decryptFile", "fis close exception " + e.getMessage());
                bRet = false;
            }
        }

        if (fos != null) {
            try {
                fos.close();
            } catch (Exception e) {
                Logger.error("decryptFile", "fos close exception " + e.getMessage());
                bRet = false;
            }
        }

        // As in encryption, onFinish runs before a failed output file is deleted.
        if (callback != null) callback.onFinish(bRet?0:1);

        if(!bRet) {
            FileUtils.deleteFile(fileout);
        }
        return bRet;
    }

    /**
     * Reads a file with a leading length header and per-block length headers, decrypts each block
     * with cipher.decryptBytesWithKey, which is given no mode, and writes it to destFile
     * re-encrypted by crypto.encryptBlock with the same key and the block's position mode.
     * getCipherVersion is not consulted here. Missing-source, callback and cleanup handling match
     * decryptFileWithCallback.
     */
    public boolean decryptFileWithCipher(String srcFile, String destFile, String key, FileCrypto crypto, FileCryptoCallback callback) {
        boolean bRet = true;
        File filein = new File(srcFile);
        File fileout = new File(destFile);
        FileUtils.makeDirs(fileout.getParent());

        if (!filein.exists()) {
            bRet = false;
            if (callback != null) callback.onFinish(1);
            Logger.error("decryptFile", "Src file not exist");
            BroadcastActions.sendBroadcast("action_file_not_exist", AppState.getInstance().getContext());
            return false;
        }

        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(filein);
            fos = new FileOutputStream(fileout);
        } catch(Exception e) {
            e.printStackTrace();
            SettingPrefs.putBoolean2("SDCardWrite", true, AppState.getInstance().getContext());
            Logger.error("decryptFile", "Open fileStream Failed " + e.getMessage());
            bRet = false;
        }
        if (fis == null || fos == null) {
            Logger.error("decryptFile", "fileStream is null");
            bRet = false;
        }

        int srcFileLen = 0;
        int blockNum = 0;
        int blockLen = 0;

        if (bRet) {
            // This header yields only the block count; each block's size comes from its own header
            // below.
            srcFileLen = readIntHeader(fis);
            if (srcFileLen == 0) { // length header is 0: derive the length from the file size
                srcFileLen = (int) filein.length() - 1;
                int times = srcFileLen / (0x10000 + 1);
                int oddLen = srcFileLen % (0x10000 + 1);
                oddLen = oddLen > 0 ? 1 : 0;
                srcFileLen = oddLen + times * 0x10000;

            }
            // Same ceiling division as in decryptFileWithCallback, e.g. a header of 65537 gives 2
            // blocks.
            blockNum = (srcFileLen + 0x10000 - 1) / 0x10000;
            if (blockNum == 0) {
                Logger.error("decryptFile", "Failed : block num is 0");
                bRet = false;
            }
        }

        int lastLen = -1;
        // block position: 1 first, 2 middle, 3 last, 4 single block
        int mode = 3;
        byte[] srcBuf = null;
        if (blockNum > 0 && bRet) {
            for (int i = 0; i < blockNum; i++) {
                // Check cancelled
                if (callback != null && callback.isCancelled()) {
                    bRet = false;
                    Logger.error("decryptFile", "cb error");
                    break;
                }

                blockLen = readIntHeader(fis);

                if (blockLen <= 0) {
                    Logger.error("decryptFile", "Failed : block len <= 0");
                    bRet = false;
                    break;
                }

                if (blockLen != lastLen) {
                    if (blockLen > 0x10000 && blockLen > 50 * 1024 * 1024) {
                        Logger.error("decryptFile - buffer size incorrect", "srcFile " + srcFile + ", blockLen = " + blockLen + ", blockNum = " + blockNum);
                        bRet = false;
                        break;
                    }
                    srcBuf = new byte[blockLen];
                    lastLen = blockLen;
                }

                if (srcBuf != null) {
                    try {
                        int readRet = fis.read(srcBuf);
                        if (readRet == -1) {
                            Logger.error("decryptFile", "Failed : read file return -1");
                            bRet = false;
                            break;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Logger.error("decryptFile", "read file Failed " + e.getMessage());
                        bRet = false;
                        break;
                    }

                    // The mode goes only to encryptBlock, so output blocks are marked by position
                    // for FileCrypto while the input blocks are decrypted without one.
                    if (blockNum == 1)
                        mode = 4;
                    else if (blockNum >= 2) {
                        if (i == 0)
                            mode = 1;
                        else if (i != blockNum - 1)
                            mode = 2;
                        else
                            mode = 3;
                    }

                    // Decrypt
                    byte[] decBuffer = cipher.decryptBytesWithKey(srcBuf, key);
                    if (decBuffer != null) {
                        try {
                            // encryptBlock sits inside the try, so any IOException from it or from
                            // write is handled as a write failure.
                            byte[] encBuffer = crypto.encryptBlock(decBuffer, key, mode);
                            fos.write(encBuffer);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Logger.error("decryptFile", "write file Failed " + e.getMessage());
                            bRet = false;
                            break;
                        }
                    } else {
                        bRet = false;
                        Logger.error("decryptFile", "decrypt failed");
                        break;
                    }
                }
                // Progress callback
                if (callback != null) callback.onProgress(blockNum, i);
            }
        }

        if (fis != null) {
            try {
                fis.close();
            } catch (Exception e) {
                Logger.error("decryptFile", "fis close exception " + e.getMessage());
                bRet = false;
            }
        }

        if (fos != null) {
            try {
                fos.close();
            } catch (Exception e) {
                Logger.error("decryptFile", "fos close exception " + e.getMessage());
                bRet = false;
            }
        }

        if (callback != null) callback.onFinish(bRet?0:1);

        if(!bRet) {
            FileUtils.deleteFile(fileout);
        }
        return bRet;
    }

    // Reads a little-endian int, -1 on failure
    public final int readIntHeader(FileInputStream fis) {
        // Returns -1 for a null stream or an I/O error. At end of stream read leaves the buffer
        // zeroed and 0 comes back, which the header readers replace by the size estimate and the
        // block loops reject. Example: bytes 00 00 01 00 give 65536.
        int headLen = -1;

        if (fis == null) {
            return headLen;
        }

        try {
            byte[] headBuf = new byte[4];
            fis.read(headBuf);
            // Each byte is masked with 0xff to undo sign extension before shifting; a top byte of
            // 0x80 or more gives a negative int.
            headLen = (headBuf[0] & 0xff) | (headBuf[1] & 0xff) << 8 | (headBuf[2] & 0xff) << 16 | (headBuf[3] & 0xff) << 24;
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("readIntValueToFile", "exception " + e.getMessage());
        }

        return headLen;
    }

    // Writes a little-endian int
    public final boolean writeIntHeader(int len, FileOutputStream fos) {
        // Writes len low byte first, e.g. 65536 becomes 00 00 01 00, matching readIntHeader.
        // Returns false for a null stream or a write error, which the callers turn into a failed
        // run.
        if (fos == null) {
            return false;
        }

        try {
            byte[] tmp = new byte[4];
            tmp[0] = (byte)(len);
            tmp[1] = (byte)(len >> 8);
            tmp[2] = (byte)(len >> 16);
            tmp[3] = (byte)(len >> 24);
            fos.write(tmp);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("writeIntValueToFile", "exception " + e.getMessage());
            return false;
        }

        return true;
    }

    public boolean writeEncryptedBytesWithId(byte[] srcBuffer, String destPath, int id) {
        return writeEncryptedBytes(srcBuffer, destPath, String.valueOf(id));
    }

    /**
     * Encrypts an in-memory buffer into the same layout as encryptFileWithCallback: version-1
     * headers, 65536-byte blocks and the same position modes, so decryptFile can read the result.
     * There is no callback, and on failure the method only returns false; destPath is not deleted.
     */
    public boolean writeEncryptedBytes(final byte[] srcBuffer, final String destPath, String key) {
        if(srcBuffer == null) return false;
        int srcBufferLen = srcBuffer.length;
        if(srcBufferLen == 0) return false;

        boolean bRet = true;
        File fileout = new File(destPath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileout);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            bRet = false;
        }
        if (fos == null) {
            bRet = false;
        }

        // version 1: length headers before the data and each block, version 2: plain blocks
        int version = new CryptoHelper().getCipherVersion(null, null, key);

        int encSrcLen = srcBufferLen;
        // full blocks are 0x10000 bytes long
        int blockNum = 0;
        if (encSrcLen >= 0x10000) {
            blockNum = encSrcLen / 0x10000;
            encSrcLen = 0x10000;
        }

        if (encSrcLen == 0) {
            bRet = false;
        }

        if (version == 1 && !writeIntHeader(srcBufferLen, fos)) {
            bRet = false;
        }

        if (bRet && blockNum > 0) {
            byte[] encSrc = new byte[encSrcLen];
            // block position: 1 first, 2 middle, 3 last, 4 single block
            int mode = 3;
            for (int i = 0; i < blockNum; i++)
            {
                // Copies full block i from offset i * 65536, e.g. block 1 of a 150000-byte buffer
                // is bytes 65536 to 131071.
                System.arraycopy(srcBuffer, i * 0x10000,encSrc, 0, encSrcLen);
                if (encSrc.length == 0) {
                    bRet = false;
                    break;
                }
                // Same mode choice as in encryptFileWithCallback: a partial tail keeps mode 3 for
                // itself.
                if (srcBufferLen % 0x10000 == 0)
                {
                    if (blockNum == 1 && i == 0)
                        mode = 4; // single file block
                    else if (blockNum >= 2)
                    {
                        if (i == 0) // "first"
                            mode = 1;
                        else if (i != blockNum -1) // "the other"
                            mode = 2;
                        else // "last"
                            mode = 3;
                    }
                } else {
                    if (blockNum + 1 == 1 && i == 0)
                        mode = 4; // single file block
                    else if (blockNum + 1 >= 2)
                    {
                        if (i == 0) // "first"
                            mode = 1;
                        else if (i != blockNum + 1 - 1) // "the other"
                            mode = 2;
                        else // "last"
                            mode = 3;
                    }
                }

                // encrypt
                byte[] encBuffer = cipher.encryptBytesWithKeyAndMode(encSrc, key, mode);
                if (encBuffer != null) {
                    int encBufferLen = encBuffer.length;
                    if (version == 1 && !writeIntHeader(encBufferLen, fos)) {
                        bRet = false;
                        break;
                    }

                    try {
                        fos.write(encBuffer);
                    } catch (IOException e) {
                        e.printStackTrace();
                        bRet = false;
                        break;
                    }
                } else {
                    bRet = false;
                    break;
                }
            }
        }
        // last block
        int lastBlockLen = srcBufferLen % 0x10000;
        if(lastBlockLen > 0 && bRet) {
            byte[] tmpBuf = new byte[lastBlockLen];
            // The tail starts right after the last full block, e.g. at 131072 for a 150000-byte
            // buffer, and runs 18928 bytes.
            System.arraycopy(srcBuffer, blockNum * 0x10000, tmpBuf, 0, lastBlockLen);
            if (tmpBuf.length == 0) {
                bRet = false;
            }
            if(bRet) {
                byte[] encBuffer = null;
                int mode = 3;
                if (blockNum == 0)
                    mode = 4;
                encBuffer = cipher.encryptBytesWithKeyAndMode(tmpBuf, key, mode);
                if (encBuffer != null) {
                    int encBufferLen = encBuffer.length;
                    if (version == 1 && !writeIntHeader(encBufferLen, fos)) {
                        bRet = false;
                    }
                    if(bRet) {
                        try {
                            fos.write(encBuffer);
                        } catch (IOException e) {
                            e.printStackTrace();
                            bRet = false;
                        }
                    }
                } else {
                    bRet = false;
                }
            }
        }

        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                bRet = false;
            }
        }

        return bRet;
    }

    // Get decrypted image
    public synchronized Bitmap decryptPicWithId(String path, final int width, final int height, int id) {
        // Goes to decryptPicScaled, not decryptPic, so unsized decodes use its 20480-byte step,
        // which yields larger sample sizes than decryptPic's 71680.
        return decryptPicScaled(path, width, height, String.valueOf(id));
    }

    /**
     * Chooses a BitmapFactory inSampleSize from the side whose image-to-view ratio is larger.
     * intSample is that integer ratio; if that side divided by intSample + 1 would still be more
     * than 0.75 of the view side, intSample is raised by one. Example: width 2600 against view
     * width 1000, height 1000 against 1000: intSample 2, 2600 / 3 = 866, 0.866 > 0.75, so 3.
     * Ratios below 2 return 1. View sizes must be nonzero, as the integer divisions would throw.
     */
    public int calcSampleSize(int outWidth, int outHeight, int viewWidth, int viewHeight) {
        int intSample;
        int sampledLen;
        int viewLen = viewWidth;

        if ((float) outHeight / viewHeight > (float) outWidth / viewWidth) {
            intSample = outHeight / viewHeight;
            sampledLen = outHeight / (intSample + 1);
            viewLen = viewHeight;
        } else {
            intSample = outWidth / viewWidth;
            sampledLen = outWidth / (intSample + 1);
        }

        if (intSample <= 1)
            intSample = 1;
        else if (!((float) sampledLen / viewLen <= 0.75f))
            intSample++;
        return intSample;
    }

    // Get decrypted image
    public synchronized Bitmap decryptPic(String path, final int width, final int height, String key) {

        // Decrypts the whole image to a temporary file beside the source, named by the current
        // time in milliseconds plus ".tmp", decodes a Bitmap from it and removes that file before
        // returning. Returns null on any failure.
        if(path == null) return null;

        File srcFile = new File(path);
        if (!srcFile.exists()) {
            Logger.error("decryptPic", "src file not exists");
            BroadcastActions.sendBroadcast("action_file_not_exist", AppState.getInstance().getContext());
            return null;
        }

        // getParentFile() is used without a check, so path must have a parent directory.
        String destPath = srcFile.getParentFile().getPath()+"/"+System.currentTimeMillis()+".tmp";
        boolean res = decryptFile(path, destPath, key);

        // The rotation is read from the decrypted copy and applied to whichever bitmap is decoded
        // below.
        int rotateDegree = BitmapUtils.getExifRotation(destPath);

        FileInputStream inputStream = null;
        Bitmap bmpScaled = null;
        boolean bRc = true;
        if(res) {
            try {
                inputStream = new FileInputStream(destPath);
            } catch (FileNotFoundException e) {
                Logger.error("decryptPic", "file stream exception " + e.getMessage());
                bRc = false;
            }
            if (bRc) {
                // With a target size, the bounds are read by path first, so inputStream has not
                // been read yet and the full decode starts at its beginning.
                if (width != 0 && height != 0) {

                    int sampleSize = 1;
                    int outWidth = 0;
                    int outHeight = 0;

                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(destPath, opt);

                    outHeight = opt.outHeight;
                    outWidth = opt.outWidth;
                    // BitmapFactory reports -1 for the sizes when it cannot read an image header
                    // from the decrypted bytes.
                    if (outHeight == -1 || outWidth == -1) {
                        Logger.error("decryptPic", "options incorrect");
                        bRc = false;
                    }
                    if (bRc) {
                        // height and width are passed in as the view width and view height, in
                        // that order.
                        sampleSize = calcSampleSize(outWidth, outHeight, height, width);
                        opt.inSampleSize = sampleSize;
                        opt.inPurgeable = true;
                        opt.inJustDecodeBounds = false;
                        try {
                            bmpScaled = BitmapFactory.decodeStream(inputStream, null, opt);
                            bmpScaled = BitmapUtils2.rotateBitmap(bmpScaled, rotateDegree);
                        } catch (Throwable t) {
                            Logger.error("decryptPic", "1 bitmap handle exception " + t.getMessage());
                            t.printStackTrace();
                        }
                        if (bmpScaled == null) {
                            Logger.error("decryptPic", "1 bitmap == null after handle exception");
                            bRc = false;
                        }
                    }
                } else {
                    // Without a target size the sample size is estimated from the encrypted file's
                    // size: (bytes / 10 / 71680) * 2, kept between 1 and 10. Example: 3,000,000
                    // bytes gives 300000 / 71680 = 4, doubled to 8.
                    int size = 2;
                    try {
                        FileInputStream tmp = new FileInputStream(srcFile);
                        // available() on a freshly opened FileInputStream serves as the file size.
                        long available = tmp.available();
                        tmp.close();
                        int blockSize = (int)(available/10/(1024 * 70L)) * 2;
                        if (blockSize < 1) blockSize = 1;
                        size = blockSize > 10 ? 10: blockSize;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // inJustDecodeBounds is set and then cleared, so the decode below returns
                        // pixels.
                        options.inJustDecodeBounds = true;
                        options.inSampleSize = size;
                        options.inPurgeable = true;
                        options.inJustDecodeBounds = false;
                        bmpScaled = BitmapFactory.decodeStream(inputStream, null, options);
                        bmpScaled = BitmapUtils2.rotateBitmap(bmpScaled, rotateDegree);
                    } catch (Throwable t) {
                        Logger.error("decryptPic", "0 bitmap handle exception " + t.getMessage());
                        t.printStackTrace();
                    }
                    if (bmpScaled == null) {
                        Logger.error("decryptPic", "0 bitmap == null after handle exception");
                        bRc = false;
                    }
                }
                // Close errors on the temporary stream are only printed and do not change the
                // result.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The temporary file is removed even when decoding failed; decryptFile already deleted it
        // if decryption itself failed.
        File destFile = new File(destPath);
        if(destFile.exists()) {
            destFile.delete();
        }
        if (bRc)
            return bmpScaled;
        else
            return null;
    }

    // Get decrypted thumbnail
    public Bitmap decryptThumbWithId(String path, final int width, final int height, int id) {
        return decryptThumb(path, width, height, String.valueOf(id));
    }

    // Get decrypted image
    public synchronized Bitmap decryptPicScaled(String path, final int width, final int height, String key) {
        // Same steps as decryptPic except that the unsized path divides by 20480 instead of 71680,
        // giving larger sample sizes and smaller bitmaps.
        if (path == null) return null;

        File srcFile = new File(path);
        if (!srcFile.exists()) {
            Logger.error("decryptPic", "src file not exists");
            BroadcastActions.sendBroadcast("action_file_not_exist", AppState.getInstance().getContext());
            return null;
        }

        String destPath = srcFile.getParentFile().getPath()+"/"+System.currentTimeMillis()+".tmp";
        boolean res = decryptFile(path, destPath, key);

        int rotateDegree = BitmapUtils.getExifRotation(destPath);

        FileInputStream inputStream = null;
        Bitmap bmpScaled = null;
        boolean bRc = true;
        if(res) {
            try {
                inputStream = new FileInputStream(destPath);
            } catch (FileNotFoundException e) {
                Logger.error("decryptPic", "file stream exception " + e.getMessage());
                bRc = false;
            }
            if (bRc) {
                if (width != 0 && height != 0) {

                    int sampleSize = 1;
                    int outWidth = 0;
                    int outHeight = 0;

                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(destPath, opt);

                    outHeight = opt.outHeight;
                    outWidth = opt.outWidth;
                    if (outHeight == -1 || outWidth == -1) {
                        Logger.error("decryptPic", "options incorrect");
                        bRc = false;
                    }
                    if (bRc) {
                        sampleSize = calcSampleSize(outWidth, outHeight, height, width);
                        opt.inSampleSize = sampleSize;
                        opt.inPurgeable = true;
                        opt.inJustDecodeBounds = false;
                        try {
                            bmpScaled = BitmapFactory.decodeStream(inputStream, null, opt);
                            bmpScaled = BitmapUtils2.rotateBitmap(bmpScaled, rotateDegree);
                        } catch (Throwable t) {
                            Logger.error("decryptPic", "1 bitmap handle exception " + t.getMessage());
                            t.printStackTrace();
                        }
                        if (bmpScaled == null) {
                            Logger.error("decryptPic", "1 bitmap == null after handle exception");
                            bRc = false;
                        }
                    }
                } else {
                    int size = 2;
                    try {
                        FileInputStream tmp = new FileInputStream(srcFile);
                        long available = tmp.available();
                        tmp.close();
                        // Example: 3,000,000 bytes gives 300000 / 20480 = 14, doubled to 28,
                        // capped at 10; files under 204800 bytes give 0, raised to 1.
                        int blockSize = (int)(available/10/(1024 * 20L)) * 2;
                        if (blockSize < 1) blockSize = 1;
                        size = blockSize > 10 ? 10: blockSize;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        options.inSampleSize = size;
                        options.inPurgeable = true;
                        options.inJustDecodeBounds = false;
                        bmpScaled = BitmapFactory.decodeStream(inputStream, null, options);
                        bmpScaled = BitmapUtils2.rotateBitmap(bmpScaled, rotateDegree);
                    } catch (Throwable t) {
                        Logger.error("decryptPic", "0 bitmap handle exception " + t.getMessage());
                        t.printStackTrace();
                    }
                    if (bmpScaled == null) {
                        Logger.error("decryptPic", "0 bitmap == null after handle exception");
                        bRc = false;
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        File destFile = new File(destPath);
        if(destFile.exists()) {
            destFile.delete();
        }
        if (bRc)
            return bmpScaled;
        else
            return null;
    }

    /**
     * Decodes the single-blob thumbnail format written by encryptThumb; returns null when the file
     * is missing, decryption fails, the bytes are not an image or memory runs out.
     */
    public Bitmap decryptThumb(String path, final int width, final int height, String key) {
        byte[] decBuf = decryptThumbToByte(path, width, height, key);
        Bitmap bmp = null;
        if(decBuf != null) {
            try {
                bmp = BitmapFactory.decodeByteArray(decBuf, 0, decBuf.length);
            }catch(OutOfMemoryError e) {
                Logger.error("LocalCrypto", "decryptThumb Out Of Memory Error length:"+decBuf.length+e.getLocalizedMessage());
                // After an OutOfMemoryError a collection is requested and null is returned.
                System.gc();
            }
        }
        return bmp;
    }


    /**
     * Reads the entire file into one buffer sized by its length and decrypts it in one call, with
     * no headers or blocks. Returns null when the file is missing, nothing is read or an exception
     * occurs.
     */
    public byte[] decryptThumbToByte(String path, final int width, final int height, String key) {
        File srcFile = new File(path);
        if(!srcFile.exists()) {
            Logger.error("decryptThumbToByte", "src file not exist");
            BroadcastActions.sendBroadcast("action_file_not_exist", AppState.getInstance().getContext());
            return null;
        }

        byte[] decRetByte = null;
        try {
            int fileSize = (int)srcFile.length();
            byte[] buffer = new byte[fileSize];

            FileInputStream fis = new FileInputStream(srcFile);
            int readRet = fis.read(buffer);
            fis.close();
            // An empty file gives a zero-length buffer, reads 0 and is rejected here.
            if (readRet > 0) {
                decRetByte = this.decryptBytesWithKey(buffer, key);
            } else {
                Logger.error("decryptThumbToByte", "readRet <= 0");
            }
        } catch (Exception e) {
            Logger.error("decryptThumbToByte", "exception " + e.getMessage());
            e.printStackTrace();
        }
        return decRetByte;
    }

    /**
     * Decrypts a block-format file, as written by encryptFileWithCallback or writeEncryptedBytes,
     * into memory instead of to disk, using the same header and version rules as
     * decryptFileWithCallback. The result array is srcFileLen bytes long and block i is copied to
     * offset i * 65536. Returns null on any failure.
     */
    public byte[] decryptPicToByte(String path, String key){
        File srcFile = new File(path);
        if(!srcFile.exists()) {
            Logger.error("decryptPicToByte", "src file not exist");
            BroadcastActions.sendBroadcast("action_file_not_exist", AppState.getInstance().getContext());
            return null;
        }

        boolean bRet = true;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(srcFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Logger.error("decryptPicToByte", "file stream exception " + e.getMessage());
            return null;
        }

        byte[] decRetByte = null;

        // version 1: length headers before the data and each block, version 2: plain blocks
        int version = new CryptoHelper().getCipherVersion(null, null, key);

        int srcFileLen = 0;
        if (version == 1) {
            // A 0 header is replaced by the same size estimate as in decryptFileWithCallback.
            srcFileLen = readIntHeader(fis);
            // length header is 0: derive the length from the file size
            if (srcFileLen == 0) {
                srcFileLen = (int)srcFile.length() - 1;
                int times = srcFileLen / (0x10000 + 1);
                int oddLen = srcFileLen % (0x10000 + 1);
                oddLen = oddLen > 0 ? 1 : 0;
                srcFileLen = oddLen + times * 0x10000;
            }
        } else if (version == 2) {
            srcFileLen = (int) srcFile.length();
        } else {
            srcFileLen = 0;
        }

        // A non-positive length is rejected here before anything is allocated, since it sizes
        // decRetByte; the stream is closed first.
        if (srcFileLen <= 0) {
            Logger.error("decryptPicToByte", "srcFileLen <= 0");
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        // Ceiling division, e.g. srcFileLen 65537 gives 2 blocks.
        int blockNum = (srcFileLen + 0x10000 - 1) / 0x10000;

        if (blockNum == 0) {
            Logger.error("decryptPicToByte", "blockNum == 0");
            bRet = false;
        }

        // In version 1 this is the plaintext length from the header, so the array fits the whole
        // decrypted file; in version 2 it is the encrypted file's size.
        decRetByte = new byte[srcFileLen];

        int lastLen = -1;
        // block position: 1 first, 2 middle, 3 last, 4 single block
        int mode = 3;
        byte[] srcBuf = null;
        if (blockNum > 0 && bRet) {
            for (int i = 0; i < blockNum; i++) {
                int blockLen = 0;
                if(version == 1) {
                    blockLen = readIntHeader(fis);
                } else if (version == 2) {
                    blockLen = 0x10000;
                    if (i == blockNum - 1) {
                        if (srcFileLen % 0x10000 > 0) {
                            blockLen = srcFileLen % 0x10000;
                        }
                    }
                }

                if (blockLen <= 0) {
                    bRet = false;
                    Logger.error("decryptPicToByte", "blockLen <= 0");
                    break;
                }

                // srcBuf is reallocated only when the block length changes, as in
                // decryptFileWithCallback.
                if (blockLen != lastLen) {
                    srcBuf = new byte[blockLen];
                    lastLen = blockLen;
                }

                if (srcBuf != null) {
                    try {
                        int readRet = fis.read(srcBuf);
                        if (readRet == -1) {
                            bRet= false;
                            Logger.error("decryptPicToByte", "readRet == -1");
                            break;
                        }
                    } catch(IOException e) {
                        e.printStackTrace();
                        bRet = false;
                        Logger.error("decryptPicToByte", "read exception " + e.getMessage());
                        break;
                    }

                    if (blockNum == 1) {
                        mode = 4;
                    } else if (blockNum >= 2) {
                        if (i == 0) {
                            mode = 1;
                        } else if (i != blockNum - 1) {
                            mode = 2;
                        } else {
                            mode = 3;
                        }
                    }

                    // Get decrypted bytes
                    byte[] decBuffer = cipher.decryptBytesWithKeyAndMode(srcBuf, key, mode);
                    if (decBuffer != null) {
                        // Each decrypted block must fit between i * 65536 and the end of
                        // decRetByte; System.arraycopy throws IndexOutOfBoundsException otherwise,
                        // and nothing here catches it.
                        System.arraycopy(decBuffer, 0, decRetByte, i * 0x10000, decBuffer.length);
                    } else {
                        bRet = false;
                        Logger.error("decryptPicToByte", "decRetByte == null");
                        break;
                    }
                }
            }
        }

        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Any failed block discards the partly filled array.
        if (bRet == false) decRetByte = null;
        return decRetByte;
    }

    /**
     * With a key string this goes to decryptPic and its 71680-byte step; the int-id overloads
     * below reach decryptPicScaled through decryptPicWithId.
     */
    public Bitmap decodeBitmap(String path, int width, int height, String key) {
        return decryptPic(path, width, height, key);
    }

    public Bitmap decodeBitmap(String path, int width, int height, int id) {
        return decryptPicWithId(path, width, height, id);
    }

    public Bitmap decryptBitmap(String path, int width, int height, int id) {
        return decryptPicWithId(path, width, height, id);
    }

    public Bitmap decodeScaledBitmap(String path, int width, int height, int id) {
        return decryptPicWithId(path, width, height, id);
    }

    /** A thumbnail, as decryptThumbWithId gives it. */
    public Bitmap decodeSampledBitmap(String path, int width, int height, int id) {
        return decryptThumbWithId(path, width, height, id);
    }

    /**
     * Same as decryptBytesWithKeyData: raw key bytes instead of a key string.
     */
    public byte[] decrypt(byte[] data, byte[] keyData) {
        return decryptBytesWithKeyData(data, keyData);
    }
}
