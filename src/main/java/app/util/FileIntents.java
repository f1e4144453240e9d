/*
 * Builds file URIs and view intents that depend on the Android version. Before Android N they use
 * a plain file URI. From N on they use a FileProvider content URI whose authority is the package
 * name plus ".fileprovider", and getUriForFile throws unless a matching provider is declared.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;

import ws.cysano.im.ui.KexinApp;

/**
 * Utility for creating file intents.
 */
public class FileIntents {

    public static Intent setFileDataAndType(Context context, File file, Intent intent, String contentType) {
        // Returns null without touching the intent when any argument is null or contentType is
        // empty. Otherwise it returns the same intent with its data and type set.
        if (context == null || file == null || intent == null || TextUtils.isEmpty(contentType)) {
            return null;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.setDataAndType(Uri.fromFile(file), contentType);
        } else {
            Uri uri = FileProvider.getUriForFile(context, getProviderAuthority(context), file);
            // From N on, the receiving app is given both read and write access to the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setDataAndType(uri, contentType);
        }
        return intent;
    }

    public static Uri getFileUri(File file) {
        // Uses the application instance as the context.
        return getFileUri(KexinApp.getInstance(), file);
    }

    public static Uri getFileUri(Context context, File file) {
        if (context == null || file == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        } else {
            return FileProvider.getUriForFile(context, getProviderAuthority(context), file);
        }
    }

    public static String getProviderAuthority(Context context) {
        // For example, package "a.b" gives "a.b.fileprovider"; a null context gives null.
        return context != null ? context.getPackageName() + ".fileprovider" : null;
    }
}
