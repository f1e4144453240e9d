package ws.cysano.im.JucoreAdp.CbImplement;

import android.os.Bundle;
import android.os.Message;

import app.upload.UploadController;
import ws.cysano.im.JucoreAdp.ContentObject.IContentObjectUploadCallback;

/**
 * Hands each step of the uploader to the upload thread (UploadController), as a
 * TYPE_HANDLE_RECEIVE message whose arg1 names the step and arg2 carries the result.
 */
public class ContentObjectUploadCallback implements IContentObjectUploadCallback {
	private static void send(int step, int result, Bundle data) {
		if (UploadController.handler == null) {
			return;
		}
		Message msg = UploadController.obtainUploadMessage();
		msg.what = UploadController.TYPE_HANDLE_RECEIVE;
		msg.arg1 = step;
		msg.arg2 = result;
		if (data != null) {
			msg.setData(data);
		}
		msg.sendToTarget();
	}

	@Override
	public void OnCreateObject(int result, long objectId) {
		Bundle b = new Bundle();
		b.putLong("objectId", objectId);
		send(UploadController.ON_UPLOADER_CREATED, result, b);
	}

	@Override
	public void OnUploadStarted(int result, long ackedLength) {
		Bundle b = new Bundle();
		b.putLong("nAckedContentLength", ackedLength);
		send(UploadController.ON_UPLOADER_STARTED, result, b);
	}

	/** On success arg2 is the number of bytes the server took. */
	@Override
	public void OnUploadData(int result, int length) {
		if (result == 0) {
			send(UploadController.ON_UPLOADER_DATA_SUCCEED, length, null);
		} else {
			send(UploadController.ON_UPLOADER_DATA_FAILED, result, null);
		}
	}

	@Override
	public void OnWalkieTalkieRecording(byte[] data, int timeLength) {
		Bundle b = new Bundle();
		b.putByteArray("data", data);
		b.putInt("timeLength", timeLength);
		send(UploadController.ON_UPLOADER_WALKIETALKIE_RECORDING, 0, b);
	}

	@Override
	public void OnWalkieTalkieResult(long objectId, int length) {
		Bundle b = new Bundle();
		b.putLong("id", objectId);
		b.putInt("length", length);
		send(UploadController.ON_UPLOADER_WALKIETALKIE_RESULT, 0, b);
	}
}
