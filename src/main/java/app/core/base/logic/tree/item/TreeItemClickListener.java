package app.core.base.logic.tree.item;

import app.treeview.adapter.TreeViewAdapter;
import app.treeview.tips.ExpandableItemClickListener;

/**
 * The tips tree's row click listener: the same as ExpandableItemClickListener, under the name the
 * tips screen uses.
 */
public class TreeItemClickListener extends ExpandableItemClickListener {
	public TreeItemClickListener(TreeViewAdapter adapter) {
		super(adapter);
	}
}
