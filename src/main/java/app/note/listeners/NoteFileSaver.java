package app.note.listeners;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import app.core.AppState;
import app.core.callback.LocalCrypto;

public class NoteFileSaver {
    /**
     * Writes the UTF-8 bytes encrypted with the current user id, overwriting notePath. Null
     * content writes nothing, and IO or security errors are swallowed, so callers get no failure
     * signal.
     */
    public static void saveEncryptedNote(String contents, String notePath) {
        if (contents == null) {
            return;
        }

        LocalCrypto localCrypto = new LocalCrypto();
        int userId = AppState.getInstance().getUserId();
        FileOutputStream fos = null;

        byte[] data;
        try {
            data = contents.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return;
        }

        try {
            fos = new FileOutputStream(notePath);
            fos.write(localCrypto.encryptBytesWithId(data, userId));

            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            // ignored
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
