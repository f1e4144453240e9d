/*
 * Imports the selected Dropbox document into the user's local "My Document" root, off the main
 * thread. It marks one pending step and gathers the existing root names so the import gets a
 * unique name. It then writes a manifest file named by the current milliseconds, refreshes the
 * names from the sdcard list, advances the pending counter and posts what 3 so DropboxHandler can
 * close progress. A failed manifest write is only printed, so the counter still advances and 3 is
 * still sent.
 */
package app.syvevia.ui;

import java.io.IOException;
import java.util.ArrayList;

import app.core.callback.LocalCrypto;
import ws.cysano.im.model.private_doc.SyveViaData;
import ws.cysano.im.ui.private_document.DropboxListActivity;

public class DropboxLoadThread extends Thread {


    public final DropboxListActivity activity;

    public DropboxLoadThread(DropboxListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LocalCrypto crypto = new LocalCrypto();

        ArrayList<String> list = new ArrayList<String>();
        list.add(DropboxListActivity.getSelectedDoc(activity).filePath);

        DropboxListActivity.setFolderLevel(activity, 1);

        // A root of "/r" gives "/r/My Document/", and at time 123456 the manifest is "/r/My
        // Document/123456.dat".
        String rootPath = DropboxListActivity.getRootPath() + "/My Document/";
        SyveViaManager pdm = new SyveViaManager(activity, rootPath);
        ArrayList<SyveViaData> allData = pdm.listRootDocuments();

        DropboxListActivity.updateNamesFromOuter(activity, allData);

        String defaultName = DropboxListActivity.getSelectedDoc(activity).name;
        String reName = SyveViaUtils.uniqueName(defaultName,
                DropboxListActivity.getFolderNames(activity));

        String ext = String.valueOf(System.currentTimeMillis());
        SyveViaManifestWriter manifest = new SyveViaManifestWriter(activity, rootPath + ext + ".dat");
        try {
            manifest.saveLocal(DropboxListActivity.getSelectedDoc(activity).filePath,
                    reName, DropboxListActivity.getUserId(activity));
        } catch (IOException e) {
            e.printStackTrace();
        }

        DropboxListActivity.updateNamesFromOuter(activity, DropboxListActivity.getSdcardDocs(activity));
        DropboxListActivity.nextPendingCounter(activity);

        // 3: import step finished
        DropboxListActivity.getUpdateHandler(activity).
                obtainMessage(3).sendToTarget();
    }

}
