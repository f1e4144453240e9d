package ws.cysano.im.JucoreAdp.stub;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import ws.cysano.im.JucoreAdp.S3Storage.IS3StorageInstance;
import ws.cysano.im.JucoreAdp.Types.DataStructs.S3CloudUploadResult;

/**
 * Stands in for the cloud storage behind the native core: the server keeps each file under its
 * space (the last argument of a call) and name. A transfer fails when the server can't be
 * reached or the transfer was cancelled while it ran.
 */
public class StubStorage implements IS3StorageInstance {
	private final CoreServer s = CoreServer.get();
	private volatile boolean uploadCancelled;
	private volatile boolean downloadCancelled;
	private int version;

	@Override
	public String CreateStorageSpaceRootUrl(String accountKey) {
		return "space://" + StubCrypto.md5(accountKey == null ? "" : accountKey);
	}

	@Override
	public S3CloudUploadResult UploadSmallFileToCloud(String localPath, String remoteName, String bucket, String region,
			String prefix, String contentType, String account, String spaceUrl) {
		uploadCancelled = false;
		S3CloudUploadResult result = new S3CloudUploadResult();
		try {
			byte[] data = Files.readAllBytes(new File(localPath).toPath());
			if (s.isReachable() && !uploadCancelled) {
				synchronized (s) {
					s.cloudFiles.put(spaceUrl + "/" + remoteName, data);
					result.version = String.valueOf(++version);
				}
				result.completed = true;
			}
		} catch (Exception e) {
			result.completed = false;
		}
		return result;
	}

	@Override
	public boolean DownloadFileFromCloud(String localPath, String remoteName, String bucket, String region,
			String prefix, String account, String spaceUrl) {
		downloadCancelled = false;
		byte[] data;
		synchronized (s) {
			data = s.cloudFiles.get(spaceUrl + "/" + remoteName);
		}
		if (data == null || !s.isReachable() || downloadCancelled) {
			return false;
		}
		try (FileOutputStream out = new FileOutputStream(localPath)) {
			out.write(data);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void CloudCancelUpload() {
		uploadCancelled = true;
	}

	@Override
	public void CloudCancelDownload() {
		downloadCancelled = true;
	}
}
