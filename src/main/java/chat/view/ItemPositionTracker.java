/*
 * Tracks a signed distance for each message id in the static itemHeights map and marks a message
 * read once a scroll carries it past that distance. shiftItems moves every entry by each scroll
 * distance. An entry that reaches or crosses zero in the matching direction calls
 * activity.markMessageRead and is removed, so activity must be set first. The map and viewHeight
 * are static and shared by any instance, and the ConcurrentHashMap lets entries be removed while
 * it is being iterated.
 */
package chat.view;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

public class ItemPositionTracker {
    public ChatListViewActivity activity;
    public static ItemPositionTracker instance;

    public static synchronized ItemPositionTracker getInstance() {
        if (instance == null) {
            instance = new ItemPositionTracker();
        }
        return instance;
    }

    //移动的距离
    public void shiftItems(float distance) {
        Log.i("ChatItemPositionInScreen", "map size = " + itemHeights.size());
        //判断map里的item并改变state
        for (Map.Entry<Long, Integer> entry : itemHeights.entrySet()) {
            long itemId = entry.getKey();
            int itemHeight = entry.getValue();
            // A distance of 0 leaves the loop without changes. Entries with value 0 are never
            // touched.
            if (distance < 0) {
                // 由上出增加数字
                if (itemHeight < 0) {
                    // With negative values, a scroll of at least their size is a crossing. For
                    // example, -50 with distance -30 becomes -20, and a second -30 marks the
                    // message read.
                    if (Math.abs(itemHeight) <= Math.abs(distance)) {
                        Log.i("ChatItemPositionInScreen", "up ---> down =  " + "moveDistance = " + distance + " , itemHeight =" + itemHeight);
                        activity.markMessageRead(itemId);
                        removeItem(itemId);
                    } else {
                        // The cast truncates the fractional part of the distance.
                        itemHeights.put(itemId, itemHeight + (int) Math.abs(distance));
                    }
                }
                else if (itemHeight > 0) {
                    // A positive entry grows only while the shift fits in the space left below it.
                    // For example, viewHeight 1000 with entry 900 and distance -150 leaves the
                    // entry unchanged.
                    int viewBottomHeight = viewHeight - itemHeight;
                    if (Math.abs(distance) <= viewBottomHeight) {
                        itemHeights.put(itemId, itemHeight + (int) Math.abs(distance));
                    }
                }
            } else if (distance > 0) {
                //由下至上，减少数字
                if (itemHeight > 0) {
                    // With positive values, a distance at least as large as the entry is a
                    // crossing. For example, 40 with distance 40 is marked read.
                    if (itemHeight <= distance) {
                        Log.i("ChatItemPositionInScreen", "down ---> up =  " + "moveDistance = " + distance + " , itemHeight =" + itemHeight);
                        activity.markMessageRead(itemId);
                        removeItem(itemId);
                    } else {
                        itemHeights.put(itemId, itemHeight - (int) Math.abs(distance));
                    }
                } else if (itemHeight < 0) {
                    // Negative entries move further from zero without limit.
                    itemHeights.put(itemId, itemHeight - (int) Math.abs(distance));
                }
            } else
                break;
        }
    }

    public static int viewHeight = 0;
    public static ConcurrentHashMap<Long, Integer> itemHeights = new ConcurrentHashMap<Long, Integer>();

    public final void removeItem(long itemId) {
        itemHeights.remove(itemId);
    }
}
