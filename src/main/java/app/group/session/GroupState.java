/*
 * Plain data holder for a session's type, id, count and times.
 */
package app.group.session;

public class GroupState {

    public int type;
    public long sessionId;
    public long lastTime;

    public int count;
    public long startTime;
    public long endTime;

}
