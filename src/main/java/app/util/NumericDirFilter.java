/*
 * Accepts only entries whose names parse as an int above zero and that are directories; "0", "-3"
 * and "abc" are rejected, and parse failures are printed.
 */
package app.util;

import java.io.File;
import java.io.FilenameFilter;

public final class NumericDirFilter implements FilenameFilter {
	/**
	 * accepts names that are positive numbers.
	 */
	@Override
	public boolean accept(File dir, String filename) {
		try {
			int id = Integer.parseInt(filename);
			return id > 0 && new File(dir, filename).isDirectory();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
