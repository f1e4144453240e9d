/*
 * Plain public-field data holder extending BaseRecord, with no methods or checks.
 */
package app.trial.model;

public class CallDetail extends BaseRecord {

    public byte kind;

    public long start;

    public long stop;

    public long duration;

    public long amount;

    public byte state;

    public long bytes;

    public long balance;

    /** The call's rate per minute. */
    public long rate;
}
