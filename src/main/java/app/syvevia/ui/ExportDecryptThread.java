/*
 * Background job that decrypts every selected document into the activity's current directory,
 * under a name made unique against the existing names. Each document's key is stored
 * Base64-encoded in its data. The job sets the activity's pending and request counters first, so
 * that SyveViaHandler can tell on each message 3 when the last file is done, then close the dialog
 * and finish.
 */
package app.syvevia.ui;

import android.util.Base64;

import java.util.ArrayList;

import app.core.callback.LocalCrypto;
import app.crypto.FileCipher;

import ws.cysano.im.model.private_doc.SyveViaData;
import ws.cysano.im.ui.private_document.SyveViaFolderActivity;

public class ExportDecryptThread extends Thread {
    public final SyveViaFolderActivity activity;

    public ExportDecryptThread(SyveViaFolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        FileCipher cipher = null;
        LocalCrypto localCrypto = new LocalCrypto();

        final ArrayList<String> namelist = new ArrayList<String>();
        for (final SyveViaData data : SyveViaFolderActivity.getSelectedDocs(activity)) {
            namelist.add(data.filePath);
        }
        // Pending is set to the selection size and request reset to 0 before any message is
        // posted; e.g. with 3 files, the third post finds request equal to 3.
        SyveViaFolderActivity.setPendingCount(activity, SyveViaFolderActivity.getSelectedDocs(activity).size());
        SyveViaFolderActivity.setRequestCount(activity, 0);
        for (SyveViaData data : SyveViaFolderActivity.getSelectedDocs(activity)) {
            final String uniqueName = SyveViaUtils.uniqueName(data.name, SyveViaFolderActivity.getFileNames(activity));
            String filePath = SyveViaFolderActivity.getCurrentDir(activity).getAbsolutePath() + "/" + uniqueName;
            final byte[] aesKey = Base64.decode(data.aesKey, Base64.NO_WRAP);

            cipher = new FileCipher(aesKey);
            // Every file bumps the count and posts code 3, whether or not its decrypt
            // succeeded.
            cipher.decryptFile(data.filePath, filePath);
            SyveViaFolderActivity.incrementRequestCount(activity);
            SyveViaFolderActivity.getHandler(activity).obtainMessage(3).sendToTarget();
        }
    }
}
