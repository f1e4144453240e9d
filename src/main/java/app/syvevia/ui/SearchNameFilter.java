/*
 * Accepts a file whose name contains the keyword, case-sensitively. DocumentSearchWatcher passes a
 * trimmed, non-empty keyword, so "doc" matches "mydoc.pdf" but not "Doc.pdf".
 */
package app.syvevia.ui;

import java.io.File;
import java.io.FilenameFilter;

public class SearchNameFilter implements FilenameFilter
{
    public final DocumentSearchWatcher owner;

    public final String keyword;

    public SearchNameFilter(DocumentSearchWatcher owner, String keyword)
    {
        this.owner = owner;
        this.keyword = keyword;
    }

    @Override
    public boolean accept(File file, String filename)
    {
        return filename.contains(keyword);
    }
}
