package app.countrycode;

/**
 * A picture to keep for a circle member or contact: its kind (3 an avatar), the owner's id, the
 * picture's bytes and its version.
 */
public class UploadRequest {

	public final int type;
	public final long circleId;
	public final byte[] data;
	public final int version;

	public UploadRequest(int type, long circleId, byte[] data, int version) {
		this.type = type;
		this.circleId = circleId;
		this.data = data;
		this.version = version;
	}
}
