package app.media.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import app.model.net.AppPaths;
import app.core.callback.LocalCrypto;
import app.photo.FileUtil;
import app.chat.emoticon.PhotoSaver;
import app.util.Logger;
import app.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import ws.cysano.im.model.messages.ChatGroupMessage;

/**
 * Downloads remote media of virtual-number MMS messages into the
 * media download directory.
 */
public class BriveToMmsDownloader {
    public long messageId;
    public int notifyType;
    public String url;
    public int sizeFlag;
    public int keyCount;
    public String displayName;
    public InputStream inputStream = null;
    public String sizePrefix;

    // Set of currently running download tasks, keyed by size prefix plus message id
    public static Set<String> activeDownloads = Collections
            .synchronizedSet(new HashSet<String>());

    /**
     * Constructs a download task for the given message. sizeFlag 1 selects
     * the big version of the file, any other value the small one.
     */
    public BriveToMmsDownloader(long messageId,
                                      int notifyType, String url, int sizeFlag, int keyCount, String displayName) {
        super();
        this.messageId = messageId;
        this.notifyType = notifyType;
        this.url = url;
        this.sizeFlag = sizeFlag;
        // Only flag 1 maps to "big_". Every other value, including 0 or negative, maps to
        // "small_". This keeps big and small downloads of one message apart in activeDownloads.
        this.sizePrefix = sizeFlag == 1 ? "big_" : "small_";
        this.keyCount = keyCount;
        this.displayName = displayName;
    }

    /**
     * Starts the download asynchronously. If downloader for the same message and
     * size is already active, the request is ignored.
     */
    public synchronized void startDownload() {
        // Example: a big download of message 42 uses the key "big_42", so it does not block
        // "small_42".
        String key = this.sizePrefix + this.messageId;
        // The key is added before the thread starts, in one step with the check, so a repeat call
        // for the same key returns early while this one runs.
        if (!activeDownloads.add(key)) {
            return;
        }

        Thread downloadThread = new Thread(new ChooseFriendItemClickListener(
                this));
        downloadThread.start();
    }

