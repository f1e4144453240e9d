/*
 * Plain data holder that adds a count, two times and a kind to BaseRecord.
 */
package app.trial.model;

public class SessionInfo extends BaseRecord {

    public int count;

    public long start;

    public long last;

    public byte kind;
}
