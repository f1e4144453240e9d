/*
 * Plain data holder that adds public fields to the start and end times of TimedRecord.
 */
package app.trial.model;

public class CallRecord extends TimedRecord {

    public byte flag3;

    public long total;

    public long elapsed;

    public int count;

    public long startTime2;

    public long endTime2;

    public short code2;
}