    /**
     * Runs the file helper on the given directory and file name.
     *
     * @return true on success, false if it failed with an IOException
     */
    public final boolean copyToFile(String fileDirectory, String fileName) {
        FileUtil util = new FileUtil();
        try {
            // An IOException from the helper is reported as false instead of propagating.
            util.resolveFile(fileDirectory, fileName);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Prepares the target file in the media download directory, then
     * downloads the given URL into it.
     *
     * @return true on success, false otherwise
     */
    public final boolean downloadFile(String path, String fileName) {
        try {
            // Names that resolve outside the download directory, such as "../x", are rejected
            // before any file or network work. An IOException while resolving also counts as a
            // rejection.
            if (!isWithinDirectory(AppPaths.mediaDownloadPath, fileName)) {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // If the file helper fails, no network request is made.
        if (!copyToFile(AppPaths.mediaDownloadPath, fileName)) {
            return false;
        }

        // Open stream to URL and write to final destination
        int result = fetchAndSave(path, fileName);
        return (result == 0);
    }

    /**
     * Downloads the given URL into the media download directory.
     * Returns 0 on success, -1 on failure.
     */
    public int fetchAndSave(String path, String fileName) {
        // Open stream to the remote URL
        try {
            // openStream keeps its result in the inputStream field instead of returning it, and
            // writeStreamToFile reads from that field. If the field is still null, the read throws
            // and this method returns -1.
            openStream(path);
            writeStreamToFile(AppPaths.mediaDownloadPath, fileName);
        } catch (Exception e) {
            Logger.info("BriveToMmsDownloadUtil",
                    "downFile exception " + e.getLocalizedMessage());
            e.printStackTrace();
            return -1;
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * Writes bytes from the current input stream into a file in the given
     * directory with the given filename. Closes the input stream and the
     * file stream when done.
     */
    public File writeStreamToFile(String destDir, String fileName)
            throws IOException {
        // Checked again here because this public method can be called with a directory other than
        // the one downloadFile checked.
        if (!isWithinDirectory(destDir, fileName)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        File file = new File(destDir, fileName);

        FileOutputStream out = null;
        try {
            // FileOutputStream truncates an existing file of the same name.
            out = new FileOutputStream(file);
            // Copies in 1 KB chunks. A 3000-byte body takes reads of 1024, 1024 and 952 bytes.
            byte[] buffer = new byte[1024];
            int read = 0;

            while ((read = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }

            out.flush();
            Log.i("BriveToMmsDownloadUtil",
                    "write finished all length " + read
                            + " lengths from inputStream" + " fileName="
                            + fileName);
        } catch (Exception e) {
            // The exception is rethrown so the caller still sees the failure. The finally block
            // closes both streams either way.
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return file;
    }

    /**
     * Saves a media file: non-square images are scaled and saved,
     * square ones go through copyMedia.
     *
     * @return true on success
     */
    public static boolean saveMedia(String path, String destinationPath,
                                    int keyCount) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and allocates
        // no pixels.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, options);

        // If the bounds cannot be decoded, both sizes are -1, so the file counts as square and
        // goes to copyMedia.
        if (options.outHeight != options.outWidth) {
            return saveScaledMedia(path, destinationPath, keyCount);
        }
        return copyMedia(path, destinationPath, keyCount);
    }

    public static boolean copyMedia(String path, String destinationPath,
                                    int keyCount) {
        LocalCrypto localCrypto = new LocalCrypto();
        // keyCount is passed through as the id argument.
        return localCrypto.encryptFileWithId(path, destinationPath, keyCount);
    }

    public static boolean saveScaledMedia(String path, String destinationPath,
                                          int keyCount) {
        // 150 is used as both the width and height passed to decodeSampled. 80 is the quality
        // passed to saveCompressed.
        final int SIZE = 150;
        boolean saved;

        Bitmap bm = BlockCipher.decodeSampled(path, SIZE, SIZE, true);
        saved = PhotoSaver.saveCompressed(bm, destinationPath, keyCount, 80);
        // The bitmap is recycled whether or not the save succeeded.
        PhotoSaver.recycle(bm);
        return saved;
    }

    private static boolean isWithinDirectory(String dir, String fileName)
            throws IOException {
        if (fileName == null) {
            return false;
        }
        // A null dir falls back to the empty path, which canonicalizes to the working directory.
        File base = new File(dir == null ? "" : dir).getCanonicalFile();
        File target = new File(base, fileName).getCanonicalFile();
        String basePath = base.getPath();
        // The trailing separator keeps a base of "/data/dl" from accepting "/data/dl2/x". A name
        // that resolves to the base itself fails the check because its path lacks the separator.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return target.getPath().startsWith(basePath);
    }

    // Utility: concatenate a parent path and a file name
    public static String joinPath(String parentPath, String fileName) {
        // Plain concatenation, so parentPath must end with a separator. "/a/" + "b.jpg" gives
        // "/a/b.jpg", but "/a" would give "/ab.jpg".
        return parentPath + fileName;
    }

    // Utility: extract filename from a separator-delimited path
    public static String fileNameOf(String path) {
        // Falls back to the current time in milliseconds when no usable name exists. That covers
        // an empty path, no separator, a separator at index 0 (e.g. "/photo.jpg"), and a last
        // segment that is empty, "." or "..". "/x/photo.jpg" gives "photo.jpg".
        if (StringUtil.isEmpty(path))
            return "" + new Date().getTime();
        int slash = path.lastIndexOf(File.separator);
        if (-1 == slash) {
            return "" + new Date().getTime();
        }
        if (slash > 0 && slash < path.length()) {
            String name = path.substring(slash + 1);
            if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
                return "" + new Date().getTime();
            }
            return name;
        } else {
            return "" + new Date().getTime();
        }
    }

    public final String buildPathWithSuffix(String parent, String base) {
        // displayName is appended directly after base, with no separator.
        return parent + base + this.displayName;
    }

    /**
     * Opens a GET connection to the given URL and, on HTTP 200, keeps its
     * stream in inputStream. Always returns null.
     */
    public InputStream openStream(String urlPath) {
        try {
            URL url = new URL(urlPath);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Read and connect timeouts are 10 seconds each.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            conn.connect();

            Logger.info("BriveToMmsDownloadUtil", "response Code = "
                    + conn.getResponseCode() + " id = " + this.messageId);

            // On any code other than 200 the stream is not taken, and inputStream keeps its
            // previous value.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Logger.info("BriveToMmsDownloadUtil",
                        "GetInputStream is ok. id = " + this.messageId);
                inputStream = conn.getInputStream();
            }
        } catch (MalformedURLException e) {
            Log.i("BriveToMmsDownloadUtil",
                    "getInputStreamFromURL exception =" + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.i("BriveToMmsDownloadUtil",
                    "getInputStreamFromURL exception =" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    public static String getSizePrefix(BriveToMmsDownloader downloader) {
        return downloader.sizePrefix;
    }

    public static String getUrl(BriveToMmsDownloader downloader) {
        return downloader.url;
    }

    public static String getDisplayName(BriveToMmsDownloader downloader) {
        return downloader.displayName;
    }

    /**
     * Starts the download of the big media version whose URL is in the
     * message's subPath JSON.
     */
    public static void startFromMessage(ChatGroupMessage message,
                                        int notifyType) {
        // Only message type 102 is handled. A null message or any other type returns without work.
        if (message == null
                || 102 != message.messageType) {
            return;
        }

        JSONObject jsonObj = null;

        try {
            jsonObj = new JSONObject(message.subPath);

            // Read the small variant; its value is not used
            try {
                jsonObj.getString("small");
            } catch (JSONException e) {
                // ignore
            }

            String urlBig;
            try {
                // A missing "big" key becomes "", which skips the download below.
                urlBig = jsonObj.getString("big");
            } catch (JSONException e) {
                urlBig = "";
            }

            // This is the number of top-level keys in subPath. For example, {"small":..,"big":..}
            // gives 2.
            int keyCount = jsonObj.length();

            // Use original filename derived from message.message
            String fileName = fileNameOf(message.message);

            if (!StringUtil.isEmpty(urlBig)) {
                BriveToMmsDownloader downloader = new BriveToMmsDownloader(
                        message.id, notifyType, urlBig, 1, keyCount, fileName);
                downloader.startDownload();
            }
        } catch (JSONException e) {
            // not a valid JSON structure, ignore
        }
    }

    public static int getSizeFlag(BriveToMmsDownloader downloader) {
        return downloader.sizeFlag;
    }

    public static int getKeyCount(BriveToMmsDownloader downloader) {
        return downloader.keyCount;
    }

    public static int getNotifyType(BriveToMmsDownloader downloader) {
        return downloader.notifyType;
    }

    public static long getMessageId(BriveToMmsDownloader downloader) {
        return downloader.messageId;
    }

    public static String buildPathWithSuffixFor(BriveToMmsDownloader downloader,
                                                String parent, String base) {
        return downloader.buildPathWithSuffix(parent, base);
    }

    public static boolean downloadFileFor(BriveToMmsDownloader downloader,
                                          String url, String targetFileName) {
        return downloader.downloadFile(url, targetFileName);
    }

    public static boolean copyFileFor(BriveToMmsDownloader downloader,
                                      String fileDirectory, String fileName) {
        return downloader.copyToFile(fileDirectory, fileName);
    }
}
