/*
 * Plain holder for one download's status, URL, MIME type, path and size.
 */
package app.premium;

public class DownloadInfo {

	public int status;
	public String url;
	public String mimeType;
	public String filePath;
	public int sizeBytes;
	
}
