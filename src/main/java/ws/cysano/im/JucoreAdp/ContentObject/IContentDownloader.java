package ws.cysano.im.JucoreAdp.ContentObject;

/**
 * Downloads one content object from the server, one at a time. Each step answers through
 * IContentObjectDownloadCallback.
 */
public interface IContentDownloader {
	void CreateDownload(long objectId, int type, long totalSize);

	void CreateWalkieTalkieDownload(long objectId, int type, long totalSize);

	void StartDownload(int offset);

	void DownloadData(int offset, int size);

	void CloseDownload();
}
