/*
 * Filename filter that defers to SyveViaManager.matchesFilter, so the manager's filterKey must be
 * set first, as searchDocuments does before listing.
 */
package app.syvevia.ui;

import java.io.File;
import java.io.FilenameFilter;

public class DocumentNameFilter implements FilenameFilter
{
    public final SyveViaManager manager;

    public DocumentNameFilter(SyveViaManager manager)
    {
        this.manager = manager;
    }

    @Override
    public boolean accept( File dir, String filename )
    {
        return manager.matchesFilter(dir, filename);
    }
}
