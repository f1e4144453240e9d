package ws.cysano.im.ui.view.swipeListView;

/**
 * Fills the swipe menu of a list row with its items.
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
