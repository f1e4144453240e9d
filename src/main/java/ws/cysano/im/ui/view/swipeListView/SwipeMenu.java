package ws.cysano.im.ui.view.swipeListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The items a SwipeMenuCreator puts behind one row, in order; the index of an item is the one
 * OnMenuItemClickListener reports.
 */
public class SwipeMenu {
	public final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		menuItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return menuItems;
	}
}
