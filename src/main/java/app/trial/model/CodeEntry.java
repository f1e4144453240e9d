/*
 * Plain data holder of a time, code, text, level, source and flags.
 */
package app.trial.model;

public class CodeEntry {

    public long time;

    public int code;

    public String text;

    public int level;

    public String source;

    public short flags;
}
