/*
 * Fetches a fixed HTTP URL on its own thread and logs the response body with the status code,
 * which keeps the blocking request off the Android main thread. Any failure is caught and logged
 * rather than thrown. The client's connection manager is shut down in the finally block whether
 * the request succeeded or not.
 */
package app.login.listeners;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import app.util.Logger;

public class IpCheckThread extends Thread {
        @Override
        public void run() {
            // 创建HttpGet对象，构造函数中传入的是指定的URL信息
            HttpGet httpGet = new HttpGet(
                    "http://checkip.dyndns.org");
            // 创建HttpClient对象
            HttpClient httpClient = new DefaultHttpClient();

            try {
                // 发生请求，执行这个请求，并获取response返回的信息
                HttpResponse response = httpClient.execute(httpGet);

                // 如果从Response中取出Text信息
                String strResult = EntityUtils.toString(response.getEntity(),
                        "utf-8");

                String info = "result = " + strResult
                        + "\uff0c resCode = "
                        + response.getStatusLine().getStatusCode();
                Logger.info("open http",info);

            } catch (Throwable e) {
                // Catching Throwable means errors as well as exceptions end in a log line only,
                // and the thread simply ends.
                Logger.info("open http","failed with exception! " + e.getMessage());
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }
