/*
 * Encrypts and decrypts files through AesRsaCrypto's splitAesEncrypt and splitAesDecrypt, working
 * in 64 KiB blocks so a whole file is never read into memory at once. encryptFileWithKey first
 * writes an encrypted key header to a fresh destination with encryptBytesToFile and then has
 * encryptFile append the encrypted body; decryptFileSkipping skips such a header and decrypts the
 * rest, and cryptFileHead decrypts one leading chunk. Every block except the last is passed with
 * false as the final argument and the last with true, which is why each loop handles the last
 * block apart. Most failure paths delete the partly written destination. Helpers also create, or
 * wipe and recreate, the app's directories.
 */
package app.crypto;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import app.model.net.AppPaths;
import app.util.FileUtils;
import app.util.Logger;
import app.util.StringUtil;

public class LargeFileCrypto {

    static final String TAG = "LargeFileCrypto";
    /**
     * Encryption reads plaintext in blocks of this size and decryption reads ciphertext in blocks
     * of the same size, so a round trip relies on each non-final encrypted block coming out
     * exactly this long.
     */
    private static final int FILE_BLOCK_SIZE = 65536;

    /**
     * byteArray must have exactly two slots; on success slot 0 holds the encrypted header length
     * and slot 1 the encrypted body length, which decryptFileSkipping can take as skipSize. An
     * empty source makes encryptFile return 0, so this returns false with both slots zeroed while
     * the header stays in destFile.
     */
    public static boolean encryptFileWithKey(String srcFile, String destFile, byte[] keyValue, long keyOffset, long keyLength, int keyMaskValue, int[] byteArray) {
        if ((byteArray == null) || (byteArray.length != 2)) {
            return false;
        }

        // The header must come first: encryptBytesToFile truncates destFile, while encryptFile
        // opens it in append mode.
        int bytesEncryptedKey = LargeFileCrypto.encryptBytesToFile(destFile, keyValue, keyOffset, keyLength, keyMaskValue);
        if (bytesEncryptedKey == 0) {
            return false;
        }

        byteArray[0] = bytesEncryptedKey;

        // If this fails, encryptFile has already deleted destFile, header included.
        int keySize = LargeFileCrypto.encryptFile(srcFile, destFile, keyOffset, keyLength, keyMaskValue);
        if (keySize == 0) {
            byteArray[0] = byteArray[1] = 0;
            return false;
        }

        byteArray[1] = keySize;
        return true;
    }

    /**
     * Creates the root directory and any missing parents when it does not exist; an existing
     * directory is left as is.
     */
    public static void ensureRootDir() {
        String directory = AppPaths.rootDir;

        if(!new File(directory).exists() && !new File(directory).isDirectory()) {
            new File(directory).mkdirs();
        }
    }

    /**
     * The recursive delete targets the parent of the temp directory, so everything beside it under
     * that parent is removed too before the temp directory is recreated.
     */
    public static void ensureDirs() {
        String directory = AppPaths.tempDir;

        if(new File(directory).exists()) {
            FileUtils.deleteRecursively(new File(directory).getParentFile());
        }

        // recreate
        new File(directory).mkdirs();
    }

    /**
     * As with ensureDirs, the parent of dataDir is wiped; if cacheDir sits under that same parent
     * it is removed too and recreated empty by the check below.
     */
    public static void ensureDataDirs() {
        String tmpDirectory = AppPaths.dataDir;
        String cacheDirectory = AppPaths.cacheDir;

        if(new File(tmpDirectory).exists()) {
            FileUtils.deleteRecursively(new File(tmpDirectory).getParentFile());
        }

        // recreate
        new File(tmpDirectory).mkdirs();

        if(!new File(cacheDirectory).exists()) {
            new File(cacheDirectory).mkdirs();
        }
    }

    /**
     * Decrypts the first fileSize bytes of srcFile as one final block and writes the plaintext to
     * destFile, replacing its contents; empty paths or a non-positive size return without touching
     * any file.
     */
    public static void cryptFileHead(String srcFile, String destFile, int fileSize, long keyOffset, long keyLength, int keyMaskValue) {
        if (StringUtil.isEmpty(srcFile) || StringUtil.isEmpty(destFile))
            return;

        if (fileSize <= 0)
            return;

        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;

        boolean hasFileException = false;

        // The loop body runs once: every path ends at the break in finally, and a break inside try
        // still passes through finally, so the streams get closed.
        do {
            try {
                inputStream = new BufferedInputStream(new FileInputStream(new File(srcFile)));
                outputStream = new BufferedOutputStream(new FileOutputStream(new File(destFile)));

                // available() on this file-backed stream is taken as the count of bytes left to
                // read.
                int dataLength = inputStream.available();

                // A source shorter than fileSize exits without setting the failure flag, so
                // destFile remains as the empty file the stream created.
                if (dataLength < fileSize)
                    break;

                byte[] buffer = new byte[fileSize];
                inputStream.read(buffer);

                AesRsaCrypto tmpCrypto = new AesRsaCrypto();
                // The true argument marks this buffer as the final block.
                byte[] keyClearText = tmpCrypto.splitAesDecrypt(buffer, keyOffset, keyLength, keyMaskValue, true);

                if (keyClearText != null) {
                    outputStream.write(keyClearText);
                    outputStream.flush();
                } else {
                    hasFileException = true;
                }

            } catch (Exception e) {
                Logger.error(TAG, e.getMessage());
                hasFileException = true;
            } finally {
                closeQuietly(inputStream, outputStream);
                break;
            }
        } while (true);

        // Deletes the output when decryption returned null or any exception was caught.
        if (hasFileException) {
            File tmpFile = new File(destFile);
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
        }
    }

