package app.main.core.model.album;

import java.io.Serializable;

/**
 * An album of the vault: the user's own (photos, videos) or one received in a chat from a peer.
 */
public class AlbumInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;
	public String name;
	/** 1 photos, 2 received in a chat, 4 videos. */
	public int type;
	public int flag;
	public int status;
	public int state;
	/** 1 for the albums every account starts with. */
	public int defaultFlag;
	public int orderId;
	public int userId;
	/** The chat session the received album belongs to. */
	public long ownerId;
	/** Who sent it: a friend or a group; -1 means the user. */
	public long peerId;
	/** -1 the user, 0 a friend, else a group. */
	public int peerType;
}
