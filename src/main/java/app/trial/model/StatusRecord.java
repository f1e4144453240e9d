/*
 * Plain data holder that adds start, stop, status and reason to BaseRecord.
 */
package app.trial.model;

public class StatusRecord extends BaseRecord {

    public long start;

    public long stop;

    public int status;

    public int reason;
}
