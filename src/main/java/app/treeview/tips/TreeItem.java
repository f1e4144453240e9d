/*
 * Node of the tips tree shown as flat rows. Group id, depth and parent id drive how
 * ExpandableItemClickListener collapses and expands rows, while the expandable flag and action
 * type decide navigation for leaves.
 */
package app.treeview.tips;

public class TreeItem {
    public String title;
    public int groupId;
    public int depth;
    public int parentId;
    public boolean hasChildren;
    public boolean expanded;
    /**
     * isActionable reports this field, and the constructor sets it from its clickable argument.
     */
    public boolean expandable = false;
    /**
     * The value stays -1 when the item is built with the no-argument constructor.
     */
    public int actionType = -1;

    /**
     * clickable is a boxed Boolean that is unboxed on assignment, so passing null throws a
     * NullPointerException.
     */
    public TreeItem(String text, int groupId, int depth, int parentId, boolean children, boolean isExpanded, Boolean clickable, int actionType) {
        this.title = text;
        this.groupId = groupId;
        this.depth = depth;
        this.parentId = parentId;
        this.hasChildren = children;
        this.expanded = isExpanded;
        this.expandable = clickable;
        this.actionType = actionType;

    }

    public TreeItem() {
    }

    public String getTitle() {
        return title;
    }

    public boolean hasChildren() {
        return hasChildren;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getDepth() {
        return depth;
    }

    public int getParentId() {
        return parentId;
    }

    public boolean isActionable() {
        return expandable;
    }

    public int getActionType() {
        return actionType;
    }


}
