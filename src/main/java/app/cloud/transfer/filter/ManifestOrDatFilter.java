/*
 * Accepts file names ending in ".manifest" or ".dat", matched case-sensitively; the directory is
 * ignored and a null name is caught and rejected.
 */
package app.cloud.transfer.filter;

import java.io.File;
import java.io.FilenameFilter;

/**
 * .manifest 或 .dat
 */
public final class ManifestOrDatFilter implements FilenameFilter {

    @Override
    public boolean accept(final File dir, final String name) {
        try {
            if (name.endsWith(".manifest"))
                return true;
            else if (name.endsWith(".dat"))
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
