package ws.cysano.im.JucoreAdp.stub;

import ws.cysano.im.JucoreAdp.ContentObject.IContentDownloader;
import ws.cysano.im.JucoreAdp.ContentObject.IContentObjectDownloadCallback;
import ws.cysano.im.JucoreAdp.Jucore;

/**
 * Stands in for the native core's content downloader: reads the objects the server keeps, by id.
 */
public class StubContentDownloader implements IContentDownloader {
	private static final int ERR_NO_OBJECT = 404;

	private final CoreServer s = CoreServer.get();
	private long objectId = -1;
	/** A download answers its start once (the app asks again when the creation is answered). */
	private boolean started;

	private static IContentObjectDownloadCallback callback() {
		return Jucore.getInstance().getDownloaderCallback();
	}

	private byte[] object() {
		synchronized (s) {
			return s.objects.get(objectId);
		}
	}

	@Override
	public void CreateDownload(long objectId, int type, long totalSize) {
		this.objectId = objectId;
		started = false;
		int result = object() == null ? ERR_NO_OBJECT : 0;
		s.post(() -> {
			if (callback() != null) {
				callback().OnCreateDownload(result, objectId);
			}
		});
	}

	@Override
	public void CreateWalkieTalkieDownload(long objectId, int type, long totalSize) {
		CreateDownload(objectId, type, totalSize);
	}

	@Override
	public void StartDownload(int offset) {
		if (started && objectId != -1) {
			return;
		}
		started = true;
		byte[] data = object();
		int result = data == null ? ERR_NO_OBJECT : 0;
		long size = data == null ? 0 : data.length;
		s.post(() -> {
			if (callback() != null) {
				callback().OnDownloadStarted(result, size);
			}
		});
	}

	@Override
	public void DownloadData(int offset, int size) {
		byte[] data = object();
		int from = data == null ? 0 : Math.min(offset, data.length);
		int to = data == null ? 0 : Math.min(data.length, offset + size);
		byte[] chunk = new byte[Math.max(0, to - from)];
		if (chunk.length > 0) {
			System.arraycopy(data, from, chunk, 0, chunk.length);
		}
		s.post(() -> {
			if (callback() != null) {
				callback().OnDownloadData(chunk);
			}
		});
	}

	@Override
	public void CloseDownload() {
		objectId = -1;
		started = false;
	}
}
