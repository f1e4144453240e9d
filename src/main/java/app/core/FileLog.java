package app.core;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import app.model.net.AppPaths;
import app.util.Logger;

public class FileLog {

    public static OutputStreamWriter writer;
    public static SimpleDateFormat fileNameFormat;
    public static SimpleDateFormat logTimeFormat;
    public static boolean disabled;

    public static String tag;
    public static boolean consoleOnly;

    static {
        fileNameFormat = new SimpleDateFormat("yyyy-MM-dd HHmmss");
        logTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        disabled = false;

        // for logcat
        tag = "FileLog";
        // While this is set, the constructor returns before touching storage and every log line
        // goes to Logger only.
        consoleOnly = true;
    }

    // variables for instance
    public String lastError;
    public String logFilePath;

    public FileLog() {
        lastError = null;
        logFilePath = null;

        // log to console only
        if (consoleOnly) {
            return;
        }

        if (disabled) {
            return;
        }

        // check if sdcard is mounted
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            lastError = "sdcard not mounted! no log file!";
            disabled = false;
            Logger.info(tag, lastError);
            return;
        }

        // check if log directory is created
        if (!ensureDirectory(AppPaths.logDirectory)) {
            lastError = "log directory not created! no log file!";
            disabled = false;
            Logger.info(tag, lastError);
            return;
        }

        // create log file
        Date curDate = new Date();
        // Names look like yyyy-MM-dd HHmmss.log: a 17-character stem with no colons.
        String fileName = fileNameFormat.format(curDate);
        fileName = fileName + ".log";
        logFilePath = AppPaths.logDirectory + fileName;
        if (!openWriter(logFilePath)) {
            lastError = "log file not created! no log file!";
            disabled = false;
            Logger.info(tag, lastError);
            return;
        }

        disabled = true;
    }

    /**
     * content is a format pattern, so a literal % must be written as %% or String.format throws.
     * Null content is dropped. With no writer, the line still goes to the console.
     */
    public static void log(String content, Object... args) {
        if (content == null) {
            return;
        }

        String logStr = String.format(content, args);
        if (consoleOnly) {
            Logger.info(tag, logStr);
            return;
        }

        if (writer != null) {
            Date time = new Date();

            try {
                // Each entry is timestamped, ends with CRLF and is flushed at once, so nothing
                // waits in the buffer.
                writer.write(logTimeFormat.format(time) + " : " + logStr);
                writer.write("\r\n");
                writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // but, log to console
            Logger.info(tag, logStr);
        }
    }

    public static boolean cleanOldLogFiles(String saveDir, String expireTimeFormat,
            int expireTimeInDays) {
        String suffix = ".log";

        return deleteExpiredFiles(saveDir, suffix, expireTimeFormat, expireTimeInDays);
    }

    /**
     * Opens in append mode, so an existing file keeps its earlier content. On failure writer goes
     * back to null and log falls back to the console.
     */
    public final boolean openWriter(String logFilePath) {
        try {
            FileOutputStream outstream = new FileOutputStream(logFilePath, true);
            writer = new OutputStreamWriter(outstream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            writer = null;
            return false;
        }

        return true;
    }

    public final boolean ensureDirectory(String dirName) {
        File dir = new File(dirName);
        if (!dir.isDirectory()) {
            return dir.mkdirs();
        } else {
            return true;
        }
    }

    public static void logStackTrace() {
        Map<Thread, StackTraceElement[]> allTraces = Thread.getAllStackTraces();
        StackTraceElement[] traceElems = allTraces.get(Thread.currentThread());

        // Starts with a CRLF, then puts each frame on its own CRLF-terminated line.
        StringBuilder strb = new StringBuilder();
        strb.append("\r\n");
        if (traceElems != null && traceElems.length > 0) {
            for (StackTraceElement elem : traceElems) {
                strb.append(elem.toString()).append("\r\n");
            }
        }

        FileLog.log(strb.toString());

    }

    public static boolean cleanOldSuffixFiles(String saveDir, String expireTimeFormat,
            int expireTimeInDays) {

        String suffix = ".s";

        return deleteExpiredFiles(saveDir, suffix, expireTimeFormat, expireTimeInDays);
    }

    /**
     * Deletes at most one expired file per call and returns true only then. False covers a missing
     * directory, a failed listing, or nothing expired.
     */
    public static boolean deleteExpiredFiles(
            String saveDir, String suffix, String expireTimeFormat, int expireTimeInDays) {

        // nothing to clean if the directory does not exist
        File dir = new File(saveDir);
        if (!dir.isDirectory()) {
            return false;
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat(expireTimeFormat, Locale.US);
        SuffixFilenameFilter filter = new SuffixFilenameFilter(suffix);
        File[] files = dir.listFiles(filter);

        if (files == null) {
            return false;
        }

        for (File file : files) {
            String name = file.getName();
            // Everything before the first dot is treated as the date. A name with no dot gives
            // null and is skipped.
            String postfix = stripExtension(name);
            if (postfix == null) {
                continue;
            }

            // Only stems exactly as long as the pattern are parsed. For example, pattern yyyyMMdd
            // (8 characters) needs an 8-character stem.
            if (postfix.length() != expireTimeFormat.length()) {
                continue;
            }

            if (isExpired(postfix, dateFormat, expireTimeInDays)) {
                Logger.debug(tag, "one \"" + suffix + "\" file expired, delete!");
                file.delete();
                return true;
            }
        }

        return false;
    }

    public static String stripExtension(String name) {
        String ret = null;
        try {
            ret = name.substring(0, name.indexOf("."));
        } catch (Exception e) {
            ret = null;
        }

        return ret;
    }

    /**
     * A file is expired if its date is strictly before now minus expireTimeInDays, keeping the
     * current time of day. A date-only stem from exactly 7 days ago parses to midnight, so with 7
     * days it counts as expired. Unparsable names are kept.
     */
    public static boolean isExpired(String name, SimpleDateFormat format, int expireTimeInDays) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -expireTimeInDays);
        Date expire = cal.getTime();

        try {
            Date fileDate = format.parse(name);
            if (fileDate.before(expire)) {
                return true;
            } else {
                return false;
            }
        } catch (ParseException e) {
            Logger.error(tag, e.getMessage());
            return false;
        }
    }

    /** Writes out what the log writer still holds; with no writer it does nothing. */
    public static void flush() {
        if (writer != null) {
            try {
                writer.flush();
            } catch (Exception e) {
                Logger.info(tag, "flush failed: " + e.getMessage());
            }
        }
    }
}
