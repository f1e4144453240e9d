package app.core.base.logic.tree.item;

import app.treeview.tips.TreeItem;

/**
 * The tips tree's row: the same as TreeItem, under the name the tips screen uses.
 */
public class TreeElement extends TreeItem {
	public TreeElement(String text, int groupId, int depth, int parentId, boolean children, boolean isExpanded,
			boolean clickable, int actionType) {
		super(text, groupId, depth, parentId, children, isExpanded, clickable, actionType);
	}
}
