/*
 * A serializable record that holds a label together with an index and a count.
 */
package app.analytics;

import java.io.Serializable;

public class RecordItem implements Serializable {
    public static final long serialVersionUID = 1L;
    public String label;
    public int index;
    public int count;
}
