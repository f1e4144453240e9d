package app.syvevia.ui;

import java.io.File;
import java.io.FileFilter;

/**
 * Keeps only subdirectories; the manager reference is held but never consulted.
 */
public class DirectoryFilter implements FileFilter
{
    public final SyveViaManager m;

    public DirectoryFilter(SyveViaManager m)
    {
        this.m = m;
    }

    @Override
    public boolean accept( File file )
    {
        return file.isDirectory();
    }
}
