package app.group.session;

/**
 * Plain data holder; fields are read and written directly, with no checks.
 */
public class GroupState {

    public int type;
    public long sessionId;
    public long lastTime;

    public int count;
    public long startTime;
    public long endTime;

    /** An auto-add invite's headers (userID, kexinID, inviteID, circleID, pwID), as the friend screens read them. */
    public long userId;
    public long kexinId;
    public long inviteId;
    public long circleId;
    public int pwId;

    /** The request a profile update answers and the user it goes to (GroupManager.sendProfileUpdate). */
    public long requestId;
    public long ownerId;

}
