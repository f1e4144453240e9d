package app.core.album;

/**
 * A folder of pictures or videos on the device (or an album of the vault) in an import list:
 * its name, where it is, how many items it holds and the item shown as its cover.
 */
public class AlbumFolder {

	/** Media id of the cover item. */
	public int id;
	public String coverPath;
	public int count;
	public String name;
	public String displayName;
	/** The folder's path; "Camera" for the camera folder when it is empty. */
	public String data;
	public String path;
	public String bucketId;

	public AlbumFolder(int id, String coverPath, int count, String name, String data, String bucketId) {
		this.id = id;
		this.coverPath = coverPath;
		this.count = count;
		this.name = name;
		this.displayName = name;
		this.data = data;
		this.path = data;
		this.bucketId = bucketId;
	}
}
