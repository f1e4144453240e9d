/*
 * Encrypts and decrypts whole files, byte arrays and Base64 text, all through the one cipher held
 * in the cipher field. The file methods stream the source in fixed-size blocks and hand each block
 * to that cipher, either with a position mode (65536-byte blocks) or as a separate call per block
 * (524288-byte segments). They report through an optional ProgressCallback, whose isCancelled is
 * polled before each block. The segmented format writes a little-endian block count, then each
 * encrypted block behind its own little-endian length, and readBlockCount and writeIntToStream
 * handle those four-byte fields. decryptFileWithCipher decrypts a moded file, re-encrypts each
 * block with a caller-supplied LocalCrypto into length-prefixed records, and afterwards patches
 * the total plain length into the first four bytes.
 */
package app.crypto.file;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import app.telvivex.db.SettingPrefs;
import app.core.AppState;
import app.core.callback.LocalCrypto;
import app.util.Logger;
import app.util.FileUtils;
import app.broadcast.BroadcastActions;

import ws.cysano.im.JucoreAdp.Jucore;

/**
 * Holds no per-call state: every method works on its own streams and locals, and shares only the
 * cipher field.
 */
public class FileCrypto {

    /**
     * onResult gets 0 for success and 1 for failure. onProgress gets the block total and the
     * zero-based index of the block just written. A true from isCancelled, checked at the start of
     * each block, stops the loop and counts as failure.
     */
    public interface ProgressCallback {

        void onProgress(int total, int current);

        void onResult(int code);

        boolean isCancelled();
    }

    /**
     * Used by every byte, text and file method here. In decryptFileWithCipher a parameter with the
     * same name hides it, so that method reaches it as this.cipher.
     */
    public AesCipher cipher;

    public FileCrypto() {

        this.cipher = new AesCipher();
    }

    /**
     * The flag goes to the cipher unchanged as the block-position mode, so callers use the same 1
     * to 4 values the file methods compute.
     */
    public byte[] encryptBlock(byte[] data, String key, int flag) {
        return cipher.encryptMode(data, key, flag);
    }

    /**
     * The numeric key id becomes its decimal string, so id 42 encrypts with key "42"; a null
     * cipher result is returned as is.
     */
    public byte[] encryptBytesByKeyId(byte[] buffer, int keyId) {
        return cipher.encryptWithKey(buffer, String.valueOf(keyId));
    }

    /**
     * Reverses encryptFile by cutting the source into 65536-byte slices, so each encrypted block
     * must fill exactly 65536 source bytes except the last. Example: a 150000-byte source gives 3
     * blocks of 65536, 65536 and 18928 bytes, decrypted with modes 1, 2 and 3. The plain output is
     * written straight to the destination, which is deleted on any failure.
     */
    public final boolean decryptFile(String srcFilePath, String desFilePath, String key,
                               ProgressCallback cb) {
        File srcFile = new File(srcFilePath);
        File desFile = new File(desFilePath);
        // Creates the destination's parent directory before anything else, so the output stream
        // can be opened; this happens even when the source then turns out to be missing.
        FileUtils.ensureDir(desFile.getParent());

        // A missing source reports code 1, logs, broadcasts and returns before any stream exists,
        // so nothing needs closing or deleting.
        if (!srcFile.exists()) {
            if (cb != null) {
                cb.onResult(1);
            }
            Logger.error("decryptFile", "Src file not exist");
            BroadcastActions.sendBroadcast("action_file_not_exist", AppState.getInstance().getContext());
            return false;
        }

        boolean isFailed = false;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(desFile);
        } catch (Exception e) {
            e.printStackTrace();
            // If the input opened but the output did not, fis stays open here and is closed in the
            // shared cleanup below rather than in this catch.
            SettingPrefs.putBoolean2("SDCardWrite", true, AppState.getInstance().getContext());
            Logger.error("decryptFile", "Open fileStream Failed " + e.getMessage());
            isFailed = true;
        }

        if (fis == null || fos == null) {
            Logger.error("decryptFile", "fileStream is null");
            isFailed = true;
        }

        int srcFileLen = 0;
        int blockSize = 0;
        int blockNum = 0;
        if (!isFailed) {
            srcFileLen = (int) (srcFile.length());
            // Ceiling division: 65536 bytes gives 1 block, 65537 gives 2, and an empty file gives
            // 0, which is treated as failure.
            blockNum = (srcFileLen + 65536 - 1) / 65536;
            if (blockNum == 0) {
                Logger.error("decryptFile", "Failed : block num is 0");
                isFailed = true;
            }
        }

