package ws.cysano.im.JucoreAdp.CbImplement;

import android.os.Bundle;
import android.os.Message;

import app.upload.DownloadWorker;
import ws.cysano.im.JucoreAdp.ContentObject.IContentObjectDownloadCallback;

/**
 * Hands each step of the downloader to the download thread (DownloadWorker), as a message 2
 * whose arg1 names what to do next: 8 start, 4 request data (arg2 0) or retry later, 18 the
 * object's size, 6 the data received.
 */
public class ContentObjectDownloadCallback implements IContentObjectDownloadCallback {
	private static void send(int step, int arg2, Bundle data) {
		Message msg = DownloadWorker.obtainDownloadMessage();
		if (msg == null) {
			return;
		}
		msg.what = 2;
		msg.arg1 = step;
		msg.arg2 = arg2;
		if (data != null) {
			msg.setData(data);
		}
		DownloadWorker.sendMessageDelayed(msg, 0);
	}

	@Override
	public void OnCreateDownload(int result, long objectId) {
		if (result == 0) {
			send(8, 0, null);
		} else {
			send(4, result, null);
		}
	}

	@Override
	public void OnDownloadStarted(int result, long totalSize) {
		if (result == 0 && totalSize > 0) {
			Bundle b = new Bundle();
			b.putLong("dataSize", totalSize);
			send(18, 0, b);
		}
		send(4, result, null);
	}

	@Override
	public void OnDownloadData(byte[] data) {
		Bundle b = new Bundle();
		b.putByteArray("data", data);
		send(6, 0, b);
	}
}
