/*
 * Holds the state of one voicemail download and the helpers VoiceMailDownloadTask calls in order.
 * downloadAndCheck fetches a URL into the cache directory under a prefix plus the message id.
 * parsePlaylist then reads the saved playlist and derives keyUrl and segmentUrl from m3u8Url, and
 * two more downloadAndCheck calls fetch those. openStream hands the response to saveStreamToFile
 * through the shared inputStream field, so the two must run in that order on one thread for a
 * single download at a time.
 */
package voicemail.download;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.model.net.AppPaths;
import app.photo.FileUtil;
import app.util.Logger;

public class VoiceMailDownloader {
    /**
     * Set by openStream on HTTP 200, then read and closed by saveStreamToFile; it is not reset
     * between downloads.
     */
    public InputStream inputStream = null;
    public String m3u8Url;
    public String keyUrl;
    public String segmentUrl;
    public long messageId;
    public int messageType;
    public long startedAt;

    /**
     * Ids of downloads in progress; synchronized because tasks on other threads remove their id
     * when they finish.
     */
    public static Set<Long> runningIds = Collections.synchronizedSet(new HashSet<Long>());

    public VoiceMailDownloader(String url, long messageId, int messageType, long autoDownloadTime) {
        this.m3u8Url = url;
        this.messageId = messageId;
        this.messageType = messageType;
        startedAt = autoDownloadTime;
    }

    public final void parsePlaylist() throws IOException {

        // Reads the file saved as m3u8_ plus messageId in the cache directory; nothing is parsed
        // when resolveFile returns null.
        File playlistFile = new FileUtil().resolveFile(AppPaths.cacheDir, "m3u8_" + messageId);
        if (playlistFile != null) {
            InputStreamReader isr = new InputStreamReader(new FileInputStream(playlistFile));
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            try {
            do {
                if ((line = br.readLine()) != null) {
                    // parseLine may consume the following line itself, and the loop then resumes
                    // after it.
                    parseLine(line, br);
                } else {
                    break;
                }
            } while (true);
            } finally {
                br.close();
            }
        }
    }

    public final void parseLine(String line, BufferedReader bf) throws IOException {
        if (line.contains("#EXT-X-KEY:METHOD=AES-128") && line.indexOf("#EXT-X-KEY:METHOD=AES-128") == 0) {
            int httpIndex = line.indexOf("URI=\"");
            String keyPath = line.substring(httpIndex + 5, line.length() - 1);
            Logger.info("VoiceMailDownloadUtil", "keyUrlPart = " + keyPath);
            int fileIndex = keyPath.lastIndexOf("/");
            if (fileIndex > 0) {
                String serverPath = keyPath.substring(0, fileIndex);
                String saveFileName = keyPath.substring(fileIndex + 1);
                if (m3u8Url.contains(serverPath)) {
                    String replaceFile = "trial.m3u8";
                    keyUrl = m3u8Url.replaceFirst(replaceFile, saveFileName);
                }
            }
        } else if (line.contains("#EXTINF")) {
            // The line after each EXTINF tag names a segment; with several segments, the last
            // one's URL wins.
            String segmentIdentify = bf.readLine();
            String replaceFile = "trial.m3u8";
            // replaceFirst takes its first argument as a regular expression, so the dot matches
            // any character. Its second argument is a replacement pattern, so dollar signs or
            // backslashes in the segment name are interpreted.
            segmentUrl = m3u8Url.replaceFirst(replaceFile, segmentIdentify);
        }
    }

    public File saveStreamToFile(String saveDir, String saveFileName) throws IOException {
        File savePathFile = new File(saveDir, saveFileName);
        FileOutputStream fileOutputStream = null;
        // Exceptions are printed and rethrown, and both streams are closed in finally, so the
        // caller sees the failure and the response stream is closed either way.
        try {
            fileOutputStream = new FileOutputStream(savePathFile);
            byte[] buffer = new byte[1024];
            int hasRead;
            while ((hasRead = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, hasRead);
            }
            fileOutputStream.flush();
            Log.i("VoiceMailDownloadUtil", "write finished all length " + hasRead + " lengths from inputStream" + " fileName=" + saveFileName);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return savePathFile;
    }

    public final boolean downloadAndCheck(String fileUrl, String fileName) {
        boolean decryptRet = false;
        boolean ret = false;

        // The download is tried only when decryptSegment returns true, meaning resolveFile on the
        // cache directory and fileName threw no IOException. The result is true only when
        // downloadFile returns 0.
        decryptRet = decryptSegment(AppPaths.cacheDir, fileName);
        if (decryptRet) {
            int downLoadExp = downloadFile(fileUrl, fileName);
            if (downLoadExp == 0) {
                ret = true;
            }
        }
        return ret;
    }


    public void startAsync(){
        // Each call starts a new thread running one VoiceMailDownloadTask for this instance.
        new Thread(new VoiceMailDownloadTask(this)).start();
    }

    public final boolean decryptSegment(String saveDir, String saveFileName) {
        boolean ret = false;
        FileUtil fileUtil = new FileUtil();
        try {
            fileUtil.resolveFile(saveDir, saveFileName);
            ret = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    //下载文件到缓存目录
    public int downloadFile(String urlPath, String saveFileName) {
        try {
            // The return value is ignored; the response reaches saveStreamToFile through the
            // inputStream field.
            openStream(urlPath);
            saveStreamToFile(AppPaths.cacheDir, saveFileName);
        } catch (Exception e) {
            Logger.info("VoiceMailDownloadUtil", "downFile exception " + e.getLocalizedMessage());
            e.printStackTrace();
            // Any exception, from the network or the file, yields -1; success yields 0.
            return -1;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return 0;

    }


    public final String buildFilePath(String dir, String fname) {
        StringBuilder path = new StringBuilder(dir).append(File.separator);
        // Example: dir /c, fname mp3_ and messageId 42 give /c/mp3_42 where the separator is a
        // slash.
        path.append(fname).append(messageId);

        return path.toString();
    }




    public InputStream openStream(String urlPath) {
        URL urlConn = null;
        try {
            urlConn = new URL(urlPath);
            HttpURLConnection connection = (HttpURLConnection) urlConn.openConnection();
            // Connecting and reading each time out after 10000 ms.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.setDoInput(true);
            connection.setRequestMethod("GET");
            connection.connect();
            int responseCode = connection.getResponseCode();
            Logger.info("VoiceMailDownloadUtil","response Code = " + responseCode + " id = " + messageId);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Logger.info("VoiceMailDownloadUtil", "GetInputStream is ok. id = " + messageId + " url = " + urlPath);
                inputStream = connection.getInputStream();
            } else {
                // Other status codes close the connection and leave inputStream as it was.
                connection.disconnect();
            }

        } catch (MalformedURLException e) {
            Log.i("VoiceMailDownloadUtil", "getInputStreamFromURL exception =" + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.i("VoiceMailDownloadUtil", "getInputStreamFromURL exception =" + e.getMessage());
            e.printStackTrace();
        }
        // Always returns null; callers use the inputStream field instead.
        return null;
    }

    public long getMessageId(){
        return messageId;
    }

    public int getMessageType(){
        return messageType;
    }

    public String getM3u8Url(){
        return m3u8Url;
    }

    public String getKeyUrl(){
        return keyUrl;
    }

    public String getSegmentUrl(){
        return segmentUrl;
    }


}
