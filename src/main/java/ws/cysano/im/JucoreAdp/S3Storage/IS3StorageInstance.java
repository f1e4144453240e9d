package ws.cysano.im.JucoreAdp.S3Storage;

import ws.cysano.im.JucoreAdp.Types.DataStructs.S3CloudUploadResult;

/**
 * The account's cloud space: files kept under a space, by name. The calls block until done.
 */
public interface IS3StorageInstance {
	/** Returns the address of the space that belongs to accountKey. */
	String CreateStorageSpaceRootUrl(String accountKey);

	S3CloudUploadResult UploadSmallFileToCloud(String localPath, String remoteName, String bucket, String region,
			String prefix, String contentType, String account, String spaceUrl);

	boolean DownloadFileFromCloud(String localPath, String remoteName, String bucket, String region, String prefix,
			String account, String spaceUrl);

	void CloudCancelUpload();

	void CloudCancelDownload();
}
