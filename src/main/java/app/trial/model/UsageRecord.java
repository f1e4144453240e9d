/*
 * Plain data holder that adds start, stop, peak, count and total to BaseRecord.
 */
package app.trial.model;

public class UsageRecord extends BaseRecord {

    public long start;

    public int peak;

    public int count;

    public long stop;

    public long total;
}
