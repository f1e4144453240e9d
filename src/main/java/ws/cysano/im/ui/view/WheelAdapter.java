package ws.cysano.im.ui.view;

/**
 * The items a WheelView shows, by index.
 */
public interface WheelAdapter {
	/** The text of an item, or null for an index outside 0..count-1. */
	String getItem(int index);

	int getItemsCount();

	/** The longest item text, in characters; the wheel sizes its width from it. */
	int getMaximumLength();
}
