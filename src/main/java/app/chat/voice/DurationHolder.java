/*
 * Mutable long wrapper; the no-argument constructor leaves value at 0.
 */
package app.chat.voice;

public class DurationHolder {
    public long value;

    public DurationHolder(long value) {
        this.value = value;
    }

    public DurationHolder() {
    }

    public long getValue() {
        return value;
    }
}
