/*
 * Background thread that fetches a page from the URL built for this app's APK base name. It takes
 * a site URL out of that page's text, adds the base name and ".apk", and passes the result to
 * ApkDownloader to queue. If any step fails, the thread ends with nothing queued.
 */
package app.update;

import android.content.Context;

import app.util.DownloadUrlBuilder;
import app.util.FileUtils;
import app.util.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Download APK from remote server.
 */
public class ApkDownloadThread extends Thread {

    public Context context = null;

    public ApkDownloadThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        String strUrl = null;
        String siteUrl = null;

        DownloadUrlBuilder download = new DownloadUrlBuilder();
        strUrl = download.buildUrl(context, FileUtils.getApkBaseName(context));

        HttpGet request = new HttpGet(strUrl);
        HttpClient httpClient = new DefaultHttpClient();// init httpclient

        HttpResponse response;
        try {
            response = httpClient.execute(request);
            Logger.debug("download", "download apk.....");

            // Only HTTP 200 is parsed; any other status ends the thread with nothing queued.
            if (response.getStatusLine().getStatusCode() == 200) {
                Logger.debug("download", "download apk.....1");
                String str = EntityUtils.toString(response.getEntity(),
                        "utf-8");
                // Parsing finds the marker text, then the first double quote after it, then the
                // first semicolon after that quote. If any one of these is missing, the thread
                // returns.
                int beginIndex = str.indexOf("urlHeadString");
                if (beginIndex == -1) {
                    return;
                }
                beginIndex = str.indexOf("\"", beginIndex);
                if (beginIndex == -1) {
                    return;
                }
                int endIndex = str.indexOf(";", beginIndex);
                if (endIndex != -1) {
                    siteUrl = str.substring(beginIndex + 1, endIndex - 1);
                    siteUrl = siteUrl + FileUtils.getApkBaseName(context) + ".apk";
                    ApkDownloader.enqueueDownload(context, siteUrl);
                    Logger.debug("download", "download apk.....2");
                }
            }
        } catch (Throwable t) {
            // Every Throwable is caught and printed, so no error escapes the thread.
            t.printStackTrace();
        }
    }
}
