package app.note.listeners;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import app.core.AppState;
import app.core.callback.LocalCrypto;

public class NoteFileSaver {
    /**
     * Writes the UTF-8 bytes encrypted with the current user id to notePath + ".tmp", then renames
     * it over notePath, so a failed write leaves the old note. Null content writes nothing, and IO
     * or security errors are swallowed, so callers get no failure signal.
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
            byte[] encrypted = localCrypto.encryptBytesWithId(data, userId);
            fos = new FileOutputStream(notePath + ".tmp");
            fos.write(encrypted);

            fos.flush();
            fos.close();
            new File(notePath + ".tmp").renameTo(new File(notePath));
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
