/*
 * Handles taps on a flat list that shows a tree. Leaf items may navigate, and parent items toggle
 * expansion by editing the adapter's visible list in place and then notifying it. Collapsing
 * removes the run of following rows whose group id is greater than the tapped item's. Expanding
 * inserts, right after the tapped row, each item from the full list whose parent id equals the
 * tapped item's depth. setListView must be called for scrollToBottom to do anything.
 */
package app.treeview.tips;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import app.countrycode.Navigator;
import app.treeview.adapter.TreeViewAdapter;
import app.util.StringUtil;

public class ExpandableItemClickListener implements AdapterView.OnItemClickListener {
    public ListView listView;
    public TreeViewAdapter adapter;

    public ExpandableItemClickListener(TreeViewAdapter aAdapter) {
        adapter = aAdapter;
    }

    /**
     * ScrollToBottomTask reads the adapter and list view through these static accessors.
     */
    public static TreeViewAdapter getAdapter(ExpandableItemClickListener listener) {
        return listener.adapter;
    }

    public static ListView getListView(ExpandableItemClickListener listener) {
        return listener.listView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        TreeItem selected = (TreeItem) adapter.getItem(position);
        ArrayList<TreeItem> toAdapter = adapter.getItems();
        ArrayList<TreeItem> fromAdapter = adapter.getFullItems();
        String searchKey = adapter.getKeyword();
        // Navigator receives an empty string whenever StringUtil reports the keyword empty.
        if (StringUtil.isEmpty(searchKey)) {
            searchKey = "";
        }

        // no children: open the target if the item is actionable
        if (selected.hasChildren() == false) {
            if (selected.isActionable() == true) {
                //do redirection here
                new Navigator().navigateTo(adapter.getContext(), selected.getActionType(), searchKey);
            }
            return;
        }

        // if the item is expanded
        if (selected.isExpanded()) {
            selected.setExpanded(false);
            ArrayList<TreeItem> itemsToRemove = new ArrayList<TreeItem>();
            int nextPosition = position + 1;
            // remove all child item even non-level
            while ((nextPosition < toAdapter.size()) && (selected.getGroupId() < toAdapter.get(nextPosition).getGroupId())) {
                itemsToRemove.add(toAdapter.get(nextPosition));
                nextPosition++;
            }
            toAdapter.removeAll(itemsToRemove);

            // refresh data
            adapter.notifyDataSetChanged();

        } else {
            // if it doesn't expand
            selected.setExpanded(true);
            // insert into array by item order
            int insertIndex = 1;
            for (TreeItem item : fromAdapter) {
                // Children are matched by comparing parentId against depth, not group id. Each
                // inserted child is reset to collapsed, so its own children stay hidden until it
                // is tapped.
                if (item.getParentId() == selected.getDepth()) {
                    item.setExpanded(false);
                    toAdapter.add((position + insertIndex), item);
                    insertIndex++;
                }
            }
            // refresh data
            adapter.notifyDataSetChanged();

            // update the listview
            if (position + 1 == toAdapter.size() - 1) {
                scrollToBottom();
            }
        }
    }

    public void setListView(ListView view) {
        this.listView = view;
    }

    public final void scrollToBottom() {
        if (listView != null) {
            listView.post(new ScrollToBottomTask(this));
        }
    }

}
