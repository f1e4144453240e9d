package app.group;

import java.io.Serializable;

/**
 * A circle membership request or recommendation, and a member's state in a circle: who asked
 * (userId, friendId, name), for which circle (circleId / groupId, ownerId), who recommended or
 * invited them, and its status.
 */
public class GroupRequestInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Not answered yet. */
	public static final int DEFAULT_STATUS = 0;
	public static final int STATUS_AGREED = 1;
	public static final int STATE_ACCEPTED = STATUS_AGREED;
	public static final int STATUS_IGNORED = 2;
	/** Handled: the member's data is in place. */
	public static final int STATUS_DONE = 3;
	/** A member added by the system rather than by a person. */
	public static final int FLAG_SYSTEM = 1;

	public int id;
	public long circleId;
	public long groupId;
	public long ownerId;
	public long creatorId;
	public long memberId;
	public long userId;
	public long friendId;
	public long kId;
	public long kexinNo;
	public long profileId;
	public long photoId;
	public int recommendId;
	public long recommenderId;
	public long inviterId;
	public long inviterPublicId;
	public int localUserId;
	public String name;
	public String displayName;
	public String phone;
	public String country;
	public String message;
	public String createTime;
	public long date;
	public int status = DEFAULT_STATUS;
	public int flags;
}
