/*
 * Accepts file names ending in ".manifest" and ignores the directory; a null name is caught and
 * rejected.
 */
package app.cloud.transfer.filter;

import java.io.File;
import java.io.FilenameFilter;

public final class ManifestFileFilter implements FilenameFilter {

    @Override
    public boolean accept(final File dir, final String name) {
        try {
            return name.endsWith(".manifest");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
