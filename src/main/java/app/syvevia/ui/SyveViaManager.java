/*
 * Lists and searches encrypted documents under one root folder. Each document is a manifest file
 * beside its data file. readDocument decrypts a manifest into SyveViaData, while folders become
 * entries of type "folder". listRootDocuments reads a single level. searchDocuments stores the
 * search key in filterKey and walks the tree recursively, skipping the user's temp folder.
 */
package app.syvevia.ui;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import app.core.AppState;
import app.model.net.AppPaths;
import app.util.DateFormats;
import app.util.FileUtils;

import ws.cysano.im.model.private_doc.SyveViaData;
import ws.cysano.sentry.R;

public class SyveViaManager
{
    /**
     * Static, so every new manager rewrites it for the current user id, and all instances read the
     * latest value.
     */
    public static String tempDir;
    public Context context;
    public String rootPath;
    /**
     * Read by matchesFilter through DocumentNameFilter; only searchDocuments sets it, so it must
     * run before any filtered listing.
     */
    public String filterKey;

    public SyveViaManager(Context context, String rootPath)
    {
        this.context = context;
        this.rootPath = rootPath;
        // For user 42 this is syveViaRoot + "42/temp".
        tempDir = AppPaths.syveViaRoot + String.valueOf(AppState.getInstance().getUserId()) + "/temp";
    }

    public void createRoot()
    {
        File root = new File(rootPath);
        if (!root.exists())
        {
            // File.mkdir creates only the last segment; if the parent is missing, nothing is
            // created.
            root.mkdir();
        }
    }

    public void clearRoot()
    {
        FileUtils.deleteRecursively(new File(rootPath));
    }

    public final boolean matchesFilter( File file, String filename )
    {
        // Folders match on their own name and manifests on their decrypted document name; any
        // other file never matches. With filterKey "rep", folder "reports" matches, and so does a
        // manifest whose plist name is "Q1 report.pdf".
        File f = new File(file.getAbsolutePath() + "/" + filename);
        if (f.isDirectory())
        {
            //文件夹,判断文件夹的名字是否有符合项
            return filename.contains(filterKey);
        }
        else
        {
            if (filename.contains(".manifest"))
            {
                SyveViaData data = SyveViaUtils.readDocument(f);
                if (data != null && data.name.contains(filterKey))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public final ArrayList<SyveViaData> collectDocuments(File root)
    {
        ArrayList<SyveViaData> rv = new ArrayList<SyveViaData>(); 
        // Matching manifests and folders are added first; then every subfolder is entered whether
        // or not its name matched.
        rv.addAll(documentsFrom(root.listFiles(new DocumentNameFilter(this))));
        File[] subdir = root.listFiles(new DirectoryFilter(this));
        for (File d : subdir != null ? subdir : new File[0])
        {
            // Only the folder whose absolute path equals tempDir is skipped, together with
            // everything below it.
            if (!d.getAbsolutePath().equals(tempDir))
            {
                rv.addAll(collectDocuments(d));
            }
        }
        return rv;
    }
    
    /**
     * 查询文档
     */
    public ArrayList<SyveViaData> searchDocuments( String search )
    {
        //遍历该目录，将其中的目录和文件都封装为PrivateDocData对象
        File base = new File(rootPath);
        filterKey = search;
        return collectDocuments(base);
    }

    /**
     * 获取该目录下的文档和文件夹
     */
    public ArrayList<SyveViaData> listRootDocuments()
    {
        //遍历该目录，将其中的目录和文件都封装为PrivateDocData对象
        File base = new File(rootPath);
        ArrayList<SyveViaData> docList = null;
        // A root that is missing or is a plain file gives an empty list, never null.
        if (base.isDirectory())
        {
            // DatRenameFilter keeps folders and manifests, and renames stray non-.dat files on
            // disk as it goes.
            File[] files = base.listFiles(new DatRenameFilter(this));
            docList = documentsFrom(files);
        }
        else
        {
            docList = new ArrayList<SyveViaData>();
        }
        return docList;
    }

    public final ArrayList<SyveViaData> documentsFrom(File[] files)
    {
        ArrayList<SyveViaData> docList = new ArrayList<SyveViaData>();

        if (files != null)
        {
            for (File f : files)
            {
                //将文件夹也封装为PrivateDocData对象
                if (!f.isDirectory())
                {
                    // Non-folder entries are read as manifests. A document is kept only when
                    // decryption and parsing succeed and its data file at filePath exists.
                    SyveViaData doc = SyveViaUtils.readDocument(f);
                    if (doc != null)
                    {
                        String path = doc.filePath;
                        if ( null != path && new File(path).exists())
                        {
                            docList.add(doc);
                        }
                    }
                    continue;
                }

                SyveViaData data = new SyveViaData();
                // String.replace swaps the "temp" segment, so ".../42/temp" becomes ".../42/My
                // Document".
                String folder = tempDir.replace("temp", "My Document");

                data.filePath = f.getAbsolutePath();
                data.type = "folder";
                data.createTime = DateFormats.formatDateTime(new Date(f.lastModified()));
                // Both comparisons ignore case; the temp folder is left out of the list.
                if (data.filePath.equalsIgnoreCase(tempDir))//不显示temp目录
                {

                }
                else if (data.filePath.equalsIgnoreCase(folder))
                {
                    //My Document
                    data.name = context.getString(R.string.syvevia_my_folder);
                    // Inserted at index 0 with a localized name, so My Document heads the list
                    // whatever order listFiles returns.
                    docList.add(0, data);
                }
                else
                {
                    data.name = f.getName();
                    docList.add(data);
                }

            }
        }

        return docList;
    }

}
