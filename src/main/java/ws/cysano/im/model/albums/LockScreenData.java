package ws.cysano.im.model.albums;

import java.io.Serializable;

/**
 * A picture of the lock screen's slideshow, as a row of the lockscreen table (LockScreenTable).
 * imageType tells a built-in picture (resId) from a file (imagePath).
 */
public class LockScreenData implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;
	/** 1 a built-in picture, 2 a gallery photo, 3 a gallery album, 4 a vault photo copied out. */
	public int imageType;
	public int resId;
	/** The picture's file, or "R.drawable.lockout_N" for a built-in one; for an album, its folder. */
	public String imagePath;
	public String imageName;
	/** The gallery album (media store bucket id) of an album entry. */
	public int albumId;
}
