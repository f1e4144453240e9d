/*
 * File filter that accepts directories only; collectDocuments uses it to find the subfolders it
 * descends into.
 */
package app.syvevia.ui;

import java.io.File;
import java.io.FileFilter;

public class DirectoryFilter implements FileFilter
{
    public final SyveViaManager manager;

    public DirectoryFilter(SyveViaManager manager)
    {
        this.manager = manager;
    }

    @Override
    public boolean accept( File file )
    {
        return file.isDirectory();
    }
}
