/*
 * Remembers up to 100 recent from/to number pairs in one shared static list, newest first; for
 * example, 5 and 7 become the key "5_7".
 */
package app.util;

import java.util.LinkedList;

public class RecentKeyCache {
	public static LinkedList<String> recents = new LinkedList<>();

    public static boolean checkAndAddRecent(long fromNumber, long toNumber) {
		String key = fromNumber + "_" + toNumber;

		if(recents == null){
			recents = new LinkedList<>();
		}

		if(recents.contains(key)){
			return true;
		}else {
			recents.addFirst(key);
			// After the 101st key is added, the oldest one at the tail is dropped.
			if (recents.size()>100) {
				recents.removeLast();
			}
			return false;
		}
	}
}
