/*
 * Filename filter that accepts only names ending in ".s" and ignores the directory.
 */
package app.util;

import java.io.File;
import java.io.FilenameFilter;

public final class SFileFilterCopy implements FilenameFilter
{
@Override
public boolean accept(File dir, String name)
{
	if (!name.endsWith(".s"))
	{
		return false;
	}
	return true;
}
}
