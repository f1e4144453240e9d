/*
 * Hides dot-prefixed names from directory listings on the Dropbox screen.
 */
package app.syvevia.ui;

import java.io.File;

import ws.cysano.im.ui.private_document.DropboxListActivity;

public class DropboxFileFilter implements java.io.FilenameFilter {

    public final DropboxListActivity activity;

    public DropboxFileFilter(DropboxListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(File dir, String filename) {
        // Requires a non-empty name, since the first character is read unconditionally; ".cache"
        // is rejected and "a.txt" is kept.
        char f = filename.charAt(0);
        // not show hide file
        return f != '.';
    }

}