    /**
     * Encrypts data as a single final block into destFile, replacing its contents, and returns the
     * ciphertext length; outputDataSize is set only after the write and flush succeed, so empty
     * path, null data and every failure give 0.
     */
    public static int encryptBytesToFile(String destFile, byte[] data, long keyOffset, long keyLength, int keyMaskValue) {
        if (StringUtil.isEmpty(destFile))
            return 0;

        if (data == null)
            return 0;

        BufferedOutputStream outputStream = null;
        boolean hasFileException = false;
        int outputDataSize = 0;

        do {
            try {
                outputStream = new BufferedOutputStream(new FileOutputStream(new File(destFile)));

                AesRsaCrypto tmpCrypto = new AesRsaCrypto();

                // Always true here, because null data returned 0 above.
                if (data != null) {
                    byte[] tmpEncryptedKey = tmpCrypto.splitAesEncrypt(data, keyOffset, keyLength, keyMaskValue, true);
                    if (tmpEncryptedKey == null) {
                        hasFileException = true;
                        break;
                    }
                    outputStream.write(tmpEncryptedKey);
                    outputStream.flush();
                    outputDataSize = tmpEncryptedKey.length;
                }

            } catch (Exception e) {
                Logger.debug(TAG, e.getMessage());
                hasFileException = true;
            } finally {
                closeQuietly(null, outputStream);
                break;
            }
        } while (true);

        if (hasFileException) {
            File tmpFile = new File(destFile);
            if (tmpFile.exists()) {
                tmpFile.delete();
                return 0;
            }
        }

        return outputDataSize;
    }

    /**
     * Appends the encrypted body to destFile and returns the summed encrypted length, or 0 for an
     * empty source or on failure; on failure the whole destFile is deleted, including any header
     * written before.
     */
    public static int encryptFile(String srcFile, String destFile, long keyOffset, long keyLength, int keyMaskValue) {
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;

        boolean bFileException = false;

        long fileSize = 0;
        int encryptedDataSize = 0;

        byte[] buffer = null;

        do {
            try {
                inputStream = new BufferedInputStream(new FileInputStream(new File(srcFile)));
                // Append mode keeps whatever encryptBytesToFile put at the start of the file.
                outputStream = new BufferedOutputStream(new FileOutputStream(new File(destFile), true));

                fileSize = new File(srcFile).length();

                if (fileSize == 0)
                    break;

                // Ceiling division: a 150000-byte file gives (150000 + 65535) / 65536 = 3 blocks,
                // two full blocks in the loop and a last block of 150000 - 131072 = 18928 bytes.
                long blockCount = (fileSize + FILE_BLOCK_SIZE - 1) / FILE_BLOCK_SIZE;

                AesRsaCrypto tmpCrypto = new AesRsaCrypto();
                // Only the first blockCount - 1 blocks go through this loop with the non-final
                // flag; a file of 65536 bytes or less skips it entirely.
                for (long i = 0; i < blockCount - 1; i++) {
                    // deal with first blockCount - 1 block. Read 64K every time
                    if (buffer == null)
                        buffer = new byte[FILE_BLOCK_SIZE];
                    if (buffer == null) {
                        bFileException = true;
                        break;
                    }

                    // At end of stream the block is skipped without encrypting anything.
                    if (inputStream.read(buffer, 0, buffer.length) == -1) {
                        continue;
                    }

                    byte[] encryptedDataBlock = tmpCrypto.splitAesEncrypt(buffer, keyOffset, keyLength, keyMaskValue, false);
                    if (encryptedDataBlock == null) {
                        bFileException = true;
                        break;
                    }

                    encryptedDataSize += encryptedDataBlock.length;
                    outputStream.write(encryptedDataBlock);
                    outputStream.flush();
                }

                // last block
                if (bFileException == false) {
                    // At most 65536, so the cast to int cannot overflow; for a file of exactly
                    // 131072 bytes this is 65536 and the loop buffer is reused.
                    int lastBlockSize = (int) (fileSize - (blockCount - 1) * FILE_BLOCK_SIZE);
                    if (lastBlockSize != FILE_BLOCK_SIZE) {
                        buffer = new byte[lastBlockSize];
                    } else if (buffer == null) {
                        buffer = new byte[FILE_BLOCK_SIZE];
                    }

                    if (buffer == null) {
                        bFileException = true;
                        break;
                    }

                    inputStream.read(buffer);

                    // The last block alone is passed with true as the final-block flag.
                    byte[] encryptedDataBlock = tmpCrypto.splitAesEncrypt(buffer, keyOffset, keyLength, keyMaskValue, true);
                    if (encryptedDataBlock == null) {
                        bFileException = true;
                        break;
                    }

                    encryptedDataSize += encryptedDataBlock.length;
                    outputStream.write(encryptedDataBlock);
                    outputStream.flush();
                }

            } catch (Exception e) {
                bFileException = true;
                Logger.debug(TAG, e.getMessage());
            } finally {
                closeQuietly(inputStream, outputStream);

                // Runs in finally, so both flagged failures and caught exceptions remove the
                // output.
                if (bFileException) {
                    File tmpFile = new File(destFile);
                    if (tmpFile.exists()) {
                        tmpFile.delete();
                    }
                }
                break;
            }
        } while (true);

        return (bFileException == false ? encryptedDataSize : 0);
    }

