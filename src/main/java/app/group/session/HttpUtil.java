/*
 * Sends an HTTP POST with form-encoded parameters and returns the response body as a string.
 * postForm turns the map into name/value pairs, sets connection and read timeouts on a fresh
 * client, runs the request, and reads the buffered body into a byte array that it decodes as
 * UTF-8. Any failure is rethrown through sneakyThrow, so checked exceptions reach the caller
 * unwrapped.
 */
package app.group.session;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class  HttpUtil {

    /**
     * Returns null when the response has no entity; otherwise returns the whole body decoded as
     * UTF-8.
     */
    public static String postForm(String url, Map<String, String> params) throws IOException {
        String str;
        InputStream in = null;
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);

        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // Each map key becomes one form field with its mapped value, in the map's iteration order.
        for (Iterator<String> it = params.keySet().iterator(); it.hasNext();) {
            String key = it.next();
            nvps.add(new BasicNameValuePair(key, params.get(key)));
        }
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));

            //timeout
            HttpParams param = httpClient.getParams();
            // The connect timeout is 6000 ms and the socket read timeout 4500 ms, set on this
            // client only, before execute.
            HttpConnectionParams.setConnectionTimeout(param, 6000);
            HttpConnectionParams.setSoTimeout(param, 4500);

            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();

            if (entity != null) {
                // Buffering the entity reads the whole body into memory before the copy loop
                // starts.
                BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
                in = bufferedHttpEntity.getContent();

                // output string from stream.
                byte[] buffer = new byte[1024];
                int count = 0;
                byte[] outContent = new byte[0];
                // Each chunk makes a new array of the old length plus count; a 2500-byte body read
                // in 1024-byte chunks grows 0, 1024, 2048, 2500. The loop ends when read returns
                // -1 at end of stream.
                while ((count = in.read(buffer)) > 0) {
                    byte[] temp = new byte[outContent.length + count];
                    System.arraycopy(outContent, 0, temp, 0, outContent.length);
                    System.arraycopy(buffer, 0, temp, outContent.length, count);
                    outContent = temp;
                }
                str = new String(outContent, HTTP.UTF_8);
                if (in != null) {
                    in.close();
                }
            } else {
                str = null;
            }
            // Aborting the request releases the connection once the body has been read.
            httpPost.abort();
            return str;
        } catch (Throwable t) {
            // sneakyThrow throws t itself, so the call never returns normally; the throw keyword
            // only satisfies the compiler.
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original exception passes through unchanged,
        // not wrapped.
        throw (T) thrown;
    }
}
