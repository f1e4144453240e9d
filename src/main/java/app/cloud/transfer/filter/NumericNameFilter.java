/*
 * Accepts names that parse as a positive int, so "0", "-3", "12a" and values beyond int range are
 * rejected; the directory is ignored.
 */
package app.cloud.transfer.filter;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 数字字符串文件名筛选
 */
public class NumericNameFilter implements FilenameFilter {

	public final RestoreOwner owner;
	
	public NumericNameFilter(final RestoreOwner owner) {
		this.owner = owner;
	}

	@Override
	public boolean accept(final File dir, final String name) {
		try {
			int num = Integer.parseInt(name);
			return num > 0;
		} catch (Exception e) {
            e.printStackTrace();
        }
        return false;
	}

}
