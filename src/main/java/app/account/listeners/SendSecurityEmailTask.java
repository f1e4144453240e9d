/*
 * Background task that sends a GET request with the given query appended to a fixed mail-service
 * address. It logs the status and body, and records an analytics event only for 2xx responses. Any
 * error is logged and swallowed, and the client's connection manager is shut down in every case.
 */
package app.account.listeners;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import app.analytics.GaReporter;
import app.util.Logger;
import ws.cysano.im.ui.my_account.ReSetSuperPasswordSecondActivity;

public class SendSecurityEmailTask implements Runnable {
    public final ReSetSuperPasswordSecondActivity activity;
    public final String query;

    public SendSecurityEmailTask(final ReSetSuperPasswordSecondActivity activity, final String query) {
        this.activity = activity;
        this.query = query;
    }

    @Override
    public void run() {
        // The query is appended exactly as passed; nothing here encodes it.
        String requestUrl = "Https://mail-service.example/sendEmail?" + query;
        HttpGet requestGet = new HttpGet(requestUrl);
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpResponse httpResponse = httpClient.execute(requestGet);
            StatusLine status = httpResponse.getStatusLine();
            int resCode = status.getStatusCode();
            Logger.info("open http", "resCode = " + resCode);
            // The body is read as UTF-8 whatever the status, and is used only for logging.
            String result = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
            Logger.info("open http", "result = " + result);
            if (resCode >= 200 && resCode < 300) {
                GaReporter.logEventIfNotNull(
                        activity,
                        "bind email",
                        "忘记安全问题请求返回成功",
                        null,
                        0L);
            }
        } catch (Throwable e) {
            Logger.info("open http", "failed with exception! " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Shutting down in finally releases connections whether execute succeeded or threw.
            httpClient.getConnectionManager().shutdown();
        }
    }
}
