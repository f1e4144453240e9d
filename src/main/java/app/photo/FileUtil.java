/*
 * File helpers for the app's storage: MD5 of strings, writing text and JPEG bitmaps, size and
 * existence checks, channel copies, and zip packing and unpacking. Several helpers join folder and
 * name by plain string concatenation, so their folder arguments must already end in a separator.
 * One group manages a sticker pack of eight archives "Aa1-1.bin" to "Aa1-8.bin" under
 * DISK_ROOT_PATH, which unzipAll unpacks into the AaP folder and which counts as complete when
 * that folder holds exactly 80 entries. Packing walks folders recursively, and both unpacking
 * routines skip entries whose canonical path falls outside the target folder.
 */
package app.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.chat.crypto.ChatFilePaths;
import app.model.net.AppPaths;
import app.util.FileUtils;
import app.util.Logger;

public class FileUtil {

    /**
     * MD5 hash
     */
    public static String md5(String value) {
        // Hashes the UTF-8 bytes and writes each of the 16 digest bytes as two lowercase hex
        // digits, so the result is always 32 characters long.
        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
            byte[] data = value.getBytes("UTF-8");
            byte[] md5 = m.digest(data);
            StringBuilder sb = new StringBuilder(data.length * 2);
            for (byte b : md5) {
                // Masking with 0xFF turns a signed byte into 0 to 255; values below 16 get a
                // leading zero, so 0x0A becomes "0a" and -1 becomes "ff".
                if ((b & 0xFF) < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Both algorithms are required on every Java platform, so these checked exceptions are
            // rethrown unchecked rather than declared.
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
    }

    public static void writeText(String folder, String fileName, String content) {
        // Creates the folder first; the file is then overwritten, not appended to, because the
        // append flag is false.
        FileUtils.ensureDir(folder);
        try {
            FileOutputStream fs = new FileOutputStream(new File(folder, fileName), false);
            // Null content produces an empty file rather than an exception.
            if (content == null) {
                content = "";
            }
            // Uses the platform default charset, not an explicit one.
            byte[] bytes = content.getBytes();
            try {
                fs.write(bytes);
            } finally {
                fs.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Logger.info("FileUtil", "writeMigrate " + folder + File.separator + fileName + " FileNotFoundException");
        } catch (IOException e) {
            e.printStackTrace();
            Logger.info("FileUtil", "writeMigrate " + folder + File.separator + fileName + " IOException");
        }
    }

    public File getFile(String dirPath, String fileName) {
        // Only the folder is created; the returned File may not exist yet.
        FileUtils.ensureDir(dirPath);
        return new File(dirPath, fileName);
    }

    public boolean fileExists(String url) {
        return new File(url).exists();
    }

    public static long getFolderSize(File file, boolean showLog) {
        long size = 0;
        // Null input and plain files both give 0, which also ends the recursion.
        if (null == file) {
            return 0;
        }
        if (!file.isDirectory()) {
            return 0;
        }
        // Only entries accepted by FolderSizeFilter are counted; subfolders are summed
        // recursively.
        File[] fileList = file.listFiles(new FolderSizeFilter(showLog));
        for (File childFile : fileList) {
            if (childFile.isFile()) {
                Log.i("FileUtil",
                        "getFolderSize " + childFile.getAbsolutePath() + " is a file with size:" + childFile.length());
                size += childFile.length();
            } else if (childFile.isDirectory()) {
                Log.i("FileUtil", "getFolderSize " + childFile.getAbsolutePath() + " is a folder ");
                size += getFolderSize(childFile, showLog);
            }
        }
        return size;
    }

    public static void saveBitmap(String fileName, Bitmap bitmap) throws IOException {
        // Saves into the photo folder, which must end in a separator because the name is appended
        // directly.
        saveBitmap(AppPaths.photoDir, fileName, bitmap);
    }

    public static void saveBitmap(String filePath, String fileName, Bitmap bitmap) throws IOException {
        // A null bitmap is ignored silently and no file is created.
        if (bitmap == null) {
            return;
        }
        File path = new File(filePath);
        if (!path.exists()) {
            // mkdir creates only the last folder level; a missing parent leaves the folder
            // uncreated and the stream open fails.
            path.mkdir();
        }
        Log.w("BitmapFactory", "savaBitmap to sdcard:(" + bitmap.getWidth() + "," + bitmap.getHeight() + ")");
        File file = new File(filePath + fileName);
        FileOutputStream fos = null;
        fos = new FileOutputStream(file);
        // Always written as JPEG at quality 100, whatever the file name's extension.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.flush();
        fos.close();
    }

    public static long fileSize(String targetFileName) {
        return fileLength(AppPaths.photoDir, targetFileName);
    }

    public static long fileLength(String dirPath, String targetFileName) {
        // File.length returns 0 for a missing file, so absent and empty files look the same.
        File targetFile = new File(dirPath + targetFileName);
        return targetFile.length();
    }

    /**
     * The name a sticker of the AaP folder is kept under: the last segment of its path.
     */
    public static String getCacheFileName(String subPath) {
        if (subPath == null) {
            return null;
        }
        // With no '/', lastIndexOf gives -1 and the whole string is returned; "a/b/c.png" gives
        // "c.png".
        return subPath.substring(subPath.lastIndexOf('/') + 1);
    }

    public static Bitmap loadBitmap(String fileName) {
        return decodeBitmap(AppPaths.photoDir, fileName);
    }

    public static Bitmap decodeBitmap(String dirPath, String fileName) {
        return BitmapFactory.decodeFile(dirPath + fileName);
    }

    public static boolean photoExists(String targetFileName) {
        return fileExistsIn(AppPaths.photoDir, targetFileName);
    }

    public static boolean fileExistsIn(String dirPath, String targetFileName) {
        File targetFile = new File(dirPath + targetFileName);
        return targetFile.exists();
    }

    public static boolean copyFile(String fromFileName, String toFileName) {
        File fromFile = new File(fromFileName);
        // A missing source gives false without creating the destination.
        if (!fromFile.exists()) {
            return false;
        }
        FileInputStream inChannelSrc = null;
        FileOutputStream outChannelSrc = null;
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannelSrc = new FileInputStream(fromFile);

            File destFile = new File(toFileName);
            // An existing destination file is truncated and overwritten.
            outChannelSrc = new FileOutputStream(destFile);
            inChannel = inChannelSrc.getChannel();
            outChannel = outChannelSrc.getChannel();
            // Copies the whole source in one channel transfer starting at offset 0.
            inChannel.transferTo(0, inChannel.size(), outChannel);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing happens on both success and failure; close errors are ignored so the return
            // value reflects only the copy.
            try {
                if (inChannelSrc != null) {
                    inChannelSrc.close();
                }
                if (inChannel != null) {
                    inChannel.close();
                }
                if (outChannelSrc != null) {
                    outChannelSrc.close();
                }
                if (outChannel != null) {
                    outChannel.close();
                }
            } catch (IOException e) {
            }
        }
        return false;
    }

    /**
     * Copies the given file into a newly built path set.
     *
     * @param webPath source file path
     * @return the path set, or null if the copy failed
     */
    public static ChatFilePaths loadPhotoItem(String webPath) {
        // Builds a fresh path set, then copies the source into its webDirPath; the set is returned
        // only when the copy succeeded.
        ChatFilePaths isdrawOk = new ChatFilePaths();
        isdrawOk.buildFileDirPath();
        if (FileUtil.copyFile(webPath, isdrawOk.webDirPath)) {
            return isdrawOk;
        }
        return null;
    }

    public static int countTmpFiles() {
        int cnt = 0;
        // Checks the eight names "Aa1-1.bintmp" to "Aa1-8.bintmp", so the result is 0 to 8.
        for (int i = 1; i <= 8; i++) {
            String fileName = "Aa1-" + i + ".bintmp";
            File file = new File(AppPaths.DISK_ROOT_PATH + fileName);
            if (file.exists()) {
                cnt++;
            }
        }
        return cnt;
    }

    public static int countBinFiles() {
        int cnt = 0;
        // Same as countTmpFiles but for the finished ".bin" archives.
        for (int i = 1; i <= 8; i++) {
            String fileName = "Aa1-" + i + ".bin";
            File file = new File(AppPaths.DISK_ROOT_PATH + fileName);
            if (file.exists()) {
                cnt++;
            }
        }
        return cnt;
    }

    public static boolean isAaPComplete() {
        File dir = new File(AppPaths.DISK_ROOT_PATH + "AaP");
        if (!dir.isDirectory()) {
            return false;
        }

        // dir.list counts files and subfolders at the top level only, and the count must be
        // exactly 80; 79 or 81 both give false.
        String[] files = dir.list();
        if (files != null && 80 == files.length)// 80 files in directory
        {
            return true;
        }
        return false;
    }

    public static void unzipAll() {
        for (int i = 1; i <= 8; i++) {
            String targetFile = "Aa1-" + i + ".bin";
            // A new instance is needed because unzip is an instance method; a missing archive is
            // caught inside unzip, so the loop goes on to the next number.
            FileUtil ufile = new FileUtil();
            String tofileDir = "AaP";
            ufile.unzip(targetFile, tofileDir);
        }
    }

    public void unzip(String filename, String toFileFolder) {
        String sourceFile = AppPaths.DISK_ROOT_PATH + filename;
        String targetPath = AppPaths.DISK_ROOT_PATH + toFileFolder + File.separator;
        ZipInputStream inZip = null;
        FileOutputStream out = null;
        try {
            inZip = new ZipInputStream(new BufferedInputStream(new FileInputStream(sourceFile)));
            ZipEntry zipEntry = null;
            String szName = "";
            // The canonical target folder is the reference for rejecting entries; basePrefix adds
            // a separator so a sibling folder whose name merely starts the same does not pass.
            String basePath = new File(targetPath).getCanonicalPath();
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;

            int BUFFER_SIZE = 4096;
            byte[] buf = new byte[BUFFER_SIZE];
            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();
                File temp = new File(targetPath + szName);
                String tempPath = temp.getCanonicalPath();
                // An entry such as "../x" resolves outside the folder and is skipped; an entry
                // resolving exactly to the folder itself is allowed.
                if (!tempPath.equals(basePath) && !tempPath.startsWith(basePrefix)) {
                    continue;
                }

                if (zipEntry.isDirectory()) {
                    temp.mkdirs();
                } else {

                    // Parent folders are created for files whose folder entries came later or were
                    // absent from the archive.
                    File fileDir = temp.getParentFile();
                    if (!fileDir.exists()) {
                        fileDir.mkdirs();
                    }

                    out = new FileOutputStream(temp);
                    int read = -1;
                    while ((read = inZip.read(buf)) > 0) {
                        out.write(buf, 0, read);
                    }
                    out.close();
                    // Resetting to null keeps the finally block from closing the same stream
                    // twice.
                    out = null;

                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            if (inZip != null) {
                try {
                    inZip.close();
                } catch (IOException e) {
                }
            }
        }

    }

    public static long getCacheSize() {
        // Sizes the cache folder with logging enabled.
        return getFolderSize(new File(AppPaths.cacheDir), true);
    }

    // ---- archives and paths used by backup, feedback and downloads

    /** The sticker pack is unpacked (see isAaPComplete). */
    public static boolean isReady() {
        // Same result as isAaPComplete.
        return isAaPComplete();
    }

    public boolean exists(String path) {
        return new File(path).exists();
    }

    /** The file name in the folder; both are made when missing. */
    public File resolveFile(String dirPath, String fileName) throws IOException {
        File dir = new File(dirPath);
        // Throws when the folder is missing and cannot be created; an existing folder is reused.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dirPath);
        }
        File file = new File(dir, fileName);
        if (!file.exists()) {
            // A missing file is created empty; the result of createNewFile is not checked.
            file.createNewFile();
        }
        return file;
    }

    /** The files in the folder and its subfolders whose names end with suffix (0 for no folder). */
    public static int countFiles(File dir, String suffix) {
        return FileUtils.countFiles(dir, suffix);
    }

    /** A zip holding the files, each under its own name. */
    public static void zipFiles(java.util.ArrayList<File> files, File zipFile) throws IOException {
        // Entries use only each file's own name, so two files with the same name from different
        // folders make putNextEntry throw a ZipException.
        java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new FileOutputStream(zipFile));
        try {
            for (File f : files) {
                addToZip(out, f, f.getName());
            }
        } finally {
            out.close();
        }
    }

    /** A zip of everything under the folder, with paths relative to it; failures are logged. */
    public static void packDirectory(String dirPath, File zipFile) {
        java.util.zip.ZipOutputStream out = null;
        try {
            out = new java.util.zip.ZipOutputStream(new FileOutputStream(zipFile));
            // Starts with an empty prefix so entries are relative to the folder; an IOException is
            // logged, not thrown, and may leave a partial zip.
            packInto(out, new File(dirPath), "");
        } catch (IOException e) {
            Logger.error("FileUtil", "packDirectory failed: " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void packInto(java.util.zip.ZipOutputStream out, File dir, String prefix) throws IOException {
        // listFiles returns null for a missing or unreadable folder, which ends this branch
        // without entries.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Subfolder names are joined with '/', the zip path separator, so "logs/a.txt"
                // under the folder becomes entry "logs/a.txt"; empty subfolders produce no entry.
                packInto(out, f, prefix + f.getName() + "/");
            } else {
                addToZip(out, f, prefix + f.getName());
            }
        }
    }

    private static void addToZip(java.util.zip.ZipOutputStream out, File f, String name) throws IOException {
        // The entry must be opened before its bytes are written and closed after, which closeEntry
        // does once the file is fully copied.
        out.putNextEntry(new ZipEntry(name));
        FileInputStream in = new FileInputStream(f);
        try {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        out.closeEntry();
    }

    /** Unpacks the zip into the folder; entries that would land outside it are skipped. */
    public static void unzipFile(File zipFile, String dirPath) throws IOException {
        File base = new File(dirPath);
        base.mkdirs();
        // The separator is appended so only paths strictly inside the folder match; unlike unzip,
        // an entry resolving to the folder itself is skipped.
        String basePrefix = base.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
        try {
            ZipEntry entry;
            byte[] buf = new byte[4096];
            while ((entry = in.getNextEntry()) != null) {
                // Names are resolved against the folder, and "../../x" resolves outside it and is
                // skipped by the check below.
                File target = new File(base, entry.getName());
                if (!target.getCanonicalPath().startsWith(basePrefix)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are created for each file entry, since folder entries may be
                // missing or come later.
                target.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(target);
                try {
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }

    public static void extract(File archive, String dirPath) throws IOException {
        // Same as unzipFile, including its path checks and exceptions.
        unzipFile(archive, dirPath);
    }
}
