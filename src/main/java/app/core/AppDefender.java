package app.core;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.model.net.AppPaths;
import app.telvivex.db.SettingPrefs;
import app.util.DateTextUtil;
import app.util.Logger;

public class AppDefender {

    public static String defenderPath;

    /**
     * Does nothing below API 20. The flag is set before the delete, so the old binary is removed
     * at most once, even if the delete fails.
     */
    public static void cleanOldDefender() {
        if (Build.VERSION.SDK_INT < 20)
            return;
        
        Context context = AppState.getInstance().getContext();
        boolean usingPie = SettingPrefs.getBoolean2(SettingPrefs.isUsingDefenderPieKey, context);
        if (!usingPie) {
            SettingPrefs.putBoolean2(SettingPrefs.isUsingDefenderPieKey, true, context);
            defenderPath = "data/data/";
            
            defenderPath = defenderPath + context.getPackageName() + "/defender";
            File old = new File(defenderPath);

            if (old.exists())
                old.delete();
        }
    }

    /**
     * Arguments are joined with spaces into one command line, so a value containing a space
     * reaches the binary as several arguments. An empty serial is replaced so that argument is not
     * lost.
     */
    public static void startDefender(Context context, String appName, String key, String userSerial) {
        defenderPath = "data/data/" + appName + "/defender";
        if (DateTextUtil.isEmpty(defenderPath)) {
            return;
        }
        if (DateTextUtil.isEmpty(userSerial)) {
            userSerial = "none_User_Serial";
        }

        try {
            installDefender(context);

            runDefender(context, appName, key, userSerial);
        } catch (IOException e) {
            Logger.error("AppDefender", "startAppDefender: " + e.getMessage());
        }
    }

    public static void deleteDefenderLog() {
        File file = new File(AppPaths.baseDirectory + File.separator + "defenderlog.txt");
        if (file.exists())
            file.delete();
    }

    // replace any existing defender binary with a fresh copy from the assets
    public static void installDefender(Context context) {
        try {
            // Any existing file is deleted first, so each call writes a fresh copy. The copy is
            // made executable for all users, not only the owner.
            File defender = new File(defenderPath);
            
            if (defender.exists())
                defender.delete();
            
            if (!defender.exists()) {
                synchronized (AppDefender.class) {
                    if (!defender.exists()) {
                        copyDefenderAsset(context, defenderPath);
                        defender.setExecutable(true, false);
                    }
                }
            }
        } catch (IOException e) {
            Logger.error("AppDefender", "checkEXE: " + e.getMessage());
        }
    }

    public static void runDefender(Context context, String appName, String key, String userSerial)
            throws IOException {

        Runtime.getRuntime().exec(defenderPath + " " + appName + " " + key + " " + userSerial);
    }

    /**
     * API 20 and above gets the defender-pie asset and older levels get defender, the same split
     * as cleanOldDefender. Copying stops when read returns zero or -1.
     */
    public static void copyDefenderAsset(Context context, String path) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        InputStream assetIn = null;
        if (Build.VERSION.SDK_INT >= 20) {
            assetIn = context.getAssets().open("defender-pie");
        } else {
            assetIn = context.getAssets().open("defender");
        }

        byte[] buf = new byte[1024];
        int len = assetIn.read(buf);
        while (len > 0) {
            out.write(buf, 0, len);
            len = assetIn.read(buf);
        }
        out.flush();
        assetIn.close();
        out.close();
    }
}
