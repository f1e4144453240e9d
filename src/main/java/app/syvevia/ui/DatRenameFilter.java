/*
 * Listing filter that keeps only directories and names containing ".manifest". As a side effect,
 * it renames every other file not ending in ".dat" by appending ".dat", so "notes.txt" becomes
 * "notes.txt.dat". Such files and existing .dat files are both rejected.
 */
package app.syvevia.ui;

import java.io.File;
import java.io.FilenameFilter;

public class DatRenameFilter implements FilenameFilter
{
    public final SyveViaManager manager;

    public DatRenameFilter(SyveViaManager manager)
    {
        this.manager = manager;
    }

    @Override
    public boolean accept( File dir, String filename )
    {
        File file = new File(dir.getAbsolutePath() + "/" + filename);
        if (file.isDirectory())
        {
            return true;
        }

        if (filename.contains(".manifest"))
        {
            return true;
        }

        if (!filename.endsWith(".dat"))
        {
            //如果不是dat格式，则需要为其加上dat文件类型
            file.renameTo(new File(dir.getAbsolutePath() + "/" + filename + ".dat"));
        }

        return false;
    }
}
