/*
 * A sortable, serializable holder that sorts in descending sortKey order. sortKey must be non-null
 * on both compared entries.
 */
package app.core.call;

import java.io.Serializable;

public class SortableEntry implements Comparable<SortableEntry>, Serializable {
    public static final long serialVersionUID = 4515605490632371479L;

    public String sortKey;
    public Object payload;
    public int flags;
    public int index;

    @Override
    public int compareTo(SortableEntry o) {
        return o.sortKey.compareTo(sortKey);
    }
}
