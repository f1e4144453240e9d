/*
 * Plain data holder of public counters and times with no logic. Nothing here keeps used, remaining
 * and limit consistent, so whoever fills it must.
 */
package app.trial.model;

public class QuotaRecord {

    public byte flag;

    public long start;

    public long limit;

    public long window;

    public long used;

    public byte active;

    public short level;

    public long remaining;

    public byte type;

    public long reset;

    public long granted;

    public int retries;

    public long updated;

    public long created;

    /** The called number (digits), as sendCallInvite gives it. */
    public long expires;
}
