/*
 * Holds the match quota reply: free, used and max counts plus a result and a track code.
 * MatchFriendActivity compares used with max for the daily cap and with free to see whether free
 * matches remain, and it raises usedCount itself after each successful match.
 */
package ws.cysano.im.ui.match;

public class MatchFriendCountBean {

    public int Result;
    public int freeCount;
    /**
     * Raised locally by one per successful match, so it can run ahead of the server's value until
     * the next count reply.
     */
    public int usedCount;
    public long TrackCode;
    public int maxCount;

    public int getResult() {
        return Result;
    }

    public void setResult(int Result) {
        this.Result = Result;
    }

    public int getFreeCount() {
        return freeCount;
    }

    public void setFreeCount(int freeCount) {
        this.freeCount = freeCount;
    }

    public int getUsedCount() {
        return usedCount;
    }

    public void setUsedCount(int usedCount) {
        this.usedCount = usedCount;
    }

    public long getTrackCode() {
        return TrackCode;
    }

    public void setTrackCode(long TrackCode) {
        this.TrackCode = TrackCode;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    public String toString() {
        return "MatchFriendCountBean{" +
                "Result=" + Result +
                ", freeCount=" + freeCount +
                ", usedCount=" + usedCount +
                ", TrackCode=" + TrackCode +
                ", maxCount=" + maxCount +
                '}';
    }
}
