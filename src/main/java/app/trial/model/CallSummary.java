/*
 * Plain data holder of a type byte and two long times.
 */
package app.trial.model;

public class CallSummary {
    public byte type;

    public long firstTime;

    public long lastTime;
}
