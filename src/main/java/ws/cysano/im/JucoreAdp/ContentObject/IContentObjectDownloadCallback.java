package ws.cysano.im.JucoreAdp.ContentObject;

/**
 * What the downloader reports; result 0 means success.
 */
public interface IContentObjectDownloadCallback {
	void OnCreateDownload(int result, long objectId);

	void OnDownloadStarted(int result, long totalSize);

	/** The next bytes of the object; an empty array when none came. */
	void OnDownloadData(byte[] data);
}
