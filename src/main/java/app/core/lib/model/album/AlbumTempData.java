package app.core.lib.model.album;

/**
 * An album row: a received album (type 2) of a friend, keyed by the message that brought it.
 */
public class AlbumTempData {
	public int id;
	public String msgId;
	public int type;
	public long friendKexinId;
	public int state;
}
