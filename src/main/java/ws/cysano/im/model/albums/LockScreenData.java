package ws.cysano.im.model.albums;

import java.io.Serializable;

/**
 * A picture of the lock screen's slideshow, as a row of the lockscreen table (LockScreenTable).
 * type tells a built-in picture (resId) from a file (imagePath).
 */
public class LockScreenData implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;
	public int type;
	public int resId;
	public int imageType;
	public int albumId;
	public String bucketId;
	public String imagePath;
	public String imageName;
	public String path;
	public String filePath;
	public String fileName;
	public String photoIndex;
	/** The type, as the slideshow code names it. */
	public int d;
	/** The file, as the slideshow code names it. */
	public String b;
}
