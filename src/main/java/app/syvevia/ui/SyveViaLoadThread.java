/*
 * Imports the selected document into the user's local "My Document" root on a worker thread. It
 * sets the doc count to 1 and gathers existing names so the import gets a unique one. It then
 * writes a manifest named by the current milliseconds plus ".dat", refreshes names from the local
 * list, advances the op count and posts 3 to SyveViaHandler2. A failed manifest write is only
 * printed; the counter still advances and 3 is still posted, so progress still closes.
 */
package app.syvevia.ui;

import java.io.IOException;
import java.util.ArrayList;

import app.core.callback.LocalCrypto;
import ws.cysano.im.model.private_doc.SyveViaData;
import ws.cysano.im.ui.private_document.PrivateDocumentActivity;

public class SyveViaLoadThread extends Thread {

    public final PrivateDocumentActivity activity;

    public SyveViaLoadThread(PrivateDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LocalCrypto crypto = new LocalCrypto();
        ArrayList<String> list = new ArrayList<String>();
        list.add(PrivateDocumentActivity.getSelectedData(activity).filePath);

        PrivateDocumentActivity.setDocCount(activity, 1);

        String rootPath = PrivateDocumentActivity.getUserRootPath() + "/My Document/";
        SyveViaManager pdm = new SyveViaManager(activity, rootPath);
        ArrayList<SyveViaData> allData = pdm.listRootDocuments();

        PrivateDocumentActivity.collectNames(activity, allData);



        String defaultName = PrivateDocumentActivity.getSelectedData(activity).name;
        // uniqueName is given the collected folder names, so collectNames has to run before it.
        String reName = SyveViaUtils.uniqueName(defaultName, PrivateDocumentActivity.getFolderNames(activity));

        String ext = String.valueOf(System.currentTimeMillis());
        SyveViaManifestWriter manifest = new SyveViaManifestWriter(activity, rootPath + ext + ".dat");
        try {
            manifest.saveLocal(PrivateDocumentActivity.getSelectedData(activity).filePath, reName, PrivateDocumentActivity.getUserId(activity));
        } catch (IOException e) {
            e.printStackTrace();
        }

        PrivateDocumentActivity.collectNames(activity, PrivateDocumentActivity.getLocalDocList(activity));
        PrivateDocumentActivity.nextOpCount(activity);

        // 3: import step finished
        PrivateDocumentActivity.getHandler(activity).
                obtainMessage(3).sendToTarget();
    }

}
