package app.trial.model;

/**
 * Like CallRecord, but with startTime3/endTime3 and code3 as its extra pair.
 */
public class ExtendedRecord extends TimedRecord {

    public byte flag5;

    public long total;

    public long elapsed;

    public short state;

    public long startTime3;

    public long endTime3;

    public short code3;

    // The invite of a private-number call: its stream and the voice and SMS session ids.
    public long streamId;

    public long voiceCount;

    public long smsCount;
}
