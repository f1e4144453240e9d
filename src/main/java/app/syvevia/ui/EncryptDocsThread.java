/*
 * Background job that copies each selected document into the activity's current folder and writes
 * a fresh encrypted manifest beside it. It then posts message 6 so the handler closes the progress
 * dialog, reloads and finishes. Each copy is named from the current time in milliseconds with a
 * .dat suffix. The manifest carries the display name, made unique against the folder's existing
 * names.
 */
package app.syvevia.ui;

import java.io.File;
import java.io.IOException;

import app.core.AppState;
import app.util.FileUtils;

import ws.cysano.im.model.private_doc.SyveViaData;
import ws.cysano.im.ui.private_document.SyveViaFolderActivity;

public class EncryptDocsThread extends Thread {
    public final SyveViaFolderActivity activity;

    public EncryptDocsThread(SyveViaFolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        for (SyveViaData pDoc : SyveViaFolderActivity.getSelectedDocs(activity)) {
            SyveViaData syveVia = pDoc;
            String uniqueName = SyveViaUtils.uniqueName(syveVia.name, SyveViaFolderActivity.getFileNames(activity));
            String tempFileName = System.currentTimeMillis() + "";

            String newPath = SyveViaFolderActivity.getCurrentPath(activity) + "/" + tempFileName;
            String fromPath = syveVia.filePath;

            // Strips the suffix, e.g. /dir/abc.dat becomes /dir/abc, and the copy is read from
            // that path.
            if (fromPath.endsWith(".dat")) {
                fromPath = fromPath.substring(0, fromPath.length() - 4);
            }

            try {
                FileUtils.copyFile(new File(fromPath), new File(newPath + ".dat"));
                if (!uniqueName.equals(syveVia.name)) {
                    syveVia.name = uniqueName;
                }

                new SyveViaManifestWriter(AppState.getInstance().getContext(), newPath + ".dat").saveManifest(syveVia);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        SyveViaFolderActivity.getHandler(activity).obtainMessage(6).sendToTarget();
    }
}
