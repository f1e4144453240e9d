package app.core;

import java.io.File;
import java.io.FilenameFilter;

public final class SuffixFilenameFilter implements FilenameFilter {
    public final String suffix;

    public SuffixFilenameFilter(String suffix){
        this.suffix = suffix;
    }

    /**
     * The suffix match is case-sensitive, and an empty suffix accepts every file.
     */
    @Override
    public boolean accept(File directory, String filename) {
        if(filename.endsWith(suffix))
            return true;
        else
            return false;
    }
}
