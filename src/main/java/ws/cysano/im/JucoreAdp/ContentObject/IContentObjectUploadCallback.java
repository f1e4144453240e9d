package ws.cysano.im.JucoreAdp.ContentObject;

/**
 * What the uploader reports; result 0 means success.
 */
public interface IContentObjectUploadCallback {
	void OnCreateObject(int result, long objectId);

	/** The server already holds ackedLength bytes of the object. */
	void OnUploadStarted(int result, long ackedLength);

	void OnUploadData(int result, int length);

	/**
	 * A recording in progress: the newest sound it took (empty: only the time is new) and the
	 * milliseconds recorded so far (-1: no time).
	 */
	void OnWalkieTalkieRecording(byte[] data, int timeLength);

	void OnWalkieTalkieResult(long objectId, int length);
}
