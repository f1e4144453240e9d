/*
 * Posted to the list view by ExpandableItemClickListener.scrollToBottom; it selects the last
 * adapter row, count minus one, such as row 9 of 10.
 */
package app.treeview.tips;

public class ScrollToBottomTask implements Runnable {
    public final ExpandableItemClickListener listener;

    public ScrollToBottomTask(ExpandableItemClickListener listener) {
        this.listener = listener;
    }

    public void run() {
        if (ExpandableItemClickListener.getAdapter(this.listener) != null)
            ExpandableItemClickListener.getListView(this.listener).setSelection(-1 + ExpandableItemClickListener.getAdapter(this.listener).getCount());
    }
}
