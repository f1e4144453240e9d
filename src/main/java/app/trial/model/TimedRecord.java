/*
 * Base class that adds flag2 and start and end times to BaseRecord for the records built on it.
 */
package app.trial.model;

public class TimedRecord extends BaseRecord {

    public byte flag2;

    public long startTime;

    public long endTime;
}
