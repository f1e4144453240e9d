/*
 * Background task that copies the app's MSGCloud.db database to or from a file. The first argument
 * picks the direction and the second names the other file. The copy runs in copyFile through a
 * single FileChannel.transferTo. The result is the value returned by Log.d, not a status code, and
 * is null when the mode string matches neither branch.
 */
package app.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class DatabaseBackupTask extends AsyncTask<String, Void, Integer> {
    public Context context;

    public DatabaseBackupTask(Context c) {
        context = c;
    }

    @Override
    public Integer doInBackground(String... paths) {
        File restoreFile = context.getDatabasePath("MSGCloud.db");

        // Creates the databases directory when it is absent, so that a restore can write the
        // database file into it.
        String pathname = "/data/data/"
                + context.getApplicationContext().getPackageName() + "/databases";

        File file = new File(pathname);

        if (!file.exists()) {
            file.mkdirs();
        }

        // At least two arguments are required; with fewer, indexing paths[1] throws
        // ArrayIndexOutOfBoundsException.
        String sdCardDir = paths[0];
        //backup file
        String backupFile = paths[1];

        File dbFile = new File(backupFile);

        Integer result = null;

        if(sdCardDir.equals("backupDatabase")){
            try {
                // createNewFile returns false for an existing file, which is then overwritten
                // because FileOutputStream truncates its target.
                dbFile.createNewFile();
                copyFile(restoreFile,dbFile);

                Logger.debug("db backup", "success");
                // Log.d returns the number of bytes written to the log, so the success and failure
                // branches both yield an integer.
                result = Log.d("backup", "success");
            } catch (Exception e) {
                e.printStackTrace();
                Logger.debug("db backup", "fail");
                result = Log.d("backup", "fail");
            }
        }else if(sdCardDir.equals("restroeDatabase")){
            try {
                copyFile(dbFile,restoreFile);
                Logger.debug("db restore", "success");
                result = Log.d("restore", "success");
            } catch (Exception e) {
                e.printStackTrace();
                Logger.debug("db restore", "fail");
                result = Log.d("restore", "fail");
            }

        }

        return result;
    }

    public final void copyFile(File source,File target) throws IOException {
        // An IOException from the transfer is printed and rethrown. A failure to open either
        // file also reaches the caller.
        FileChannel src = new FileInputStream(source).getChannel();
        // Starts as null so the finally block closes only a channel that was actually opened.
        FileChannel dst = null;
        try {
            dst = new FileOutputStream(target).getChannel();
            src.transferTo(0, src.size(), dst);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }finally {
            if (src != null) {
                src.close();
            }
            if (dst != null) {
                dst.close();
            }
        }
    }
}