        int bufferLen = 0;
        byte buffer[] = null;
        if (blockNum > 0 && !isFailed) {
            for (int i = 0; i < blockNum; ++i) {
                if (cb != null && cb.isCancelled()) {
                    Logger.error("decryptFile", "cb error");
                    isFailed = true;
                    break;
                }
                // Every block is full size except possibly the last. A remainder of 0 means the
                // last block is also full, so a 131072-byte file reads two 65536-byte blocks.
                blockSize = 65536;
                if (i == blockNum - 1) {
                    int last = srcFileLen % 65536;
                    if (last > 0) {
                        blockSize = last;
                    }
                }

                // The buffer is reallocated only when the needed size changes, so a typical file
                // allocates once for the full blocks and once more for a shorter tail.
                if (blockSize != bufferLen) {
                    if (blockSize > 65536 &&
                            blockSize > 52428800) {
                        Logger.error("decryptFile - buffer size incorrect",
                                "srcFile " + srcFilePath + ", blockLen = " + blockSize + ", blockNum = " + blockNum);
                        isFailed = true;
                        break;
                    }
                    buffer = new byte[blockSize];
                    bufferLen = blockSize;
                }

                if (buffer != null) {
                    int readRet = -1;
                    try {
                        readRet = fis.read(buffer);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Logger.error("decryptFile", "read file Failed " + e.getMessage());
                        isFailed = true;
                        break;
                    }

                    if (readRet == -1 ) {
                        Logger.error("decryptFile", "Failed : read file return -1");
                        isFailed = true;
                        break;
                    }

                    // block position: 1 first, 2 middle, 3 last, 4 only block
                    int mode = 3;
                    // Modes follow only the block's position: one block gives 4; three blocks give
                    // 1, 2, 3; two blocks give 1, 3.
                    if (blockNum == 1) {
                        mode = 4;
                    } else if (blockNum >= 2) {
                        if (i == 0) {
                            mode = 1;
                        } else if (i == blockNum -1) {
                            mode = 3;
                        } else {
                            mode = 2;
                        }
                    }

                    // A null from the cipher means the block could not be decrypted, and ends the
                    // loop as a failure.
                    byte[] decryDataBuffer = cipher.decryptMode(buffer, key, mode);
                    if (decryDataBuffer == null) {
                        Logger.error("decryptFile", "decrypt failed");
                        isFailed = true;
                        break;
                    }

                    try {
                        fos.write(decryDataBuffer);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Logger.error("decryptFile", "write file Failed " + e.getMessage());
                        isFailed = true;
                        break;
                    }
                }
                // Reported after the block is written, so the last call for a 3-block file is
                // onProgress(3, 2).
                if (cb != null) {
                    cb.onProgress(blockNum, i);
                }
            }
        }

        // Both streams are closed whatever happened before. A close error also counts as failure,
        // so output that may not have been fully flushed is deleted below.
        if (fis != null) {
            try {
                fis.close();
            } catch (Exception e) {
                isFailed = true;
                Logger.error("decryptFile", "fis close exception " + e.getMessage());
            }
        }

        if (fos != null) {
            try {
                fos.close();
            } catch (Exception e) {
                isFailed = true;
                Logger.error("decryptFile", "fos close exception " + e.getMessage());
            }
        }

        // onResult fires once, before the failed destination is deleted.
        if (cb != null) {
            cb.onResult(isFailed ? 1 : 0);
        }

