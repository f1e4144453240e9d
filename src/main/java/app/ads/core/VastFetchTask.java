package app.ads.core;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.ads.commons.sdk.events.ErrorEvent;
import app.ads.commons.sdk.telemetry.Logger;

/**
 * Asks a VAST media server for the size of one media file (a HEAD request) and puts it into the
 * ad's estimatedSize, in MB; then releases one count of the latch.
 */
public final class VastFetchTask {

	public static final Executor executor = Executors.newCachedThreadPool();

	public final VastAd ad;
	public final long timeoutMillis;
	public final CountDownLatch latch;
	public long startTime;

	public VastFetchTask(VastAd ad, long timeoutMillis, CountDownLatch latch) {
		this.ad = ad;
		this.timeoutMillis = timeoutMillis;
		this.latch = latch;
	}

	public void fetch() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(ad.url).openConnection();
			connection.setRequestMethod("HEAD");
			connection.setConnectTimeout((int) timeoutMillis);
			connection.setReadTimeout((int) timeoutMillis);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				long length = connection.getContentLength();
				if (length > 0) {
					ad.estimatedSize = length / 1048576.0d;
				}
			}
		} catch (IOException | RuntimeException e) {
			Logger.getInstance().report(new ErrorEvent(e));
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			latch.countDown();
		}
	}
}
