/*
 * Appends timestamped lines to a log file on external storage, one file per day. The constructor
 * opens the file, and the writer and ready flag are static, so they are shared by every instance.
 * The static log method writes through that writer and does nothing while it is null. close
 * releases the writer so that a later constructor can open the file again.
 */
package app.util;

import android.os.Environment;

import app.model.net.AppPaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogger
{

    public static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static OutputStreamWriter writer = null;
    public static boolean ready = false;
    public String logFile = null;

    public FileLogger()
    {
        // Once a file is open, a new instance returns here at once, and its logFile stays null.
        if (ready) {
            return;
        }

        boolean can = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (!can) {
            ready = false;
            return;
        }

        can = ensureDir(AppPaths.logDir);

        if (!can) {
            ready = false;
            return;
        }

        // logDir is joined directly to the day name, so it must end with a separator for the file
        // to land inside it.
        String name = dayFormat.format(new Date());
        name = name + ".log";
        logFile = AppPaths.logDir + name;

        can = openFile(logFile);

        if (!can) {
            ready = false;
            return;
        }
        ready = true;
    }

    public final boolean ensureDir(String dir)
    {	
    	File cacheFile = new File(dir);
    	// Returns true if the directory already exists; otherwise returns whether mkdirs
    	// succeeded.
    	if (!cacheFile.isDirectory()) {
    		return cacheFile.mkdirs();
    	}
    	
    	return true;
    }

    public final boolean openFile(String name)
    {
        try {
            // Append mode keeps the earlier entries in the same day's file.
            FileOutputStream out = new FileOutputStream(name, true);
            writer = new OutputStreamWriter(out);
            return true;
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        writer = null;
        return false;
    }

    public static synchronized void log(String fmt, Object ... args)
    {
        if (fmt == null) {
            return;
        }

        try {
            // If formatting fails, for example because the arguments do not match the pattern, the
            // raw pattern text is logged instead.
            fmt = String.format(fmt, args);
        }
        catch (Exception e) {
        }

        if (writer != null) {
            Date date = new Date();
            try {
                // Each entry is the timestamp, " : ", the message and CRLF. It is flushed per
                // entry so it reaches the file without waiting for close.
                writer.write(timeFormat.format(date) + " : " + fmt);
                writer.write("\r\n");
                writer.flush();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void close()
    {
        if (writer == null) {
            return;
        }

        try {
            // If close throws, writer and ready keep their values.
            writer.close();
            writer = null;
            ready = false;
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

}
