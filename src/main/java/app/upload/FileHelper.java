/*
 * Static file helpers for the download queue: appending chunks, reading a file's size and deleting
 * files. bytesWritten is a shared counter that appendBytes increases by each chunk and
 * getFileLength overwrites with the size it measures.
 */
package app.upload;

import java.io.File;
import java.io.FileOutputStream;

import app.util.DateTextUtil;

public class FileHelper {
    // the actual number of bytes written to the local file
    public static int bytesWritten;

    /**
     * Returns false for a null path or any write error; try-with-resources closes the stream on
     * both paths.
     */
    public static boolean appendBytes(byte[] bytes, String filePath) {
        if (filePath == null) {
            return false;
        }
        try (FileOutputStream output = new FileOutputStream(filePath, true)) {
            output.write(bytes);
            output.flush();
            bytesWritten += bytes.length;
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * A missing file counts as 0 bytes; the length is narrowed to int and also stored in
     * bytesWritten.
     */
    public static int getFileLength(String filePath) {
        File f = new File(filePath);
        if (!f.exists()) {
            return 0;
        } else {
            bytesWritten = (int) f.length();
            return bytesWritten;
        }
    }

    /**
     * Returns false for an empty path, a missing file or a failed delete.
     */
    public static boolean deleteFile(String filePath) {
        if (DateTextUtil.isEmpty(filePath)) {
            return false;
        }

        File f = new File(filePath);
        if (!f.exists()) {
            return false;
        } else {
            return f.delete();
        }
    }

    public static boolean delete(File file) {
        // Null-safe wrapper that routes through deleteFile's checks.
        return file != null && deleteFile(file.getPath());
    }
}
