/*
 * Background thread that gives the record at a given list position a decrypted temporary copy,
 * then notifies the list screen's handler with code 3 and the position in arg1. Decryption runs
 * only when the temporary file is missing, so a later run reuses the existing copy.
 */
package app.ui.dialog.record;

import android.os.Message;
import android.util.Base64;

import java.io.File;

import app.crypto.FileCipher;

import ws.cysano.im.model.record.RecordData;
import ws.cysano.im.ui.record.RecordListActivity;

public class RecordListDecodeThread extends Thread {
    public final RecordListActivity activity;
    public final int position;

    public RecordListDecodeThread(RecordListActivity activity, int position)
    {
        this.activity = activity;
        this.position = position;
    }

    public void run()
    {
        // The position is read from the live list on this thread, so a list changed since
        // construction can yield another record or an out-of-range index.
        RecordData record = RecordListActivity.getRecords(activity).get(position);
        File tmpFile = new File(record.tempPath);
        if (!tmpFile.exists()) // If tmp file not exists yet
        {
            byte[] key = Base64.decode(record.key, Base64.NO_WRAP); // Decode the stored base64 key
            FileCipher fc = new FileCipher(key); // Cipher based on the key
            fc.decryptFile(record.filePath, record.tempPath); // Decrypt into the tmp file
        }

        // The message is sent only after decryptFile returns, or at once when decryption was
        // skipped.
        Message msg = RecordListActivity.getHandler(activity).obtainMessage();
        msg.what = 3;
        msg.arg1 = this.position;
        RecordListActivity.getHandler(activity).sendMessage(msg);
    }
}
