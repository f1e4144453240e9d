/*
 * Plain data holder with public fields only. version starts at 5 and items at an empty Vector, so
 * items is non-null unless a caller replaces it. Every other field starts at its Java default.
 */
package app.trial.model;

import java.util.Vector;

public class ConfigSettings {

    public int id;

    public String path;

    public byte flags;

    public byte kind;

    public short port;

    public int timeout;

    public String host;

    public long start;

    public byte retry;

    public int batch;

    public String key;

    public long limit;

    public int max;

    public String region;

    public long stamp;

    public short height;

    public short retries;

    public byte mode;

    public byte state;

    public int count;

    public int width;

    public byte enabled;

    public byte version = 5;

    public Vector<CodeEntry> items = new Vector<>();
}
