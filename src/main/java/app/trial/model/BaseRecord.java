/*
 * Common base holding id, time, flag and code for the record classes that extend it.
 */
package app.trial.model;

public class BaseRecord {

    public int id;

    public long time;

    public byte flag;

    public short code;
}