        if (!isFailed) {
            return true;
        } else {
            // delete error file
            FileUtils.deleteFile(desFile);
            return false;
        }
    }

    /**
     * Unlike decryptFile, this does not check that the source exists and does not create the
     * destination directory. A missing source fails when the stream opens, and its length then
     * reads as 0. Full 65536-byte blocks are handled in the loop and any shorter tail after it.
     * The modes count the tail as a block, so the position scheme matches what decryptFile
     * computes from the encrypted length.
     */
    public final boolean encryptFile(String srcFilePath, String desFilePath, String key, ProgressCallback cb) {
        boolean isFailed = false;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        File srcFile = new File(srcFilePath);
        File desFile = new File(desFilePath);
        try {
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(desFile);
        } catch (Exception e) {
            isFailed = true;
            e.printStackTrace();
            Logger.error("encryptFile", "Open fileStream Failed " + e.getMessage());
        }

        if (fis == null || fos == null) {
            isFailed = true;
            Logger.error("encryptFile", "file stream is null");
        }

        // Read even if opening failed; a missing file has length 0 and trips the zero check below.
        int srcFileLen = (int)srcFile.length();

        int wholeBlockNum = 0;
        int enbBufferLen = 0;
        // Counts full 65536-byte blocks whenever the file holds at least one block. A shorter
        // file is handled entirely by the tail step below.
        if (srcFileLen >= 65536) {
            wholeBlockNum = srcFileLen / 65536;
            enbBufferLen = 65536;
        } else {
            enbBufferLen = srcFileLen;
        }
        // Empty input cannot be encrypted, so a zero-length source fails before any block is
        // written.
        if (enbBufferLen == 0) {
            isFailed = true;
            Logger.error("encryptFile", "encSrcLen == 0");
        }

        int lastBlockMode = 3; // mode of the previous block
        if (wholeBlockNum > 0 && !isFailed) {
            // One buffer serves every full block, since in this loop each read is exactly 65536
            // bytes.
            byte buffer[] = new byte[enbBufferLen];
            for (int i = 0; i < wholeBlockNum; ++i) {
                if (cb != null && cb.isCancelled()) {
                    isFailed = true;
                    Logger.error("encryptFile", "cb error");
                    break;
                }
                int readRet = -1;
                try {
                    readRet = fis.read(buffer);
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.error("encryptFile", "Read first data Failed " + e.getMessage());
                    isFailed = true;
                    break;
                }
                if (readRet == -1) {
                    Logger.error("encryptFile", "first readRet == -1");
                    isFailed = true;
                    break;
                }

                // block position: 1 first, 2 middle, 3 last, 4 only block
                int mode = 2;
                // When the length is an exact multiple of 65536, the last full block is also the
                // last block of the file. Example: 131072 bytes gives modes 1 and 3, and 65536
                // bytes gives 4.
                if (srcFileLen%65536 == 0) {
                    if (i == 0 && wholeBlockNum == 1) {
                        mode = 4;
                    } else if (wholeBlockNum >= 2) {
                        if (i == 0) {
                            mode = 1;
                        } else if (i == wholeBlockNum -1) {
                            mode = 3;
                        } else {
                            mode = 2;
                        }
                    } else {
                        mode = lastBlockMode;
                    }
                } else {
                    // A tail follows here, so it is counted in allBlockNum and full blocks get
                    // only 1 or 2. Example: 150000 bytes gives allBlockNum 3 and modes 1, 2, then
                    // the tail takes 3 below.
                    int allBlockNum = wholeBlockNum + 1;
                    if (i == 0 && allBlockNum == 1) {
                        mode = 4;
                    } else if (allBlockNum >= 2) {
                        if (i == 0) {
                            mode = 1;
                        } else if (i == allBlockNum -1) {
                            mode = 3;
                        } else {
                            mode = 2;
                        }
                    } else {
                        mode = lastBlockMode;
                    }
                }
                byte enBuffer[] = cipher.encryptMode(buffer, key, mode);
                if (enBuffer == null) {
                    isFailed = true;
                    Logger.error("encryptFile", "encrypt return null");
                    break;
                }
                enbBufferLen = enBuffer.length;
                try {
                    fos.write(enBuffer);
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.error("encryptFile", "Write Failed " + e.getMessage());
                    isFailed = true;
                    break;
                }

                // The total passed is wholeBlockNum, which leaves out the tail, and the tail
                // itself reports no progress.
                if (cb != null) {
                    cb.onProgress(wholeBlockNum, i);
                }
                lastBlockMode = mode;
            }
        }

        // The tail is whatever the full blocks left over; for 150000 bytes that is 150000 % 65536
        // = 18928.
        int lastBlockLen = srcFileLen%65536;
        if (lastBlockLen > 0 && !isFailed) {
            int readRet = -1;
            byte[] buffer = new byte[lastBlockLen];
            try {
                readRet = fis.read(buffer);
            } catch (IOException e) {
                e.printStackTrace();
                Logger.error("encryptFile", "Read data Failed " + e.getMessage());
                isFailed = true;
            }
            if (!isFailed && readRet == -1) {
                Logger.error("encryptFile", "readRet == -1");
                isFailed = true;
            }

            if (!isFailed) {
                // The tail is the only block (mode 4) when the file is shorter than 65536 bytes;
                // otherwise it ends a sequence that began in the loop, so it takes mode 3.
                int mode = wholeBlockNum == 0 ? 4 : 3;
                byte[] enBuffer = cipher.encryptMode(buffer, key, mode);
                if (enBuffer == null) {
                    Logger.error("encryptFile", "last encrypt failed");
                    isFailed = true;
                } else {
                    enbBufferLen = enBuffer.length;
                    try {
                        fos.write(enBuffer);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Logger.error("encryptFile", "Write last data Failed " + e.getMessage());
                        isFailed = true;
                    }
                }
            }
        }

        // Close failures mark the whole operation as failed, so the destination is deleted even
        // after every block was written.
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
                isFailed = true;
                Logger.error("encryptFile", "fis close exception " + e.getMessage());
            }
        }

        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
                isFailed = true;
                Logger.error("encryptFile", "fos close exception " + e.getMessage());
            }
        }

        if (cb != null) {
            cb.onResult(isFailed ? 1 : 0);
        }

        if (!isFailed) {
            return true;
        } else {
            // delete error file
            FileUtils.deleteFile(desFile);
            return false;
        }
    }

    /**
     * The key id is turned into its decimal string, as in encryptBytesByKeyId, so data encrypted
     * with id 7 decrypts with key "7".
     */
    public byte[] decryptBytesByKeyId(byte[] data, int keyId) {
        byte[] result = null;
        AesCipher aesCipher = cipher;
        result = aesCipher.decryptWithKey(data, String.valueOf(keyId));

        return result;
    }

    public byte[] encryptBytes(byte[] buffer, String key) {
        byte[] result = null;
        AesCipher aesCipher = cipher;
        result = aesCipher.encryptWithKey(buffer, key);
        return result;
    }

    public byte[] decryptBytes(byte[] data, String key) {
        byte[] result = null;
        AesCipher aesCipher = cipher;
        result = aesCipher.decryptWithKey(data, key);
        return result;
    }

    public byte[] encryptBytesDual(byte[] data, byte[] key, byte[] iv) {
        byte[] result = null;
        AesCipher aesCipher = cipher;
        result = aesCipher.encryptWithIv(data, key, iv);
        return result;
    }

    public byte[] decryptBytesDual(byte[] data, byte[] key, byte[] iv) {
        byte[] result = null;
        AesCipher aesCipher = cipher;
        result = aesCipher.decryptWithIv(data, key, iv);
        return result;
    }

    public String encryptTextByKeyId(String data, int keyId) {
        return encryptText(data, String.valueOf(keyId));
    }

    public String decryptTextByKeyId(String data, int keyId) {
        return decryptText(data, String.valueOf(keyId));
    }

    /**
     * Returns "" for null or empty input and also when the cipher returns null, so callers cannot
     * tell failure from empty input. getBytes uses the platform default charset, and decryptText
     * rebuilds the string with that same default.
     */
    public String encryptText(String text, String key) {
        String ret = "";
        if (text == null) {
            return ret;
        }
        if (text.length() == 0) {
            return ret;
        }
        byte[] buffer = encryptBytes(text.getBytes(), key);
        if (buffer != null) {
            // Base64.DEFAULT is 0, so NO_WRAP is the only flag in effect: the output has no line
            // breaks, which keeps the text on one line.
            ret = Base64.encodeToString(buffer, Base64.DEFAULT|Base64.NO_WRAP);;
        }
        return ret;
    }

    public String decryptText(String text, String key) {
        String ret = "";
        if (text == null) {
            return ret;
        }
        if (text.length() == 0) {
            return ret;
        }
        byte[] data = null;
        try {
            // Malformed Base64 throws IllegalArgumentException, which is logged and turned into ""
            // rather than passed on.
            data = Base64.decode(text, Base64.DEFAULT|Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            Logger.debug("local crypto decryptText", e.getMessage());
            return ret;
        }
        byte[] buffer = decryptBytes(data, key);
        if (buffer != null) {
            // A null decrypt result also gives "", the same as the null, empty and bad-Base64
            // cases above.
            ret = new String(buffer);
        }
        return ret;
    }

    /**
     * Uses the moded block format without progress reporting, so it can be read back by
     * decryptFile or decryptFileByKeyId.
     */
    public boolean encryptFile(String sourceFilePath, String destFilePath, String key) {
        return encryptFile(sourceFilePath, destFilePath, key, null);
    }

    /**
     * A null or empty key returns false at once, without calling onResult. Otherwise the segmented
     * format is used with the string key and no key2.
     */
    public boolean encryptFileChecked(String sourceFilePath, String destFilePath, String key,
                                      ProgressCallback cb) {
        boolean isSuccess = false;
        if(key == null || key.length() == 0) {
            return isSuccess;
        }
        isSuccess = encryptSegmentedFile(sourceFilePath, destFilePath, key, null, cb);
        return isSuccess;
    }

    /**
     * Encrypts the whole buffer in one cipher call and writes it with no header, the layout
     * decryptThumbToByte reads back. A null cipher result makes write throw, which is caught and
     * returns false. A failed write leaves the destination file in place.
     */
    public boolean saveEncryptedThumb(byte[] buffer, String destFilePath, String key) {
        if (buffer == null) {
            Logger.error("encryptThumb", "buffer empty");
            return false;
        }
        int srcBufferLen = buffer.length;
        if (srcBufferLen == 0) {
            Logger.error("encryptThumb", "srcBufferLen == 0");
            return false;
        }

        File desFile = new File(destFilePath);
        try {
            FileOutputStream outputStream = new FileOutputStream(desFile);
            byte[] enBuffer = encryptBytes(buffer, key);

            outputStream.write(enBuffer);

            outputStream.close();
        } catch (Exception e) {
            Logger.error("encryptThumb", "exception " + e.getMessage());
            e.printStackTrace();
            return false;
        }
        return true;

    }

    /**
     * Writes the block count, then each encrypted block prefixed by its length.
     */
    public final boolean encryptSegmentedFile(String srcFilePath, String desFilePath, String key, byte[] key2, ProgressCallback cb) {

        // Example: a 1200000-byte source gives 3 segments of 524288, 524288 and 151424 bytes. The
        // output starts with the count 3, and each encrypted segment follows behind its own
        // length. On failure the destination is not deleted, so a partial file still begins with
        // the full count.
        File srcFile = new File(srcFilePath);
        File desFile = new File(desFilePath);
        FileUtils.ensureDir(desFile.getParent());

        if (!srcFile.exists()) {
            if (cb != null) {
                cb.onResult(1);
            }
            Logger.error("SegmentA2IFile", "tmp Src file not exist");
            BroadcastActions.sendBroadcast("action_file_not_exist", AppState.getInstance().getContext());
            return false;
        }

        boolean isFailed = false;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(desFile);
        } catch (Exception e) {
            e.printStackTrace();
            SettingPrefs.putBoolean2("SDCardWrite", true, AppState.getInstance().getContext());
            Logger.error("SegmentA2IFile", "Open fileStream Failed " + e.getMessage());
            isFailed = true;
        }

        if (fis == null || fos == null) {
            Logger.error("SegmentA2IFile", "fileStream is null");
            isFailed = true;
        }

        int srcFileLen = 0;
        int blockSize = 0;
        int blockNum = 0;
        if (!isFailed) {
            srcFileLen = (int)(srcFile.length());
            // Same ceiling division as decryptFile but with 524288-byte segments; an empty source
            // gives 0 segments and fails.
            blockNum = (srcFileLen + 524288 - 1)/524288;
            if (blockNum == 0) {
                Logger.error("SegmentA2IFile", "Failed : block num is 0");
                isFailed = true;
            }
        }
        int bufferLen = 0;
        byte buffer[] = null;
        byte enBuffer[] = null;
        if (blockNum > 0 && !isFailed) {
            // The count goes first so the reader knows how many length-prefixed records follow
            // before reading any of them.
            writeIntToStream(blockNum, fos);
            for (int i = 0; i < blockNum; ++i) {
                if (cb != null && cb.isCancelled()) {
                    Logger.error("SegmentA2IFile", "cb error");
                    isFailed = true;
                    break;
                }
                blockSize = 524288;
                if (i == blockNum - 1) {
                    // This equals the remainder except when the length is an exact multiple, where
                    // it gives a full 524288; the check below rejects a non-positive size.
                    int last = srcFileLen - (i*524288);
                    if (last > 0) {
                        blockSize = last;
                    }
                }

                if (blockSize <= 0) {
                    Logger.error("SegmentA2IFile", "Failed : block len <= 0");
                    isFailed = true;
                    break;
                }

                if (blockSize != bufferLen) {
                    if (blockSize > 524288 &&
                            blockSize > 52428800) {
                        Logger.error("SegmentA2IFile - buffer size incorrect",
                                "srcFile " + srcFilePath + ", blockLen = " + blockSize + ", blockNum = " + blockNum);
                        isFailed = true;
                        break;
                    }
                    buffer = new byte[blockSize];
                    bufferLen = blockSize;
                }

                if (buffer != null) {
                    int readRet = -1;
                    try {
                        readRet = fis.read(buffer);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Logger.error("SegmentA2IFile", "read file Failed " + e.getMessage());
                        isFailed = true;
                        break;
                    }

                    if (readRet == -1 ) {
                        Logger.error("SegmentA2IFile", "Failed : read file return -1");
                        isFailed = true;
                        break;
                    }
                    // The string key takes precedence here; key2 is used only when key is null.
                    // With both null, enBuffer stays null and the segment fails.
                    if (key != null) {
                        enBuffer = encryptBytes(buffer, key);
                    } else {
                        if (key2 != null) {
                            enBuffer = Jucore.getInstance().getCrypto().JuAES128EncryptEx(buffer, key2);
                        }
                    }


                    if (enBuffer == null) {
                        Logger.error("SegmentA2IFile", "encrypt failed");
                        isFailed = true;
                        break;
                    }

                    // The prefix records the encrypted length rather than the plain segment size,
                    // because decryptSegmentedFile sizes each read buffer from it.
                    writeIntToStream(enBuffer.length, fos);
                    try {
                        fos.write(enBuffer);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Logger.error("SegmentA2IFile", "write file Failed " + e.getMessage());
                        isFailed = true;
                        break;
                    }
                }
                if (cb != null) {
                    cb.onProgress(blockNum, i);
                }
            }
        }

        if (fis != null) {
            try {
                fis.close();
            } catch (Exception e) {
                isFailed = true;
                Logger.error("SegmentA2IFile", "fis close exception " + e.getMessage());
            }
        }

        if (fos != null) {
            try {
                fos.close();
            } catch (Exception e) {
                isFailed = true;
                Logger.error("SegmentA2IFile", "fos close exception " + e.getMessage());
            }
        }

        if (cb != null) {
            cb.onResult(isFailed ? 1 : 0);
        }

        return !isFailed;
    }


    /**
     * Reads the whole file into one buffer and decrypts it in a single call with keyStr; key1 and
     * key2 play no part. Returns null for a missing file, an exception, a read of zero bytes or a
     * failed decrypt.
     */
    public byte[] decryptThumbToByte(String srcFilePath, int key1, int key2, String keyStr) {
        File srcFile = new File(srcFilePath);
        if (!srcFile.exists()) {
            Logger.error("decryptThumbToByte", "src file not exist");
            BroadcastActions.sendBroadcast("action_file_not_exist", AppState.getInstance().getContext());
            return null;
        }
        byte[] descryBuffer = null;
        try {
            // The buffer is sized from the file length, so the whole thumbnail is read and
            // decrypted in one piece.
            byte[] buffer = new byte[(int) srcFile.length()];
            FileInputStream fis = new FileInputStream(srcFile);

            int readRet = fis.read(buffer);
            fis.close();
            if (readRet > 0) {
                descryBuffer = decryptBytes(buffer, keyStr);
            } else {
                Logger.error("decryptThumbToByte", "readRet <= 0");
            }
        } catch (Exception e) {
            Logger.error("decryptThumbToByte", "exception " + e.getMessage());
            e.printStackTrace();
            return null;
        }
        return descryBuffer;
    }

    public boolean decryptFileByKeyId(String srcFilePath, String saveFilePath, String keyId) {
        // String.valueOf leaves a non-null string as it is; a null keyId becomes the key "null".
        String keyStr = String.valueOf(keyId);
        return decryptFile(srcFilePath, saveFilePath, keyStr, null);
    }

    /**
     * Mirror of encryptFileChecked: an empty or null key returns false without a callback, and
     * otherwise the segmented reader runs with the string key only.
     */
    public boolean decryptFileChecked(String srcFilePath, String desFilePath, String key,
                                      ProgressCallback cb) {
        boolean isSuccess = false;
        if(key == null || key.length() == 0) {
            return isSuccess;
        }
        isSuccess = decryptSegmentedFile(srcFilePath, desFilePath, key, null, cb);
        return isSuccess;
    }

    /**
     * Reads the block count, then each block prefixed by its length, and decrypts it.
     */
    public final boolean decryptSegmentedFile(String srcFilePath, String desFilePath,
                                        String key, byte[] key2, ProgressCallback cb) {

        // Reads the count written by encryptSegmentedFile, then for each record its length and
        // bytes, and decrypts each record separately. Unlike the encryptor, key2 takes precedence
        // over key here. The destination is not deleted on failure.
        File srcFile = new File(srcFilePath);
        File desFile = new File(desFilePath);
        FileUtils.ensureDir(desFile.getParent());
        if (!srcFile.exists()) {
            if (cb != null) {
                cb.onResult(1);
            }
            Logger.error("SegmentI2AFile", "Src file not exist");
            BroadcastActions.sendBroadcast("action_file_not_exist", AppState.getInstance().getContext());
            return false;
        }

        boolean isFailed = false;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(desFile);
        } catch (Exception e) {
            e.printStackTrace();
            SettingPrefs.putBoolean2("SDCardWrite", true, AppState.getInstance().getContext());
            Logger.error("SegmentI2AFile", "Open fileStream Failed " + e.getMessage());
            isFailed = true;
        }

        if (fis == null || fos == null) {
            Logger.error("SegmentI2AFile", "fileStream is null");
            isFailed = true;
        }

        int blockNum = 0;
        if (!isFailed) {
            // A count of zero or less, including the -1 readBlockCount returns on error, fails
            // before any record is read.
            blockNum = readBlockCount(fis);
            if (blockNum <= 0) {
                Logger.error("SegmentI2AFile", "Failed : block num is 0");
                isFailed = true;
            }
        }

        int blockLen = 0;
        int bufferLen = 0;
        byte[] buffer = null;
        byte[] deBuffer = null;
        if (blockNum > 0 && !isFailed) {
            for (int i = 0; i < blockNum; ++i) {
                if (cb != null && cb.isCancelled()) {
                    Logger.error("SegmentI2AFile", "cb error");
                    isFailed = true;
                    break;
                }

                // Each record's length prefix is read with the same four-byte helper as the count.
                blockLen = readBlockCount(fis);
                if (blockLen <= 0) {
                    Logger.error("SegmentI2AFile", "Failed : block len <= 0 .block num = " + blockNum + " len = " + blockLen);
                    isFailed = true;
                    break;
                }

                if (blockLen != bufferLen) {
                    // The size check against the source length limits the allocation to what the
                    // file could hold. Example: a prefix of 600000 in a 500000-byte file is
                    // rejected before the buffer is allocated.
                    if ((blockLen > 65536 &&
                            blockLen > 52428800) || blockLen > srcFile.length()) {
                        Logger.error("SegmentI2AFile - buffer size incorrect",
                                "srcFile " + srcFilePath + ", blockLen = " + blockLen + ", blockNum = " + blockNum);
                        isFailed = true;
                        break;
                    }
                    buffer = new byte[blockLen];
                    bufferLen = blockLen;
                }

                if (buffer != null) {
                    int readRet = -1;
                    try {
                        readRet = fis.read(buffer);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Logger.error("SegmentI2AFile", "read file Failed " + e.getMessage());
                        isFailed = true;
                        break;
                    }

                    if (readRet == -1 ) {
                        Logger.error("SegmentI2AFile", "Failed : read file return -1");
                        isFailed = true;
                        break;
                    }
                    // If both keys are null, deBuffer keeps the previous record's result (null on
                    // the first record). So the null check below catches a missing key only at the
                    // first record.
                    if (key2 != null) {
                        deBuffer = Jucore.getInstance().getCrypto().JuAES128DecryptEx(buffer, key2);
                    } else {
                        if (key != null) {
                            deBuffer = decryptBytes(buffer, key);
                        }
                    }

                    if (deBuffer == null) {
                        Logger.error("SegmentI2AFile", "decrypt failed");
                        isFailed = true;
                        break;
                    }

                    try {
                        // A record that decrypts to zero bytes writes nothing but does not count
                        // as failure.
                        if (deBuffer != null && deBuffer.length > 0) {
                            fos.write(deBuffer);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Logger.error("SegmentI2AFile", "write file Failed " + e.getMessage());
                        isFailed = true;
                        break;
                    }
                }
                if (cb != null) {
                    cb.onProgress(blockNum, i);
                }
            }
        }

        if (fis != null) {
            try {
                fis.close();
            } catch (Exception e) {
                isFailed = true;
                Logger.error("SegmentI2AFile", "fis close exception " + e.getMessage());
            }
        }

        if (fos != null) {
            try {
                fos.close();
            } catch (Exception e) {
                isFailed = true;
                Logger.error("SegmentI2AFile", "fos close exception " + e.getMessage());
            }
        }

        if (cb != null) {
            cb.onResult(isFailed ? 1 : 0);
        }

        return !isFailed;
    }

    /**
     * Decrypts the 65536-byte moded format with this.cipher, then re-encrypts each plain block
     * with the LocalCrypto parameter that hides the field. Output layout: a four-byte total plain
     * length, then each re-encrypted block behind its four-byte length; no block count is written.
     * Example: if the blocks decrypt to 65536 and 18928 bytes, the header becomes 84464.
     */
    public boolean decryptFileWithCipher(String srcFilePath, String desFilePath, String key,
                                         LocalCrypto cipher, ProgressCallback cb) {
        File srcFile = new File(srcFilePath);
        File desFile = new File(desFilePath);
        FileUtils.ensureDir(desFile.getParent());

        if (!srcFile.exists()) {
            if (cb != null) {
                cb.onResult(1);
            }
            Logger.error("decryptFile", "Src file not exist");
            BroadcastActions.sendBroadcast("action_file_not_exist", AppState.getInstance().getContext());
            return false;
        }

        boolean isFailed = false;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(desFile);
        } catch (Exception e) {
            e.printStackTrace();
            SettingPrefs.putBoolean2("SDCardWrite", true, AppState.getInstance().getContext());
            Logger.error("decryptFile", "Open fileStream Failed " + e.getMessage());
            isFailed = true;
        }

        if (fis == null || fos == null) {
            Logger.error("decryptFile", "fileStream is null");
            isFailed = true;
        }

        int srcFileLen = 0;
        int blockSize = 0;
        int blockNum = 0;
        if (!isFailed) {
            srcFileLen = (int) (srcFile.length());
            // Block sizes and modes are derived exactly as in decryptFile, so this reads the same
            // source files that encryptFile writes.
            blockNum = (srcFileLen + 65536 - 1) / 65536;
            if (blockNum == 0) {
                Logger.error("decryptFile", "Failed : block num is 0");
                isFailed = true;
            }
        }

        int decryLen = 0;
        int bufferLen = 0;
        byte buffer[] = null;
        byte[] decryDataBuffer = null;
        if (blockNum > 0 && !isFailed) {
            // placeholder for the total decrypted length, filled in after closing
            writeIntToStream(0, fos);
            for (int i = 0; i < blockNum; ++i) {
                if (cb != null && cb.isCancelled()) {
                    Logger.error("decryptFile", "cb error");
                    isFailed = true;
                    break;
                }
                blockSize = 65536;
                if (i == blockNum - 1) {
                    int last = srcFileLen % 65536;
                    if (last > 0) {
                        blockSize = last;
                    }
                }

                if (blockSize != bufferLen) {
                    if (blockSize > 65536 &&
                            blockSize > 52428800) {
                        Logger.error("decryptFile - buffer size incorrect",
                                "srcFile " + srcFilePath + ", blockLen = " + blockSize + ", blockNum = " + blockNum);
                        isFailed = true;
                        break;
                    }
                    buffer = new byte[blockSize];
                    bufferLen = blockSize;
                }

                if (buffer != null) {
                    int readRet = -1;
                    try {
                        readRet = fis.read(buffer);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Logger.error("decryptFile", "read file Failed " + e.getMessage());
                        isFailed = true;
                        break;
                    }

                    if (readRet == -1 ) {
                        Logger.error("decryptFile", "Failed : read file return -1");
                        isFailed = true;
                        break;
                    }

                    int mode = 2;
                    if (blockNum == 1) {
                        mode = 4;
                    } else if (blockNum >= 2) {
                        if (i == 0) {
                            mode = 1;
                        } else if (i == blockNum -1) {
                            mode = 3;
                        } else {
                            mode = 2;
                        }
                    }

                    // this.cipher is needed because the plain name now refers to the LocalCrypto
                    // parameter.
                    decryDataBuffer = this.cipher.decryptMode(buffer, key, mode);
                    if (decryDataBuffer == null) {
                        Logger.error("decryptFile", "decrypt failed");
                        isFailed = true;
                        break;
                    } else {
                        // Sums the plain bytes only, not the re-encrypted lengths or their
                        // prefixes, and this sum becomes the header value.
                        decryLen += decryDataBuffer.length;
                    }

                    try {
                        if (decryDataBuffer != null && decryDataBuffer.length > 0) {
                            // Each record is encrypted with the same string key that was used to
                            // decrypt the block.
                            byte[] enBuffer = cipher.encryptBytesWithKey(decryDataBuffer, key);
                            writeIntToStream(enBuffer.length, fos);
                            fos.write(enBuffer);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Logger.error("decryptFile", "write file Failed " + e.getMessage());
                        isFailed = true;
                        break;
                    }
                }
                if (cb != null) {
                    cb.onProgress(blockNum, i);
                }
            }
        }

        if (fis != null) {
            try {
                fis.close();
            } catch (Exception e) {
                isFailed = true;
                Logger.error("decryptFile", "fis close exception " + e.getMessage());
            }
        }

        // The stream is closed before the header is patched, so the patch goes through a separate
        // write to the finished file at offset 0. A failure in either step lands in this catch and
        // deletes the output.
        try {
            if (fos != null) {
                fos.close();
            }

            writeIntToFileAtPos(decryLen, 0, desFilePath);
        } catch (Exception e) {
            isFailed = true;
            Logger.error("decryptFile", "fos close exception " + e.getMessage());
        }

        if (cb != null) {
            cb.onResult(isFailed ? 1 : 0);
        }

        if (!isFailed) {
            return true;
        } else {
            // delete error file
            FileUtils.deleteFile(desFile);
            return false;
        }
    }

    /**
     * Decodes the four-byte little-endian integer written by writeIntToStream; it is used for the
     * block count and for every record length. Example: bytes 03 00 00 00 give 3, and 00 00 08 00
     * give 524288. Returns -1 for a null stream or an IOException.
     */
    public final int readBlockCount(FileInputStream input) {
        if (input == null) {
            return -1;
        }
        int srcLongNum = -1;
        try {
            byte[] byteArr = new byte[4];
            // The number of bytes read is not checked, so any byte the stream did not supply stays
            // 0 in the decoded value.
            input.read(byteArr);
            // little-endian int
            int byte0 = byteArr[0] & 0xff;
            int byte1 = (byteArr[1] & 0xff) << 8;
            int byte2 = (byteArr[2] & 0xff) << 16;
            int byte3 = (byteArr[3] & 0xff) << 24;
            srcLongNum = byte0 | byte1 | byte2 | byte3;
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("readIntValueToFile", "exception " + e.getMessage());
            srcLongNum = -1;
        }
        return srcLongNum;
    }

    /**
     * write(int) keeps only the low 8 bits, so the four shifted calls emit the value least
     * significant byte first, the order readBlockCount decodes. Example: 524288 is written as 00
     * 00 08 00. Returns false for a null stream or an IOException.
     */
    public final boolean writeIntToStream(int value, FileOutputStream outputStream) {
        if (outputStream == null) {
            return false;
        }
        try {
            outputStream.write(value >>  0);
            outputStream.write(value >>  8);
            outputStream.write(value >> 16);
            outputStream.write(value >> 24);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("writeIntValueToFile", "exception " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Delegates to the Jucore client object; decryptFileWithCipher calls it with pos 0 to
     * overwrite its placeholder header once the output stream is closed.
     */
    public final boolean writeIntToFileAtPos(int value, int pos, String filePath) {
        return Jucore.getInstance().getClientInstance().WriteIntValueToFileAtPos(value, pos, filePath);
    }
}
