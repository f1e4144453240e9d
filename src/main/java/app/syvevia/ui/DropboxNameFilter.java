/*
 * Accepts a file when its name contains the keyword, matching case-sensitively: keyword "rep"
 * accepts "report.txt" but not "Report.txt".
 */
package app.syvevia.ui;

import java.io.File;
import java.io.FilenameFilter;

public class DropboxNameFilter implements FilenameFilter
{
    public final SearchTextWatcher owner;

    public final String keyword;

    public DropboxNameFilter(SearchTextWatcher owner, String keyword)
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
