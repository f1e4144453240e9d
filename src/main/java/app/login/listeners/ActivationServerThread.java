/*
 * Runs on its own thread to send a GET request with the screen's phone number as a query parameter
 * and read the reply, logging any failure.
 */
package app.login.listeners;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.util.Logger;
import ws.cysano.im.ui.login_registe.ActivateActivity;

public class ActivationServerThread extends Thread {
    public final ActivateActivity activity;

    public ActivationServerThread(ActivateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Without a phone number no request is made.
        if (ActivateActivity.getPhoneNumber(activity) == null) return;

        String url = "https://api.example/rc/r/qp?phoneno=" + ActivateActivity.getPhoneNumber(activity);
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            URL targetUrl = new URL(url);
            conn = (HttpURLConnection) targetUrl.openConnection();
            // Reads time out after three seconds; no connect timeout is set here, so connecting
            // uses the connection's default.
            conn.setReadTimeout(3 * 1000);
            conn.setRequestMethod("GET");

            // Only a 200 response has its body read; any other status ends the request without
            // reading.
            if (conn.getResponseCode() == 200) {
                is = conn.getInputStream();
                // The response body is read and discarded.
                byte[] readBytes = new byte[is.available()];
                is.read(readBytes);
            }
        } catch (Throwable e) {
            // Catching Throwable means any failure, from a malformed URL to a runtime error, ends
            // only this thread's work with a log entry.
            Logger.error(ActivateActivity.getClassName(), "accessServer error");
        } finally {
            // Stream and connection are released in finally whether or not the request succeeded;
            // a failure while closing is ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {

                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
