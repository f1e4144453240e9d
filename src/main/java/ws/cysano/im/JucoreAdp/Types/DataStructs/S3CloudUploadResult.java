package ws.cysano.im.JucoreAdp.Types.DataStructs;

/**
 * The result of a cloud upload.
 */
public class S3CloudUploadResult {
	public boolean completed;
	public String version;
}
