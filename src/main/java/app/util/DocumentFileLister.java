package app.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import app.model.net.AppPaths;

/**
 * Walks the document directory tree and produces the flat list of document file
 * names.
 */
public class DocumentFileLister {

    /**
     * get document list
     *
     * @return document file name list
     */
    public static ArrayList<String> listDocumentNames() {
        ArrayList<String> documents = new ArrayList<>();
        File rootFile = new File(AppPaths.rootPath);

        if (rootFile.exists()) {
            // listFiles returns null on an I/O error, which the null check turns into an empty
            // result.
            File[] ids = rootFile.listFiles(numericDirFilter());
            if (ids != null && ids.length > 0) {
                for (File id : ids) {
                    File documentDir = new File(id.getAbsolutePath());
                    collectFiles(documentDir, documents);
                }
            }
        }
        return documents;
    }

    public static FilenameFilter numericDirFilter() {
        return new NumericDirFilter();
    }

    /**
     * recursive search file
     */
    public static List<String> collectFiles(File documentFile, List<String> files) {
        if (!documentFile.exists()) {
            return files;
        }

        if (documentFile.isDirectory()) {
            // Removes every occurrence of rootPath, then checks element 1 of the split. For
            // example, a rootPath of "/r/" and a directory of "/r/12/temp" leave "12/temp", whose
            // element 1 is "temp", so that whole subtree is skipped.
            String path = documentFile.getAbsolutePath().replace(AppPaths.rootPath, "");

            if (!"".equals(path)) {
                String[] tempPath = path.split(File.separator);

                if (tempPath.length > 1) {
                    if (tempPath[1].equals("temp")) {
                        return files;
                    }
                }
            }
        }

        File[] fileList = documentFile.listFiles();
        if (fileList == null) {
            return files;
        }

        for (File file : fileList) {
            if (file.isDirectory()) {
                collectFiles(file, files);
            } else {
                Logger.info("DocumentUtil", file.getAbsolutePath());
                files.add(ImagePathUtil.toDocumentPath(file.getAbsolutePath()));
            }
        }

        return files;
    }

}
