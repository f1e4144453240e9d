package ws.cysano.im.JucoreAdp.stub;

import java.io.ByteArrayOutputStream;

import ws.cysano.im.JucoreAdp.ContentObject.IContentObjectUploadCallback;
import ws.cysano.im.JucoreAdp.ContentObject.IContentUploader;
import ws.cysano.im.JucoreAdp.Jucore;

/**
 * Stands in for the native core's content uploader: the bytes of each object are kept by the
 * server under the object's id. A voice upload starts the recorder (StubWalkieTalkie), whose sound
 * the app uploads as it comes; its length is reported when the recording stops.
 */
public class StubContentUploader implements IContentUploader {
	private final CoreServer s = CoreServer.get();
	private long objectId = -1;

	private static IContentObjectUploadCallback callback() {
		return Jucore.getInstance().getUploaderCallback();
	}

	private void create(long requested) {
		long id;
		synchronized (s) {
			id = requested != -1 && s.objects.containsKey(requested) ? requested : s.storeObject(new byte[0]);
		}
		objectId = id;
		s.post(() -> {
			if (callback() != null) {
				callback().OnCreateObject(0, id);
			}
		});
	}

	@Override
	public void CreateUpload(long objectId, int type, int contentLength) {
		create(objectId);
	}

	@Override
	public void CreateWalkieTalkieUpload(long objectId, int type, int contentLength) {
		create(objectId);
		StubWalkieTalkie.recorder = new StubWalkieTalkie.Recorder(this.objectId);
		StubWalkieTalkie.recorder.start();
	}

	/** Tells how much of the object the server already has. */
	@Override
	public void StartUpload() {
		long id = objectId;
		long acked;
		synchronized (s) {
			byte[] have = s.objects.get(id);
			acked = have == null ? 0 : have.length;
		}
		s.post(() -> {
			if (callback() != null) {
				callback().OnUploadStarted(0, acked);
			}
		});
	}

	@Override
	public int UploadData(int offset, byte[] data, int length) {
		long id = objectId;
		if (!s.connected || id == -1) {
			return -1;
		}
		synchronized (s) {
			byte[] have = s.objects.get(id);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(have, 0, Math.min(offset, have.length));
			out.write(data, 0, Math.min(length, data.length));
			s.objects.put(id, out.toByteArray());
		}
		s.post(() -> {
			if (callback() != null) {
				callback().OnUploadData(0, length);
			}
		});
		return 0;
	}

	@Override
	public void CloseUpload() {
		objectId = -1;
	}
}