    /**
     * Either stream may be null; a failing close is logged and ignored so the second stream is
     * still closed, and closing the buffered output stream flushes it first.
     */
    public static void closeQuietly(BufferedInputStream inputStream, BufferedOutputStream outputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                // best effort
                Logger.debug(TAG, e.getMessage());
            }
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                // best effort
                Logger.debug(TAG, e.getMessage());
            }
        }
    }

    /**
     * Skips skipSize leading bytes, such as a header written by encryptFileWithKey, then decrypts
     * the rest in 65536-byte ciphertext blocks with the last marked final; returns true only when
     * nothing failed and the file was long enough.
     */
    public static boolean decryptFileSkipping(String srcFile, String destFile, int skipSize, long keyOffset, long keyLength, int keyMaskValue) {
        if (StringUtil.isEmpty(srcFile) || StringUtil.isEmpty(destFile))
            return false;

        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;

        boolean bFileException = false;
        boolean bFileTooShort = false;

        do {
            try {
                inputStream = new BufferedInputStream(new FileInputStream(new File(srcFile)));
                outputStream = new BufferedOutputStream(new FileOutputStream(new File(destFile)));

                long fileLength = new File(srcFile).length();
                // A file shorter than the header is reported as failure and its empty output is
                // deleted in finally.
                if (fileLength < skipSize) {
                    bFileTooShort = true;
                    break;
                }

                if (skipSize != 0) {
                    inputStream.skip(skipSize);
                }

                // For a 100000-byte file with skipSize 256, 99744 bytes remain: two blocks, one
                // full 65536-byte block in the loop and a last block of 34208 bytes.
                fileLength -= skipSize;
                long blockCount = (fileLength + FILE_BLOCK_SIZE - 1) / FILE_BLOCK_SIZE;

                byte[] buffer = null;
                AesRsaCrypto tmpCrypto = new AesRsaCrypto();
                for (long i = 0; i < blockCount - 1; i++) {
                    if (buffer == null)
                        buffer = new byte[FILE_BLOCK_SIZE];
                    if (buffer == null) {
                        bFileException = true;
                        break;
                    }

                    inputStream.read(buffer);
                    byte[] decryptedDataBlock = tmpCrypto.splitAesDecrypt(buffer, keyOffset, keyLength, keyMaskValue, false);
                    if (decryptedDataBlock == null) {
                        bFileException = true;
                        break;
                    }
                    outputStream.write(decryptedDataBlock);
                    outputStream.flush();
                }

                if (bFileException == false) {
                    // last block
                    int lastBlockSize = (int) (fileLength - (blockCount - 1) * FILE_BLOCK_SIZE);
                    if (lastBlockSize != FILE_BLOCK_SIZE) {
                        buffer = new byte[lastBlockSize];
                    } else if (buffer == null) {
                        buffer = new byte[FILE_BLOCK_SIZE];
                    }

                    if (buffer == null) {
                        bFileException = true;
                        break;
                    }

                    inputStream.read(buffer);
                    // The remaining tail gets the final-block flag, mirroring encryptFile.
                    byte[] decryptedDataBlock = tmpCrypto.splitAesDecrypt(buffer, keyOffset, keyLength, keyMaskValue, true);
                    if (decryptedDataBlock == null) {
                        bFileException = true;
                        break;
                    }

                    outputStream.write(decryptedDataBlock);
                    outputStream.flush();
                }
            } catch (Exception e) {
                Logger.debug(TAG, e.getMessage());
                bFileException = true;
            } finally {
                closeQuietly(inputStream, outputStream);

                // Both failure flags lead to the output being removed, since the output stream was
                // already opened.
                if (bFileException || bFileTooShort) {
                    File tmpFile = new File(destFile);
                    if (tmpFile.exists()) {
                        tmpFile.delete();
                    }
                }
                break;
            }
        } while (true);
        return (bFileException == false && bFileTooShort == false);
    }
}
