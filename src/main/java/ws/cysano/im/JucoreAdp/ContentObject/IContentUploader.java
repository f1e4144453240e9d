package ws.cysano.im.JucoreAdp.ContentObject;

/**
 * Uploads one content object (a file or a voice message being recorded) to the server, one at a
 * time. Each step answers through IContentObjectUploadCallback.
 */
public interface IContentUploader {
	/** objectId -1 asks for a new object; another id resumes that one. */
	void CreateUpload(long objectId, int type, int contentLength);

	void CreateWalkieTalkieUpload(long objectId, int type, int contentLength);

	void StartUpload();

	/** Returns -1 when the data can't be sent now. */
	int UploadData(int offset, byte[] data, int length);

	void CloseUpload();
}
