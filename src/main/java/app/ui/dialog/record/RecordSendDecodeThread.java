/*
 * Background thread that decrypts the activity's selected record into its temporary path when that
 * file does not exist yet, then posts code 5 to the activity's handler. The selected record is
 * fetched again for each use, so it must not be cleared while the thread runs.
 */
package app.ui.dialog.record;

import android.os.Message;
import android.util.Base64;

import java.io.File;

import app.crypto.FileCipher;

import ws.cysano.im.ui.record.RecordSendActivity;

public class RecordSendDecodeThread extends Thread {
    public final RecordSendActivity activity;

    public RecordSendDecodeThread(RecordSendActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        File tmpFile = new File(RecordSendActivity.getSelectedRecord(activity).tempPath);
        // An existing temporary file is reused as it is, and decryption is skipped.
        if (!tmpFile.exists()) {
            byte[] key = Base64.decode(RecordSendActivity.getSelectedRecord(activity).key, Base64.NO_WRAP); // Decode the stored base64 key

            FileCipher fc = new FileCipher(key); // Cipher based on the key
            fc.decryptFile(RecordSendActivity.getSelectedRecord(activity).filePath, RecordSendActivity.getSelectedRecord(activity).tempPath); // Decrypt into the tmp file
        }

        // Posted only after decryptFile returns, or at once when the temporary file was already
        // there.
        Message msg = RecordSendActivity.getHandler(activity).obtainMessage();
        msg.what = 5;
        RecordSendActivity.getHandler(activity).sendMessage(msg);
    }
}
