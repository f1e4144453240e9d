/*
 * Filename filter for directory listings that rejects names starting with a dot and accepts all
 * others; the stored activity is never read.
 */
package app.syvevia.ui;

import java.io.File;
import java.io.FilenameFilter;

import ws.cysano.im.ui.private_document.SyveViaFolderActivity;

public class HiddenFileFilter implements FilenameFilter {
    public final SyveViaFolderActivity activity;

    public HiddenFileFilter(SyveViaFolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(File dir, String filename) {
        if (filename.charAt(0) == '.') {
            return false;
        } else {
            return true;
        }
    }
}
