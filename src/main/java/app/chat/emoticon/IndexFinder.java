/*
 * Collects the start index of each non-overlapping occurrence of substr, left to right; "aaaa"
 * with "aa" gives 0 and 2.
 */
package app.chat.emoticon;

import java.util.ArrayList;

public class IndexFinder {

	public static ArrayList<Integer> findAllIndices(String str, String substr) {

        int i = 0;
		i = str.indexOf(substr, i);
		ArrayList<Integer> indices = new ArrayList<Integer>();

		while(-1 != i) {
			indices.add(i);
			i = str.indexOf(substr, i + substr.length());
		}

		return indices;
	}
}
